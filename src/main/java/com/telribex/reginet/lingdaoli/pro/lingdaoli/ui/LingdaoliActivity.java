/*
 * Shows one purchased column. The column id, the list row and a header image address are read from
 * the intent. Two tab pages, a MeiriFragment and a LianxuFragment, both get that id and are shown
 * through a ViewPager linked to a TabLayout. Glide loads the header picture, and the title comes
 * from the row when it is present. The play button opens PlayerActivity in "old" mode unless both
 * the static PlayerList and DBHelper.query2 are empty.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.MyFragmentAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.LianxuFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.MeiriFragment;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购专栏页：intent 带 "id"（sid）、"bean"（首页/已购列表的那一行）和 "url"（头图），
 * 和领导力标签一样显示每日看、连续听两页，只是换成这个专栏。
 */
public class LingdaoliActivity extends BaseActivity {

    private List<Fragment> datas = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyFragmentAdapter adapter;
    private ImageView back, play, pic;
    private TextView tittle;
    private DBHelper dbHelper;
    private int id;
    private DayListEntity1.DataBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingdaoli);
        dbHelper = new DBHelper(getApplicationContext());
        // Defaults to 0 when the intent has no "id" extra, and both fragments then receive 0.
        id = getIntent().getIntExtra("id", 0);
        bean = (DayListEntity1.DataBean) getIntent().getSerializableExtra("bean");

        // 两页都换成这个专栏的 sid，必须在它们第一次加载之前设置
        MeiriFragment meiriFragment = new MeiriFragment();
        meiriFragment.setId(id);
        LianxuFragment lianxuFragment = new LianxuFragment();
        lianxuFragment.setId(id);
        datas.add(meiriFragment);
        datas.add(lianxuFragment);

        // initView must run after datas is filled, because the adapter is built over that list. It
        // must also run before the Glide and title calls, which use pic and tittle as assigned
        // there.
        initView();
        Glide.with(this).load(getIntent().getStringExtra("url")).into(pic);
        // The row may be missing from the intent; the title is then left unset here.
        if (bean != null) {
            tittle.setText(bean.getTitle());
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.lingdaoli_act_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        play = (ImageView) findViewById(R.id.lingdaoli_acti_playbt);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when both the in-memory play list and the query2 result
                // are empty. If either one has entries, the player opens.
                if (PlayerList.list.size() == 0 && dbHelper.query2().size() == 0) {
                    Toast.makeText(LingdaoliActivity.this, "无正在播放的音频", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(LingdaoliActivity.this, PlayerActivity.class);
                    // flag "old" tells PlayerActivity to show the track already playing or last
                    // played instead of starting a new one.
                    intent.putExtra("flag", "old");
                    startActivity(intent);
                }
            }
        });
        tittle = (TextView) findViewById(R.id.lingdaoli_act_title);
        pic = (ImageView) findViewById(R.id.lingdaoli_act_pic);

        viewPager = (ViewPager) findViewById(R.id.lingdaoli_act_vp);
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), datas, this);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.lingdaoli_act_tablayout);
        // Tabs are built from the adapter's pages, so they follow the order in which the fragments
        // were added to datas.
        tabLayout.setupWithViewPager(viewPager);
    }
}
