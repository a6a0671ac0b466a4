/*
 * Keeps the application context in a static field and hands it to SettingsHelper.init, which every
 * helper needs before its first preference or resource read.
 */
package com.belteto.quit;

import android.content.Context;

import com.belteto.quit.helpers.SettingsHelper;

/**
 * The application object. Sets up SettingsHelper before any activity, receiver or service runs.
 */
public class Application extends android.app.Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		SettingsHelper.init(this);
	}

	/**
	 * The application context, set in onCreate.
	 */
	public static Context getContext() {
		return context;
	}
}
