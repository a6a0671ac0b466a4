/*
 * Redraws the large widget with the drawer that matches the widgets theme name stored in settings.
 */
package com.belteto.quit.helpers;

import android.content.Context;

import com.belteto.quit.R;

/**
 * Picks the large widget drawer by theme name. Dark transparent draws its own layout (the one
 * StateTask switches) with the standard drawer's light text. Any other name leaves the large
 * widget untouched.
 */
public class WidgetLargeHelper {
	/**
	 * Static synchronized locks the class, so two calls never run these drawers at the same time.
	 */
	public synchronized static void draw(Context context) {
		String widgetsThemeName = SettingsHelper.getWidgetsThemeName();
		// The names are compared exactly; a name matching none of the three draws nothing.
		if (widgetsThemeName.equals("widget_quit_standart")) {
			WidgetLargeHelperStandart.draw(context);
		} else if (widgetsThemeName.equals("widget_quit_gray")) {
			WidgetLargeHelperGray.draw(context);
		} else if (widgetsThemeName.equals("widget_dark_transparent")) {
			WidgetLargeHelperStandart.draw(context, R.layout.widget_large_dark_transparent);
		}
	}
}
