/*
 * Shows one column's cover, title, subtitle and price, and its free trial articles. A button
 * either subscribes with the stored token or opens the column. The column comes from the Intent's
 * "databean" extra or, when flag is "main", from a getMainSpecial request; either way showBean
 * fills the header and then asks getFreeReadList for the trial list. Each request goes through
 * MyHttpUtils.okHttpUtils with handler and a what code, and handler branches on that code on the
 * main thread. bean is the state everything shares: it is null until loaded, and the buttons do
 * nothing while it is.
 */
package com.telribex.reginet.lingdaoli.pro.day.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.day.adapter.ShiDuAdapter;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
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
 * 专栏订阅页面：专栏介绍、免费试读、用余额订阅。
 * flag 为 "main" 时（MainActivity 发来，没有 databean）从 getMainSpecial 取主专栏。
 */
public class ZhuanDingActivity extends BaseActivity {

    /**
     * Null while the main column is still loading; set in onCreate or by the what-1 reply.
     */
    private DayListEntity1.DataBean bean;
    private ImageView pic;
    private TextView name, subTitle, price, dingyue;
    private MyListView listView;
    /**
     * Backs adapter directly, so it is changed in place and followed by notifyDataSetChanged,
     * never replaced.
     */
    private List<LianxuEntity.DataBean> list = new ArrayList<>();
    private ShiDuAdapter adapter;

    /**
     * 1 主专栏信息，2 免费试读列表，3 订阅结果，0 网络失败
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created on the main thread with the no-argument constructor, so messages run on that
            // thread's looper and may touch views. Each okHttpUtils call below passes its own what
            // code (1 to 4) and then 0; case 0 shows the network toast.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json1 = (String) msg.obj;
                    Log.e("主专栏", "结果：" + json1);
                    try {
                        // Success is judged by the message text "成功", not by code; a reply without
                        // "message" throws JSONException, which is printed, and the reply is then
                        // ignored.
                        if (new JSONObject(json1).getString("message").equals("成功")) {
                            DayListEntity1 entity = new Gson().fromJson(json1, DayListEntity1.class);
                            // showBean also sends getFreeReadList, so the main-column path runs
                            // getMainSpecial, then case 1, then case 2.
                            bean = entity.getData().get(0);
                            showBean();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String json2 = (String) msg.obj;
                    Log.e("免费试读", "结果：" + json2);
                    try {
                        if (new JSONObject(json2).getString("message").equals("成功")) {
                            // Clearing first makes a repeated reply replace the list instead of
                            // appending to it.
                            list.clear();
                            list.addAll(new Gson().fromJson(json2, LianxuEntity.class).getData());
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    String json3 = (String) msg.obj;
                    Log.e("订阅专栏", "结果：" + json3);
                    try {
                        String message = new JSONObject(json3).getString("message");
                        // "已订阅" counts as success too, so a column bought earlier also opens;
                        // finish takes this page off the stack so back skips it.
                        if (message.equals("订阅成功") || message.equals("已订阅")) {
                            Toast.makeText(getApplicationContext(), message + "！", Toast.LENGTH_SHORT).show();
                            openColumn();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "订阅失败：" + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_ding);
        findViewById(R.id.zd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pic = (ImageView) findViewById(R.id.zd_pic);
        name = (TextView) findViewById(R.id.zd_name);
        subTitle = (TextView) findViewById(R.id.zd_sub_title);
        price = (TextView) findViewById(R.id.zd_price);
        dingyue = (TextView) findViewById(R.id.zd_dingyue);
        dingyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the main column has loaded are ignored.
                if (bean == null) {
                    return;
                }
                if (bean.getIsBuy() == 1) {
                    openColumn();
                } else if (SaveOrDeletePrefrence.look(getApplicationContext(), "token").equals("defaul")) {
                    Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    map.put("sid", bean.getSid());
                    // The reply comes back with what 3 and is handled in case 3.
                    MyHttpUtils.okHttpUtils(map, handler, 3, 0, MyUrl.HEADURL + "buySpecial");
                }
            }
        });
        findViewById(R.id.zd_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full trial list for this column's sid; ignored until bean is set.
                if (bean != null) {
                    Intent intent = new Intent(ZhuanDingActivity.this, ShiDuActivity.class);
                    intent.putExtra("sid", bean.getSid());
                    startActivity(intent);
                }
            }
        });
        listView = (MyListView) findViewById(R.id.zd_listView);
        adapter = new ShiDuAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = new HashMap<>();
                // The readArticle request goes out with what 4, and the tapped entry itself
                // travels to ContentActivity as a Serializable extra.
                map.put("cid", list.get(position).getCid());
                MyHttpUtils.okHttpUtils(map, handler, 4, 0, MyUrl.HEADURL + "readArticle");
                Intent intent = new Intent(ZhuanDingActivity.this, ContentActivity.class);
                intent.putExtra("LianxuEntity.DataBean", list.get(position));
                startActivity(intent);
            }
        });

        // Calling equals on the literal keeps a missing flag extra (null) on the "databean"
        // branch.
        if ("main".equals(getIntent().getStringExtra("flag"))) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
            map.put("isData", 1);
            MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "getMainSpecial");
        } else {
            // On this branch bean comes straight from the extra, and showBean runs at once with no
            // request for the column itself.
            bean = (DayListEntity1.DataBean) getIntent().getSerializableExtra("databean");
            showBean();
        }
    }

    private void showBean() {
        Glide.with(this).load(bean.getImg_url()).placeholder(R.color.grey).into(pic);
        name.setText(bean.getTitle());
        subTitle.setText(bean.getSub_title());
        price.setText(bean.getPrice() + "元/" + bean.getCycle());
        // Only the bought state changes the button label; otherwise it keeps the layout's text.
        if (bean.getIsBuy() == 1) {
            dingyue.setText("已订阅，进入专栏");
        }
        HashMap<String, Object> map = new HashMap<>();
        // The token is added only when signed in, so a signed-out user still gets the free list
        // with just sid.
        if (!SaveOrDeletePrefrence.look(getApplicationContext(), "token").equals("defaul")) {
            map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
        }
        map.put("sid", bean.getSid());
        MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "getFreeReadList");
    }

    private void openColumn() {
        // Passes the sid as "id", the whole Serializable bean, and its image URL as "url"; used
        // both for an already bought column and after a successful purchase.
        Intent intent = new Intent(ZhuanDingActivity.this, LingdaoliActivity.class);
        intent.putExtra("id", bean.getSid());
        intent.putExtra("bean", bean);
        intent.putExtra("url", bean.getImg_url());
        startActivity(intent);
    }
}
