/*
 * Completes registration: it takes the verification code and phone number passed by SJZCActivity,
 * checks that the two password fields are non-empty and equal, and posts them with the MD5
 * password hash to the "reg" endpoint. On success the token from the reply is saved and then sent
 * with this device's id to "setPushId", after which the screen closes; a failed reply shows the
 * server's message.
 */
package com.telribex.reginet.lingdaoli.pro.denglu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.Zhuce;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MD5Jiami;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

public class SZMMActivity extends Activity {
    private EditText pw1;
    private EditText pw2;
    private TextView wancheng;
    private int code_num;
    private String phone_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szmm);
        findViewById(R.id.lmsz_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Defaults to 0 when the extra is missing; the phone can likewise be null, and both are
        // sent as they are.
        code_num = getIntent().getIntExtra("code_num", 0);

        phone_num = getIntent().getStringExtra("phone");


        initView();
    }

    private void initView() {
        pw1 = (EditText) findViewById(R.id.denglu_sjdlmm1);
        pw2 = (EditText) findViewById(R.id.denglu_sjdlmm2);
        wancheng = (TextView) findViewById(R.id.denglu_sjdlmm_button);
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-short-circuit & evaluates all three parts; for "abc" and "abd" the
                // equality fails and the toast shows, while "abc" typed twice passes.
                if ((pw1.getText().length() != 0) & (pw2.getText().length() != 0) & (pw1.getText().toString().equals(pw2.getText().toString()))) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // The code travels as an int under "sms", so any leading zeros are already
                    // gone: a typed "0481" arrives as 481.
                    hashMap.put("sms", code_num);
                    hashMap.put("device", "android");
                    hashMap.put("phone", phone_num);
                    // Hashed the same way as in SJDLActivity, so the same password typed later at
                    // login produces the same value.
                    hashMap.put("password",MD5Jiami.md5(pw1.getText().toString()));
                    MyHttpUtils.okHttpUtils(hashMap, handler, 1, 0, MyUrl.HEADURL + "reg");
                } else {
                    Toast.makeText(getApplicationContext(), "密码不能为空且两次输入应一致", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://手机号密码注册
                    String json = (String) msg.obj;
                    Log.e("注册设置密码", "结果：" + json);
                    Gson gson = new Gson();
                    Zhuce zhuce = gson.fromJson(json, Zhuce.class);
                    // break leaves the switch, so a failed registration keeps this screen open for
                    // another try; code 1 is the only success.
                    if (zhuce.getCode() != 1) {
                        // 如验证码错误、手机号已注册：提示服务器的原因
                        Toast.makeText(getApplicationContext(), zhuce.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Saved before the push-id request because that request reads the token back
                    // from preferences.
                    SaveOrDeletePrefrence.save(getApplicationContext(), "token", zhuce.getData().getToken());

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    hashMap.put("deviceToken", MyApp.getId(getApplicationContext()));
                    hashMap.put("type", "android");
                    MyHttpUtils.okHttpUtils(hashMap, handler, 2, 0, MyUrl.HEADURL + "setPushId");

                    // Closes without waiting for the push-id reply, which case 2 only logs.
                    finish();
                    break;
                case 2://设置pushid
                    String result = (String) msg.obj;
                    Log.e("__提交pushid__", "__提交pushid__：" + result);
                    break;

            }
        }
    };
}
