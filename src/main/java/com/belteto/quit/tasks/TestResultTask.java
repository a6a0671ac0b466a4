/*
 * Posts the stored test_results JSON for the patient's uid. Without a uid it sets
 * is_lazy_sending_test_result instead, so RegisterTask starts this task again once registration
 * finishes. AppService.isSendTestResult blocks overlapping sends and is reset whether the call
 * succeeds or throws.
 */
package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belteto.quit.AppService;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.WebHelper;

import org.json.JSONObject;

/**
 * Sends the test results; postponed until the patient is registered.
 */
public class TestResultTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void v){
        // Cleared once the results could be sent; without a uid they wait for RegisterTask.
        if(SettingsHelper.getInstance().contains("uid"))
            SettingsHelper.getInstance().edit().putBoolean("is_lazy_sending_test_result", false).commit();
    }

    @Override
    protected Void doInBackground(Void... params) {
        sendTestResult();
        return null;
    }

    private void sendTestResult() {
        if(!SettingsHelper.getInstance().contains("uid")) {
            // Written before returning so that RegisterTask's onPostExecute finds the flag and
            // reruns this task.
            SettingsHelper.getInstance().edit().putBoolean("is_lazy_sending_test_result", true).commit();
            return;
        }

        if(!AppService.isSendTestResult) {
            try {
                AppService.isSendTestResult = true;
                String testResults = SettingsHelper.getInstance().getString("test_results", null);
                // Missing or unparseable results throw here; the catch logs the error and releases
                // the guard.
                JSONObject data = new JSONObject(testResults);
                String answer = WebHelper.call(String.format("/api/v1/patients/%s/test_results", SettingsHelper.getInstance().getString("uid", "")),
                                               data, 0);
                // The answer is only logged, and onPostExecute clears the pending flag whenever a
                // uid exists, whatever the answer.
                Log.d("Quit", answer);
                AppService.isSendTestResult = false;
            } catch (Exception e) {
                Log.e("Quit", "Error Send Test Result Task: ", e);
                AppService.isSendTestResult = false;
            }
        }
    }
}
