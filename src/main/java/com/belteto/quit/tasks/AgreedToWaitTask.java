/*
 * Runs a background request that posts the stored stress, urge, interval and remaining values and
 * reads back an agreed-to-wait count. On the main thread it then writes that count into the passed
 * TextView. query returns -1 as a no-result marker, and onPostExecute uses it to leave the view
 * unchanged. When no uid is stored, onPostExecute instead starts a RegisterTask, unless
 * AppService.isRegister shows one is already running.
 */
package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.belteto.quit.AppService;
import com.belteto.quit.R;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.WebHelper;

import org.json.JSONObject;

/**
 * Gets from the server how many times the patient agreed to wait and shows it in the given view.
 * Registers the patient first if there is no uid yet.
 */
public class AgreedToWaitTask extends AsyncTask<TextView, Void, Integer> {
    TextView agreed_to_wait;
    @Override
    protected void onPreExecute() { }

    @Override
    protected Integer doInBackground(TextView... views) {
        // Only the first view is used, and it is kept in a field so onPostExecute, which receives
        // just the count, can reach it.
        agreed_to_wait = views[0];
        return query();
    }

    @Override
    protected void onPostExecute(final Integer agreedToWaitVal) {
        try {
            if(SettingsHelper.getInstance().contains("uid")) {
                // A -1 means there was no uid, or the response was missing or failed, so the view
                // keeps its old text; for a count of 3 it shows the prefix, then "3 ", then the
                // suffix text.
                if (agreed_to_wait != null && agreedToWaitVal != -1) {
                    agreed_to_wait.setText(SettingsHelper.get(R.string.agreed_to_wait_prefix) + agreedToWaitVal + " " + SettingsHelper.get(R.string.agreed_to_wait));
                }
            } else {
                if (!AppService.isRegister) {
                    String program = SettingsHelper.getInstance().getString("answers", null);
                    try {
                        // If the stored answers are missing or are not valid JSON, the constructor
                        // throws and no registration starts on this run.
                        new RegisterTask().execute(new JSONObject(program));
                    } catch (Exception e) {
                        Log.e("Quit", "Error RegisterTask() in AgreedToWaitTask: ", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Quit", "Error onPostExecute() in AgreedToWaitTask: ", e);
        }
    }

    private int query() {
        int agreedCount = -1;
        if(!SettingsHelper.getInstance().contains("uid")) {
            return agreedCount;
        }

        try {
            JSONObject data = new JSONObject();
            // When a value has never been stored, the defaults 1, 1, 10 and 10 are sent.
            data.put("stress", SettingsHelper.getInstance().getInt("current_stress", 1))
                .put("urge", SettingsHelper.getInstance().getInt("current_urge", 1));
            data.put("interval", SettingsHelper.getInstance().getInt("current_interval_len", 10))
                    .put("remaining", SettingsHelper.getInstance().getInt("current_remaining", 10));

            String answers = WebHelper.call(String.format("/api/v1/patients/%s/programs/agreed_to_wait", SettingsHelper.getInstance().getString("uid", ""))
                                            , data, 0);
            if (answers != null){
                JSONObject response = new JSONObject(answers);
                agreedCount = response.getInt("agreed_to_wait");
            }
        } catch (Exception e) {
            Log.e("Quit", "Error query() in AgreedToWaitTask: ", e);
        }

        return agreedCount;
    }
}
