/*
 * Binds a phone number to the account whose unionid arrives in the launching intent. Tapping the
 * right-hand drawable of the code field posts the phone number to bindPhoneSendSms. The button
 * posts the phone, the code and the unionid to verifiyWeChatSmsCode. Both requests pass this
 * activity's handler together with a request number and 0, and the handler branches on msg.what.
 * After a confirmed bind, the intent's token is saved to preferences and the activity finishes.
 * Back is swallowed, so the screen can only be left through a successful bind.
 */
package com.telribex.reginet.lingdaoli.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.view.DrawableEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BangdingActivity extends Activity {

    private ImageView xgmmSjzcBack;
    private EditText phone;
    private DrawableEditText code;
    private TextView button;
    /**
     * Comes from the launching intent and is persisted only once the server confirms the binding.
     */
    private String token;
    /**
     * Also comes from the launching intent; it identifies the account in the bind request.
     */
    private String unionid;


    /**
     * Branches on msg.what: 0 shows a network error, 1 is the SMS-send response, and any other
     * value is handled as the bind response (the bind request uses 2).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    String json = (String) msg.obj;
                    Log.e("__请求验证码成功__", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // "204" means the number is already registered and "1" means the SMS was
                        // sent; any other code counts as failure. A response without "code"
                        // throws, and the exception is only printed, so no toast appears.
                        if (jsonObject.getString("code").equals("204")) {
                            Toast.makeText(getApplicationContext(), "该手机号已被注册,请更换其他手机号", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("code").equals("1")) {
                            Toast.makeText(getApplicationContext(), "获取验证码成功！!", Toast.LENGTH_SHORT).show();


                        } else {
                            Toast.makeText(getApplicationContext(), "获取验证码失败!", Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // Reached by the bind request's what of 2, and by any other what that is neither 0
                // nor 1.
                default:
                    String result = (String) msg.obj;
                    Log.e("绑定手机号", "结果" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success is judged by the exact message text "绑定成功"; only when that fails
                        // is "code" checked, with "103" meaning a wrong verification code.
                        if (jsonObject.getString("message").equals("绑定成功")) {
                            Toast.makeText(getApplicationContext(), "绑定成功!", Toast.LENGTH_SHORT).show();

                            // Storing the token here is what later lets MainActivity treat the
                            // user as logged in, since it compares the stored "token" against
                            // "defaul".
                            SaveOrDeletePrefrence.save(getApplicationContext(), "token", token);

                            finish();

                        } else if (jsonObject.getString("code").equals("103")) {
                            Toast.makeText(getApplicationContext(), "验证码错误！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "绑定失败!", Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_bangding);

        // Both extras are read once at creation; they are not reread if the intent changes later.
        unionid = getIntent().getStringExtra("unionid");
        token = getIntent().getStringExtra("token");
        initView();

        initOnclick();


    }

    private void initOnclick() {


        //设置图片点击事件
        code.setDrawableRightListener(new DrawableEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {

                // Only emptiness is checked; the format of the number is left to the server.
                if (phone.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
                } else {

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("phone", phone.getText().toString());
                    // The result comes back to the handler with what 1.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "bindPhoneSendSms");


                }
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (phone.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
                } else if (code.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入验证码！", Toast.LENGTH_SHORT).show();
                } else {

                    // 验证码由服务器校验
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("phone",phone.getText().toString());
                    map.put("code",code.getText().toString());
                    // The verification code is not checked locally; the server decides whether it
                    // matches.
                    map.put("unionid", unionid);


                    // The value 2 has no case of its own, so the response lands in the handler's
                    // default branch.
                    MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "verifiyWeChatSmsCode");//绑定

                }


            }
        });

    }


    private void initView() {
        xgmmSjzcBack = (ImageView) findViewById(R.id.xgmm_sjzc_back);
        phone = (EditText) findViewById(R.id.xgmm1);
        code = (DrawableEditText) findViewById(R.id.xgmm2);
        button = (TextView) findViewById(R.id.xgmmyz_button);

    }

    /**
     * No call to super, so Back never closes the activity; finish() after a successful bind is the
     * only exit shown.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "请绑定手机号码!", Toast.LENGTH_SHORT).show();
    }

}
