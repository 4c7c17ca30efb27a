package com.belrorio.simalert.util;

import android.text.format.DateUtils;

public class DateHelper {

	/**
	 * Returns how long ago the time was, counted from now in whole minutes or larger units, for
	 * example "5 minutes ago" or "2 days ago".
	 */
	public static String getTimeAgo(long postTime) {
		return DateUtils.getRelativeTimeSpanString(postTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
