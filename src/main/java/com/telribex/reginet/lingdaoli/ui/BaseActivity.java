/*
 * Registers each subclass instance with ActivityCollector from onCreate until onDestroy, so
 * ActivityCollector.finishAll can reach every live page; a subclass that overrides either method
 * must call super.
 */
package com.telribex.reginet.lingdaoli.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telribex.reginet.lingdaoli.utils.ActivityCollector;

/**
 * 大多数页面的基类：存活期间加入 ActivityCollector，便于统一关闭。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
