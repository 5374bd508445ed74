/*
 * Posts a comment under one article. The send button checks the login token and that the text is
 * not empty. It then calls MyHttpUtils with the token, the intent's "id" as cid, and the trimmed
 * content. The reply comes back through the handler. Message 0 shows a network toast. Message 1 is
 * parsed as JSON: code 1 closes the screen after a success toast, and any other code shows the
 * server's message.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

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
 * 写留言：把内容发到文章（intent 的 "id"，即 cid）下，成功后关闭。
 */
public class LiuyanActivity extends BaseActivity {

    private EditText edit;
    private TextView fasong;
    private String id;

    /**
     * Receives MyHttpUtils results on the thread this Handler was created on. The what values
     * match the 1 and 0 passed to okHttpUtils below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(LiuyanActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json = (String) msg.obj;
                    Log.e("留言", "结果：" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only code 1 counts as success; otherwise the reply's "message" is shown.
                        // A reply that is not JSON, or lacks these keys, throws JSONException,
                        // which is only printed, and no toast appears.
                        if (object.getInt("code") == 1) {
                            Toast.makeText(LiuyanActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(LiuyanActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_liuyan);
        findViewById(R.id.liuyan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept as a String because it is sent unchanged as the cid parameter.
        id = getIntent().getStringExtra("id");
        edit = (EditText) findViewById(R.id.liuyan_edit);
        fasong = (TextView) findViewById(R.id.liuyan_fasong);
        fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text made only of spaces counts as empty and is rejected below.
                String content = edit.getText().toString().trim();
                // A stored token equal to "defaul" is treated as not logged in. This check runs
                // before the content check, so a logged-out user sees the login prompt even with
                // empty text.
                if (SaveOrDeletePrefrence.look(getApplicationContext(), "token").equals("defaul")) {
                    Toast.makeText(LiuyanActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                } else if (content.length() == 0) {
                    Toast.makeText(LiuyanActivity.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    params.put("cid", id);
                    params.put("content", content);
                    // The address is MyUrl.HEADURL plus "leaveMsg". The outcome arrives later on
                    // handler as message 1 or 0.
                    MyHttpUtils.okHttpUtils(params, handler, 1, 0, MyUrl.HEADURL + "leaveMsg");
                }
            }
        });
    }
}
