/*
 * Runs the server-facing tasks and screens against a local stub server. Covered are registration
 * from the configuration questions, the daily sync with quota changes and program download, the
 * matrix that decides whether a cigarette is allowed, wait counts, test results and global
 * statistics. Each test resets app state and points "server_url" at the stub. It then drives tasks
 * or activities and drains pending work with idle before checking preferences, the database and
 * what the stub recorded.
 */
package com.belteto.quit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import com.belteto.quit.activities.ConfigActivity;
import com.belteto.quit.activities.GlobalStatisticActivity;
import com.belteto.quit.activities.TestUsingActivity;
import com.belteto.quit.activities.WaitActivity;
import com.belteto.quit.database.Logs;
import com.belteto.quit.database.Matrix;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.server.StubServer;
import com.belteto.quit.tasks.RegisterTask;
import com.belteto.quit.tasks.SyncTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The jobs that talk to the server, run against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Log times and the "Unknown" preference are written in this pattern, in local time.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private StubServer server;
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Port 0 lets the stub take any free port, which getPort reports below.
        server = new StubServer(0);
        server.start();
        ctx = SettingsHelper.getContext();
        prefs = SettingsHelper.getInstance();
        // commit writes at once, so the stub's address is stored before any task reads it.
        prefs.edit().putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void tearDown() {
        // Each test gets its own stub, so patients and counts never carry over between tests.
        server.stop();
    }

    private static void idle() {
        // Runs the work the tasks have queued, so their results are visible to the assertions that
        // follow.
        TestSupport.idle();
    }

    private void register() throws Exception {
        // The answers are stored first, as the configuration screen does, and the same answers are
        // then sent to RegisterTask. After idle, "uid" is set and the stub holds the patient.
        prefs.edit().putString("answers", TestSupport.ANSWERS).commit();
        new RegisterTask().execute(new JSONObject(TestSupport.ANSWERS));
        idle();
    }

    private String minutesAgo(int minutes) {
        // 60000L makes the product a long, so large minute counts do not overflow int.
        return df.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** A day of two waits and a cigarette, ended by a daily reset, then SyncTask. */
    private void logDayAndSync() throws Exception {
        // The entries at 8, 7 and 6 minutes ago lie between this "Unknown" time and the reset time
        // 5 minutes ago.
        prefs.edit().putString("Unknown", minutesAgo(10)).commit();
        Logs logs = Logs.getInstance(ctx);
        // Each entry is this prefix closed with its response. Action 0 is used for the two waits
        // and 1 for the cigarette.
        String entry = "{\"stress\":3,\"urge\":4,\"interval\":36,\"remaining\":20,\"allowed\":\"no\",\"response\":";
        logs.create(minutesAgo(8), 0, entry + "\"wait_interval\"}");
        logs.create(minutesAgo(7), 0, entry + "\"wait_interval\"}");
        logs.create(minutesAgo(6), 1, entry + "\"smoke\"}");
        logs.setLastDayResetTime(minutesAgo(5));
        AppCache.updateCache(ctx);
        new SyncTask().execute();
        idle();
    }

    @Test
    public void configurationAnswersQuestionsAndRegisters() {
        // The widget id goes in and must come back in the result intent, as the last assertion
        // checks.
        Intent intent = new Intent(ctx, ConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity activity = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        Spinner list = activity.findViewById(R.id.QuestionDialogList);
        // Three questions answered with choices 0, 9 and 5. These are expected to produce
        // TestSupport.ANSWERS, quota 20 and interval 36.
        list.setSelection(0);
        activity.findViewById(R.id.NextQuestionButton).performClick();
        list.setSelection(9);
        activity.findViewById(R.id.NextQuestionButton).performClick();
        list.setSelection(5);
        activity.findViewById(R.id.QuestionDialogOkButton).performClick();
        idle();

        assertEquals(TestSupport.ANSWERS, prefs.getString("answers", null));
        assertEquals(20, prefs.getInt("quota", 0));
        assertEquals(36, prefs.getInt("interval_len", 0));
        // Only its presence is checked, since the value is set during registration.
        assertNotNull(prefs.getString("secret_code", null));
        // The stub received the same quota that was stored locally.
        assertEquals(20, server.getPatient(prefs.getString("uid", null)).getQuota());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void syncSendsTheDayAndStoresTheProgram() throws Exception {
        register();
        String uid = prefs.getString("uid", null);
        // A changed quota goes first; the sync waits for the next pass.
        prefs.edit().putInt("quota", 15).putBoolean("change_quota", true).commit();
        // A matrix row tagged "old" that the downloaded program must replace; the count query
        // below checks that.
        Matrix.getInstance(ctx).create("old", 0.0, null, 0.0, null, true);
        logDayAndSync();
        assertEquals(15, server.getPatient(uid).getQuota());
        assertFalse(prefs.getBoolean("change_quota", true));
        // Still zero because the first pass only sent the quota, as the comment above says.
        assertEquals(0, server.getPatient(uid).getSyncs());

        // This second pass sends the logged day and receives the program.
        new SyncTask().execute();
        idle();
        // One cigarette kept to 15: quota 14, interval 57600 / 14 s = 68 min, ds 1028 s = 17 min.
        assertEquals(3, server.getPatient(uid).getStatisticsCount());
        assertEquals(14, prefs.getInt("quota", 0));
        assertEquals(68, prefs.getInt("interval_len", 0));
        assertEquals(68, prefs.getInt("current_interval_len", 0));
        assertEquals(17, prefs.getInt("ds", 0));
        assertEquals(66, prefs.getInt("sr", 0));
        assertTrue(prefs.getString("program", "").contains("matrix"));
        // "Unknown" now holds the reset time, so the next day begins where this one ended.
        assertEquals(Logs.getInstance(ctx).getLastDayResetTime(), prefs.getString("Unknown", null));
        // Opened read-only on the file itself, so the rows are checked as stored, without going
        // through Matrix.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("quit.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT COUNT(*), SUM(urge_stress = 'old') FROM Matrix", null);
        c.moveToFirst();
        // 50 rows and none tagged "old", so the download replaced the table rather than adding to
        // it.
        assertEquals(50, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
        db.close();
    }

    @Test
    public void aSyncThatFindsNoResetInTheLogLeavesTheNextOneFree() throws Exception {
        register();
        prefs.edit().putString("Unknown", minutesAgo(10)).commit();
        Logs.getInstance(ctx).setLastDayResetTime(minutesAgo(5));
        AppCache.updateCache(ctx);
        // Deleting the database drops the reset entry, so this sync finds none in the log.
        ctx.deleteDatabase("quit.db");
        new SyncTask().execute();
        idle();
        // The normal day after the empty pass must still be counted, so the stub shows exactly 1
        // sync.
        logDayAndSync();
        assertEquals(1, server.getPatient(prefs.getString("uid", null)).getSyncs());
    }

    @Test
    public void theSyncedMatrixAllowsOnePairAndRefusesAnother() throws Exception {
        register();
        prefs.edit().putString("Unknown", minutesAgo(40)).commit();
        Logs logs = Logs.getInstance(ctx);
        logs.create(minutesAgo(30), 1, "{\"urge\":3,\"stress\":3,\"response\":\"smoke\"}");
        logs.setLastDayResetTime(minutesAgo(25));
        AppCache.updateCache(ctx);
        new SyncTask().execute();
        idle();
        // Quota 19: a 50-minute interval, 20 minutes of it left. Urge 1 and stress 1 are allowed
        // below 5 minutes left, urge 5 and stress 5 below 25.
        assertEquals(50, prefs.getInt("current_interval_len", 0));
        // Urge 1 and stress 1 are allowed only below 5 minutes left, and 20 remain, so the matrix
        // refuses and WaitActivity starts.
        TestSupport.smoke(R.id.urge_1, R.id.stress_1);
        assertEquals(WaitActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Still one smoke entry, the logged one; the refused pair was not recorded.
        assertEquals(1, logs.retrieve(Logs.ACTION_SMOKE).size());
        TestSupport.smoke(R.id.urge_5, R.id.stress_5);
        assertEquals(2, logs.retrieve(Logs.ACTION_SMOKE).size());
        // The WaitActivity intent was already taken above, so null means the allowed pair started
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void waitDialogShowsTheWaitsTheServerHolds() throws Exception {
        register();
        logDayAndSync();
        Intent intent = new Intent(ctx, WaitActivity.class)
                .putExtra("urge", 4).putExtra("stress", 3).putExtra("interval", 36).putExtra("remaining", 20);
        Activity activity = Robolectric.buildActivity(WaitActivity.class, intent).setup().get();
        idle();
        // 2 is the count of the two wait_interval entries synced for urge 4, stress 3, interval 36
        // and remaining 20, the same values sent in the intent.
        assertEquals(SettingsHelper.get(R.string.agreed_to_wait_prefix) + "2 " + SettingsHelper.get(R.string.agreed_to_wait),
                ((TextView) activity.findViewById(R.id.agreed_to_wait)).getText().toString());
    }

    private void finishDependenceTest(int buttonId) {
        // Taps the same answer button once per question in the string array, which completes the
        // test.
        Activity activity = Robolectric.buildActivity(TestUsingActivity.class).setup().get();
        int questions = ctx.getResources().getStringArray(R.array.test_questions).length;
        for (int i = 0; i < questions; i++)
            activity.findViewById(buttonId).performClick();
    }

    @Test
    public void testResultsReachTheServer() throws Exception {
        // Unregistered: the results wait until registration.
        finishDependenceTest(R.id.testButton_1);
        idle();
        // Not yet registered, so the results are held and this flag is raised.
        assertTrue(prefs.getBoolean("is_lazy_sending_test_result", false));
        register();
        int questions = ctx.getResources().getStringArray(R.array.test_questions).length;
        String uid = prefs.getString("uid", null);
        // One more result than there are questions reached the stub when registration completed.
        assertEquals(questions + 1, server.getPatient(uid).getTestResults().size());
        assertFalse(prefs.getBoolean("is_lazy_sending_test_result", true));

        // Registered: a retaken test is sent at once.
        int first = server.getPatient(uid).getTestResults().get(0).getAsJsonObject().get("answer").getAsInt();
        finishDependenceTest(R.id.testButton_2);
        idle();
        // The retake with button 2 lowers the first answer by one, so the stub now holds the new
        // results.
        assertEquals(first - 1, server.getPatient(uid).getTestResults().get(0).getAsJsonObject().get("answer").getAsInt());
    }

    private String[] globalFigures() {
        // Each call opens a fresh screen and lets its request finish before reading the four
        // figures in a fixed order.
        ActivityController<GlobalStatisticActivity> controller = Robolectric.buildActivity(GlobalStatisticActivity.class).setup();
        idle();
        Activity a = controller.get();
        int[] ids = {R.id.population_number_output, R.id.cigarette_not_smoked_output,
                R.id.already_quit_smoking_output, R.id.today_not_smoked_output};
        String[] figures = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            figures[i] = ((TextView) a.findViewById(ids[i])).getText().toString();
        return figures;
    }

    @Test
    public void globalStatisticsShowsScaledCountsOrFallback() throws Exception {
        register();
        logDayAndSync();
        // 1 synced account, none without cigarettes, 2 waits (today's unless made before midnight).
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A wait counts only if its timestamp still carries today's date.
        int todayWaits = (minutesAgo(8).startsWith(today) ? 1 : 0) + (minutesAgo(7).startsWith(today) ? 1 : 0);
        // The numbers are worked from the stub's figures: 1 account is shown as 3, 2 waits as 6,
        // and each of today's waits as 45.
        String[] shown = {"3", "6", "0", String.valueOf(todayWaits * 45)};
        assertArrayEquals(shown, globalFigures());

        server.stop();
        // With the stub stopped, the same figures are shown instead of fallback text, and a toast
        // reports the failure.
        assertArrayEquals(shown, globalFigures());
        String toast = ctx.getString(R.string.no_internet_connection_global_statistics);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());

        String url = prefs.getString("server_url", null);
        // Everything except the address is cleared, so no earlier figures remain and all four
        // fields show the no_internet text.
        prefs.edit().clear().putString("server_url", url).commit();
        String none = ctx.getString(R.string.no_internet);
        assertArrayEquals(new String[] {none, none, none, none}, globalFigures());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Two toasts, one for each load that failed.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
