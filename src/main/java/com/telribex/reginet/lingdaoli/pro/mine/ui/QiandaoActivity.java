/*
 * Requests the user's info with the stored token as soon as the screen opens, then shows the
 * sign-in day count from the reply. The request goes through MyHttpUtils with type my_info. The
 * reply returns on the handler: message 0 shows a network toast, and message 1 is checked and then
 * parsed with Gson into Userinfo.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.Userinfo;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到成功界面：显示服务器记下的连续签到天数（loadPersonInfo 的 sign_day）。
 */
public class QiandaoActivity extends BaseActivity {

    private TextView days;

    /**
     * The what values match the 1 and 0 passed to okHttpUtils in onCreate.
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
                    String result = (String) msg.obj;
                    Log.e("签到天数", "结果：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success is judged by the message text being exactly 成功, not by code. Any
                        // other message leaves the day text unchanged, with no toast.
                        if (jsonObject.getString("message").equals("成功")) {
                            // The same string is parsed twice: first as a JSONObject for the
                            // check, then by Gson into Userinfo for the typed field.
                            Userinfo userinfo = new Gson().fromJson(result, Userinfo.class);
                            // With a sign_day of 7, this shows "已连续签到 7 天".
                            days.setText("已连续签到 " + userinfo.getData().getSign_day() + " 天");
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
        setContentView(R.layout.activity_qiandao);
        findViewById(R.id.qiandao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // days is bound before the request is sent, so the handler always has a view to fill.
        days = (TextView) findViewById(R.id.qiandao_days);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "my_info");
        map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
        // The address is MyUrl.HEADURL plus "loadPersonInfo". The outcome arrives later on handler
        // as message 1, or as 0 on failure.
        MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "loadPersonInfo");
    }
}
