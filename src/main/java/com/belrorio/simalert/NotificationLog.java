/*
 * Lists the notifications stored through NotificationDAO. The list is reloaded on a background
 * task in onCreate and again each time a broadcast with the NEW_NOTIFICATION action arrives. The
 * loaded list is held in mListNotifications, which the inner adapter reads on every call, so each
 * path that replaces or changes it then notifies the adapter. A long press on a row and the
 * delete-all menu item both confirm in a dialog before deleting through the DAO. onDestroy
 * unregisters the receiver, cancels the latest load and closes the DAO, in that order.
 */
package com.belrorio.simalert;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.simalert.dao.NotificationDAO;
import com.belrorio.simalert.model.Notification;
import com.belrorio.simalert.util.DateHelper;
import com.belrorio.simalert.util.Globals;
import com.belrorio.simalert.util.TaskHelper;

import java.util.List;

/**
 * Notification log activity
 *
 */
public class NotificationLog extends ListActivity implements ActivityDynamics, NotificationListDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "NotificationLog";

	/**
	 * Public and static so other code can read it. This class only ever sets it to true, after
	 * each single or full delete.
	 */
	public static boolean dataSetChanged = false;

	// List
	private List<Notification> mListNotifications;
	/**
	 * Opened in onCreate and closed in releaseResources. Between those points it is used both on
	 * the main thread and from the load task's background thread.
	 */
	private NotificationDAO mNotificationDAO;
	private BroadcastReceiver notificationReceiver;
	/**
	 * Set only by setProgressDialog(true); dismissProgressDialog checks it for null, so it can be
	 * called before any dialog exists.
	 */
	private ProgressDialog pDialog;
	
	Activity activity;
	Resources res;
	
	// Default icon
	int notificationIconDefault;

	// Tasks
	LoadNotificationList loadNotificationList = null;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {		
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the style
		setActionBarCustomStyle("light_blue");
		setContentView(R.layout.main);

		registerForContextMenu(getListView());

		// Broadcast Receiver and Filter
		notificationReceiver = new Receiver();
		IntentFilter notificationFilter = new IntentFilter("com.belrorio.simalert.NEW_NOTIFICATION");
		// This registers the action string that Receiver.onReceive matches on. Each broadcast then
		// starts a fresh load until releaseResources unregisters the receiver.
		registerReceiver(notificationReceiver, notificationFilter);

		activity = this;
		res = getResources();

		String drawableName = "com.belrorio.simalert:drawable/ic_info_black_18dp";
		// The name is fully qualified as package:type/entry, so getIdentifier needs no type or
		// package arguments. It returns 0 when no such drawable exists.
		notificationIconDefault = res.getIdentifier(drawableName, null, null);
		
        // Loads database
        mNotificationDAO = new NotificationDAO(this);
        
        // init is true here so that the first completed load scrolls to the last row.
        loadList(true);
        
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
	}

	/**
	 * Each call overwrites loadNotificationList, so releaseResources cancels only the most
	 * recently started task.
	 */
	private void loadList(boolean init) {
		// Loads notification list
        loadNotificationList = new LoadNotificationList(init); 
		TaskHelper.execute(loadNotificationList, "SERIAL_EXECUTOR");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * true builds and shows a new non-cancelable dialog on every call; false dismisses the current
	 * one. Exceptions are only logged.
	 */
	public void setProgressDialog(boolean isLoading){
		try {
			if (isLoading){
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}else{
				dismissProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog(){
		try {
			// Checking isShowing lets this run from onStop and from setProgressDialog(false)
			// without failing when nothing is on screen.
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The position indexes mListNotifications directly, as getItem does. Returning true consumes
	 * the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Notification clickedNotification = mListNotifications.get(position);
        showDeleteDialogConfirmation(clickedNotification);
        return true;
	}
	
	/**
	 * Shows dialog confirmation for delete existing notification
	 * 
	 */
	private void showDeleteDialogConfirmation(final Notification clickedNotification) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Only the positive button deletes. The neutral button only closes the dialog.
		alertDialogBuilder
		.setTitle("Delete")
		.setMessage(res.getString(R.string.delete_notification_confirmation))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onDeleteItem removes the row in the DAO and rebuilds the list from the database.
				onDeleteItem(clickedNotification);
				dialog.dismiss();
				Toast.makeText(NotificationLog.this, R.string.notification_deleted_successfully, Toast.LENGTH_SHORT).show();
			}
		})	
		.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Shows alert message
		alertDialog.show();
	}

	/**
	 * Shows dialog confirmation for delete all notifications
	 * 
	 */
	private void showDeleteAllDialogConfirmation() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
		.setTitle("Delete All")
		.setMessage(res.getString(R.string.delete_all_notifications_confirmation))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onDeleteAllItems clears both the DAO and the in-memory list.
				onDeleteAllItems();
				dialog.dismiss();
			}
		})	
		.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Shows alert message
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs in onDestroy rather than onStop, so the receiver keeps reloading the list
		// while the activity is stopped but still alive.
		releaseResources();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The loading dialog is dismissed when the activity stops so it does not stay attached to
		// a window that is no longer visible.
		dismissProgressDialog();		
	}
	
	/**
	 * unregisterReceiver throws if the receiver is not registered. Catching that still lets the
	 * DAO be closed. A load still running would read the closed DAO, so it is cancelled first.
	 */
	@Override
	public void releaseResources() {
		// Unregister receiver
		try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (loadNotificationList != null) {
			loadNotificationList.cancel(true);
		}
		mNotificationDAO.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notification_log_menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The adapter exists only after the first successful load. Until then every menu item,
		// home included, falls through to the return false.
		ListAdapter adapter = (ListAdapter) getListAdapter();

		if(adapter != null) {

			switch (item.getItemId()) {
			// The up arrow enabled in setActionBarCustomStyle arrives here and simply closes the
			// activity.
			case android.R.id.home:
				finish();
				break;
			case R.id.deleteAll:
				// Delete-all is offered only when Globals.isValidValue accepts the current list.
				if(Globals.isValidValue(mListNotifications)) {
					showDeleteAllDialogConfirmation();
				}
				break;
			}
		}

		return false;
	}

	/**
	 * A null list leaves the previous rows shown. The first non-null list creates the adapter, and
	 * later lists only notify it, since the adapter reads mListNotifications on every call.
	 */
	private void showNotifications(List<Notification> newNotifications) {
		if (newNotifications != null) {
			mListNotifications = newNotifications;
			if (getListAdapter() == null) {
				ListAdapter mAdapter = new ListAdapter();
				setListAdapter(mAdapter);
			} else {
				// Refresh ListView
				((ListAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAddItem(Notification notification) {
	}

	@Override
	public void onUpdateItem(Notification notification) {
	}

	@Override
	public void onDeleteItem(Notification notification) {
		// After the row is deleted, the whole list is read again from the DAO and replaces
		// mListNotifications. Because the adapter reads that field directly, notifyDataSetChanged
		// is enough to show the new rows.
		mNotificationDAO.deleteNotification(notification);

		// Refresh list
		mListNotifications = mNotificationDAO.getAllNotifications();
		((ListAdapter) getListAdapter()).notifyDataSetChanged();
		dataSetChanged = true;
		// Show a toast message
		Toast.makeText(activity, res.getString(R.string.notification_deleted_successfully), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDeleteAllItems() {
		mNotificationDAO.deleteAllNotifications();

		// The in-memory list is cleared directly rather than re-read, which matches the now empty
		// table.
		mListNotifications.clear();
		// Refresh ListView
		((ListAdapter) getListAdapter()).notifyDataSetChanged();
		dataSetChanged = true;
		// Show a toast message
		Toast.makeText(activity, res.getString(R.string.notifications_deleted_successfully), Toast.LENGTH_LONG).show();		
	}

	@Override
	public void setCustomStyle(String color) {
	}

	@Override
	public void setActionBarCustomStyle(String color) {
		try {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			Resources res = getResources();

			// Sets the solid color
			int colorID = res.getIdentifier(color + "_500", "color", getPackageName());
			// colorID comes from color + "_500". With "light_blue" from onCreate, that is the
			// color resource light_blue_500 in this package. An unknown name gives 0, getColor
			// throws, and the empty catch leaves the action bar with its default look.
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(colorID));
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(colorDrawable);

			// This shows the up arrow, which onOptionsItemSelected turns into finish().
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		} catch (Exception e) {}
	}

	@Override
	public void setBottomActionBarCustomStyle() {
	}

	/**
	 * getCount assumes mListNotifications is non-null. The adapter is installed only after
	 * showNotifications received a non-null list.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ListAdapter() {
			inflater = LayoutInflater.from(NotificationLog.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			PackageManager pm = null;
			ApplicationInfo applicationInfo = null;
			Notification notification = null;

			try {
				notification = mListNotifications.get(position);

				// A new row is inflated only when ListView has none to recycle. Its child views
				// are cached in a ViewHolder stored as the view's tag, so reused rows skip the
				// findViewById lookups.
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.notification_log_list_item_layout, parentView, false);

					holder = new ViewHolder();
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.packageName = (TextView) convertView.findViewById(R.id.packageName);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.textLines = (TextView) convertView.findViewById(R.id.textLines);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.timeAgo = (TextView) convertView.findViewById(R.id.timeAgo);
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					holder.smallIcon = (ImageView) convertView.findViewById(R.id.smallIcon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				pm = getPackageManager();
				// getApplicationInfo throws when the posting app is no longer installed. Its row
				// then shows the package name in place of the app name.
				try {
					applicationInfo = pm.getApplicationInfo(notification.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				// App name
				holder.name.setText(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : notification.getPackageName());
				// Package name
				holder.packageName.setText(notification.getPackageName());
				// Title
				holder.title.setVisibility(Globals.isValidValue(notification.getTitle()) ? View.VISIBLE : View.GONE);
				holder.title.setText(notification.getTitle());
				// Text
				holder.text.setVisibility(Globals.isValidValue(notification.getText()) ? View.VISIBLE : View.GONE);
				holder.text.setText(notification.getText());
				// Date
				String[] date = null;
				// A date is formatted only for a positive post time, using two entries of
				// Globals.getTime's result. Otherwise date stays null and the date view is hidden.
				if(notification.getPostTime() > 0) {
					date = Globals.getTime(notification.getPostTime(), activity, null, null);
					holder.date.setText(date[0] + " (" + date[1] + ")");
				}
				holder.date.setVisibility(Globals.isValidValue(date) ? View.VISIBLE : View.GONE);
				// Time ago
				holder.timeAgo.setText(DateHelper.getTimeAgo(notification.getPostTime()));
				// The time-ago text is always set but shown only for a positive post time, which
				// matches the date view.
				holder.timeAgo.setVisibility(notification.getPostTime() > 0 ? View.VISIBLE : View.GONE);
				// Lines
				holder.textLines.setVisibility(Globals.isValidValue(notification.getTextLines()) ? View.VISIBLE : View.GONE);
				holder.textLines.setText(notification.getTextLines());
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}

			// Icon failures, such as an app no longer installed, show the default app icon so a
			// recycled row does not keep another app's icon.
			try {
				// pm is non-null here, because any exception before it was assigned has already
				// returned from getView.
				holder.icon.setImageDrawable(pm.getApplicationIcon(notification.getPackageName()));
			} catch(Exception e) {
				holder.icon.setImageDrawable(pm.getDefaultActivityIcon());
			}

			try {
				byte[] imageBytes = notification.getLargeIcon();

				// Stored large-icon bytes are decoded into a bitmap for the small icon view.
				// Without bytes the row falls back to the default info drawable resolved in
				// onCreate.
				if(imageBytes != null) {
					// Decode the byte to bitmap
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					// Show bitmap in ListView
					Drawable image = new BitmapDrawable(getResources(), bitmap);
					holder.smallIcon.setImageDrawable(image);
				} else {
					holder.smallIcon.setImageResource(notificationIconDefault);
				}
			} catch (Exception e) {
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// Unlike getCount, this handles a null list, so ListView can ask whether the list is
			// empty before any load has finished.
			return (mListNotifications == null || mListNotifications.isEmpty());
		}

		@Override
		public boolean hasStableIds() {
			// Rows are identified by position only, so ids change when earlier rows are deleted
			// and cannot be stable.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return mListNotifications.size();
		}

		@Override
		public Object getItem(int position) {
			return mListNotifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; for example, after row 0 is deleted, the former row 1
			// reports id 0.
			return position;
		}
	}

	static class ViewHolder {
		private TextView name;
		private TextView packageName;
		private TextView title;
		private TextView text;
		private TextView textLines;
		private TextView date;
		private TextView timeAgo;
		private ImageView icon;
		private ImageView smallIcon;
	}

	/**
	 * Executes the actual work for load all notifications asynchronously
	 */
	class LoadNotificationList extends AsyncTask<Long, String, String> {

		/**
		 * Copied from loadList. It decides whether onPostExecute jumps to the last row.
		 */
		private boolean init = false;
		private List<Notification> loadedList;
		
		public LoadNotificationList(boolean init) {
			super();
			this.init = init;
		}
		
		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Loads all notifications from the database
		 * */
		protected String doInBackground(Long ... larg) {
			// Reads into the task's own list, which onPostExecute hands to showNotifications on the
			// main thread. On failure it stays null and the previous rows stay shown.
			try{
				// This runs off the main thread, so the list is kept in loadedList and
				// mListNotifications is not touched until onPostExecute.
				loadedList = mNotificationDAO.getAllNotifications();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * After completing background task shows the list
		 * **/
		protected void onPostExecute(String result) {
			showNotifications(loadedList);
			if(init && getListAdapter() != null) {
				// On the first load this jumps to the last row; an empty list gives
				// setSelection(-1). A failed first load leaves no adapter.
				getListView().setSelection(getListView().getAdapter().getCount() - 1);
			}
		}
	}

	/**
	 * 
	 * Receiver
	 * 
	 *
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				String action = intent.getAction();

				// A switch on a null String throws NullPointerException, so an intent without an
				// action ends in the catch below.
				switch(action) {
				// Notification
				case "com.belrorio.simalert.NEW_NOTIFICATION":
					// init is false, so new notifications refresh the rows without moving the
					// selection to the last row.
					loadList(false);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
