package com.belrorio.simalert;

import com.belrorio.simalert.model.Service;

/**
 * Callbacks a screen implements to keep its Service list matching stored data.
 */
public interface ListDynamics {

	/**
	 * Inserts new Item
	 */
	public void onAddItem(Service item);

	/**
	 * Edits an Item
	 */
	public void onUpdateItem(Service item);

	/**
	 * Removes an Item
	 */
	public void onDeleteItem(Service item);

	/**
	 * Removes all Items
	 */
	public void onDeleteAllItems();

}
