/*
 * While the static ISOPEN flag is set, each start command arms one exact wake-up alarm at the
 * static SETTIME and then moves SETTIME a day ahead, so repeated starts walk the alarm forward.
 * SETTIME is epoch milliseconds; at 0 the time is already past and the alarm fires at once.
 */
package com.valtaren.valtaren.temperature;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LongRuningService extends Service {
    public static long SETTIME;
    public static boolean ISOPEN =false;
    static{
        SETTIME = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(ISOPEN){
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
            // The same intent and request code yield the same PendingIntent, so each call replaces
            // the pending alarm rather than adding a second one.
            manager.setExact(AlarmManager.RTC_WAKEUP, SETTIME, pi);
            // Adds 86,400,000 ms only after scheduling, so the alarm just set uses the old value.
            SETTIME += 24 * 60 * 60 * 1000; // 全局自增
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
