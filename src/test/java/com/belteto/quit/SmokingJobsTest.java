/*
 * Runs the smoking flow end to end: rating urge and stress, the wait dialog that a refused
 * cigarette opens, the quit-now switch, the figures on the statistics, info and chart screens, and
 * the daily reset chosen in the time picker. Every test starts from TestSupport.reset, a fixed
 * registration (20 a day, quota 10, uid u1) and two Matrix rows for urge 3 and stress 4. With
 * those rows, whether a cigarette is allowed depends only on the minutes left in the interval.
 * Times are real wall-clock instants counted from now, with seconds zeroed where they are
 * compared. Cigarettes are either written straight into Logs or recorded through the smoke screen,
 * and the assertions read back Logs, preferences, toasts and started activities.
 */
package com.belteto.quit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.belteto.quit.activities.ChartActivity;
import com.belteto.quit.activities.InfoActivity;
import com.belteto.quit.activities.InitialTabActivity;
import com.belteto.quit.activities.QuitSmokingNowActivity;
import com.belteto.quit.activities.SettingsActivity;
import com.belteto.quit.activities.SmokingActivity;
import com.belteto.quit.activities.StatisticsActivity;
import com.belteto.quit.activities.WaitActivity;
import com.belteto.quit.database.Logs;
import com.belteto.quit.database.Matrix;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.TimeHelper;
import com.belteto.quit.tasks.UpdateTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording cigarettes, waiting, quitting, the figures that follow the log and the day reset. */
@RunWith(RobolectricTestRunner.class)
public class SmokingJobsTest {
    /**
     * Stored timestamps such as "next reset dateTime" are compared as strings in this pattern.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // This must run before Logs or Matrix is used, so both bind to this test's context.
        TestSupport.reset();
        ctx = SettingsHelper.getContext();
        prefs = SettingsHelper.getInstance();
        // commit() writes synchronously, so activities built afterwards read these values.
        prefs.edit().putString("answers", TestSupport.ANSWERS).putString("uid", "u1").putInt("quota", 10).commit();
        // For urge 3 and stress 4 the program allows a cigarette while less than 11 minutes remain.
        Matrix.getInstance(ctx).create("34", 0.0, null, 0.0, 11.0, true);
        // The second row starts at 11 with no upper bound and carries false; it covers every case
        // the first row leaves out.
        Matrix.getInstance(ctx).create("34", 0.0, null, 11.0, null, false);
    }

    /**
     * Seconds and milliseconds are zeroed so a value formatted here matches one the app stores to
     * the whole minute. For example, inMinutes(121) taken at 10:15:42 gives 12:16:00.
     */
    private Calendar inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    private String hoursAgo(int hours) {
        // The long factor widens hours before multiplying, so the product cannot overflow int.
        return df.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private int count(int action) {
        // Counts the log rows for a single action.
        return Logs.getInstance(ctx).retrieve(action).size();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the smoke screen, rates urge 3 and stress 4 and presses OK. */
    private SmokingActivity smoke() {
        return TestSupport.smoke(R.id.urge_3, R.id.stress_4);
    }

    /** A refused cigarette: the wait dialog the smoke screen starts. */
    private WaitActivity waitDialog() {
        smoke();
        // A refused cigarette must start WaitActivity. Its intent is replayed so the dialog gets
        // the same extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WaitActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WaitActivity.class, next).setup().get();
    }

    private void resetInTwoHours() {
        // Because seconds are zeroed, 121 minutes ahead lands between 120 and 121 minutes from
        // now. That keeps about 120 minutes to the reset.
        Calendar c = inMinutes(121);
        // The value has a leading space and ":00" seconds, for example " 12:16:00".
        prefs.edit().putString("day reset time if app full",
                String.format(" %d:%02d:00", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))).commit();
    }

    @Test
    public void recordingACigaretteLogsItAndRecalculatesTheInterval() throws Exception {
        resetInTwoHours();
        SmokingActivity a = Robolectric.buildActivity(SmokingActivity.class).setup().get();
        TestSupport.touch(a, R.id.urge_3);
        // With only urge rated, OK records nothing and the screen stays open.
        a.findViewById(R.id.ok_button).performClick();
        assertEquals(0, count(Logs.ACTION_SMOKE));
        assertFalse(a.isFinishing());

        TestSupport.touch(a, R.id.stress_4);
        a.findViewById(R.id.ok_button).performClick();
        // The recording finishes in onPostExecute, which runs only once the main looper is idled.
        TestSupport.idle();
        assertEquals(1, count(Logs.ACTION_SMOKE));
        JSONObject data = new JSONObject(Logs.getInstance(ctx).retrieve(Logs.ACTION_SMOKE).get(0).getData());
        assertEquals(4, data.getInt("stress"));
        assertEquals(3, data.getInt("urge"));
        assertEquals("yes", data.getString("allowed"));
        assertEquals("smoke", data.getString("response"));
        // About 120 minutes to the reset over the 9 cigarettes left.
        assertEquals(13, prefs.getInt("current_interval_len", 0));
        // Right after a cigarette, the remaining time equals the whole new interval.
        assertEquals(13, prefs.getInt("current_remaining", 0));
        // The smoke-button disable broadcast is sent; the widget service registers a receiver for
        // it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.belteto.quit.DISABLE_SMOKE_BUTTON".equals(i.getAction())));
        assertEquals(ctx.getString(R.string.event_of_smoking), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSecondCigaretteAsksToWaitThenWarnsOfChainSmoking() throws Exception {
        resetInTwoHours();
        // The first cigarette is allowed and starts a 13-minute interval. The next, with 13 ≥ 11
        // minutes left, falls in the refusing row.
        smoke();
        WaitActivity wait = waitDialog();
        // The question names the remaining 13 minutes through TimeHelper's format.
        assertEquals(ctx.getString(R.string.can_wait) + " " + TimeHelper.getTimeString(13) + "?",
                text(wait, R.id.wait_dialog_text));
        // Agreeing to wait logs a wait and no cigarette.
        wait.findViewById(R.id.yes_button).performClick();
        assertEquals(1, count(Logs.ACTION_WAIT));
        assertEquals(1, count(Logs.ACTION_SMOKE));

        // Smoking anyway logs a second cigarette even though it was refused.
        waitDialog().findViewById(R.id.no_now_smoke_button).performClick();
        TestSupport.idle();
        assertEquals(2, count(Logs.ACTION_SMOKE));
        // The cigarette came within a quarter of the interval of the last one, and so does the next.
        String warning = ctx.getString(R.string.chain_smoking) + " " + ctx.getString(R.string.consider);
        WaitActivity chain = waitDialog();
        assertEquals(warning, text(chain, R.id.wait_dialog_text));
        chain.findViewById(R.id.no_now_smoke_button).performClick();
        TestSupport.idle();
        // A third cigarette right after the second still shows the chain-smoking warning.
        assertEquals(warning, text(waitDialog(), R.id.wait_dialog_text));
    }

    @Test
    public void quittingNowShowsTheQuitScreenUntilItsNo() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.quitSmokingNowButton).performClick();
        // The quit screen's intent is taken from the settings activity's own shadow.
        Intent next = shadowOf(settings).getNextStartedActivity();
        QuitSmokingNowActivity quit = Robolectric.buildActivity(QuitSmokingNowActivity.class, next).setup().get();
        quit.findViewById(R.id.yes_i_quit_smoking_now).performClick();
        // Confirming sets quit_smoking_state, logs one quit action and closes the screen.
        assertTrue(prefs.getBoolean("quit_smoking_state", false));
        assertEquals(1, count(Logs.ACTION_QUIT_SMOKING));
        assertTrue(quit.isFinishing());

        // The smoke screen opened in the quit state offers "no". That answer clears the state,
        // starts SmokingActivity again and finishes this one.
        SmokingActivity smoking = Robolectric.buildActivity(SmokingActivity.class).setup().get();
        smoking.findViewById(R.id.no).performClick();
        assertFalse(prefs.getBoolean("quit_smoking_state", true));
        assertEquals(SmokingActivity.class.getName(), shadowOf(smoking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(smoking.isFinishing());
    }

    @Test
    public void statisticsInfoAndChartFollowTheLog() throws Exception {
        // Three days of one cigarette each; the resets since are recorded by the cache.
        Logs logs = Logs.getInstance(ctx);
        // Cigarettes at 74, 50 and 26 hours ago give one cigarette on each of three days.
        for (int hours : new int[] {74, 50, 26})
            logs.create(hoursAgo(hours), Logs.ACTION_SMOKE, "{}");
        // The stored next reset lies in the past, 72 hours back plus 121 minutes, so later cache
        // updates find several resets to record.
        prefs.edit().putString("next reset dateTime", df.format(inMinutes(-72 * 60 + 121).getTime()))
                .putFloat("price_per_pack", 6f).putString("user_currency", "EUR").commit();
        // A fourth cigarette, recorded today through the smoke screen, makes up the 4 smoked in
        // the figures.
        smoke();

        InitialTabActivity tabs = Robolectric.buildActivity(InitialTabActivity.class).setup().get();
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class);
        shadowOf(controller.get()).setParent(tabs);
        Activity stats = controller.setup().get();
        assertEquals(TimeHelper.getDaysString(3), text(stats, R.id.program_duration));
        // Every day had a cigarette, so no day counts as smoke-free.
        assertEquals("0", text(stats, R.id.days_without_smoking));
        // 20 a day over 74 hours is 61, less the 4 smoked; 57 / 20 * 6.
        assertEquals("57", text(stats, R.id.cigarettes_not_smoked));
        // The money is printed with two decimals, then a space and the currency code.
        assertEquals("17.10 EUR", text(stats, R.id.money_saved));
        assertEquals("8", text(stats, R.id.carbon_monoxide_saved));

        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The info screen shows the interval stored by the last recording and the quota of 10.
        assertEquals("13", text(info, R.id.info_interval));
        assertEquals("10", text(info, R.id.info_quota));

        Robolectric.buildActivity(ChartActivity.class).setup();
        // Building the chart refreshes the cache, whose per-day array then holds one cigarette for
        // each of four days.
        assertArrayEquals(new int[] {1, 1, 1, 1}, AppCache.getArrayOfSmoking());
        // A chart without values draws its grid.
        new LinearChart(100, 60, null, 10, 0xFF000000).draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theTimePickerSetsTheDayResetWhichTheCacheRecords() throws Exception {
        // A cigarette an hour ago makes today's count nonzero until a reset passes it.
        Logs.getInstance(ctx).create(hoursAgo(1), Logs.ACTION_SMOKE, "{}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setup_start_new_day_button).performClick();
        // The button opens a TimePickerDialog; the test sets the time and presses its positive
        // button as a user would.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar reset = inMinutes(90);
        dialog.updateTime(reset.get(Calendar.HOUR_OF_DAY), reset.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The chosen time is stored in the same leading-space form that resetInTwoHours writes.
        assertEquals(String.format(" %d:%02d:00", reset.get(Calendar.HOUR_OF_DAY), reset.get(Calendar.MINUTE)),
                prefs.getString("day reset time if app full", null));
        // The next reset becomes that exact moment, with seconds zeroed.
        assertEquals(df.format(reset.getTime()), prefs.getString("next reset dateTime", null));
        // The label shows the next reset as a localized date and time after its resource prefix.
        assertEquals(ctx.getString(R.string.next_day_reset_time) + " "
                + android.text.format.DateFormat.getDateFormat(ctx).format(reset.getTime()) + " "
                + android.text.format.DateFormat.getTimeFormat(ctx).format(reset.getTime()),
                text(settings, R.id.next_reset_time));

        // Once that time has passed, the minute redraw records the reset and moves on a day.
        Calendar passed = inMinutes(-1);
        prefs.edit().putString("next reset dateTime", df.format(passed.getTime())).commit();
        // UpdateTask runs synchronously on the test thread.
        new UpdateTask(ctx).run();
        // The passed time becomes the cache's last reset, and the next reset moves exactly one day
        // on. The cigarette from an hour ago now falls before the reset, so today's count is 0.
        assertEquals(df.format(passed.getTime()), AppCache.getLastDayResetTime());
        passed.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(df.format(passed.getTime()), prefs.getString("next reset dateTime", null));
        assertEquals(0, AppCache.getTodayCountSmoking());
    }
}
