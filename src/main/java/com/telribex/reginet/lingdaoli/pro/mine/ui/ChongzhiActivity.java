/*
 * Shows a top-up screen where the user picks one of six fixed amounts and then goes on to payment.
 * onCreate reads the balance from the "yue" extra, wires the views through initView, selects the
 * first amount by default and loads an explanation page into a WebView. Each amount check box
 * carries its price in its tag, and one shared click handler keeps a single box checked while it
 * updates selectedPrice and the amount label. The pay button passes selectedPrice to PayActivity
 * as a string extra and closes this screen.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.ui.PayActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;

import java.util.ArrayList;
import java.util.List;

public class ChongzhiActivity extends BaseActivity implements View.OnClickListener {

    private TextView yue;
    private TextView zhifujine;
    private TextView zhifu;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    /**
     * Holds the six check boxes in the same order as price, so the click handler can clear them
     * all in one loop.
     */
    private List<CheckBox> list = new ArrayList<>();
    private int selectedPrice;
    /**
     * Amounts in yuan; index i becomes the tag of check box i+1.
     */
    private int[] price = {6, 60, 108, 198, 288, 388};
    private WebView webview;
    String yueS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        Intent intent = getIntent();
        yueS = intent.getStringExtra("yue");
        findViewById(R.id.chongzhi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initView must run first because the lines below use yue, zhifujine and checkBox1, which
        // it assigns.
        initView();

        yue.setText(yueS + "元");
        checkBox1.setChecked(true);
        // Matches the checked first box, so selectedPrice is 6 until another box is tapped.
        selectedPrice = price[0];
        zhifujine.setText("支付金额：" + selectedPrice + "元");
        webview=(WebView)findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(MyUrl.WEBURL+"安卓充值说明");
        webview.setWebViewClient(new HelloWebViewClient());

    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps navigation inside the
            // embedded page instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private void initView() {
        yue = (TextView) findViewById(R.id.chongzhi_yue);
        zhifujine = (TextView) findViewById(R.id.chongzhi_zhifu);
        zhifu = (TextView) findViewById(R.id.chongzhi_zhifubt);
        zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChongzhiActivity.this, PayActivity.class);
                // Sent as text, e.g. "108" after the third box was tapped.
                intent.putExtra("price",selectedPrice+"");
                startActivity(intent);
                // Finishing here means going back from the payment screen does not return to this
                // one.
                finish();
            }
        });

        checkBox1 = (CheckBox) findViewById(R.id.chongzhi_1);
        checkBox1.setOnClickListener(this);
        checkBox1.setTag(price[0]);
        list.add(checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.chongzhi_2);
        checkBox2.setOnClickListener(this);
        checkBox2.setTag(price[1]);
        list.add(checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.chongzhi_3);
        checkBox3.setOnClickListener(this);
        checkBox3.setTag(price[2]);
        list.add(checkBox3);
        checkBox4 = (CheckBox) findViewById(R.id.chongzhi_4);
        checkBox4.setOnClickListener(this);
        checkBox4.setTag(price[3]);
        list.add(checkBox4);
        checkBox5 = (CheckBox) findViewById(R.id.chongzhi_5);
        checkBox5.setOnClickListener(this);
        checkBox5.setTag(price[4]);
        list.add(checkBox5);
        checkBox6 = (CheckBox) findViewById(R.id.chongzhi_6);
        checkBox6.setOnClickListener(this);
        checkBox6.setTag(price[5]);
        list.add(checkBox6);
    }

    // Only one amount can be selected at a time; the tag holds its price
    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        // The tag is the boxed int set in initView, e.g. 198 for the fourth box.
        selectedPrice = (int) checkBox.getTag();
        // A tapped box has already toggled itself, so clearing every box and rechecking this one
        // keeps it checked even when the user taps the box that was already selected.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(false);
        }
        checkBox.setChecked(true);
        zhifujine.setText("支付金额：" + selectedPrice + "元");
    }
}
