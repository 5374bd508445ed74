/*
 * Robolectric tests for the 领导力 tab, column pages, article pages with comments, and articles
 * opened from push, each run against a freshly started server db. Helpers log in a subscriber,
 * open the tab with the same taps a user makes and take the newest started intent. Other helpers
 * scroll a ScrollView to its bottom and open ContentActivity from an intent, and each step is
 * followed by AppHost.settle before anything is asserted. Assertions compare the screens with
 * values in db, such as titles looked up by cid, like counts, read counters and recorded likes.
 * Static state such as PlayerList.list and MyUrl.HEADURL is reset or restored inside the tests.
 */
package com.telribex.reginet.lingdaoli;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.PushDelivery;

import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.day.entity.DayListEntity1;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.LingFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.LianxuFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.MeiriFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LanmuShezhiActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LingdaoliActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.LiuyanActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PiliangActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.ui.SearchActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.stubserver.Db;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The 领导力 tab, column pages, article pages with comments and push-opened articles. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTest {

    private Db db;

    @Before
    public void setUp() throws Exception {
        // Keeping the db lets tests change the server's data directly, for example by removing a
        // column, and read back what the app wrote.
        db = AppHost.startServer().db;
        // PlayerList.list is a static list that outlives a test; clearing it keeps the counts of 5
        // and 1 asserted later from including earlier tests' entries.
        PlayerList.list.clear();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A logged-in account that subscribed the main column (set by the test, as payment would). */
    private Db.Account subscriber() {
        // The account is returned so tests can later inspect its zans or preset its progress.
        Db.Account account = AppHost.login("13900000005", "123456");
        account.bought.add(1);
        return account;
    }

    /** Opens the 领导力 tab as a user does: any tab tap runs the subscription check, then 领导力. */
    private LingFragment openLingTab() {
        MainActivity main = AppHost.startMain();
        // A settle after each tap lets the check's reply and the tab's loads arrive before the
        // next step and before the fragment is looked up.
        main.findViewById(R.id.main_activity_radio1).performClick();
        AppHost.settle();
        main.findViewById(R.id.main_activity_radio2).performClick();
        AppHost.settle();
        // The LingFragment is found by type among the activity's fragments, since its position in
        // the list is not fixed.
        return (LingFragment) find(main.getSupportFragmentManager().getFragments(), LingFragment.class);
    }

    private static Fragment find(java.util.List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        // A missing fragment fails the test with the class name instead of returning null to the
        // caller.
        fail("no " + cls.getSimpleName());
        // fail throws, so this return is never reached; it exists only because the method must
        // return a value.
        return null;
    }

    /** The activity the app started last (Robolectric hands them out newest first); forgets the older ones. */
    private static Intent last() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", last);
        // Each call removes one recorded intent, so the empty loop drains the rest, and the next
        // last() sees only activities started after this point.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return last;
    }

    private static void assertStarted(Intent intent, Class<?> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The user scrolls a page to its bottom and lifts the finger. */
    private static void scrollToBottom(ScrollView scroll) {
        // Scrolling to the child's full height goes past the end, and ScrollView stops at its
        // maximum offset; the ACTION_UP follows because the pages load more when the finger is
        // lifted, not while scrolling.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title(int cid) {
        // Looking titles up by cid ties the assertions to the server's data rather than to literal
        // strings.
        return (String) Db.find(db.articles, "cid", cid).get("title");
    }

    private static ContentActivity byId(int tag, String id) {
        // The article is given by "tag" and "id" extras, the same form the push path produces in
        // pushOpensTheArticle.
        return open(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("tag", tag).putExtra("id", id));
    }

    private static ContentActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, and the settle in open lets
        // its load requests finish.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    @Test
    public void lingTabShowsHeaderTwoTabsAndItsButtons() {
        subscriber();
        LingFragment ling = openLingTab();
        assertTrue(ling.isVisible());
        View view = ling.getView();
        final ImageView pic = (ImageView) view.findViewById(R.id.ling_pic);
        // The header image loads asynchronously, so the test polls until a drawable is set instead
        // of checking once.
        assertTrue("header image", AppHost.waitFor(() -> pic.getDrawable() != null));
        TabLayout tabs = (TabLayout) view.findViewById(R.id.ling_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("每日看", tabs.getTabAt(0).getText().toString());
        assertEquals("连续听", tabs.getTabAt(1).getText().toString());

        view.findViewById(R.id.ling_more).performClick();
        Intent intent = last();
        assertStarted(intent, LanmuShezhiActivity.class);
        assertEquals("special", intent.getStringExtra("tag"));
        LanmuShezhiActivity lanmu = Robolectric.buildActivity(LanmuShezhiActivity.class, intent).setup().get();
        // The column settings page loads WEBURL followed by the "special" tag it was started with.
        assertEquals(MyUrl.WEBURL + "special", shadowOf((WebView) lanmu.findViewById(R.id.lanmu_web)).getLastLoadedUrl());

        view.findViewById(R.id.lingdaoli_acti_playbt).performClick();
        // PlayerList was cleared in setUp, so the play button has nothing to resume and only shows
        // this toast.
        assertEquals("无正在播放的音频", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.lingdaoli_act_back).performClick();
        // In this tab, the button with the id lingdaoli_act_back starts SearchActivity.
        assertStarted(last(), SearchActivity.class);
    }

    @Test
    public void lingTabWithoutAMainColumnKeepsItsHeader() {
        subscriber();
        // Removing column sid 1 leaves the tab without its main column; the tab must still show,
        // with an empty header image.
        db.columns.remove(Db.find(db.columns, "sid", 1));
        LingFragment ling = openLingTab();
        assertTrue(ling.isVisible());
        assertNull(((ImageView) ling.getView().findViewById(R.id.ling_pic)).getDrawable());
    }

    @Test
    public void meiriListsPagesSortsLikesAndOpensArticles() {
        Db.Account account = subscriber();
        View view = find(openLingTab().getChildFragmentManager().getFragments(), MeiriFragment.class).getView();
        ListView list = (ListView) view.findViewById(R.id.meiri_listView);
        // The first page holds 5 articles; one scroll to the bottom adds 3 more for 8, and a
        // second scroll finds no more and shows "已无更多".
        assertEquals("已更新5篇文章", text(view, R.id.meiri_num));
        assertEquals(title(1), text(list.getChildAt(0), R.id.meiri_item_name));

        ScrollView scroll = (ScrollView) view.findViewById(R.id.meiri_scroll);
        scrollToBottom(scroll);
        assertEquals("已更新8篇文章", text(view, R.id.meiri_num));
        scrollToBottom(scroll);
        assertEquals("已无更多", text(view, R.id.load_more));

        // Switching the order reloads from the first page, so the count drops back to 5 and the
        // top row becomes cid 8.
        view.findViewById(R.id.meiri_daoxu).performClick();
        AppHost.settle();
        assertEquals("已更新5篇文章", text(view, R.id.meiri_num));
        View row = list.getChildAt(0);
        assertEquals(title(8), text(row, R.id.meiri_item_name));

        CheckBox zan = (CheckBox) row.findViewById(R.id.meiri_item_zan);
        // Liking raises the shown count from 17 to 18, and the server records the like as "2:8" in
        // the account's zans.
        assertEquals("17", zan.getText().toString());
        zan.performClick();
        AppHost.settle();
        assertTrue(account.zans.contains("2:8"));
        assertEquals("18", zan.getText().toString());
        // Binding the same row view again checks that the like state comes from the adapter's
        // data, not just from the old view.
        list.getAdapter().getView(0, row, list); // scrolled away and back: the row binds again
        assertTrue(zan.isChecked());
        assertEquals("18", zan.getText().toString());

        list.performItemClick(row, 0, 0);
        AppHost.settle();
        Intent intent = last();
        assertStarted(intent, ContentActivity.class);
        assertEquals(8, ((LianxuEntity.DataBean) intent.getSerializableExtra("LianxuEntity.DataBean")).getCid());
        // The item click also posted readArticle, and the server's read counter for article 8 now
        // reads 108.
        assertEquals(108, Db.asInt(Db.find(db.articles, "cid", 8).get("false_read_num")));
    }

    @Test
    public void lianxuShowsProgressMenuPlayerAndBatchDownload() {
        Db.Account account = subscriber();
        // A progress of 0.57 for article 3 should appear on its row as "57%".
        account.progress.put(3, 0.57);
        LingFragment ling = openLingTab();
        ((TabLayout) ling.getView().findViewById(R.id.ling_tablayout)).getTabAt(1).select();
        AppHost.settle();
        View view = find(ling.getChildFragmentManager().getFragments(), LianxuFragment.class).getView();
        ListView list = (ListView) view.findViewById(R.id.lianxu_listView);
        assertEquals("已更新5篇文章", text(view, R.id.lianxu_num));
        View row = list.getChildAt(2);
        assertEquals(title(3), text(row, R.id.lianxu_item_name));
        // The duration and size texts come from the server's data for article 3, formatted by the
        // row.
        assertEquals("06:00", text(row, R.id.lianxu_item_shichang));
        assertEquals("4.0 MB", text(row, R.id.lianxu_item_daxiao));
        assertEquals("57%", text(row, R.id.lianxu_item_bfb));

        row.findViewById(R.id.lianxu_item_button).performClick();
        // The row's button reveals its hidden button group, which holds the details entry used
        // next.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lianxu_item_buttonG).getVisibility());
        row.findViewById(R.id.lianxu_item_xiangqing).performClick();
        Intent intent = last();
        assertStarted(intent, ContentActivity.class);
        assertEquals(3, ((LianxuEntity.DataBean) intent.getSerializableExtra("LianxuEntity.DataBean")).getCid());

        list.performItemClick(list.getChildAt(0), 0, 0);
        intent = last();
        assertStarted(intent, PlayerActivity.class);
        assertEquals("new", intent.getStringExtra("flag"));
        assertEquals(1, ((LianxuEntity.DataBean) intent.getSerializableExtra("bean")).getCid());
        // Clicking a row queues all 5 loaded articles in PlayerList and starts the player with
        // flag "new" and the tapped one, cid 1.
        assertEquals(5, PlayerList.list.size());

        // page 2 fails, so the next lift at the bottom asks for it again
        String api = MyUrl.HEADURL;
        MyUrl.HEADURL = "http://127.0.0.1:1/"; // the server cannot be reached
        scrollToBottom((ScrollView) view.findViewById(R.id.lianxu_scroll));
        assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
        // HEADURL is restored before the next scroll, and because page 2 failed, this lift asks
        // for it again and the count reaches 8.
        MyUrl.HEADURL = api;
        scrollToBottom((ScrollView) view.findViewById(R.id.lianxu_scroll));
        assertEquals("已更新8篇文章", text(view, R.id.lianxu_num));
        view.findViewById(R.id.lianxu_xiazai).performClick();
        intent = last();
        assertStarted(intent, PiliangActivity.class);
        // Batch download receives the whole list of 8 loaded articles, not just the first page.
        assertEquals(8, ((LianxuEntity) intent.getSerializableExtra("bean")).getData().size());

        // the order is switched and back before the first answer came: only the last one counts
        view.findViewById(R.id.lianxu_daoxu).performClick();
        view.findViewById(R.id.lianxu_daoxu).performClick();
        // Both taps happen before this settle, so two reloads are in flight; the result must be
        // the original order, 5 articles with cid 1 on top.
        AppHost.settle();
        assertEquals("已更新5篇文章", text(view, R.id.lianxu_num));
        assertEquals(title(1), text(list.getChildAt(0), R.id.lianxu_item_name));
    }

    @Test
    public void boughtColumnOpensItsOwnPage() {
        Db.Account account = AppHost.login("13900000006", "123456");
        // This account has bought only column 2, not the main column.
        account.bought.add(2);
        MainActivity main = AppHost.startMain();
        ListView columns = (ListView) main.findViewById(R.id.day_listView1);
        int position = -1;
        // The position is found by sid because the row order comes from the server.
        for (int i = 0; i < columns.getCount(); i++) {
            if (((DayListEntity1.DataBean) columns.getItemAtPosition(i)).getSid() == 2) {
                position = i;
            }
        }
        // A bought column opens its own LingdaoliActivity rather than switching to the 领导力 tab.
        columns.performItemClick(columns.getChildAt(position), position, position);
        Intent intent = last();
        assertStarted(intent, LingdaoliActivity.class);
        LingdaoliActivity page = Robolectric.buildActivity(LingdaoliActivity.class, intent).setup().get();
        AppHost.settle();
        assertEquals("高效沟通", text(page.getWindow().getDecorView(), R.id.lingdaoli_act_title));
        assertEquals(2, ((TabLayout) page.findViewById(R.id.lingdaoli_act_tablayout)).getTabCount());
        View meiri = find(page.getSupportFragmentManager().getFragments(), MeiriFragment.class).getView();
        // Column 2 holds 3 articles, and its daily list starts with cid 9.
        assertEquals("已更新3篇文章", text(meiri, R.id.meiri_num));
        assertEquals(title(9), text(((ListView) meiri.findViewById(R.id.meiri_listView)).getChildAt(0), R.id.meiri_item_name));
        View lianxu = find(page.getSupportFragmentManager().getFragments(), LianxuFragment.class).getView();
        assertEquals("已更新3篇文章", text(lianxu, R.id.lianxu_num));

        page.findViewById(R.id.lingdaoli_acti_playbt).performClick();
        assertEquals("无正在播放的音频", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.lingdaoli_act_back).performClick();
        // On this page, the button with the id lingdaoli_act_back finishes the page instead of
        // opening search.
        assertTrue(page.isFinishing());
    }

    @Test
    public void articlePageShowsCommentsFontLikeCommentAndPlay() {
        Db.Account account = subscriber();
        View meiri = find(openLingTab().getChildFragmentManager().getFragments(), MeiriFragment.class).getView();
        ListView rows = (ListView) meiri.findViewById(R.id.meiri_listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent fromRow = last();
        ContentActivity page = open(fromRow);
        View root = page.getWindow().getDecorView();
        assertEquals("授权的艺术", text(root, R.id.act_content_allname));
        assertEquals("王老师", text(root, R.id.act_content_name));
        assertEquals("05:00", text(root, R.id.act_content_play_shichang));
        assertEquals("2.0 MB", text(root, R.id.act_content_daxiao));
        assertTrue(text(root, R.id.act_content_content).startsWith("《授权的艺术》正文"));

        ListView comments = (ListView) page.findViewById(R.id.ping_list);
        // The adapter holds one row more than the comments, so getCount minus 1 is the comment
        // count; the first page has 5 comments, with "读者6" first.
        assertEquals(5, comments.getAdapter().getCount() - 1);
        assertEquals("读者6", text(comments.getChildAt(0), R.id.ping_item_name));
        scrollToBottom((ScrollView) page.findViewById(R.id.content_scrollView));
        // The next page adds one comment for 6 in all, and the scroll after that finds no more.
        assertEquals(6, comments.getAdapter().getCount() - 1);
        scrollToBottom((ScrollView) page.findViewById(R.id.content_scrollView));
        assertEquals("已无更多", text(root, R.id.load_more));

        page.findViewById(R.id.act_content_zihao).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popup_jia).performClick();
        popup.getContentView().findViewById(R.id.popup_jia).performClick();
        // After two taps on popup_jia the popup reads 16, and the article text becomes 16 sp,
        // converted to pixels with scaledDensity.
        assertEquals("16", text(popup.getContentView(), R.id.popup_tv));
        float sp = page.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(16 * sp, ((TextView) page.findViewById(R.id.act_content_content)).getTextSize(), 0.01);

        page.findViewById(R.id.act_content_zan).performClick();
        AppHost.settle();
        // The article like is recorded as "2:1" for article 1, and the shown count becomes 11.
        assertTrue(account.zans.contains("2:1"));
        assertEquals("11", text(root, R.id.act_content_zan));

        page.findViewById(R.id.act_content_liuyan).performClick();
        Intent intent = last();
        assertStarted(intent, LiuyanActivity.class);
        LiuyanActivity liuyan = Robolectric.buildActivity(LiuyanActivity.class, intent).setup().get();
        ((EditText) liuyan.findViewById(R.id.liuyan_edit)).setText("说得好，马上试试授权。");
        liuyan.findViewById(R.id.liuyan_fasong).performClick();
        AppHost.settle();
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertTrue(liuyan.isFinishing());
        // Opening the same intent again reloads the comments, and the new comment comes first.
        ContentActivity again = open(fromRow);
        View first = ((ListView) again.findViewById(R.id.ping_list)).getChildAt(0);
        assertEquals("说得好，马上试试授权。", text(first, R.id.ping_item_content));

        page.findViewById(R.id.lingdaoli_acti_playbt).performClick();
        intent = last();
        assertStarted(intent, PlayerActivity.class);
        assertEquals("new", intent.getStringExtra("flag"));
        assertEquals(1, ((LianxuEntity.DataBean) intent.getSerializableExtra("bean")).getCid());
        // Playing from the article page queues only that one article in PlayerList.
        assertEquals(1, PlayerList.list.size());
    }

    @Test
    public void pushOpensTheArticle() {
        subscriber();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PushDelivery.message(app, "{\"id\":\"5\"}"));
        // Idling lets the app handle the pushed message before the notification is opened.
        AppHost.idle(100);
        assertTrue(PushDelivery.openNotification(app, "{\"id\":\"3\"}")); // a notification names its own article
        AppHost.idle(100);
        Intent intent = last();
        assertStarted(intent, ContentActivity.class);
        // The push path starts ContentActivity with tag 2 and the article id as a String extra.
        assertEquals(2, intent.getIntExtra("tag", 0));
        assertEquals("3", intent.getStringExtra("id"));
        ContentActivity page = open(intent);
        assertEquals(title(3), text(page.getWindow().getDecorView(), R.id.act_content_allname));
        // The article's comments fit in one page, so the footer already reads "已无更多".
        assertEquals("已无更多", text(page.getWindow().getDecorView(), R.id.load_more));
    }

    @Test
    public void articleFailuresAndLoggedOutActions() {
        // Logged out: a paid article is refused (code 0), so the page stays empty and asks no comments.
        ContentActivity paid = byId(2, "3");
        // A refused article leaves the title empty, and the adapter holds only its extra row, so
        // no comments were requested.
        assertEquals("", text(paid.getWindow().getDecorView(), R.id.act_content_allname));
        assertEquals(0, ((ListView) paid.findViewById(R.id.ping_list)).getAdapter().getCount() - 1);
        ContentActivity missing = byId(1, "999");
        assertEquals("", text(missing.getWindow().getDecorView(), R.id.act_content_allname));
        // An id with no article also hides the play area.
        assertEquals(View.GONE, missing.findViewById(R.id.act_content_play).getVisibility());
        missing.findViewById(R.id.act_content_liuyan).performClick(); // no article to comment on
        assertEquals("文章还没有加载！", ShadowToast.getTextOfLatestToast());
        // Nothing was started, because the comment button refused without a loaded article.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A free article opens logged out; like, share and comment ask for a login first.
        ContentActivity free = byId(2, "2");
        assertEquals(title(2), text(free.getWindow().getDecorView(), R.id.act_content_allname));
        CheckBox zan = (CheckBox) free.findViewById(R.id.act_content_zan);
        zan.performClick();
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        // A logged-out like is refused before anything is sent: the count stays 11 and the box
        // stays unchecked.
        assertEquals("11", zan.getText().toString());
        assertTrue(!zan.isChecked());
        free.findViewById(R.id.act_content_friend).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        free.findViewById(R.id.act_content_liuyan).performClick();
        // The comment button still opens LiuyanActivity when logged out; the login check happens
        // when sending.
        LiuyanActivity liuyan = Robolectric.buildActivity(LiuyanActivity.class, last()).setup().get();
        ((EditText) liuyan.findViewById(R.id.liuyan_edit)).setText("想留言");
        liuyan.findViewById(R.id.liuyan_fasong).performClick();
        AppHost.settle();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // After the refusal the comment page stays open, so the typed text is not lost.
        assertTrue(!liuyan.isFinishing());
    }
}
