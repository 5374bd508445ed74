/*
 * Shows the same paged, sortable getArticleList feed through MeiriAdapter and appends each
 * successful page to a list shared with that adapter. Resuming and flipping the order clear the
 * list, return to page 1 and bump lunci, so replies to older requests are dropped. Lifting a
 * finger at the bottom of the scroll view fetches the next page, and a failed request moves page
 * back by one. Tapping a row posts its cid to readArticle and opens ContentActivity with that row.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.MeiriAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日看界面
 */

public class MeiriFragment extends Fragment {
    private MyListView listView;
    private MeiriAdapter adapter;
    private TextView daoxu;
    private TextView num;
    /**
     * page is 1-based and is sent as "page". sort is sent as "sort", always "no" or "yes".
     */
    private int page = 1;
    private String sort = "no";
    /** 每次清空列表加一：之前发出的请求再返回时已作废，不再加入列表。 */
    private int lunci = 0;
    /**
     * The adapter shares this list by reference, so each clear or addAll is followed by
     * notifyDataSetChanged.
     */
    private List<LianxuEntity.DataBean> list = new ArrayList<>();
    private TextView load_more;
    /**
     * Stays 0 until setId is called. For 0, loadDatas sends sid as the string "1"; otherwise it
     * sends this int.
     */
    private int id = 0;
    private ScrollView scrollView;

    /**
     * The new value is used by the next loadDatas and does not reload by itself.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meiri, container, false);
        initView(view);
        return view;
    }

    /**
     * This runs on every resume, including returning from ContentActivity, so the list is
     * refetched from page 1 in the default order. adapter already exists, because onCreateView
     * runs first.
     */
    @Override
    public void onResume() {
        super.onResume();
        list.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        lunci++;
        sort = "no";
        loadDatas();
    }

    /**
     * Each call saves the current lunci, and the wrapper passes a reply on only if lunci is
     * unchanged. For example, page 3 is sent at lunci 4; if onResume runs before the reply, lunci
     * becomes 5 and the reply is ignored.
     */
    private void loadDatas() {
        HashMap map = new HashMap<>();
        if (id == 0) {
            map.put("sid", "1");
        } else {
            map.put("sid", id);
        }
        map.put("sort", sort);
        map.put("page", page);
        map.put("token", SaveOrDeletePrefrence.look(getActivity(), "token"));
        final int dangqian = lunci;
        // The wrapper uses the main looper, since every caller runs on the main thread, and it
        // calls the shared handler directly.
        MyHttpUtils.okHttpUtils(map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dangqian == lunci) {
                    handler.handleMessage(msg);
                }
            }
        }, 1, 0, MyUrl.HEADURL + "getArticleList");
    }

    private void initView(View view) {
        daoxu = (TextView) view.findViewById(R.id.meiri_daoxu);
        // Flips between "no" and "yes", then resets paging. lunci rises before loadDatas, so only
        // the new request's reply is kept.
        daoxu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sort.equals("no")) {
                    sort = "yes";
                } else {
                    sort = "no";
                }
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                lunci++;
                loadDatas();
            }
        });

        num = (TextView) view.findViewById(R.id.meiri_num);
        listView = (MyListView) view.findViewById(R.id.meiri_listView);
        adapter = new MeiriAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setFocusable(false);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore, null);
        load_more = (TextView) footerView.findViewById(R.id.load_more);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row's position equals list.size(), and this check skips it.
                if (position < list.size()) {
                    HashMap map = new HashMap<>();
                    map.put("cid", list.get(position).getCid());
                    // This read request goes straight to the shared handler with codes 2 and 0,
                    // skipping the lunci wrapper. That handler's switch has cases for 1 and 0
                    // only.
                    MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "readArticle");

                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    // ContentActivity receives the row under the key "LianxuEntity.DataBean".
                    intent.putExtra("LianxuEntity.DataBean", list.get(position));
                    startActivity(intent);
                }
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.meiri_scroll);
        // This acts only on ACTION_UP and returns false, so the ScrollView still scrolls normally.
        // Each lift that meets the bottom check moves page forward by one and sends a request.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (scrollView.getScrollY() <= 0){

                        }
                        // Being within 5 px of the end counts as the bottom. For example, content
                        // 1500, height 600 and scrollY 895 give 1495 <= 1495, so the next page
                        // loads.
                        int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
                        int scrollY = scrollView.getScrollY();
                        int clientHeight = scrollView.getHeight();
                        // 滑到底部时加载下一页
                        if ((contentHeight-5) <=  scrollY + clientHeight){
                            page++;
                            loadDatas();
                            load_more.setText("正在加载...");
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Takes the replies that pass the lunci check: what 1 carries the JSON text, and what 0 is a
     * failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 已离开页面时不再处理，onResume 会重新加载
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    Log.e("每日看数据", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Any message other than the exact text 成功 leaves the list, the footer and
                        // the count unchanged.
                        if (jsonObject.getString("message").equals("成功")) {
                            Gson gson = new Gson();
                            // Kept local, because only its rows are needed once they are appended.
                            LianxuEntity lianxuEntity = gson.fromJson(json, LianxuEntity.class);
                            list.addAll(lianxuEntity.getData());
                            adapter.notifyDataSetChanged();

                            // Only the size of this reply decides the footer text, not the total
                            // loaded.
                            if (lianxuEntity.getData().size() == 0) {
                                load_more.setText("已无更多");
                            } else {
                                load_more.setText("上拉加载更多...");
                            }

                            // Shows the running total of rows loaded across all pages.
                            num.setText("已更新" + list.size() + "篇文章");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    // 这一页没有拿到，下次上拉重新请求它
                    if (page > 1) {
                        // For example, if page 4 fails, page drops to 3, and the next pull
                        // requests page 4 again.
                        page--;
                    }
                    break;
            }
        }
    };
}
