/*
 * Turns the event log in Logs and a few preference values into display texts. The program start is
 * the earliest entry of any kind, found by scanning all entries. Day counts divide the elapsed
 * milliseconds by DAY_MS and drop the remainder. Cigarettes not smoked and money saved share one
 * count, while the carbon monoxide level uses the smokes since the last daily reset and decays
 * from the last one. Unreadable times count as 0, which the callers treat as no event.
 */
package com.belteto.quit.helpers;

import android.content.SharedPreferences;
import android.util.Log;

import com.belteto.quit.database.Logs;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's own statistics, computed from Logs and the settings as texts for display.
 */
public class StatisticsHelper {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Hours in which the carbon monoxide level halves after the last cigarette.
	 */
	private static final double CO_HALF_LIFE_HOURS = 4.0;

	public static boolean getQuitSmokingState() {
		return SettingsHelper.getInstance().getBoolean("quit_smoking_state", false);
	}

	/**
	 * Whole days since the first log entry of any kind, e.g. "3 days".
	 */
	public static String getProgramDuration() {
		long start = getProgramStart();
		// Rounds down: an entry 47 hours old gives 1 day.
		int days = (start == 0) ? 0 : (int) ((new Date().getTime() - start) / DAY_MS);
		return TimeHelper.getDaysString(days);
	}

	/**
	 * Whole days since the quit when in the quit state, else since the last cigarette; 0 when
	 * there is none.
	 */
	public static String getDaysWithoutSmoking() {
		Logs logs = getLogs();
		long since = 0;
		if (getQuitSmokingState()) {
			since = toTime(latest(logs.retrieve(Logs.ACTION_QUIT_SMOKING)));
		}
		// Also reached in the quit state when no quit entry exists, so the last cigarette serves
		// as the fallback.
		if (since == 0) {
			com.belteto.quit.database.Log lastSmoking = logs.retrieveLastSmoking();
			since = (lastSmoking == null) ? 0 : toTime(lastSmoking.getTime());
		}
		int days = (since == 0) ? 0 : (int) ((new Date().getTime() - since) / DAY_MS);
		return String.valueOf(days);
	}

	public static String getCigarettesNotSmoked() {
		return String.valueOf(countCigarettesNotSmoked());
	}

	/**
	 * The not smoked cigarettes priced by the pack, with two decimals after a point, e.g. "12.50".
	 */
	public static String getMoneySaved() {
		SharedPreferences preferences = SettingsHelper.getInstance();
		float pricePerPack = preferences.getFloat("price_per_pack", 5f);
		int cigarettesInPack = preferences.getInt("cig_pack", 20);
		double money = (double) countCigarettesNotSmoked() / cigarettesInPack * pricePerPack;
		// Locale.US keeps a point as the separator whatever the device locale. Example: 30
		// cigarettes at 20 per pack and a price of 5.0 give "7.50".
		return String.format(Locale.US, "%.2f", money);
	}

	/**
	 * Carbon monoxide level in percent: today's cigarettes times "carbon_monoxide_per_cig" (capped
	 * at 100), halved every CO_HALF_LIFE_HOURS since the last cigarette.
	 */
	public static String getCOLevel() {
		Logs logs = getLogs();
		String lastReset = logs.getLastDayResetTime();
		// With no reset recorded yet, every smoke entry counts as today.
		int today = (lastReset == null) ? logs.retrieve(Logs.ACTION_SMOKE).size()
				: logs.getSmokesAfterDate(lastReset).size();
		if (today == 0) {
			return "0";
		}
		com.belteto.quit.database.Log lastSmoking = logs.retrieveLastSmoking();
		long last = (lastSmoking == null) ? 0 : toTime(lastSmoking.getTime());
		double hours = (last == 0) ? 0 : Math.max(0, new Date().getTime() - last) / (60.0 * 60 * 1000);
		int perCigarette = SettingsHelper.getInstance().getInt("carbon_monoxide_per_cig", 8);
		// Example: 5 cigarettes at 8 give 40, and 8 hours later that has halved twice to 10. With
		// 15 cigarettes the 120 is capped at 100 before the decay.
		double level = Math.min(100, today * perCigarette) * Math.pow(0.5, hours / CO_HALF_LIFE_HOURS);
		return String.valueOf((int) Math.round(Math.max(0, level)));
	}

	/**
	 * The "cigarettes_per_day" answer pro rata over the time since the first log entry, minus the
	 * cigarettes logged; not below 0.
	 */
	private static int countCigarettesNotSmoked() {
		long start = getProgramStart();
		if (start == 0) {
			return 0;
		}
		int perDay = 0;
		String answers = SettingsHelper.getInstance().getString("answers", null);
		if (answers != null) {
			try {
				// A missing or non-numeric answer leaves perDay at 0, so the result is 0.
				perDay = Integer.parseInt(new JSONObject(answers).getString("cigarettes_per_day"));
			} catch (JSONException e) {
				Log.e("Quit", "Error StatisticsHelper answers: ", e);
			} catch (NumberFormatException e) {
				Log.e("Quit", "Error StatisticsHelper cigarettes_per_day: ", e);
			}
		}
		// Multiplies before dividing so that partial days count: 20 a day over 2.5 days gives 50
		// expected, and 30 logged leave 20.
		long expected = (long) perDay * (new Date().getTime() - start) / DAY_MS;
		int smoked = getLogs().retrieve(Logs.ACTION_SMOKE).size();
		return (int) Math.max(0, expected - smoked);
	}

	/**
	 * Time of the first log entry of any kind in epoch ms, 0 when the log is empty.
	 */
	private static long getProgramStart() {
		// The two bounds sort below and above any time in the yyyy-MM-dd HH:mm:ss form, so the
		// range spans every time written that way.
		List<com.belteto.quit.database.Log> all = getLogs().retrieve("0000-00-00 00:00:00", "9999-99-99 99:99:99");
		String first = null;
		for (com.belteto.quit.database.Log log : all) {
			// Fixed-width times compare as strings in time order, so no parsing is needed to find
			// the earliest one.
			if (first == null || log.getTime().compareTo(first) < 0) {
				first = log.getTime();
			}
		}
		return toTime(first);
	}

	/**
	 * The greatest time of the given entries, or null when there are none.
	 */
	private static String latest(List<com.belteto.quit.database.Log> logs) {
		String last = null;
		for (com.belteto.quit.database.Log log : logs) {
			if (last == null || log.getTime().compareTo(last) > 0) {
				last = log.getTime();
			}
		}
		return last;
	}

	/**
	 * A log time in epoch ms, 0 for null or an unreadable time.
	 */
	private static long toTime(String time) {
		if (time == null) {
			return 0;
		}
		try {
			// Parsed in the device's default time zone, as AppCache does.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			Log.e("Quit", "Error StatisticsHelper time: ", e);
			return 0;
		}
	}

	private static Logs getLogs() {
		return Logs.getInstance(SettingsHelper.getContext());
	}
}
