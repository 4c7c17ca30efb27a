/*
 * Reads SIM and device identifiers from the TelephonyManager and turns them into a labelled
 * multi-line summary, a single subscriber ID, or an equality check between two IDs. Each method
 * catches any exception, prints it and returns its default (empty string or false), so callers
 * never see the failure itself. getSimId returns the subscriber ID alone, and compareIds checks
 * two such IDs, treating two null or empty values as equal.
 */
package com.belrorio.simalert.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimHelper {

	public static String getSimSummaryText(Context context) {
		String simSummaryText = "";
		
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String subscriberId = tm.getSubscriberId();
			if(Globals.isValidValue(subscriberId)) simSummaryText = "SUBSCRIBER_ID: " + subscriberId;
			String deviceId = tm.getDeviceId();
			// Only non-empty values get a labelled entry, so with no subscriber ID the text starts
			// with a newline, e.g. "\nDEVICE_ID: ...".
			if(Globals.isValidValue(deviceId)) simSummaryText = simSummaryText + "\n" + "DEVICE_ID: " + deviceId;
			String phoneNumber = tm.getLine1Number();
			if(Globals.isValidValue(phoneNumber)) simSummaryText = simSummaryText + "\n" + "PHONE_NUMBER: " + phoneNumber;
			String simCountryIso = tm.getSimCountryIso();
			if(Globals.isValidValue(simCountryIso)) simSummaryText = simSummaryText + "\n" + "SIM_COUNTRY_ISO: " + simCountryIso;
			String simOperator = tm.getSimOperator();
			if(Globals.isValidValue(simOperator)) simSummaryText = simSummaryText + "\n" + "SIM_OPERATOR: " + simOperator;
			String simOperatorName = tm.getSimOperatorName();
			if(Globals.isValidValue(simOperatorName)) simSummaryText = simSummaryText + "\n" + "SIM_OPERATOR_NAME: " + simOperatorName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If a getter throws partway through, the entries gathered before the failure are still
		// returned.
		return simSummaryText;
	}
	
	public static String getSimId(Context context) {
		String simId = "";
		
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String subscriberId = tm.getSubscriberId();
			if(Globals.isValidValue(subscriberId)) simId = subscriberId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Empty string when there is no subscriber ID or the read fails.
		return simId;
	}
	
	public static boolean compareIds(String value, String currentValue, Context context) {
		boolean result = false;
		
		try {
			// Example: (null, "") gives true, ("123", null) gives false, and ("123", "123")
			// reaches the last branch and gives true through equals.
			if(!Globals.isValidValue(value) && !Globals.isValidValue(currentValue)) result = true;
			
			else if(!Globals.isValidValue(value) && Globals.isValidValue(currentValue)) result = false;
			
			else if(Globals.isValidValue(value) && !Globals.isValidValue(currentValue)) result = false;
			
			else if(Globals.isValidValue(value) && Globals.isValidValue(currentValue)) result = value.equals(currentValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
