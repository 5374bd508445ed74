/*
 * Player screen that keeps a local copy of the shown track (bean) and of the play state, and sends
 * every command as a MyEvent on EventBus. With flag "new" it posts the intent's bean to start that
 * track. Otherwise it shows the first DBHelper.query2 entry and seeds PlayerList with it when the
 * list is empty. Each ServiceEvent, handled on the main thread, then replaces the title, progress
 * and play state, while the tracking flag keeps a drag in progress from being overwritten.
 * Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.event.MyEvent;
import com.telribex.reginet.lingdaoli.event.ServiceEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/*
 * 播放界面：flag "new" 播放传入的 bean，flag "old" 显示 MyService 正在播放的音频
 * （没有在播放时显示上次播放的，即 DBHelper.query2）。所有操作都以 MyEvent 发给 MyService，
 * 界面按 MyService 每秒发来的 ServiceEvent 刷新。
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    private TextView name, current, total, play;
    private SeekBar seekBar;
    private ListView listView;
    private PlayListAdapter adapter;
    //界面上显示的音频：新播放的、MyService 正在播放的或上次播放的
    private LianxuEntity.DataBean bean;
    //MyService 里已有音频（收到过带 dataBean 的 ServiceEvent）
    private boolean serviceHasTrack = false;
    /**
     * Local guess at the play state. The buttons flip it, and every ServiceEvent that carries a
     * track overwrites it.
     */
    private boolean playing = false;
    //拖动进度条时不让 ServiceEvent 改进度
    private boolean tracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initView();
        // Registered in onCreate and released in onDestroy. The subscriber uses the views bound by
        // initView just above.
        EventBus.getDefault().register(this);

        String flag = getIntent().getStringExtra("flag");
        // Putting the literal first avoids a NullPointerException when there is no "flag". Any
        // other value, including null, takes the else branch.
        if ("new".equals(flag)) {
            bean = (LianxuEntity.DataBean) getIntent().getSerializableExtra("bean");
            if (bean != null) {
                showBean();
                // A MyEvent whose url is the real audio address and that carries dataBean starts
                // that track. Command events from send() put a command word in url instead.
                MyEvent event = new MyEvent();
                event.url = bean.getAudio_url();
                event.dataBean = bean;
                EventBus.getDefault().post(event);
                // Set before any ServiceEvent confirms it, so the button shows the pause state at
                // once.
                serviceHasTrack = true;
                playing = true;
                showPlay();
            }
        } else {
            //先显示上次播放的音频，MyService 的 ServiceEvent 到了再换成正在播放的
            List<LianxuEntity.DataBean> last = new DBHelper(getApplicationContext()).query2();
            // Only the first query2 entry is used. An empty result leaves bean null, and the play
            // button then shows the no-audio toast.
            if (last.size() != 0) {
                bean = last.get(0);
                showBean();
                // Seeding the list with this one track only when the list is empty gives next,
                // previous and the list view an entry to use.
                if (PlayerList.list.size() == 0) {
                    PlayerList.list.add(bean);
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.player_back).setOnClickListener(this);
        name = (TextView) findViewById(R.id.player_name);
        current = (TextView) findViewById(R.id.player_current);
        total = (TextView) findViewById(R.id.player_total);
        play = (TextView) findViewById(R.id.player_play);
        play.setOnClickListener(this);
        findViewById(R.id.player_jin).setOnClickListener(this);
        findViewById(R.id.player_tui).setOnClickListener(this);
        findViewById(R.id.player_xia).setOnClickListener(this);
        findViewById(R.id.player_shang).setOnClickListener(this);
        findViewById(R.id.player_wengao).setOnClickListener(this);
        findViewById(R.id.player_list).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time text here; ServiceEvent handling sets the text
                // itself when it moves the bar.
                if (fromUser) {
                    current.setText(MyParse.timeParse(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // The seek is sent once, when the finger lifts, as the "tuo" command with the bar
                // position. The bar's max comes from ServiceEvent.total, so the position is in the
                // same unit as ServiceEvent.current.
                send("tuo", seekBar.getProgress(), 0);
            }
        });
        listView = (ListView) findViewById(R.id.player_listView);
        adapter = new PlayListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the row index with the "特定" command, then shows that list entry right away
                // without waiting for a ServiceEvent.
                send("特定", 0, position);
                bean = PlayerList.list.get(position);
                serviceHasTrack = true;
                playing = true;
                showBean();
                showPlay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_back:
                finish();
                break;
            case R.id.player_play:
                // Three cases. With nothing to show, a toast appears. With a track known here but
                // not yet handed to the player, for example one loaded from the database on the
                // "old" path, it is started. With a track already in the player, it is paused or
                // resumed.
                if (bean == null) {
                    Toast.makeText(this, "无正在播放的音频", Toast.LENGTH_SHORT).show();
                } else if (!serviceHasTrack) {
                    //MyService 还没有音频（刚启动）：播放上次的
                    MyEvent event = new MyEvent();
                    event.url = bean.getAudio_url();
                    event.dataBean = bean;
                    EventBus.getDefault().post(event);
                    serviceHasTrack = true;
                    playing = true;
                } else {
                    // playing is read before it is flipped, so a playing track is sent "暂停" and a
                    // paused one is sent "播放".
                    send(playing ? "暂停" : "播放", 0, 0);
                    playing = !playing;
                }
                showPlay();
                break;
            case R.id.player_jin:
                send("jin", 0, 0);
                break;
            case R.id.player_tui:
                send("tui", 0, 0);
                break;
            case R.id.player_xia:
            case R.id.player_shang:
                // Next and previous share this branch, and the view id picks the command word.
                // With an empty list only a toast appears and the state stays unchanged.
                if (PlayerList.list.size() == 0) {
                    Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();
                } else {
                    send(v.getId() == R.id.player_xia ? "xia" : "shang", 0, 0);
                    serviceHasTrack = true;
                    playing = true;
                    showPlay();
                }
                break;
            case R.id.player_list:
                // The adapter is refreshed before the list is toggled, so the list shows
                // PlayerList as it is now; the adapter reads that shared static list directly.
                adapter.notifyDataSetChanged();
                listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.player_wengao:
                if (bean != null) {
                    Intent intent = new Intent(this, ContentActivity.class);
                    intent.putExtra("tag", 1);
                    // The cid is passed as a String extra, built by concatenation with an empty
                    // string, together with the int extra tag 1.
                    intent.putExtra("id", "" + bean.getCid());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds a command event: url carries the command word, progress a seek position, and i a list
     * index. Fields a command does not use are passed as 0.
     */
    private void send(String command, long progress, int i) {
        MyEvent event = new MyEvent();
        event.url = command;
        event.progress = progress;
        event.i = i;
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ServiceEvent event) {
        // Events without a track are ignored, so the state stays as the buttons set it until the
        // player reports a track.
        if (event.dataBean == null) {
            return;
        }
        serviceHasTrack = true;
        playing = event.playing;
        // The title is rewritten only when the cid differs. A different cid also replaces bean,
        // which the transcript button and play toggling then use.
        if (bean == null || bean.getCid() != event.dataBean.getCid()) {
            bean = event.dataBean;
            name.setText(bean.getTitle());
        }
        if (!tracking) {
            // Cast to int because SeekBar takes int. The total text below is still updated while
            // the user drags.
            seekBar.setMax((int) event.total);
            seekBar.setProgress((int) event.current);
            current.setText(MyParse.timeParse(event.current));
        }
        total.setText(MyParse.timeParse(event.total));
        showPlay();
    }

    private void showBean() {
        name.setText(bean.getTitle());
        // Audio_time is multiplied by 1000L before timeParse so it matches the unit of the
        // ServiceEvent times. The long literal makes the multiplication happen in long.
        total.setText(MyParse.timeParse(bean.getAudio_time() * 1000L));
        current.setText(MyParse.timeParse(0));
        // The progress is reset, but the max keeps its old value until the next ServiceEvent sets
        // it.
        seekBar.setProgress(0);
    }

    //播放中显示橙色“暂停”，否则绿色“播放”
    private void showPlay() {
        if (playing) {
            play.setText("暂停");
            play.setBackgroundResource(R.drawable.player_pause);
        } else {
            play.setText("播放");
            play.setBackgroundResource(R.drawable.player_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //播放列表
    class PlayListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the static PlayerList.list on each call, so changes made elsewhere show after
            // notifyDataSetChanged.
            return PlayerList.list.size();
        }

        @Override
        public Object getItem(int position) {
            return PlayerList.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.player_list_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.player_list_item_name);
            LianxuEntity.DataBean item = PlayerList.list.get(position);
            // Rows are numbered from 1: position 0 shows "1. " before the title.
            tv.setText((position + 1) + ". " + item.getTitle());
            return convertView;
        }
    }
}
