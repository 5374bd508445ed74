/*
 * Builds one checkbox row per audio entry, showing title, duration and size, and writes each tick
 * back into that entry's checked flag. The list is held by reference, so the caller owns it and
 * its flags. After each change, the CheckedListener lets the caller react by reading the flags
 * from that same list.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.CheckedListener;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import java.util.List;

/**
 * 批量下载列表：每条一个复选框，勾选状态存在 bean 的 checked 里，每次改变都通知 CheckedListener。
 */
public class PiliangAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<LianxuEntity.DataBean> list;
    private CheckedListener listener;

    public PiliangAdapter(Context context, List<LianxuEntity.DataBean> list, CheckedListener listener) {
        this.list = list;
        this.listener = listener;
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
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.piliang_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Final so the listener below keeps this row's entry even after the row view is reused for
        // another position.
        final LianxuEntity.DataBean bean = list.get(position);
        viewHold.name.setText(bean.getTitle());
        // audio_time is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so 125 becomes 125000.
        viewHold.shichang.setText(MyParse.timeParse(bean.getAudio_time() * 1000L));
        viewHold.daxiao.setText(MyParse.byteToMB(bean.getAudio_size()));
        // 复用的行先去掉旧监听，再按这条的状态勾选
        viewHold.check.setOnCheckedChangeListener(null);
        viewHold.check.setChecked(bean.isChecked());
        // Attached only after setChecked, so restoring the state neither calls listener nor writes
        // the flag. A user tap then updates this position's entry and notifies the caller.
        viewHold.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.setChecked(isChecked);
                listener.checkedListener();
            }
        });
        return convertView;
    }

    /**
     * Caches the four child views in the row's tag, so findViewById runs once per inflated row.
     */
    class ViewHold {
        private CheckBox check;
        private TextView name, shichang, daxiao;

        public ViewHold(View view) {
            check = (CheckBox) view.findViewById(R.id.piliang_item_check);
            name = (TextView) view.findViewById(R.id.piliang_item_name);
            shichang = (TextView) view.findViewById(R.id.piliang_item_shichang);
            daxiao = (TextView) view.findViewById(R.id.piliang_item_daxiao);
        }
    }
}
