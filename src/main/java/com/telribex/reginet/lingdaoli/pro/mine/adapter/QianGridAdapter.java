/*
 * Grid adapter for the points shop. Each cell shows an item's picture loaded with Glide, its title
 * and its price in points. A ViewHold kept in the view tag lets recycled cells be refilled without
 * new lookups. The list is held by reference and read on every call.
 */
package com.telribex.reginet.lingdaoli.pro.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.QianGridEntity;

import java.util.List;

/**
 * 积分商城的商品格子：图片、名称、所需积分。
 */
public class QianGridAdapter extends BaseAdapter {
    private List<QianGridEntity.DataBean> list;
    private LayoutInflater layoutInflater;
    /**
     * Kept because Glide needs a context on each getView call.
     */
    private Context context;

    public QianGridAdapter(Context context, List<QianGridEntity.DataBean> list) {
        this.context = context;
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.qian_grid_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        QianGridEntity.DataBean bean = list.get(position);
        // The grey placeholder shows while the image loads. Cells are recycled, so each call loads
        // into the same ImageView, and Glide replaces the earlier request for that view.
        Glide.with(context).load(bean.getImage_url()).placeholder(R.color.grey).into(viewHold.pic);
        viewHold.title.setText(bean.getTitle());
        // A price of 200 shows as "200积分".
        viewHold.price.setText(bean.getPrice() + "积分");
        return convertView;
    }

    class ViewHold {
        private TextView title, price;
        private ImageView pic;

        public ViewHold(View view) {
            pic = (ImageView) view.findViewById(R.id.qian_item_pic);
            title = (TextView) view.findViewById(R.id.qian_item_title);
            price = (TextView) view.findViewById(R.id.qian_item_price);
        }
    }
}
