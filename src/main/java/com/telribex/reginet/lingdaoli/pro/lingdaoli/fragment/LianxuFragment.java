/*
 * Shows a paged, sortable article list. Each request posts sid, sort, page and the stored token to
 * getArticleList, and each successful page is appended to one list shared with the adapter.
 * Resuming or flipping the order clears the list, goes back to page 1 and bumps lunci, so the
 * wrapper handler made in loadDatas drops replies to earlier requests. Lifting a finger at the
 * bottom of the scroll view asks for the next page, and a failed request moves page back by one.
 * Tapping a row opens PlayerActivity and refills PlayerList.list, while tapping xiazai hands every
 * loaded row to PiliangActivity.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.LianxuAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PiliangActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连续听界面
 */

public class LianxuFragment extends Fragment {
    private TextView daoxu, xiazai, num;
    private ListView listView;
    private LianxuAdapter adapter;
    /**
     * Holds only the most recently parsed page, not the whole list.
     */
    private LianxuEntity lianxuEntity;
    /**
     * The adapter shares this list by reference, so each clear or addAll here is followed by
     * notifyDataSetChanged before the ListView lays out again.
     */
    private List<LianxuEntity.DataBean> list = new ArrayList<>();
    /**
     * page is 1-based and is sent as "page". sort is sent as "sort" and is always "no" or
     * "yes".
     */
    private int page = 1;
    private String sort = "no";
    /** 每次清空列表加一：之前发出的请求再返回时已作废，不再加入列表。 */
    private int lunci = 0;
    private TextView load_more;
    /**
     * Stays 0 until setId is called. For 0, loadDatas sends sid as the string "1"; otherwise it
     * sends this int.
     */
    private int id = 0;
    private ScrollView scrollView;

    /**
     * The new value takes effect at the next loadDatas, such as the one in onResume; setId does
     * not reload by itself.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lianxu, container, false);
        initView(view);
        return view;
    }

    /**
     * This runs on every return to the fragment, including coming back from the activities started
     * here, so the list is rebuilt from page 1 in the default order. adapter is already set,
     * because onCreateView runs first.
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
     * Each call saves the current lunci, and the anonymous handler passes a reply on only if no
     * reset has happened since. For example, if page 2 is in flight at lunci 1 and the user flips
     * the order (lunci 2), the late page-2 reply is dropped and never reaches the new list.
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
        // The wrapper is bound to the calling thread's looper, the main thread for every caller
        // here. It calls handleMessage directly instead of posting the message again.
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
        daoxu = (TextView) view.findViewById(R.id.lianxu_daoxu);
        // lunci is bumped before loadDatas, so the new request carries the new value and is not
        // dropped itself.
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
        xiazai = (TextView) view.findViewById(R.id.lianxu_xiazai);
        xiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PiliangActivity.class);
                // Passes every loaded row, not only the last page.
                LianxuEntity all = new LianxuEntity();
                all.setData(new ArrayList<>(list));
                intent.putExtra("bean", all);
                startActivity(intent);
            }
        });

        num = (TextView) view.findViewById(R.id.lianxu_num);

        listView = (ListView) view.findViewById(R.id.lianxu_listView);
        adapter = new LianxuAdapter(getActivity(), list);
        listView.setFocusable(false);

        // The footer is inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore, null);
        load_more = (TextView) footerView.findViewById(R.id.load_more);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position list.size(), so this check keeps a footer tap
                // from indexing past the list.
                if (position < list.size()) {
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("flag", "new");
                    intent.putExtra("bean", list.get(position));
                    startActivity(intent);
                    // After this, the static PlayerList.list holds every loaded row in display
                    // order, not just the tapped one.
                    PlayerList.list.clear();
                    PlayerList.list.addAll(list);
                }
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.lianxu_scroll);
        // The bottom check runs only on ACTION_UP. Returning false leaves the ScrollView's own
        // scrolling untouched. Each lift that meets the check moves page forward by one and sends
        // a request.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (scrollView.getScrollY() <= 0){

                        }
                        // Being within 5 px of the end counts as the bottom. For example, content
                        // 2000, height 800 and scrollY 1196 give 1995 <= 1996, so the next page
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
     * Receives only replies that passed the lunci check in loadDatas: what 1 carries the JSON
     * text, and what 0 is a failed request.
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
                    Log.e("连续听数据", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only the exact message 成功 appends rows; any other message leaves the
                        // list and the footer unchanged.
                        if (jsonObject.getString("message").equals("成功")) {
                            Gson gson = new Gson();
                            lianxuEntity = gson.fromJson(json, LianxuEntity.class);
                            list.addAll(lianxuEntity.getData());
                            // The footer text reflects only this reply: an empty page shows the
                            // end text, and a non-empty page shows the pull-for-more text.
                            if (lianxuEntity.getData().size() == 0) {
                                load_more.setText("已无更多");
                            } else {
                                load_more.setText("上拉加载更多...");
                            }
                            adapter.notifyDataSetChanged();
                            // The count is the total number of rows loaded so far, not the size of
                            // this page.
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
                        // For example, a failed page 3 moves page back to 2, so the next pull asks
                        // for page 3 again.
                        page--;
                    }
                    break;
            }
        }
    };
}
