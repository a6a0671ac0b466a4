/*
 * Applies the smoking program's timing rules, using the last-cigarette time from AppCache and the
 * interval values in the preferences. calculateInterval refreshes the cache, then sets
 * "current_interval_len" and "current_remaining". isAllowed first recomputes "current_remaining"
 * from the time since the last cigarette, then hands both values to the Matrix. shouldDesist
 * compares that same time against "ds".
 */
package com.belteto.quit.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.belteto.quit.AppCache;
import com.belteto.quit.database.Matrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's rules: whether a cigarette is allowed now, the interval to the next one and the
 * chain-smoking check.
 */
public class ProgrammHelper {

	/**
	 * Loaded from the assets on first use and shared by every screen.
	 */
	private static Typeface typeFace;

	public static Typeface getTypeFace(Context context) {
		if (typeFace == null) {
			// Created once per process from the assets; later calls ignore the context.
			typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic.ttf");
		}
		return typeFace;
	}

	/**
	 * Brings "current_remaining" up to date and asks the matrix whether smoking is allowed now.
	 */
	public static boolean isAllowed(int urge, int stress) {
		updateRemaining();
		SharedPreferences preferences = SettingsHelper.getInstance();
		int interval = preferences.getInt("current_interval_len", 10);
		int remaining = preferences.getInt("current_remaining", interval);
		// The empty string makes a text key from the two values, e.g. urge 3 and stress 2 give
		// "32", where plain addition would give 5.
		return Matrix.getInstance(SettingsHelper.getContext()).isAllowed(urge + "" + stress, interval, remaining);
	}

	/**
	 * "current_remaining" becomes the interval minus the whole minutes since the last cigarette,
	 * not below 0, or the whole interval when nothing was smoked yet.
	 */
	private static void updateRemaining() {
		SharedPreferences preferences = SettingsHelper.getInstance();
		int interval = preferences.getInt("current_interval_len", 10);
		int remaining = interval;
		long lastSmoking = AppCache.getTimeOfLastSmoking(SettingsHelper.getContext());
		if (lastSmoking != 0) {
			// Whole minutes by integer division. Example: with an interval of 10, a cigarette 7.5
			// minutes ago gives 7 minutes and a remaining 3, and one 12 minutes ago gives 0.
			long minutesSinceLast = (new Date().getTime() - lastSmoking) / (1000 * 60);
			remaining = (int) Math.max(0, interval - minutesSinceLast);
		}
		preferences.edit().putInt("current_remaining", remaining).commit();
	}

	/**
	 * Spreads the minutes left until the next daily reset over the cigarettes still left today
	 * under the quota (at least 1), and restarts the remaining time at that interval.
	 */
	public static void calculateInterval() {
		try {
			// The cache counts today's cigarettes from the log and stores the next reset time.
			AppCache.updateCache(SettingsHelper.getContext());
			SharedPreferences preferences = SettingsHelper.getInstance();
			Date nextReset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(preferences.getString("next reset dateTime", ""));
			long minutesLeft = (nextReset.getTime() - new Date().getTime()) / (1000 * 60);
			// At least 1, so a reached or missing quota (default 0) never divides by zero.
			int cigarettesLeft = Math.max(1, preferences.getInt("quota", 0) - AppCache.getTodayCountSmoking());
			// Example: a reset in 300 minutes, a quota of 10 and 4 smoked today leave 6
			// cigarettes, so the interval is 50 minutes.
			int interval = (int) (minutesLeft / cigarettesLeft);
			preferences.edit().putInt("current_interval_len", interval).putInt("current_remaining", interval).commit();
		} catch (ParseException e) {
			Log.e("Quit", "Error ProgrammHelper.calculateInterval(): ", e);
		}
	}

	/**
	 * True when the last cigarette is more recent than the program's "ds" minutes. Before a program
	 * is synced, "ds" is a quarter of the current interval.
	 */
	public static boolean shouldDesist(Context context) {
		long lastSmoking = AppCache.getTimeOfLastSmoking(context);
		if (lastSmoking == 0) {
			return false;
		}
		SharedPreferences preferences = SettingsHelper.getInstance();
		int desist = preferences.contains("ds") ? preferences.getInt("ds", 0)
				: preferences.getInt("current_interval_len", 10) / 4;
		long minutesSinceLast = (new Date().getTime() - lastSmoking) / (1000 * 60);
		return minutesSinceLast < desist;
	}
}
