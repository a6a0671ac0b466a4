/*
 * Static gateway to one preferences file and to the app resources, through a context stored by
 * init. Every method reads that context, so init must run first, as Application.onCreate makes
 * sure. The global statistics are stored as one Gson JSON string and rebuilt into a model when
 * read; the setters commit synchronously.
 */
package com.belteto.quit.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.belteto.quit.bo.GlobalStatisticsModel;
import com.google.gson.Gson;

/**
 * Access to the app's preferences ("quit_preferences", the file the backup copies) and to its
 * resources through the application context given to init.
 */
public class SettingsHelper {
	private static final String PREFERENCES_NAME = "quit_preferences";
	private static final String WIDGETS_THEME_KEY = "widgets_theme";
	private static final String GLOBAL_STATISTICS_KEY = "global_statistics";
	private static final String IS_PREMIUM_APP_KEY = "is_premium_app";

	private static Context context;

	/**
	 * Called once from Application.onCreate.
	 */
	public static void init(Context c) {
		context = c;
	}

	/**
	 * Reloads the file when it changed on disk, as after a restore from the backup.
	 */
	@SuppressWarnings("deprecation")
	public static SharedPreferences getInstance() {
		// The named file is shared by every helper; the mode flag makes each call check the file
		// for changes made outside this process.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The string resource resId.
	 */
	public static String get(int resId) {
		return context.getString(resId);
	}

	/**
	 * The drawable resource resId.
	 */
	public static Drawable getImage(int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * "widget_quit_standart" (the default), "widget_quit_gray" or "widget_dark_transparent".
	 */
	public static String getWidgetsThemeName() {
		return getInstance().getString(WIDGETS_THEME_KEY, "widget_quit_standart");
	}

	public static void setWidgetsThemeName(String themeName) {
		// commit writes to disk before it returns, so a widget redraw right after it sees the new
		// theme.
		getInstance().edit().putString(WIDGETS_THEME_KEY, themeName).commit();
	}

	/**
	 * The global statistics last received from the server, or null when none were stored.
	 */
	public static GlobalStatisticsModel getGlobalStatisticsModel() {
		String json = getInstance().getString(GLOBAL_STATISTICS_KEY, null);
		if (json == null) return null;
		return new Gson().fromJson(json, GlobalStatisticsModel.class);
	}

	public static void setGlobalStatisticsModel(GlobalStatisticsModel model) {
		// The whole model is replaced each time; Gson writes a null model as the JSON text "null",
		// which reads back as null.
		getInstance().edit().putString(GLOBAL_STATISTICS_KEY, new Gson().toJson(model)).commit();
	}

	public static void setIsPremiumApp(boolean isPremiumApp) {
		getInstance().edit().putBoolean(IS_PREMIUM_APP_KEY, isPremiumApp).commit();
	}
}
