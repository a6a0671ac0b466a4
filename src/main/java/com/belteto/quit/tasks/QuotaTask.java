/*
 * Posts the stored quota, or 0 if unset, for the stored uid. Then onPostExecute clears the
 * change_quota flag so SyncTask stops routing to this task.
 */
package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.WebHelper;

import org.json.JSONObject;

/**
 * Sends the patient's quota to the server and clears the change flag on success.
 */
public class QuotaTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set on the worker thread and read in onPostExecute; only a null response sets it.
     */
    boolean error = false;

    @Override
    protected void onPreExecute() {  }

    @Override
    protected Void doInBackground(Void... params) {
        sendQuota();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // After a null response the flag stays true, so SyncTask runs this task again on a
            // later sync.
            if (SettingsHelper.getInstance() != null && !error)
                SettingsHelper.getInstance().edit().putBoolean("change_quota", false).commit();
        } catch (Exception e) {
            Log.e("Quit", "Error onPostExecute() in QuotaTask: " , e);
        }
    }

    private void sendQuota() {
        try {
            JSONObject data = new JSONObject();
            data.put("quota", SettingsHelper.getInstance().getInt("quota", 0));
            String response = WebHelper.call(String.format("/api/v1/patients/%s/set_quota", SettingsHelper.getInstance().getString("uid", "")),
                                             data, 0);
            if (response == null)
                error = true;
        } catch (Exception e) {
            Log.e("Quit", "Error sendQuota() in QuotaTask: ", e);
        }
    }
}
