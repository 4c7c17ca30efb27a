/*
 * Callback contract for reacting when a Service item is added, updated, deleted, or all items are
 * cleared.
 */
package com.belrorio.simalert.util;

import com.belrorio.simalert.model.Service;

public interface ListDynamics {
	public void onAddItem(Service service);
	public void onUpdateItem(Service service);
	public void onDeleteItem(Service service);
	public void onDeleteAllItems();
}
