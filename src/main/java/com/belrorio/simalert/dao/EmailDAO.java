package com.belrorio.simalert.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.simalert.model.Email;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the emails table. Each instance owns a helper and a writable handle opened in
 * the constructor, which close() releases.
 */
public class EmailDAO
{
	public static final String TAG = "EmailDAO";

	/* Database fields */
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private String[] mAllColumns =
	{ DBHelper.COLUMN_EMAIL_ID, DBHelper.COLUMN_EMAIL_ADDRESS, DBHelper.COLUMN_EMAIL_SUBJECT, DBHelper.COLUMN_EMAIL_TEXT, DBHelper.COLUMN_EMAIL_ERROR, DBHelper.COLUMN_EMAIL_TIMESTAMP };

	private Context mContext = null;

	public EmailDAO(Context context)
	{
		mContext = context;

		// Init our database
		mDbHelper = new DBHelper(context);

		// open() declares java.sql.SQLException, but getWritableDatabase reports failures as
		// unchecked android.database exceptions. Those are not caught here and leave the
		// constructor.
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
	 * Reads the inserted row back so the caller gets its generated id. If the insert fails, insert
	 * returns -1, no row matches, and null is returned.
	 */
	public Email createEmail(String email, String subject, String text, int error, long timestamp)
	{
		// Create a mapping of email values for insertion
		ContentValues values = new ContentValues();

		// Put the values into the map
		values.put(DBHelper.COLUMN_EMAIL_ADDRESS, email);
		values.put(DBHelper.COLUMN_EMAIL_SUBJECT, subject);
		values.put(DBHelper.COLUMN_EMAIL_TEXT, text);
		values.put(DBHelper.COLUMN_EMAIL_ERROR, error);
		values.put(DBHelper.COLUMN_EMAIL_TIMESTAMP, timestamp);

		// Insert the values into the emails table and get the row id
		long insertId = mDatabase.insert(DBHelper.TABLE_EMAILS, null, values);

		// Get the email based on the insert id
		Cursor cursor = mDatabase.query(DBHelper.TABLE_EMAILS, mAllColumns, DBHelper.COLUMN_EMAIL_ID + " = " + insertId, null, null, null, null);

		// Move the cursor to the first row
		cursor.moveToFirst();

		// Get the cursor values from the cursor
		Email newEmail = cursorToEmail(cursor);

		// Close the cursor set
		cursor.close();

		// Return the new email
		return newEmail;
	}

	/**
	 * The column name goes straight into the SQL text, so it must be one of the DBHelper column
	 * constants. The value is written as a numeric literal into every row.
	 */
	public void updateAllEmails(int value, String column)
	{
		// Update all emails in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = " + String.valueOf(value);
		mDatabase.execSQL(updateQuery);
	}

	/**
	 * The value is bound as an argument, but String.valueOf turns a null value into the text
	 * "null", which is then stored.
	 */
	public void updateEmail(String value, long emailId, String column)
	{
		// Update the email in the database, binding the value as an argument
		String updateQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = ?" + " WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);
		mDatabase.execSQL(updateQuery, new Object[] { String.valueOf(value) });
	}

	public void updateEmail(int value, long emailId, String column)
	{
		// Update the email in the database
		String updateQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = " + String.valueOf(value) + " WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);
		mDatabase.execSQL(updateQuery);
	}

	public void deleteEmail(Email email)
	{
		// Get the email id
		long id = email.get_id();

		// Delete the email based on the id
		mDatabase.delete(DBHelper.TABLE_EMAILS, DBHelper.COLUMN_EMAIL_ID + " = " + id, null);
	}

	public void deleteAllEmails()
	{
		// Delete all emails from the database
		String deleteQuery = "DELETE FROM " + DBHelper.TABLE_EMAILS;
		mDatabase.execSQL(deleteQuery);
	}

	public List<Email> getAllEmails()
	{
		// Create a list of emails
		List<Email> listEmails = new ArrayList<Email>();

		// Sorting is ascending on error, then on timestamp. Error 0 rows come before error 1 rows,
		// and within each error value the oldest come first.
		String selectQuery = "SELECT * FROM " + DBHelper.TABLE_EMAILS + " ORDER BY " + DBHelper.COLUMN_EMAIL_ERROR + ", " + DBHelper.COLUMN_EMAIL_TIMESTAMP;

		// Get the cursor set based on the select all query
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor row
			cursor.moveToFirst();

			// Loop while there are items left in the cursor
			while (!cursor.isAfterLast())
			{
				// Get the email for the current cursor row
				Email email = cursorToEmail(cursor);

				// Add the email to the list
				listEmails.add(email);

				// Move to the next cursor row
				cursor.moveToNext();
			}

			// Close the cursor
			cursor.close();
		}

		// Return the list of emails
		return listEmails;
	}

	/**
	 * Returns the oldest row whose error is 0, or null when there is none. Because of LIMIT 1, the
	 * loop runs at most once.
	 */
	public Email getEmailToSend()
	{

		// Declare the email
		Email email = null;

		String selectQuery = "SELECT * FROM " + DBHelper.TABLE_EMAILS + " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0 ORDER BY "
				+ DBHelper.COLUMN_EMAIL_TIMESTAMP + " LIMIT 1";

		// Get the oldest pending email
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		// Move to the first cursor row
		cursor.moveToFirst();

		// Loop while there are items left in the cursor
		while (!cursor.isAfterLast())
		{
			// Get the email for the current cursor row
			email = cursorToEmail(cursor);

			// Move to the next cursor row
			cursor.moveToNext();
		}

		// Close the cursor set
		cursor.close();

		// Return the email
		return email;
	}

	/**
	 * Returns null when no row has this id, because cursorToEmail checks for an empty cursor.
	 */
	public Email getEmailById(long id)
	{
		// Get the cursor set based on the email id
		Cursor cursor = mDatabase.query(DBHelper.TABLE_EMAILS, mAllColumns, DBHelper.COLUMN_EMAIL_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);

		// Check to see if the cursor is valid
		if (cursor != null)
		{
			// Move to the first cursor item
			cursor.moveToFirst();
		}

		// Get the cursor item as a email
		Email email = cursorToEmail(cursor);

		// Close the cursor set
		cursor.close();

		// Return the email
		return email;
	}

	/**
	 * True only when a row with this id exists.
	 */
	public boolean emailExists(long emailId)
	{
		// Get the email based on the id
		String selectQuery = "SELECT " + DBHelper.COLUMN_EMAIL_ID + " FROM " + DBHelper.TABLE_EMAILS + " WHERE "
				+ DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);

		// Run the query
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		boolean result = false;

		// Move to the first item in the cursor and check if the cursor is not empty
		if (cursor.moveToFirst())
		{
			if (cursor.getCount() != 0)
			{
				// Set that the email exists
				result = true;
			}
		}

		// Close the cursor
		cursor.close();

		return result;
	}

	/**
	 * Counts by fetching one row per email. getCount walks the whole result.
	 */
	public int getEmailsCount()
	{
		// Get the emails count
		String countQuery = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS;

		// Run the query
		Cursor cursor = mDatabase.rawQuery(countQuery, null);

		// Set the count
		int count = cursor.getCount();

		// Close the cursor
		cursor.close();

		// Return the count of emails
		return count;
	}

	public int getPendingEmailsCount()
	{
		// Get the pending emails count
		String countQuery = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS + " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0";

		// Run the query
		Cursor cursor = mDatabase.rawQuery(countQuery, null);

		// Set the count
		int count = cursor.getCount();

		// Close the cursor
		cursor.close();

		// Return the number of emails
		return count;
	}

	/**
	 * Reads the row the cursor is already on; the caller must position it. An empty or null cursor
	 * gives null.
	 */
	protected Email cursorToEmail(Cursor cursor)
	{
		// Declare a email
		Email email = null;

		if (cursor != null && cursor.getCount() != 0)
		{
			// Init a email
			email = new Email();

			// Set values to the current cursor item
			email.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ID)));
			email.setEmail(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ADDRESS)));
			email.setSubject(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_SUBJECT)));
			email.setText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TEXT)));
			email.setError(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ERROR)));
			email.setTimestamp(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TIMESTAMP)));
		}

		// Return the email
		return email;
	}
}
