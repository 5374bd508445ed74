/*
 * Robolectric tests that start AppHost's server before each test and stop it afterwards. One test
 * opens MainActivity and checks the three tab labels. It also checks that the home list has one
 * row per column in the server's db and that two known column names are on screen. The other test
 * drives the main tabs, points HEADURL at an unreachable address, reloads the pages and destroys
 * MainActivity while the failures are still arriving.
 */
package com.telribex.reginet.lingdaoli;

import android.widget.ListView;
import android.widget.RadioButton;

import com.telribex.reginet.launcher.AppHost;
import com.telribex.reginet.lingdaoli.ui.MainActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server, so changes such as a bought column do not carry
        // over between tests.
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void startsWithThreeTabsAndTheHomePageHoldsTheServersColumns() {
        MainActivity main = AppHost.startMain();

        assertEquals("每日", ((RadioButton) main.findViewById(R.id.main_activity_radio1)).getText().toString());
        assertEquals("领导力", ((RadioButton) main.findViewById(R.id.main_activity_radio2)).getText().toString());
        assertEquals("我的", ((RadioButton) main.findViewById(R.id.main_activity_radio3)).getText().toString());
        ListView columns = (ListView) main.findViewById(R.id.day_listView1);
        // The row count is compared with the server's own column list, so the assertion follows
        // whatever columns the db holds; the two names checked below must be among them.
        assertEquals(AppHost.server.db.columns.size(), columns.getAdapter().getCount());
        String screen = AppHost.screenText(main);
        assertTrue(screen, screen.contains("高效沟通") && screen.contains("团队建设"));
    }

    /** Replies that arrive once the app is closed reach pages that are gone; they are dropped. */
    @Test
    public void repliesAfterTheAppIsClosedAreDropped() throws Exception {
        // Marks column 1 as bought for this account, so the 领导力 tab loads its pages the way it
        // does for a subscriber.
        AppHost.login("13800000001", "secret").bought.add(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        // Each tap is followed by AppHost.settle, so its requests are handled before the next
        // step.
        controller.get().findViewById(R.id.main_activity_radio1).performClick(); // the subscription check
        AppHost.settle();
        controller.get().findViewById(R.id.main_activity_radio2).performClick();
        AppHost.settle();
        // every page reloads on resume; the server cannot be reached, and the failures come late
        MyUrl.HEADURL = "http://127.0.0.1:1/";
        controller.pause().resume();
        // The sleep lets the failing requests start before the activity is destroyed, so their
        // failure messages are still pending afterwards.
        Thread.sleep(500);
        controller.pause().stop().destroy();
        // There is no assertion: the test passes as long as handling those late failure messages
        // after destroy throws nothing.
        AppHost.settle();
    }
}
