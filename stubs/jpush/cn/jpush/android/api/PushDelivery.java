/*
 * Part of the JPush stand-in (see JPushInterface): the push service's side on the device. A
 * message or an opened notification reaches the app as the broadcast JPush sends (its action,
 * the app's package as category), unless push is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class PushDelivery {

    /** A custom message with its extras (JSON); answers whether it was delivered. */
    public static boolean message(Context context, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return send(context, intent);
    }

    /** The user opened the notification; answers whether it was delivered. */
    public static boolean openNotification(Context context, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return send(context, intent);
    }

    private static boolean send(Context context, Intent intent) {
        if (JPushInterface.getRegistrationID(context).isEmpty() || JPushInterface.isPushStopped(context)) {
            return false;
        }
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
