/*
 * Renders the gray theme of the large widget and pushes it to every QuitLargeWidget instance. draw
 * refreshes AppCache first. With at least three data points it paints the smoking chart and its CO
 * strip into bitmaps; with fewer it shows an instruction text instead. It then fills the time
 * since the last cigarette and today's count against the quota through setLastCigarette and
 * setGoal, and binds two broadcast click actions. Finally it hands the views to AppWidgetManager;
 * any exception is logged with its stack trace and nothing is pushed.
 */
package com.belteto.quit.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belteto.quit.AppCache;
import com.belteto.quit.LinearChart;
import com.belteto.quit.QuitLargeWidget;
import com.belteto.quit.R;

import java.util.Date;

public class WidgetLargeHelperGray {
	/**
	 * Synchronized on the class, so overlapping refreshes of this theme run one after another.
	 * Bitmap sizes are fixed in pixels: 240x80 in portrait, 320x80 in landscape.
	 */
	public synchronized static void draw(Context context) {
		int sizeX = 240, sizeY = 80;
		int orientation = context.getResources().getConfiguration().orientation;
		try {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				sizeX = 320;
				sizeY = 80;
			}
			// Runs ahead of every AppCache read in this method.
			AppCache.updateCache(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large_gray);
	        Bitmap statBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
	        // Выключаем надпись "Загрузка"
	        views.setViewVisibility(R.id.textLoading, View.GONE);
	        // Если данных для графика меньше 3, то нельзя построить график и выведем об этом сообщение
	        if (AppCache.getArrayOfSmoking().length < 3) {
	            // Если вообще нет ничего о курении, то выведем более широкую инструкцию
	            boolean instruction_on_chart = false;
	            int[] arrayOfSmoking = AppCache.getArrayOfSmoking();
	            // The loop stops at the first non-zero entry, while an empty or all-zero array
	            // leaves the flag false. Example: {0, 2} sets it true, and the text asks for 3 - 2
	            // = 1 more day.
	            for (int i=0; i<arrayOfSmoking.length; i++) {
	                if (arrayOfSmoking[i] != 0) {
	                    // Если хоть что-то всё же отмечено, то покажем надпись, что недостаточно данных
	                    instruction_on_chart = true;
	                    break;
	                }
	            }
	            if (!instruction_on_chart) {
	        	// Если ничего не отмечено по курению, то покажем вот такую надпись
	                views.setTextViewText(R.id.textInstruction, SettingsHelper.get(R.string.widget_instruction)); 
	            } else { 
	        	// А если что-то всё же отмечено, то покажем, сколько ещё дней надо отмечать, чтоб появился график
	        	views.setTextViewText(R.id.textInstruction, SettingsHelper.get(R.string.instruction_on_chart) + TimeHelper.getDaysString(3 - arrayOfSmoking.length) + SettingsHelper.get(R.string.instruction_on_chart_postfix));
	            }
	            // Chart and CO images are hidden with INVISIBLE rather than GONE, so they keep
	            // their place in the layout while the instruction shows.
	            views.setViewVisibility(R.id.imageChart, View.INVISIBLE);
	            views.setViewVisibility(R.id.levelCO, View.INVISIBLE);
	            views.setViewVisibility(R.id.textInstruction, View.VISIBLE);
	        } else {
	            views.setViewVisibility(R.id.imageChart, View.VISIBLE);
	            views.setViewVisibility(R.id.levelCO, View.VISIBLE);
	            views.setViewVisibility(R.id.textInstruction, View.INVISIBLE);
	            final Canvas canvas = new Canvas(statBitmap);
	            // The chart is given 10 pixels less than the bitmap width, e.g. 230 of 240 in
	            // portrait, and draws its lines in black for the gray theme.
	            LinearChart graph = new LinearChart(sizeX - 10, sizeY, AppCache.getArrayOfSmoking(), 10, Color.BLACK);
	            graph.draw(canvas);
	            views.setImageViewBitmap(R.id.imageChart, statBitmap);
	            // The CO strip is its own 25-pixel-wide bitmap of the chart's height, drawn by the
	            // same chart object after the main chart.
	            final Bitmap COBitmap = Bitmap.createBitmap(25, sizeY, Bitmap.Config.ARGB_8888);
	            final Canvas COCanvas = new Canvas(COBitmap);
	            graph.drawLevelCO(COCanvas);
	            views.setImageViewBitmap(R.id.levelCO, COBitmap);
	        }
			// Milliseconds since the epoch, the same unit as the last smoking time it is compared
			// with.
			long currTime = new Date().getTime();
			long smokeTime = AppCache.getTimeOfLastSmoking(context);
			setLastCigarette(views, currTime,smokeTime);
			
			int quota;
	   		// Without a settings instance the quota falls back to 0, so any cigarette today turns
	   		// the counters red and none turns them yellow.
	   		if (SettingsHelper.getInstance() == null) quota = 0; else quota = SettingsHelper.getInstance().getInt("quota", 0);
	   		int today = AppCache.getTodayCountSmoking();
			setGoal(views, today, quota);
			// Устанавливаем обработчик на кнопку, но не любую, а с ID = R.id.button
			Intent loadIntentSmoke = new Intent("com.belteto.quit.ACTION_SMOKE");
			// Both PendingIntents use request code 0 but carry different actions, so Android keeps
			// them as two separate intents.
			PendingIntent pendingIntentSmoke = PendingIntent.getBroadcast (context,0,  loadIntentSmoke,0);
			views.setOnClickPendingIntent(R.id.button, pendingIntentSmoke);
			Intent loadIntentInformation = new Intent("com.belteto.quit.ACTION_INFORMATION");
			PendingIntent pendingIntentInformation = PendingIntent.getBroadcast (context,0,  loadIntentInformation,0);
			views.setOnClickPendingIntent(R.id.imageChart, pendingIntentInformation);
			// Инструкция для системы, что нужно обновить виджет
			ComponentName thisWidget = new ComponentName(context.getPackageName(), QuitLargeWidget.class.getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Updating by ComponentName replaces the views of every placed instance of this
			// provider at once.
			appWidgetManager.updateAppWidget(thisWidget, views);
		} 
		catch (Exception e) {
			// Nothing was pushed on this path, so the widget keeps what it showed before.
			Log.e("Quit","Method draw - "+e.toString(), e);
		}
	}

	/**
	 * Example: a last smoke 5,400,000 ms ago gives 5,400,000 / 60,000 = 90 minutes. The division
	 * is on longs and truncates, and the result is cast to int.
	 */
	private static void setLastCigarette(RemoteViews views, long currTime, long smokeTime) throws Exception {
		// Если не было курения, то минут 0
		int minutesFromLast;
		// A time of 0 means nothing was recorded and shows 0 minutes rather than minutes since the
		// epoch.
		if (smokeTime != 0) {
			minutesFromLast = (int) ((currTime-smokeTime)/(1000*60));
		} else {
			minutesFromLast = 0;
		}
		views.setTextViewText(R.id.last_cigarette, TimeHelper.getTimeShortString(minutesFromLast));
	}

	/**
	 * Sets the three labels and the two counts, then colors the last-cigarette, maximum and today
	 * values together by comparing today with quota.
	 */
	private static void setGoal(RemoteViews views, int today, int quota) {
		views.setTextViewText(R.id.last_cigarette_label, SettingsHelper.get(R.string.last));
		views.setTextViewText(R.id.maximum_label, SettingsHelper.get(R.string.max));
		views.setTextViewText(R.id.smoked_today_label, SettingsHelper.get(R.string.today));
		views.setTextViewText(R.id.maximum, Integer.toString(quota));
		views.setTextViewText(R.id.smoked_today, Integer.toString(today));
		// Example with quota 10: today 7 is green, 10 is yellow, 11 is red.
		if (today < quota) {
			views.setTextColor(R.id.last_cigarette, Color.GREEN);
			views.setTextColor(R.id.maximum, Color.GREEN);
			views.setTextColor(R.id.smoked_today, Color.GREEN);
		} else if (today == quota) {
			views.setTextColor(R.id.last_cigarette, Color.YELLOW);
			views.setTextColor(R.id.maximum, Color.YELLOW);
			views.setTextColor(R.id.smoked_today, Color.YELLOW);
		} else {
			views.setTextColor(R.id.last_cigarette, Color.RED);
			views.setTextColor(R.id.maximum, Color.RED);
			views.setTextColor(R.id.smoked_today, Color.RED);
		}
	}
}
