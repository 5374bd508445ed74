/*
 * Reads the Userinfo passed under the "user" extra once in onCreate and binds its DataBean to the
 * avatar, name and phone views. The click listener captures that same DataBean, so the phone it
 * passes on to XiugaiYZActivity is the one shown on screen.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.mine.entity.Userinfo;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.GlideCircleTransform;

/**
 * 个人账号界面：头像、昵称、手机号；修改密码先验证这个手机号（XiugaiYZActivity 的 "zh" 分支）。
 */
public class ZhanghaoActivity extends BaseActivity {

    private ImageView touxiang;
    private TextView name, phone, xiugai;
    private Userinfo userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanghao);
        findViewById(R.id.zhanghao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must put a Userinfo under "user"; without one, userinfo is null and the
        // getData call below throws, ending onCreate.
        userinfo = (Userinfo) getIntent().getSerializableExtra("user");
        touxiang = (ImageView) findViewById(R.id.zhanghao_touxiang);
        name = (TextView) findViewById(R.id.zhanghao_name);
        phone = (TextView) findViewById(R.id.zhanghao_phone);
        xiugai = (TextView) findViewById(R.id.zhanghao_xiugai);

        // The DataBean is final so the anonymous click listener can read it later.
        final Userinfo.DataBean dataBean = userinfo.getData();
        // The avatar is loaded asynchronously by Glide and cropped to a circle by
        // GlideCircleTransform.
        Glide.with(this).load(dataBean.getImg()).transform(new GlideCircleTransform(this)).into(touxiang);
        name.setText(dataBean.getName());
        phone.setText(dataBean.getPhone());
        xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhanghaoActivity.this, XiugaiYZActivity.class);
                intent.putExtra("tag", "zh");
                // The phone is taken from the DataBean at click time, so it is the number bound
                // above.
                intent.putExtra("phone", dataBean.getPhone());
                startActivity(intent);
            }
        });
    }
}
