package com.belrorio.simalert;

import com.belrorio.simalert.model.Notification;

/**
 * Callbacks a screen implements to keep its Notification list matching stored data.
 */
public interface NotificationListDynamics {

	/**
	 * Inserts new Item
	 */
	public void onAddItem(Notification item);

	/**
	 * Edits an Item
	 */
	public void onUpdateItem(Notification item);

	/**
	 * Removes an Item
	 */
	public void onDeleteItem(Notification item);

	/**
	 * Removes all Items
	 */
	public void onDeleteAllItems();

}
