/*
 * Robolectric tests of the Mine tab of MainActivity and the screens it opens, run against the stub
 * server with an account logged in through AppHost. Each test logs in first, so that the profile
 * loaded on start sees the login, then calls mine to build MainActivity, select the tab and clear
 * the started-activity queue. Taps settle the main looper so server answers arrive; started then
 * asserts the very next queued intent is for the expected class, and open builds that activity
 * from it. Assertions check screen text, toasts, the stub server's stored state and what was
 * handed to the WeChat SDK.
 */
package com.telribex.reginet.lingdaoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.pro.day.DayFragment;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.DengluActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.XiazaiActivity;
import com.telribex.reginet.lingdaoli.pro.mine.MineFragment;
import com.telribex.reginet.lingdaoli.pro.mine.ui.*;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.ui.PayActivity;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.stubserver.Db;
import com.telribex.reginet.stubserver.MineApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Starts the app and taps the 我的 tab. */
    private MainActivity mine() {
        // Recreated on each call, replacing mainController and main, so a test calls mine once
        // after setting up server state.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        AppHost.settle();
        main.findViewById(R.id.main_activity_radio3).performClick();
        AppHost.settle();
        // Clears intents queued while MainActivity came up, so started sees only what later taps
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private Db.Account login() {
        // Stores a login for this phone and returns the server's account, which tests change
        // directly to shape the next response.
        return AppHost.login("13800000001", "secret");
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity the app started: must be of class cls. */
    private Intent started(Class<?> cls) {
        // Unlike a skipping search, only the next intent is read: anything else started first
        // fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the next started activity, as Android would, and lets its requests answer. */
    private <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, started(cls)).setup().get();
        AppHost.settle();
        return activity;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String loadedUrl(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void headerShowsProfileAndLoggedOutTapOpensLogin() {
        Db.Account a = login();
        // Set before mine, so the profile request made when MainActivity starts already returns a
        // streak of 3.
        a.signDay = 3;
        mine();
        assertEquals(a.name, text(main, R.id.mine_name));
        assertEquals("连续学习  3天", text(main, R.id.mine_days));
        // The profile load also stores the account id as the "uid" preference.
        assertEquals(String.valueOf(a.id), SaveOrDeletePrefrence.look(main, "uid"));

        // With preferences cleared, the resume reloads the header as logged out and the name
        // becomes a login link.
        SaveOrDeletePrefrence.deleteAll(main);
        mainController.pause().resume();
        AppHost.settle();
        assertEquals("点击登录", text(main, R.id.mine_name));
        tap(main, R.id.mine_name);
        started(DengluActivity.class);
    }

    @Test
    public void expiredTokenClearsLoginAndShowsMine() {
        Db.Account a = login();
        mine();
        tap(main, R.id.main_activity_radio1);
        // Changing the token on the server makes the app's stored one stale, so the profile
        // request made on resume is refused.
        a.token = "expired";
        mainController.pause().resume();
        AppHost.settle();
        assertEquals("登录超时！请重新登陆！", toast());
        assertEquals("defaul", SaveOrDeletePrefrence.look(main, "token"));
        assertTrue(((RadioButton) main.findViewById(R.id.main_activity_radio3)).isChecked());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment || f instanceof DayFragment) {
                // Of these two fragments only DayFragment must be hidden: after the refusal
                // MineFragment is shown and its tab checked, even though the Day tab was selected.
                assertEquals(f instanceof DayFragment, f.isHidden());
            }
        }
    }

    @Test
    public void signInShowsTheStreakTheServerHolds() {
        Db.Account a = login();
        mine();
        tap(main, R.id.mine_qiandao);
        assertEquals("已连续签到 1 天", text(open(QiandaoActivity.class), R.id.qiandao_days));
        // Moving the server's day forward by one makes the second sign-in count as the next day of
        // the streak; each sign-in adds SIGN_POINTS.
        AppHost.server.db.today = AppHost.server.db.today.plusDays(1);
        tap(main, R.id.mine_qiandao);
        assertEquals("已连续签到 2 天", text(open(QiandaoActivity.class), R.id.qiandao_days));
        assertEquals(2 * MineApi.SIGN_POINTS, a.points);
    }

    @Test
    public void pointsShopRedeemsAProductAndHistoryListsIt() {
        Db.Account a = login();
        a.points = 100;
        mine();
        tap(main, R.id.mine_jifen);
        JifenshangActivity shop = open(JifenshangActivity.class);
        assertEquals("总计： 100 分", text(shop, R.id.jifenshang_point));
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.jifenshang_gridView);
        assertEquals(AppHost.server.db.products.size(), grid.getAdapter().getCount());
        // Item 0 is the product named 笔记本; with 100 points, redeeming it leaves 50, so it costs
        // 50.
        grid.performItemClick(null, 0, 0);
        JFSPActivity product = open(JFSPActivity.class);
        assertEquals("笔记本", text(product, R.id.jfsp_name));
        tap(product, R.id.jfsp_liji);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.jf_edit)).setText("13900000000");
        dialog.findViewById(R.id.dialog_posi).performClick();
        AppHost.settle();
        assertEquals("兑换成功！", toast());
        assertFalse(dialog.isShowing());
        assertEquals(50, a.points);

        tap(shop, R.id.jifen_mingxi);
        JifenmingActivity history = open(JifenmingActivity.class);
        // The history shows the remaining total and an entry for the redemption with its
        // deduction.
        assertEquals("总计：50分", text(history, R.id.total));
        String screen = AppHost.screenText(history);
        assertTrue(screen, screen.contains("兑换笔记本") && screen.contains("-50"));
    }

    @Test
    public void topUpHandsAnUnpaidWeChatOrderToTheSdk() throws Exception {
        Db.Account a = login();
        mine();
        tap(main, R.id.mine_chongzhi);
        ChongzhiActivity chongzhi = open(ChongzhiActivity.class);
        // The instructions page is loaded in a web view whose URL ends with its title.
        assertTrue(loadedUrl(chongzhi, R.id.webview).endsWith("安卓充值说明"));
        tap(chongzhi, R.id.chongzhi_3);
        assertEquals("支付金额：108元", text(chongzhi, R.id.chongzhi_zhifu));
        tap(chongzhi, R.id.chongzhi_zhifubt);
        PayActivity pay = open(PayActivity.class);
        assertEquals("充值金额：108元", text(pay, R.id.pay_price));
        tap(pay, R.id.pay_bt);
        // Paying creates one order of 108 on the server; the request handed to WeChat carries that
        // order's prepay id.
        assertEquals(1, MineApi.orders.size());
        assertEquals(108, MineApi.orders.get(0).get("price"));
        PayReq req = (PayReq) AppHost.sentToWeChat.get(0);
        assertEquals(MineApi.orders.get(0).get("prepayid"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // No WeChat response is delivered, so the order stays unpaid and the balance is unchanged.
        assertEquals(false, MineApi.orders.get(0).get("paid"));
        assertEquals(0.0, a.balance, 0);
    }

    @Test
    public void feedbackIsSent() {
        login();
        mine();
        tap(main, R.id.mine_yijian);
        YijianActivity yijian = open(YijianActivity.class);
        ((EditText) yijian.findViewById(R.id.yijian_content)).setText("希望多些案例");
        ((EditText) yijian.findViewById(R.id.yijian_lianxi)).setText("13900000000");
        tap(yijian, R.id.yijian_fasong);
        assertEquals("提交成功！", toast());
        // The server keeps the feedback text, and the screen closes after the success toast.
        assertEquals("希望多些案例", MineApi.feedbacks.get(0).get("text"));
        assertTrue(yijian.isFinishing());
    }

    @Test
    public void redeemCodeSubscribesToTheColumn() {
        Db.Account a = login();
        // The redeem code maps to the column with sid 2; its title is read first to match the
        // success toast.
        MineApi.codes.put("LDL-TEST-1", 2);
        Object title = Db.find(AppHost.server.db.columns, "sid", 2).get("title");
        mine();
        tap(main, R.id.mine_duihuan);
        DuihuanActivity duihuan = open(DuihuanActivity.class);
        ((EditText) duihuan.findViewById(R.id.duihuan_edit)).setText("LDL-TEST-1");
        tap(duihuan, R.id.duihuan_image);
        assertTrue(toast(), toast().startsWith("兑换成功" + title));
        // Redeeming adds the column's sid to the account's purchases.
        assertTrue(a.bought.contains(2));
        tap(duihuan, R.id.duihuan_guize);
        assertTrue(loadedUrl(open(DuihuanRoleActivity.class), R.id.duihuan_role_webview).endsWith("兑换规则"));
    }

    @Test
    public void accountShowsPhoneAndOpensPasswordChangeForIt() {
        Db.Account a = login();
        mine();
        tap(main, R.id.mine_zhanghao);
        ZhanghaoActivity zhanghao = open(ZhanghaoActivity.class);
        assertEquals(a.phone, text(zhanghao, R.id.zhanghao_phone));
        tap(zhanghao, R.id.zhanghao_xiugai);
        Intent intent = started(XiugaiYZActivity.class);
        // The password change opens the verification screen with tag "zh" and the account's phone
        // passed along.
        assertEquals("zh", intent.getStringExtra("tag"));
        assertEquals(a.phone, intent.getStringExtra("phone"));
    }

    @Test
    public void settingsSwitchPushAndLogOut() {
        login();
        mine();
        tap(main, R.id.mine_shezhi);
        ShezhiActivity shezhi = open(ShezhiActivity.class);
        android.widget.Switch push = (android.widget.Switch) shezhi.findViewById(R.id.shezhi_switch);
        // The push switch starts on; turning it off stores "false" under "switch1" and stops
        // JPush, turning it on resumes it.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("false", SaveOrDeletePrefrence.look(shezhi, "switch1"));
        assertTrue(JPushInterface.isPushStopped(shezhi));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(shezhi));

        tap(shezhi, R.id.shezhi_tuichu);
        assertEquals("defaul", SaveOrDeletePrefrence.look(shezhi, "token"));
        // Logging out resets the token, finishes both activities and starts a new MainActivity.
        assertTrue(main.isFinishing() && shezhi.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void promotionSharesAnInviteWithTheUid() throws Exception {
        Db.Account a = login();
        mine();
        tap(main, R.id.mine_tuiguang);
        TuiguangActivity tuiguang = open(TuiguangActivity.class);
        assertEquals(a.name, text(tuiguang, R.id.tuiguang_name));
        tap(tuiguang, R.id.tuiguang_yaoqing);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.fenxiang_wx).performClick();
        // Choosing WeChat in the share popup closes it and sends a session share whose page URL
        // ends with the uid.
        assertFalse(popup.isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) AppHost.sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("uid=" + a.id));
    }

    @Test
    public void purchasesListTheAccountsColumnsAndOpenOne() {
        Db.Account a = login();
        // Purchases are listed from the account's bought sids; the single entry opens
        // LingdaoliActivity with that sid as "id".
        a.bought.add(3);
        mine();
        tap(main, R.id.mine_yigou);
        YiGouActivity yigou = open(YiGouActivity.class);
        AdapterView<?> list = (AdapterView<?>) yigou.findViewById(R.id.yigou_listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(3, started(LingdaoliActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void downloadsOpenTheDownloadList() {
        login();
        mine();
        tap(main, R.id.mine_yixiazai);
        started(XiazaiActivity.class);
    }

    @Test
    public void loggedOutEntriesAskForLogin() {
        mine();
        tap(main, R.id.mine_jifen);
        assertEquals("请先登录！", toast());
        // Without a login the entry only shows a toast, and nothing is queued to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedRequests() {
        Db.Account a = login();
        mine();
        tap(main, R.id.mine_qiandao);
        started(QiandaoActivity.class);
        // A second sign-in on the same server day is refused and awards no more points.
        tap(main, R.id.mine_qiandao);
        assertEquals("每日只可签到一次！", toast());
        assertEquals(MineApi.SIGN_POINTS, a.points);

        tap(main, R.id.mine_jifen);
        JifenshangActivity shop = open(JifenshangActivity.class);
        ((AdapterView<?>) shop.findViewById(R.id.jifenshang_gridView)).performItemClick(null, 1, 1);
        JFSPActivity product = open(JFSPActivity.class);
        tap(product, R.id.jfsp_liji);
        assertTrue(loadedUrl(open(JifenshuoActivity.class), R.id.jifenshuo_webview).endsWith("积分规则"));

        tap(main, R.id.mine_yijian);
        YijianActivity yijian = open(YijianActivity.class);
        ((EditText) yijian.findViewById(R.id.yijian_content)).setText("只有内容");
        tap(yijian, R.id.yijian_fasong);
        // Feedback without a contact is refused on screen and nothing reaches the server.
        assertEquals("请填写完整信息！", toast());
        assertTrue(MineApi.feedbacks.isEmpty());
    }

    @Test
    public void entriesNeedingTheProfileWaitForIt() {
        login();
        // Port 1 on localhost refuses the connection, so the profile request fails and the profile
        // never loads.
        MyUrl.HEADURL = "http://127.0.0.1:1/"; // the server cannot be reached
        mine();
        assertEquals("请检查网络！", toast());
        tap(main, R.id.mine_chongzhi);
        // Top-up needs the loaded profile, so it shows a wait toast and starts nothing.
        assertEquals("正在加载个人信息，请稍后再试！", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedRedeemCodes() {
        Db.Account a = login();
        a.bought.add(1);
        // The code's column sid 1 is already among the account's purchases, so the third attempt
        // is refused as already subscribed.
        MineApi.codes.put("LDL-TEST-1", 1);
        mine();
        tap(main, R.id.mine_duihuan);
        DuihuanActivity duihuan = open(DuihuanActivity.class);
        // Tapped before any code is typed, giving the empty-code toast.
        tap(duihuan, R.id.duihuan_image);
        assertEquals("兑换码不能为空！", toast());
        EditText code = (EditText) duihuan.findViewById(R.id.duihuan_edit);
        code.setText("NO-SUCH-CODE");
        tap(duihuan, R.id.duihuan_image);
        assertEquals("该兑换码无效！", toast());
        code.setText("LDL-TEST-1");
        tap(duihuan, R.id.duihuan_image);
        assertEquals("您已订阅过领导力", toast());
    }
}
