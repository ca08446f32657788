/*
 * Builds an update notification from the title and message set before the first show, using the
 * launcher icon and no default sound, vibration or lights.
 */
package com.telratro.store.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telratro.store.R;

public class UpdateNotification extends INotification {
	public UpdateNotification(Context context, int id) {
		super(context, id);
	}
	
	@Override
	protected Notification onCreateNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(mTitle);
		builder.setContentText(mMessage);
		builder.setDefaults(0);
		builder.setSmallIcon(R.drawable.ic_launcher);
		// Auto-cancel removes the notification when the user taps it; the flag is also set on the
		// built notification below.
		builder.setAutoCancel(true);
		Notification notification = builder.build();
		
		// Set flags
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		return notification;
	}
}
