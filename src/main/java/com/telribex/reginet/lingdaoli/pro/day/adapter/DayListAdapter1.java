/*
 * Binds a list of DayListEntity1.DataBean items to rows inflated from day_item_1, one row per list
 * element. getView reuses a recycled row along with the ViewHold cached in its tag, so each
 * inflated row looks up its child views only once. It then fills the image, title, price,
 * subtitle, update date and latest article title from the bean at that position.
 */
package com.telribex.reginet.lingdaoli.pro.day.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;

import java.util.List;

public class DayListAdapter1 extends BaseAdapter {
    /**
     * The list is kept by reference, not copied, so getCount and getView always read its current
     * contents.
     */
    private List<DayListEntity1.DataBean> list;
    private LayoutInflater layoutInflater;
    private Context context;

    public DayListAdapter1(Context context,List<DayListEntity1.DataBean> list) {
        this.context=context;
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
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.day_item_1, parent, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        DayListEntity1.DataBean bean = list.get(position);
        // Glide shows the grey colour resource until the remote image arrives.
        Glide.with(context).load(bean.getPerson_img_url()).placeholder(R.color.grey).into(viewHold.pic);
        // Title and subtitle are set only when non-null, so a recycled row keeps the previous
        // item's text when they are null.
        if(bean.getTitle()!=null){
            viewHold.name.setText(bean.getTitle());
        }
        // Joins price and cycle around "元/", so price 30 and cycle X render as "30元/X".
        viewHold.price.setText(bean.getPrice() + "元/" + bean.getCycle());
        if(bean.getSub_title()!=null){
            viewHold.shuoming.setText(bean.getSub_title());
        }
        if(bean.getUpdate_time().substring(0,10)!=null){
            // For a "yyyy-MM-dd ..." timestamp, substring(5,10) keeps "MM-dd". An update_time
            // shorter than 10 characters throws StringIndexOutOfBoundsException.
            viewHold.time.setText(bean.getUpdate_time().substring(5,10)+" 更新");
        }
        if(bean.getUpdate_article()!=null){
            viewHold.content.setText(bean.getUpdate_article().getTitle());
        }else{
            viewHold.content.setText("暂无");
        }

        return convertView;
    }

    /**
     * Holds the six child views of one row so that rebinding skips findViewById.
     */
    class ViewHold {
        private TextView name, price, shuoming, time, content;
        private ImageView pic;

        public ViewHold(View view) {
            pic = (ImageView) view.findViewById(R.id.day_item_pic);
            name = (TextView) view.findViewById(R.id.day_item_name);
            price = (TextView) view.findViewById(R.id.day_item_price);
            shuoming = (TextView) view.findViewById(R.id.day_item_shuoming);
            time = (TextView) view.findViewById(R.id.day_item_time);
            content = (TextView) view.findViewById(R.id.day_item_content);
        }
    }
}
