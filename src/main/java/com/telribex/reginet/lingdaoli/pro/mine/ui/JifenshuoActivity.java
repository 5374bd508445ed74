/*
 * Shows the points rules page in a WebView with JavaScript enabled. The address is MyUrl.WEBURL
 * followed by the literal 积分规则, and a back control closes the screen.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;

/**
 * 积分说明界面（积分的获得与使用规则）：网页 MyUrl.WEBURL + "积分规则"，和充值说明一样在 WebView 里显示。
 */
public class JifenshuoActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenshuo);
        findViewById(R.id.jifenshuo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.jifenshuo_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // The non-ASCII path is passed to loadUrl as it is, with no encoding here.
        webview.loadUrl(MyUrl.WEBURL + "积分规则");
        webview.setWebViewClient(new HelloWebViewClient());
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the link in the same view keeps followed links inside
            // this screen.
            view.loadUrl(url);
            return true;
        }
    }
}
