/*
 * List adapter for queued downloads that shows each item's title, duration and size and keeps its
 * progress bar current. getView tags each row's bar and progress text with the item's audio URL
 * and appends them to two lists. The adapter registers itself on the default EventBus in its
 * constructor. onEventMainThread then scans those lists for views whose tag equals the event's URL
 * and updates them. Only the first row is labeled as downloading; every later row shows the
 * waiting text.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.event.DownloadEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<LianxuEntity.DataBean> list;
    private Context context;
    /**
     * Every bar passed through getView, in call order; recycled views are appended again, so one
     * bar can appear several times and is found by its current tag.
     */
    private List<ProgressBar> progressBarList = new ArrayList<>();
    private List<TextView> progressTextList = new ArrayList<>();

    public DownloadingAdapter(Context context, List<LianxuEntity.DataBean> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        EventBus.getDefault().register(this);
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

    /**
     * Shared holder reference, reset at the start of each getView call.
     */
    private ViewHold viewHold;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHold = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.loading_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        LianxuEntity.DataBean bean = list.get(position);
        // The tag is reset on every bind, so a recycled row answers only to events for the item it
        // now shows.
        viewHold.progressBar.setTag(bean.getAudio_url());
        viewHold.progressText.setTag(bean.getAudio_url());

        progressBarList.add(viewHold.progressBar);
        progressTextList.add(viewHold.progressText);


        // Labels are chosen by position alone, not from any download state.
        if (position == 0) {
            viewHold.loading.setText("正在下载");
        } else {
            viewHold.loading.setText(R.string.loading_wait);
        }

        viewHold.tv.setText(bean.getTitle());
        viewHold.shichang.setText(MyParse.timeParse(bean.getAudio_time() * 1000));
        viewHold.daxiao.setText(MyParse.byteToMB(bean.getAudio_size()));
        return convertView;
    }




    @Subscribe
    public void onEventMainThread(DownloadEvent event) {
        for (int i = 0; i < progressBarList.size(); i++) {
            if (event.tag.equals(progressBarList.get(i).getTag())) {
                progressBarList.get(i).setMax((int) event.total);
                progressBarList.get(i).setProgress((int) event.current);

            }
        }

        for (int i = 0; i < progressTextList.size(); i++) {
            if (event.tag.equals(progressTextList.get(i).getTag())) {
                progressTextList.get(i).setText(MyParse.byteToMB(event.current)+"/"+MyParse.byteToMB(event.total));
            }
        }
    }

    class ViewHold {
        private TextView tv, shichang, daxiao, progressText, loading;
        private ProgressBar progressBar;

        public ViewHold(View view) {
            tv = (TextView) view.findViewById(R.id.loadfinish_item_tv);
            shichang = (TextView) view.findViewById(R.id.loading_item_shichang);
            daxiao = (TextView) view.findViewById(R.id.loading_item_daxiao);
            progressText = (TextView) view.findViewById(R.id.loading_item_progress);
            loading = (TextView) view.findViewById(R.id.loadig_item_loading);
            progressBar = (ProgressBar) view.findViewById(R.id.loading_item_seekbar);
        }
    }


}
