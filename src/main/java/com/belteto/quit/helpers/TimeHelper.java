/*
 * Turns a count of minutes into text of at most two units, in a long and a short form. Both public
 * forms split the count the same way and lead with the largest non-zero unit. join drops the
 * second unit when it is zero. The unit words come from SettingsHelper strings, chosen by plural.
 */
package com.belteto.quit.helpers;

import com.belteto.quit.R;

/**
 * Texts for spans of time, built from the day, hour and minute strings. At most the two largest
 * units are shown, e.g. "1 hour 5 minutes" or "2 days 3 hours".
 */
public class TimeHelper {

	/**
	 * E.g. "1 hour 5 minutes", "25 minutes".
	 */
	public static String getTimeString(int minutes) {
		// Integer division splits the count; for 1505 minutes, 1505 / 1440 = 1 day, (1505 / 60) %
		// 24 = 25 % 24 = 1 hour and 1505 % 60 = 5 minutes. The result is the day and "1 hour", and
		// the 5 minutes are dropped.
		int days = minutes / (60 * 24);
		int hours = (minutes / 60) % 24;
		int restMinutes = minutes % 60;
		if (days > 0) {
			return join(getDaysString(days), hours, hoursString(hours));
		}
		if (hours > 0) {
			return join(hoursString(hours), restMinutes, minutesString(restMinutes));
		}
		// Zero minutes also ends here and gives "0" followed by the many-form word.
		return minutesString(restMinutes);
	}

	/**
	 * E.g. "1h 5min", "25min".
	 */
	public static String getTimeShortString(int minutes) {
		int days = minutes / (60 * 24);
		int hours = (minutes / 60) % 24;
		int restMinutes = minutes % 60;
		// The short forms put the unit right after the number, with no space.
		String day = days + SettingsHelper.get(R.string.day_mini);
		String hour = hours + SettingsHelper.get(R.string.hour_mini);
		String minute = restMinutes + SettingsHelper.get(R.string.minute_mini);
		if (days > 0) {
			return join(day, hours, hour);
		}
		if (hours > 0) {
			return join(hour, restMinutes, minute);
		}
		return minute;
	}

	/**
	 * E.g. "1 day", "3 days".
	 */
	public static String getDaysString(int days) {
		// Public because it is used on its own, and as the leading part of getTimeString.
		return days + " " + plural(days, R.string.day, R.string.avgDays, R.string.days);
	}

	private static String hoursString(int hours) {
		return hours + " " + plural(hours, R.string.hour, R.string.avgHours, R.string.hours);
	}

	private static String minutesString(int minutes) {
		return minutes + " " + plural(minutes, R.string.minute, R.string.avgMinutes, R.string.minutes);
	}

	/**
	 * The larger unit, followed by the smaller one unless that is 0.
	 */
	private static String join(String larger, int smallerCount, String smaller) {
		// Only the count decides, so the text is never "2 days 0 hours".
		return smallerCount > 0 ? larger + " " + smaller : larger;
	}

	/**
	 * The word for 1, for 2 to 4 and for any other count.
	 */
	private static String plural(int count, int one, int few, int many) {
		if (count == 1) {
			return SettingsHelper.get(one);
		}
		// The exact count is tested, not its last digit, so 21 and 22 both take the many form.
		if (count >= 2 && count <= 4) {
			return SettingsHelper.get(few);
		}
		return SettingsHelper.get(many);
	}
}
