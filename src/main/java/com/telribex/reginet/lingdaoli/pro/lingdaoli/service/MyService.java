/*
 * Plays audio in the background and is driven only through EventBus: MyEvent commands choose,
 * pause, seek or skip tracks, and a ticker thread triggers a ServiceEvent with position, duration,
 * playing state and current track once a second. Tracks come from the shared PlayerList.list, and
 * next or previous is found by matching the stored url against that list. Every track switch runs
 * stop, reset, setDataSource and prepareAsync in that order, and the prepared listener starts
 * playback. When a track is left by completion, next or previous, the fraction listened is sent to
 * the server's setProgress endpoint, and the reply comes back to the handler as message 2.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.event.MyEvent;
import com.telribex.reginet.lingdaoli.event.ServiceEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.util.HashMap;

public class MyService extends Service {
    private MediaPlayer player;
    private Thread thread;
    /**
     * A single instance that is refilled and posted again on every tick, so subscribers get the
     * same object each second.
     */
    private ServiceEvent serviceEvent;
    /**
     * Audio url of the current track, kept in step with dataBean and used to find the track's
     * position in PlayerList.list.
     */
    private String url;
    /**
     * Stays null until a track is chosen, and in that case no progress is uploaded.
     */
    private LianxuEntity.DataBean dataBean;
    /**
     * Target list position, kept between calls: if url matches no entry, the previous value
     * (initially 0) is played.
     */
    private int index;
    @Override
    public void onCreate() {
        serviceEvent = new ServiceEvent();
        // Lets onEventMainThread receive MyEvent commands until onDestroy unregisters.
        EventBus.getDefault().register(this);
        player = new MediaPlayer();
        // 每次 prepareAsync 准备好后开始播放
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        //得到上次播放的得到音频
        String lastPlay = SaveOrDeletePrefrence.look(getApplicationContext(),"lastPlay");
        //判断sp里面有没有存放数据
        if (!lastPlay.equals("defaul")){
            try {
                String audio_url = SaveOrDeletePrefrence.look(getApplicationContext(),"");
                int audio_time = Integer.parseInt(SaveOrDeletePrefrence.look(getApplicationContext(),""));
               player.setDataSource("");
                player.prepare();

            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Ticker that asks the handler for a status post every 1000 ms and exits when interrupted
        // during sleep, which onDestroy does.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        thread.start();
        // At the end of a track, report progress and then move to the next list entry, wrapping to
        // the first.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (dataBean!=null){
                    HashMap hashMap = new HashMap();
                    hashMap.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                    hashMap.put("id",dataBean.getCid()+"");
                    int position = player.getCurrentPosition();
                    int duration = dataBean.getAudio_time()*1000;
                    // Progress is a fraction of the whole track: position 90000 ms with audio_time
                    // 180 s gives 90000/180000 = 0.5, sent as "0.5".
                    float progress = ((float)position)/duration;
                    Log.e("num","play"+position+"dataBe()"+duration);
                    hashMap.put("progress",progress+"");
                    MyHttpUtils.okHttpUtils(hashMap,handler,2,0,MyUrl.HEADURL+"setProgress");
                }
                // With an empty list the player stays in its completed state and nothing more
                // plays.
                if(PlayerList.list.size()!=0){
                    player.stop();
                    player.reset();
                    //-------------------------------------播放下一首------------------
                    for (int i = 0; i < PlayerList.list.size(); i++) {
                        if (PlayerList.list.get(i).getAudio_url().equals(url)){
                            //获得当前播放音乐的信息的序号
                            Log.e("__PlayerList.__",i+"");
                            // Wraps around, e.g. with 3 tracks the one at i=2 is followed by index
                            // 0.
                            if ((i+1)<PlayerList.list.size()){
                                index=(i + 1);
                                Log.e("__PlayerList.__",index+"");
                            }else {
                                index = 0;
                            }
                        }
                    }
                    // The player was just reset to idle, which setDataSource needs; url and
                    // dataBean are then updated so the next lookup starts from this track.
                    setDataSource(PlayerList.list.get(index));
                    url = PlayerList.list.get(index).getAudio_url();
                    dataBean = PlayerList.list.get(index);
                    // If setDataSource failed, the player is still idle and prepareAsync throws
                    // IllegalStateException, which is caught here.
                    try {
                        player.prepareAsync();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }
    /**
     * Created while the service is constructed, so its messages run on that thread's looper and
     * player is read there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Position and duration are in milliseconds, straight from MediaPlayer.
                    serviceEvent.current = player.getCurrentPosition();
                    serviceEvent.total = player.getDuration();
                    serviceEvent.playing = player.isPlaying();
                    serviceEvent.dataBean = dataBean;
                    EventBus.getDefault().post(serviceEvent);
                    break;
                // Reply to a setProgress upload; obj holds the response as a String and is only
                // logged.
                case 2:
                    String result = (String) msg.obj;
                    Log.e("__上传进度__","结果"+result);

                    break;
            }
        }
    };
    /**
     * Dispatches on event.url: fixed command strings first, and any other value is taken as the
     * url of a new track in event.dataBean.
     */
    @Subscribe
    public void onEventMainThread(MyEvent event){
        if (event.url.equals("播放")){
            player.start();
        }else if (event.url.equals("特定")){
            player.stop();
            player.reset();
            setDataSource(PlayerList.list.get(event.i));
            url = PlayerList.list.get(event.i).getAudio_url();
            dataBean = PlayerList.list.get(event.i);
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }else if (event.url.equals("暂停")){
            player.pause();
        } else if (event.url.equals("jin")){
            // Moves 15 seconds forward; "tui" below moves 15 seconds back, e.g. from 10000 ms to a
            // target of -5000 ms.
            player.seekTo(player.getCurrentPosition()+15000);
        }else if (event.url.equals("tui")) {
            player.seekTo(player.getCurrentPosition()-15000);
        }else if (event.url.equals("tuo")){
            // event.progress is an absolute position in milliseconds, truncated to int.
            player.seekTo((int)event.progress);
        }else if (event.url.equals("xia")){
            if (dataBean!=null){
                HashMap hashMap = new HashMap();
                hashMap.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                hashMap.put("id",dataBean.getCid()+"");
                int position = player.getCurrentPosition();
                int duration = dataBean.getAudio_time()*1000;
                float progress = ((float)position)/duration;
                Log.e("num","play"+position+"dataBe()"+duration);
                hashMap.put("progress",progress+"");
                MyHttpUtils.okHttpUtils(hashMap,handler,2,0,MyUrl.HEADURL+"setProgress");
            }
            player.stop();
            player.reset();
            for (int i = 0; i < PlayerList.list.size(); i++) {
                if (PlayerList.list.get(i).getAudio_url().equals(url)){
                    //获得当前播放音乐的信息的序号
                    Log.e("__PlayerList.__",i+"");
                    if ((i+1)<PlayerList.list.size()){
                        index=(i + 1);
                        Log.e("__PlayerList.__",index+"");
                    }else {
                        index = 0;
                    }
                }
            }
            setDataSource(PlayerList.list.get(index));
            url = PlayerList.list.get(index).getAudio_url();
            dataBean = PlayerList.list.get(index);
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }else if(event.url.equals("shang")){
            if (dataBean!=null){
                HashMap hashMap = new HashMap();
                hashMap.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                hashMap.put("id",dataBean.getCid()+"");
                int position = player.getCurrentPosition();
                int duration = dataBean.getAudio_time()*1000;
                float progress = ((float)position)/duration;
                Log.e("num","play"+position+"dataBe()"+duration);
                hashMap.put("progress",progress+"");
                MyHttpUtils.okHttpUtils(hashMap,handler,2,0,MyUrl.HEADURL+"setProgress");
            }
            player.stop();
            player.reset();
            for (int i = 0; i < PlayerList.list.size(); i++) {
                if (PlayerList.list.get(i).getAudio_url().equals(url)){
                    //获得当前播放音乐的信息的序号
                    Log.e("__PlayerList.__",i+"");
                    // Previous with wrap: at i=0 in a 4-track list, index becomes 3.
                    if ((i-1)>=0){
                        index=(i - 1);
                        Log.e("__PlayerList.__",index+"");
                    }else {
                        index = PlayerList.list.size()-1;
                    }
                }
            }

            setDataSource(PlayerList.list.get(index));
            url = PlayerList.list.get(index).getAudio_url();
            dataBean = PlayerList.list.get(index);
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }else {
            // A new track is always loaded from idle; unlike next and previous, no progress is
            // uploaded for the track being left.
            player.stop();
            player.reset();
            try {
                setDataSource(event.dataBean);
                url = event.url;
                dataBean = event.dataBean;
                // prepareAsync() returns at once, so a network source does not block the main
                // thread; the prepared listener starts it.
                player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 设置播放的数据源：本地已下载则用本地路径，否则用网络地址
     */
    private void setDataSource(LianxuEntity.DataBean dataBean){
        // Checks whether this url was downloaded; a non-null record means a local file path is
        // used instead of the network url.
        String audio_url = dataBean.getAudio_url();
        DBHelper helper = new DBHelper(getApplicationContext());
        LianxuEntity.DataBean downloaded = helper.rawQueryUrl(audio_url);
        // Runs on every track switch before the source is chosen, using the same helper instance.
        helper.deleteAll2();
        helper.insert2(dataBean);
        if (downloaded!=null){
            try {
                Log.e("____","本地");
                // On IOException the player stays idle, and the caller's prepareAsync then throws
                // and is caught.
                player.setDataSource(downloaded.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            try {
                Log.e("____","网络");
                player.setDataSource(audio_url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further commands from reaching the player after it is
        // released.
        EventBus.getDefault().unregister(this);
        if (player!=null){
            player.stop();
            player.release();
            player = null;
        }
        if (thread!=null){
            // Ends the ticker loop, but a message already sent may still be queued, which the next
            // step removes.
            thread.interrupt();
            thread = null;
        }
        // 丢弃已排队的进度消息，避免在播放器释放后再处理
        handler.removeMessages(1);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; all control goes through EventBus.
        return null;
    }

}
