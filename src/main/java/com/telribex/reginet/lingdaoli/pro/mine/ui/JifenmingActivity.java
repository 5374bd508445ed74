/*
 * Lists the user's points history and total. initView binds the adapter to the shared data list
 * once, and onResume reloads from the server each time the screen comes to the front. The handler
 * parses a successful reply, shows the sum and replaces the list contents in place.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.adapter.JFMXAdapter;
import com.telribex.reginet.lingdaoli.pro.mine.entity.JFMX;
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

public class JifenmingActivity extends BaseActivity {

    private TextView total;
    private MyListView list;
    private JFMXAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced by a
     * new one.
     */
    private List<JFMX.DataBean.ListBean> data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenming);
        findViewById(R.id.jfmx_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate also picks up changes made while another
        // screen was on top.
        loadDatas();
    }

    private void loadDatas() {
        HashMap<String,String> map=new HashMap<>();
        map.put("token", SaveOrDeletePrefrence.look(getApplication(),"token"));
        MyHttpUtils.okHttpUtils(map,handler,1,0, MyUrl.HEADURL+"myIntegral");
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message what 1 is handled; other message codes are ignored without feedback.
            switch (msg.what){
                case 1:
                    String json= (String) msg.obj;
                    Log.e("__获取积分明细__","结果:"+json);
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        // Success is judged by the "message" text, not a code; any other reply
                        // leaves the previous list and total on screen.
                        if (jsonObject.getString("message").equals("成功")) {
                            Gson gson=new Gson();
                            JFMX jfmx=gson.fromJson(json,JFMX.class);
                            total.setText("总计："+jfmx.getData().getSum()+"分");
                            List<JFMX.DataBean.ListBean> list=jfmx.getData().getList();
                            // Clearing before addAll replaces old rows instead of appending to
                            // them on every resume.
                            data.clear();
                            data.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void initView() {
        total = (TextView) findViewById(R.id.total);

        list = (MyListView) findViewById(R.id.list);

        adapter = new JFMXAdapter(data,this);
        list.setAdapter(adapter);
    }
}
