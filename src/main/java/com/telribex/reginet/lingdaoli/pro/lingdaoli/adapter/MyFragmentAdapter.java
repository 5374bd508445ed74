/*
 * Feeds a ViewPager with the fragments in datas and labels each page from titles at the same
 * index.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 领导力两个标签页（每日看、连续听）的 ViewPager 适配器；datas 的顺序就是标签顺序。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> datas;
    private Context context;
    /**
     * getPageTitle indexes this array by position, so datas may hold at most two fragments; a
     * third page would throw ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"每日看", "连续听"};

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> datas, Context context) {
        super(fm);
        this.datas = datas;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
