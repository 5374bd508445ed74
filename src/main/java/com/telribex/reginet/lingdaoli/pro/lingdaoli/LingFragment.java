/*
 * Builds a two-page tab screen, with MeiriFragment and LianxuFragment in a ViewPager bound to a
 * TabLayout, plus buttons that open the settings, search and player screens. onCreateView sets up
 * in a fixed order: the page list is filled first because the adapter is built from it, then the
 * views are bound, then loadPic sends a request. The JSON reply reaches handler, which draws the
 * first returned item's image into ling_pic and keeps that item in dataBean. The play button opens
 * PlayerActivity only when PlayerList.list or dbHelper.query2() has entries.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.MyFragmentAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.LianxuFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.MeiriFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LanmuShezhiActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.ui.SearchActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LingFragment extends Fragment {

    /**
     * Page fragments, filled by initFragment and handed to MyFragmentAdapter in initView.
     */
    private List<Fragment> datas = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyFragmentAdapter adapter;
    private ImageView search;
    private ImageView ling_pic, more;
    private ImageView play;
    private DBHelper dbHelper;

    /**
     * First item of the latest successful header reply; stays null until a reply arrives with a
     * non-empty data list.
     */
    DayListEntity1.DataBean dataBean;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before initView because the play button's click handler queries it.
        dbHelper = new DBHelper(getActivity());
        View view = inflater.inflate(R.layout.fragment_ling, container, false);
        initFragment();
        initView(view);
        // Runs after initView so ling_pic is already bound when the reply is drawn into it.
        loadPic();
        return view;
    }

    private void loadPic() {
        HashMap hashMap = new HashMap();
        hashMap.put("token", SaveOrDeletePrefrence.look(getActivity(),"token"));
        hashMap.put("isData", 1);
        MyHttpUtils.okHttpUtils(hashMap
                ,handler
                ,1
                ,0
                ,MyUrl.HEADURL + "getMainSpecial");
    }

    /******
     * 网络请求回调
     * */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 已离开页面时不再处理
            if (getActivity() == null) {
                return;
            }

            // Only what == 1 is handled; any other message is ignored.
            switch (msg.what){
                case 1:
                    String json = (String) msg.obj;
                    Log.e("main专栏免费试读","结果：" + json);

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = jsonObject.getString("message");
                        // Only a reply whose message field equals the success string is parsed
                        // into DayListEntity1; other replies leave the header unchanged, as does
                        // JSON that fails to parse or lacks a message field, since getString then
                        // throws.
                        if (message.equals("成功")) {
                            Gson gson = new Gson();
                            DayListEntity1 dayListEntity1 = gson.fromJson(json, DayListEntity1.class);
                            // Takes the first element as the header item; an empty list leaves
                            // the header as it was.
                            if (dayListEntity1.getData().isEmpty()) {
                                break;
                            }
                            dataBean = dayListEntity1.getData().get(0);
                            Glide.with(getActivity()).load(dataBean.getImg_url()).into(ling_pic);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }


        }
    };



    private void initFragment() {
        // Cleared first because onCreateView can run again on the same fragment instance when its
        // view is recreated; without this the pages would be added twice.
        datas.clear();
        datas.add(new MeiriFragment());
        datas.add(new LianxuFragment());
    }

    private void initView(View view) {

        more = (ImageView) view.findViewById(R.id.ling_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanmuShezhiActivity.class);
                intent.putExtra("tag","special");
                startActivity(intent);
            }
        });

        play = (ImageView) view.findViewById(R.id.lingdaoli_acti_playbt);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player opens in "old" mode if either the in-memory PlayerList.list or
                // dbHelper.query2() has entries; only when both are empty is a toast shown
                // instead.
                if (PlayerList.list.size()==0&&dbHelper.query2().size()==0){
                    Toast.makeText(getActivity(),"无正在播放的音频",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent2 = new Intent(getActivity(), PlayerActivity.class);
                    intent2.putExtra("flag","old");
                    startActivity(intent2);
                }
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.ling_vp);
        adapter = new MyFragmentAdapter(getChildFragmentManager(), datas, getActivity());
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.ling_tablayout);
        // Called after setAdapter so the tabs are created from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        // The view with id lingdaoli_act_back is the one that opens SearchActivity.
        search = (ImageView) view.findViewById(R.id.lingdaoli_act_back);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        ling_pic = (ImageView) view.findViewById(R.id.ling_pic);

    }

}
