/*
 * Logs in with a phone number: the button sends the phone, a fixed device tag and the MD5 hash of
 * the password to the "login" endpoint, and the handler reads the JSON reply. On code "1" the
 * token from the reply is saved to preferences, then read back and posted with this device's id to
 * "setPushId" before the screen finishes. The push-id reply is only logged. Code "105" and any
 * other failing code show different error toasts.
 */
package com.telribex.reginet.lingdaoli.pro.denglu.ui;

import android.content.Intent;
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
import com.telribex.reginet.lingdaoli.pro.mine.ui.XiugaiYZActivity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MD5Jiami;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SJDLActivity extends BaseActivity {
    private TextView denglu; //登录按键
    private EditText phone; //填写手机号
    private EditText pw; //填写密码

    private TextView forget_pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjdl);
        findViewById(R.id.denglu_sjdl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        phone = (EditText)findViewById(R.id.denglu_sjdl1);
        pw = (EditText)findViewById(R.id.denglu_sjdl2);

        forget_pw = (TextView)findViewById(R.id.forget_pw);
        // Forgot-password hands off to XiugaiYZActivity with the extra tag "xg", and this screen
        // stays open underneath it.
        forget_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(SJDLActivity.this, XiugaiYZActivity.class);
                intent.putExtra("tag", "xg");
                startActivity(intent);
            }
        });

        denglu = (TextView)findViewById(R.id.denglu_sjdl_button);
        denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-short-circuit | reads both lengths; if either field is empty, only the
                // toast is shown and no network call is made.
                if ((phone.getText().length() == 0) | (pw.getText().length()==0)){
                    Toast.makeText(getApplicationContext(),"账号或密码不能为空！",Toast.LENGTH_SHORT).show();
                }else{

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("phone",phone.getText().toString());
                    hashMap.put("device","android");
                    // Only the MD5 hash of the password is sent, hashed the same way SZMMActivity
                    // hashes it at registration, so the two must stay in step.
                    hashMap.put("password", MD5Jiami.md5(pw.getText().toString()));

                    // 1 is the what value this reply is handled under in handler; case 0 there
                    // matches the 0 given as the fourth argument.
                    MyHttpUtils.okHttpUtils(hashMap, handler, 1, 0, MyUrl.HEADURL + "login");
                    Toast.makeText(getApplicationContext(),"正在登陆···",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * thread, where toasts and finish() are allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://手机号密码登陆
                    String json = (String) msg.obj;
                    Log.e("账号密码登录","结果："+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException if "code" is absent; that is caught
                        // below, so such a reply shows no toast at all. "105" is checked before
                        // the general non-"1" branch so that a wrong password gets its own
                        // message.
                        if(jsonObject.getString("code").equals("105")){
                            Toast.makeText(getApplication(), "密码错误！", Toast.LENGTH_SHORT).show();
                        }else if(!jsonObject.getString("code").equals("1")){
                            Toast.makeText(getApplication(), "登录失败！", Toast.LENGTH_SHORT).show();
                        }else{
                                Gson gson = new Gson();
                                Zhuce zhuce = gson.fromJson(json, Zhuce.class);
                                // The token is stored first because the push-id request reads it
                                // back from preferences rather than from the parsed reply.
                                SaveOrDeletePrefrence.save(getApplicationContext(),"token",zhuce.getData().getToken());
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("token", SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                                hashMap.put("deviceToken", MyApp.getId(getApplicationContext()));
                                hashMap.put("type", "android");
                                MyHttpUtils.okHttpUtils(hashMap, handler, 2, 0, MyUrl.HEADURL + "setPushId");

                                // Finishes without waiting for the setPushId reply; DengluActivity
                                // underneath then sees the saved token in onResume and closes as
                                // well.
                                finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();
                    break;
                case 2://设置pushid
                    String result = (String) msg.obj;
                    Log.e("__提交pushid__","__提交pushid__："+result);
                    break;
            }
        }
    };
}
