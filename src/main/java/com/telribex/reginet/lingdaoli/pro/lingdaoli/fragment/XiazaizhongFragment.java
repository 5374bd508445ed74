/*
 * Shows the in-progress downloads by copying the shared Downloadlist.list into its own list, which
 * backs the DownloadingAdapter. refresh makes that copy and toggles the empty label. It runs once
 * when the view is built and again on every FinishEvent, so finished items drop out. The fragment
 * stays on the EventBus only between onCreateView and onDestroyView.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.Downloadlist;
import com.telribex.reginet.lingdaoli.event.FinishEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.DownloadingAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中：显示 Downloadlist.list，进度由 DownloadingAdapter 更新；下载完成（FinishEvent）的一条离开列表。
 */
public class XiazaizhongFragment extends Fragment {
    private ListView listView;
    private TextView empty;
    private DownloadingAdapter adapter;
    // Downloadlist.list 在下载线程里改动，列表只用主线程上的这份拷贝
    private List<LianxuEntity.DataBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiazaizhong, container, false);
        listView = (ListView) view.findViewById(R.id.xiazaizhong_listView);
        empty = (TextView) view.findViewById(R.id.xiazaizhong_empty);
        adapter = new DownloadingAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // Refreshing before registering puts the first snapshot in place before any FinishEvent
        // can trigger another.
        refresh();
        EventBus.getDefault().register(this);
        return view;
    }

    private void refresh() {
        // Clear then addAll keeps the same list object the adapter holds, so notifyDataSetChanged
        // sees the new contents.
        list.clear();
        list.addAll(Downloadlist.list);
        adapter.notifyDataSetChanged();
        empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    // FinishEvent 是在下载线程的 blockComplete 里发的，这里到主线程再改界面
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(FinishEvent event) {
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a rebuilt view does not register the
        // fragment twice; the adapter is taken off the bus here too.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(adapter);
    }
}
