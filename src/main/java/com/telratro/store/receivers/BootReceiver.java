/*
 * Reacts to any broadcast it is registered for by scheduling the repeating update check through
 * NotificationService.
 */
package com.telratro.store.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratro.store.services.NotificationService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.startAlarm(context);
    }
}
