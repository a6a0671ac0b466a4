/*
 * Handles broadcasts for the large home-screen widget: the smoke action opens SmokingActivity, the
 * information action opens InfoActivity, and a widget update only makes sure AppService runs. Each
 * branch checks the static AppService.state flag before starting the service, and failures are
 * logged under the "Quit" tag instead of thrown. onDisabled counts the placed instances of all
 * three Quit widget providers together and stops the shared service only when none is left, so the
 * service keeps running while any other Quit widget remains.
 */
package com.belteto.quit;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belteto.quit.activities.InfoActivity;
import com.belteto.quit.activities.SmokingActivity;

public class QuitLargeWidget extends AppWidgetProvider {
	@Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.belteto.quit.ACTION_SMOKE")) { 
			try {
				// При нажатии на виджет запускаем SmokingActivity
				Intent smokingIntent = new Intent(context, SmokingActivity.class);
				// A broadcast receiver has no activity task of its own, so startActivity needs the
				// new-task flag.
				smokingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(smokingIntent);
				// Проверка, что есть активный сервис. Если нет, то включаем его. 
				if (AppService.state == false) {
					Intent serviceIntent = new Intent(context, AppService.class);
					context.startService(serviceIntent);
				}
			} catch (Exception e) {
				Log.e("Quit", "Error Method QuitLargeWidget.onReceive, intent ACTION_SMOKE - " + e.toString());
			}
        } else if (intent.getAction().equals("com.belteto.quit.ACTION_INFORMATION")) { 
			try {
				Intent helperIntent = new Intent(context, InfoActivity.class);
				helperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(helperIntent);
				// Проверка, что есть активный сервис. Если нет, то включаем его. 
				if (AppService.state == false) {
					Intent serviceIntent = new Intent(context, AppService.class);
					context.startService(serviceIntent);
				}
			} catch (Exception e) {
				Log.e("Quit", "Error Method QuitLargeWidget.onReceive, intent ACTION_INFORMATION - " + e.toString());
			}
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			try {
				// Проверка, что есть активный сервис. Если нет, то включаем его. 
				if (AppService.state == false) {
					Intent serviceIntent = new Intent(context, AppService.class);
					context.startService(serviceIntent);
				}
			} catch (Exception e) {
				Log.e("Quit", "Error Method QuitLargeWidget.onReceive, startService - " + e.toString());
			}
        } else {
        	// Other actions, such as enable, delete and disable, go to AppWidgetProvider so that
        	// callbacks like onDisabled still run.
        	super.onReceive(context, intent);
        }
    }
	
	@Override
	public void onDisabled(Context context) {
		// Called once the last large widget is gone; the other kinds may still be on the home
		// screen.
		super.onDisabled(context);
		try {
			// Если на устройстве пользователя нет уже ни одного виджета Quit, то необходимо
			// завершить работу сервиса.
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName quitLargeWidgets = new ComponentName(context, QuitLargeWidget.class);
			ComponentName quitSmallWidgets = new ComponentName(context, QuitSmallWidget.class);
			ComponentName quitStatisticsWidgets = new ComponentName(context, QuitStatisticsWidget.class);
			int countQuitWidgets = 0;
			// Totalled over the three providers because they share one AppService.
			countQuitWidgets += widgetManager.getAppWidgetIds(quitLargeWidgets).length;
			countQuitWidgets += widgetManager.getAppWidgetIds(quitSmallWidgets).length;
			countQuitWidgets += widgetManager.getAppWidgetIds(quitStatisticsWidgets).length;
			
			if (countQuitWidgets == 0) {
				Intent intent = new Intent(context, AppService.class);
				context.stopService(intent);
			}
		} catch (Exception e) {
			Log.e("Quit", "Error Method QuitLargeWidget.onDisabled, stopService - " + e.toString());
		}
	}
	
}
