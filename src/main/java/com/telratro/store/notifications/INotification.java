/*
 * Base for status-bar notifications posted under a fixed int id. The Notification is built once,
 * on the first show or hide, by the subclass's onCreateNotification from mTitle and mMessage.
 * setText must therefore come before that first build; later calls don't rebuild it. show attaches
 * a content intent and posts under mId, and hide cancels that id and the intent.
 */
package com.telratro.store.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telratro.store.activities.MainActivity;

public abstract class INotification {
	protected int mId;
	protected Context mContext;
	protected Notification mNotification;
	protected NotificationManager mNotificationManager;
	
	protected PendingIntent mContentIntent = null;
	protected String mTitle = null, mMessage = null;
	
	public INotification(Context context, int id) {
		mContext = context;
		mId = id;
		
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Builds at most once, so later shows reuse the same Notification object.
	 */
	private void createNotification() {
		if(mNotification == null)
			mNotification = onCreateNotification(mContext);
	}
	
	protected void show(PendingIntent pendingIntent) {
		createNotification();
		
		mContentIntent = pendingIntent;
		mNotification.contentIntent = mContentIntent;
		
		mNotificationManager.notify(mId, mNotification);
	}
	
	protected abstract Notification onCreateNotification(Context context);
	
	public Notification getNotification() {
		return mNotification;
	}
	
	public void setText(String title, String message) {
		mTitle = title;
		mMessage = message;
	}

	public void show() {
		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		// The content intent opens MainActivity, with request code 0 and no flags.
		show(PendingIntent.getActivity(mContext, 0, notificationIntent, 0));
	}
	
	public void hide() {
		createNotification();
		
		mNotificationManager.cancel(mId);
		if(mContentIntent != null) {
			// Cancelling the PendingIntent stops it being fired later; clearing it makes a second
			// hide skip this step.
			mContentIntent.cancel();
			mContentIntent = null;
		}
	}
	
	public static void hide(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, not just one id.
		if(notificationManager != null)
			notificationManager.cancelAll();
	}
}
