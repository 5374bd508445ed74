/*
 * One shared OkHttpClient sends every request. enqueue runs the call off the calling thread, and
 * both callbacks also run off the main thread. The callbacks only post a Message, so a Handler
 * created on the main thread handles the result there.
 */
package com.telribex.reginet.lingdaoli.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：把 map 作为表单 POST 到 url（OkHttp 在子线程执行），
 * 成功时把返回内容作为 msg.obj 以 what 发给 handler，失败时以 failWhat 发送。
 */
public class MyHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static void okHttpUtils(Map<String, ?> map, final Handler handler, final int what, final int failWhat, String url) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map sends an empty form; values go through String.valueOf, so an Integer cid 8
        // becomes "8" and a null value becomes the text "null".
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message rides along as obj, but the shown handlers use only the
                // what value for failures.
                Message msg = handler.obtainMessage(failWhat, e.getMessage());
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text whatever the HTTP status, so an error page also arrives
                // under what, and callers then try to parse it as JSON.
                String body = response.body().string();
                Message msg = handler.obtainMessage(what, body);
                handler.sendMessage(msg);
            }
        });
    }
}
