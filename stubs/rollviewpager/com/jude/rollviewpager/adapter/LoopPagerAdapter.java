// Stand-in for the rollviewpager carousel library, written for this project.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/** Pager adapter that repeats its real pages many times so the carousel can loop. */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private static final int LOOPS = 1000;

    public LoopPagerAdapter(RollPagerView viewPager) {
        // The carousel wires itself to the adapter in RollPagerView.setAdapter.
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * LOOPS : real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public int getItemPosition(Object object) { return POSITION_NONE; } // rebuild pages on notify
}
