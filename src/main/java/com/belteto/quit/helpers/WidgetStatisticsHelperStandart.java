/*
 * Fills the standard statistics widget with days without smoking, cigarettes not smoked, carbon
 * monoxide and money saved from StatisticsHelper. It then pushes the views to every
 * QuitStatisticsWidget instance; failures are logged by message and no update is sent.
 */
package com.belteto.quit.helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.belteto.quit.QuitStatisticsWidget;
import com.belteto.quit.R;

public class WidgetStatisticsHelperStandart {
	public static void updateStatisticsWidget(Context context) {
		try {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_statistics_standart);
			views.setTextViewText(R.id.days_without_smoking_count_widget, StatisticsHelper.getDaysWithoutSmoking());
			views.setTextViewText(R.id.cigarettes_not_smoked_count_widget, StatisticsHelper.getCigarettesNotSmoked());
			views.setTextViewText(R.id.carbon_monoxide_saved_count_widget, StatisticsHelper.getCOLevel());
			// The whole part goes to the large field and the rest, starting with the dot, to the
			// small one: "7.25" becomes "7" and ".25". With no dot, substring(0, -1) throws and
			// the update is skipped.
			int positionPoint = StatisticsHelper.getMoneySaved().lastIndexOf(".");
			views.setTextViewText(R.id.money_saved_widget_count_large, StatisticsHelper.getMoneySaved().substring(0,positionPoint));
			views.setTextViewText(R.id.money_saved_widget_count_small, StatisticsHelper.getMoneySaved().substring(positionPoint));
			// When no currency is saved the default single space makes the field two spaces.
			views.setTextViewText(R.id.money_saved_widget_count_currency, " " + SettingsHelper.getInstance().getString("user_currency", " "));
			ComponentName thisWidget = new ComponentName(context.getPackageName(), QuitStatisticsWidget.class.getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (Exception e) {
			Log.e("Quit","Method updateStatisticsWidget - "+e.toString());
		}
	}
}
