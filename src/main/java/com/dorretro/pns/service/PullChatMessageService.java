/*
 * Polls for chat messages every 3 seconds. Each onStartCommand runs one pull and then schedules an
 * exact alarm that broadcasts the "messagedestroy" action to BootReceiver. That broadcast restarts
 * this service, which repeats the cycle. A pull asks the shared ChatManager for messages newer
 * than the latest one stored locally for the logged-in patient, and the listener set up in
 * onCreate turns each receipt into a ChatMessageReceivedEvent on the default EventBus.
 */
package com.dorretro.pns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dorretro.pns.event.ChatMessageReceivedEvent;
import com.dorretro.pns.manager.ChatManager;
import com.dorretro.pns.model.Message;
import com.dorretro.pns.receiver.BootReceiver;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import org.litepal.crud.DataSupport;

/**
 * 定时拉取聊天消息
 */
public class PullChatMessageService extends Service {

    private static final String TAG = "PullMessage";
    private ChatManager chatManager;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "PullMessage onCreate");



        // ChatManager is obtained through getInstance, so its pulling state is shared with any
        // other holder of that instance rather than being private to this service.
        chatManager = ChatManager.getInstance(this);

        chatManager.setOnReceiveMessageListener(new ChatManager.OnReceiveMessageListener() {
            @Override
            public void onReceive() {
                EventBus.getDefault().post(new ChatMessageReceivedEvent());
            }
        });

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "PullMessage Destroy");
        // Broadcasting the same action that the alarm uses lets BootReceiver start this service
        // again after it is destroyed.
        Intent intent = new Intent("com.valtaren.valtaren.messagedestroy");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pullMessage();
        AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The delay is in milliseconds: 3000 ms puts the next pull about 3 seconds after this
        // start.
        int duration = 3000;
        long triggerAtTime = SystemClock.elapsedRealtime() + duration;
        Intent i = new Intent(this, BootReceiver.class);
        i.setAction("com.valtaren.valtaren.messagedestroy");
        PendingIntent pi = PendingIntent.getBroadcast(this,0,i,0);
        // Cancelling the matching PendingIntent first means a repeated start reschedules the alarm
        // instead of adding another; ELAPSED_REALTIME_WAKEUP lets it fire while the device sleeps.
        manager.cancel (pi);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pi);
        return Service.START_STICKY;
    }

    private void pullMessage() {
        // No pull happens when offline, logged out, or while ChatManager still has an earlier pull
        // outstanding; the alarm is rescheduled anyway.
        if (NetworkUitls.getInstance().isNetworkConnected(this) && AutoLogin.isLogin(this) && !chatManager.isPulling()) {

            User user = SPUtil.getUserCache(this);


            // 查询最晚一条消息
            Message message = DataSupport.select("createTime")
                    .where("toUserId = ?", "patient-" + user.getUserId())
                    .order("createTime desc")
                    .findFirst(Message.class);

            // The start time is one past the newest stored message. For example, a latest
            // createTime of 1000 pulls from 1001, so that message is not fetched again. An empty
            // local table gives 0, which pulls from the beginning.
            long startTime = 0;
            if (message == null)
                startTime = 0;
            else
                startTime = message.getCreateTime() + 1;

            // 拉取消息
            chatManager.simplyPullChatMessages("patient-" + user.getUserId(), startTime);
        }
    }
}
