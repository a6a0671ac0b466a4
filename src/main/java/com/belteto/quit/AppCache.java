/*
 * Keeps per-day smoking figures in static fields shared by every caller and guarded by the class
 * lock of its synchronized methods. updateCache first records any daily resets whose time has
 * passed, moving the stored next reset on a day at a time. It then sorts the recorded reset times
 * and uses a binary search to put every smoke entry into the day between two resets. The getters
 * read the stored figures: only getTimeOfLastSmoking loads them when nothing is cached, and
 * addSmoking refreshes them only when something is. clearCache and every passed reset set the
 * fast-cigarette counter to zero, and only addAmountFastCigarettes raises it.
 */
package com.belteto.quit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.SettingsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Figures computed from Logs and the settings, kept between the widget redraws. updateCache also
 * records the daily resets.
 */
public class AppCache {

	/**
	 * Used when "day reset time if app full" has never been set: the day starts at 4:00.
	 */
	private static final String DEFAULT_DAY_RESET_TIME = " 4:00:00";

	/**
	 * Times are compared as strings in this fixed-width, zero-padded form, so string order matches
	 * time order; parsing uses the default time zone.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * False until updateCache has run and again after clearCache.
	 */
	private static boolean isCached = false;
	private static int todayCountSmoking = 0;
	private static long timeOfLastSmoking = 0;
	private static int[] arrayOfSmoking = null;
	private static String lastDayResetTime = null;
	private static int amountFastCigarettes = 0;

	/**
	 * Records each daily reset whose time has passed, then recomputes all cached figures from
	 * Logs.
	 */
	public static synchronized void updateCache(Context context) throws ParseException {
		Logs logs = Logs.getInstance(context);
		// Runs before the reset times are read, so that a reset that passed just now already
		// splits the days below.
		recordDayResets(logs);

		lastDayResetTime = logs.getLastDayResetTime();

		List<String> resets = logs.getAllResetsTime();
		if (resets == null) {
			resets = new ArrayList<String>();
		}
		// countResetsUpTo's binary search needs the list in ascending order.
		Collections.sort(resets);

		// A day is the period between two recorded resets; before the first reset there is one
		// period, and the period after the last reset is today.
		int[] counts = new int[resets.size() + 1];
		// Starts at today's index, so that with no smoke entries the result is a one-element array
		// holding 0 for today.
		int firstDay = counts.length - 1;
		String lastSmoking = null;
		for (com.belteto.quit.database.Log log : logs.retrieve(Logs.ACTION_SMOKE)) {
			String time = log.getTime();
			// With resets R1 < R2, a time before R1 falls in day 0, a time equal to R1 or between
			// R1 and R2 in day 1, and a time after R2 in day 2, which is today.
			int day = countResetsUpTo(resets, time);
			counts[day]++;
			if (day < firstDay) {
				firstDay = day;
			}
			if (lastSmoking == null || time.compareTo(lastSmoking) > 0) {
				lastSmoking = time;
			}
		}

		// The array starts with the day of the first cigarette and always holds today.
		int[] days = new int[counts.length - firstDay];
		// Example: three resets give four days; smokes only in days 1 and 3 give firstDay 1 and
		// the array counts[1..3], whose middle entry is 0.
		System.arraycopy(counts, firstDay, days, 0, days.length);
		arrayOfSmoking = days;
		todayCountSmoking = counts[counts.length - 1];
		// 0 marks that there is no cigarette, which is what ProgrammHelper.updateRemaining tests
		// for.
		timeOfLastSmoking = (lastSmoking == null) ? 0 : new SimpleDateFormat(DATE_TIME_FORMAT).parse(lastSmoking).getTime();
		isCached = true;
	}

	/**
	 * Stores the first "next reset dateTime" when there is none; otherwise records every stored
	 * reset time that has passed, one day apart, and stores the next one to come.
	 */
	private static void recordDayResets(Logs logs) throws ParseException {
		SharedPreferences preferences = SettingsHelper.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
		String nextReset = preferences.getString("next reset dateTime", null);
		// On the first run, or after the key is emptied, only the next reset is stored; nothing is
		// recorded and the fast count is kept.
		if (nextReset == null || nextReset.contentEquals("")) {
			Date date = getNormalResetDayTime(preferences.getString("day reset time if app full", DEFAULT_DAY_RESET_TIME));
			preferences.edit().putString("next reset dateTime", format.format(date)).commit();
			return;
		}

		Date now = new Date();
		Calendar next = Calendar.getInstance();
		next.setTime(format.parse(nextReset));
		boolean recorded = false;
		// A reset exactly at now counts as passed. Example: if the stored reset lies three days
		// and an hour back, four resets are recorded, the last being the one an hour ago, and the
		// next one stored is 23 hours ahead.
		while (!next.getTime().after(now)) {
			logs.setLastDayResetTime(format.format(next.getTime()));
			amountFastCigarettes = 0;
			recorded = true;
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		// When no reset has passed, the stored value is already the next one, so nothing is
		// written.
		if (recorded) {
			preferences.edit().putString("next reset dateTime", format.format(next.getTime())).commit();
		}
	}

	/**
	 * The number of sorted reset times at or before the given time, that is the index of the day
	 * the time falls in.
	 */
	private static int countResetsUpTo(List<String> sortedResets, String time) {
		int low = 0;
		int high = sortedResets.size();
		// Upper-bound search over [low, high): entries at or before time move low past them, so
		// low ends at the first entry later than time, or at size when there is none.
		while (low < high) {
			int middle = (low + high) / 2;
			if (sortedResets.get(middle).compareTo(time) <= 0) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		return low;
	}

	/**
	 * The next moment after now at the given time of day, e.g. " 7:05:00".
	 */
	public static Date getNormalResetDayTime(String time) throws ParseException {
		Date now = new Date();
		// Builds today's date at the given time of day; the value is trimmed because exactly one
		// space is put back, which lets the leading space of DEFAULT_DAY_RESET_TIME through.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(DATE_TIME_FORMAT).parse(today + " " + time.trim()));
		// A time equal to now counts as past. Example: with " 4:00:00", at 05:00 the result is
		// tomorrow at 04:00, and at 03:00 it is today at 04:00.
		if (!calendar.getTime().after(now)) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTime();
	}

	/**
	 * Drops all cached figures and the count of fast cigarettes.
	 */
	public static synchronized void clearCache() {
		isCached = false;
		todayCountSmoking = 0;
		timeOfLastSmoking = 0;
		arrayOfSmoking = null;
		lastDayResetTime = null;
		amountFastCigarettes = 0;
	}

	/**
	 * Counts a cigarette smoked now in the cached figures. The caller has logged it already, and
	 * may have refreshed the cache since, so the figures are read from the log again rather than
	 * counted up.
	 */
	public static synchronized void addSmoking() {
		// With nothing cached there is nothing to adjust; the next getTimeOfLastSmoking loads
		// fresh figures.
		if (!isCached) {
			return;
		}
		try {
			// Reentrant: this thread already holds the class lock that updateCache takes.
			updateCache(SettingsHelper.getContext());
		} catch (ParseException e) {
			Log.e("Quit", "Error AppCache.addSmoking(): ", e);
		}
	}

	/**
	 * Cigarettes per day from the day of the first cigarette, today last; null when nothing is
	 * cached.
	 */
	public static synchronized int[] getArrayOfSmoking() {
		return arrayOfSmoking;
	}

	/**
	 * Cigarettes smoked since the last daily reset.
	 */
	public static synchronized int getTodayCountSmoking() {
		// Does not load the cache, so before updateCache or after clearCache this reads 0.
		return todayCountSmoking;
	}

	/**
	 * Time of the last cigarette in epoch ms, 0 when there is none. Loads the cache when nothing
	 * is cached.
	 */
	public static synchronized long getTimeOfLastSmoking(Context context) {
		if (!isCached) {
			try {
				updateCache(context);
			} catch (ParseException e) {
				Log.e("Quit", "Error AppCache.getTimeOfLastSmoking(): ", e);
			}
		}
		return timeOfLastSmoking;
	}

	/**
	 * Time of the last recorded daily reset, or null when there is none.
	 */
	public static synchronized String getLastDayResetTime() {
		return lastDayResetTime;
	}

	/**
	 * Fast (chain) cigarettes since the last daily reset.
	 */
	public static synchronized int getAmountFastCigarettes() {
		return amountFastCigarettes;
	}

	public static synchronized void addAmountFastCigarettes() {
		// updateCache does not reset this directly; only a passed daily reset or clearCache does.
		amountFastCigarettes++;
	}
}
