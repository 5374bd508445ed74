/*
 * Sets up process-wide services once the application starts: the file downloader, a WeChat API
 * handle that other code gets through getWxapi, and JPush. It then reads the saved push switch
 * from preferences and resumes or stops JPush to match it on every launch. It also keeps a static
 * artId that any class can set and read.
 */
package com.telribex.reginet.lingdaoli;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.liulishuo.filedownloader.FileDownloader;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApp extends Application {
    private static String id;
    private static String artId;

    public static String getArtId() {
        return artId;
    }

    public static void setArtId(String artId) {
        MyApp.artId = artId;
    }


    /**
     * Asks JPush on every call and does not return the id captured in onCreate, so callers get the
     * current registration.
     */
    public static String getId(Context context){
        return JPushInterface.getRegistrationID(context);
    }
    private IWXAPI wxapi;

    public IWXAPI getWxapi() {
        return wxapi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.init(getApplicationContext());
        wxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        wxapi.registerApp("YOUR_WX_APP_ID");
//------------------极光推送 start--------------
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        id = JPushInterface.getRegistrationID(this);
        Log.e("极光id", "id:"+id);
//------------------极光推送 end----------------
/**
 * 因为是应用启动首先设置的推送开关值，如果为空，说明是首次运行应用，那么默认为true
 */
        String switch1 = SaveOrDeletePrefrence.look(getApplicationContext(), "switch1");
        // A "defaul" value counts as the first run. "true" is written back, so later launches skip
        // this branch and keep push on.
        if (switch1.equals("defaul")){
            SaveOrDeletePrefrence.save(getApplicationContext(),"switch1","true");
            switch1 = "true";
        }
        Log.e("Application", "Application"+switch1);
        // A stored value other than "true" or "false" leaves JPush in the state that init left it.
        if (switch1.equals("true")) {
            JPushInterface.resumePush(getApplicationContext());
        } else if (switch1.equals("false")) {
            JPushInterface.stopPush(getApplicationContext());
        }
    }
}
