/*
 * Routes a small-widget refresh to the drawer for the saved widget theme; dark transparent reuses
 * the gray drawer, and any other name draws nothing.
 */
package com.belteto.quit.helpers;

import android.content.Context;

public class WidgetSmallHelper {
	public synchronized static void draw(Context context) {
		String widgetsThemeName = SettingsHelper.getWidgetsThemeName();
		if (widgetsThemeName.equals("widget_quit_standart")) {
			WidgetSmallHelperStandart.draw(context);
		} else if (widgetsThemeName.equals("widget_quit_gray")) {
			WidgetSmallHelperGray.draw(context);
		} else if (widgetsThemeName.equals("widget_dark_transparent")) {
			WidgetSmallHelperGray.draw(context);
		}
	}
}
