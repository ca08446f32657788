/*
 * Runs a periodic background check for available updates and posts one notification that counts
 * them. startAlarm schedules repeating wakeups that start this service. Each start holds a partial
 * wake lock while an AppListTask fetches the app list. onTaskFinished then counts updates, shows
 * the notification, releases the lock and stops the service. cancelAlarm cancels that schedule by
 * rebuilding an equal PendingIntent.
 */
package com.telratro.store.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.telratro.store.LowApplication;
import com.telratro.store.LowPreferenceManager;
import com.telratro.store.R;
import com.telratro.store.notifications.UpdateNotification;
import com.telratro.store.tasks.AppListTask;

import java.util.List;

import org.holoeverywhere.preference.SharedPreferences;

public class NotificationService extends Service implements AppListTask.OnTaskListener {
    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created once per service instance and reused across later start
        // commands.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        }
        mWakeLock.acquire();
        try {
            AppListTask task = new AppListTask();
            task.setOnTaskFinishedListener(this);
            task.execute();
        }
        catch (Exception e) {
            // If starting the task throws, no callback will come to release the lock, so it is
            // released here.
            mWakeLock.release();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onTaskFinished(List<LowApplication> applications) {
        int count = 0;
        for (LowApplication application : applications) {
            if (application.isUpdate(this)) {
                count++;
            }
        }
        if (count > 0) {
            UpdateNotification notification = new UpdateNotification(this, R.id.update_notification);
            String title = getString(R.string.app_name);
            // The count picks the plural form and fills in the number, e.g. 3 selects the plural
            // entry formatted with 3.
            String message = getResources().getQuantityString(R.plurals.update_message, count, count);
            notification.setText(title, message);
            notification.show();
        }
        // Releasing the lock and stopping the service ends the work begun in onStartCommand.
        mWakeLock.release();
        stopSelf();
    }

    public static void startAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        SharedPreferences prefs = LowPreferenceManager.getSharedPreferences(context);
        Intent intent = new Intent(context, NotificationService.class);
        // Request code 0 and an intent for this service must match cancelAlarm, which rebuilds the
        // same PendingIntent to cancel it.
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        // The preference holds minutes as a string, defaulting to 1440; a non-numeric value makes
        // parseInt throw.
        int interval = Integer.parseInt(prefs.getString("update_interval_pref", "1440"));
        // The first trigger is now, then roughly every interval minutes; 1440 minutes gives
        // 86,400,000 ms, one day.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS * interval, pending);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        am.cancel(pending);
    }
}
