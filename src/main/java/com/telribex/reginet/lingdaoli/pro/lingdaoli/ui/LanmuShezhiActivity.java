/*
 * Shows a web page in a WebView. The back control closes the screen, and the page address is
 * MyUrl.WEBURL followed by the intent's "tag" extra.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;

/**
 * 栏目说明：用 WebView 打开 MyUrl.WEBURL + "tag"（例如 special）。
 */
public class LanmuShezhiActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanmu_shezhi);
        findViewById(R.id.lanmu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.lanmu_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // If the intent has no "tag" extra, getStringExtra returns null and string concatenation
        // appends the text "null" to the base address.
        webView.loadUrl(MyUrl.WEBURL + getIntent().getStringExtra("tag"));
        // 页面里的链接仍在本 WebView 里打开
        webView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded into this same view, and returning true tells the WebView that
            // the app has handled the URL itself, so followed links stay on this screen.
            view.loadUrl(url);
            return true;
        }
    }
}
