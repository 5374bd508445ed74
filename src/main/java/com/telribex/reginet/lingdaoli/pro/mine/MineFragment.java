/*
 * Profile tab that fetches the user's info on every resume, fills the avatar, nickname and streak
 * views from it, and routes taps on its entries to other screens. Network replies come back
 * through one Handler, keyed by message code: 0 for a network failure, 1 for the profile reply, 2
 * for the check-in reply. The parsed profile is kept in userinfo and later read by three entries
 * that pass its data on. A stored token of "defaul" stands for logged out and blocks every entry
 * except the avatar and the name.
 */
package com.telribex.reginet.lingdaoli.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.event.LoginExpiredEvent;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.DengluActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.XiazaiActivity;
import com.telribex.reginet.lingdaoli.pro.mine.entity.Userinfo;
import com.telribex.reginet.lingdaoli.pro.mine.ui.ChongzhiActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.DuihuanActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.JifenshangActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.QiandaoActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.ShezhiActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.TuiguangActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.YiGouActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.YijianActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.ZhanghaoActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.GlideCircleTransform;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * All of these except days are wired to this fragment's onClick in initView; days only shows
     * the sign-in streak.
     */
    private TextView days, name, tuiguang, qiandao, yixiazai, jifen, chongzhi, yijian, duihuan, zhanghao, shezhi,yigou;
    /**
     * Set only in the 成功 branch of the profile reply; onClick checks it for null before the three
     * entries that read it.
     */
    private Userinfo userinfo;
    private ImageView touxiang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header is refetched each time the fragment returns to the
        // foreground, including after any screen opened from onClick closes.
        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "my_info");
        map.put("token", SaveOrDeletePrefrence.look(getActivity(), "token"));
        // Codes 1 and 0 passed here match the handler's profile-reply and network-error cases; the
        // result arrives later on the handler, not as a return value.
        MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "loadPersonInfo");
    }

    //初始化控件
    private void initView(View view) {
        days = (TextView) view.findViewById(R.id.mine_days);//连续签到天数
        touxiang = (ImageView) view.findViewById(R.id.mine_touxiang);//头像
        touxiang.setOnClickListener(this);
        name = (TextView) view.findViewById(R.id.mine_name);//昵称
        name.setOnClickListener(this);
        tuiguang = (TextView) view.findViewById(R.id.mine_tuiguang);//推广有礼
        tuiguang.setOnClickListener(this);
        qiandao = (TextView) view.findViewById(R.id.mine_qiandao);//签到
        qiandao.setOnClickListener(this);
        yixiazai = (TextView) view.findViewById(R.id.mine_yixiazai);//已下载
        yixiazai.setOnClickListener(this);
        jifen = (TextView) view.findViewById(R.id.mine_jifen);//积分商城
        jifen.setOnClickListener(this);
        chongzhi = (TextView) view.findViewById(R.id.mine_chongzhi);//充值中心
        chongzhi.setOnClickListener(this);
        yijian = (TextView) view.findViewById(R.id.mine_yijian);//意见反馈
        yijian.setOnClickListener(this);
        duihuan = (TextView) view.findViewById(R.id.mine_duihuan);//兑换中心
        duihuan.setOnClickListener(this);
        zhanghao = (TextView) view.findViewById(R.id.mine_zhanghao);//个人账号
        zhanghao.setOnClickListener(this);
        shezhi = (TextView) view.findViewById(R.id.mine_shezhi);//设置
        shezhi.setOnClickListener(this);
        yigou = (TextView) view.findViewById(R.id.mine_yigou);//已购
        yigou.setOnClickListener(this);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment, normally the main thread, which lets its cases touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 已离开页面时不再处理，onResume 会重新加载
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1://返回数据结果
                    // The reply is parsed twice: first as a JSONObject to read message, then by
                    // Gson into Userinfo.
                    String result = (String) msg.obj;
                    Log.e("个人信息数据", "结果：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when message is absent, which lands in
                        // the catch below and leaves the views unchanged.
                        if (jsonObject.getString("message").equals("成功")) {
                            Gson gson = new Gson();
                            userinfo = gson.fromJson(result, Userinfo.class);
                            // uid and name are stored through + "", so a null name is saved as the
                            // text "null".
                            SaveOrDeletePrefrence.save(getActivity(), "uid", userinfo.getData().getId() + "");
                            SaveOrDeletePrefrence.save(getActivity(), "name", userinfo.getData().getName() + "");
                            Userinfo.DataBean dataBean = userinfo.getData();
                            // Glide loads the image from getImg() into touxiang asynchronously,
                            // applying GlideCircleTransform on the way.
                            Glide.with(getActivity()).load(dataBean.getImg()).transform(new GlideCircleTransform(getActivity())).into(touxiang);
                            name.setText(dataBean.getName());
                            days.setText("连续学习  " + dataBean.getSign_day() + "天");
                        } else if (!SaveOrDeletePrefrence.look(getActivity(), "token").equals("defaul") & jsonObject.getString("message").equals("token错误")) {
                            //清除本地token，刷新控件数据，弹出提示，弹出登录界面重新登陆
                            SaveOrDeletePrefrence.deleteAll(getActivity());
                            // Reached only when a real token is stored and the server answers
                            // token错误: preferences are wiped first, the header is reset to its
                            // logged-out look, and LoginExpiredEvent is posted to the other
                            // EventBus subscribers.
                            touxiang.setImageResource(R.drawable.touxiang);
                            name.setText("点击登录");
                            days.setText("连续学习0天");
                            Toast.makeText(getActivity(), "登录超时！请重新登陆！", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginExpiredEvent());
                        } else {
                            // Any other message, for example a logged-out user whose token is
                            // "defaul", only resets the header, with no toast or event.
                            touxiang.setImageResource(R.drawable.touxiang);
                            name.setText("点击登录");
                            days.setText("连续学习0天");
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the header keeps whatever it
                        // showed before.
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Check-in reply, produced by the request that the mine_qiandao entry sends
                    // with code 2.
                    String json = (String) msg.obj;
                    Log.e("签到返回结果", "结果：" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        String message = object.getString("message");
                        // Only 成功 opens the check-in screen; 今天已签到 and any other message just show
                        // a toast.
                        if (message.equals("成功")) {
                            Intent intent = new Intent(getActivity(), QiandaoActivity.class);
                            startActivity(intent);
                        } else if (message.equals("今天已签到")) {
                            Toast.makeText(getActivity(), "每日只可签到一次！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "未知原因，签到失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        //点击头像、昵称登录
        switch (v.getId()) {
            case R.id.mine_touxiang:
                // The avatar and the name open the login screen without checking the token, and
                // return here so they skip the login check below.
                startActivity(new Intent(getActivity(), DengluActivity.class));
                return;
            case R.id.mine_name:
                startActivity(new Intent(getActivity(), DengluActivity.class));
                return;
        }
        // Every other entry needs a token; the value "defaul" means none is saved, and then
        // nothing opens.
        if (SaveOrDeletePrefrence.look(getActivity(), "token").equals("defaul")) {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
        } else if (userinfo == null && (v == tuiguang || v == chongzhi || v == zhanghao)) {
            // 这三项要用个人信息，它还没有返回（或请求失败）
            Toast.makeText(getActivity(), "正在加载个人信息，请稍后再试！", Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.mine_tuiguang:
                    Intent intent1 = new Intent(getActivity(), TuiguangActivity.class);
                    // userinfo is assigned only by a successful profile response; until then these
                    // three entries ask for it again above instead.
                    intent1.putExtra("icon", userinfo.getData().getImg());
                    intent1.putExtra("name", userinfo.getData().getName());
                    intent1.putExtra("uid", userinfo.getData().getId() + "");
                    startActivity(intent1);
                    break;
                case R.id.mine_qiandao:
                    Map<String, String> map = new HashMap<>();
                    map.put("token", SaveOrDeletePrefrence.look(getActivity(), "token"));
                    // The result is handled asynchronously in the handler's case 2, which opens
                    // QiandaoActivity only on 成功.
                    MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "sign");
                    break;
                case R.id.mine_yixiazai:
                    startActivity(new Intent(getActivity(), XiazaiActivity.class));
                    break;
                case R.id.mine_jifen:
                    startActivity(new Intent(getActivity(), JifenshangActivity.class));
                    break;
                case R.id.mine_chongzhi:
                    Intent intent5 = new Intent(getActivity(), ChongzhiActivity.class);
                    // The balance is turned into text with + "" and passed as the extra yue;
                    // userinfo is non-null here because of the check above.
                    intent5.putExtra("yue", userinfo.getData().getBalance() + "");
                    startActivity(intent5);
                    break;
                case R.id.mine_yijian:
                    startActivity(new Intent(getActivity(), YijianActivity.class));
                    break;
                case R.id.mine_duihuan:
                    startActivity(new Intent(getActivity(), DuihuanActivity.class));
                    break;
                case R.id.mine_zhanghao:
                    Intent intent10 = new Intent(getActivity(), ZhanghaoActivity.class);
                    // The whole Userinfo object goes as the extra user, so it has to be
                    // Serializable or Parcelable for this putExtra call to compile.
                    intent10.putExtra("user", userinfo);
                    startActivity(intent10);
                    break;
                case R.id.mine_shezhi:
                    startActivity(new Intent(getActivity(), ShezhiActivity.class));
                    break;
                case R.id.mine_yigou:
                    // Like the other plain entries, this opens its screen without passing any
                    // profile data.
                    startActivity(new Intent(getActivity(), YiGouActivity.class));
                    break;
            }
        }
    }
}
