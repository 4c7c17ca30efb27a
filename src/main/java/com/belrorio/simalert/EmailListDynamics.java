package com.belrorio.simalert;

import com.belrorio.simalert.model.Email;

/**
 * Callbacks a screen implements to keep its Email list matching stored data.
 */
public interface EmailListDynamics {

	/**
	 * Inserts new Item
	 */
	public void onAddItem(Email item);

	/**
	 * Edits an Item
	 */
	public void onUpdateItem(Email item);

	/**
	 * Removes an Item
	 */
	public void onDeleteItem(Email item);

	/**
	 * Removes all Items
	 */
	public void onDeleteAllItems();

}
