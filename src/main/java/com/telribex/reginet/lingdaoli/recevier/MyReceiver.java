/*
 * Handles JPush broadcasts. A custom message hands its extra string to MyApp.setArtId. An opened
 * notification parses its extra as JSON, reads the "id" field and starts ContentActivity with it.
 * Registration broadcasts are matched but do nothing.
 */
package com.telribex.reginet.lingdaoli.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 自定义消息
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The extra is stored as raw text, not parsed here.
            MyApp.setArtId(extra);
            Log.e("---", "收到了自定义消息。extra是：" + extra);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 自定义通知

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e("---", "收到了自定义" + extra);

            try {
                // If the extra is not valid JSON or has no "id" field, the JSONException is caught
                // and only printed, so tapping the notification opens nothing.
                JSONObject jsonObject = new JSONObject(extra);
                String id = jsonObject.getString("id");

                Intent intent1 = new Intent(context, ContentActivity.class);

                // ContentActivity receives a fixed "tag" of 2 alongside the parsed "id".
                intent1.putExtra("tag", 2);
                intent1.putExtra("id", id);
                Log.e("---", "收到了自定义消息。extra是：" + extra);
                // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
                // for startActivity to work from here.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
