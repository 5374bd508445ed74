/*
 * Shows one points-shop item and lets the user redeem it with a phone number. getDatas reads the
 * item bean and the user's point balance from the intent, then initView fills in picture, title,
 * description and price. The redeem button's behaviour is chosen once by comparing price with
 * balance: too few points opens the points explanation, otherwise it shows a dialog asking for a
 * phone number. Confirming posts the item id, phone and token, and the handler reports the result
 * and closes the dialog.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.QianGridEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JFSPActivity extends BaseActivity {

    /**
     * Item passed in by the caller as a Serializable extra under "QianGridEntity".
     */
    private QianGridEntity.DataBean bean;
    private TextView name;
    private TextView content;
    private TextView jf;
    private TextView liji;
    /**
     * Falls back to 0 when the caller did not pass "jifenPoint".
     */
    private int jifenPoint;
    private ImageView pic;
    private AlertDialog alertDialog;
    private TextView queding;
    private TextView quxiao;
    private EditText phone;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfsp);
        findViewById(R.id.jfsp_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getDatas must come first because initView reads bean and jifenPoint.
        getDatas();
        initView();
    }

    private void getDatas() {
        Intent intent = getIntent();
        bean = (QianGridEntity.DataBean) intent.getSerializableExtra("QianGridEntity");
        jifenPoint = intent.getIntExtra("jifenPoint", 0);
    }

    private void initView() {
        pic = (ImageView) findViewById(R.id.jfsp_pic);

        Glide.with(this).load(bean.getImage_url()).into(pic);
        name = (TextView) findViewById(R.id.jfsp_name);
        name.setText(bean.getTitle());
        content = (TextView) findViewById(R.id.jfsp_content);
        content.setText(bean.getDesc());
        jf = (TextView) findViewById(R.id.jfsp_jf);
        jf.setText(bean.getPrice() + "积分");

        liji = (TextView) findViewById(R.id.jfsp_liji);
        // Not enough points: show the points explanation instead of the redeem dialog
        if (bean.getPrice() > jifenPoint) {
            liji.setBackground(getResources().getDrawable(R.drawable.jfbz));
            liji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shuomingIntent = new Intent(getApplication(), JifenshuoActivity.class);
                    startActivity(shuomingIntent);
                }
            });
        } else {
            // Equal price and balance counts as enough: price 300 with 300 points opens the
            // dialog, while price 301 would not.
            liji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // alertDialog is assigned further down in initView, before any click can
                    // arrive, so it is set by the time this runs.
                    alertDialog.show();
                }
            });
        }
        // Inflated without a parent; the dialog takes over this view through setView below.
        view = LayoutInflater.from(this).inflate(R.layout.dialog_jf, null);
        queding = (TextView) view.findViewById(R.id.dialog_posi);
        quxiao = (TextView) view.findViewById(R.id.dialog_nage);
        phone = (EditText) view.findViewById(R.id.jf_edit);

        // setCancelable(false) stops the back key and outside taps from closing it; only the
        // cancel button or a server reply dismisses it.
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the number's format is left to the server.
                if (phone.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入手机号！", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", bean.getId());
                    map.put("phone", phone.getText().toString());
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "integralProductRedeem");
                }
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("dialog", "取消");
                alertDialog.dismiss();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // On a network problem the dialog stays open, so the user can confirm again.
                    Toast.makeText(getApplication(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json = (String) msg.obj;
                    Log.e("_兑换_", "结果" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Any code other than "1" counts as failure; both branches close the
                        // dialog.
                        if (jsonObject.getString("code").equals("1")) {
                            Toast.makeText(getApplication(), "兑换成功！", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(getApplication(), "兑换失败！", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
