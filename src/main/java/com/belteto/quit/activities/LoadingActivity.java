/*
 * Offers to restore the app's database and preferences from a backup.quit file on external
 * storage. On confirmation it makes sure the target directories exist, reads a 16-byte header
 * holding two sizes, checks them against the file length and copies the two payloads into quit.db
 * and quit_preferences.xml under the app's data directory. It then rebuilds AppCache, runs an
 * UpdateTask, shows a toast and closes. Any failure is logged and reported by toast, and the
 * screen stays open; the other button only closes the activity.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.AppCache;
import com.belteto.quit.R;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.UpdateTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class LoadingActivity extends Activity {

    Button mYesButton;
    Button mNoButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the shared static flag read by InitialTabActivity.onUserLeaveHint.
        InitialTabActivity.close = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_settings);

        mYesButton = (Button) findViewById(R.id.yes_loading);
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared outside the try so the finally block can close whichever channels were
                // actually opened.
                FileChannel src = null;
                FileChannel dstDb = null;
                FileChannel dstPrefs = null;
                try {
                    File sdcard = Environment.getExternalStorageDirectory();
                    File backupFile = new File(sdcard, "backup.quit");
                    File data = Environment.getDataDirectory();
                    String currentDBPath = "/data/com.belteto.quit/databases/quit.db";
                    File db = new File(data, currentDBPath);
                    // When quit.db is absent, its databases folder is created if needed so the
                    // FileOutputStream below can create the file; mkdir creates only that last
                    // folder level.
                    if(!db.exists()) {
                        currentDBPath = "/data/com.belteto.quit/databases/";
                        db = new File(data, currentDBPath);
                        if(!db.exists()) {
                            db.mkdir();
                        }
                    }

                    // Reset to the file path, since the branch above may have pointed db at the
                    // directory.
                    currentDBPath = "/data/com.belteto.quit/databases/quit.db";
                    db = new File(data, currentDBPath);

                    String prefsPath = "/data/com.belteto.quit/shared_prefs/quit_preferences.xml";
                    File prefs = new File(data, prefsPath);
                    if(!prefs.exists()) {
                        prefsPath = "/data/com.belteto.quit/shared_prefs/";
                        prefs = new File(data, prefsPath);
                        if(!prefs.exists()) {
                            prefs.mkdir();
                        }
                    }

                    // Same reset as for the database path, undoing the possible switch to the
                    // shared_prefs directory.
                    prefsPath = "/data/com.belteto.quit/shared_prefs/quit_preferences.xml";
                    prefs = new File(data, prefsPath);

                    // Backup header: database size and preferences size, followed by both files
                    src = new FileInputStream(backupFile).getChannel();
                    // Holds two 8-byte longs, read in ByteBuffer's default big-endian order: the
                    // database size first, then the preferences size.
                    ByteBuffer bb = ByteBuffer.allocate(16);
                    int headerRead = src.read(bb);
                    // Switches the buffer from filling to reading, so getLong starts at byte 0.
                    bb.flip();
                    if (headerRead < 16) {
                        throw new IOException("Backup header is incomplete");
                    }

                    long sizeDB = bb.getLong();
                    long sizePrefs = bb.getLong();
                    // Counts the bytes after the header; the read left the channel position at 16.
                    long available = src.size() - src.position();
                    // Rejects negative sizes and totals beyond the file; comparing sizePrefs with
                    // available - sizeDB avoids adding two longs that could overflow. Example: a
                    // 1016-byte file with sizes 600 and 400 has 1000 bytes available, passes, and
                    // copies bytes 16-615 and then 616-1015.
                    if (sizeDB < 0 || sizePrefs < 0 || sizeDB > available
                            || sizePrefs > available - sizeDB) {
                        throw new IOException("Backup sizes do not match the backup file");
                    }
                    dstDb = new FileOutputStream(db).getChannel();
                    // transferTo with an explicit position does not move the channel's own
                    // position, so src.position() is still 16 on the next transfer.
                    src.transferTo(src.position(), sizeDB, dstDb);
                    dstPrefs = new FileOutputStream(prefs).getChannel();
                    src.transferTo(src.position() + sizeDB, sizePrefs, dstPrefs);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Clears and reloads the cached values so that the restored data is used from
                    // here on.
                    AppCache.clearCache();
                    AppCache.updateCache(getApplicationContext());
                    // run() is called directly, so the update finishes on this thread before the
                    // toast appears.
                    new UpdateTask(SettingsHelper.getContext()).run();
                    Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_loaded), Toast.LENGTH_SHORT).show();
                    LoadingActivity.this.finish();
                }catch(Exception e){
                    Log.e("Quit", "Restore error", e);
                    Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_loaded_move_backup_qiut), Toast.LENGTH_LONG).show();
                } finally {
                    // Each channel is closed in its own try, so one failing close does not skip
                    // the others.
                    try {
                        if (src != null) {
                            src.close();
                        }
                    }catch(IOException e){
                        Log.e(LoadingActivity.this.getLocalClassName(), e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        if (dstDb != null) {
                            dstDb.close();
                        }
                    }catch(IOException e){
                        Log.e(LoadingActivity.this.getLocalClassName(), e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        if (dstPrefs != null) {
                            dstPrefs.close();
                        }
                    }catch(IOException e){
                        Log.e(LoadingActivity.this.getLocalClassName(), e.getMessage());
                        e.printStackTrace();
                    }
                }

            }
        });

        mNoButton = (Button) findViewById(R.id.no_loading);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    LoadingActivity.this.finish();
                }catch(Exception e){
                    Log.e("Quit", e.getMessage());
                }
            }
        });

        setTypeFace();

    }

    @Override
    protected void onUserLeaveHint() {
        // Finishes when the user leaves the app.
        super.onUserLeaveHint();
        finish();
    }


    /**
     * Bold app typeface on both buttons and the question text; the buttons are assigned in
     * onCreate before this call.
     */
    private void setTypeFace(){
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());

        if(mYesButton != null){
            mYesButton.setTypeface(tf, Typeface.BOLD);
        }
        if(mNoButton != null){
            mNoButton.setTypeface(tf, Typeface.BOLD);
        }

        TextView loadSettingsQuestion = (TextView) findViewById(R.id.load_settings_question);
        loadSettingsQuestion.setTypeface(tf, Typeface.BOLD);
    }

}
