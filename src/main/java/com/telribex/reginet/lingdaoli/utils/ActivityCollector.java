/*
 * Holds a static list of live activities, which BaseActivity fills on create and empties on
 * destroy. finishAll finishes each one not already finishing, then clears the list.
 */
package com.telribex.reginet.lingdaoli.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：记录所有存活的 BaseActivity，finishAll 一次全部关闭。
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop walks a copy, so a removeActivity call reached through finish cannot change the
        // list mid-iteration and cause a ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing the list means pages whose onDestroy runs later find nothing to remove.
        activities.clear();
    }
}
