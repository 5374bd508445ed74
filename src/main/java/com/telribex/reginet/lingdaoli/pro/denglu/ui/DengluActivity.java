/*
 * Entry screen for signing in: it offers WeChat authorization, phone-and-password login
 * (SJDLActivity) and phone registration (SJZCActivity). Whenever it resumes and finds a token
 * already saved under the "token" preference, it closes itself, which is how it disappears after
 * one of those screens stores a token and finishes.
 */
package com.telribex.reginet.lingdaoli.pro.denglu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class DengluActivity extends BaseActivity implements View.OnClickListener {

    private TextView wxDL; //微信登陆
    private TextView sjDL; //手机登陆
    private TextView sjZC; //手机注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denglu);
        findViewById(R.id.denglu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // only log whether a token is stored, never the token itself
        Log.e("登录界面获取token","结果：" + !SaveOrDeletePrefrence.look(getApplicationContext(),"token").equals("defaul"));
        // Any stored value other than "defaul" counts as signed in, so coming back here after
        // SJDLActivity or SZMMActivity has saved a token closes this screen too.
        if(!SaveOrDeletePrefrence.look(getApplicationContext(),"token").equals("defaul")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        wxDL = (TextView) findViewById(R.id.denglu_weixin);
        wxDL.setOnClickListener(this);
        sjDL = (TextView) findViewById(R.id.denglu_sjdenglu);
        sjDL.setOnClickListener(this);
        sjZC = (TextView) findViewById(R.id.denglu_sjzhuce);
        sjZC.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.denglu_weixin: //微信登陆
                // Builds a WeChat auth request whose scope asks for access to user info; the state
                // string travels with the request and comes back in WeChat's reply.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";

                MyApp application = (MyApp) getApplication();

                // The request goes out through the WeChat API object held by MyApp, and this
                // screen finishes right away, so nothing here waits for the reply.
                application.getWxapi().sendReq(req);
                finish();
                break;

                case R.id.denglu_sjdenglu: //手机登陆
                // Phone login and registration open on top of this screen, which stays on the
                // stack and checks the token again in onResume when they close.
                startActivity(new Intent(getApplicationContext(), SJDLActivity.class));
                break;

                case R.id.denglu_sjzhuce: //手机注册
                startActivity(new Intent(getApplicationContext(),SJZCActivity.class));
                break;

        }
    }
}
