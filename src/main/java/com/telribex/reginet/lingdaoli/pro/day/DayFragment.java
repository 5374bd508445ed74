/*
 * Shows the daily tab: a rotating banner, a column list, a paged list loaded from everydayGrow,
 * and a greeting that includes the user's name. Each loader passes a parameter map, a what code
 * and a URL to MyHttpUtils. The JSON replies come back to one Handler, whose cases 1 to 4 parse
 * them into the matching list or the greeting view and refresh the adapters. onCreateView builds
 * the views and adapters and fetches the banner once. onResume fetches the column list, page 1 of
 * the paged list and the name again each time the fragment returns. Releasing a touch at the
 * bottom of the scroll view requests the next page.
 */
package com.telribex.reginet.lingdaoli.pro.day;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.event.LoginExpiredEvent;
import com.telribex.reginet.lingdaoli.event.IntentEvent;
import com.telribex.reginet.lingdaoli.pro.day.adapter.DayListAdapter1;
import com.telribex.reginet.lingdaoli.pro.day.adapter.DayListAdapter2;
import com.telribex.reginet.lingdaoli.pro.day.adapter.RollVPAdapter;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity2;
import com.telribex.reginet.lingdaoli.pro.day.entity.RollVPEntity;
import com.telribex.reginet.lingdaoli.pro.day.ui.TougaoActivity;
import com.telribex.reginet.lingdaoli.pro.day.ui.WebviewActivity;
import com.telribex.reginet.lingdaoli.pro.day.ui.ZhuanDingActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.pro.mine.entity.Userinfo;
import com.telribex.reginet.lingdaoli.ui.SearchActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayFragment extends Fragment{
    private RollPagerView rollPagerView;
    /**
     * Banner items. RollVPAdapter is built over this same list, so case 1 clears and refills it in
     * place and never replaces it.
     */
    private List<RollVPEntity.DataBean> list = new ArrayList<>();
    private RollVPAdapter vPAdapter;
    private ListView listView1;
    /**
     * Column entries behind adapter1. A click position in listView1 indexes straight into this
     * list, because that list view has no header.
     */
    private List<DayListEntity1.DataBean> list1 = new ArrayList<>();
    private BaseAdapter adapter1;
    private BaseAdapter adapter2;
    private ListView listView2;
    /**
     * Paged entries behind adapter2. A page-1 reply replaces the content, and later pages are
     * appended.
     */
    private List<DayListEntity2.DataBean> list2 = new ArrayList<>();
    private TextView tougao;
    /**
     * Page to request next from everydayGrow. onResume resets it to 1, and each touch release at
     * the bottom of the scroll view adds one.
     */
    private int page = 1;
    /**
     * Footer text of listView2. The scroll listener and case 3 both write to it to show the
     * loading state.
     */
    private TextView load_more;
    private ImageView search;
    private ScrollView scrollView;
    private DBHelper dbHelper;
    private ImageView play;
    private TextView nameTv;
    private IntentEvent event;
    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Each case matches the what code that one loader passes: 1 banner, 2 columns, 3
     * paged list, 4 name.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 已离开页面时不再处理，onResume 会重新加载
            if (getActivity() == null) {
                return;
            }
            switch (msg.what){
            case 0:
                Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    list.clear();
                    String json1= (String) msg.obj;
                    Log.e("轮播图数据", "结果："+json1);
                    Gson gson1 = new Gson();
                    RollVPEntity entity = gson1.fromJson(json1, RollVPEntity.class);
                    list.addAll(entity.getData());
                    vPAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    list1.clear();
                    String json2= (String) msg.obj;
                    Log.e("专栏订阅列表数据", json2);
                    Gson gson2 = new Gson();
                    DayListEntity1 entity1 = gson2.fromJson(json2,DayListEntity1.class);
                    list1.addAll(entity1.getData());
                    adapter1.notifyDataSetChanged();
                    break;

                case 3:
                    String json3= (String) msg.obj;
                    Log.e("投稿数据：", "结果："+json3);
                    try {
                        JSONObject object = new JSONObject(json3);
                        String message = object.getString("message");
                        // Only a reply whose message equals the success text touches the list. Any
                        // other reply is ignored, and the footer keeps its previous text.
                        if (message.equals("成功")){
                            Gson gsonTougao = new Gson();
                            DayListEntity2 entity2Tougao = gsonTougao.fromJson(json3, DayListEntity2.class);
                            // page is read when the reply arrives, not when the request was sent.
                            // A reply handled while page is 1 therefore drops the entries from
                            // earlier pages first.
                            if (page == 1){
                                list2.clear();
                            }
                            list2.addAll(entity2Tougao.getData());
                            adapter2.notifyDataSetChanged();
                            // An empty page only changes the footer text. A later release at the
                            // bottom still raises page and sends another request.
                            if (entity2Tougao.getData().size() == 0){
                                load_more.setText("已无更多");
                            }else {
                                load_more.setText("上拉加载更多...");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    String strName = (String) msg.obj;
                    Log.e("获取名字", "结果："+strName);
                    try {
                        JSONObject obj =new JSONObject(strName);
                        String message = obj.getString("message");
                        if (message.equals("成功")){
                            Gson gsonName =new Gson();
                            Userinfo userinfo = gsonName.fromJson(strName,Userinfo.class);
                            // The returned name is shown followed by the greeting for the current
                            // time of day.
                            String name = userinfo.getData().getName();
                            nameTv.setText(name+"同学，"+getGreeting());
                        }else {
                            // With no stored token and code "404", only a generic greeting is
                            // shown. Any other failure counts as an expired login: prefs are
                            // cleared and a LoginExpiredEvent is posted.
                            if (SaveOrDeletePrefrence.look(getActivity(),"token").equals("defaul")&(obj.getString("code").equals("404"))){
                                nameTv.setText("同学，"+getGreeting());
                            }else {
                                nameTv.setText(getGreeting());
                                SaveOrDeletePrefrence.deleteAll(getActivity());
                                Toast.makeText(getActivity(), "登录超时！请重新登陆！", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginExpiredEvent());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Picks a greeting from the local hour returned by Date.getHours. The ranges share their
     * edges, so the first matching branch wins: hour 8 gets the first greeting, 12 the second and
     * 18 the third. Hours 19 to 4 fall through to the last.
     */
    private String getGreeting() {
        Date date = new Date();
        int hours = date.getHours();
        String greeting;
        if (hours <=8&&hours >=5){
            greeting ="早上好";
        }else if (hours<=12&&hours>=8){
            greeting = "上午好";
        }else if (hours<=18&&hours>=12){
            greeting = "下午好";
        }else {
            greeting = "晚上好";
        }
        return greeting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapters and the load_more footer are created here, before any request is sent. The
        // handler calls notifyDataSetChanged on them and writes to load_more, so they must exist
        // first. The banner is fetched only once per view, unlike the other lists.
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        dbHelper = new DBHelper(getActivity());
        event = new IntentEvent();
        initView(view);
        initRollPagerView(view);
        loadRollVPdatas();
        initListView1(view);
        initListView2(view);
        return view;
    }
    /**
     * Sends the stored token unchanged, including "defaul" when nobody is logged in. Case 4 sorts
     * that situation out through its "404" check.
     */
    private void loadName(){
        HashMap map = new HashMap();
        map.put("type","my_info");
        map.put("token",SaveOrDeletePrefrence.look(getActivity(),"token"));
        MyHttpUtils.okHttpUtils(map,handler,4,0, MyUrl.HEADURL+"loadPersonInfo");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadListView1Datas();
        // page must be reset before loadListView2Datas, because the map captures the page value
        // when the request is built. Case 3 then sees page 1 and clears the old entries.
        page = 1;
        loadListView2Datas();
        loadName();
    }

    private void initView(View view) {
        tougao = (TextView) view.findViewById(R.id.ling_tougao);
        tougao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "defaul" token means nobody is logged in, so the submission screen is blocked
                // with a toast.
                if (SaveOrDeletePrefrence.look(getActivity(),"token").equals("defaul")){
                    Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(),TougaoActivity.class);
                    startActivity(intent);
                }

            }
        });

        search = (ImageView) view.findViewById(R.id.lingdaoli_act_back);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });
        play = (ImageView) view.findViewById(R.id.lingdaoli_acti_playbt);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player opens if either the in-memory PlayerList or the result of
                // dbHelper.query2 has entries. The "old" flag is passed on to PlayerActivity.
                if (PlayerList.list.size()==0&&dbHelper.query2().size()==0){
                    Toast.makeText(getActivity(), "无正在播放的音频", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(),PlayerActivity.class);
                    intent.putExtra("flag","old");
                    startActivity(intent);
                }
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.fragment_day_scroll);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scrollView.getScrollY() <= 0){
                        }
                        //判断滚动到底部
                        if(scrollView.getChildAt(0).getMeasuredHeight()-5<=scrollView.getScrollY()+scrollView.getHeight()){
                            load_more.setText("正在加载...");
                            page++;
                            loadListView2Datas();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the ScrollView still receive the touch and scroll normally.
                return false;
            }
        });
        nameTv = (TextView) view.findViewById(R.id.day_welcome_text);
    }
    /**
     * Unlike the column loader, this sends the token even when it is "defaul". The current page
     * value is copied into the map at call time.
     */
    private void loadListView2Datas() {
        HashMap map = new HashMap();
        map.put("token",SaveOrDeletePrefrence.look(getActivity(),"token"));
        map.put("page",page);
        MyHttpUtils.okHttpUtils(map,handler,3,0,MyUrl.HEADURL+"everydayGrow");
    }
    /**
     * The token is added only for a logged-in user, so a logged-out request carries an empty map.
     */
    private void loadListView1Datas() {
        HashMap map = new HashMap();
        if (!SaveOrDeletePrefrence.look(getActivity(),"token").equals("defaul")){
            map.put("token",SaveOrDeletePrefrence.look(getActivity(),"token"));
        }
        MyHttpUtils.okHttpUtils(map,handler,2,0,MyUrl.HEADURL+"specialColumnList");
    }
    private void initListView2(View view) {
        listView2 = (ListView) view.findViewById(R.id.day_listView2);
        adapter2 = new DayListAdapter2(getActivity(),list2);
        listView2.setAdapter(adapter2);
        // The footer is inflated without a parent and added after setAdapter. load_more must be
        // assigned here before any case 3 reply arrives.
        View addView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore,null);
        load_more = (TextView) addView.findViewById(R.id.load_more);
        listView2.addFooterView(addView);
    }

    private void initListView1(View view) {
        listView1 = (ListView) view.findViewById(R.id.day_listView1);
        adapter1 = new DayListAdapter1(getActivity(),list1);
        listView1.setAdapter(adapter1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("_____",""+list1.get(position).getIsBuy());
                // isBuy 0 opens ZhuanDingActivity with the whole entry and the "notMain" flag.
                // isBuy 1 opens LingdaoliActivity with the entry's sid, the entry itself and its
                // image url. Any other value does nothing.
                if (list1.get(position).getIsBuy() == 0){
                    Intent intent = new Intent(getActivity(),ZhuanDingActivity.class);
                    intent.putExtra("databean",list1.get(position));
                    intent.putExtra("flag","notMain");
                    getActivity().startActivity(intent);
                }else if (list1.get(position).getIsBuy() == 1){
                    Intent intent = new Intent(getActivity(),LingdaoliActivity.class);
                    intent.putExtra("id",list1.get(position).getSid());
                    intent.putExtra("bean",list1.get(position));
                    intent.putExtra("url",list1.get(position).getImg_url());
                    startActivity(intent);
                }

            }
        });
    }
    /**
     * Sends an empty parameter map. The reply is parsed by case 1, which refills list in place.
     */
    private void loadRollVPdatas(){
        HashMap map = new HashMap();
        MyHttpUtils.okHttpUtils(map,handler,1,0,MyUrl.HEADURL+"loopImage");
    }

    private void initRollPagerView(View view) {
        rollPagerView = (RollPagerView) view.findViewById(R.id.ling_vp);
        //设置播放时间间隔
        rollPagerView.setPlayDelay(2000);
        // Each slide change animates for 500 ms, which fits inside the 2000 ms play interval.
        rollPagerView.setAnimationDurtion(500);
        //设置适配器
        vPAdapter = new RollVPAdapter(rollPagerView,getActivity(),list);
        rollPagerView.setAdapter(vPAdapter);

        rollPagerView.setHintView(new ColorPointHintView(getActivity(),getResources().getColor(R.color.orange),Color.WHITE));
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(),WebviewActivity.class);
                intent.putExtra("tittle",list.get(position).getTitle());//标题
                // Prefixing "" turns the id into a String extra. position indexes the same list
                // the adapter displays.
                intent.putExtra("id",""+list.get(position).getId());//ID
                startActivity(intent);
            }
        });
    }

}
