/*
 * Tracks in private SharedPreferences whether the user ignored the alarm for the current vehicle
 * state update. A stored timestamp ties the ignore flag to one update. isCurrentAlarmIgnored
 * clears the flag whenever a newer update arrives, and setIgnoreFlag records the user's choice for
 * the stored update.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class LatestIgnoredAlarm {

	public static final String PREFS_NAME = "ignoredAlarm";
	public static final String TIME = "time";
	public static final String IGNORED = "ignored";

	public static boolean isCurrentAlarmIgnored(Date lastStateUpdate, Context context) {
		boolean ignored=false;
		Date lastIgnored = getLatestIgnoredAlarm(context);
		// With no stored time, or an update newer than the stored one, it starts afresh: it saves
		// the new time, clears the flag and returns false. An equal or older update returns the
		// saved flag.
		if(lastIgnored==null||lastIgnored.before(lastStateUpdate)){
			saveLatestIgnoredAlarm(lastStateUpdate, context);
			setIgnoreFlag(false, context);
			}
		else{
			ignored=isIgnoreFlagSet(context);
		}

		return ignored;
	}

	private static void saveLatestIgnoredAlarm(Date lastStateUpdate, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TIME, lastStateUpdate.getTime());
		editor.commit();
	}

	private static Date getLatestIgnoredAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Long time= settings.getLong(TIME, 0);
		// A stored value of 0, which is also the default when nothing is saved, is read as no
		// stored time.
		return time==0?null:new Date(time);
	}

	public static void setIgnoreFlag(boolean b, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IGNORED, b);
		editor.commit();

	}

	private static boolean isIgnoreFlagSet(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(IGNORED, false);
	}
}
