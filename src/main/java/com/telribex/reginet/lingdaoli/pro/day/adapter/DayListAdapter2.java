/*
 * Shows quote items from DayListEntity2 (text, source book, like count, weekday-stamped date,
 * author), with a like toggle and a share action on each row. A like click updates the CheckBox
 * and the bean at once and posts to the "zan" endpoint. The reply arrives in the handler, which
 * only shows a toast when the message is not one of the two success strings. Share opens a popup
 * whose two choices both call Fenxiang. Fenxiang draws the quote onto a copy of a background
 * drawable and sends it as an image to a WeChat chat or the timeline. getWeek formats dates both
 * for rows and for the shared image.
 */
package com.telribex.reginet.lingdaoli.pro.day.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.myinterface.FenxiangClick;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity2;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.utils.ShowPopup;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayListAdapter2 extends BaseAdapter {
    private List<DayListEntity2.DataBean> list;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Mutable canvas target created anew by each Fenxiang call; kept as a field but only used
     * within that call.
     */
    private Bitmap bitmap;
    /**
     * Receives the like request's reply on the main thread. It handles only what == 1, parses
     * msg.obj as JSON and compares its "message" field.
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
                        JSONObject object = new JSONObject(json);
                        // Either of the two success messages means nothing more is needed; any
                        // other message is treated as an expired login and shown as a toast.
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

    public DayListAdapter2(Context context, List<DayListEntity2.DataBean> list) {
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
            convertView = layoutInflater.inflate(R.layout.day_item_2, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Final so the click listeners below can capture it. Each bind makes new listeners tied to
        // the item now in this row, so a reused row never acts on an old item.
        final DayListEntity2.DataBean bean = list.get(position);
        viewHold.content.setText(bean.getText());
        viewHold.zhai.setText("摘自 《"+bean.getTextSource()+"》");
        viewHold.zan.setText(bean.getFalse_zan() + "");
        // The first 10 characters of update_time ("yyyy-MM-dd") go to getWeek, which appends the
        // weekday.
        viewHold.time.setText(getWeek(bean.getUpdate_time().substring(0, 10)));
        viewHold.author.setText("领导力读书会用户："+bean.getSourceUserName());
        // Restores the checked state from the bean, because a reused row would otherwise keep the
        // previous item's state.
        viewHold.zan.setChecked(bean.getIsZan() == 0 ? false : true);

        //点赞
        viewHold.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only proceeds when the stored token differs from the string "defaul". Otherwise
                // the else branch undoes the toggle and asks the user to log in.
                if(!SaveOrDeletePrefrence.look(context,"token").equals("defaul")){
                    HashMap map = new HashMap<>();
                    map.put("id", bean.getId());
                    map.put("token", SaveOrDeletePrefrence.look(context,"token"));
                    map.put("type", "1");
                    // type "1" tags this like as a quote like; the reply goes to handler with what
                    // 1.
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "zan");
                    CheckBox checkBox = (CheckBox) v;
                    // A CheckBox flips its state before onClick runs, so isChecked is already the
                    // new state. For example, shown count 12 and now checked gives 13; unchecked
                    // gives 11. The count is changed locally without waiting for the server.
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
                }else{
                    CheckBox checkBox = (CheckBox) v;
                    // Reverses the toggle Android already applied, so the box stays as it was for
                    // a user who is not logged in.
                    checkBox.setChecked(!checkBox.isChecked());
                    Toast.makeText(context, "请登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //分享
        viewHold.fen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup.showPopup(context, new FenxiangClick() {
                    @Override
                    public void WXclick() {
                        // 0 chooses a chat as the target; WXpyqclick passes 1 for the timeline.
                        // Each choice closes the popup after sending.
                        Fenxiang(0,bean.getText(), bean.getUpdate_time(),bean.getSourceUserName(),bean.getTextSource());
                        ShowPopup.dismiss();
                    }

                    @Override
                    public void WXpyqclick() {
                        Fenxiang(1,bean.getText(), bean.getUpdate_time(),bean.getSourceUserName(),bean.getTextSource());
                        ShowPopup.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Builds the share image and sends it. The date is right-aligned 200px from the right edge at
     * baseline 180, and the source and user lines are drawn at x 190, y 850 and 1000. The drawable
     * ewm is scaled into the 400x400 box from (190,1200) to (590,1600). The quote is wrapped to
     * the bitmap width minus 300.
     */
    private void Fenxiang(int i,String content, String time,String name,String sou) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ewm);
        //创建位图
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenxiang_bg);
        // Decoded resources are immutable, so a mutable ARGB_8888 copy is needed before a Canvas
        // can draw on it.
        bitmap = bg.copy(Bitmap.Config.ARGB_8888, true);

        //创建画布
        Canvas canvas = new Canvas(bitmap);

        // 新建文本
        TextPaint textPaint = new TextPaint();
        //new一个Paint
        Paint paint = new Paint();

        // 是否抗锯齿
        textPaint.setAntiAlias(true);

        // 文本大小
        textPaint.setTextSize(80);
        // 文本颜色
        textPaint.setColor(Color.BLACK);

        // 日期
        Rect rect = new Rect();
        // Measures the date string so its width can be subtracted from the bitmap width, which
        // right-aligns it.
        textPaint.getTextBounds(getWeek(time.substring(0, 10)), 0, getWeek(time.substring(0, 10)).length(), rect);
        canvas.drawText(getWeek(time.substring(0, 10)), bitmap.getWidth() - rect.width() - 200, 180, textPaint);
        canvas.drawText("摘自《"+sou+"》", 190, 850, textPaint);
        canvas.drawText("领导力读书会用户："+name, 190, 1000, textPaint);
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(190, 1200, 590, 1600), paint);

        //画文字
        StaticLayout sl = new StaticLayout(content,textPaint,bitmap.getWidth()-300, Layout.Alignment.ALIGN_NORMAL,0.9F,0.0F,false);
        // The translation is applied after all other draws, because it shifts every later draw.
        // The StaticLayout draws from (0,0), so this places the wrapped text at (190,290).
        canvas.translate(190, 290);
        sl.draw(canvas);
        //图片分享
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        //设置略缩图
        Bitmap mBp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        // 回收Bitmap
        bitmap.recycle();
        // Thumbnail is a 120x120 scaled copy, PNG-encoded; passing true recycles that copy once
        // encoded.
        msg.thumbData = bmpToByteArray(mBp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");//自定义的唯一字符串
        req.message = msg;

        // Any i other than 0 selects the timeline.
        req.scene = i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        ((MyApp)context.getApplicationContext()).getWxapi().sendReq(req);
    }

    /**
     * Appends the current milliseconds to the type, e.g. "img" plus the millis value; a null type
     * yields the millis alone.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses to PNG at quality 100, a setting PNG ignores because it is lossless. The bitmap
     * is recycled before the bytes are copied out, which is possible because the stream already
     * holds them.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses pTime as yyyy-MM-dd and returns it followed by four spaces, "星期" and one weekday
     * character; a Monday gives the input plus "    星期一". On a ParseException the Calendar keeps
     * the current time, so the suffix shows today's weekday while the text stays unchanged.
     */
    private String getWeek(String pTime) {

        String week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Exactly one of the seven checks below matches, so week ends up as a single character.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            week += "日";
        }
        if (dayOfWeek == Calendar.MONDAY) {
            week += "一";
        }
        if (dayOfWeek == Calendar.TUESDAY) {
            week += "二";
        }
        if (dayOfWeek == Calendar.WEDNESDAY) {
            week += "三";
        }
        if (dayOfWeek == Calendar.THURSDAY) {
            week += "四";
        }
        if (dayOfWeek == Calendar.FRIDAY) {
            week += "五";
        }
        if (dayOfWeek == Calendar.SATURDAY) {
            week += "六";
        }

        return pTime + "    星期" + week;
    }

    /**
     * Caches a row's five TextViews and its like CheckBox; the CheckBox text holds the like count.
     */
    class ViewHold {
        private TextView time, content, fen, zhai, author;
        private CheckBox zan;

        public ViewHold(View view) {
            time = (TextView) view.findViewById(R.id.day_item_2_time);
            content = (TextView) view.findViewById(R.id.day_item_2_content);
            zan = (CheckBox) view.findViewById(R.id.day_item_2_zan);
            fen = (TextView) view.findViewById(R.id.day_item_2_fen);
            zhai = (TextView) view.findViewById(R.id.day_item2_zhaizi);
            author = (TextView) view.findViewById(R.id.day_item2_author);
        }
    }
}
