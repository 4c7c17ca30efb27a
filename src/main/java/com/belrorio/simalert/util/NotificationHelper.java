package com.belrorio.simalert.util;

import com.belrorio.simalert.model.Notification;

public class NotificationHelper {
	
	/**
	 * <p>
	 * It compares a new instance of Notification object with the previous one
	 * it stored, in order to know if it refers to a new notification or not.
	 * </p>
	 * 
	 * @param newService
	 * @param lastService
	 * @return true if it's a new notification, false other way
	 */
	
	public static boolean newNotification(Notification newService, Notification lastService) {
		// A notification is new when there is no previous one, when any text field or the id
		// differs, or when it was posted more than 1000 ms after the previous one. A null text
		// field throws NullPointerException.
		return (
				lastService == null ||
				!newService.getPackageName().equals(lastService.getPackageName()) ||
				!newService.getTitle().equals(lastService.getTitle()) ||
				!newService.getTextLines().equals(lastService.getTextLines()) ||
				!newService.getText().equals(lastService.getText()) ||
				!newService.getSubText().equals(lastService.getSubText()) ||
				!newService.getTickerText().equals(lastService.getTickerText()) ||
				newService.get_id() != lastService.get_id() ||
				newService.getPostTime() - lastService.getPostTime() > 1000
				);
	}
	
}
