/*
 * Drives the settings screen, backup and restore, and the dependence test, checking preferences,
 * widget views, toasts, dialogs and files. Each test starts from a reset state with the
 * configuration answers and quota 20 stored, and with external storage mounted. The backup tests
 * place the database and preferences under a fixed data folder, which tearDown deletes.
 */
package com.belteto.quit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.belteto.quit.activities.ConfigActivity;
import com.belteto.quit.activities.InitialTabActivity;
import com.belteto.quit.activities.LoadingActivity;
import com.belteto.quit.activities.SettingsActivity;
import com.belteto.quit.activities.TestInitialActivity;
import com.belteto.quit.activities.TestUsingActivity;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/** Settings, backup and restore, and the dependence test. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Context ctx;
    private SharedPreferences prefs;
    /**
     * The fixed folder where the backup and restore code looks. It is separate from
     * ctx.getDataDir() unless linked, as in the restore test.
     */
    private File appData;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = SettingsHelper.getContext();
        prefs = SettingsHelper.getInstance();
        // Quota 20 is the baseline that the refusal test checks stays unchanged.
        prefs.edit().putString("answers", TestSupport.ANSWERS).putInt("quota", 20).commit();
        // Mounted storage allows the backup to be written at the root of external storage, where
        // backup() points.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        appData = new File(Environment.getDataDirectory(), "data/com.belteto.quit");
    }

    @After
    public void tearDown() throws Exception {
        // Deleting in reverse order removes children before their folders. Files.walk does not
        // follow links by default, so the restore test's symlink is removed and the app's own data
        // stays.
        if (appData.exists())
            Files.walk(appData.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
    }

    private Intent nextStarted() {
        // Takes the next started intent off the queue, so each start is seen once; null when
        // nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private File backup() {
        return new File(Environment.getExternalStorageDirectory(), "backup.quit");
    }

    /** The app's database and preferences where the backup code looks for them. */
    private File[] layHost() throws Exception {
        // A log row is written first, so the copied database holds data.
        Logs.getInstance(ctx).create("2024-01-01 10:00:00", Logs.ACTION_SMOKE, "{}");
        File db = new File(appData, "databases/quit.db");
        File xml = new File(appData, "shared_prefs/quit_preferences.xml");
        db.getParentFile().mkdirs();
        xml.getParentFile().mkdirs();
        // Files.copy fails if the target exists, which is why tearDown clears this folder between
        // tests.
        Files.copy(ctx.getDatabasePath("quit.db").toPath(), db.toPath());
        Files.copy(new File(ctx.getDataDir(), "shared_prefs/quit_preferences.xml").toPath(), xml.toPath());
        return new File[] {db, xml};
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void settingsSaveStoresFiguresAndRedrawsWidgets() {
        // The returned id is used below to read the drawn small widget view.
        int widget = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(QuitSmallWidget.class, R.layout.widget_small_standart);
        SettingsActivity a = settings();
        type(a, R.id.quota, "12");
        type(a, R.id.price_per_pack, "6.5");
        type(a, R.id.cig_pack, "25");
        type(a, R.id.carbon_monoxide_per_cig, "10");
        ((Spinner) a.findViewById(R.id.user_currency)).setSelection(1);
        a.findViewById(R.id.save).performClick();

        assertEquals(12, prefs.getInt("quota", 0));
        assertEquals(6.5f, prefs.getFloat("price_per_pack", 0), 0);
        assertEquals(25, prefs.getInt("cig_pack", 0));
        assertEquals(10, prefs.getInt("carbon_monoxide_per_cig", 0));
        // Spinner position 1 is saved as "EUR".
        assertEquals("EUR", prefs.getString("user_currency", null));
        // The quota changed from 20 to 12, so the flag asking to send it is raised.
        assertTrue(prefs.getBoolean("change_quota", false));
        View view = shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(widget);
        // "0 / 12" shows the widget was redrawn with the new quota on save.
        assertEquals("0 / 12", ((TextView) view.findViewById(R.id.quota_small)).getText().toString());
        assertEquals(SettingsHelper.get(R.string.saved), ShadowToast.getTextOfLatestToast());

        // The same quota again, with a custom currency: change_quota stays down.
        prefs.edit().putBoolean("change_quota", false).commit();
        Spinner currency = a.findViewById(R.id.user_currency);
        // The last entry is the custom currency; idle lets the selection listener run and show the
        // text field.
        currency.setSelection(currency.getCount() - 1);
        TestSupport.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textCustomCurrency).getVisibility());
        type(a, R.id.textCustomCurrency, "CHF");
        a.findViewById(R.id.save).performClick();
        assertEquals("CHF", prefs.getString("user_currency", null));
        // The quota is still 12, so saving again does not raise the flag.
        assertFalse(prefs.getBoolean("change_quota", false));
    }

    @Test
    public void settingsSaveRefusesBadFiguresAndAsksForConfiguration() {
        SettingsActivity a = settings();
        // Both an empty and a fractional pack count are refused as a whole. The quota stays 20
        // even though 12 was typed, and cig_pack is never written.
        for (String bad : new String[] {"", "1.5"}) {
            type(a, R.id.quota, "12");
            type(a, R.id.cig_pack, bad);
            a.findViewById(R.id.save).performClick();
            assertEquals(SettingsHelper.get(R.string.incorrect_data_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(20, prefs.getInt("quota", 0));
            assertFalse(prefs.contains("cig_pack"));
            // Cleared so the next pass sees its own dialog, not this one.
            ShadowAlertDialog.reset();
        }

        // Without answers, save opens ConfigActivity instead of storing the figures.
        prefs.edit().remove("answers").commit();
        a.findViewById(R.id.save).performClick();
        assertEquals(ConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs.contains("cig_pack"));
    }

    @Test
    public void backupWritesHeaderDatabaseAndPreferences() throws Exception {
        File[] host = layHost();
        // This button writes the backup file.
        settings().findViewById(R.id.saveSettings).performClick();

        assertEquals(SettingsHelper.get(R.string.settings_saved_on_sdcard), ShadowToast.getTextOfLatestToast());
        byte[] db = Files.readAllBytes(host[0].toPath());
        byte[] xml = Files.readAllBytes(host[1].toPath());
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(backup().toPath()));
        // The file holds two big-endian longs giving the sizes (16 bytes), then the database
        // bytes, then the preferences XML. For example, sizes of 4096 and 300 give 4412 bytes.
        assertEquals(16 + db.length + xml.length, out.capacity());
        assertEquals(db.length, out.getLong());
        assertEquals(xml.length, out.getLong());
        assertArrayEquals(db, Arrays.copyOfRange(out.array(), 16, 16 + db.length));
        assertArrayEquals(xml, Arrays.copyOfRange(out.array(), 16 + db.length, out.capacity()));
    }

    private LoadingActivity openRestore() {
        // Restore is confirmed in LoadingActivity. The intent it started is replayed there and
        // "yes" is tapped.
        settings().findViewById(R.id.loadSettings).performClick();
        Intent intent = nextStarted();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        loading.findViewById(R.id.yes_loading).performClick();
        return loading;
    }

    private void writeBackup(long dbSize, long prefsSize, String body) throws Exception {
        // body.length() counts chars, which equals the byte count only for the ASCII bodies used
        // here.
        ByteBuffer bb = ByteBuffer.allocate(16 + body.length());
        bb.putLong(dbSize).putLong(prefsSize).put(body.getBytes());
        Files.write(backup().toPath(), bb.array());
    }

    @Test
    public void restoreBringsBackTheDatabaseAndPreferences() throws Exception {
        // The code's data folder is the app's, as on a phone.
        appData.getParentFile().mkdirs();
        // Linking the fixed folder to the app's data folder makes restore overwrite the files the
        // app actually reads.
        Files.createSymbolicLink(appData.toPath(), ctx.getDataDir().toPath());
        Logs.getInstance(ctx).create("2024-01-01 10:00:00", Logs.ACTION_SMOKE, "{}");
        // The backup is taken with one log row and quota 20. A second row and quota 9 follow, and
        // restore must undo both: quota "20" and one smoke row.
        settings().findViewById(R.id.saveSettings).performClick();
        Logs.getInstance(ctx).create("2024-01-02 10:00:00", Logs.ACTION_SMOKE, "{}");
        prefs.edit().putInt("quota", 9).commit();
        LoadingActivity loading = openRestore();

        assertEquals(SettingsHelper.get(R.string.settings_loaded), ShadowToast.getTextOfLatestToast());
        assertTrue(loading.isFinishing());
        assertEquals("20", text(settings(), R.id.quota));
        assertEquals(1, Logs.getInstance(ctx).retrieve(Logs.ACTION_SMOKE).size());
    }

    @Test
    public void restoreRefusesMissingOrBrokenBackups() throws Exception {
        settings().findViewById(R.id.loadSettings).performClick();
        // Without a backup file, no confirmation screen starts and only a toast is shown.
        assertNull(nextStarted());
        assertEquals(SettingsHelper.get(R.string.settings_not_loaded_move_backup_qiut), ShadowToast.getTextOfLatestToast());

        File[] host = layHost();
        byte[] db = Files.readAllBytes(host[0].toPath());
        // 8 bytes is shorter than the 16-byte header.
        Files.write(backup().toPath(), new byte[8]);
        assertFalse(openRestore().isFinishing());
        // The header claims 7 + 50 = 57 bytes, but the body has 12, so restore refuses.
        writeBackup(7, 50, "dbbytes<xml>");
        assertFalse(openRestore().isFinishing());
        // The database on disk is untouched by either failed restore.
        assertArrayEquals(db, Files.readAllBytes(host[0].toPath()));
        // Three toasts: the missing file and the two broken backups.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(SettingsHelper.get(R.string.settings_not_loaded_move_backup_qiut), ShadowToast.getTextOfLatestToast());
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dependenceTestStoresAndShowsTheResult() throws Exception {
        // Quota 25 feeds the scoring of the extra items, as the comment below works out.
        prefs.edit().putInt("quota", 25).commit();
        ActivityController<TestInitialActivity> start = Robolectric.buildActivity(TestInitialActivity.class).setup();
        TestInitialActivity initial = start.get();
        assertEquals(SettingsHelper.get(R.string.startButton), text(initial, R.id.startTest));
        initial.findViewById(R.id.startTest).performClick();
        Intent intent = nextStarted();
        assertEquals(TestUsingActivity.class.getName(), intent.getComponent().getClassName());

        Activity test = Robolectric.buildActivity(TestUsingActivity.class, intent).setup().get();
        // Two answers move the test to question 3, and testPrev steps back to 2.
        assertEquals("1 of 5", text(test, R.id.progressText));
        test.findViewById(R.id.testButton_1).performClick();
        test.findViewById(R.id.testButton_1).performClick();
        assertEquals("3 of 5", text(test, R.id.progressText));
        test.findViewById(R.id.testPrev).performClick();
        assertEquals("2 of 5", text(test, R.id.progressText));
        // These answer questions 2 to 5 again after the step back.
        for (int id : new int[] {R.id.testButton_2, R.id.testButton_1, R.id.testButton_1, R.id.testButton_2})
            test.findViewById(id).performClick();
        // A second tap on the last answer sends the same result again.
        test.findViewById(R.id.testButton_2).performClick();
        TestSupport.idle();

        // 3, 0, 1, quota 25 gives 2, 1, 0.
        assertEquals(7, prefs.getInt("test_result", 0));
        JSONArray items = new JSONObject(prefs.getString("test_results", null)).getJSONArray("test_results");
        // Six items for the five questions. Index 1 holds answer 0, and index 3 holds question 4
        // with answer 2, as in the sum above.
        assertEquals(6, items.length());
        assertEquals(0, items.getJSONObject(1).getInt("answer"));
        assertEquals(4, items.getJSONObject(3).getInt("question_id"));
        assertEquals(2, items.getJSONObject(3).getInt("answer"));
        // Finishing returns to the tab activity with the test tab selected.
        Intent back = nextStarted();
        assertEquals(InitialTabActivity.class.getName(), back.getComponent().getClassName());
        TabHost host = Robolectric.buildActivity(InitialTabActivity.class, back).setup().get().findViewById(android.R.id.tabhost);
        assertEquals("test", host.getCurrentTabTag());

        // Pausing and resuming makes the first screen show the stored result.
        start.pause().resume();
        TextView level = initial.findViewById(R.id.testLevelResult);
        assertEquals(View.VISIBLE, level.getVisibility());
        // Result 7 is shown as the third dependence level, in orange.
        assertEquals(ctx.getResources().getStringArray(R.array.dependence_levels)[2], level.getText().toString());
        assertEquals(Color.rgb(255, 127, 0), level.getCurrentTextColor());
        assertEquals(SettingsHelper.get(R.string.restartButton), text(initial, R.id.startTest));
    }
}
