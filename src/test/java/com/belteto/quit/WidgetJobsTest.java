/*
 * Tests the home-screen widgets, the AppService that keeps them current, and the widget theme
 * screen. WidgetHost makes provider-wide updates reach the placed widget ids. Widgets are placed
 * with createWidget and read back through getViewFor, and log rows are written directly with
 * action 1. Some work runs on AppService's own timer threads. For that reason, await polls a
 * condition with sleeps and then drains the main looper. tearDown stops the service's timer
 * whenever a test left the service running.
 */
package com.belteto.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belteto.quit.activities.InfoActivity;
import com.belteto.quit.activities.SettingsActivity;
import com.belteto.quit.activities.SmokingActivity;
import com.belteto.quit.activities.WidgetUiSelectActivity;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.UpdateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The widgets, the background service and the widget theme screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetJobsTest {
    /**
     * The pattern matches the timestamps Logs stores, so rows written here sort and compare like
     * the app's own.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context ctx;
    private SharedPreferences prefs;
    private ShadowApplication app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = SettingsHelper.getContext();
        prefs = SettingsHelper.getInstance();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Because of @Config, this shadow is a WidgetHost; it is used through its
        // ShadowAppWidgetManager base.
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
    }

    @After
    public void tearDown() throws Exception {
        // Only a test that started the service (state true) leaves a timer to stop.
        if (!AppService.state) return;
        CountDownLatch done = new CountDownLatch(1);
        // A zero-delay task runs on the timer's thread after tasks already due. Waiting for it
        // lets queued work finish before cancel, giving up after 5 seconds.
        AppService.quitTimer.schedule(new TimerTask() { public void run() { done.countDown(); } }, 0);
        done.await(5, TimeUnit.SECONDS);
        AppService.quitTimer.cancel();
    }

    private void smoked(int minutesAgo) {
        // The long factor widens minutesAgo before multiplying; 0 writes a row at the current
        // instant.
        Logs.getInstance(ctx).create(df.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)), 1, "{}");
    }

    /** Two earlier days (one cigarette each, ended by daily resets) and one cigarette today. */
    private void threeDays() {
        smoked(50 * 60);
        smoked(26 * 60);
        // Resets 48 and 24 hours ago split the cigarettes at 50 and 26 hours into separate days.
        // The one a minute ago falls after the last reset.
        Logs.getInstance(ctx).setLastDayResetTime(df.format(new Date(System.currentTimeMillis() - 48 * 3600000L)));
        Logs.getInstance(ctx).setLastDayResetTime(df.format(new Date(System.currentTimeMillis() - 24 * 3600000L)));
        smoked(1);
    }

    private View view(int widgetId, int id) {
        // getViewFor builds the view from the widget's latest RemoteViews, so a lookup sees the
        // state after the last update.
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private String text(int widgetId, int id) {
        return ((TextView) view(widgetId, id)).getText().toString();
    }

    private void assertColour(int widgetId, int colour) {
        // The three counters share one text color, which is checked on each of them.
        for (int id : new int[] {R.id.last_cigarette, R.id.smoked_today, R.id.maximum})
            assertEquals(colour, ((TextView) view(widgetId, id)).getCurrentTextColor());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, for work done on the service's own
        // threads.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        // The looper is drained before the final check so that anything those threads posted has
        // run. A condition that never held fails here.
        TestSupport.idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void updateBroadcastStartsTheService() throws Exception {
        int id = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        // The broadcast carries the widget id list the same way a system update does.
        new QuitLargeWidget().onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The update results in AppService being started; the test takes that intent from the
        // queue.
        Intent started = app.getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());

        // create() runs only onCreate, which must set state and begin the work that later hides
        // the loading text.
        Robolectric.buildService(AppService.class, started).create();
        assertTrue(AppService.state);
        await(() -> view(id, R.id.textLoading).getVisibility() == View.GONE);
        // The service registers receivers for the disable broadcast and for screen-on.
        assertTrue(app.hasReceiverForIntent(new Intent("com.belteto.quit.DISABLE_SMOKE_BUTTON")));
        assertTrue(app.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    /** 20 a day for 50 hours is 41, less 5 smoked: 36 not smoked at 4 per pack of 10. */
    @Test
    public void widgetsShowTheDayInColourAndTheMoneySaved() throws Exception {
        int large = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        int statistics = widgets.createWidget(QuitStatisticsWidget.class, R.layout.widget_statistics_standart);
        prefs.edit().putInt("quota", 2).putFloat("price_per_pack", 4f).putInt("cig_pack", 10)
                .putString("user_currency", "EUR")
                .putString("answers", "{\"sex\":\"Male\",\"cigarettes_per_day\":\"20\",\"smoking_history\":\"10\"}").commit();
        // With no log rows yet, the large widget shows the instruction instead of the chart and
        // draws in green.
        new UpdateTask(ctx).run();
        assertEquals(SettingsHelper.get(R.string.widget_instruction), text(large, R.id.textInstruction));
        assertEquals(View.VISIBLE, view(large, R.id.textInstruction).getVisibility());
        assertEquals(View.INVISIBLE, view(large, R.id.imageChart).getVisibility());
        assertColour(large, Color.GREEN);

        threeDays();
        // Two cigarettes today equal the quota of 2, which turns the counters yellow. A third
        // passes the quota and turns them red.
        smoked(2);
        new UpdateTask(ctx).run();
        assertEquals(View.VISIBLE, view(large, R.id.imageChart).getVisibility());
        assertEquals(View.INVISIBLE, view(large, R.id.textInstruction).getVisibility());
        assertEquals("2", text(large, R.id.smoked_today));
        assertEquals("2", text(large, R.id.maximum));
        assertColour(large, Color.YELLOW);

        smoked(3);
        new UpdateTask(ctx).run();
        assertColour(large, Color.RED);
        // 36 × 4 / 10 = 14.40 is split over three views: "14", ".40" and " EUR".
        assertEquals("14", text(statistics, R.id.money_saved_widget_count_large));
        assertEquals(".40", text(statistics, R.id.money_saved_widget_count_small));
        assertEquals(" EUR", text(statistics, R.id.money_saved_widget_count_currency));
    }

    @Test
    public void widgetClicksOpenSmokingAndInfoOnce() throws Exception {
        int large = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        int small = widgets.createWidget(QuitSmallWidget.class, R.layout.widget_small_standart);
        threeDays();
        new UpdateTask(ctx).run();
        // Each widget's button must start SmokingActivity exactly once; the empty queue afterwards
        // shows there was no second start.
        for (int id : new int[] {large, small}) {
            view(id, R.id.button).performClick();
            TestSupport.idle();
            assertEquals(SmokingActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            assertNull(app.getNextStartedActivity());
        }
        // The chart image opens InfoActivity, again only once.
        view(large, R.id.imageChart).performClick();
        TestSupport.idle();
        assertEquals(InfoActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void serviceDisablesTheButtonForASecondAndFollowsTheScreen() throws Exception {
        int large = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        int small = widgets.createWidget(QuitSmallWidget.class, R.layout.widget_small_standart);
        // The service is created without an intent; its work then hides the loading text.
        Robolectric.buildService(AppService.class).create();
        await(() -> view(large, R.id.textLoading).getVisibility() == View.GONE);

        // A cigarette logged and the cache refreshed, as the smoke screen does: it counts once.
        smoked(0);
        AppCache.updateCache(ctx);
        // The broadcast the smoke screen sends; the service answers by disabling the buttons for a
        // short time.
        ctx.sendBroadcast(new Intent("com.belteto.quit.DISABLE_SMOKE_BUTTON"));
        TestSupport.idle();
        // Today's count and the last entry of the per-day array both hold 1, so the broadcast did
        // not count the cigarette a second time.
        assertEquals(1, AppCache.getTodayCountSmoking());
        assertEquals(1, AppCache.getArrayOfSmoking()[AppCache.getArrayOfSmoking().length - 1]);
        // The small widget first shows its disabled button while the large widget hides its normal
        // one; both then switch back.
        await(() -> view(small, R.id.button_disabled).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(large, R.id.button).getVisibility());
        await(() -> view(small, R.id.button).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(large, R.id.button_disabled).getVisibility());

        // After screen-off, the quota change to 7 still reads "0" after 2.5 seconds, so updates
        // have paused.
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        prefs.edit().putInt("quota", 7).commit();
        Thread.sleep(2500);
        assertEquals("0", text(large, R.id.maximum));
        // Screen-on resumes updates, and the new quota appears.
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle();
        await(() -> "7".equals(text(large, R.id.maximum)));
    }

    @Test
    public void themeSelectionStoresTheThemeAndRedraws() throws Exception {
        int large = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        int small = widgets.createWidget(QuitSmallWidget.class, R.layout.widget_small_standart);
        int statistics = widgets.createWidget(QuitStatisticsWidget.class, R.layout.widget_statistics_standart);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.select_widgets_ui_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(WidgetUiSelectActivity.class, intent).setup().get();
        TestSupport.idle();
        ListView list = select.findViewById(R.id.widgets_list);
        // Three themes are listed; child 1 is the gray one.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();

        // The choice is stored as a theme name, announced in a toast and applied as the background
        // of all three widgets, and then the screen finishes.
        assertEquals("widget_quit_gray", SettingsHelper.getWidgetsThemeName());
        assertEquals(select.getString(R.string.gray_theme_name) + " " + select.getString(R.string.select_theme_notification),
                ShadowToast.getTextOfLatestToast());
        int gray = 0xFFD6D6D6;
        for (int id : new int[] {large, small, statistics})
            assertEquals(gray, ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
        assertTrue(select.isFinishing());

        // The dark theme's large widget draws its own layout, the one StateTask switches to.
        Activity dark = Robolectric.buildActivity(WidgetUiSelectActivity.class, intent).setup().get();
        TestSupport.idle();
        ((ListView) dark.findViewById(R.id.widgets_list)).getChildAt(2).performClick();
        assertEquals(0x80000000, ((ColorDrawable) widgets.getViewFor(large).getBackground()).getColor());
    }

    @Test
    public void serviceStopsOnlyWithTheLastWidget() throws Exception {
        int large = widgets.createWidget(QuitLargeWidget.class, R.layout.widget_large_standart);
        int small = widgets.createWidget(QuitSmallWidget.class, R.layout.widget_small_standart);
        int statistics = widgets.createWidget(QuitStatisticsWidget.class, R.layout.widget_statistics_standart);
        @SuppressWarnings("unchecked")
        Map<Integer, ?> placed = (Map<Integer, ?>) org.robolectric.util.ReflectionHelpers.getField(widgets, "widgetInfos");
        placed.remove(large);
        new QuitLargeWidget().onDisabled(ctx);
        placed.remove(statistics);
        new QuitStatisticsWidget().onDisabled(ctx);
        // While a widget remains placed, no onDisabled call stops the service.
        assertNull(app.getNextStoppedService());
        placed.remove(small);
        new QuitSmallWidget().onDisabled(ctx);
        // Only removing the last widget stops AppService.
        assertEquals(AppService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
