package com.belrorio.simalert.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.simalert.model.Notification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the notifications table. Each instance owns a helper and a writable handle
 * opened in the constructor.
 */
public class NotificationDAO
{
	public static final String TAG = "NotificationDAO";

	/* Database fields */
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private String[] mAllColumns =
	{ DBHelper.COLUMN_NOTIFICATION_ID, DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME, DBHelper.COLUMN_NOTIFICATION_TITLE, DBHelper.COLUMN_NOTIFICATION_TEXT_LINES,
			DBHelper.COLUMN_NOTIFICATION_TEXT, DBHelper.COLUMN_NOTIFICATION_SUB_TEXT, DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT, DBHelper.COLUMN_NOTIFICATION_LARGE_ICON,
			DBHelper.COLUMN_NOTIFICATION_SMALL_ICON, DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID, DBHelper.COLUMN_NOTIFICATION_POST_TIME, DBHelper.COLUMN_NOTIFICATION_STATUS };

	private Context mContext = null;

	public NotificationDAO(Context context)
	{
		mContext = context;

		// Init our database
		mDbHelper = new DBHelper(context);

		// As in the other DAOs, only java.sql.SQLException is caught. Open failures arrive as
		// unchecked exceptions and leave the constructor.
		try
		{
			// Open the database
			open();
		}
		catch (SQLException ex)
		{
			// Represents a database exception
			ex.printStackTrace();
		}
	}

	public void open() throws SQLException
	{
		// Open a writable database
		mDatabase = mDbHelper.getWritableDatabase();
	}

	public void close()
	{
		// Close the database
		mDbHelper.close();
		mDatabase.close();
	}

	public void updateAllNotifications(int value, String column)
	{
		// Update all notifications in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " + column + " = " + String.valueOf(value);
		mDatabase.execSQL(updateQuery);
	}

	/**
	 * A null value is bound as the text "null" because it goes through String.valueOf.
	 */
	public void updateNotification(String value, long notificationId, String column)
	{
		// Update the notification in the database, binding the value as an argument
		String updateQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " + column + " = ?" + " WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " = " + String.valueOf(notificationId);
		mDatabase.execSQL(updateQuery, new Object[] { String.valueOf(value) });
	}

	public void updateNotification(int value, long notificationId, String column)
	{
		// Update the notification in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " + column + " = " + String.valueOf(value) + " WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " = "
				+ String.valueOf(notificationId);
		mDatabase.execSQL(updateQuery);
	}

	/**
	 * A null notification is skipped. The result of insert is discarded, so a row rejected for a
	 * null text field (insert returns -1) is not reported.
	 */
	public void addNotification(Notification notification)
	{

		if (notification != null)
		{
			// Create a mapping of notification values for insertion
			ContentValues values = new ContentValues();

			// Put the values into the map
			values.put(DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME, notification.getPackageName());
			values.put(DBHelper.COLUMN_NOTIFICATION_TITLE, notification.getTitle());
			values.put(DBHelper.COLUMN_NOTIFICATION_TEXT_LINES, notification.getTextLines());
			values.put(DBHelper.COLUMN_NOTIFICATION_TEXT, notification.getText());
			values.put(DBHelper.COLUMN_NOTIFICATION_SUB_TEXT, notification.getSubText());
			values.put(DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT, notification.getTickerText());
			// The icons may be null; these are the only nullable columns in this table.
			values.put(DBHelper.COLUMN_NOTIFICATION_LARGE_ICON, notification.getLargeIcon());
			values.put(DBHelper.COLUMN_NOTIFICATION_SMALL_ICON, notification.getSmallIcon());
			values.put(DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID, notification.getNotificationId());
			values.put(DBHelper.COLUMN_NOTIFICATION_POST_TIME, notification.getPostTime());
			values.put(DBHelper.COLUMN_NOTIFICATION_STATUS, notification.getStatus());

			// Insert the values into the notifications table
			mDatabase.insert(DBHelper.TABLE_NOTIFICATIONS, null, values);
		}
	}

	/**
	 * The notification must be non-null, and its get_id must be a row id of this table.
	 */
	public void deleteNotification(Notification notification)
	{

		// Delete the notification based on the id
		mDatabase.delete(DBHelper.TABLE_NOTIFICATIONS, DBHelper.COLUMN_NOTIFICATION_ID+ " = " + notification.get_id(), null);
	}

	public void deleteAllNotifications()
	{
		// Delete all notifications from the database
		String deleteQuery = "DELETE FROM " + DBHelper.TABLE_NOTIFICATIONS;
		mDatabase.execSQL(deleteQuery);
	}
	
	/**
	 * Removes the rows with the smallest post time. With 25 rows and limit 10, the 15 newest
	 * remain. A limit of 0 removes nothing, and a negative limit means no bound in SQLite, so
	 * every row goes.
	 */
	public void deleteFirstNNotifications(int limit)
	{
		// Delete the oldest notifications, up to the given limit
		String deleteQuery = "DELETE FROM "+ DBHelper.TABLE_NOTIFICATIONS + " WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " IN "
				+ "(SELECT " + DBHelper.COLUMN_NOTIFICATION_ID + " FROM " + DBHelper.TABLE_NOTIFICATIONS + " ORDER BY " + DBHelper.COLUMN_NOTIFICATION_POST_TIME + " LIMIT " + String.valueOf(limit) + ")";
		mDatabase.execSQL(deleteQuery);
	}

	/**
	 * There is no ORDER BY, so the order of the list is not defined by the query.
	 */
	public List<Notification> getAllNotifications()
	{
		// Create a list of notifications
		List<Notification> listNotifications = new ArrayList<Notification>();

		// Get the cursor set based on the select all query
		Cursor cursor = mDatabase.query(DBHelper.TABLE_NOTIFICATIONS, mAllColumns, null, null, null, null, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor row
			cursor.moveToFirst();

			// Loop while there are items left in the cursor
			while (!cursor.isAfterLast())
			{
				// Get the notification for the current cursor row
				Notification notification = cursorToNotification(cursor);

				// Add the notification to the list
				listNotifications.add(notification);

				// Move to the next cursor row
				cursor.moveToNext();
			}

			// Close the cursor
			cursor.close();
		}

		// Return the list of notifications
		return listNotifications;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Notification getNotificationById(long id)
	{
		// Get the cursor set based on the notification id
		Cursor cursor = mDatabase.query(DBHelper.TABLE_NOTIFICATIONS, mAllColumns, DBHelper.COLUMN_NOTIFICATION_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor item
			cursor.moveToFirst();
		}

		// Get the cursor item as a notification
		Notification notification = cursorToNotification(cursor);

		// Close the cursor set
		cursor.close();

		// Return the notification
		return notification;
	}

	public int getNotificationsCount()
	{
		// Get the notifications count
		String countQuery = "SELECT 1 FROM " + DBHelper.TABLE_NOTIFICATIONS;

		// Run the query
		Cursor cursor = mDatabase.rawQuery(countQuery, null);

		// Set the count
		int count = cursor.getCount();

		// Close the cursor
		cursor.close();

		// Return the number of notifications
		return count;
	}

	/**
	 * Reads the row the cursor is on. An empty or null cursor gives null, and the icon arrays may
	 * be null.
	 */
	private Notification cursorToNotification(Cursor cursor)
	{
		// Declare a notification
		Notification notification = null;

		if (cursor != null && cursor.getCount() != 0)
		{
			// Init a notification
			notification = new Notification();

			// Set values to the current cursor item
			notification.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_ID)));
			notification.setPackageName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME)));
			notification.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TITLE)));
			notification.setTextLines(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TEXT_LINES)));
			notification.setText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TEXT)));
			notification.setSubText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_SUB_TEXT)));
			notification.setTickerText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT)));
			notification.setLargeIcon(cursor.getBlob(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_LARGE_ICON)));
			notification.setSmallIcon(cursor.getBlob(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_SMALL_ICON)));
			notification.setNotificationId(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID)));
			notification.setPostTime(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_POST_TIME)));
			notification.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_STATUS)));
		}

		// Return the notification
		return notification;
	}
}
