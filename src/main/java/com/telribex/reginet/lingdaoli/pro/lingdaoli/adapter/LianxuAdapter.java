/*
 * List adapter for episode rows: each row shows title, relative update time, duration, size and a
 * rounded percentage, turns grey once progress reaches 0.95, and has a checkbox that reveals a
 * details link and a download link. A download is refused when its URL is already in DBHelper or
 * the item is already in Downloadlist.list. Otherwise downLoad starts a FileDownloader task whose
 * progress goes out on EventBus as one reused DownloadEvent keyed by audio URL, which
 * DownloadingAdapter matches against its tagged views. On block completion the item leaves
 * Downloadlist.list, is stored unless an old file was reused, and a FinishEvent is posted.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.Downloadlist;
import com.telribex.reginet.lingdaoli.event.DownloadEvent;
import com.telribex.reginet.lingdaoli.event.FinishEvent;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyParse;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LianxuAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private Context context;
    private List<LianxuEntity.DataBean> datas;
    /**
     * One event object reused for every progress post, so subscribers see its fields as set by the
     * latest callback.
     */
    private DownloadEvent event;
    /**
     * Likewise reused for every completion and error post.
     */
    private FinishEvent finishEvent;
    private DBHelper dbHelper;
    public LianxuAdapter(Context context, List<LianxuEntity.DataBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
        this.event = new DownloadEvent();
        this.finishEvent = new FinishEvent();
        dbHelper = new DBHelper(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lianxu_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        final LianxuEntity.DataBean bean = datas.get(position);
        viewHold.name.setText(bean.getTitle());
        // Replaced on every bind so a recycled checkbox toggles the button group of the holder it
        // now belongs to.
        viewHold.more.setOnCheckedChangeListener(new MyAdapterListener(position, viewHold));
        viewHold.xiangqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContentActivity.class);
                // Passes the DataBean itself as an intent extra, so it must be Serializable or
                // Parcelable for this overload to apply.
                intent.putExtra("LianxuEntity.DataBean", datas.get(position));
                context.startActivity(intent);
            }
        });

        viewHold.xiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Refuses the download when any stored row has the same audio URL; query() is
                // called on each loop step.
                for (int i = 0; i <dbHelper.query().size() ; i++) {
                    if (dbHelper.query().get(i).getAudio_url().equals(bean.getAudio_url())){
                        Toast.makeText(context,"该文件已下载",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // This check uses List.contains and so DataBean's equals; the item is added to the
                // list only after downLoad has started it.
                if (Downloadlist.list.contains(bean)){
                    Toast.makeText(context,"已加入下载列表",Toast.LENGTH_SHORT).show();
                }else{
                    downLoad(bean);
                    Toast.makeText(context,"正在下载...",Toast.LENGTH_SHORT).show();
                    Downloadlist.list.add(bean);
                }
            }
        });
        viewHold.time.setText(getStandardDate(bean.getUpdate_time()));
        viewHold.shichang.setText(MyParse.timeParse(bean.getAudio_time() * 1000));
        viewHold.daxiao.setText(MyParse.byteToMB(bean.getAudio_size()));
        double progress = bean.getProgress();
        BigDecimal bigDecimal = new BigDecimal(progress);
        // Rounds the 0..1 fraction to two places, then scales it to a whole percent: 0.5 becomes
        // 50.0 (0.57 * 100 alone would be 56.99999999999999). The substring below removes the ".0".
        progress = Math.round(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
        String s = progress + "";
        String substring = s.substring(0, s.length() - 2);
        viewHold.bfb.setText(substring + "%");
        // Both branches set every color because rows are recycled; without the else, a grey row
        // would stay grey when reused for an unfinished item.
        if (bean.getProgress() >= 0.95) {
            viewHold.name.setTextColor(Color.GRAY);
            viewHold.time.setTextColor(Color.GRAY);
            viewHold.shichang.setTextColor(Color.GRAY);
            viewHold.daxiao.setTextColor(Color.GRAY);
            viewHold.bfb.setTextColor(Color.GRAY);
        } else {
            viewHold.name.setTextColor(Color.BLACK);
            viewHold.time.setTextColor(Color.BLACK);
            viewHold.shichang.setTextColor(Color.BLACK);
            viewHold.daxiao.setTextColor(Color.BLACK);
            viewHold.bfb.setTextColor(Color.BLACK);

        }
        return convertView;
    }


    /**
     * Only progress, blockComplete and error do anything; the other callbacks are empty.
     */
    private void downLoad(final LianxuEntity.DataBean bean) {
        // A new listener per download; the start call below runs the readied tasks bound to this
        // listener.
        final FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The URL becomes the tag that DownloadingAdapter compares with its view tags.
                event.tag = task.getUrl();
                event.current = soFarBytes;
                event.total = totalBytes;
                EventBus.getDefault().post(event);

            }


            @Override
            protected void blockComplete(BaseDownloadTask baseDownloadTask) {
                // A reused old file means the target was already complete, so nothing is inserted;
                // only the queue entry is removed and a FinishEvent posted.
                if (baseDownloadTask.isReusedOldFile()){
                    for (int i = 0; i <Downloadlist.list.size() ; i++) {
                        if (baseDownloadTask.getUrl().equals(Downloadlist.list.get(i).getAudio_url())){
                            Downloadlist.list.remove(Downloadlist.list.get(i));
                        }
                    }
                    Log.e("已存在","已存在");

                    finishEvent.i = 1;
                    finishEvent.url = baseDownloadTask.getUrl();
                    EventBus.getDefault().post(finishEvent);

                }else {
                    DBHelper helper = new DBHelper(context);
                    // The tag is the bean set in downLoad, which already carries its file path, so
                    // the database row records where the file lies.
                    LianxuEntity.DataBean dataBean = (LianxuEntity.DataBean) baseDownloadTask.getTag();
                    helper.insert(dataBean);
                    for (int i = 0; i <Downloadlist.list.size() ; i++) {
                        if (baseDownloadTask.getUrl().equals(Downloadlist.list.get(i).getAudio_url())){
                            Downloadlist.list.remove(Downloadlist.list.get(i));
                        }
                    }

                    Log.e("成功插入数据库","成功插入数据库");
                    finishEvent.i = 1;
                    finishEvent.url = baseDownloadTask.getUrl();
                    EventBus.getDefault().post(finishEvent);

                }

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
                finishEvent.url = task.getUrl();
                EventBus.getDefault().post(finishEvent);
                Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

            }
        };
        // Files go in music/ under the app's external cache directory, named from the sanitized
        // title, e.g. title "A/B" gives .../music/A_B.mp3; two items with the same title map to
        // the same path.
        String musicPath = context.getExternalCacheDir()+"/music/"+toFileName(bean.getTitle())+".mp3";
        // Set on the bean before it becomes the task tag, so blockComplete inserts the path too.
        bean.setPath(musicPath);
        // ready() attaches the task to queueTarget's queue; start(queueTarget, true) then runs
        // that queue serially.
        FileDownloader.getImpl().create(bean.getAudio_url()).setTag(bean)
                .setPath(musicPath)
                .setListener(queueTarget).ready();
        FileDownloader.getImpl().start(queueTarget, true);


    }

    /**
     * Replaces both slash kinds so the title cannot add directory levels: "A/B\C" becomes "A_B_C";
     * a null title yields "null" through String.valueOf.
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }


    class ViewHold {
        private TextView name, time, shichang, daxiao, bfb, xiangqing, xiazai;
        private CheckBox more;
        private LinearLayout button;

        public ViewHold(View view) {
            name = (TextView) view.findViewById(R.id.lianxu_item_name);
            time = (TextView) view.findViewById(R.id.lianxu_item_time);
            shichang = (TextView) view.findViewById(R.id.lianxu_item_shichang);
            daxiao = (TextView) view.findViewById(R.id.lianxu_item_daxiao);
            bfb = (TextView) view.findViewById(R.id.lianxu_item_bfb);
            more = (CheckBox) view.findViewById(R.id.lianxu_item_button);
            button = (LinearLayout) view.findViewById(R.id.lianxu_item_buttonG);
            xiangqing = (TextView) view.findViewById(R.id.lianxu_item_xiangqing);
            xiazai = (TextView) view.findViewById(R.id.lianxu_item_xiazai);
        }
    }


    /**
     * Shows the row's button group while the checkbox is checked and hides it otherwise.
     */
    class MyAdapterListener implements CompoundButton.OnCheckedChangeListener {

        private ViewHold viewHold;
        private int position;

        public MyAdapterListener(int pos, ViewHold viewHold) {
            position = pos;
            this.viewHold = viewHold;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                viewHold.button.setVisibility(View.VISIBLE);
            } else {
                viewHold.button.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Turns a yyyy-MM-dd HH:mm:ss timestamp into elapsed time followed by 前, into "刚刚" when at
     * most a second has passed, or into the MM-dd part of the input after three or more days.
     */
    public static String getStandardDate(String str) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();

        // Elapsed milliseconds between now and the parsed time.
        long time = System.currentTimeMillis() - date.getTime();

        // Each unit is rounded up, and the long divisions happen before the float one. For 90
        // minutes (5,400,000 ms), day = ceil(62 / 1000.0) = 1 and hour = ceil(1.5) = 2.
        long day = (long) Math.ceil(time/24/60/60/1000.0f);
        long hour = (long) Math.ceil(time/60/60/1000.0f);
        long minute = (long) Math.ceil(time/60/1000.0f);
        // time/1000 is already whole, so second is elapsed seconds rounded down.
        long second = (long) Math.ceil(time/1000);

        // A unit is used once its rounded-up count exceeds 1; in the 90-minute example day is 1,
        // so the hour branch yields "2小时前".
        if(day - 1 > 0){
            sb.append(day+"天");
            if (day>=3){
                // Characters 5 to 9 of the input, the MM-dd part.
                return str.substring(5,10);
            }
        }else if(hour - 1 > 0){
            // Exactly 24 hours gives day = 1 and hour = 24, shown as "1天".
            if(hour>=24){
                sb.append("1天");
            }else{
                sb.append(hour+"小时");
            }
        }else if(minute - 1 > 0){
            // minute is 60 only when just under or exactly one hour has passed and hour rounds to
            // 1; it is shown as "1小时".
            if(minute == 60){
                sb.append("1小时");
            }else{
                sb.append(minute+"分钟");
            }
        }else if(second - 1 > 0){
            // second is 60 when 60 to about 60.06 seconds have passed and minute still rounds to
            // 1; it is shown as "1分钟".
            if(second == 60){
                sb.append("1分钟");
            }else{
                sb.append(second+"秒");
            }
        }else{
            sb.append("刚刚");
        }
        if(!sb.toString().equals("刚刚")){
            sb.append("前");
        }

        return sb.toString();

    }


}
