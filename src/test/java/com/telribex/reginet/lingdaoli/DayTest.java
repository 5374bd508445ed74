/*
 * Robolectric tests that drive the daily home tab of MainActivity, and the activities it starts,
 * against a stub server that each test starts for itself. Each test builds activities, clicks
 * views, list rows or popup options, and calls AppHost.settle() after each action before it
 * asserts. Navigation is followed by reading the started intent recorded on the shadow application
 * and launching that activity with the same intent. Assertions check on-screen text and toasts,
 * and also the stub server's Db records such as like counts, read counts, bought columns and
 * balances, which some tests also edit directly to set up state. PlayerList.list is a static list,
 * so it is cleared before and after every test to keep queued tracks from leaking into the next
 * one.
 */
package com.telribex.reginet.lingdaoli;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.day.ui.ShiDuActivity;
import com.telribex.reginet.lingdaoli.pro.day.ui.TougaoActivity;
import com.telribex.reginet.lingdaoli.pro.day.ui.WebviewActivity;
import com.telribex.reginet.lingdaoli.pro.day.ui.ZhuanDingActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.pro.mine.MineFragment;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.ui.SearchActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.stubserver.Db;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 每日 home tab and the screens it opens, run against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

    /**
     * The stub server's store; tests read expected values from it and check that app actions
     * changed it.
     */
    private Db db;
    /**
     * Set only by startHome; tests pause and resume it to rerun the home screen's resume-time
     * loading.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and keeps its Db, so expected values come from the same
        // store the app talks to.
        db = AppHost.startServer().db;
        // The list is static and outlives the test instance, so it is emptied before the test as
        // well as after it.
        PlayerList.list.clear();
    }

    @After
    public void tearDown() {
        PlayerList.list.clear();
        AppHost.stop();
    }

    private Db.Account login() {
        // Fixed credentials for the account the stub server holds; the returned account object is
        // later mutated directly by tests.
        Db.Account account = AppHost.login("13800000001", "123456");
        // Set after login, yet tests expect this name in the greeting and the submission author,
        // so those screens must read it from the server later.
        account.name = "小王";
        return account;
    }

    private MainActivity startHome() {
        // setup() takes the activity through create, start and resume, so the tab's first load has
        // begun.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        // Without this, the permission screen started at launch would be the first recorded start,
        // and nextIntent or the assertNull checks would see it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request
        return home.get();
    }

    /** The intent of the screen the app asked to start last; it must be a cls. */
    private Intent nextIntent(Class<?> cls) {
        // The recorded start is consumed here, so each launch can be checked only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** That screen, started as Android would. */
    private <T extends Activity> T open(Class<T> cls) {
        // Launching with the recorded intent passes its extras to onCreate exactly as the app sent
        // them.
        T activity = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
        AppHost.settle();
        return activity;
    }

    private static <V extends View> V view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built fresh from the adapter, and the position doubles as the id, which
        // is enough to reach the item click listener without any layout pass.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    private static void clickPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The option must be shown before the click and closed after it, so choosing it also
        // dismisses the popup.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    private LianxuEntity.DataBean article(int index) {
        Gson gson = new Gson();
        // A JSON round trip turns the server's map record into the app's entity with the same
        // field names, the shape used for queued or stored tracks.
        return gson.fromJson(gson.toJson(db.articles.get(index)), LianxuEntity.DataBean.class);
    }

    private static String toast() {
        // Only the newest toast is returned; an older toast with the same text can make an
        // assertion pass, hence the reset in the search test.
        return ShadowToast.getTextOfLatestToast();
    }

    // 1. carousel, columns, quotes paged to the end, greeting with the account's name
    @Test
    public void homePageFillsFromBackendAndPages() {
        login();
        MainActivity main = startHome();
        // Any of four greetings is accepted because the one shown depends on the time of day.
        assertTrue(text(main, R.id.day_welcome_text).matches("小王同学，(早上好|上午好|下午好|晚上好)"));
        // The carousel's first child is its ViewPager; getRealCount counts banners without the
        // looping copies.
        ViewPager pager = (ViewPager) ((RollPagerView) view(main, R.id.ling_vp)).getChildAt(0);
        assertEquals(3, ((LoopPagerAdapter) pager.getAdapter()).getRealCount());
        ListView columns = view(main, R.id.day_listView1);
        assertEquals(3, columns.getAdapter().getCount());
        View row = columns.getAdapter().getView(1, null, columns);
        assertEquals("高效沟通", ((TextView) row.findViewById(R.id.day_item_name)).getText().toString());
        assertEquals("99.00元/半年", ((TextView) row.findViewById(R.id.day_item_price)).getText().toString());
        ListView quotes = view(main, R.id.day_listView2);
        // The adapter counts the footer row, so one is subtracted; the first page holds five
        // quotes.
        assertEquals(5, quotes.getAdapter().getCount() - 1); // footer
        assertEquals("上拉加载更多...", text(main, R.id.load_more));
        ScrollView scroll = view(main, R.id.fragment_day_scroll);
        // Each pass scrolls past the bottom and releases a touch, the gesture that loads the next
        // page; three passes are expected to reach the end of db.quotes.
        for (int i = 0; i < 3; i++) {
            scroll.scrollTo(0, 100000);
            long now = SystemClock.uptimeMillis();
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            AppHost.settle();
        }
        assertEquals(db.quotes.size(), quotes.getAdapter().getCount() - 1);
        assertEquals("已无更多", text(main, R.id.load_more));
        // Resuming reloads the list from page one, dropping the extra pages.
        home.pause().resume(); // back on the tab: the list starts again at page 1
        AppHost.settle();
        assertEquals(5, quotes.getAdapter().getCount() - 1);
    }

    // 1. greeting without a login; an expired login clears the stored token and shows 我的
    @Test
    public void greetingLoggedOutAndExpiredLogin() {
        MainActivity main = startHome();
        assertTrue(text(main, R.id.day_welcome_text).startsWith("同学，"));

        // A token the stub server does not accept, so the resume-time request reports an expired
        // login.
        SaveOrDeletePrefrence.save(main, "token", "expired-token");
        home.pause().resume();
        AppHost.settle();
        assertEquals("登录超时！请重新登陆！", toast());
        // The token is removed, and look then returns its fallback value.
        assertEquals("defaul", SaveOrDeletePrefrence.look(main, "token"));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the 我的 fragment may be visible; every other fragment must be hidden.
            assertEquals(fragment instanceof MineFragment, fragment.isVisible());
        }
    }

    // 2. a carousel item opens its page; share sends the page to a WeChat chat
    @Test
    public void carouselOpensPageThatSharesToWeChat() {
        MainActivity main = startHome();
        RollPagerView roll = view(main, R.id.ling_vp);
        // The looping pager's position is reduced modulo the three banners, so position 301 maps
        // to banner 1.
        int index = ((ViewPager) roll.getChildAt(0)).getCurrentItem() % 3;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap on the current banner.
        roll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        roll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Map<String, Object> banner = db.banners.get(index);
        WebviewActivity web = open(WebviewActivity.class);
        assertEquals(banner.get("title"), text(web, R.id.webview_text));

        click(web, R.id.webView_fx);
        clickPopup(R.id.fenxiang_wx);
        // The first request the app handed to WeChat, as recorded by AppHost.
        SendMessageToWX.Req req = (SendMessageToWX.Req) AppHost.sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(banner.get("title"), req.message.title);
        // The shared link ends with the banner's id taken from the server record.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("id=" + Db.asInt(banner.get("id"))));
    }

    // 3. like and unlike a quote (type 1), then share it as a picture to WeChat moments
    @Test
    public void quoteLikeToggleAndPictureShare() {
        Db.Account account = login();
        MainActivity main = startHome();
        ListView quotes = view(main, R.id.day_listView2);
        View row = quotes.getAdapter().getView(0, null, quotes);
        CheckBox zan = row.findViewById(R.id.day_item_2_zan);
        Map<String, Object> quote = db.quotes.get(0);
        // Like count on the server before the click, used to check both the label and the stored
        // value.
        int before = Db.asInt(quote.get("false_zan"));

        zan.performClick();
        AppHost.settle();
        assertEquals(String.valueOf(before + 1), zan.getText().toString());
        assertEquals(before + 1, Db.asInt(quote.get("false_zan")));
        // Likes are stored as "type:id", and quotes are type 1.
        assertTrue(account.zans.contains("1:" + Db.asInt(quote.get("id"))));
        // Passing the old row as the convert view rebinds it, so the checked state and count must
        // come back from the data rather than the view.
        quotes.getAdapter().getView(0, row, quotes); // scrolled away and back: the row binds again
        assertTrue(zan.isChecked());
        assertEquals(String.valueOf(before + 1), zan.getText().toString());
        zan.performClick();
        AppHost.settle();
        assertEquals(before, Db.asInt(quote.get("false_zan")));
        // Unliking removes the entry, leaving the account with no likes.
        assertTrue(account.zans.isEmpty());

        row.findViewById(R.id.day_item_2_fen).performClick();
        clickPopup(R.id.fengxiang_wxpyq);
        SendMessageToWX.Req req = (SendMessageToWX.Req) AppHost.sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // A picture share must carry both the image bytes and a thumbnail.
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(req.message.thumbData.length > 0);
    }

    // 4. 投稿: all three fields required; the accepted quote shows at the top of the daily list
    @Test
    public void submissionJoinsDailyList() {
        login();
        MainActivity main = startHome();
        click(main, R.id.ling_tougao);
        // Pausing mirrors the submission screen covering home; the later resume reloads the list
        // and picks up the new quote.
        home.pause();
        TougaoActivity tougao = open(TougaoActivity.class);
        ((EditText) view(tougao, R.id.tg_content)).setText("知人者智，自知者明。");
        // Only the content is filled in, so the submission is refused.
        click(tougao, R.id.tg_tijiao);
        assertEquals("请输入完整信息！", toast());
        ((EditText) view(tougao, R.id.tg_laiyuan)).setText("道德经");
        ((EditText) view(tougao, R.id.tg_phone)).setText("13800000001");
        click(tougao, R.id.tg_tijiao);
        assertEquals("提交成功！", toast());
        // A successful submission closes the screen.
        assertTrue(tougao.isFinishing());

        home.resume();
        AppHost.settle();
        ListView quotes = view(main, R.id.day_listView2);
        View row = quotes.getAdapter().getView(0, null, quotes);
        assertEquals("知人者智，自知者明。", ((TextView) row.findViewById(R.id.day_item_2_content)).getText().toString());
        // The author line is a fixed prefix followed by the account's name.
        assertEquals("领导力读书会用户：小王", ((TextView) row.findViewById(R.id.day_item2_author)).getText().toString());
    }

    // 5. search: empty keyword refused; a paid article is found only once its column is bought, then opens
    @Test
    public void searchFindsOnlyReadableArticlesAndOpensOne() {
        MainActivity main = startHome();
        // The view with this id is what opens search from the home screen.
        click(main, R.id.lingdaoli_act_back);
        SearchActivity search = open(SearchActivity.class);
        // The keyword is still empty, so no search is sent.
        click(search, R.id.search_button);
        assertEquals("请输入关键词！", toast());
        ListView list = view(search, R.id.search_listView);
        ((EditText) view(search, R.id.search_edit)).setText("团队的节奏"); // cid 14, paid, column 3
        click(search, R.id.search_button);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("没有找到相关文章", toast());

        Db.Account account = login();
        // Clears the earlier toast so the next assertion sees only the new one.
        ShadowToast.reset();
        click(search, R.id.search_button);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("没有找到相关文章", toast());

        account.bought.add(3); // test-only: as a payment would
        click(search, R.id.search_button);
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        // The chosen article travels to ContentActivity as a serializable extra under this key.
        LianxuEntity.DataBean bean = (LianxuEntity.DataBean) nextIntent(ContentActivity.class).getSerializableExtra("LianxuEntity.DataBean");
        assertEquals(14, bean.getCid());
    }

    // 6. an unsubscribed column opens its subscribe page; buying pays from the balance
    @Test
    public void columnSubscribePageAndPurchase() {
        Db.Account account = login();
        account.bought.add(3); // bought earlier (test-only state)
        MainActivity main = startHome();
        ListView columns = view(main, R.id.day_listView1);
        // Row 2 is column 3, already bought, so its column screen opens directly.
        clickRow(columns, 2);
        assertEquals(3, nextIntent(LingdaoliActivity.class).getIntExtra("id", 0));

        // Row 1 is column 2, not bought, so its subscribe page opens instead.
        clickRow(columns, 1);
        ZhuanDingActivity page = open(ZhuanDingActivity.class);
        assertEquals("高效沟通", text(page, R.id.zd_name));
        assertEquals("99.00元/半年", text(page, R.id.zd_price));
        assertEquals(2, ((ListView) view(page, R.id.zd_listView)).getAdapter().getCount());
        click(page, R.id.zd_more);
        // 查看更多 opens the free-trial list for the same column id.
        assertEquals(2, nextIntent(ShiDuActivity.class).getIntExtra("sid", 0));

        click(page, R.id.zd_dingyue);
        // The balance cannot cover 99.00, so nothing is bought.
        assertEquals("订阅失败：余额不足，请先充值", toast());
        assertFalse(account.bought.contains(2));
        account.balance = 100; // test-only: nothing in the app credits a balance
        click(page, R.id.zd_dingyue);
        assertEquals("订阅成功！", toast());
        assertTrue(account.bought.contains(2));
        // 100 minus the 99.00 price leaves 1.0.
        assertEquals(1.0, account.balance, 0.001);
        // After buying, the app goes straight to the column it just opened.
        assertEquals(2, nextIntent(LingdaoliActivity.class).getIntExtra("id", 0));

        // The 领导力 tab checks whether column 1 is bought before showing it.
        click(main, R.id.main_activity_radio2); // 领导力 not bought: its subscribe page
        ZhuanDingActivity mainColumn = open(ZhuanDingActivity.class);
        assertEquals("领导力", text(mainColumn, R.id.zd_name));
    }

    // 7. free-trial list: a row counts a read and opens the article; a like stays; play needs a track
    @Test
    public void freeTrialListReadsAndPlays() {
        login();
        // The free-trial screen is started directly with column 1 rather than through the home
        // tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiDuActivity.class).putExtra("sid", 1);
        ShiDuActivity shiDu = Robolectric.buildActivity(ShiDuActivity.class, intent).setup().get();
        AppHost.settle();
        ListView list = view(shiDu, R.id.shi_du_listView);
        assertEquals(2, list.getAdapter().getCount());
        int reads = Db.asInt(db.articles.get(0).get("false_read_num"));
        clickRow(list, 0);
        // Clicking a row raises the article's read count on the server by exactly one.
        assertEquals(reads + 1, Db.asInt(db.articles.get(0).get("false_read_num")));
        assertEquals(1, ((LianxuEntity.DataBean) nextIntent(ContentActivity.class).getSerializableExtra("LianxuEntity.DataBean")).getCid());
        View row = list.getAdapter().getView(0, null, list);
        CheckBox zan = row.findViewById(R.id.shidu_item_zan);
        // The like count is read from the checkbox label itself.
        int likes = Integer.parseInt(zan.getText().toString());
        zan.performClick();
        AppHost.settle();
        list.getAdapter().getView(0, row, list); // scrolled away and back
        assertTrue(zan.isChecked());
        assertEquals(String.valueOf(likes + 1), zan.getText().toString());

        click(shiDu, R.id.shi_du_play);
        // Nothing is queued in PlayerList, so play shows a toast and starts nothing.
        assertEquals("无正在播放的音频", toast());
        PlayerList.list.add(article(0));
        click(shiDu, R.id.shi_du_play);
        // With a queued track, the player opens with flag "old".
        assertEquals("old", nextIntent(PlayerActivity.class).getStringExtra("flag"));
    }

    // 8. home play button: a toast with nothing to play, the player once a track is stored
    @Test
    public void homePlayButtonOpensPlayer() {
        MainActivity main = startHome();
        click(main, R.id.lingdaoli_acti_playbt);
        assertEquals("无正在播放的音频", toast());
        // No activity may start while nothing is stored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The home button looks for a track stored through DBHelper, not one queued in PlayerList.
        new DBHelper(main).insert2(article(0));
        click(main, R.id.lingdaoli_acti_playbt);
        assertEquals("old", nextIntent(PlayerActivity.class).getStringExtra("flag"));
    }

    // logged out: likes, 投稿 and subscribing ask for a login and change nothing
    @Test
    public void loggedOutActionsAskForLogin() {
        MainActivity main = startHome();
        ListView quotes = view(main, R.id.day_listView2);
        CheckBox zan = quotes.getAdapter().getView(0, null, quotes).findViewById(R.id.day_item_2_zan);
        zan.performClick();
        assertEquals("请登录！", toast());
        // The click is undone, so the checkbox stays unchecked.
        assertFalse(zan.isChecked());
        click(main, R.id.ling_tougao);
        assertEquals("请先登录！", toast());
        // The 投稿 screen is not started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Row 0 opens a subscribe page; subscribing then needs a login.
        clickRow((ListView) view(main, R.id.day_listView1), 0);
        ZhuanDingActivity page = open(ZhuanDingActivity.class);
        click(page, R.id.zd_dingyue);
        assertEquals("请先登录！", toast());
    }
}
