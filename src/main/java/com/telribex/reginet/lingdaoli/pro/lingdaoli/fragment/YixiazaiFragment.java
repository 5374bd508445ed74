/*
 * Lists downloaded audio from DBHelper.query and reloads it on each onResume, so entries added
 * while the page was away appear on return. Tapping a row opens PlayerActivity with flag "new" and
 * that entry. The same tap replaces the shared PlayerList.list with the whole downloaded list.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.YixiazaiAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载：列出数据库 mydatas 里的音频，点一条就用播放界面播放，播放列表换成已下载的全部音频。
 */
public class YixiazaiFragment extends Fragment {
    private ListView listView;
    private TextView empty;
    private YixiazaiAdapter adapter;
    private List<LianxuEntity.DataBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yixiazai, container, false);
        listView = (ListView) view.findViewById(R.id.yixiazai_listView);
        empty = (TextView) view.findViewById(R.id.yixiazai_empty);
        adapter = new YixiazaiAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("flag", "new");
                // The entry travels as a Serializable extra.
                intent.putExtra("bean", list.get(position));
                startActivity(intent);
                // startActivity only queues the launch, so PlayerList.list already holds every
                // downloaded entry when PlayerActivity starts; clearing first drops items from the
                // previous playlist.
                PlayerList.list.clear();
                PlayerList.list.addAll(list);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        list.clear();
        // A new DBHelper is made per resume, and the result is copied into the list object the
        // adapter already holds.
        list.addAll(new DBHelper(getActivity()).query());
        adapter.notifyDataSetChanged();
        // The label shows only when nothing has been downloaded.
        empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
