package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belteto.quit.AppCache;
import com.belteto.quit.AppService;
import com.belteto.quit.database.Logs;
import com.belteto.quit.database.Matrix;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.WebHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // As anchor we use the time of last sync
            String lastSync = SettingsHelper.getInstance().getString("Unknown", null);
            Date lastSyncDate = null;
            if (lastSync != null)
                lastSyncDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(lastSync);

            // Next we get the time of last daily reset, as soon as it happens - we sync data
            String lastReset = AppCache.getLastDayResetTime();
            Date lastResetDate = null;
            if (lastReset != null)
                lastResetDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(lastReset);


            // Sync only if there was a daily reset and no sync has happened since it
            if ((lastReset != null && !lastReset.contentEquals("")) &&
                (lastSync == null || lastSyncDate.before(lastResetDate))) {

                // A pending quota change is sent instead of synchronizing; synchronize() runs on a
                // later pass, once QuotaTask has cleared the flag.
                if (SettingsHelper.getInstance().getBoolean("change_quota", false)) {
                    new QuotaTask().execute();
                }
                else
                    synchronize();
            }
        } catch (Exception e) {
            Log.e("Quit", "Error Sync Task: ", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // No uid means no sync is possible, so registration is started, unless a RegisterTask is
        // already running.
        if(!SettingsHelper.getInstance().contains("uid") && !AppService.isRegister) {
            String program = SettingsHelper.getInstance().getString("answers", null);
            try {
                new RegisterTask().execute(new JSONObject(program));
            } catch (Exception e) {
                Log.e("Quit", "Error RegisterTask in SyncTask: ", e);
            }
        }
    }

    private void synchronize() {
        if(!SettingsHelper.getInstance().contains("uid") || AppService.isSync)
            return;

        // The flag is set before any work so a second sync in the meantime returns early. It is
        // cleared when no reset is logged, on a null response, after success and in the catch.
        try {
            AppService.isSync = true;
            Logs logs = Logs.getInstance(SettingsHelper.getContext());

            String lastResetString = logs.getLastDayResetTime();
            if(lastResetString == null) {
                AppService.isSync = false;
                return;
            }

            String lastSync = SettingsHelper.getInstance().getString("Unknown", null);

            // Getting logs, from the last sync time till the last reset
            JSONObject statistics = new JSONObject();
            List<com.belteto.quit.database.Log> dbLogs = logs.retrieve(lastSync, lastResetString);
            // Logs with null or empty data are skipped; a later log with the same time replaces an
            // earlier one in statistics.
            for(com.belteto.quit.database.Log log : dbLogs)
                if(log!=null && log.getData() != null && !log.getData().contentEquals(""))
                    statistics.put(log.getTime(), new JSONObject(log.getData()));

            JSONObject data = new JSONObject();
            data.put("statistics", statistics);

            String answers = WebHelper.call(String.format("/api/v1/patients/%s/programs", SettingsHelper.getInstance().getString("uid", "")),
                                            data, 0);
            if(answers == null) {
                AppService.isSync = false;
                return;
            }
            JSONObject response = new JSONObject(answers);

            JSONObject program = response.getJSONObject("program");

            // Getting all matrices we need at this point
            Matrix matrixTable = Matrix.getInstance(SettingsHelper.getContext());
            // The table is replaced by the server's matrix. If parsing fails after clean(), it
            // keeps only the rows created so far.
            matrixTable.clean();
            JSONObject matrix = program.getJSONObject("matrix");
            Iterator<String> i = matrix.keys();
            while (i.hasNext()) {
                String key = i.next();
                JSONArray jsonArray = matrix.getJSONArray(key);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject ji = jsonArray.getJSONObject(j);
                    JSONObject interval = ji.getJSONObject("i");
                    JSONObject remaining = ji.getJSONObject("r");
                    // A missing "e" in "i" or "r" is stored as null.
                    matrixTable.create(key,
                            interval.getDouble("s"), (interval.has("e")) ? interval.getDouble("e") : null,
                            remaining.getDouble("s"), (remaining.has("e")) ? remaining.getDouble("e") : null,
                            ji.getBoolean("a"));
                }
            }

            //  Updating general information
            SettingsHelper.getInstance().edit().putString("program", response.getString("program"))
                            .putInt("ds", program.getInt("ds") / 60)
                            .putInt("sr", program.getInt("sr"))
                            .putInt("quota", program.getInt("quota"))
                            .putInt("current_interval_len", program.getInt("interval_len") / 60)
                            .putInt("interval_len", program.getInt("interval_len") / 60).commit();

            // Saving new reset time to make shift for the next sync cicle
            SettingsHelper.getInstance().edit().putString("Unknown", lastResetString).commit();
            AppService.isSync = false;

        } catch (Exception e) {
            Log.e("Quit", "Error Sync Task: ", e);
            AppService.isSync = false;
        }
    }
}
