/*
 * The settings screen keeps the push switch and the stored "switch1" value in step, and it logs
 * the user out. The switch is set from the preference before its listener is attached. Tapping it
 * then saves the new value and starts or stops JPush. Logging out removes the saved login keys,
 * resets "pay", shows a toast, hands this page to OutOfLogin.outOfLogin and finally starts
 * MainActivity.
 */
package com.telribex.reginet.lingdaoli.pro.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.utils.OutOfLogin;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

/**
 * 设置界面：推送开关（存为 "switch1"，MyApp 启动时按它恢复或停止推送）和退出登录。
 */
public class ShezhiActivity extends BaseActivity {

    private Switch tuisong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        findViewById(R.id.shezhi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tuisong = (Switch) findViewById(R.id.shezhi_switch);
        // "defaul"（从未保存）按 MyApp 的默认值：开
        tuisong.setChecked(!SaveOrDeletePrefrence.look(getApplicationContext(), "switch1").equals("false"));
        // The listener is attached only after the initial setChecked, so restoring the saved state
        // neither writes the preference nor calls resumePush or stopPush.
        tuisong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored as the text "true" or "false", which is the form the read
                // above compares against.
                SaveOrDeletePrefrence.save(getApplicationContext(), "switch1", isChecked + "");
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
        findViewById(R.id.shezhi_tuichu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除本地登录信息，关闭所有界面后回到首页
                SaveOrDeletePrefrence.delete(getApplicationContext(), "token");
                SaveOrDeletePrefrence.delete(getApplicationContext(), "uid");
                SaveOrDeletePrefrence.delete(getApplicationContext(), "name");
                // Unlike the three deleted keys, "pay" is rewritten with the value "no", so later
                // reads find "no" rather than an absent key.
                SaveOrDeletePrefrence.save(getApplicationContext(), "pay", "no");
                Toast.makeText(getApplicationContext(), "已退出登录！", Toast.LENGTH_SHORT).show();
                OutOfLogin.outOfLogin(ShezhiActivity.this);
                // MainActivity is started last, after OutOfLogin.outOfLogin has been given this
                // activity.
                startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
