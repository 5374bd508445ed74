/*
 * Shows the free-read list for the section id passed in as "sid" and lets the user open an entry
 * or return to the current audio. onCreate reads the id, builds the views and the adapter, then
 * posts a getFreeReadList request. The Handler reads what 1 as the reply string and what 0 as a
 * network error. It refills the list that the adapter was built on and notifies the adapter.
 * initView runs before loadDatas, so the adapter already exists when the reply arrives. Tapping a
 * row posts readArticle and opens ContentActivity with that row's entry.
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

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.day.adapter.ShiDuAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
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
 * 免费试读 更多页面
 */
public class ShiDuActivity extends BaseActivity {

    private int sid;
    private ImageView play;
    private MyListView listView;
    private TextView shiDuTittle;
    /**
     * This is the same instance handed to ShiDuAdapter, so it is changed in place with clear and
     * addAll. Reassigning it would leave the adapter showing the old list.
     */
    private List<LianxuEntity.DataBean> list = new ArrayList<>();
    private ShiDuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_du);
        findViewById(R.id.shi_du_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // If the extra is absent, sid is 0 and is still sent in the request.
        sid = getIntent().getIntExtra("sid", 0);

        initView();
        loadDatas();
    }

    private void loadDatas() {
        HashMap<String, Object> map = new HashMap<>();
        // The token is added only when the stored value differs from the "defaul" marker.
        // Otherwise only sid is posted.
        if (!SaveOrDeletePrefrence.look(getApplication(), "token").equals("defaul")) {
            map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
        }
        map.put("sid", sid);
        MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "getFreeReadList");
    }

    private void initView() {
        play = (ImageView) findViewById(R.id.shi_du_play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is opened only when PlayerList.list holds at least one item; an empty
                // list gives a toast instead.
                if (PlayerList.list.size() == 0) {
                    Toast.makeText(ShiDuActivity.this, "无正在播放的音频", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent1 = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent1.putExtra("flag", "old");
                    startActivity(intent1);
                }
            }
        });
        listView = (MyListView) findViewById(R.id.shi_du_listView);
        adapter = new ShiDuAdapter(getApplicationContext(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> map = new HashMap<>();
                // Position i indexes list directly. This matches the rows because the adapter
                // draws from the same list.
                map.put("cid", list.get(i).getCid());
                // The readArticle request is not awaited, and ContentActivity starts at once. Its
                // what-2 reply matches no case in the handler, so nothing acts on it.
                MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "readArticle");
                Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                // putExtra accepts the entry only because DataBean is Serializable or Parcelable,
                // and ContentActivity reads it back under this key.
                intent.putExtra("LianxuEntity.DataBean", list.get(i));
                startActivity(intent);
            }
        });
        shiDuTittle = (TextView) findViewById(R.id.shi_du_tittle);
    }

    /**
     * With no Looper given, the Handler binds to the thread that builds the activity, so list and
     * adapter changes run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplication(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The list is cleared before parsing, so each reply replaces the rows rather
                    // than appending to them. If message is not "成功", nothing is added back.
                    list.clear();
                    String str = (String) msg.obj;
                    Log.e("免费试读", "结果：" + str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String message = jsonObject.getString("message");
                        if (message.equals("成功")) {
                            Gson gson = new Gson();
                            // After the message check passes, the same string is parsed a second
                            // time, by Gson, into LianxuEntity, and its data entries are appended.
                            LianxuEntity shiDuEntity = gson.fromJson(str, LianxuEntity.class);
                            list.addAll(shiDuEntity.getData());
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
