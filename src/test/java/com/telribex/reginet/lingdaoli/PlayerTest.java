package com.telribex.reginet.lingdaoli;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.downloadlist.Downloadlist;
import com.telribex.reginet.lingdaoli.downloadlist.PlayerList;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.LingFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.fragment.LianxuFragment;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PiliangActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.PlayerActivity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.XiazaiActivity;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.utils.DBHelper;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;
import com.telribex.reginet.stubserver.Db;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        PlayerList.list.clear();
        Downloadlist.list.clear();
        // The device's part: it can play every article's audio (one minute long).
        for (Map<String, Object> row : AppHost.server.db.articles) {
            playable((String) row.get("audio_url"));
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        AppHost.stop();
    }

    private static void playable(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A subscriber of 领导力 opens the app and its 连续听 page. */
    private LianxuFragment lianxu() {
        Db.Account account = AppHost.login("13800000006", "secret");
        account.bought.add(1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        main = c.get();
        AppHost.settle();
        main.findViewById(R.id.main_activity_radio1).performClick(); // the subscription check
        AppHost.settle();
        main.findViewById(R.id.main_activity_radio2).performClick();
        AppHost.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LingFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof LianxuFragment) {
                        return (LianxuFragment) child;
                    }
                }
            }
        }
        throw new AssertionError("no 连续听 page");
    }

    private Db.Account account() {
        return AppHost.server.db.byPhone("13800000006");
    }

    private ListView list(LianxuFragment f) {
        return (ListView) f.getView().findViewById(R.id.lianxu_listView);
    }

    private LianxuEntity.DataBean item(ListView lv, int i) {
        return (LianxuEntity.DataBean) lv.getAdapter().getItem(i);
    }

    private View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Taps 下载 in a 连续听 row (after opening its button group). */
    private void download(View row) {
        row.findViewById(R.id.lianxu_item_button).performClick();
        row.findViewById(R.id.lianxu_item_xiazai).performClick();
    }

    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, started(cls));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LianxuEntity.DataBean> downloaded() {
        return new DBHelper(app).query();
    }

    @Test
    public void playerCommandsReachMyServiceAndTheScreenFollowsIt() {
        ListView lv = list(lianxu());
        LianxuEntity.DataBean first = item(lv, 0), second = item(lv, 1), fourth = item(lv, 3);
        lv.performItemClick(null, 0, 0);
        PlayerActivity p = open(PlayerActivity.class);
        assertEquals(5, PlayerList.list.size());
        assertEquals(DataSource.toDataSource(first.getAudio_url()), AppHost.mediaPlayer.getDataSource());
        // 01:00 is the player's duration, only a ServiceEvent brings it (the bean says 05:00).
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_total).equals("01:00")));
        assertEquals(first.getTitle(), text(p, R.id.player_name));
        // it starts once prepared; the next ServiceEvent says so
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_play).equals("暂停")));

        tap(p, R.id.player_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, AppHost.mediaPlayer.getState());
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_play).equals("播放")));
        SeekBar seekBar = (SeekBar) p.findViewById(R.id.player_seekbar);
        seekBar.setProgress(20000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20000, AppHost.mediaPlayer.getCurrentPositionRaw());
        tap(p, R.id.player_jin);
        assertEquals(35000, AppHost.mediaPlayer.getCurrentPositionRaw());
        tap(p, R.id.player_tui);
        assertEquals(20000, AppHost.mediaPlayer.getCurrentPositionRaw());
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_current).equals("00:20")));

        // 下一首 plays the next one and reports 20 s of 300 s heard.
        tap(p, R.id.player_xia);
        assertEquals(DataSource.toDataSource(second.getAudio_url()), AppHost.mediaPlayer.getDataSource());
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_name).equals(second.getTitle())));
        assertTrue(AppHost.waitFor(() -> account().progress.containsKey(first.getCid())));
        assertEquals(20000 / 300000.0, account().progress.get(first.getCid()), 0.0001);

        tap(p, R.id.player_list);
        ListView playList = (ListView) p.findViewById(R.id.player_listView);
        assertEquals(View.VISIBLE, playList.getVisibility());
        playList.performItemClick(null, 3, 3);
        assertEquals(DataSource.toDataSource(fourth.getAudio_url()), AppHost.mediaPlayer.getDataSource());
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_name).equals(fourth.getTitle())));

        tap(p, R.id.player_wengao);
        Intent wengao = started(ContentActivity.class);
        assertEquals(1, wengao.getIntExtra("tag", 0));
        assertEquals("" + fourth.getCid(), wengao.getStringExtra("id"));
    }

    @Test
    public void downloadedArticleLandsInTheDatabaseAndPlaysFromTheFile() {
        ListView lv = list(lianxu());
        LianxuEntity.DataBean first = item(lv, 0);
        download(row(lv, 0));
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> downloaded().size() == 1));
        LianxuEntity.DataBean saved = downloaded().get(0);
        assertEquals(first.getAudio_url(), saved.getAudio_url());
        assertEquals(first.getCid(), saved.getCid());
        File file = new File(saved.getPath());
        assertEquals(new File(app.getExternalCacheDir(), "music"), file.getParentFile());
        assertEquals(8044, file.length());
        assertTrue(Downloadlist.list.isEmpty());

        playable(saved.getPath());
        lv.performItemClick(null, 0, 0);
        open(PlayerActivity.class);
        assertEquals(DataSource.toDataSource(saved.getPath()), AppHost.mediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, AppHost.mediaPlayer.getState());
    }

    @Test
    public void batchDownloadCountsTheCheckedArticlesAndQueuesThem() {
        LianxuFragment f = lianxu();
        ListView lv = list(f);
        f.getView().findViewById(R.id.lianxu_xiazai).performClick();
        PiliangActivity pl = open(PiliangActivity.class);
        ListView plv = (ListView) pl.findViewById(R.id.piliang_listView);
        assertEquals(5, plv.getAdapter().getCount());
        for (int i : new int[]{0, 1, 2}) {
            ((CheckBox) plv.getAdapter().getView(i, null, plv).findViewById(R.id.piliang_item_check)).performClick();
        }
        assertEquals("已选中 3 条，共 9.0 MB", text(pl, R.id.piliang_tv));
        ((CheckBox) plv.getAdapter().getView(2, null, plv).findViewById(R.id.piliang_item_check)).performClick();
        assertEquals("已选中 2 条，共 5.0 MB", text(pl, R.id.piliang_tv));

        tap(pl, R.id.piliang_button);
        assertTrue(pl.isFinishing());
        assertEquals(2, Downloadlist.list.size());
        assertTrue(AppHost.waitFor(() -> downloaded().size() == 2));
        List<Integer> cids = new ArrayList<Integer>();
        for (LianxuEntity.DataBean b : downloaded()) {
            cids.add(b.getCid());
            assertTrue(new File(b.getPath()).isFile());
        }
        assertEquals(java.util.Arrays.asList(item(lv, 0).getCid(), item(lv, 1).getCid()), cids);
        assertTrue(Downloadlist.list.isEmpty());
    }

    @Test
    public void downloadsScreenListsBothTabsAndAFinishedDownloadLeaves() {
        ListView lv = list(lianxu());
        LianxuEntity.DataBean first = item(lv, 0);
        download(row(lv, 0));
        // 我的 → 已下载 while the download is still on its way (its service is not up yet).
        tap(main, R.id.main_activity_radio3);
        tap(main, R.id.mine_yixiazai);
        XiazaiActivity x = open(XiazaiActivity.class);
        assertTrue(AppHost.screenText(x).contains("暂无已下载的音频"));

        tap(x, R.id.xiazai_radio2);
        String screen = AppHost.screenText(x);
        assertTrue(screen, screen.contains(first.getTitle()) && screen.contains("正在下载") && screen.contains("05:00"));
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(x).contains("暂无下载任务")));
        assertFalse(AppHost.screenText(x).contains(first.getTitle()));
        assertEquals(1, downloaded().size());

        tap(x, R.id.xiazai_radio1);
        ListView done = (ListView) x.findViewById(R.id.yixiazai_listView);
        assertEquals(1, done.getAdapter().getCount());
        assertFalse(AppHost.screenText(x).contains("暂无已下载的音频"));
        playable(downloaded().get(0).getPath());
        done.performItemClick(null, 0, 0);
        PlayerActivity p = open(PlayerActivity.class);
        assertEquals(first.getTitle(), text(p, R.id.player_name));
        assertEquals(DataSource.toDataSource(downloaded().get(0).getPath()), AppHost.mediaPlayer.getDataSource());
        assertEquals(1, PlayerList.list.size());
    }

    @Test
    public void secondDownloadTapSaysQueuedOrAlreadyDownloadedAndContentNeedsLogin() {
        ListView lv = list(lianxu());
        String token = SaveOrDeletePrefrence.look(app, "token");
        View r1 = row(lv, 1);
        r1.findViewById(R.id.lianxu_item_xiangqing).performClick();
        ContentActivity c = open(ContentActivity.class);
        SaveOrDeletePrefrence.delete(app, "token");
        tap(c, R.id.act_content_xiazai);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(Downloadlist.list.isEmpty());

        SaveOrDeletePrefrence.save(app, "token", token);
        tap(c, R.id.act_content_xiazai);
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        tap(c, R.id.act_content_xiazai);
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        download(r1);
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Downloadlist.list.size());

        assertTrue(AppHost.waitFor(() -> downloaded().size() == 1));
        assertEquals(item(lv, 1).getCid(), downloaded().get(0).getCid());
        tap(c, R.id.act_content_xiazai);
        assertEquals("该文件已下载", ShadowToast.getTextOfLatestToast());
        r1.findViewById(R.id.lianxu_item_xiazai).performClick();
        assertEquals("该文件已下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloaded().size());
    }

    @Test
    public void aFailedDownloadLeavesTheQueueAndCanBeTriedAgain() {
        LianxuFragment f = lianxu();
        ListView lv = list(f);
        Map<String, Object> first = Db.find(AppHost.server.db.articles, "cid", item(lv, 0).getCid());
        AppHost.server.db.articles.remove(first); // its audio cannot be had for now
        download(row(lv, 0));
        assertTrue(AppHost.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Downloadlist.list.isEmpty());

        row(lv, 0).findViewById(R.id.lianxu_item_xiangqing).performClick();
        ContentActivity c = open(ContentActivity.class);
        c.findViewById(R.id.act_content_xiazai).performClick();
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Downloadlist.list.isEmpty());

        f.getView().findViewById(R.id.lianxu_xiazai).performClick();
        PiliangActivity pl = open(PiliangActivity.class);
        ListView plv = (ListView) pl.findViewById(R.id.piliang_listView);
        ((CheckBox) plv.getAdapter().getView(0, null, plv).findViewById(R.id.piliang_item_check)).performClick();
        ShadowToast.reset();
        tap(pl, R.id.piliang_button);
        assertTrue(AppHost.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Downloadlist.list.isEmpty());

        AppHost.server.db.articles.add(0, first);
        download(row(lv, 0));
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> downloaded().size() == 1));
    }

    @Test
    public void nextAndPreviousWrapAroundAndAFinishedTrackMovesOn() {
        SaveOrDeletePrefrence.save(app, "lastPlay", "1"); // a last play is stored: the service still starts
        ListView lv = list(lianxu());
        lv.performItemClick(null, 4, 4);
        PlayerActivity p = open(PlayerActivity.class);
        // the next one streams and takes 3 s to buffer: the screen is not held up meanwhile
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item(lv, 0).getAudio_url()), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        long before = SystemClock.uptimeMillis();
        tap(p, R.id.player_xia);
        assertTrue(SystemClock.uptimeMillis() - before < 3000);
        AppHost.idle(3000);
        assertEquals(ShadowMediaPlayer.State.STARTED, AppHost.mediaPlayer.getState());
        assertEquals(DataSource.toDataSource(item(lv, 0).getAudio_url()), AppHost.mediaPlayer.getDataSource());
        tap(p, R.id.player_shang);
        assertEquals(DataSource.toDataSource(item(lv, 4).getAudio_url()), AppHost.mediaPlayer.getDataSource());
        tap(p, R.id.player_shang);
        LianxuEntity.DataBean fourth = item(lv, 3);
        assertEquals(DataSource.toDataSource(fourth.getAudio_url()), AppHost.mediaPlayer.getDataSource());

        // Played to its end (60 s of 390 s): progress goes up and the next one starts.
        AppHost.idle(61000);
        assertEquals(DataSource.toDataSource(item(lv, 4).getAudio_url()), AppHost.mediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, AppHost.mediaPlayer.getState());
        assertTrue(AppHost.waitFor(() -> account().progress.containsKey(fourth.getCid())));
        assertEquals(60000 / 390000.0, account().progress.get(fourth.getCid()), 0.001);
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_name).equals(item(lv, 4).getTitle())));
    }

    @Test
    public void oldFlagShowsTheStoredTrackOrNothing() {
        AppHost.startMain();
        Intent old = new Intent(app, PlayerActivity.class).putExtra("flag", "old");
        PlayerActivity none = open(PlayerActivity.class, old);
        AppHost.idle(100);
        assertEquals("无正在播放的音频", text(none, R.id.player_name));
        tap(none, R.id.player_play);
        assertEquals("无正在播放的音频", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.IDLE, AppHost.mediaPlayer.getState());

        // What MyService stored when it last played (an earlier run of the app).
        Map<String, Object> row = AppHost.server.db.articles.get(2);
        Gson gson = new Gson();
        LianxuEntity.DataBean stored = gson.fromJson(gson.toJson(row), LianxuEntity.DataBean.class);
        new DBHelper(app).insert2(stored);
        PlayerActivity p = open(PlayerActivity.class, old);
        assertEquals(stored.getTitle(), text(p, R.id.player_name));
        assertEquals("06:00", text(p, R.id.player_total));
        assertEquals("播放", text(p, R.id.player_play));
        tap(p, R.id.player_play);
        assertEquals(DataSource.toDataSource(stored.getAudio_url()), AppHost.mediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, AppHost.mediaPlayer.getState());
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_total).equals("01:00")));
        assertTrue(AppHost.waitFor(() -> text(p, R.id.player_play).equals("暂停")));
    }
}
