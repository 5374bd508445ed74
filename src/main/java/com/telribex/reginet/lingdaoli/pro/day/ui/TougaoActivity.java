/*
 * Collects a submission of text, source and contact, shows a live character count, and posts the
 * fields with the stored token to the submission endpoint. The submit button sends only when all
 * three fields are non-empty. The reply reaches the Handler on what 1 and a network error on what
 * 0. The Handler closes the screen when the message is "插入成功" and otherwise shows a failure toast,
 * leaving the form open.
 */
package com.telribex.reginet.lingdaoli.pro.day.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//投稿 信息页面
public class TougaoActivity extends Activity {

    private TextView text_length;
    private EditText content;
    private EditText laiyuan;
    private EditText phone;
    private TextView tijiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tougao);
        findViewById(R.id.tg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        text_length = (TextView) findViewById(R.id.text_length);
        content = (EditText) findViewById(R.id.tg_content);
        // Only afterTextChanged does work. It writes the count after each edit, so typing 12
        // characters shows "12/165". The watcher displays the count but does not stop longer
        // input.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                text_length.setText(length + "/165");
            }
        });
        laiyuan = (EditText) findViewById(R.id.tg_laiyuan);
        phone = (EditText) findViewById(R.id.tg_phone);
        tijiao = (TextView) findViewById(R.id.tg_tijiao);

        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field check is ANDed into b. For example, with phone and source filled and
                // content empty, b ends false and the incomplete-info toast shows. Text made only
                // of spaces still counts as filled.
                boolean b = phone.getText().length() != 0;
                b &= laiyuan.getText().length() != 0;
                b &= content.getText().length() != 0;
                if (b) {
                    HashMap<String, Object> map = new HashMap<>();
                    // The stored token is sent as read, with no check against a default value.
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    map.put("text", content.getText().toString());
                    map.put("textSource", laiyuan.getText().toString());
                    map.put("contact", phone.getText().toString());
                    // The handler reads what 1 as the reply body and what 0 as a network failure.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "submission");
                } else {
                    Toast.makeText(getApplicationContext(), "请输入完整信息！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Handler is bound to the thread that creates the activity, so toasts and finish run on
     * the UI thread.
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
                    String str = (String) msg.obj;
                    Log.e("_投稿 返回信息_", "结果：" + str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String message = jsonObject.getString("message");
                        // Only an exact "插入成功" counts as success. Any other message keeps the
                        // screen open, so the user can edit and resubmit.
                        if (message.equals("插入成功")) {
                            Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
