/*
 * Shows the points shop: a grid of redeemable items and the user's current point total. onCreate
 * binds the views, then sends two requests through one handler, the item list answered in case 1
 * and the point total in case 2, and the two replies may arrive in either order. The item list is
 * shared with the grid adapter and refilled in place, and the total is kept in jifenPoint. Tapping
 * an item opens JFSPActivity with that item and the current total, where redemption is allowed or
 * not; the two text links open the explanation and history screens.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.adapter.QianGridAdapter;
import com.telribex.reginet.lingdaoli.pro.mine.entity.JiFenPointEntity;
import com.telribex.reginet.lingdaoli.pro.mine.entity.QianGridEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JifenshangActivity extends BaseActivity implements View.OnClickListener {

    private TextView point;
    private TextView shuoming;
    private TextView mingxi;
    private GridView gridView;
    /**
     * Backing list of the grid adapter; it is changed in place so the adapter sees each update.
     */
    private List<QianGridEntity.DataBean> list=new ArrayList<>();
    private QianGridAdapter adapter;
    /**
     * Stays 0 until the points reply arrives, so an item tapped before then is sent with a balance
     * of 0.
     */
    private int jifenPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenshang);
        findViewById(R.id.jifenshang_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Views and adapter must exist before the requests, since the handler writes to point and
        // notifies adapter.
        initView();
        loadDatas();
        getPoint();
    }

    private void getPoint() {
        HashMap<String,String> map=new HashMap<>();
        map.put("token", SaveOrDeletePrefrence.look(getApplication(),"token"));
        // Uses 2 where loadDatas uses 1, matching the handler's case 2 for the points reply.
        MyHttpUtils.okHttpUtils(map,handler,2,0, MyUrl.HEADURL+"myIntegral");
    }

    private void loadDatas() {
        HashMap<String,String> map=new HashMap<>();
        // Sent with an empty parameter map and no token.
        MyHttpUtils.okHttpUtils(map,handler,1,0, MyUrl.HEADURL+"integralProduct");
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The list is emptied before the reply is checked.
                    list.clear();
                    String json= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        if (jsonObject.getString("message").equals("成功")) {
                            Log.e("积分商品数据","结果:"+json);
                            Gson gson=new Gson();
                            QianGridEntity entity=gson.fromJson(json,QianGridEntity.class);
                            // entity.getData() becomes the whole grid content, e.g. three items
                            // give a three-cell grid.
                            list.addAll(entity.getData());
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String pointJson= (String) msg.obj;
                    Log.e("获取积分","结果：" +pointJson);
                    try {
                        JSONObject jsonObject=new JSONObject(pointJson);
                        if (jsonObject.getString("message").equals("成功")) {
                            Gson gson=new Gson();
                            JiFenPointEntity jiFenPointEntity=gson.fromJson(pointJson,JiFenPointEntity.class);
                              // Stored in the field so later item taps pass the latest total to
                              // JFSPActivity.
                              jifenPoint=jiFenPointEntity.getData().getSum();
                            point.setText("总计： "+jifenPoint+" 分");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void initView() {

        point = (TextView) findViewById(R.id.jifenshang_point);
        shuoming = (TextView) findViewById(R.id.jifen_shuoming);
        shuoming.setOnClickListener(this);

        mingxi = (TextView) findViewById(R.id.jifen_mingxi);
        mingxi.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.jifenshang_gridView);
        adapter = new QianGridAdapter(getApplicationContext(), list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent =new Intent(getApplicationContext(),JFSPActivity.class);
               // Grid positions match list indexes because the adapter draws from this same list.
               intent.putExtra("QianGridEntity", list.get(i));
                intent.putExtra("jifenPoint", jifenPoint);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The grid's item clicks go through the listener set in initView, not through this method.
        switch (view.getId()) {
            case R.id.jifen_shuoming:
                Intent shuomingIntent = new Intent(getApplicationContext(), JifenshuoActivity.class);
                startActivity(shuomingIntent);
                break;
            case R.id.jifen_mingxi:
                Intent mingxiIntent = new Intent(getApplicationContext(), JifenmingActivity.class);
                startActivity(mingxiIntent);
                break;
        }
    }
}
