/*
 * Posts notifications with the user icon, all default alerts and maximum priority, each under a
 * new id from a per-instance counter, and reports whether the app may show notifications at all.
 */
package com.dorretro.pns.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.valtaren.valtaren.R;

public class NotificationUtil {

    private NotificationManager manager;
    private Context mContext;
    /**
     * Incremented on each post, so notifications from one instance never replace each other; a new
     * instance starts again at 0 and replaces the one shown under that id.
     */
    private int id = 0;

    public NotificationUtil(Context context) {
        this.mContext = context;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(String title, String message, long timeStamp, PendingIntent pi) {
        Notification notification = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(timeStamp)
                .setSmallIcon(R.drawable.icon_user)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_user))
                .setContentIntent(pi)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
        manager.notify(id++, notification);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Delegates to NotificationManagerCompat, which reports whether the user has turned off
        // this app's notifications.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
