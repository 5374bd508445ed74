/*
 * Supplies looping banner pages for a RollPagerView, one full-size image per
 * RollVPEntity.DataBean. LoopPagerAdapter repeats the pages; it calls getRealCount for the true
 * number of items and getView for the page at each real position.
 */
package com.telribex.reginet.lingdaoli.pro.day.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.telribex.reginet.lingdaoli.pro.day.entity.RollVPEntity;

import java.util.List;

public class RollVPAdapter extends LoopPagerAdapter{
    private List<RollVPEntity.DataBean> list;
    private Context context;
    private RelativeLayout relativeLayout;

    /**
     * The list is a raw List, so its elements are cast to RollVPEntity.DataBean only when getView
     * reads them.
     */
    public RollVPAdapter(RollPagerView viewPager, Context context, List list) {
        super(viewPager);
        this.context=context;
        this.list=list;
    }
    public RollVPAdapter(RollPagerView viewPager, Context context, List list ,RelativeLayout relativeLayout) {
        super(viewPager);
        this.context=context;
        this.list=list;
        this.relativeLayout=relativeLayout;
    }
    @Override
    public View getView(ViewGroup container, int position) {
        // Creates a new ImageView for each page; FIT_XY stretches the image to fill the page
        // without keeping its aspect ratio.
        ImageView view = new ImageView(container.getContext());
        RollVPEntity.DataBean bean = list.get(position);
        Glide.with(context).load(bean.getImg()).into(view);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getRealCount() {
        return list.size();
    }
}
