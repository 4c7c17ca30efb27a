package com.belrorio.simalert.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrorio.simalert.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared across the app. Most of them catch every exception and return a default
 * value instead of throwing.
 */
public class Globals {
	
	public static boolean isPremiumUser(Context context) {
		boolean isPremiumUser = false;
		
		try {
			// Reads the premium flag from the "inapp" preferences file. The result is false when
			// the key is absent or the read throws.
			isPremiumUser = Globals.loadBooleanPreferences("com.belrorio.simalert.inapp.premium", "inapp", context, false);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return isPremiumUser;
	}
	
	/**
	 * <p>
	 * Get intent of specific package/app and start it.
	 * </p>
	 * 
	 * @param context
	 * @param packageName
	 * @param flags
	 */
	
	public static void openApp(Context context, String packageName, int flags) {
		try {
			// getLaunchIntentForPackage returns null for a package with no launch activity. The
			// NullPointerException that follows is caught, so nothing starts.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// setFlags replaces every flag already on the launch intent with the given value.
			intent.setFlags(flags);
			context.startActivity(intent);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * Send SMS message.
	 * </p>
	 * 
	 * @param context
	 * @param smsMessage
	 * @param smsPhoneNumber
	 * @return true if the message was handed to the SmsManager
	 */
	
	public static boolean sendMsg(Context context, String smsMessage, String smsPhoneNumber) {
		boolean status = false;
		
		try {
			SmsManager smsMgr = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts. Sending them as multipart
			// lets the receiver join them into one message.
			ArrayList<String> parts = smsMgr.divideMessage(smsMessage);
			// The sent and delivery intents are null, so no send or delivery result ever comes
			// back.
			smsMgr.sendMultipartTextMessage(smsPhoneNumber, null, parts, null, null);
			// True only means the parts reached SmsManager without an exception. It does not mean
			// the message was delivered.
			status = true;
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(CharSequence value) {
		boolean status = false;
		
		try {
			// Only null and length 0 fail. A value made only of spaces counts as valid.
			if(value != null && value.length() != 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(CharSequence[] value) {
		boolean status = false;
		
		try {
			if(value != null && value.length != 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(String value) {
		boolean status = false;
		
		try {
			if(value != null && value.length() != 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(String[] value) {
		boolean status = false;
		
		try {
			if(value != null && value.length != 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(ArrayList<?> value) {
		boolean status = false;
		
		try {
			if(value != null && value.size() > 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * Check whether or not a input is not empty or/and null.
	 * </p>
	 * 
	 * @param value
	 * @return boolean
	 */
	
	public static boolean isValidValue(List<?> value) {
		boolean status = false;
		
		try {
			if(value != null && value.size() > 0) status = true;
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	
	/**
	 * 
	 * @param id
	 * @param context
	 * @return String, or an empty string on error
	 * 
	 * <p>
	 * Retrieve string from strings.xml file localized into a user-defined context.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * String value = getStringFromResources(R.string.value, this);
	 * </code>
	 * </pre>
	 * 
	 */
	
	public static String getStringFromResources(int id, Context context) {
		// The result is an empty string when the id is unknown or the lookup throws.
		String value = "";
		
		try {
			Resources res = context.getResources();
			
			value = res.getString(id);
		}
		catch (Exception exception) {
		}
		
		return value;
	}
	
	/**
	 * 
	 * @param message
	 * @param context
	 * 
	 * <p>
	 * Display a Toast Message
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * showToastMessage("MyToastMessage", context);
	 * </code>
	 * </pre>
	 */
	
	public static void showToastMessage(String message, Context context) {
		// A null message shows nothing. An empty one still shows an empty toast.
		if(message != null) {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return boolean
	 * 
	 * <p>
	 * Check if an active connection to Internet exists.
	 * </p>
	 * 
	 * @uses
	 * 
	 * <pre>
	 * <code>
	 * if(isConnected(context)) {
	 * ...
	 * } else {
	 * ...
	 * }
	 * </code>
	 * </pre>
	 */
	
	public static boolean isConnected(Context context) {
		boolean status = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// getActiveNetworkInfo is null when there is no default network, and the result stays
			// false. A network that is still connecting counts as connected.
			if(cm.getActiveNetworkInfo() != null) status = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			
		}
		catch (Exception exception) {
		}
		
		return status;
	}
	/**
	  * 
	  * @param key
	  * @param value
	  * @param prefsFilename
	  * @param context
	  * @param defValue
	  * @return boolean
	  * 
	  * <p>
	  * Save a single string value to a specific Shared Preference.
	  * </p>
	  * 
	  * @uses
	  * 
	  * <pre>
	  * <code>
	  * if(savePreferences(key, value, prefsFilename, context, defValue)) {
	  * ...
	  * } else {
	  * ...
	  * }
	  * </code>
	  * </pre>
	  */
	
	public static boolean savePreferences(String key, String value, String prefsFilename, Context context, String defValue) {
		boolean status = false;
		String preferenceValue = "";
		
		try {
			// The old value is read before the write so it can be written back if the commit
			// throws.
			preferenceValue = loadStringPreferences(key, prefsFilename, context, defValue);
			
			SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			editor.putString(key, value);
			
			// commit writes synchronously and blocks the calling thread until the write is done.
			// It returns false when the write fails.
			status = editor.commit();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			
			// The previous value is restored only if it was non-empty, and status stays false
			// either way.
			if(Globals.isValidValue(preferenceValue))
				savePreferences(key, preferenceValue, prefsFilename, context, defValue);
		}
		
		return status;
	}
	
	/**
	 * <p>
	 * For deleting a single value from Shared Preferences
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @return void
	 */
	
	public static void cancelPreferences(String key, String prefsFilename, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.remove(key);
		
		editor.commit();
	}
	
	/**
	  * 
	  * @param key
	  * @param value
	  * @param prefsFilename
	  * @param context
	  * 
	  * <p>
	  * Save a single integer value to a specific Shared Preference.
	  * </p>
	  * 
	  * <pre>
	  * <code>
	  * savePreferences(key, value, prefsFilename, context);
	  * </code>
	  * </pre>
	  */
	
	public static void savePreferences(String key, int value, String prefsFilename, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt(key, value);
		
		editor.commit();
	}
	
	/**
	  * 
	  * @param key
	  * @param value
	  * @param prefsFilename
	  * @param context
	  * 
	  * <p>
	  * Save a single long value to a specific Shared Preference.
	  * </p>
	  * 
	  * <pre>
	  * <code>
	  * savePreferences(key, value, prefsFilename, context);
	  * </code>
	  * </pre>
	  */
	
	public static void savePreferences(String key, long value, String prefsFilename, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putLong(key, value);
		
		editor.commit();
	}
	
	/**
	  * 
	  * @param key
	  * @param value
	  * @param prefsFilename
	  * @param context
	  * 
	  * <p>
	  * Save a single float value to a specific Shared Preference.
	  * </p>
	  * 
	  * <pre>
	  * <code>
	  * savePreferences(key, value, prefsFilename, context);
	  * </code>
	  * </pre>
	  */
	
	public static void savePreferences(String key, float value, String prefsFilename, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putFloat(key, value);
		
		editor.commit();
	}
	
	/**
	  * 
	  * @param key
	  * @param value
	  * @param prefsFilename
	  * @param context
	  * 
	  * <p>
	  * Save a single boolean value to a specific Shared Preference.
	  * </p>
	  * 
	  * <pre>
	  * <code>
	  * savePreferences(key, value, prefsFilename, context);
	  * </code>
	  * </pre>
	  */
	
	public static void savePreferences(String key, boolean value, String prefsFilename, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putBoolean(key, value);
		
		editor.commit();
	}
	
	/**
	 * <p>
	 * Retrieve data from a Shared Preference.
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @param defValue
	 * @return String
	 */
	
	public static String loadStringPreferences(String key, String prefsFilename, Context context, String defValue) {
		SharedPreferences sp = null;
		
		try {
			sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
			sp.edit().commit();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		
		// This read sits outside the try block, so any failure to get the preferences reaches the
		// caller.
		return sp.getString(key, defValue);
	}
	
	/**
	 * <p>
	 * Retrieve data from a Shared Preference.
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @param defValue
	 * @return int
	 */
	
	public static int loadIntPreferences(String key, String prefsFilename, Context context, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		
		// SharedPreferences getters throw ClassCastException when the key holds a value of another
		// type. This applies to all the typed loaders.
		return sp.getInt(key, defValue);
	}
	
	/**
	 * <p>
	 * Retrieve data from a Shared Preference.
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @param defValue
	 * @return long
	 */
	
	public static long loadLongPreferences(String key, String prefsFilename, Context context, long defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		
		return sp.getLong(key, defValue);
	}
	
	/**
	 * <p>
	 * Retrieve data from a Shared Preference.
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @param defValue
	 * @return float
	 */
	
	public static float loadFloatPreferences(String key, String prefsFilename, Context context, float defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		
		return sp.getFloat(key, defValue);
	}
	
	/**
	 * <p>
	 * Retrieve data from a Shared Preference.
	 * </p>
	 * 
	 * @param key
	 * @param prefsFilename
	 * @param context
	 * @param defValue
	 * @return boolean
	 */
	
	public static boolean loadBooleanPreferences(String key, String prefsFilename, Context context, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
		
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * 
	 * @param context
	 * @param className
	 * @param b
	 * @param flag
	 * 
	 * <p>
	 * Start new Activity from anywhere.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * startGenericActivity(this, "com.belrorio.abc.activities.MainActivity", null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 * </code>
	 * </pre>
	 */
	
	public static void startGenericActivity(Context context, String className, Bundle b, int flag) {
		try {
			// new Intent(String) sets the action, not a component, so className must match an
			// action declared in an intent filter.
			Intent it = new Intent(className);
			if(b != null) it.putExtras(b);
			it.setFlags(flag);
			context.startActivity(it);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param b
	 * @param flag
	 * @param cla
	 * 
	 * <p>
	 * Start new Activity from anywhere.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * startGenericActivity(this, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, MainActivity.class);
	 * </code>
	 * </pre>
	 */
	
	public static void startGenericActivity(Context context, Bundle b, int flag, Class<?> cla) {
		try {
			Intent it = new Intent(context, cla);
			if(b != null) it.putExtras(b);
			// addFlags merges flags into the intent. The overload above and refreshActivity use
			// setFlags, which replaces them.
			it.addFlags(flag);
			context.startActivity(it);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param activity
	 * @param packageName
	 * @param className
	 * @param trueCondition
	 * @param b
	 * @param flag
	 * @return boolean
	 * 
	 * <p>
	 * Refresh and update Activity.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * refreshActivity(this, this.getPackageName(), "com.belrorio.abc.activities.MainActivity", true, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 * </code>
	 * </pre>
	 */
	
	public static boolean refreshActivity(Activity activity, String packageName, String className, boolean trueCondition, Bundle b, int flag) {
		boolean status = false;
		
		if(trueCondition) {
			try {
				// finish only marks this activity to close, so the startActivity call below still
				// runs from it. The result is false when trueCondition is false or any step
				// throws.
				activity.finish();				
				Intent it = new Intent();
				it.setClassName(packageName, className);				
				if(b != null) it.putExtras(b);
				it.setFlags(flag);
				activity.startActivity(it);
				
				status = true;
			}
			catch (Exception exception) {
			}
		}
		
		return status;
	}
	
	/**
	 * 
	 * @param activity
	 * @param trueCondition
	 * @param b
	 * @param flag
	 * @param cc
	 * @param cla
	 * @return boolean
	 * 
	 * <p>
	 * Refresh and update Activity.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * refreshActivity(this, true, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, this, MainActivity.class);
	 * </code>
	 * </pre>
	 */
	
	public static boolean refreshActivity(Activity activity, boolean trueCondition, Bundle b, int flag, Context cc, Class<?> cla) {
		boolean status = false;
		
		if(trueCondition) {
			try {
				activity.finish();
				Intent it = new Intent(cc, cla);				
				if(b != null) it.putExtras(b);
				it.setFlags(flag);
				activity.startActivity(it);
				
				status = true;
			}
			catch (Exception exception) {
			}
		}
		
		return status;
	}
	
	/**
	 * 
	 * @param c
	 * @param action
	 * @param b
	 * 
	 * <p>
	 * Send a Generic Broadcast with any kind of Action.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * sendGenericBroadcast(context, action, bundle);
	 * </code>
	 * </pre>
	 */
	
	public static void sendGenericBroadcast(Context c, String action, Bundle b) {
		try {
			Intent it = new Intent();
			it.setAction(action);
			if(b != null) it.putExtras(b);
			// The broadcast names no package or component, so any receiver for the action may get
			// it. Failures are ignored.
			c.sendBroadcast(it); 
		}
		catch (Exception exception) {
		}
	}
	
	/**
	 * 
	 * @param activity
	 * 
	 * <p>
	 * Close an Activity.
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * closeGenericActivity(this);
	 * </code>
	 * </pre>
	 */
	
	public static void closeGenericActivity(Activity activity) {
		if(activity != null) {
			try {
				activity.finish();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * <p>
	 * Start specific Activity and send data with it.
	 * </p>
	 * 
	 * @param data
	 * @param action
	 * @param activity
	 */
	
	public static void startExternalActivity(String data, String action, Activity activity) {
		try {
			Intent it = new Intent(action);
			// Uri.parse does no validation. A null data string throws and ends in the no-app toast
			// below.
			it.setData(Uri.parse(data));
			activity.startActivity(it);
		}
		catch (Exception exception) {
			// Reached through ActivityNotFoundException when no installed app handles the intent,
			// and also through any other failure above.
			showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
			exception.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * Share plain text through a chooser.
	 * </p>
	 * 
	 * @param text
	 * @param activity
	 */
	
	public static void startExternalActivity(String text, Activity activity) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
		catch (Exception exception) {
			showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
			exception.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param activity
	 * @param recipient
	 * @param subject
	 * @param text
	 * 
	 * <p>
	 * Start e-mail program to send mails.
	 * </p>
	 * 
	 * @uses
	 * 
	 * <pre>
	 * <code>
	 * startEmailActivity(activity, "user@example.com", "Test", "Hi there");
	 * </code>
	 * </pre>
	 */
	
	public static void startEmailActivity(Activity activity, String recipient, String subject, String text) {
		try {
			Resources res = activity.getResources();
			
			Intent its = new Intent(android.content.Intent.ACTION_SENDTO);
			its.setType("message/rfc822");
			its.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			its.putExtra(android.content.Intent.EXTRA_TEXT, text);
			String uriText = "mailto:" + recipient;
			Uri uri = Uri.parse(uriText);
			its.setData(uri);
			
			activity.startActivity(Intent.createChooser(its, res.getString(R.string.send_email)));
		}
		catch (Exception exception) {
			showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
			exception.printStackTrace();
		}
	}
	
	/**
	 * Joins the items with splitChar between them and none at the ends. For example {"a","b","c"}
	 * with ", " gives "a, b, c". A null array returns "" and a null item is appended as "null".
	 */
	public static String getTextFromArray(CharSequence[] charSequence, String splitChar) {
		StringBuilder builder = null;
		
		try {
			builder = new StringBuilder();
			
			for(int i = 0; i < charSequence.length; i++) {
				if(i > 0) {
					builder.append(splitChar).append(charSequence[i]);
				} else {
					builder.append(charSequence[i]);
				}
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return builder.toString();
	}
	
	/**
	 * Returns {date, time}. A null format argument falls back to the string resources, and the
	 * date part becomes the today or yesterday label when it applies.
	 */
	public static String[] getTime(long time, Context context, String preferredDateFormat, String preferredTimeFormat) {
		String dateFormat = "";
		String timeFormat = "";
		
		try {
			dateFormat = preferredDateFormat;
			timeFormat = preferredTimeFormat;
			
			if(dateFormat == null) {
				dateFormat = Globals.getStringFromResources(R.string.date_format, context);
			}
			
			if(timeFormat == null) {
				timeFormat = Globals.getStringFromResources(R.string.time_format, context);

				// The device's 12-hour setting applies only when no preferred time format is
				// given. For example 09:05 becomes "9:05 AM".
				if(!DateFormat.is24HourFormat(context)) timeFormat = "h:mm a";
			}
		}
		catch (Exception exception) {
		}
		
		// Falls back to the format strings themselves if formatting fails
		String[] dateAndTime = {dateFormat, timeFormat};
		
		try {
			// Calendar stuff that specifies the time of interest
			Date dateObj = new Date(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateObj);
			
			// Calendar stuff representing this moment in time
			Calendar today = Calendar.getInstance();

			// Calendar stuff representing yesterday
			Calendar yesterday = Calendar.getInstance();
			// Adding to DAY_OF_MONTH rolls across months and years, so January 1 gives December 31
			// of the previous year.
			yesterday.add(Calendar.DAY_OF_MONTH, -1);

			// Formats for the date and time output strings
			SimpleDateFormat fdDate = new SimpleDateFormat(dateFormat);
			SimpleDateFormat fdTime = new SimpleDateFormat(timeFormat);

			// Formatted date and time by default
			dateAndTime[0] = fdDate.format(dateObj);
			dateAndTime[1] = fdTime.format(dateObj);

			// Use the "today" label if the date is today
			if(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				dateAndTime[0] = Globals.getStringFromResources(R.string.date_today, context);
			} else

			// Use the "yesterday" label if the date is yesterday
			if(calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
				dateAndTime[0] = Globals.getStringFromResources(R.string.date_yesterday, context);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return dateAndTime;
	}
	
	/**
	 * <p>
	 * Hide a Soft Input Keyboard in an Activity.
	 * </p>
	 * 
	 * @param activity
	 * @param view
	 */
	
	public static void hideKeyboard(Activity activity, View view) {
		if(view != null) {
			try {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flags 0 hide the keyboard whether it was opened implicitly or explicitly.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			catch (Exception exception) {
				 exception.printStackTrace();
			}
		}
	}
	
	/**
	 * <p>
	 * Enable/Disable Wi-Fi on device.
	 * </p>
	 * 
	 * @param context
	 * @param status
	 */
	
	public static void changeWiFiStatus(Context context, boolean status) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			if(status) {
				// setWifiEnabled is called only when the current state differs from the one
				// requested.
				if(!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
			}
			else {
				if(wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
}
