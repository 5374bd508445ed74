package com.telribex.reginet.lingdaoli.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.myinterface.FenxiangClick;

/**
 * Holds one popup in static fields, so a new showPopup replaces the previous reference.
 */
public class ShowPopup {
    private static View rootview; // this 要在当前activity  用contentview和rootview 当前activity无论有布局没布局都可以
    private static TextView wx, wxpyq;
    private static PopupWindow popWnd;

    /**
     * Both share entries call back into click. The popup stays open until it is touched outside or
     * dismiss is called.
     */
    public static void showPopup(Context context, final FenxiangClick click) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.fenxaing_popup, null);

        wx = (TextView) contentView.findViewById(R.id.fenxiang_wx);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.WXclick();
            }
        });

        wxpyq = (TextView) contentView.findViewById(R.id.fengxiang_wxpyq);
        wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.WXpyqclick();
            }
        });

        popWnd = new PopupWindow(context);
        //可以设置动画效果等
        popWnd.setAnimationStyle(R.style.contextMenuAnim);
        popWnd.setOutsideTouchable(true); //点击布局外面 能dismiss pop
        popWnd.setBackgroundDrawable(context.getResources().getDrawable(R.color.white)); // 这里设置背景颜色  无背景就不能点击外面 pop前者隐藏
        popWnd.setContentView(contentView);
        //目前该pop是全屏状态  所以需要设置宽高

        popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The anchor must be attached to the activity's window, which gives the popup its token.
        rootview = ((Activity) context).getWindow().getDecorView();
        popWnd.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Dismisses only the popup from the latest showPopup call, and must follow at least one
     * showPopup, because popWnd starts null.
     */
    public static void dismiss() {
        popWnd.dismiss();

    }
}
