/*
 * Lists LianxuEntity.DataBean items in day_shidu_item rows, each showing title, month-day date,
 * read count, a one-line summary, an image and a like toggle. Binding runs through getView with a
 * tag-cached ViewHold. A like click changes the CheckBox and the bean at once and then posts to
 * the "zan" endpoint with type "2". The reply goes to handler: what 0 shows a network warning, and
 * what 1 parses the JSON reply.
 */
package com.telribex.reginet.lingdaoli.pro.day.adapter;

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

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiDuAdapter extends BaseAdapter {
    private List<LianxuEntity.DataBean> list;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Runs on the main thread for replies to the like request. The click passes 1 and 0, the same
     * what values this switch handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "请检查网络！！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json = (String) msg.obj;
                    Log.e("点赞数据", "结果：" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Both success messages are silent; any other "message" value is shown as
                        // an expired login. A missing field or bad JSON is only printed as a stack
                        // trace.
                        if (object.getString("message").equals("点赞成功") || object.getString("message").equals("取消点赞成功")) {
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

    public ShiDuAdapter(Context context, List<LianxuEntity.DataBean> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.day_shidu_item, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Final so the like listener, made anew on each bind, acts on the item now in this reused
        // row.
        final LianxuEntity.DataBean bean = list.get(position);
        viewHold.name.setText(bean.getTitle());
        // For a "yyyy-MM-dd ..." update_time, substring(5,7) and (8,10) pick month and day, so
        // "MM-dd" becomes "MM月dd日". Strings shorter than 10 characters throw.
        viewHold.time.setText(bean.getUpdate_time().substring(5, 7) + "月" + bean.getUpdate_time().substring(8, 10) + "日");
        viewHold.people.setText(bean.getFalse_read_num() + "人读过");
        viewHold.content.setText(bean.getIn_a_word());
        Glide.with(context).load(bean.getImg_url()).into(viewHold.pic);
        viewHold.zan.setText(bean.getFalse_zan() + "");
        // Resets the checked state from the bean so a reused row does not show the previous item's
        // like.
        viewHold.zan.setChecked(bean.getIsZan() == 0 ? false : true);
        //点赞
        viewHold.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when the stored token is not the string "defaul";
                // otherwise the toggle is undone.
                if (!SaveOrDeletePrefrence.look(context, "token").equals("defaul")) {
                    HashMap map = new HashMap<>();
                    // This like request sends the item's cid, not an id, along with type "2".
                    map.put("id", bean.getCid());
                    map.put("token", SaveOrDeletePrefrence.look(context, "token"));
                    map.put("type", "2");
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "zan");
                    CheckBox checkBox = (CheckBox) v;
                    // The CheckBox has already flipped before onClick, so isChecked is the new
                    // state. A count of 7 becomes 8 when checked and 6 when unchecked. The count
                    // text must be a plain integer, or parseInt throws.
                    if (checkBox.isChecked()) {
                        int i = Integer.parseInt(checkBox.getText().toString()) + 1;
                        checkBox.setText(i + "");
                    } else {
                        int i = Integer.parseInt(checkBox.getText().toString()) - 1;
                        checkBox.setText(i + "");
                    }
                    // 记在条目上，行被复用后重新绑定时仍显示
                    bean.setFalse_zan(Integer.parseInt(checkBox.getText().toString()));
                    bean.setIsZan(checkBox.isChecked() ? 1 : 0);
                } else {
                    CheckBox checkBox = (CheckBox) v;
                    // Undoes the toggle Android applied, so the box stays as it was for a user who
                    // is not logged in.
                    checkBox.setChecked(!checkBox.isChecked());
                    Toast.makeText(context, "请登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the four TextViews, the like CheckBox (whose text is the like count) and the image of
     * one row.
     */
    class ViewHold {
        private TextView name, time, people, content;
        private CheckBox zan;
        private ImageView pic;

        public ViewHold(View view) {
            name = (TextView) view.findViewById(R.id.shidu_item_name);
            time = (TextView) view.findViewById(R.id.shidu_item_time);
            people = (TextView) view.findViewById(R.id.shidu_item_people);
            content = (TextView) view.findViewById(R.id.shidu_item_content);
            zan = (CheckBox) view.findViewById(R.id.shidu_item_zan);
            pic = (ImageView) view.findViewById(R.id.shidu_item_pic);
        }
    }
}
