/*
 * Runs the first step of phone registration. Tapping the right-hand drawable of the code field
 * remembers the typed phone number and asks the "sendSms" endpoint for a verification code, and
 * the reply code is turned into a toast. The next button only checks that the entered code parses
 * as a whole number, then passes it and the remembered phone number to SZMMActivity and closes.
 */
package com.telribex.reginet.lingdaoli.pro.denglu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.view.DrawableEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SJZCActivity extends Activity {
    private TextView xiayibu; //注册下一步
    private EditText phone; //注册手机号
    private DrawableEditText code; //手机验证码
    /**
     * Holds the parsed verification code; it only has meaning after a successful parse in the
     * next-button handler.
     */
    private int code_num;

    /**
     * Set only when a code is requested, so it is the number the SMS was sent to, not whatever is
     * in the phone field when next is pressed.
     */
    private String phone_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjzc);
        findViewById(R.id.denglu_sjzc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    private void initView() {

        phone = (EditText) findViewById(R.id.denglu_sjzc1);
        code = (DrawableEditText) findViewById(R.id.denglu_sjzc2);
        code.setDrawableRightListener(new DrawableEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // An empty phone field stops here; any non-empty text is sent as typed, and a
                // server reply of code 101 reports a bad format.
                if (phone.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    phone_num = phone.getText().toString();

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("phone", phone.getText().toString());
                    MyHttpUtils.okHttpUtils(hashMap, handler, 1, 0, MyUrl.HEADURL + "sendSms");

                }
            }
        });

        xiayibu = (TextView) findViewById(R.id.denglu_sjzc_button);
        xiayibu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (code.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    // 验证码由服务器在注册（reg）时校验
                    boolean matches;
                    try {
                        // Integer.parseInt accepts an optional sign and drops leading zeros, so
                        // "0481" becomes 481; text with letters or a value above 2147483647
                        // throws, which counts as a mismatch.
                        code_num = Integer.parseInt(code.getText().toString());
                        matches = true;
                    } catch (NumberFormatException e) {
                        matches = false;
                    }
                    if (matches) {
                        // Both values go as intent extras, and SZMMActivity reads them back as
                        // "code_num" (default 0) and "phone". finish() removes this step, so
                        // pressing back on the password screen skips past it.
                        Intent intent = new Intent(getApplicationContext(), SZMMActivity.class);
                        intent.putExtra("code_num", code_num);
                        intent.putExtra("phone", phone_num);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplication(), "验证码错误！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://请求验证码
                    String json = (String) msg.obj;
                    Log.e("__请求验证码成功__", "结果：" + json);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        // Only codes 1, 109 and 101 produce a toast; any other code is silent, and
                        // a reply without "code" is caught as a JSONException and only printed.
                        if (jsonObject.getString("code").equals("1")) {
                            Toast.makeText(getApplicationContext(),"验证码获取成功！",Toast.LENGTH_SHORT).show();
                        }else if(jsonObject.getString("code").equals("109")) {
                            Toast.makeText(getApplicationContext(),"用户已经注册！",Toast.LENGTH_SHORT).show();
                        }else if(jsonObject.getString("code").equals("101")) {
                            Toast.makeText(getApplicationContext(),"手机号格式错误！",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                // Matches the 0 passed as the fourth argument to okHttpUtils in the code request.
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
