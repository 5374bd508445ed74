/*
 * Turns a list of comments into rows that show the name, a formatted time, the text and a round
 * avatar, reusing row views through a holder kept in each view's tag. The list is used by
 * reference, so callers change it and then call notifyDataSetChanged.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.PinglunEntity;
import com.telribex.reginet.lingdaoli.utils.GlideCircleTransform;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import java.util.List;

/**
 * 文章页的评论列表：头像、昵称、时间、内容。
 */
public class PingAdapter extends BaseAdapter {
    private Context context;
    private List<PinglunEntity.DataBean> datas;
    private LayoutInflater layoutInflater;

    public PingAdapter(Context context, List<PinglunEntity.DataBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not comment ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.ping_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        PinglunEntity.DataBean bean = datas.get(position);
        viewHold.name.setText(bean.getName());
        // create_time is passed as the raw server string; MyParse.getStandardDate does the
        // formatting.
        viewHold.time.setText(MyParse.getStandardDate(bean.getCreate_time()));
        viewHold.content.setText(bean.getContent());
        // Each row requests a 40x40 image cut into a circle. Because into() targets the reused
        // ImageView, Glide drops the load started for that row's previous comment, so an old
        // avatar does not land on a new row.
        Glide.with(context).load(bean.getImg()).override(40, 40).transform(new GlideCircleTransform(context)).into(viewHold.touxiang);
        return convertView;
    }

    class ViewHold {
        private TextView name, time, content;
        private ImageView touxiang;

        public ViewHold(View view) {
            name = (TextView) view.findViewById(R.id.ping_item_name);
            time = (TextView) view.findViewById(R.id.ping_item_time);
            content = (TextView) view.findViewById(R.id.ping_item_content);
            touxiang = (ImageView) view.findViewById(R.id.ping_item_touxiang);
        }
    }
}
