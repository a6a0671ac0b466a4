package com.belteto.quit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belteto.quit.database.Logs;
import com.belteto.quit.database.Matrix;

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
            java.lang.reflect.Field f = c.getDeclaredField(c == Logs.class ? "logs" : "matrix");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppCache.clearCache();
        AppService.isRegister = AppService.isSync = AppService.isSendTestResult = false;
        AppService.state = false;
        // Background work runs at once on the calling thread; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is posted to the main looper (onPostExecute, toasts, started activities). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
