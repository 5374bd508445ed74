/*
 * Shows the columns the user has already bought in a list and opens one in LingdaoliActivity when
 * it is tapped. Each time the screen resumes, it posts the saved token to the "alreadyBuy"
 * endpoint. The handler then swaps the parsed entries into list1, which is the list the adapter
 * reads, and tells the adapter to redraw.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.day.adapter.DayListAdapter1;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购专栏界面
 */
public class YiGouActivity extends BaseActivity {

    private ListView yigouListView;
    private DayListAdapter1 adapter1;
    /**
     * The adapter is given this same list instance, so the handler changes its contents in place
     * and never replaces it; reassigning it would leave the adapter showing the old list.
     */
    private List<DayListEntity1.DataBean> list1 = new ArrayList<>();

    /**
     * Message 1 carries the response body as a String, and message 0 means the request failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String jsonStr = (String) msg.obj;
                    Log.e("专栏订阅列表数据", jsonStr);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // The list is replaced only when code is "1"; any other code, or a reply
                        // that is not valid JSON, leaves the previous entries on screen.
                        if (jsonObject.getString("code").equals("1")) {
                            // Clearing first stops repeated loads from stacking copies, since a
                            // load runs on every onResume.
                            list1.clear();
                            Gson gson = new Gson();
                            DayListEntity1 entity = gson.fromJson(jsonStr, DayListEntity1.class);
                            list1.addAll(entity.getData());
                            // Without this call the ListView keeps showing the rows it had before
                            // the change.
                            adapter1.notifyDataSetChanged();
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
        setContentView(R.layout.activity_yi_gou);
        findViewById(R.id.yigou_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yigouListView = (ListView) findViewById(R.id.yigou_listView);
        adapter1 = new DayListAdapter1(getApplicationContext(), list1);
        yigouListView.setAdapter(adapter1);
        yigouListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(YiGouActivity.this, LingdaoliActivity.class);
                // The id, the whole entry and its image URL are read from list1 at the tapped
                // position, so they always match the row that was clicked.
                intent.putExtra("id", list1.get(position).getSid());
                intent.putExtra("bean", list1.get(position));
                intent.putExtra("url", list1.get(position).getImg_url());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the list each time the screen comes back
        // to the front, including the first time it appears.
        loadDatas();
    }

    private void loadDatas() {

        HashMap<String, Object> map = new HashMap<>();
        // The token is read under the same "token" key that XGMMActivity writes after a successful
        // reset.
        map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
        MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "alreadyBuy");
    }
}
