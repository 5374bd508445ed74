// Stand-in for the rollviewpager carousel library, written for this project.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

/** A looping carousel: a ViewPager that turns by itself, with a row of dots at the bottom. */
public class RollPagerView extends RelativeLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector tapDetector;
    private LoopPagerAdapter adapter;
    private ColorPointHintView hintView;
    private OnItemClickListener listener;
    private int playDelay = 3000;
    private boolean attached;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getRealCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, playDelay);
        }
    };

    /**
     * The attrs go only to the RelativeLayout constructor in this stub, so XML attributes such as
     * rollviewpager_play_delay have no effect here and the delay stays at 3000 ms until
     * setPlayDelay is called. The library's RollPagerView reads its own attributes from attrs.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { updateHint(); }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null && adapter != null && adapter.getRealCount() > 0) {
                    listener.onItemClick(pager.getCurrentItem() % adapter.getRealCount());
                }
                return false;
            }
        });
    }

    public void setPlayDelay(int ms) { playDelay = ms; restart(); }

    public void setAnimationDurtion(final int ms) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int x, int y, int dx, int dy, int duration) {
                    super.startScroll(x, y, dx, dy, ms);
                }
            });
        } catch (Exception e) {
            // keep the ViewPager's default duration
        }
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { reset(); }
        });
        reset();
    }

    public void setHintView(ColorPointHintView hintView) {
        if (this.hintView != null) removeView(this.hintView);
        this.hintView = hintView;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(hintView, lp);
        updateHint();
    }

    public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

    private int middle() {
        int half = adapter.getCount() / 2;
        return half - half % adapter.getRealCount();
    }

    private void reset() {
        if (adapter.getRealCount() > 1) pager.setCurrentItem(middle(), false);
        updateHint();
        restart();
    }

    private void updateHint() {
        if (hintView == null) return;
        int real = adapter == null ? 0 : adapter.getRealCount();
        hintView.setCurrent(real, real == 0 ? 0 : pager.getCurrentItem() % real);
    }

    private void restart() {
        handler.removeCallbacks(next);
        if (attached) handler.postDelayed(next, playDelay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restart();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
