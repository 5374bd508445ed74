/*
 * Shows the inviter's round avatar and name, read once from the "icon", "name" and "uid" extras.
 * The invite button opens the ShowPopup share popup, and each of its two choices calls Fenxiang
 * and then dismisses the popup. Fenxiang builds a WeChat webpage message whose link carries the
 * uid, whose title carries the inviter's name and whose thumbnail is the app logo. It sends that
 * message through the IWXAPI held by MyApp.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.myinterface.FenxiangClick;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.GlideCircleTransform;
import com.telribex.reginet.lingdaoli.utils.ShowPopup;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 推广有礼界面：头像、昵称，邀请好友时把带 uid 的网页分享到微信好友或朋友圈。
 */
public class TuiguangActivity extends BaseActivity {

    private ImageView touxiang;
    private TextView name, yaoqing;
    private String icon, nameS, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguang);
        findViewById(R.id.tuiguang_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These extras are read only here and reused for every share; a missing "uid" ends the
        // link in the text "null" through string concatenation.
        icon = getIntent().getStringExtra("icon");
        nameS = getIntent().getStringExtra("name");
        uid = getIntent().getStringExtra("uid");

        touxiang = (ImageView) findViewById(R.id.tuiguang_touxiang);
        Glide.with(this).load(icon).transform(new GlideCircleTransform(this)).into(touxiang);
        name = (TextView) findViewById(R.id.tuiguang_name);
        name.setText(nameS);
        yaoqing = (TextView) findViewById(R.id.tuiguang_yaoqing);
        yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup.showPopup(TuiguangActivity.this, new FenxiangClick() {
                    @Override
                    public void WXclick() {
                        Fenxiang(0);
                        // The popup is dismissed only after Fenxiang has handed the request to
                        // WeChat.
                        ShowPopup.dismiss();
                    }

                    @Override
                    public void WXpyqclick() {
                        Fenxiang(1);
                        ShowPopup.dismiss();
                    }
                });
            }
        });
    }

    //分享邀请链接，0 微信好友，其它 朋友圈
    private void Fenxiang(int i) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The uid is appended to the link as it stands, with no URL encoding.
        webpageObject.webpageUrl = "www.share.example/index.php/weChatInvite?&uid=" + uid;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = nameS + "邀请您一起学习领导力";
        msg.description = "每天十分钟，修炼领导力";
        // The logo is decoded again on every share rather than kept between calls.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat returns this transaction tag in its reply; every share here uses the same tag, so
        // replies cannot be told apart by it.
        req.transaction = "webpage";
        req.message = msg;
        // Only 0 gives a chat with one friend; any other value, not just 1, posts to Moments.
        if (i == 0) {//朋友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {//朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MyApp myApp = (MyApp) getApplication();
        // This is the same IWXAPI instance that WXEntryActivity uses to parse WeChat's replies.
        myApp.getWxapi().sendReq(req);
    }
}
