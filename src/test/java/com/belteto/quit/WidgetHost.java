/*
 * Shadows AppWidgetManager so that an update sent to a provider component reaches every widget id
 * placed for that provider. getViewFor then shows those RemoteViews.
 */
package com.belteto.quit;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** As a launcher does (Robolectric's manager lacks it): a provider's update reaches each placed widget. */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
