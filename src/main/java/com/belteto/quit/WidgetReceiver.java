/*
 * Handles screen on/off and the widget's smoke-button broadcast by driving the timer and running
 * flag kept as statics on AppService. Screen off cancels that timer, and screen on starts the
 * service or schedules work on a new timer.
 */
package com.belteto.quit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.StateTask;
import com.belteto.quit.tasks.UpdateTask;

import java.util.Timer;

public class WidgetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			try {
				if (AppService.state) AppService.quitTimer.cancel();	
			}
			catch (Exception e) { Log.e("Quit", "Error Method WidgetReceiver.onReceive, intent ACTION_SCREEN_OFF - " + e.toString()); }
		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			try {
				if (AppService.state == false) context.startService(new Intent(context, AppService.class));
				else {
					// A cancelled Timer rejects new tasks, so a fresh one must replace it before
					// scheduling.
					AppService.quitTimer = new Timer();
					// Runs UpdateTask immediately, then every 60000 ms, which is one minute.
					AppService.quitTimer.schedule(new UpdateTask(context), 0, 60000);
					if (SettingsHelper.getInstance().getBoolean("smoke_now", false)) AppService.quitTimer.schedule(new StateTask(context, true), 0);
				}
				
			}
			catch (Exception e) { Log.e("Quit", "Error Method WidgetReceiver.onReceive, intent ACTION_SCREEN_ON - " + e.toString()); }
		}
		else if (intent.getAction().equals("com.belteto.quit.DISABLE_SMOKE_BUTTON")) {
			try {
					// Runs StateTask with false now and with true 1000 ms later.
					AppService.quitTimer.schedule(new StateTask(context, false), 0);
					AppService.quitTimer.schedule(new StateTask(context, true), 1000);
					
					AppCache.addSmoking();
					// UpdateTask runs 3000 ms later, after the StateTask scheduled at 1000 ms.
					AppService.quitTimer.schedule(new UpdateTask(context), 3000);
		    }
		    catch (Exception e) { Log.e("Quit", "Error Method WidgetReceiver.onReceive, intent DISABLE_SMOKE_BUTTON - " + e.toString()); }
		}
	}
}
