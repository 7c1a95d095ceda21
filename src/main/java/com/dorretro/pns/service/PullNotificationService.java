/*
 * Polls the push-notification server every 3 seconds and shows each pulled item as a system
 * notification. It owns its own PNSManager. onStartCommand starts one pull and then schedules an
 * alarm that broadcasts the "notificationdestroy" action to BootReceiver, which starts the service
 * again. The listener registered in onCreate turns every received PushNotifyAps into a
 * notification that opens MainActivity with isFromNotification set to true.
 */
package com.dorretro.pns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.dorretro.pns.manager.NotificationUtil;
import com.dorretro.pns.manager.PNSManager;
import com.dorretro.pns.model.PushNotifyAps;
import com.dorretro.pns.receiver.BootReceiver;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.util.NetworkUitls;

import java.util.List;

/**
 * 定时拉取通知
 */
public class PullNotificationService extends Service {

    private NotificationUtil notificationUtil;
    private PNSManager pnsManager;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pnsManager = new PNSManager(this);
        // The listener runs only from an asynchronous pull response, which comes after onCreate
        // has finished, so notificationUtil is assigned by then even though it is created after
        // this registration.
        pnsManager.setOnReceiveNotificationListener(new PNSManager.OnReceiveNotificationListener() {
            @Override
            public void onReceive(List<PushNotifyAps> notifyApses) {
                for (PushNotifyAps notifyAps : notifyApses) {
                    // 带参数的pendingIntent跳转到MainActivity
                    Intent intent = new Intent(PullNotificationService.this, MainActivity.class);
                    intent.putExtra("isFromNotification", true);
                    // Every notification uses request code 0 and the same intent, so the system
                    // hands back the same PendingIntent each time.
                    PendingIntent pi = PendingIntent.getActivity(PullNotificationService.this, 0, intent, 0);

                    // Each item's alert supplies the title and body, and the time shown is the
                    // time of receipt on this device, not a server time.
                    notificationUtil.showNotification(notifyAps.getAlert().getTitle(), notifyAps.getAlert().getBody(), System.currentTimeMillis(), pi);
                }

            }
        });

        notificationUtil = new NotificationUtil(this);
    }

    @Override
    public void onDestroy() {
        // The broadcast uses the same action as the alarm, so BootReceiver restarts this service
        // after it is destroyed.
        Intent intent = new Intent("com.valtaren.valtaren.notificationdestroy");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pullNotification();
        AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        int duration = 3000;
        long triggerAtTime = SystemClock.elapsedRealtime() + duration;
        Intent i = new Intent(this, BootReceiver.class);
        i.setAction("com.valtaren.valtaren.notificationdestroy");
        PendingIntent pi = PendingIntent.getBroadcast(this,0,i,0);
        // Cancel-then-set keeps a single pending alarm about 3000 ms ahead, no matter how often
        // the service is started.
        manager.cancel (pi);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pi);
        return Service.START_STICKY;
    }

    private void pullNotification() {

        // The pulling flag prevents overlapping requests: a tick that comes while an earlier pull
        // is still waiting for its response is skipped.
        if (NetworkUitls.getInstance().isNetworkConnected(this) && !pnsManager.isPulling()) {
            pnsManager.pullNotifies();

        }
    }

}
