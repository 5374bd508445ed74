/*
 * Binds a list of article rows to recycled item views, showing a title, a relative update time, a
 * read count, a summary, a cover image and a like checkbox. getView keeps each row's child views
 * in a ViewHold stored as the row tag, and it rebinds the row from the bean at that position on
 * every call. Tapping the like box sends a like request with the stored token. It then writes the
 * box's new count and checked state back into the bean, so later rebinds match. The reply goes to
 * the adapter's own handler, which logs it and shows a toast for any message other than the two
 * success texts. getStandardDate turns a "yyyy-MM-dd HH:mm:ss" string into a short relative-time
 * label.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeiriAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list object itself and is never copied, so the owner's adds and clears
     * appear here after notifyDataSetChanged.
     */
    private List<LianxuEntity.DataBean> datas;
    private LayoutInflater layoutInflater;

    public MeiriAdapter(Context context, List<LianxuEntity.DataBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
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
        // Ids are plain positions, so an id changes whenever rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // A null convertView means a new row. It is inflated without attaching, because the
        // ListView attaches it, and a ViewHold goes into the tag so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.meiri_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        final LianxuEntity.DataBean bean = datas.get(position);
        viewHold.name.setText(bean.getTitle());
        viewHold.time.setText(getStandardDate(bean.getUpdate_time()) + " 更新");
        viewHold.renshu.setText(bean.getFalse_read_num() + "人读过");
        viewHold.content.setText(bean.getIn_a_word());

        // Glide runs on every bind with this row's URL and replaces any earlier load on the same
        // ImageView, so a recycled row shows the current row's image.
        Glide.with(context).load(bean.getImg_url()).into(viewHold.pic);

        viewHold.zan.setText(bean.getFalse_zan() + "");
        // isZan of 0 means unchecked, and any other value means checked.
        viewHold.zan.setChecked(bean.getIsZan() == 0 ? false : true);
        // Every bind sets a new listener, which replaces the one left from the row's previous use,
        // so a click always acts on the bean captured for this position.
        viewHold.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap map = new HashMap<>();
                map.put("id", bean.getCid());
                map.put("token", SaveOrDeletePrefrence.look(context, "token"));
                map.put("type", "2");
                // The request is sent first and its reply is not awaited, so the shown count
                // changes immediately, whatever the reply says.
                MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "zan");
                // A CheckBox has already toggled when onClick runs, so isChecked() gives the new
                // state. Checking adds one to the shown count and unchecking subtracts one; for
                // example, 12 becomes 13.
                CheckBox box = (CheckBox) v;
                bean.setChecked(box.isChecked());
                if (box.isChecked()) {
                    box.setText((Integer.parseInt(box.getText().toString()) + 1) + "");
                } else {
                    box.setText((Integer.parseInt(box.getText().toString()) - 1) + "");
                }
                // 记在条目上，行被复用后重新绑定时仍显示
                bean.setFalse_zan(Integer.parseInt(box.getText().toString()));
                bean.setIsZan(box.isChecked() ? 1 : 0);
            }
        });
        return convertView;
    }

    class ViewHold {
        private TextView name, time, content, renshu;
        private ImageView pic;
        private CheckBox zan;

        public ViewHold(View view) {
            name = (TextView) view.findViewById(R.id.meiri_item_name);
            time = (TextView) view.findViewById(R.id.meiri_item_shijian);
            renshu = (TextView) view.findViewById(R.id.meiri_item_renshu);
            content = (TextView) view.findViewById(R.id.meiri_item_content);
            pic = (ImageView) view.findViewById(R.id.meiri_item_pic);
            zan = (CheckBox) view.findViewById(R.id.meiri_item_zan);
        }
    }

    /**
     * Only what 1 is handled: the JSON message is compared with the two success texts. A parse
     * error is only printed, and other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    Log.e("点赞数据", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getString("message").equals("点赞成功") || jsonObject.getString("message").equals("取消点赞成功")) {
                        } else {
                            Toast.makeText(context, "登陆过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * The minute, hour and day counts round up with Math.ceil, and each branch needs its count
     * above one. For example, 90 minutes gives days 1 and hours 2, so the result is 2小时前; 30
     * seconds gives minutes 1, so the result is 30秒前.
     */
    public static String getStandardDate(String timer) {

        SimpleDateFormat sdr = null;
        Date date = null;

        sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdr.parse(timer);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long mTime = date.getTime();
        long currentTime = System.currentTimeMillis();

        long diffTime = currentTime - mTime;
        StringBuffer sb = new StringBuffer();

        long seconds = diffTime / 1000;
        long minutes = (long) Math.ceil(diffTime / 60 / 1000f);
        long hours = (long) Math.ceil(diffTime / 60 / 60 / 1000f);
        long days = (long) Math.ceil(diffTime / 24 / 60 / 60 / 1000f);
        if ((days - 1) > 0) {
            sb.append(days + "天");
            // Three rounded-up days means more than two days have passed. For example, 2.5 days
            // gives days 3, and the method returns characters 5 to 9 of the input, the MM-dd part,
            // without the suffix.
            if (days >= 3) {
                return timer.substring(5, 10);
            }
        } else if ((hours - 1) > 0) {
            // This branch runs when the difference is over 23 hours but at most one day: hours
            // rounds up to 24 while days is still 1.
            if (hours >= 24) {
                sb.append("1天");
            } else {
                sb.append(hours + "小时");
            }
        } else if ((minutes - 1) > 0) {
            // minutes is 60 when the difference is just under or exactly one hour, because hours
            // is then 1 and falls through to this branch.
            if (minutes == 60) {
                sb.append("1小时");
            } else {
                sb.append(minutes + "分钟");
            }
        } else if ((seconds - 1) > 0) {
            // seconds is truncated, not rounded. It equals 60 only at one full minute, because
            // minutes then rounds to exactly 1.
            if (seconds == 60) {
                sb.append("1分钟");
            } else {
                sb.append(seconds + "秒");
            }
        } else {
            // This also covers differences under two seconds and times in the future, where a
            // negative difference makes every count zero or less.
            sb.append("刚刚");
        }
        // Every label that reaches this point, except 刚刚, gets the 前 suffix.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }
}
