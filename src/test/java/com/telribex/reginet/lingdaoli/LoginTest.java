/*
 * Robolectric tests that drive the app's sign-in screens against the stub server started by
 * AppHost: login by phone, registration and password reset with SMS codes, and WeChat login
 * followed by phone binding. Each test reaches a screen by clicking a view, then building the
 * activity from the intent the click queued, so the real navigation path is exercised. Helpers
 * that send requests (send, tapGetCode, the Intent overload of start) wait until the server
 * records a new request and then settle the main looper, so assertions read the finished state.
 * The stored "token" preference is the app-side result checked, and "defaul" is what it reads as
 * when nothing is stored.
 */
package com.telribex.reginet.lingdaoli;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.DengluActivity;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.SJDLActivity;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.SJZCActivity;
import com.telribex.reginet.lingdaoli.pro.denglu.ui.SZMMActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.XGMMActivity;
import com.telribex.reginet.lingdaoli.pro.mine.ui.XiugaiYZActivity;
import com.telribex.reginet.lingdaoli.ui.BangdingActivity;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.utils.MD5Jiami;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.lingdaoli.wxapi.WXEntryActivity;
import com.telribex.reginet.stubserver.Db;
import com.telribex.reginet.stubserver.LoginApi;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server per test, stopped again in tearDown, so accounts, sent codes and
        // request timestamps do not carry over between tests.
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void dengluOffersThreeWaysInAndClosesOnceALoginIsStored() {
        ActivityController<DengluActivity> denglu = openDenglu();
        String screen = AppHost.screenText(denglu.get());
        assertTrue(screen, screen.contains("微信登录") && screen.contains("手机号登录") && screen.contains("手机号注册"));
        click(denglu.get(), R.id.denglu_sjdenglu);
        assertNotNull(next(SJDLActivity.class));
        click(denglu.get(), R.id.denglu_sjzhuce);
        assertNotNull(next(SJZCActivity.class));

        // The first pause/resume, with no login stored yet, proves the screen stays open; only the
        // second one, after AppHost.login, finishes it.
        denglu.pause().resume();
        assertFalse(denglu.get().isFinishing());
        AppHost.login("13800000009", "secret");
        denglu.pause().resume();
        assertTrue(denglu.get().isFinishing());
    }

    @Test
    public void phoneLoginStoresTheTokenAndReportsTheDevice() {
        // The server keeps the MD5 of the password, so the plain "abc123" typed on screen must be
        // hashed by the app to match.
        Db.Account account = AppHost.server.db.createAccount("13800000001", MD5Jiami.md5("abc123"));
        ActivityController<DengluActivity> denglu = openDenglu();
        click(denglu.get(), R.id.denglu_sjdenglu);
        SJDLActivity sjdl = start(SJDLActivity.class);
        type(sjdl, R.id.denglu_sjdl1, "13800000001");
        type(sjdl, R.id.denglu_sjdl2, "abc123");
        send(sjdl, R.id.denglu_sjdl_button);

        assertEquals(account.token, token());
        // Besides the token, the login request must carry the device's push id, which the server
        // saves on the account.
        assertEquals(MyApp.getId(app), account.pushId);
        assertTrue(sjdl.isFinishing());
        denglu.pause().resume();
        assertTrue(denglu.get().isFinishing());
    }

    @Test
    public void registrationWithAnSmsCodeSetsThePasswordThatThenLogsIn() {
        ActivityController<DengluActivity> denglu = openDenglu();
        click(denglu.get(), R.id.denglu_sjzhuce);
        SJZCActivity sjzc = start(SJZCActivity.class);
        type(sjzc, R.id.denglu_sjzc1, "13800000002");
        tapGetCode(sjzc, R.id.denglu_sjzc2);
        assertEquals("验证码获取成功！", ShadowToast.getTextOfLatestToast());
        // Reads the code the stub server recorded for the phone, so the test types the real code
        // without intercepting the SMS.
        type(sjzc, R.id.denglu_sjzc2, String.valueOf(LoginApi.sentCode("13800000002")));
        click(sjzc, R.id.denglu_sjzc_button);
        assertTrue(sjzc.isFinishing());

        SZMMActivity szmm = start(SZMMActivity.class);
        type(szmm, R.id.denglu_sjdlmm1, "pw1234");
        type(szmm, R.id.denglu_sjdlmm2, "pw1234");
        send(szmm, R.id.denglu_sjdlmm_button);

        Db.Account account = AppHost.server.db.byPhone("13800000002");
        assertNotNull(account);
        assertEquals(account.token, token());
        assertEquals(MyApp.getId(app), account.pushId);
        assertTrue(szmm.isFinishing());
        // Deleting the stored token and logging in on screen proves the password set during
        // registration works on the server, not only that a token was stored.
        SaveOrDeletePrefrence.delete(app, "token");
        assertEquals(account.token, loginOnScreen("13800000002", "pw1234"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        Db.Account account = AppHost.server.db.createAccount("13800000003", MD5Jiami.md5("old111"));
        ActivityController<DengluActivity> denglu = openDenglu();
        click(denglu.get(), R.id.denglu_sjdenglu);
        SJDLActivity sjdl = start(SJDLActivity.class);
        click(sjdl, R.id.forget_pw);
        Intent intent = next(XiugaiYZActivity.class);
        // The "tag" extra "xg" marks the reset flow; the account screen in MineTest opens the same
        // activity with "zh".
        assertEquals("xg", intent.getStringExtra("tag"));
        XiugaiYZActivity yz = Robolectric.buildActivity(XiugaiYZActivity.class, intent).setup().get();
        type(yz, R.id.xgmm1, "13800000003");
        tapGetCode(yz, R.id.xgmm2);
        assertEquals("验证码获取成功!", ShadowToast.getTextOfLatestToast());
        type(yz, R.id.xgmm2, String.valueOf(LoginApi.sentCode("13800000003")));
        click(yz, R.id.xgmmyz_button);

        XGMMActivity xgmm = start(XGMMActivity.class);
        type(xgmm, R.id.xgmm1, "new222");
        type(xgmm, R.id.xgmm2, "new222");
        send(xgmm, R.id.xgmm_button);

        assertEquals(account.token, token());
        SaveOrDeletePrefrence.delete(app, "token");
        // The old password must now fail: no token is stored and the wrong-password toast is
        // shown.
        assertEquals("defaul", loginOnScreen("13800000003", "old111"));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals(account.token, loginOnScreen("13800000003", "new222"));
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsStraightIn() {
        ActivityController<DengluActivity> denglu = openDenglu();
        click(denglu.get(), R.id.denglu_weixin);
        // Tapping WeChat closes the login screen immediately; the rest of the flow comes back
        // through WXEntryActivity.
        assertTrue(denglu.get().isFinishing());

        // first sign-in: the WeChat account has no phone yet
        start(weChatAnswers("c0de1"));
        // An unbound WeChat account sends the user to BangdingActivity with the unionid, built by
        // the stub server as "wx-" plus the auth code, and a token passed as an extra rather than
        // stored.
        Intent intent = next(BangdingActivity.class);
        assertEquals("wx-c0de1", intent.getStringExtra("unionid"));
        String token = intent.getStringExtra("token");
        assertEquals("defaul", token());
        BangdingActivity bangding = Robolectric.buildActivity(BangdingActivity.class, intent).setup().get();
        // Back is refused until a phone is bound, so the activity stays open and shows the toast.
        bangding.onBackPressed();
        assertEquals("请绑定手机号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(bangding.isFinishing());
        type(bangding, R.id.xgmm1, "13800000004");
        tapGetCode(bangding, R.id.xgmm2);
        assertEquals("获取验证码成功！!", ShadowToast.getTextOfLatestToast());
        type(bangding, R.id.xgmm2, String.valueOf(LoginApi.sentCode("13800000004")));
        send(bangding, R.id.xgmmyz_button);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        // After binding, the token that arrived as an extra becomes the stored one and is also the
        // account's token on the server.
        assertEquals(token, token());
        assertTrue(bangding.isFinishing());
        Db.Account account = AppHost.server.db.byPhone("13800000004");
        assertEquals("wx-c0de1", account.unionid);
        assertEquals(token, account.token);

        // next sign-in: bound, so the token is stored at once
        SaveOrDeletePrefrence.delete(app, "token");
        // The same auth code again now resolves to a bound account, so the token is stored at once
        // and no binding screen is queued.
        WXEntryActivity entry = start(weChatAnswers("c0de1"));
        assertEquals(token, token());
        assertEquals(MyApp.getId(app), account.pushId);
        assertTrue(entry.isFinishing());
        assertNotStarted(BangdingActivity.class);
    }

    @Test
    public void phoneLoginMistakesStoreNothing() {
        AppHost.server.db.createAccount("13800000005", MD5Jiami.md5("right1"));
        SJDLActivity sjdl = Robolectric.buildActivity(SJDLActivity.class).setup().get();
        type(sjdl, R.id.denglu_sjdl1, "13800000005");
        // click rather than send: with the password empty the screen refuses locally and sends no
        // request, so answered would fail waiting for one.
        click(sjdl, R.id.denglu_sjdl_button);
        assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("defaul", loginOnScreen("13800000005", "wrong1"));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        // An unknown phone gets the same wrong-password toast as a wrong password, and still
        // nothing is stored.
        assertEquals("defaul", loginOnScreen("13900000000", "right1"));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationMistakesAreRefused() {
        AppHost.server.db.createAccount("13800000006", MD5Jiami.md5("x"));
        SJZCActivity sjzc = Robolectric.buildActivity(SJZCActivity.class).setup().get();
        // tap rather than tapGetCode, because with no phone typed nothing reaches the server.
        tap(sjzc, R.id.denglu_sjzc2);
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(sjzc, R.id.denglu_sjzc1, "12345");
        // tapGetCode asserts a request reached the server, so the malformed number is sent and
        // refused there.
        tapGetCode(sjzc, R.id.denglu_sjzc2);
        assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());
        type(sjzc, R.id.denglu_sjzc1, "13800000006");
        tapGetCode(sjzc, R.id.denglu_sjzc2);
        assertEquals("用户已经注册！", ShadowToast.getTextOfLatestToast());
        // An already registered phone gets no code recorded by the server.
        assertNull(LoginApi.sentCode("13800000006"));

        type(sjzc, R.id.denglu_sjzc1, "13800000007");
        tapGetCode(sjzc, R.id.denglu_sjzc2);
        click(sjzc, R.id.denglu_sjzc_button);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // A code containing a letter is refused by the screen itself, so click is used and
        // SZMMActivity is never queued.
        type(sjzc, R.id.denglu_sjzc2, "12a4");
        click(sjzc, R.id.denglu_sjzc_button);
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
        assertNotStarted(SZMMActivity.class);

        // the server checks the code: a wrong one is refused when the password is set
        type(sjzc, R.id.denglu_sjzc2, wrongCode("13800000007"));
        click(sjzc, R.id.denglu_sjzc_button);
        SZMMActivity szmm = start(SZMMActivity.class);
        type(szmm, R.id.denglu_sjdlmm1, "aaa111");
        type(szmm, R.id.denglu_sjdlmm2, "aaa112");
        // Mismatched passwords are refused locally without a request, hence click plus settle
        // instead of send.
        click(szmm, R.id.denglu_sjdlmm_button);
        AppHost.settle();
        assertEquals("密码不能为空且两次输入应一致", ShadowToast.getTextOfLatestToast());
        type(szmm, R.id.denglu_sjdlmm2, "aaa111");
        send(szmm, R.id.denglu_sjdlmm_button);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The server's refusal leaves no account, no stored token, and the password screen still
        // open.
        assertNull(AppHost.server.db.byPhone("13800000007"));
        assertEquals("defaul", token());
        assertFalse(szmm.isFinishing());
    }

    @Test
    public void resetAndBindingMistakesAreRefused() {
        AppHost.server.db.createAccount("13800000008", MD5Jiami.md5("keep01"));
        Intent xg = new Intent(app, XiugaiYZActivity.class).putExtra("tag", "xg");
        XiugaiYZActivity yz = Robolectric.buildActivity(XiugaiYZActivity.class, xg).setup().get();
        // "138" is too short for a phone number and is refused as a format error like "12345"
        // above.
        type(yz, R.id.xgmm1, "138");
        tapGetCode(yz, R.id.xgmm2);
        assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());
        type(yz, R.id.xgmm1, "13800000008");
        tapGetCode(yz, R.id.xgmm2);
        type(yz, R.id.xgmm2, wrongCode("13800000008"));
        click(yz, R.id.xgmmyz_button);
        XGMMActivity xgmm = start(XGMMActivity.class);
        type(xgmm, R.id.xgmm1, "new333");
        click(xgmm, R.id.xgmm_button);
        AppHost.settle();
        assertEquals("密码不能为空且两次输入应一致", ShadowToast.getTextOfLatestToast());
        type(xgmm, R.id.xgmm2, "new333");
        send(xgmm, R.id.xgmm_button);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(xgmm.isFinishing());
        // After the refused reset, the server still holds the MD5 of the original password.
        assertEquals(MD5Jiami.md5("keep01"), AppHost.server.db.byPhone("13800000008").password);

        // Built directly with made-up extras, since binding is refused before the token or unionid
        // would matter.
        Intent bind = new Intent(app, BangdingActivity.class).putExtra("unionid", "wx-x").putExtra("token", "t");
        BangdingActivity bangding = Robolectric.buildActivity(BangdingActivity.class, bind).setup().get();
        type(bangding, R.id.xgmm1, "13800000008");
        tapGetCode(bangding, R.id.xgmm2);
        assertEquals("该手机号已被注册,请更换其他手机号", ShadowToast.getTextOfLatestToast());
        type(bangding, R.id.xgmm2, "12a4");
        // send is used here, unlike the local "12a4" refusal on SJZCActivity, because
        // BangdingActivity sends the request and the server answers with the error.
        send(bangding, R.id.xgmmyz_button);
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("defaul", token());
    }

    /** 我的 → tap the avatar, as a logged-out user opens the login screen. */
    private ActivityController<DengluActivity> openDenglu() {
        // The avatar only opens the login screen when no login is stored; the Mine tab must be
        // selected first so its views are shown.
        MainActivity main = AppHost.startMain();
        main.findViewById(R.id.main_activity_radio3).performClick();
        AppHost.settle();
        main.findViewById(R.id.mine_touxiang).performClick();
        // next skips any earlier queued intents, such as ones started while MainActivity came up,
        // and builds DengluActivity from the avatar's intent.
        ActivityController<DengluActivity> denglu = Robolectric.buildActivity(DengluActivity.class, next(DengluActivity.class)).setup();
        AppHost.settle();
        return denglu;
    }

    /** Logs in on a fresh SJDLActivity; answers the stored token. */
    private String loginOnScreen(String phone, String password) {
        // Built without an intent, independent of any queued navigation, so it can be called
        // repeatedly within one test.
        SJDLActivity sjdl = Robolectric.buildActivity(SJDLActivity.class).setup().get();
        type(sjdl, R.id.denglu_sjdl1, phone);
        type(sjdl, R.id.denglu_sjdl2, password);
        send(sjdl, R.id.denglu_sjdl_button);
        // Returns whatever is stored afterwards, so a refused login returns the previous value,
        // "defaul" once the token was deleted.
        return token();
    }

    /**
     * WeChat's answer to the SendAuth.Req, sent the way WeChat sends it: the SDK's message channel
     * from WeChat's package to the app's .wxapi.WXEntryActivity, with the resp's bundle.
     */
    private Intent weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        // The response goes into the bundle as the SDK serialises it; the token key is added so
        // the message matches what the SDK's channel carries.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message sent through the SDK channel
        // appears to come from WeChat rather than from this app.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm"; // WeChat's
            }
        }, args));
        // Lets the SDK's queued start of WXEntryActivity run before its intent is looked up.
        AppHost.idle(100);
        return next(WXEntryActivity.class);
    }

    /** Android starts WXEntryActivity with WeChat's intent; it asks the server to log in. */
    private WXEntryActivity start(Intent intent) {
        // A one-element array holds the activity because the lambda cannot assign a local
        // variable.
        WXEntryActivity[] entry = new WXEntryActivity[1];
        // Creating WXEntryActivity sends the login request from its setup, so the build itself
        // runs inside answered.
        answered(() -> entry[0] = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get());
        return entry[0];
    }

    private <T extends Activity> T start(Class<T> cls) {
        // Builds from the queued intent so its extras reach the activity, then settles so requests
        // made on creation are answered.
        T activity = Robolectric.buildActivity(cls, next(cls)).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The next started activity's intent for cls (others before it are skipped). */
    private Intent next(Class<? extends Activity> cls) {
        Intent intent;
        // Intents are consumed as they are read: skipped ones are lost to later next or
        // assertNotStarted calls, and none matching throws an AssertionError.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private void assertNotStarted(Class<? extends Activity> cls) {
        Intent intent;
        // Drains the whole queue, so every intent queued since the last next is checked and none
        // is left behind.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(intent.toString(), intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()));
        }
    }

    /** Taps the 获取验证码 image and lets the server's answer arrive. */
    private static void tapGetCode(Activity activity, int id) {
        answered(() -> tap(activity, id));
    }

    /** Taps the right end of a DrawableEditText, where its 获取验证码 image is. */
    private static void tap(Activity activity, int id) {
        EditText edit = (EditText) activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at two pixels from the right edge and half the height is sent; no
        // ACTION_DOWN precedes it.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 2, edit.getHeight() / 2f, 0);
        edit.dispatchTouchEvent(up);
        // The obtained event comes from a shared pool and is returned to it after dispatch.
        up.recycle();
    }

    /** Clicks a view that sends a request, and lets the answers arrive. */
    private static void send(Activity activity, int id) {
        answered(() -> click(activity, id));
    }

    /** Runs action, waits until the server has answered a request, then settles. */
    private static void answered(Runnable action) {
        // The server's last request time is captured first, so only a request caused by action
        // counts; an action that sends nothing fails the assertion.
        long before = AppHost.server.lastRequestNanos;
        action.run();
        assertTrue("no request reached the server", AppHost.waitFor(() -> AppHost.server.lastRequestNanos != before));
        AppHost.settle();
    }

    /** A code other than the one sent to phone. */
    private static String wrongCode(String phone) {
        // Never equals the sent code c: c % 9000 + 1001 would need c minus its remainder to be
        // 1001, which is no multiple of 9000. For example, 4321 gives 5322 and 9500 gives 1501. A
        // code must already have been sent for phone, since the result is unboxed.
        return String.valueOf(LoginApi.sentCode(phone) % 9000 + 1001);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Asserts the view had a click listener, so a wrong id or an inactive view fails here and
        // not later.
        assertTrue(activity.findViewById(id).performClick());
    }

    private String token() {
        // Reads the stored token preference, which reads as "defaul" when absent.
        return SaveOrDeletePrefrence.look(app, "token");
    }
}
