/*
 * Shows one audio article: it fills the header, audio info, text and ad images from a
 * LianxuEntity.DataBean, pages its comments into a list, and offers like, share, download,
 * font-size and playback actions. The bean either comes in the launching intent (tag 0) or is
 * fetched from getArticle (tags 1 and 2). In the fetched case the reply reaches handler case 3 and
 * then loadDatas, which in turn asks for the first comment page. Every network reply comes back
 * through the single handler keyed by msg.what, so dataBean stays null until then and onClick
 * refuses most actions meanwhile. Downloads go through FileDownloader with the bean as the task
 * tag, and the shared Downloadlist and PlayerList lists and the database record queued, finished
 * and playing items.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.telribex.reginet.lingdaoli.MyApp;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.downloadlist.Downloadlist;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.event.DownloadEvent;
import com.telribex.reginet.lingdaoli.event.FinishEvent;
import com.telribex.reginet.lingdaoli.myinterface.FenxiangClick;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.PingAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.PinglunEntity;
import com.telribex.reginet.lingdaoli.ui.BaseActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.GlideCircleTransform;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.MyParse;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.utils.ShowPopup;
import com.telribex.reginet.lingdaoli.view.MyListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 连续音频界面
 * */
public class ContentActivity extends BaseActivity implements View.OnClickListener{
    private ImageView xiazai;//下载按钮
    private TextView name;//作者
    private TextView shijian;//发布时间
    private TextView geren;//分类
    private ImageView playbt;//播放按钮
    private TextView allname; //主题
    private ImageView touxiang;//个人图标
    private TextView play_name;//音频名字
    private TextView play_shijian;//音频时长
    private TextView play_daxiao;//音频大小
    private TextView tittle;//总标题
    private ImageView play;//播放按钮
    private TextView content;//内容
    private ImageView pic1;//介绍广告图
    private ImageView pic2;//版权上方的广告图
    private TextView zihao;//字号
    private TextView liuyan;//留言
    private TextView friend;//分享
    private CheckBox zan;//点赞

    private ScrollView scrollView;

    private MyListView listView;//评论listview
    private PingAdapter adapter;//评论适配器
    /**
     * Backing list shared with the adapter; handler case 2 appends each fetched page to it, so
     * earlier pages stay on screen and notifyDataSetChanged refreshes the view.
     */
    private List<PinglunEntity.DataBean> list = new ArrayList<>();
    private TextView load_more;//底部的加载更多
    /**
     * Sent as the page parameter by loadPing; starts at 1 and only grows, once per finger release
     * at the bottom of the scroll view.
     */
    private int page = 1;//加载第几页

    /**
     * Passed to setTextSize, which reads a plain number as sp; the popup buttons keep it between
     * 12 and 30.
     */
    private int zihao_num = 14;//默认字号
    private TextView tv_zihao;//显示字号的textview
    /**
     * Both events are single instances reused for every post, so fields such as url and i keep
     * their last values from one download to the next.
     */
    private FinishEvent finishEvent;//下载完成广播
    private DownloadEvent event;//下载广播
    private DBHelper dbHelper;//数据库
    private View rootview;//总布局
    private PopupWindow popWnd;
    private ImageView jian;//减字号
    private ImageView jia;

    /**
     * The article being shown; for tag 1 or 2 it stays null until the getArticle reply is parsed,
     * which is why onClick checks it first.
     */
    private LianxuEntity.DataBean dataBean;


    /**
     * Created on the main thread, so replies are handled there: 0 reports a network problem, 1 is
     * the like reply, 2 a comment page and 3 the article. Codes 1 to 3 match the numbers passed by
     * the like, loadPing and getArticle calls.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(ContentActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String result = (String) msg.obj;
                    Log.e("点赞数据","结果："+ result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only the like and unlike success texts count as success; any other
                        // message is taken as an expired login. The checkbox and counter were
                        // already changed in onClick and are not rolled back here.
                        if (!object.getString("message").equals("点赞成功") && !object.getString("message").equals("取消点赞成功")){
                            Toast.makeText(ContentActivity.this,"登陆过期，请重新登录！",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String result1 = (String) msg.obj;
                    Log.e("_评论_","结果:"+result1);
                    try {
                        JSONObject object = new JSONObject(result1);
                        if (object.getString("message").equals("成功")){
                            Gson gson = new Gson();
                            // Gson maps the whole reply, and each page's items are appended, so
                            // page 2 follows page 1 in the list.
                            PinglunEntity entity = gson.fromJson(result1,PinglunEntity.class);
                            List<PinglunEntity.DataBean> list1 = entity.getData();
                            list.addAll(list1);
                            adapter.notifyDataSetChanged();
                            // An empty page means the server has nothing past this page, and the
                            // footer says so; otherwise the footer invites another pull.
                            if (list1.size()==0){
                                load_more.setText("已无更多");
                            }else {
                                load_more.setText("上拉加载更多...");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    String wenzhang = (String) msg.obj;
                    Log.e("文稿","文稿结果"+wenzhang);
                    try {
                        JSONObject object = new JSONObject(wenzhang);
                        // Only code "1" yields an article; otherwise dataBean stays null and the
                        // page stays empty.
                        if (object.getString("code").equals("1")){
                            String data = object.getString("data");
                            Gson gson = new Gson();
                            // The data field is parsed as a DataBean, then loadDatas fills the
                            // views and starts the comment request, the same path tag 0 takes
                            // straight away.
                            dataBean = gson.fromJson(data,LianxuEntity.DataBean.class);
                            loadDatas();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        finishEvent = new FinishEvent();
        event = new DownloadEvent();
        dbHelper = new DBHelper(getApplication());

        findViewById(R.id.lingdaoli_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Views and listeners must exist before any data arrives, since loadDatas and the handler
        // write into them.
        initView();

        //判断进入方式
        if (getIntent().getIntExtra("tag",0)==0){

             // Tag 0, which is also the default when no tag is given, carries the whole bean
             // serialized in the intent, so no request is needed.
             dataBean = (LianxuEntity.DataBean) getIntent().getSerializableExtra("LianxuEntity.DataBean");
             //加载字段
             loadDatas();

        }else if (getIntent().getIntExtra("tag",0)==1){
            // Tags 1 and 2 pass only an id; the article is fetched with the stored token and shown
            // later when handler case 3 runs.
            String id = getIntent().getStringExtra("id");
            HashMap<String,Object> params = new HashMap<>();
            params.put("id",id);
            params.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
            MyHttpUtils.okHttpUtils(params,handler,3,0,MyUrl.HEADURL+"getArticle");

            // In tag 1 mode the play shortcut is hidden and playbt stops taking clicks; this runs
            // after initView set its listener, so it is not undone.
            play.setVisibility(View.GONE);//不显示播放按钮
            playbt.setClickable(false);
        }else if (getIntent().getIntExtra("tag",0)==2){
            // Tag 2 differs from tag 1 only in leaving the play controls active. Any other tag
            // value loads nothing.
            String id = getIntent().getStringExtra("id");
            HashMap<String,Object> params = new HashMap<>();
            params.put("id",id);
            params.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
            MyHttpUtils.okHttpUtils(params,handler,3,0,MyUrl.HEADURL+"getArticle");

        }

    }

    /**
     * Copies every display field from dataBean into the views and then asks for comments, so it
     * may run only after dataBean is set: tag 0 calls it from onCreate, tags 1 and 2 from handler
     * case 3.
     */
    private void loadDatas() {
        Glide.with(getApplicationContext()).load(dataBean.getImg_url()).into(pic1);
        // The author image is scaled to 60×60 and cropped by GlideCircleTransform into the round
        // avatar.
        Glide.with(getApplicationContext()).load(dataBean.getAuthor_img_url()).override(60,60).transform(new GlideCircleTransform(getApplicationContext())).into(touxiang);
        Log.d("你说你们张三这帮逼人，是不是二笔","就张三天天那个2B的 娘们唧唧的样");
        Glide.with(getApplication()).load(dataBean.getCopyright_img()).into(pic2);
        // Prefixing an empty string turns a null title into the text "null" instead of passing
        // null to setText.
        allname.setText(""+ dataBean.getTitle());
        name.setText(dataBean.getAuthor());
        shijian.setText(MyParse.getStandardDate(dataBean.getUpdate_time()));
        play_name.setText(""+ dataBean.getTitle());
        play_daxiao.setText(MyParse.byteToMB(dataBean.getAudio_size()));
        // The stored duration is multiplied by 1000 before formatting, e.g. 95 becomes 95000.
        long time = dataBean.getAudio_time();
        play_shijian.setText(MyParse.timeParse(time*1000));
        // Any non-zero isZan shows the like box as checked; the counter shows the false_zan
        // number, which onClick later parses back as an int.
        zan.setChecked(dataBean.getIsZan()==0?false:true);
        zan.setText(""+dataBean.getFalse_zan());
        // A null category leaves whatever text the layout gives the view.
        if (dataBean.getCategory()!=null){
            geren.setText(dataBean.getCategory());
        }
        content.setText(dataBean.getText());

        // The first comment page is requested only once article data exists, because the request
        // needs the cid.
        loadPing();
    }

    //加载评论
    private void loadPing() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("cid", dataBean.getCid());
        params.put("page",page);
        MyHttpUtils.okHttpUtils(params, handler, 2, 0, MyUrl.HEADURL + "getLeaveMsg");
    }

    /**
     * Binds all views, sends most clicks to onClick, and builds the comment footer, the font-size
     * popup and the scroll listener that drives paging.
     */
    private void initView() {
        //播放按钮
        play = findViewById(R.id.act_content_play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the player on what is already playing, but only when PlayerList holds
                // something or the database's query2 returns rows; otherwise a toast says nothing
                // is playing.
                if (PlayerList.list.size()==0 && dbHelper.query2().size()==0){
                    Toast.makeText(ContentActivity.this,"无正在播放的音频",Toast.LENGTH_SHORT).show();
                }else {
                   Intent intent = new Intent(ContentActivity.this, PlayerActivity.class);
                   // "old" asks the player to resume, unlike playbt, which sends "new" together
                   // with a bean.
                   intent.putExtra("flag","old");
                   startActivity(intent);
                }
            }
        });

        tittle = findViewById(R.id.content_tittle);//大标题
        pic1 = findViewById(R.id.act_content_pic1);//广告图
        pic2 = findViewById(R.id.act_content_pic2);//版权上方的广告图
        xiazai = findViewById(R.id.act_content_xiazai);
        xiazai.setOnClickListener(this);
        allname = findViewById(R.id.act_content_allname);//单集大标题
        name = findViewById(R.id.act_content_name);//作者
        shijian = findViewById(R.id.act_content_shijian);//发布时间
        geren = findViewById(R.id.act_content_geren);//分类
        geren.setOnClickListener(this);
        playbt = findViewById(R.id.lingdaoli_acti_playbt);//开始播放按钮
        playbt.setOnClickListener(this);

        touxiang = findViewById(R.id.act_content_touxiang);//个人头像
        play_name = findViewById(R.id.act_content_play_name);//音频名字
        play_shijian = findViewById(R.id.act_content_play_shichang);//音频时长
        play_daxiao = findViewById(R.id.act_content_daxiao);//音频大小

        content = findViewById(R.id.act_content_content);//内容

        zihao = findViewById(R.id.act_content_zihao);//字号
        zihao.setOnClickListener(this);
        liuyan = findViewById(R.id.act_content_liuyan);//点击评论
        liuyan.setOnClickListener(this);
        friend = findViewById(R.id.act_content_friend);//分享
        friend.setOnClickListener(this);
        zan = findViewById(R.id.act_content_zan);//点赞
        zan.setOnClickListener(this);

        //评论布局
        listView = findViewById(R.id.ping_list);

        // The adapter holds the same list instance that handler case 2 appends to.
        adapter = new PingAdapter(this,list);
        listView.setAdapter(adapter);

        // Footer row under the comments whose text shows the paging state: loading, more to load,
        // or none left.
        View view = LayoutInflater.from(this).inflate(R.layout.loadmore,null);
        load_more = view.findViewById(R.id.load_more);
        listView.addFooterView(view);

        //初始化字号PopupWindow的布局
        View popView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        jia = popView.findViewById(R.id.popup_jia);
        jian = popView.findViewById(R.id.popup_jian);
        tv_zihao = popView.findViewById(R.id.popup_tv);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);

        // The popup holds the size panel with jia, jian and tv_zihao, spans the full width and
        // closes on outside touches.
        popWnd = new PopupWindow(this);//初始化PopupWindow
        popWnd.setAnimationStyle(R.style.contextMenuAnim);
        popWnd.setOutsideTouchable(true);
        popWnd.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
        popWnd.setContentView(popView);//将具体的设置放置到 PopupWindow中
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置宽
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A second, unattached inflation of the activity layout; it serves only as the view passed
        // to showAtLocation.
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_content,null);//显示popwindow时用作父布局


        scrollView = findViewById(R.id.content_scrollView);
        //设置监听 当scrollview滑到底部的时候
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (scrollView.getScrollY()<=0){
                        }
                        //scrollView距离底部的距离
                        int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                        int scrollViewY = scrollView.getScrollY();
                        int scrollViewHeight = scrollView.getHeight();
                        // Bottom test with 5 px of slack: with content height 2000, scrollY 1200
                        // and view height 796, 1995 <= 1996, so the next page is requested.
                        if ((scrollViewMeasuredHeight-5) <= scrollViewY + scrollViewHeight){
                            load_more.setText("正在加载...");
                            // Each release at the bottom raises page and sends one request,
                            // whatever state the previous request is in.
                            page++;
                            loadPing();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll as usual.
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        // 以 tag 1、2 打开时文章要等服务器返回；在此之前（或没取到）只有字号可调
        if (dataBean == null && view.getId() != R.id.act_content_zihao && view.getId() != R.id.popup_jian && view.getId() != R.id.popup_jia) {
            Toast.makeText(getApplicationContext(), "文章还没有加载！", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()){
            case R.id.act_content_zihao:
                // Shown at the bottom of the screen; the jian and jia clicks come back to this
                // same method.
                popWnd.showAtLocation(rootview, Gravity.BOTTOM,0,0);
                break;
            case R.id.act_content_liuyan: //点击 评论
                Intent intent = new Intent(getApplicationContext(), LiuyanActivity.class);
                // The comment screen receives the cid as a string under "id".
                intent.putExtra("id",""+ dataBean.getCid());
                startActivity(intent);
                break;
            case R.id.act_content_zan:  //点赞
                // A stored token equal to "defaul" is treated as logged out, here and in the share
                // and download branches.
                if (!SaveOrDeletePrefrence.look(this,"token").equals("defaul")){
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("id", dataBean.getCid());
                    params.put("token",SaveOrDeletePrefrence.look(getApplicationContext(),"token"));
                    params.put("type","2");
                    // The request is sent with type "2" and the UI changes at once without
                    // waiting; handler case 1 only reports failure.
                    MyHttpUtils.okHttpUtils(params,handler,1,0,MyUrl.HEADURL+"zan");
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked is
                    // the new state: checking at 25 shows 26, unchecking at 26 shows 25.
                    CheckBox checkBox = (CheckBox) view;
                    dataBean.setChecked(checkBox.isChecked());
                    if (checkBox.isChecked()){
                        int i = Integer.parseInt(checkBox.getText().toString());
                        i = i+ 1;
                        checkBox.setText(""+i);
                    }else {
                        int i = Integer.parseInt(checkBox.getText().toString());
                        i = i- 1;
                        checkBox.setText(""+i);
                    }
                }else {
                    CheckBox checkBox = (CheckBox) view;
                    // Undoes the toggle the click just made, since a logged-out user cannot like.
                    checkBox.setChecked(false);
                    Toast.makeText(this,"请登录！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_content_friend:
                if (!SaveOrDeletePrefrence.look(getApplicationContext(),"token").equals("defaul")){
                  // The share popup calls back with the chosen target: a chat uses 0, the moments
                  // feed uses 1, and the popup is closed after sending.
                  ShowPopup.showPopup(ContentActivity.this, new FenxiangClick() {
                      @Override
                      public void WXclick() {
                          Fenxiang(0);
                          ShowPopup.dismiss();
                      }

                      @Override
                      public void WXpyqclick() {
                          Fenxiang(1);
                          ShowPopup.dismiss();
                      }
                  });
              }else {
                    Toast.makeText(getApplicationContext(),"请先登录！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_content_geren://个人主页
                Log.e("____","点了个人");

                break;
            case R.id.lingdaoli_acti_playbt://播放按钮
                // Starts fresh playback of this bean with flag "new", then resets PlayerList to
                // hold only this bean. The new activity is created after this handler returns, so
                // it already sees the updated list.
                Intent intent1 = new Intent(getApplicationContext(), PlayerActivity.class);
                intent1.putExtra("flag","new");
                intent1.putExtra("bean", dataBean);
                Log.e("__-----_","----------"+ dataBean.getSid());
                startActivity(intent1);
                PlayerList.list.clear();
                PlayerList.list.add(dataBean);
                break;
            case R.id.act_content_xiazai://下载按钮
                if (SaveOrDeletePrefrence.look(getApplication(),"token").equals("defaul")){
                    Toast.makeText(getApplicationContext(),"请先登录！",Toast.LENGTH_SHORT).show();
                }else {
                    //检测数据库的过程
                    for (int i=0;i<dbHelper.query().size();i++){
                        // Each database row's audio url is compared with this one, and a match
                        // ends the click with an already-downloaded toast.
                        if (dbHelper.query().get(i).getAudio_url().equals(dataBean.getAudio_url())){
                            Toast.makeText(getApplicationContext(),"该文件已下载",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // contains uses DataBean.equals to catch a second tap while the same bean is
                    // still queued.
                    if (Downloadlist.list.contains(dataBean)){
                        Toast.makeText(getApplicationContext(),"已加入下载列表",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //进行下载
                    downLoad();
                    Toast.makeText(getApplicationContext(),"正在下载...",Toast.LENGTH_SHORT).show();
                    Downloadlist.list.add(dataBean);
                }

                break;
            case R.id.popup_jian://popwindow的减少字号
                // Lower bound 12: at 12 the tap does nothing.
                if (zihao_num>12){
                    zihao_num--;
                    content.setTextSize(zihao_num);
                    tv_zihao.setText(""+zihao_num);
                }
                break;
            case R.id.popup_jia://popwindow的increase字号
                // Upper bound 30; the content text and the popup label always show the same size.
                if (zihao_num<30){
                    zihao_num++;
                    content.setTextSize(zihao_num);
                    tv_zihao.setText(""+zihao_num);
                }
                break;

        }
    }

    //下载方法
    private void downLoad(){
        // One listener serves the single task created below; only progress, error and
        // blockComplete act, forwarding progress and the result to other screens through EventBus.
        FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override protected void pending(BaseDownloadTask task, int soFarBytes, int 		totalBytes) { }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                //发送当前的下载进度
                event.tag = task.getUrl();
                event.current = soFarBytes;
                event.total = totalBytes;
                EventBus.getDefault().post(event);
            }

            @Override protected void completed(BaseDownloadTask task) { }

            @Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) { }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // 下载失败：移出下载列表，以便重新下载
                Downloadlist.list.remove(task.getTag());
                // Receivers get the failed url so they can end that download's display.
                finishEvent.url = task.getUrl();
                EventBus.getDefault().post(finishEvent);
                Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int 		soFarBytes, int totalBytes) { }

            @Override protected void warn(BaseDownloadTask task) { }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

                // isReusedOldFile is true when FileDownloader found the target file already
                // complete, so this branch writes nothing to the database.
                if (task.isReusedOldFile()){//文件已存在

                    // Removes queue entries with this url; both branches do this and then post
                    // finishEvent with i = 1 and the url.
                    for (int i = 0;i<Downloadlist.list.size();i++ ){
                        if (task.getUrl().equals(Downloadlist.list.get(i).getAudio_url())){
                            Downloadlist.list.remove(Downloadlist.list.get(i));
                        }
                    }
                    Log.e("已存在","已存在");
                    finishEvent.i=1;
                    finishEvent.url = task.getUrl();
                    EventBus.getDefault().post(finishEvent);

                }else {//成功下载
                    DBHelper helper = new DBHelper(getApplication());
                    // The tag set in downLoad is the bean, which already carries the local path,
                    // so the inserted row points at the file.
                    LianxuEntity.DataBean bean = (LianxuEntity.DataBean) task.getTag();
                    helper.insert(bean);

                    for (int i = 0;i<Downloadlist.list.size();i++ ){
                        if (task.getUrl().equals(Downloadlist.list.get(i).getAudio_url())){
                            Downloadlist.list.remove(Downloadlist.list.get(i));
                        }
                    }
                    Log.e("成功插入数据库","成功插入数据库");
                    finishEvent.i=1;
                    finishEvent.url = task.getUrl();
                    EventBus.getDefault().post(finishEvent);
                }
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int 		soFarBytes) { }
        };

        // The file goes under the external cache dir in /music/, named from the title, e.g. the
        // title "A/B" gives music/A_B.mp3.
        String path = getApplication().getExternalCacheDir()+"/music/"+ toFileName(dataBean.getTitle())+".mp3";
        // The path is stored in the bean before it becomes the tag, so the row written in
        // blockComplete includes it.
        dataBean.setPath(path);
        FileDownloader.getImpl().create( dataBean.getAudio_url())
                .setTag(dataBean)
                .setPath(path)
                .setListener( queueTarget).ready();
        // start with isSerial true runs the tasks bound to this listener one after another in
        // FileDownloader's queue.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    //标题转为单个文件名（不含目录分隔符）
    private static String toFileName(String title) {
        // String.valueOf turns a null title into "null", and slash, backslash and NUL each become
        // an underscore, e.g. "x\y" gives "x_y".
        return String.valueOf(title).replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    //分享方法
    private void Fenxiang(int i) {
        // Builds a WeChat webpage message with the article title, share text and app logo
        // thumbnail, and sends it through the API object held by MyApp.
        WXWebpageObject webpageObject = new WXWebpageObject();
        //分享链接  标题   内容
        webpageObject.webpageUrl = "www.share.example/index.php/weChatScanArticle?&uid=" + SaveOrDeletePrefrence.look(getApplicationContext(), "uid") + "&cid=" + dataBean.getCid();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = dataBean.getTitle();
        msg.description = dataBean.getShare_msg();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.setThumbImage(bitmap);//分享的小截图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // This default is always replaced below: i == 0 picks a chat session, any other value the
        // moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        if (i == 0) {//朋友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {//朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MyApp myApp = (MyApp) getApplication();
        myApp.getWxapi().sendReq(req);
    }

}
