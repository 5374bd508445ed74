/*
 * Collects feedback text and a contact detail from the user and posts them, with the saved token,
 * to the "feedback" endpoint. The send button's listener checks that both fields are filled before
 * building the request. The handler then reads the reply and either shows a success toast and
 * closes the screen, or asks the user to try again.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class YijianActivity extends BaseActivity {

    /**
     * content holds the feedback text and lianxi holds the contact detail; both are required to
     * send.
     */
    private EditText content, lianxi;
    private TextView fasong;

    /**
     * Message 1 carries the response body as a String, and message 0 means the request failed.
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
                    String jsonStr = (String) msg.obj;
                    Log.e("意见反馈返回数据", "结果：" + jsonStr);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Success is decided by the "message" text being exactly "成功", not by a
                        // code field, so any other text counts as a failure.
                        if (jsonObject.getString("message").equals("成功")) {
                            Toast.makeText(getApplication(), "提交成功！", Toast.LENGTH_SHORT).show();
                            // The screen closes only after the server confirms, so on failure the
                            // typed text stays in place for a retry.
                            finish();
                        } else {
                            Toast.makeText(getApplication(), "提交失败！请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only printed to the log, and the user
                        // sees no toast.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijian);
        findViewById(R.id.yijian_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        content = (EditText) findViewById(R.id.yijian_content);
        lianxi = (EditText) findViewById(R.id.yijian_lianxi);
        fasong = (TextView) findViewById(R.id.yijian_fasong);

        fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; for example, text with an empty contact box shows
                // the "请填写完整信息" toast and sends nothing.
                if (((content.getText().length() != 0) & (lianxi.getText().length() != 0))) {
                    HashMap<String, Object> map = new HashMap<>();
                    // The token is read from preferences under the "token" key, the same key
                    // XGMMActivity saves after a password reset.
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    map.put("text", content.getText().toString());
                    map.put("contact", lianxi.getText().toString());

                    // The arguments 1 and 0 match the handler's reply and network-failure cases.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "feedback");
                } else {
                    Toast.makeText(getApplication(), "请填写完整信息！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
