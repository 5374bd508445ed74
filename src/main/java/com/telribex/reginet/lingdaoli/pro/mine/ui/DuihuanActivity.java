/*
 * Redeems a code typed by the user against the server and reports the outcome in a toast. initView
 * registers this activity as click listener for the input field, the submit image and the rules
 * text, and onClick either sends the request or opens the rules screen. The handler below receives
 * the result: case 0 shows a network message, and case 1 parses the JSON reply and picks a toast
 * by its "code" field.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.DuihuanEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DuihuanActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuan);
        findViewById(R.id.duihuan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             finish();
            }
        });
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.duihuan_edit);
        editText.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.duihuan_image);
        imageView.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.duihuan_guize);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the edit field match no case here and have no effect.
        switch (view.getId()) {
            case R.id.duihuan_image:
                // Only an empty field is rejected; input made of spaces is still sent.
                if (editText.getText().length()==0) {
                    Toast.makeText(getApplicationContext(), "兑换码不能为空！", Toast.LENGTH_SHORT).show();
                }else {
                    //访问接口兑换
                    HashMap map=new HashMap<>();
                    // The request carries the entered code under "number" and the stored login
                    // token under "token".
                    map.put("number", editText.getText());
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                    // The handler below reads message what 1 as the JSON reply string in obj and
                    // what 0 as a network problem.
                    MyHttpUtils.okHttpUtils(map,handler,1,0, MyUrl.HEADURL+"doredeem");

                }
                break;
            case R.id.duihuan_guize:
                Intent intent = new Intent(this, DuihuanRoleActivity.class);
                startActivity(intent);
                break;
        }
    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json= (String) msg.obj;
                    Log.e("__兑换码__","结果:"+json);

                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        // getString throws JSONException when "code" is absent, which lands in the
                        // catch below and shows no toast.
                        if (jsonObject.getString("code").equals("1")) {
                            Gson gson=new Gson();
                            DuihuanEntity duihuanEntity=gson.fromJson(json,DuihuanEntity.class);
                            // On success the toast joins the server message with the title and
                            // cycle from the parsed data.
                            Toast.makeText(getApplicationContext(), duihuanEntity.getMessage()+duihuanEntity.getData().getTitle()+"1"+duihuanEntity.getData().getCycle(), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("code").equals("403")) {
                            Toast.makeText(getApplicationContext(), "该兑换码无效！", Toast.LENGTH_SHORT).show();
                        }else if (jsonObject.getString("code").equals("110")) {
                            // For code "110" the reply still carries data, and its title names
                            // what the user has already subscribed to.
                            Gson gson=new Gson();
                            DuihuanEntity duihuanEntity=gson.fromJson(json,DuihuanEntity.class);
                            Toast.makeText(getApplicationContext(), "您已订阅过"+duihuanEntity.getData().getTitle(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
}
