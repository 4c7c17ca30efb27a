package com.belrorio.simalert.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.simalert.model.Service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the services table. Rows are looked up by package name through serviceExists.
 */
public class ServiceDAO
{
	public static final String TAG = "ServiceDAO";

	/* Database fields */
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private String[] mAllColumns =
	{ DBHelper.COLUMN_SERVICE_ID, DBHelper.COLUMN_SERVICE_PACKAGE_NAME, DBHelper.COLUMN_SERVICE_STATUS };

	private Context mContext = null;

	public ServiceDAO(Context context)
	{
		mContext = context;

		// Init our database
		mDbHelper = new DBHelper(context);

		// Only java.sql.SQLException is caught. Failures from getWritableDatabase are unchecked
		// and leave the constructor.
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

	/**
	 * Reads the inserted row back to return it with its id. The package name is NOT NULL, so a
	 * null name makes insert return -1 and this method return null.
	 */
	public Service createService(String packageName, int status)
	{
		// Create a mapping of service values for insertion
		ContentValues values = new ContentValues();

		// Put the values into the map
		values.put(DBHelper.COLUMN_SERVICE_PACKAGE_NAME, packageName);
		values.put(DBHelper.COLUMN_SERVICE_STATUS, status);

		// Insert the values into the services table and get the row id
		long insertId = mDatabase.insert(DBHelper.TABLE_SERVICES, null, values);

		// Get the service based on the insert id
		Cursor cursor = mDatabase
				.query(DBHelper.TABLE_SERVICES, mAllColumns, DBHelper.COLUMN_SERVICE_ID + " = " + insertId, null, null, null, null);

		// Move the cursor to the first row
		cursor.moveToFirst();

		// Get the cursor values from the cursor
		Service newService = cursorToService(cursor);

		// Close the cursor set
		cursor.close();

		// Return the new service
		return newService;
	}

	/**
	 * The column name is put into the SQL text and must be a DBHelper constant. Every row gets the
	 * value.
	 */
	public void updateAllServices(int value, String column)
	{
		// Update all services in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_SERVICES + " SET " + column + " = " + String.valueOf(value);
		mDatabase.execSQL(updateQuery);
	}

	public void updateService(String value, long serviceId, String column)
	{
		// Update the service in the database, binding the value as an argument
		String updateQuery = "UPDATE " + DBHelper.TABLE_SERVICES + " SET " + column + " = ?" + " WHERE "
				+ DBHelper.COLUMN_SERVICE_ID + " = " + String.valueOf(serviceId);
		mDatabase.execSQL(updateQuery, new Object[] { String.valueOf(value) });
	}

	public void updateService(int value, long serviceId, String column)
	{
		// Update the service in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_SERVICES + " SET " + column + " = " + String.valueOf(value) + " WHERE "
				+ DBHelper.COLUMN_SERVICE_ID + " = " + String.valueOf(serviceId);
		mDatabase.execSQL(updateQuery);
	}
	
	/**
	 * Returns the number of rows changed: 0 when the id is absent, otherwise 1, since _id is the
	 * primary key.
	 */
	public int updateService(String packageName, int status, long serviceId)
	{
		// Create a mapping of service values for the update
		ContentValues values = new ContentValues();

		// Put the values into the map
		values.put(DBHelper.COLUMN_SERVICE_PACKAGE_NAME, packageName);
		values.put(DBHelper.COLUMN_SERVICE_STATUS, status);
				
		return mDatabase.update(DBHelper.TABLE_SERVICES, values, DBHelper.COLUMN_SERVICE_ID + " = ?", new String[] { String.valueOf(serviceId) });
	}

	public void deleteService(Service service)
	{
		// Get the service id
		long id = service.get_id();

		// Delete the service based on the id
		mDatabase.delete(DBHelper.TABLE_SERVICES, DBHelper.COLUMN_SERVICE_ID + " = " + id, null);
	}

	public void deleteAllServices()
	{
		// Delete all services from the database
		String deleteQuery = "DELETE FROM " + DBHelper.TABLE_SERVICES;
		mDatabase.execSQL(deleteQuery);
	}

	public List<Service> getAllServices()
	{
		// Create a list of services
		List<Service> listServices = new ArrayList<Service>();

		// Get the cursor set based on the select all query
		Cursor cursor = mDatabase.query(DBHelper.TABLE_SERVICES, mAllColumns, null, null, null, null, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor row
			cursor.moveToFirst();

			// Loop while there are items left in the cursor
			while (!cursor.isAfterLast())
			{
				// Get the service for the current cursor row
				Service service = cursorToService(cursor);

				// Add the service to the list
				listServices.add(service);

				// Move to the next cursor row
				cursor.moveToNext();
			}

			// Close the cursor
			cursor.close();
		}

		// Return the list of services
		return listServices;
	}

	public Service getServiceById(long id)
	{
		// Get the cursor set based on the service id
		Cursor cursor = mDatabase.query(DBHelper.TABLE_SERVICES, mAllColumns, DBHelper.COLUMN_SERVICE_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor item
			cursor.moveToFirst();
		}

		// Get the cursor item as a service
		Service service = cursorToService(cursor);

		// Close the cursor set
		cursor.close();

		// Return the service
		return service;
	}

	/**
	 * Returns the id of a row with the service's package name, or -1 when none exists. Package
	 * names are not unique in the table; with duplicates, the row the query returns first wins.
	 */
	public long serviceExists(Service service)
	{
		// Get the service id based on the package name
		String selectQuery = "SELECT " + DBHelper.COLUMN_SERVICE_ID + " FROM " + DBHelper.TABLE_SERVICES
				+ " WHERE " + DBHelper.COLUMN_SERVICE_PACKAGE_NAME + " = ?";

		// Run the query
		Cursor cursor = mDatabase.rawQuery(selectQuery, new String[] { String.valueOf(service.getPackageName()) });

		// -1 cannot collide with a real id, because AUTOINCREMENT ids start at 1.
		long id = -1;

		// Move to the first item in the cursor and check if the cursor is not empty
		if (cursor.moveToFirst())
		{
			if (cursor.getCount() != 0)
			{
				// Get the id of the existing service
				id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_SERVICE_ID));
			}
		}

		// Close the cursor
		cursor.close();

		return id;
	}

	/**
	 * Same lookup as above, taking the package name directly.
	 */
	public long serviceExists(String packageName)
	{
		// Get the service id based on the package name
		String selectQuery = "SELECT " + DBHelper.COLUMN_SERVICE_ID + " FROM " + DBHelper.TABLE_SERVICES
				+ " WHERE " + DBHelper.COLUMN_SERVICE_PACKAGE_NAME + " = ?";

		// Run the query
		Cursor cursor = mDatabase.rawQuery(selectQuery, new String[] { String.valueOf(packageName) });

		long id = -1;

		// Move to the first item in the cursor and check if the cursor is not empty
		if (cursor.moveToFirst())
		{
			if (cursor.getCount() != 0)
			{
				// Get the id of the existing service
				id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_SERVICE_ID));
			}
		}

		// Close the cursor
		cursor.close();

		return id;
	}

	/**
	 * Reads the row the cursor is on. An empty or null cursor gives null.
	 */
	protected Service cursorToService(Cursor cursor)
	{
		// Declare a service
		Service service = null;

		if (cursor != null && cursor.getCount() != 0)
		{
			// Init a service
			service = new Service();

			// Set values to the current cursor item
			service.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_SERVICE_ID)));
			service.setPackageName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SERVICE_PACKAGE_NAME)));
			service.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_SERVICE_STATUS)));
		}

		// Return the service
		return service;
	}
}
