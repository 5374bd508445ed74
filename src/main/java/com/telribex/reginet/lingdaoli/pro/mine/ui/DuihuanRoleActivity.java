/*
 * Shows the redemption rules page in a WebView with JavaScript enabled. The address is
 * MyUrl.WEBURL followed by the literal 兑换规则, and a back control closes the screen.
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
 * 兑换规则界面：网页 MyUrl.WEBURL + "兑换规则"，和充值说明一样在 WebView 里显示。
 */
public class DuihuanRoleActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuan_role);
        findViewById(R.id.duihuan_role_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.duihuan_role_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // The non-ASCII path is passed to loadUrl as it is, with no encoding here.
        webview.loadUrl(MyUrl.WEBURL + "兑换规则");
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
