/*
 * The start: runs the app in its host, Robolectric, against the stand-in backend, and prints
 * what the screen shows. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.telribex.reginet.launcher;

import com.telribex.reginet.lingdaoli.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        MainActivity main = AppHost.startMain();
        System.out.println("==== 屏幕内容 ====");
        System.out.println(AppHost.screenText(main));
    }

    @After
    public void stop() {
        AppHost.stop();
    }
}
