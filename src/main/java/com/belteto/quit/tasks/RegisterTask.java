/*
 * Builds a registration request from the answers JSON and saves the quota and interval settings
 * derived from cigarettes_per_day. It then redraws the widgets, posts to /api/v1/patients and
 * stores the returned uid and secret_code. AppService.isRegister stays true from onPreExecute to
 * onPostExecute, so AgreedToWaitTask and SyncTask do not start a second registration. Afterwards,
 * any test results deferred by TestResultTask are sent.
 */
package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belteto.quit.AppService;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.WebHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Registers the patient on the server with the given answers and stores the received uid.
 */
public class RegisterTask extends AsyncTask<JSONObject, Void, Void> {

    @Override
    protected void onPreExecute() {
        AppService.isRegister = true;
    }

    @Override
    protected void onPostExecute(Void v){
        AppService.isRegister = false;
        if(SettingsHelper.getInstance().getBoolean("is_lazy_sending_test_result", false))
            new TestResultTask().execute();
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        register(params[0]);
        return null;
    }

    private void register(JSONObject answers) {
        try {
            // Time of the last sync starts from the registration time
            if (SettingsHelper.getInstance().getString("Unknown", "").contentEquals(""))
                SettingsHelper.getInstance().edit().putString("Unknown",
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())).commit();

            JSONObject data = new JSONObject();
            data.put("authentication_secret_key", "YOUR_AUTHENTICATION_SECRET_KEY");

            // Every answer is copied as a string, whatever its JSON type.
            Iterator<String> i = answers.keys();
            while (i.hasNext()) {
                String key = i.next();
                String value = answers.getString(key);
                data.put(key, value);
                if (key.equals("cigarettes_per_day")) {
                    // For 20 cigarettes per day the interval is 720 / 20 = 36. A value of 0 or a
                    // non-number throws, the outer catch logs it, and nothing is posted.
                    int interval = 720 / Integer.parseInt(value);
                    SettingsHelper.getInstance().edit().putInt("quota", Integer.parseInt(value))
                            .putInt("current_interval_len", interval)
                            .putInt("interval_len", interval).commit();
                }
            }

            try{
                // Runs synchronously on this worker thread so the widgets show the new quota; if
                // it fails, registration still goes ahead.
                new UpdateTask(SettingsHelper.getContext()).run();
            } catch (Exception e){
                Log.e("Quit", "Error UpdateTask in RegisterTask: ", e);
            }

            String registerAns = WebHelper.call("/api/v1/patients", data, 0);
            // With no response no uid is stored, so the next AgreedToWaitTask or SyncTask tries
            // registering again.
            if(registerAns == null)
                return;

            JSONObject registerJson = new JSONObject(registerAns);
            JSONObject patient  = registerJson.getJSONObject("patient");

            SettingsHelper.getInstance().edit()
                .putString("uid", patient.getString("uid"))
                .putString("secret_code", patient.getString("secret_code"))
                .commit();
        } catch (Exception e) {
            Log.e("Quit", "Error RegisterTask: ", e);
        }
    }
}
