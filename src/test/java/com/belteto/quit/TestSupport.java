/*
 * Gives the Robolectric tests a shared starting state and input helpers. reset clears the app's
 * static singletons and service flags and makes AsyncTask background work run on the calling
 * thread. idle drains the main looper, and touch and smoke drive the smoke screen through real
 * touch events. Tests call reset first in setUp, then call idle after any click whose result
 * arrives through onPostExecute or a posted message.
 */
package com.belteto.quit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.belteto.quit.activities.SmokingActivity;
import com.belteto.quit.database.Logs;
import com.belteto.quit.database.Matrix;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What every test needs: a fresh start for the app's singletons, and AsyncTasks run in place. */
final class TestSupport {
    /** The registration answers as ConfigActivity stores them. */
    static final String ANSWERS = "{\"sex\":\"Male\",\"cigarettes_per_day\":\"20\",\"smoking_history\":\"10\"}";

    private TestSupport() {
    }

    /** Singletons from an earlier test hold that test's context and figures. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {Logs.class, Matrix.class}) {
            // The static field is named "logs" in Logs and "matrix" in Matrix. Setting it to null
            // drops the instance that holds an earlier context.
            java.lang.reflect.Field f = c.getDeclaredField(c == Logs.class ? "logs" : "matrix");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppCache.clearCache();
        // Every static flag of AppService is set back to false. state is the flag tearDown in
        // WidgetJobsTest checks to see whether the service is running.
        AppService.isRegister = AppService.isSync = AppService.isSendTestResult = false;
        AppService.state = false;
        // Background work runs at once on the calling thread; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is posted to the main looper (onPostExecute, toasts, started activities). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the view with the given id, as the finger gives it. */
    static void touch(Activity a, int id) {
        View b = a.findViewById(id);
        int[] p = new int[2];
        b.getLocationOnScreen(p);
        // The tap point is the view's center in screen coordinates.
        float x = p[0] + b.getWidth() / 2f, y = p[1] + b.getHeight() / 2f;
        // Real down and up events, with eventTimes 0 and 10 ms, also reach any OnTouchListener.
        // performClick skips such listeners.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the smoke screen, rates urge and stress (their view ids) and presses OK. */
    static SmokingActivity smoke(int urge, int stress) {
        SmokingActivity a = Robolectric.buildActivity(SmokingActivity.class).setup().get();
        touch(a, urge);
        touch(a, stress);
        a.findViewById(R.id.ok_button).performClick();
        // Idling lets the recording's onPostExecute, toasts and started activities complete before
        // the caller asserts.
        idle();
        return a;
    }
}
