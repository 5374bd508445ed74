/*
 * Shows downloaded audio entries as rows of title, duration and size. It holds the caller's list
 * by reference and reads it on every getCount and getView, so YixiazaiFragment refills that same
 * list and calls notifyDataSetChanged.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import java.util.List;

/**
 * 已下载列表（DBHelper.query 的记录）
 */
public class YixiazaiAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<LianxuEntity.DataBean> list;

    public YixiazaiAdapter(Context context, List<LianxuEntity.DataBean> list) {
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
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.yixiazai_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        LianxuEntity.DataBean bean = list.get(position);
        viewHold.name.setText(bean.getTitle());
        // Seconds times 1000L gives milliseconds for timeParse, so 60 becomes 60000; audio_size
        // goes to byteToMB unchanged.
        viewHold.shichang.setText(MyParse.timeParse(bean.getAudio_time() * 1000L));
        viewHold.daxiao.setText(MyParse.byteToMB(bean.getAudio_size()));
        return convertView;
    }

    /**
     * Holds the three text views so that a reused row skips findViewById.
     */
    class ViewHold {
        private TextView name, shichang, daxiao;

        public ViewHold(View view) {
            name = (TextView) view.findViewById(R.id.yixiazai_item_name);
            shichang = (TextView) view.findViewById(R.id.yixiazai_item_shichang);
            daxiao = (TextView) view.findViewById(R.id.yixiazai_item_daxiao);
        }
    }
}
