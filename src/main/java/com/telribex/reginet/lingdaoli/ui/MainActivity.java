/*
 * Runs the three-tab main screen. The day, leadership and mine fragments are kept in mFragments
 * and switched by hide/show transactions in setIndexSelected. Each tab click first refreshes the
 * stored "pay" flag: without a token it writes "no"; otherwise it queries getMainSpecial and the
 * handler stores "yes" or "no". The leadership tab is shown only when "pay" is "yes"; otherwise
 * ZhuanDingActivity opens and the day tab is reselected. The activity also starts MyService, asks
 * for runtime permissions, jumps to the mine tab on LoginExpiredEvent, and exits only on two Back
 * presses within about a second.
 */
package com.telribex.reginet.lingdaoli.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.event.LoginExpiredEvent;
import com.telribex.reginet.lingdaoli.pro.day.DayFragment;
import com.telribex.reginet.lingdaoli.pro.day.ui.ZhuanDingActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.LingFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.service.MyService;
import com.telribex.reginet.lingdaoli.pro.mine.MineFragment;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.ActivityCollector;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton button1;
    private RadioButton button2;
    private RadioButton button3;
    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;
    /**
     * These tags are used only by the RadioGroup listener set up in radioGroupSetOnClickListener.
     */
    private String fragment1Tag = "fragment1";
    private String fragment2Tag = "fragment2";
    private String fragment3Tag = "fragment3";
    private String fragment4Tag = "fragment4";
    /**
     * Written by the background timer thread and read on the main thread in onBackPressed, hence
     * volatile.
     */
    private volatile boolean exit_tag = false;
    /**
     * Kept as a field so the exit path can stop the same service that onCreate started.
     */
    private Intent serviceIntent;


    /**
     * Array position is the tab index: 0 day, 1 leadership, 2 mine. mIndex starts at 0 to match
     * the day fragment added first in initFragment.
     */
    private Fragment[] mFragments;
    private int mIndex = 0;


    /**
     * Only what 1, the getMainSpecial result, has a case. A message with what 0 falls through the
     * switch, so "pay" keeps its earlier value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    Log.e("验证是否订阅了领导力", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // Only the exact message "已订阅" counts as subscribed; any other message,
                        // errors included, stores "no". A response without "message" throws and
                        // leaves "pay" unchanged.
                        if (jsonObject.getString("message").equals("已订阅")) {
                            SaveOrDeletePrefrence.save(getApplicationContext(), "pay", "yes");
                        } else {
                            SaveOrDeletePrefrence.save(getApplicationContext(), "pay", "no");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with unregister in onDestroy; without that call EventBus would keep holding this
        // activity after it is destroyed.
        EventBus.getDefault().register(this);
        serviceIntent = new Intent(this, MyService.class);
        startService(serviceIntent);
        checkPermission();


        //获取布局控件
        initView();


        //初始化Fragment
        initFragment();


        //RadioButton监听
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);


    }

    private void checkPermission() {


        // Runtime permission requests exist only from API 23 (M) on; on older versions the
        // permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CALL_PHONE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }


            // Only the permissions not yet granted are requested, all in one call with request
            // code 1.
            if (!permissionList.isEmpty()) {    //未授权的权限为空，表示都授予了
                ActivityCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
            }

        }

    }


    /**
     * Switches tabs through the group's checked-change event. Any fragment not yet added goes in
     * under its tag, all three are hidden, and then only the checked one is shown, all in one
     * transaction.
     */
    private void radioGroupSetOnClickListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {


                // A stored token equal to "defaul" is treated as logged out, so the user counts as
                // not subscribed without asking the server.
                if (SaveOrDeletePrefrence.look(getApplicationContext(), "token").equals("defaul")) {
                    SaveOrDeletePrefrence.save(getApplicationContext(), "pay", "no");

                } else {

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    map.put("isData", 0);

                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "getMainSpecial");//领导力是否订阅
                }


                //获取Fragment管理器和事务
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                if (!fragment1.isAdded()) {
                    ft.add(R.id.main_activity_fragment, fragment1, fragment1Tag);
                }
                if (!fragment2.isAdded()) {
                    ft.add(R.id.main_activity_fragment, fragment2, fragment2Tag);
                }
                if (!fragment3.isAdded()) {
                    ft.add(R.id.main_activity_fragment, fragment3, fragment3Tag);
                }


                //隐藏所有Fragment
                ft.hide(fragment1);
                ft.hide(fragment2);
                ft.hide(fragment3);


                // 把被选中的显示出来
                switch (checkedId) {
                    case R.id.main_activity_radio1:
                        ft.show(fragment1);
                        break;
                    case R.id.main_activity_radio2:
                        if (SaveOrDeletePrefrence.look(getApplicationContext(), "pay").equals("yes")) {
                            ft.show(fragment2);
                        } else {
                            Intent intent = new Intent(MainActivity.this, ZhuanDingActivity.class);
                            intent.putExtra("flag", "main");
                            startActivity(intent);


                            // Falls back to the first tab and re-checks its button so the bar does
                            // not show the leadership tab while it is hidden.
                            ft.show(fragment1);
                            button1.setChecked(true);
                        }

                        break;

                    case R.id.main_activity_radio3:
                        ft.show(fragment3);
                        break;
                }


                ft.commit();
            }
        });
    }


    /**
     * Moves both the checked radio button and the visible fragment to the mine tab, index 2, so
     * the two stay in step.
     */
    @Subscribe
    public void onEventMainThread(LoginExpiredEvent e) {
        button3.setChecked(true);
        setIndexSelected(2);
    }


    /**
     * Only the day fragment is added now; the other two are added on first selection by
     * setIndexSelected. setIndexSelected(0) returns at once because mIndex is already 0, and
     * checking button1 only syncs the radio state.
     */
    private void initFragment() {

        DayFragment dayFragment = new DayFragment();
        LingFragment lingFragment = new LingFragment();
        MineFragment mineFragment = new MineFragment();


        mFragments = new Fragment[]{dayFragment, lingFragment, mineFragment};

        getSupportFragmentManager().beginTransaction().add(R.id.main_activity_fragment, dayFragment).commit();
        setIndexSelected(0);

        button1.setChecked(true);


    }


    /**
     * Hides the current fragment and shows the target one, adding it to the container the first
     * time. For example, the first move from 0 to 2 hides the day fragment, adds and shows the
     * mine fragment, and sets mIndex to 2. Choosing the current index does nothing.
     */
    private void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.hide(mFragments[mIndex]);

        if (!mFragments[index].isAdded()) {
            // Added without a tag; fragments are found through mFragments, not through the
            // FragmentManager.
            ft.add(R.id.main_activity_fragment, mFragments[index]).show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        mIndex = index;
    }

    private void initView() {

        radioGroup = (RadioGroup) findViewById(R.id.main_activity_group);
        button1 = (RadioButton) findViewById(R.id.main_activity_radio1);
        button2 = (RadioButton) findViewById(R.id.main_activity_radio2);
        button3 = (RadioButton) findViewById(R.id.main_activity_radio3);

    }


    @Override
    public void onBackPressed() {
        // First press: a toast, then a thread keeps exit_tag true for 1000 ms. A second press
        // inside that window takes the else branch and exits.
        if (!exit_tag) {
            Toast.makeText(getApplicationContext(), "再次点击退出程序！", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    exit_tag = true;
                    try {
                        Thread.sleep(1000);//阻塞1s 后将变量置回
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    exit_tag = false;//取消退出
                }
            }).start();
        } else {

            // Exit order: stop MyService, finish every activity ActivityCollector tracks, then end
            // the process.
            stopService(serviceIntent);
            ActivityCollector.finishAll();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        // Runs before the switch on every tab click, so "pay" is refreshed whichever tab is
        // chosen.
        if (SaveOrDeletePrefrence.look(getApplicationContext(), "token").equals("defaul")) {
            SaveOrDeletePrefrence.save(getApplicationContext(), "pay", "no");

        } else {

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
            map.put("isData", 0);

            MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "getMainSpecial");//领导力是否订阅
        }

        switch (v.getId()) {

            case R.id.main_activity_radio1:

                setIndexSelected(0);

                break;
            case R.id.main_activity_radio2:
                // Reads "pay" as it is stored right now. The request just sent updates it only
                // when its response arrives later, so this click acts on the earlier result.
                if (SaveOrDeletePrefrence.look(getApplicationContext(), "pay").equals("yes")) {
                    setIndexSelected(1);

                } else {
                    Intent intent = new Intent(MainActivity.this, ZhuanDingActivity.class);
                    intent.putExtra("flag", "main");
                    startActivity(intent);
                    // Keeps the day tab shown behind ZhuanDingActivity and resets the checked
                    // button to match it.
                    setIndexSelected(0);
                    button1.setChecked(true);
                }
                break;

            case R.id.main_activity_radio3:

                // Choosing the mine tab needs no subscription check.
                setIndexSelected(2);

                break;

        }
    }
}
