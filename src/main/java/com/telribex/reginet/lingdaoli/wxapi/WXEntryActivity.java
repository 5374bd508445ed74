/*
 * Receives WeChat's replies: onCreate and onNewIntent pass each intent to MyApp's shared IWXAPI,
 * which calls onReq or onResp on this page. A successful SendAuth reply posts its code to
 * weChatLogin, and the Handler receives the server's answer as what 1. Code "1" saves the token
 * and registers the push device id; code "2" opens BangdingActivity with the unionid and a token;
 * any other code shows a failure toast. The page then finishes, and it finishes at once on network
 * failure, on requests from WeChat and on other replies.
 */
package com.telribex.reginet.lingdaoli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.Zhuce;
import com.telribex.reginet.lingdaoli.ui.BangdingActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调页：微信把授权结果（SendAuth.Resp）以 intent 发到这里，交给 IWXAPI.handleIntent 解析。
 * 拿到 code 后请求 weChatLogin：已绑定手机号的微信账号直接保存 token；未绑定的打开 BangdingActivity 绑定手机号。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * The Handler is created with the activity, so it is bound to the main looper: what 0 is a
     * network failure, 1 is the weChatLogin answer and 2 is the setPushId answer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网路络！!", Toast.LENGTH_SHORT).show();
                    // Finishing here keeps the page from staying open after a failed login
                    // request.
                    finish();
                    break;
                case 1://微信登录
                    String json = (String) msg.obj;
                    Log.e("微信登录", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getString("code").equals("1")) {//已绑定手机号
                            Gson gson = new Gson();
                            Zhuce zhuce = gson.fromJson(json, Zhuce.class);
                            // The token is saved before the setPushId map is built, because the
                            // map reads it back from preferences.
                            SaveOrDeletePrefrence.save(getApplicationContext(), "token", zhuce.getData().getToken());
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                            hashMap.put("deviceToken", MyApp.getId(getApplicationContext()));
                            hashMap.put("type", "android");
                            // The setPushId reply is only logged under what 2, and finish is
                            // called below before it arrives.
                            MyHttpUtils.okHttpUtils(hashMap, handler, 2, 0, MyUrl.HEADURL + "setPushId");
                            Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("code").equals("2")) {//未绑定手机号
                            JSONObject data = jsonObject.getJSONObject("data");
                            Intent intent = new Intent(getApplicationContext(), BangdingActivity.class);
                            intent.putExtra("unionid", data.getString("unionid"));
                            // This token comes from the weChatLogin answer and is passed to
                            // BangdingActivity rather than saved here.
                            intent.putExtra("token", data.getString("token"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // A non-numeric code reaches here as well, since the code is compared
                            // as text.
                            Toast.makeText(getApplicationContext(), "微信登录失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finish runs after every outcome of the login answer, including a
                    // JSONException.
                    finish();
                    break;
                case 2://设置pushid
                    String result = (String) msg.obj;
                    Log.e("__提交pushid__", "__提交pushid__：" + result);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ((MyApp) getApplication()).getWxapi();
        // handleIntent returns false when the intent is not a WeChat callback, and the page then
        // closes instead of staying empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest callback rather than the one
        // that created the page.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an ERR_OK SendAuth reply starts the login; a SendAuth reply with any other errCode,
        // not only a cancel, shows the cancelled toast; any other reply type, such as one for a
        // share from TuiguangActivity, finishes without a toast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code", ((SendAuth.Resp) resp).code);
            hashMap.put("device", "android");
            MyHttpUtils.okHttpUtils(hashMap, handler, 1, 0, MyUrl.HEADURL + "weChatLogin");
        } else {
            if (resp instanceof SendAuth.Resp) {
                Toast.makeText(getApplicationContext(), "微信登录已取消", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
