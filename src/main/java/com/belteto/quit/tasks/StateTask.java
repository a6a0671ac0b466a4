/*
 * Timer task that switches the home-screen widgets between their two button states and records the
 * matching smoke_now flag. It builds large and small RemoteViews from the layouts of the chosen
 * widget theme and shows either button or button_disabled in each. It then pushes both to the
 * QuitLargeWidget and QuitSmallWidget providers through AppWidgetManager.
 */
package com.belteto.quit.tasks;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belteto.quit.QuitLargeWidget;
import com.belteto.quit.QuitSmallWidget;
import com.belteto.quit.R;
import com.belteto.quit.helpers.SettingsHelper;

import java.util.TimerTask;

public class StateTask extends TimerTask {
    private Context context = null;
    /**
     * Chooses the state: false stores smoke_now as true and shows button_disabled, while true
     * stores false and shows button.
     */
    private Boolean isSmoke = false;

    public StateTask(Context c, Boolean value) {
        context = c;
        isSmoke = value;
    }

    @Override
    public synchronized void run() {
        RemoteViews remoteViewsLarge = null;
        RemoteViews remoteViewsSmall = null;
        try {
            String widgetsTheme = SettingsHelper.getWidgetsThemeName();
            // Three theme names are matched. Any other name leaves both views null, so the calls
            // below throw, and the catch logs it without updating the widgets.
            if(widgetsTheme.equals("widget_quit_standart")) {
                remoteViewsLarge = new RemoteViews(context.getPackageName(), R.layout.widget_large_standart);
                remoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.widget_small_standart);
            } else if(widgetsTheme.equals("widget_quit_gray")) {
                remoteViewsLarge = new RemoteViews(context.getPackageName(), R.layout.widget_large_gray);
                remoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.widget_small_gray);
            } else if(widgetsTheme.equals("widget_dark_transparent")) {
                remoteViewsLarge = new RemoteViews(context.getPackageName(), R.layout.widget_large_dark_transparent);
                remoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.widget_small_gray);
            }

            if (!isSmoke) {
                // commit writes the flag synchronously, before the widgets change.
                SettingsHelper.getInstance().edit().putBoolean("smoke_now", true).commit();
                remoteViewsLarge.setViewVisibility(R.id.button, View.INVISIBLE);
                remoteViewsLarge.setViewVisibility(R.id.button_disabled, View.VISIBLE);
                remoteViewsSmall.setViewVisibility(R.id.button, View.INVISIBLE);
                remoteViewsSmall.setViewVisibility(R.id.button_disabled, View.VISIBLE);
            } else {
                SettingsHelper.getInstance().edit().putBoolean("smoke_now", false).commit();
                remoteViewsLarge.setViewVisibility(R.id.button_disabled, View.INVISIBLE);
                remoteViewsLarge.setViewVisibility(R.id.button, View.VISIBLE);
                remoteViewsSmall.setViewVisibility(R.id.button_disabled, View.INVISIBLE);
                remoteViewsSmall.setViewVisibility(R.id.button, View.VISIBLE);
            }

            // Each updateAppWidget call replaces the views of every instance of that provider.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widget_component_large = new ComponentName(context.getPackageName(), QuitLargeWidget.class.getName());
            appWidgetManager.updateAppWidget(widget_component_large, remoteViewsLarge);
            ComponentName widget_component_small = new ComponentName(context.getPackageName(), QuitSmallWidget.class.getName());
            appWidgetManager.updateAppWidget(widget_component_small, remoteViewsSmall);
        } catch (Exception ex) {
            // Only the exception text is logged, without the stack trace.
            Log.e("Quit", "Class StateTask, method run - " + ex.toString());
        }
    }
}
