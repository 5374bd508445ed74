// Stand-in for the rollviewpager carousel library, written for this project.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A row of dots, one per real page; the current one in focusColor, the rest in normalColor. */
public class ColorPointHintView extends View {
    private final int focusColor;
    private final int normalColor;
    private final float dot;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        dot = 8 * context.getResources().getDisplayMetrics().density;
    }

    /** Called by RollPagerView whenever the page count or the current page changes. */
    public void setCurrent(int count, int current) {
        this.count = count;
        this.current = current;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (count * dot * 2), (int) dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(dot * (2 * i + 1), dot / 2, dot / 2, paint);
        }
    }
}
