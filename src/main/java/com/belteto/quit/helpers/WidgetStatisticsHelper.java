/*
 * Routes a statistics-widget refresh to the drawer for the saved theme name; each of the three
 * known names has its own drawer, and any other name leaves the widget untouched.
 */
package com.belteto.quit.helpers;

import android.content.Context;

public class WidgetStatisticsHelper {
	public static void updateStatisticsWidget(Context context) {
		String widgetsThemeName = SettingsHelper.getWidgetsThemeName();
		if (widgetsThemeName.equals("widget_quit_standart")) {
			WidgetStatisticsHelperStandart.updateStatisticsWidget(context);
		} else if (widgetsThemeName.equals("widget_quit_gray")) {
			WidgetStatisticsHelperGray.updateStatisticsWidget(context);
		} else if (widgetsThemeName.equals("widget_dark_transparent")) {
			WidgetStatisticsHelperDarkTransparent.updateStatisticsWidget(context);
		}
	}
}
