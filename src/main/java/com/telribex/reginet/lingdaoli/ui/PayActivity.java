/*
 * Shows the amount passed as "price" and posts the stored token and that amount to wxPayOrder when
 * the pay button is tapped. MyHttpUtils delivers the reply to the Handler with what 1, or with
 * what 0 when the network fails. A reply with code "1" carries the signed order fields, which are
 * copied into a PayReq and given to WeChat through MyApp's IWXAPI. Any other code shows a failure
 * toast, and a reply that is not valid JSON is only printed.
 */
package com.telribex.reginet.lingdaoli.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值支付界面：显示充值金额，向服务器下微信支付订单，把订单交给微信 SDK（PayReq）去支付。
 * 支付结果由微信回调，这里不改余额。
 */
public class PayActivity extends BaseActivity {

    private TextView price, zhifu;
    private String priceS;

    /**
     * The Handler is created with the activity, so it is bound to the main looper, and its toasts
     * run on the UI thread; the what values match the 1 and 0 passed to okHttpUtils below.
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
                    String json = (String) msg.obj;
                    Log.e("微信支付订单", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Android's JSONObject.getString coerces numbers to text, so both a
                        // numeric 1 and the string "1" pass this check.
                        if (jsonObject.getString("code").equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            PayReq req = new PayReq();
                            // Each PayReq field comes from a lowercase JSON key; if any key is
                            // missing, getString throws JSONException, which is caught below, and
                            // nothing is sent to WeChat.
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.packageValue = data.getString("package");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            req.sign = data.getString("sign");
                            MyApp myApp = (MyApp) getApplication();
                            // A false result means the request could not be handed to WeChat; a
                            // true result only means WeChat received it, not that payment
                            // succeeded.
                            if (!myApp.getWxapi().sendReq(req)) {
                                Toast.makeText(getApplicationContext(), "无法打开微信支付！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "下单失败！", Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_pay);
        findViewById(R.id.pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The price text is shown and sent to the server exactly as received, with no parsing or
        // range check.
        priceS = getIntent().getStringExtra("price");
        price = (TextView) findViewById(R.id.pay_price);
        price.setText("充值金额：" + priceS + "元");
        zhifu = (TextView) findViewById(R.id.pay_bt);
        zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                // The token is read at tap time, so it is the one saved by the most recent login.
                map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                map.put("price", priceS);
                // Each tap starts a new order request; the reply is handled by the Handler above.
                MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "wxPayOrder");
            }
        });
    }
}
