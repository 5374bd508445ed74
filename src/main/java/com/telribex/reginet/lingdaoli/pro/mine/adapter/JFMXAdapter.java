/*
 * List adapter for points history rows. It keeps the given list by reference. For each row it
 * fills the title, the time and the signed point change into a recycled jfmx_item view, using a
 * ViewHold cached in the view's tag.
 */
package com.telribex.reginet.lingdaoli.pro.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.JFMX;

import java.util.List;

/**
 * 积分明细的一行：事由、时间、积分变动（收入带 +）。
 */
public class JFMXAdapter extends BaseAdapter {
    private List<JFMX.DataBean.ListBean> list;
    private LayoutInflater layoutInflater;

    /**
     * The list is stored without copying, so later changes to it show after notifyDataSetChanged;
     * a null list would make getCount throw.
     */
    public JFMXAdapter(List<JFMX.DataBean.ListBean> list, Context context) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // A holder is created only when a view is inflated. Recycled views reuse the holder stored
        // in their tag, so rows skip repeated findViewById calls.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.jfmx_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        JFMX.DataBean.ListBean bean = list.get(position);
        viewHold.title.setText(bean.getTitle());
        viewHold.time.setText(bean.getTime());
        // Only positive values get a plus sign: 5 shows "+5", -3 shows "-3" from the number
        // itself, and 0 shows "0".
        viewHold.point.setText((bean.getPoint() > 0 ? "+" : "") + bean.getPoint());
        return convertView;
    }

    class ViewHold {
        private TextView title, time, point;

        public ViewHold(View view) {
            title = (TextView) view.findViewById(R.id.jfmx_title);
            time = (TextView) view.findViewById(R.id.jfmx_time);
            point = (TextView) view.findViewById(R.id.jfmx_point);
        }
    }
}
