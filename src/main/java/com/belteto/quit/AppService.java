/*
 * Started service that redraws the widgets through an UpdateTask on a Timer, once at start and
 * then every 60000 ms. It passes screen on/off and the disable-smoke-button broadcast to a
 * WidgetReceiver that it registers in onCreate and unregisters in onDestroy. The static flags let
 * other code see whether it runs.
 */
package com.belteto.quit;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.belteto.quit.tasks.UpdateTask;

import java.util.Timer;

/**
 * Keeps the widgets up to date: redraws them every minute and listens for screen on/off and for
 * the smoke button being disabled. Screen broadcasts reach only receivers registered at run time.
 */
public class AppService extends Service {
	/** True while the service runs. */
	public static boolean state;
	/** Runs the minute redraws; WidgetReceiver replaces it after screen off. */
	public static Timer quitTimer;
	/** Set while a registration, a sync or a test result sending is in progress. */
	public static boolean isRegister, isSync, isSendTestResult;

	private WidgetReceiver widgetReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			state = true;
			quitTimer = new Timer();
			// A delay of 0 draws the widgets as soon as the service starts.
			quitTimer.schedule(new UpdateTask(this), 0, 60000);

			widgetReceiver = new WidgetReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("com.belteto.quit.DISABLE_SMOKE_BUTTON");
			registerReceiver(widgetReceiver, filter);
		} catch (Exception e) {
			Log.e("Quit", "Error Method AppService.onCreate - " + e.toString());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed, which runs onCreate again
		// and restarts the timer.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			quitTimer.cancel();
			unregisterReceiver(widgetReceiver);
		} catch (Exception e) {
			Log.e("Quit", "Error Method AppService.onDestroy - " + e.toString());
		}
		// Cleared even when cancelling the timer or unregistering the receiver fails.
		state = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null, because the service is only started and never bound.
		return null;
	}
}
