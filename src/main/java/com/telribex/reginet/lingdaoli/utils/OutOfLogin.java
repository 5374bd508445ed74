/*
 * Logging out here consists only of calling ActivityCollector.finishAll().
 */
package com.telribex.reginet.lingdaoli.utils;

import android.content.Context;

public class OutOfLogin {
    public static void outOfLogin(final Context context) {
        ActivityCollector.finishAll();
    }
}
