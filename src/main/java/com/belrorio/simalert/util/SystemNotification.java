/*
 * Builds and posts a system notification from a title, text, icon name and optional tap Intent,
 * with flags for auto-cancel, sound and ongoing. A constructor fills the fields, then show()
 * resolves the icon by drawable name, wraps the Intent in a PendingIntent keyed by the id, and
 * posts through NotificationManager under that same id. A later show or cancelNotification with
 * the same id therefore replaces or removes it. Failures in show are printed and swallowed.
 */
package com.belrorio.simalert.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belrorio.simalert.R;

public class SystemNotification {
	
	boolean sound = true;
	boolean turnOnScreen = false;
	
	String title;
	String text;
	/**
	 * Serves both as the notify/cancel key and as the PendingIntent request code.
	 */
	int id = -1;
	/**
	 * Drawable resource name looked up at show time; only the constructor taking NotificationImage
	 * changes it.
	 */
	String image = "ic_launcher";
	Context context;
	Intent intent;
	String ticker = "Notification";
	boolean autoCancel = false;
	boolean ongoing = false;
	
	public SystemNotification(String NotificationTitle, String NotificationText, Context NotificationContext, int NotificationId, Intent NotificationIntent) {
		title = NotificationTitle;
		text = NotificationText;
		context = NotificationContext;
		id = NotificationId;
		intent = NotificationIntent;
	}
	
	public SystemNotification(String NotificationTitle, String NotificationText, Context NotificationContext, int NotificationId, Intent NotificationIntent, boolean autoCancel, boolean sound, boolean ongoing) {
		title = NotificationTitle;
		text = NotificationText;
		context = NotificationContext;
		id = NotificationId;
		intent = NotificationIntent;
		this.autoCancel = autoCancel;
		this.sound = sound;
		this.ongoing = ongoing;
	}
	
	public SystemNotification(String NotificationTitle, String NotificationText, String NotificationImage, Context NotificationContext, int NotificationId, Intent NotificationIntent) {
		title = NotificationTitle;
		text = NotificationText;
		image = NotificationImage;
		context = NotificationContext;
		id = NotificationId;
		intent = NotificationIntent;
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			PendingIntent contentIntent = null;
			
			// getIdentifier returns 0 when the name does not match a drawable in this package.
			int icon = context.getResources().getIdentifier("com.belrorio.simalert:drawable/" + image, null, null);
			long when = System.currentTimeMillis();
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// With the id as request code and FLAG_UPDATE_CURRENT, a matching pending intent from
			// an earlier show gets this intent's extras instead of keeping the old ones.
			if(intent != null) contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification.Builder builder = new Notification.Builder(context);
			
			// A null or empty title is replaced by the localized default and written back to the
			// field, so later show calls reuse it.
			if(!Globals.isValidValue(title)) title = Globals.getStringFromResources(R.string.notification, context);
			builder.setSmallIcon(icon).setTicker(ticker).setWhen(when).setAutoCancel(autoCancel).
			setOngoing(ongoing).setContentTitle(title);
			if(contentIntent != null) builder.setContentIntent(contentIntent);
			if(sound) builder.setSound(alarmSound);
			
			builder.setContentText(text);
			
			Notification notification = builder.build();
			
			// Posting with an id already shown updates that notification rather than adding a
			// second one.
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the notification posted under id; any failure is silently ignored.
	 */
	public static void cancelNotification(Context context, int id) {
		try {
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.cancel(id);
		} catch (Exception e) {
		}
	}
	
}
