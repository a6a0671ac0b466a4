package com.belteto.quit.helpers;

import android.content.Context;

/**
 * Picks the large widget drawer by theme name. Dark transparent reuses the gray drawer. Any other
 * name leaves the large widget untouched.
 */
public class WidgetLargeHelper {
	public synchronized static void draw(Context context) {
		String widgetsThemeName = SettingsHelper.getWidgetsThemeName();
		if (widgetsThemeName.equals("widget_quit_standart")) {
			WidgetLargeHelperStandart.draw(context);
		} else if (widgetsThemeName.equals("widget_quit_gray")) {
			WidgetLargeHelperGray.draw(context);
		} else if (widgetsThemeName.equals("widget_dark_transparent")) {
			WidgetLargeHelperGray.draw(context);
		}
	}
}
