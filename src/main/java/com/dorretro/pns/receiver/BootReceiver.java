/*
 * Restarts the polling services from broadcasts. The two destroy actions, sent both by the
 * services' own onDestroy and by their 3-second alarms, each restart only the matching service.
 * Any other action starts both services.
 */
package com.dorretro.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorretro.pns.service.PullChatMessageService;
import com.dorretro.pns.service.PullNotificationService;

public class BootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // This action is set on PullChatMessageService's alarm intent and on its onDestroy
        // broadcast, so each fires another pull cycle.
        if (intent.getAction().equals("com.valtaren.valtaren.messagedestroy")){
            Intent intentMessage = new Intent(context,PullChatMessageService.class);
            context.startService(intentMessage);
        }else if(intent.getAction().equals("com.valtaren.valtaren.notificationdestroy")){
            Intent intentNotify = new Intent(context,PullNotificationService.class);
            context.startService(intentNotify);
        }else {


        // Any action other than the two destroy actions, such as a boot broadcast, starts both
        // services together.
        Intent intentMessage = new Intent(context,PullChatMessageService.class);
        context.startService(intentMessage);
            Intent intentNotify = new Intent(context,PullNotificationService.class);
            context.startService(intentNotify);
        }
    }
}
