/*
 * Shows the audio items of a LianxuEntity passed in through the intent, and keeps a running count
 * and total byte size of the checked ones. When the button is pressed, it queues a download for
 * each checked item and closes the screen. The adapter's checked callback rebuilds list_checked,
 * which the button handler copies into the shared Downloadlist.list before downLoad creates the
 * tasks. One listener serves every task: it posts progress and finish events through EventBus,
 * records newly downloaded items with DBHelper, and drops finished or failed items from
 * Downloadlist.list.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.telribex.reginet.lingdaoli.Entity.PlayerEntity;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.Downloadlist;
import com.telribex.reginet.lingdaoli.event.DownloadEvent;
import com.telribex.reginet.lingdaoli.event.FinishEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.CheckedListener;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.PiliangAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PiliangActivity extends BaseActivity {

    private ImageView button;
    private ListView listView;
    private List<LianxuEntity.DataBean> list = new ArrayList<>();
    private PiliangAdapter adapter;
    private List<LianxuEntity.DataBean> list_checked = new ArrayList<>();
    private long size;
    private TextView piliang_tv;
    private int count = 0;
    private LianxuEntity lianxuEntity;
    private PlayerEntity bean;

    /**
     * Only message code 0 has a branch, which shows a network-check toast; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(PiliangActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piliang);
        findViewById(R.id.piliang_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A single event object of each type is reused for every post, so its fields are
        // overwritten on each listener callback rather than a new event being allocated.
        downloadEvent = new DownloadEvent();
        finishEvent = new FinishEvent();
        // The intent must carry a serializable LianxuEntity under "bean", because loadDatas reads
        // its data immediately.
        lianxuEntity = (LianxuEntity) getIntent().getSerializableExtra("bean");
        // initView must run first, since loadDatas calls notifyDataSetChanged on the adapter that
        // initView creates.
        initView();
        loadDatas();
    }

    private void loadDatas() {
        // Clearing before adding keeps repeated loads from duplicating rows; the adapter holds
        // this same list instance, so editing it in place is what it displays.
        list.clear();
        list.addAll(lianxuEntity.getData());
        adapter.notifyDataSetChanged();
    }

    private DownloadEvent downloadEvent;
    private FinishEvent finishEvent;
    private float daxiao;


    private void initView() {
        button = (ImageView) findViewById(R.id.piliang_button);
        piliang_tv = (TextView) findViewById(R.id.piliang_tv);
        listView = (ListView) findViewById(R.id.piliang_listView);
        adapter = new PiliangAdapter(getApplicationContext(), list, new CheckedListener() {
            @Override
            public void checkedListener() {
                // The selection is recomputed from scratch on every toggle. For example, checked
                // items of 1048576 and 524288 bytes give count 2 and size 1572864, which
                // MyParse.byteToMB formats for the label.
                list_checked.clear();
                count = 0;
                size = 0;
                for (LianxuEntity.DataBean bean : list) {
                    if (bean.isChecked()) {
                        size += bean.getAudio_size();
                        count++;
                        list_checked.add(bean);
                    }
                }
                piliang_tv.setText("已选中 " + count + " 条，共 " + MyParse.byteToMB(size));
            }
        });
        listView.setAdapter(adapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared Downloadlist.list is replaced with the checked items before their
                // downloads are queued, and each blockComplete removes its own item from that
                // list by URL.
                Downloadlist.list.clear();
                Downloadlist.list.addAll(list_checked);
                downLoad();
                finish();
            }
        });
    }

    public void downLoad() {
        FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                     int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The tag is the task URL, so subscribers sharing this one event object tell the
                // tasks apart by URL.
                downloadEvent.tag = task.getUrl();
                downloadEvent.current = soFarBytes;
                downloadEvent.total = totalBytes;
                EventBus.getDefault().post(downloadEvent);


            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

                // A reused old file means the audio was already on disk, so no database row is
                // written. Both branches remove the matching URL from Downloadlist.list and post
                // finishEvent with i set to 1.
                if (task.isReusedOldFile()) {
                    for (int j = 0; j < Downloadlist.list.size(); j++) {
                        if (task.getUrl().equals(Downloadlist.list.get(j).getAudio_url())) {
                            Downloadlist.list.remove(Downloadlist.list.get(j));
                        }
                    }
                    Log.e("已存在", "已存在");
                    finishEvent.i = 1;
                    finishEvent.url = task.getUrl();
                    EventBus.getDefault().post(finishEvent);
                } else {
                    DBHelper helper = new DBHelper(getApplication());
                    // The tag is the DataBean attached in downLoad, whose path was already set, so
                    // the stored record carries its file location.
                    LianxuEntity.DataBean dataBean = (LianxuEntity.DataBean) task.getTag();
                    helper.insert(dataBean);
                    for (int j = 0; j < Downloadlist.list.size(); j++) {
                        if (task.getUrl().equals(Downloadlist.list.get(j).getAudio_url())) {
                            Downloadlist.list.remove(Downloadlist.list.get(j));
                        }
                    }
                    Log.e("成功插入数据库", "成功插入数据库");
                    finishEvent.i = 1;
                    finishEvent.url = task.getUrl();
                    EventBus.getDefault().post(finishEvent);
                }
            }


            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // 下载失败：移出下载列表，以便重新下载
                Downloadlist.list.remove(task.getTag());
                // finishEvent.i is not assigned here, so it keeps whatever value it last held,
                // such as 1 after an earlier completion.
                finishEvent.url = task.getUrl();
                EventBus.getDefault().post(finishEvent);
                Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };

        //先创建需要链式下载的model
        for (int i = 0; i < list_checked.size(); i++) {
            // The file goes under the external cache's music folder. For example, the title "A/B"
            // becomes ".../music/A_B.mp3".
            String path = getApplication().getExternalCacheDir() + "/music/" + fileNameOf(list_checked.get(i).getTitle()) + ".mp3";
            list_checked.get(i).setPath(path);
            // ready() attaches each task, tagged with its bean, to queueTarget so that the single
            // start call below runs them together.
            FileDownloader.getImpl().create(list_checked.get(i).getAudio_url()).setTag(list_checked.get(i))
                    .setPath(path).setListener(queueTarget).ready();
        }
        // Passing true starts the tasks bound to queueTarget as a serial queue, so the files
        // download one after another. If nothing was checked, no tasks are queued.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * String.valueOf turns a null title into "null". Replacing both slash characters keeps the
     * name from adding path segments below the music folder.
     */
    private static String fileNameOf(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }
}
