/*
 * Shows a server page for the "id" extra in a WebView under the "tittle" extra as header, and lets
 * the user share that same page to WeChat. The share button opens ShowPopup with a FenxiangClick
 * callback. The chat choice calls Fenxiang(0) and the timeline choice calls Fenxiang(1), and both
 * then dismiss the popup. Fenxiang builds a webpage message with the title, a fixed description
 * and the logo thumbnail, then sends it through the API object held by MyApp.
 */
package com.telribex.reginet.lingdaoli.pro.day.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.myinterface.FenxiangClick;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.ShowPopup;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

//内嵌页面的
public class WebviewActivity extends BaseActivity {

    private String tittle;
    /**
     * The id is concatenated into both the loaded and the shared URL. A missing extra becomes the
     * text "null" in both.
     */
    private String id;
    private TextView webviewText;
    private WebView webview;
    private ImageView webViewFx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tittle = getIntent().getStringExtra("tittle");
        id = getIntent().getStringExtra("id");
        webviewText = (TextView) findViewById(R.id.webview_text);
        webviewText.setText(tittle);
        webview = (WebView) findViewById(R.id.webview_web);
        // JavaScript is turned on so that scripts in the loaded page can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://www.app-server.example/index.php/loopimage_web?id=" + id);
        Log.e("____", "sshttp://www.app-server.example/index.php/loopimage_web?id=" + id);
        // The client is installed after loadUrl. It governs the navigations that follow, such as
        // link taps inside the page.
        webview.setWebViewClient(new HelloWebViewClient());

        //分享
        webViewFx = (ImageView) findViewById(R.id.webView_fx);
        webViewFx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup.showPopup(WebviewActivity.this, new FenxiangClick() {
                    @Override
                    public void WXclick() {
                        Fenxiang(0);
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

    //分享微信 0：聊天页面  1：朋友圈
    private void Fenxiang(int i) {
        WXWebpageObject webpage = new WXWebpageObject();
        // This is the same URL loaded into the WebView, so the shared link opens the page being
        // shown.
        webpage.webpageUrl = "http://www.app-server.example/index.php/loopimage_web?id=" + id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tittle;
        msg.description = "领导自己，成长他人";
        // The logo is decoded again on every share and set as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 0 selects the chat scene. Any other value, such as 1, selects the timeline.
        if (i == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The cast requires MyApp to be the application class; otherwise it throws
        // ClassCastException before anything is sent.
        MyApp myApp = (MyApp) getApplication();
        myApp.getWxapi().sendReq(req);
    }

    /**
     * Loading the URL in the same view and returning true keeps taps on in-page links inside this
     * WebView instead of handing them to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
