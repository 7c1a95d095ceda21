/*
 * Handles the reminder alarm broadcast. While LongRuningService.ISOPEN is set, it posts a
 * notification that opens MainActivity and starts LongRuningService again; otherwise it stops that
 * service. ActivitySetTip sets the flag, so a broadcast arriving after the switch is turned off
 * only stops the service.
 */
package com.valtaren.valtaren.temperature;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (LongRuningService.ISOPEN) {
			// 创建通知
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon_user).setTicker("今天你测体温了吗？").setContentTitle("慧疗")
					.setContentText("今天你测体温了吗？").setContentIntent(pendingIntent).build();
			// Auto-cancel removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL; // 设置默认一切效果
			// The fixed id 1 makes each reminder replace the previous one instead of stacking.
			manager.notify(1, notification);

			// 开启后台服务
			Intent serviceIntent = new Intent(context, LongRuningService.class);
			context.startService(serviceIntent);
		} else {
			Intent serviceIntent = new Intent(context, LongRuningService.class);
			context.stopService(serviceIntent);
		}
	}
}
