/*
 * Defines the SQLite schema shared by the three DAO classes: a services table, an emails table and
 * a notifications table, each keyed by an autoincrement _id. SQLiteOpenHelper runs onCreate the
 * first time the database file is opened. The DAOs build their queries and ContentValues from the
 * public column constants. onUpgrade only logs, and clearDb drops all three tables and rebuilds
 * them through onCreate.
 */
package com.belrorio.simalert.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper
{
	public static final String TAG = "DBHelper";

	private Context mContext;

	// The database name and version
	private static final String DATABASE_NAME = "sim.alert";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
	 * onCreate, so any schema change would have to be applied there.
	 */
	private static final int DATABASE_VERSION = 1;

	// The services table name
	public static final String TABLE_SERVICES = "services";
	// The services table columns
	public static final String COLUMN_SERVICE_ID = "_id";
	/**
	 * No UNIQUE constraint, so several rows may share a package name; ServiceDAO.serviceExists
	 * returns the _id of the first match, or -1 when there is none.
	 */
	public static final String COLUMN_SERVICE_PACKAGE_NAME = "package_name";
	public static final String COLUMN_SERVICE_STATUS = "status";

	// The emails table name
	public static final String TABLE_EMAILS = "emails";
	// The emails table columns
	public static final String COLUMN_EMAIL_ID = "_id";
	public static final String COLUMN_EMAIL_ADDRESS = "email";
	public static final String COLUMN_EMAIL_SUBJECT = "subject";
	public static final String COLUMN_EMAIL_TEXT = "text";
	/**
	 * EmailDAO treats 0 as pending: getEmailToSend and getPendingEmailsCount select only rows with
	 * error = 0, and getAllEmails sorts by error and then by timestamp.
	 */
	public static final String COLUMN_EMAIL_ERROR = "error";
	/**
	 * getEmailToSend orders by this column with LIMIT 1 to pick the row with the smallest value.
	 */
	public static final String COLUMN_EMAIL_TIMESTAMP = "timestamp";

	// The notifications table name
	public static final String TABLE_NOTIFICATIONS = "notifications";
	// The notifications table columns
	public static final String COLUMN_NOTIFICATION_ID = "_id";
	public static final String COLUMN_NOTIFICATION_PACKAGE_NAME = "notification_package_name";
	/**
	 * Every text column in this table is NOT NULL, so inserting a null title or text fails, and
	 * SQLiteDatabase.insert signals that by returning -1 rather than throwing.
	 */
	public static final String COLUMN_NOTIFICATION_TITLE = "notification_title";
	public static final String COLUMN_NOTIFICATION_TEXT_LINES = "notification_text_lines";
	public static final String COLUMN_NOTIFICATION_TEXT = "notification_text";
	public static final String COLUMN_NOTIFICATION_SUB_TEXT = "notification_sub_text";
	public static final String COLUMN_NOTIFICATION_TICKER_TEXT = "notification_ticker_text";
	/**
	 * The two icon columns are the only nullable ones in the notifications table.
	 */
	public static final String COLUMN_NOTIFICATION_LARGE_ICON = "notification_large_icon";
	public static final String COLUMN_NOTIFICATION_SMALL_ICON = "notification_small_icon";
	/**
	 * deleteFirstNNotifications orders by this column, so a limit of 5 removes the five rows with
	 * the smallest post times.
	 */
	public static final String COLUMN_NOTIFICATION_POST_TIME = "notification_post_time";
	/**
	 * Stored separately from _id, which is the row key used by lookups and deletes.
	 */
	public static final String COLUMN_NOTIFICATION_NOTIFICATION_ID = "notification_id";
	public static final String COLUMN_NOTIFICATION_STATUS = "status";

	// The statement used to create the services table
	private static final String SQL_CREATE_TABLE_SERVICES = "CREATE TABLE " + TABLE_SERVICES + "(" + COLUMN_SERVICE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SERVICE_PACKAGE_NAME + " TEXT NOT NULL, "
			+ COLUMN_SERVICE_STATUS + " INTEGER NOT NULL " + ");";

	// The statement used to create the emails table
	private static final String SQL_CREATE_TABLE_EMAILS = "CREATE TABLE " + TABLE_EMAILS + "(" + COLUMN_EMAIL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EMAIL_ADDRESS + " TEXT NOT NULL, "
			+ COLUMN_EMAIL_SUBJECT + " TEXT NOT NULL, " + COLUMN_EMAIL_TEXT + " TEXT NOT NULL, " + COLUMN_EMAIL_ERROR
			+ " INTEGER NOT NULL, " + COLUMN_EMAIL_TIMESTAMP + " INTEGER NOT NULL " + ");";

	// The statement used to create the notifications table
	private static final String SQL_CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
			+ COLUMN_NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NOTIFICATION_PACKAGE_NAME
			+ " TEXT NOT NULL, " + COLUMN_NOTIFICATION_TITLE + " TEXT NOT NULL, " + COLUMN_NOTIFICATION_TEXT_LINES
			+ " TEXT NOT NULL, " + COLUMN_NOTIFICATION_TEXT + " TEXT NOT NULL, " + COLUMN_NOTIFICATION_SUB_TEXT
			+ " TEXT NOT NULL, " + COLUMN_NOTIFICATION_TICKER_TEXT + " TEXT NOT NULL, "
			+ COLUMN_NOTIFICATION_LARGE_ICON + " BLOB, " + COLUMN_NOTIFICATION_SMALL_ICON + " BLOB, "
			+ COLUMN_NOTIFICATION_NOTIFICATION_ID + " INTEGER NOT NULL, " + COLUMN_NOTIFICATION_POST_TIME
			+ " INTEGER NOT NULL, " + COLUMN_NOTIFICATION_STATUS + " INTEGER NOT NULL" + ");";

	/**
	 * Each DAO builds its own helper through this constructor, and every helper opens the same
	 * file.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		mContext = context;
	}

	// The name and version arguments are ignored
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		// The factory is passed through, so only the cursor factory can differ from the other
		// constructor.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);

		mContext = context;
	}

	/**
	 * The three tables have no foreign keys, so their creation order does not matter; clearDb also
	 * relies on this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Create the services table
		database.execSQL(SQL_CREATE_TABLE_SERVICES);
		// Create the emails table
		database.execSQL(SQL_CREATE_TABLE_EMAILS);
		// Create the notifications table
		database.execSQL(SQL_CREATE_TABLE_NOTIFICATIONS);
	}

	/**
	 * No schema change happens here, so the tables stay exactly as onCreate made them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Log the version upgrade
		Log.w(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion);
	}

	/**
	 * Every row is lost. IF EXISTS lets this run even when a table is missing, and onCreate then
	 * rebuilds all three tables on the given database.
	 */
	public void clearDb(SQLiteDatabase db)
	{
		// Clear services
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICES);

		// Clear emails
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAILS);

		// Clear notifications
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);

		// Create new tables
		onCreate(db);
	}

}
