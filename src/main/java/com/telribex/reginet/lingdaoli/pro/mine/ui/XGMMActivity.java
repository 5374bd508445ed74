/*
 * Runs the second step of a password reset: the user enters a new password twice, and the app
 * sends it to the server together with the phone number and SMS code that XiugaiYZActivity put in
 * the Intent. The button listener checks the input and builds the request. The handler field gets
 * the reply and, when the server accepts it, stores the returned token and closes the screen.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.Zhuce;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MD5Jiami;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

/**
 * 修改密码界面二
 */
public class XGMMActivity extends Activity {

    /**
     * Both password boxes must be non-empty and hold the same text before any request is built.
     */
    private EditText pw1, pw2;
    private TextView button;
    /**
     * code_num and phone_num come from the launching Intent in onCreate and are sent on without
     * being checked here.
     */
    private int code_num;
    private String phone_num;
    /**
     * The handler is created on the UI thread, so its toasts and finish() run there; message 0
     * means a network failure and message 1 carries the response body as a String in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 成功时保存返回的 token 并关闭，否则提示服务器的原因（如验证码错误）
                    String strResult = (String) msg.obj;
                    Gson gson = new Gson();
                    Zhuce entity = gson.fromJson(strResult, Zhuce.class);
                    if (entity.getCode() == 1) {
                        SaveOrDeletePrefrence.save(getApplicationContext(), "token", entity.getData().getToken());
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), entity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgmm);
        findViewById(R.id.xgmm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the extra is missing, the default of 0 is what gets sent as the SMS code.
        code_num = getIntent().getIntExtra("code_num", 0);
        phone_num = getIntent().getStringExtra("phone");
        initView();

    }

    private void initView() {
        pw1 = (EditText) findViewById(R.id.xgmm1);
        pw2 = (EditText) findViewById(R.id.xgmm2);
        button = (TextView) findViewById(R.id.xgmm_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the non-short-circuit &, all three checks run every time; for example "abc"
                // and "abc" passes, while "abc" and "abd" or an empty box shows the toast below.
                if ((pw1.getText().length() != 0) & (pw2.getText().length() != 0) & (pw1.getText().toString().equals(pw2.getText().toString()))) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("sms", code_num);
                    map.put("phone", phone_num);
                    map.put("device", "android");
                    // Only the MD5Jiami.md5 result of the password goes into the request map; the
                    // typed text itself is never sent.
                    map.put("password", MD5Jiami.md5(pw1.getText().toString()));
                    // The request goes to the "reg" endpoint; the arguments 1 and 0 match the
                    // handler's reply and failure cases.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "reg");
                } else {
                    Toast.makeText(getApplicationContext(), "密码不能为空且两次输入应一致", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
