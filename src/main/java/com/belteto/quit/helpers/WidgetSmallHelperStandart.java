/*
 * Builds the small widget in the standard theme and pushes it to every QuitSmallWidget instance.
 * It refreshes AppCache, then fills the minutes since the last cigarette and today's count over
 * the quota, and binds the smoke button to a broadcast. Errors are logged by message only, and the
 * widget is left unchanged.
 */
package com.belteto.quit.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.belteto.quit.AppCache;
import com.belteto.quit.QuitSmallWidget;
import com.belteto.quit.R;

import java.util.Date;

public class WidgetSmallHelperStandart {
	/**
	 * Locks the class, so two refreshes of this theme never build views at the same time.
	 */
	public synchronized static void draw(Context context) {
		try {
			// Получение последней записи для отображения
			AppCache.updateCache(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small_standart);
			long currTime = new Date().getTime();
			long smokeTime = AppCache.getTimeOfLastSmoking(context);
			setLastCigarette(views, currTime,smokeTime);			
			int quota;
	   		// With no settings instance the quota is 0, so zero today shows yellow and anything
	   		// more red.
	   		if (SettingsHelper.getInstance() == null) quota = 0; else quota = SettingsHelper.getInstance().getInt("quota", 0);
	   		int today = AppCache.getTodayCountSmoking();
			setGoal(views, today, quota);
			// Устанавливаем обработчик на кнопку, но не любую, а с ID = R.id.button
			Intent loadIntentSmoke = new Intent("com.belteto.quit.ACTION_SMOKE");
			PendingIntent pendingIntentSmoke = PendingIntent.getBroadcast (context,0,  loadIntentSmoke,0);
			views.setOnClickPendingIntent(R.id.button, pendingIntentSmoke);
			// Инструкция для системы, что нужно обновить виджет
			ComponentName thisWidget = new ComponentName(context.getPackageName(), QuitSmallWidget.class.getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The ComponentName form refreshes all placed small widgets with the same views.
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (Exception e) {
			Log.e("Quit","Method draw - "+e.toString());
		}
	}

	private static void setGoal(RemoteViews views, int today, int quota) {
		// Text is count over quota, e.g. 12 of 10 reads "12 / 10".
		views.setTextViewText(R.id.quota_small, String.valueOf(today)+" / "+quota);
		if (today < quota) {
			views.setTextColor(R.id.quota_small, Color.GREEN);
		} else if (today == quota) {
			views.setTextColor(R.id.quota_small, Color.YELLOW);
		} else {
			// Above the quota, e.g. 12 of 10, the text is red.
			views.setTextColor(R.id.quota_small, Color.RED);
		}
		
	}

	private static void setLastCigarette(RemoteViews views, long currTime, long smokeTime) throws Exception {
		int minutesFromLast;
		if (smokeTime != 0) {
			// Division by 60,000 truncates to whole minutes, e.g. 119,999 ms gives 1. A stored
			// time of 0 shows 0.
			minutesFromLast = (int) ((currTime-smokeTime)/(1000*60));
		} else {
			minutesFromLast = 0;
		}
		views.setTextViewText(R.id.last_cigarette_small, TimeHelper.getTimeShortString(minutesFromLast));
	}
}
