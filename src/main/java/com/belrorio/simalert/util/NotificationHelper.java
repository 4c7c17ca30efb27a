package com.belrorio.simalert.util;

import com.belrorio.simalert.model.Notification;

public class NotificationHelper {
	
	/**
	 * <p>
	 * It compares a new instance of Notification object with the previous one
	 * it stored, in order to know if it refers to a new notification or not.
	 * </p>
	 * 
	 * @param notification
	 * @param lastNotification
	 * @return true if it's a new notification, false other way
	 */
	
	public static boolean newNotification(Notification notification, Notification lastNotification) {
		// A notification is new when there is no previous one, when any text field or the id
		// differs, or when it was posted more than 1000 ms after the previous one. A null text
		// field throws NullPointerException.
		return (
				lastNotification == null ||
				!notification.getPackageName().equals(lastNotification.getPackageName()) ||
				!notification.getTitle().equals(lastNotification.getTitle()) ||
				!notification.getTextLines().equals(lastNotification.getTextLines()) ||
				!notification.getText().equals(lastNotification.getText()) ||
				!notification.getSubText().equals(lastNotification.getSubText()) ||
				!notification.getTickerText().equals(lastNotification.getTickerText()) ||
				notification.get_id() != lastNotification.get_id() ||
				notification.getPostTime() - lastNotification.getPostTime() > 1000
				);
	}
	
}
