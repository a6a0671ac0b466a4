/*
 * Keeps AppService running for the statistics widget: on each widget update broadcast it starts
 * the service if the static AppService.state flag is false, and it passes any other action to
 * AppWidgetProvider. When the last statistics widget is removed, onDisabled counts all three Quit
 * widget kinds and stops the shared service only if none remain. Errors are logged, not thrown.
 */
package com.belteto.quit;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QuitStatisticsWidget extends AppWidgetProvider {
	@Override
    public void onReceive(Context context, Intent intent) {
        // Only the update action is handled here; there are no tap actions for this widget, and
        // onUpdate is not dispatched.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			try {
				// Проверка, что есть активный сервис. Если нет, то включаем его. 
				if (AppService.state == false) {
					Intent serviceIntent = new Intent(context, AppService.class);
					context.startService(serviceIntent);
				}
			} catch (Exception e) {
				Log.e("Quit", "Error Method QuitStatisticsWidget.onReceive, startService - " + e.toString());
			}
        } else {
        	super.onReceive(context, intent);
        }
    }
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		try {
			// Если на устройстве пользователя нет уже ни одного виджета Quit, то необходимо
			// завершить работу сервиса.
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName quitLargeWidgets = new ComponentName(context, QuitLargeWidget.class);
			ComponentName quitSmallWidgets = new ComponentName(context, QuitSmallWidget.class);
			ComponentName quitStatisticsWidgets = new ComponentName(context, QuitStatisticsWidget.class);
			int countQuitWidgets = 0;
			countQuitWidgets += widgetManager.getAppWidgetIds(quitLargeWidgets).length;
			countQuitWidgets += widgetManager.getAppWidgetIds(quitSmallWidgets).length;
			// The service is stopped only when this total, across all providers, reaches zero.
			countQuitWidgets += widgetManager.getAppWidgetIds(quitStatisticsWidgets).length;
			if (countQuitWidgets == 0) {
				Intent intent = new Intent(context, AppService.class);
				context.stopService(intent);
			}
		} catch (Exception e) {
			Log.e("Quit", "Error Method QuitStatisticsWidget.onDisabled, stopService - " + e.toString());
		}
	}
	
}
