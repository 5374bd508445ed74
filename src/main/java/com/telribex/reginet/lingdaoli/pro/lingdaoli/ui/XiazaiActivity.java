/*
 * Shows a screen with a back button and two radio buttons that swap one content area between two
 * fragments. Both fragment instances are created once in onCreate and reused, and each switch
 * replaces whatever the container holds. The first fragment is placed there at start to match the
 * pre-checked first button.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.XiazaizhongFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.YixiazaiFragment;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;

//已下载界面
public class XiazaiActivity extends BaseActivity {
    private RadioButton radioButton1, radioButton2;
    private RadioGroup radioGroup;
    /**
     * Created once per activity instance and reused by every replace, so switching tabs never
     * builds new fragments.
     */
    private YixiazaiFragment yixiazaiFragment;
    private XiazaizhongFragment xiazaizhongFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiazai);
        findViewById(R.id.xiazai_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initFragment must run before initView and the replace below, because both use the
        // fragment fields and a null fragment cannot be passed to replace.
        initFragment();
        initView();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.xiazai_fragment, yixiazaiFragment);
        fragmentTransaction.commit();
    }

    private void initFragment() {
        yixiazaiFragment = new YixiazaiFragment();
        xiazaizhongFragment = new XiazaizhongFragment();
    }

    private void initView() {
        radioButton1 = (RadioButton) findViewById(R.id.xiazai_radio1);
        // Checked before the listener is attached, so no transaction fires here; onCreate then
        // adds the matching fragment itself.
        radioButton1.setChecked(true);//默认第一个radio被选中
        radioButton2 = (RadioButton) findViewById(R.id.xiazai_radio2);
        radioGroup = (RadioGroup) findViewById(R.id.xiazai_radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Reads radioButton1's state instead of checkedId, so any checked button other
                // than radioButton1 shows the second fragment.
                if (radioButton1.isChecked()) {
                    fragmentTransaction.replace(R.id.xiazai_fragment, yixiazaiFragment);
                    Log.e("____", "点击了已下载");
                } else {
                    fragmentTransaction.replace(R.id.xiazai_fragment, xiazaizhongFragment);
                    Log.e("____", "点击了下载中");
                }
                fragmentTransaction.commit();
            }
        });
    }
}
