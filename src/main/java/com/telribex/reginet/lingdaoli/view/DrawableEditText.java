/*
 * An EditText that checks each finger lift against the strip holding its right compound drawable.
 * A lift inside that strip calls the registered listener and consumes the event. Every other
 * touch, and every touch when no listener is set, goes to EditText as usual.
 */
package com.telribex.reginet.lingdaoli.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧图片（获取验证码）可点击的 EditText：点中右侧图片时回调 DrawableRightListener。
 */
public class DrawableEditText extends EditText {

    public interface DrawableRightListener {
        void onDrawableRightClick(android.view.View view);
    }

    private DrawableRightListener drawableRightListener;

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.drawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableRightListener != null) {
            // Index 2 of getCompoundDrawables is the right drawable, since the array is ordered
            // left, top, right, bottom.
            Drawable right = getCompoundDrawables()[2];
            // Only x is tested; for example, width 600, right padding 20 and a drawable 40 wide
            // put the hot zone at x ≥ 540.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableRightListener.onDrawableRightClick(this);
                // Returning true keeps EditText from also handling this lift.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
