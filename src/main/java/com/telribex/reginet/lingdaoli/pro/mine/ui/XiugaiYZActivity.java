/*
 * Runs the first step of a password reset: the user asks the server for an SMS code for a phone
 * number, then types the code, and both are handed on to XGMMActivity. The "tag" extra picks the
 * mode. In "xg" mode the phone box can be edited; in "zh" mode it shows a phone number passed in
 * and is locked. The handler field only reports whether the code request worked; the code itself
 * is checked later by the server.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.view.DrawableEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面一 手机验证
 */
public class XiugaiYZActivity extends BaseActivity {

    private TextView button;
    private DrawableEditText code;
    private EditText phone;
    /**
     * These hold the values passed to XGMMActivity: code_num is the typed code as an int, and
     * phone_num comes either from the Intent in "zh" mode or from the phone box when a code is
     * requested.
     */
    private int code_num;
    private String phone_num;
    /**
     * Read straight from the Intent in onCreate and compared with "xg" and "zh"; any other value
     * leaves the phone box editable and phone_num unset.
     */
    private String tag;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String strResult = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);

                        // JSONObject.getString turns a numeric code into text, so this works
                        // whether the server sends 1 or "1".
                        if (jsonObject.getString("code").equals("1")) {
                            Toast.makeText(getApplication(), "验证码获取成功!", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("code").equals("101")) {
                            Toast.makeText(getApplicationContext(), "手机号格式错误！", Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_xiugai_yz);
        findViewById(R.id.xgmm_sjzc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run first, because the "zh" branch below uses the phone field that it
        // looks up.
        initView();
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("xg")) {
            //修改密码：手机号由用户输入
        } else if (tag.equals("zh")) {
            //使用传入的手机号，且不可编辑
            phone_num = getIntent().getStringExtra("phone");
            phone.setText(phone_num);
            // A null key listener keeps the number on screen but stops the keyboard from changing
            // it.
            phone.setKeyListener(null);
        }
    }

    private void initView() {

        phone = (EditText) findViewById(R.id.xgmm1);
        code = (DrawableEditText) findViewById(R.id.xgmm2);
        // Tapping the drawable on the right side of the code box is what sends the SMS code
        // request.
        code.setDrawableRightListener(new DrawableEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                if (phone.getText().length() == 0) {
                    Toast.makeText(getApplication(), "请输入手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    // phone_num is captured when the code is requested, so the number passed on is
                    // the one typed at the most recent request.
                    phone_num = phone.getText().toString();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("phone", phone.getText().toString());
                    // Requests a code from the "findPassword" endpoint; the handler gets the reply
                    // as message 1, or message 0 on failure.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "findPassword");

                }
            }
        });
        button = (TextView) findViewById(R.id.xgmmyz_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((code.getText().length()) == 0) {
                    Toast.makeText(getApplication(), "请输入验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    // 验证码由服务器在重设密码（reg）时校验
                    boolean matches;
                    try {
                        // A code has to parse as an int to move on; for example "4821" becomes
                        // 4821, while "48a1" throws and shows the "验证码错误" toast.
                        code_num = Integer.parseInt(code.getText().toString());
                        matches = true;
                    } catch (NumberFormatException e) {
                        matches = false;
                    }
                    if (matches) {
                        Intent intent = new Intent(getApplicationContext(), XGMMActivity.class);
                        intent.putExtra("code_num", code_num);
                        intent.putExtra("phone", phone_num);
                        startActivity(intent);
                        // Closing this screen means pressing back on the next screen skips the
                        // verification step.
                        finish();
                    } else {
                        Toast.makeText(getApplication(), "验证码错误！", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }
}
