/*
 * Timer task that uses the given context to redraw the large and small widgets and then refresh
 * the statistics widget, in that order; RegisterTask also calls run directly.
 */
package com.belteto.quit.tasks;

import android.content.Context;

import com.belteto.quit.helpers.WidgetLargeHelper;
import com.belteto.quit.helpers.WidgetSmallHelper;
import com.belteto.quit.helpers.WidgetStatisticsHelper;

import java.util.TimerTask;

public class UpdateTask extends TimerTask {
    private Context context = null;

    public UpdateTask(Context c) {
        context = c;
    }

    @Override
    public void run() {
        WidgetLargeHelper.draw(context);
        WidgetSmallHelper.draw(context);
        WidgetStatisticsHelper.updateStatisticsWidget(context);
    }
}
