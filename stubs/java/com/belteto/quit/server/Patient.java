// A stand-in for the app's server: one registered patient, kept in memory by StubServer.
package com.belteto.quit.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * A patient of the stub server: the registration answers, the quota and what the app sent.
 */
public class Patient {
    final String uid;
    final String secretCode;
    final String sex;
    final int cigarettesPerDay;
    final String smokingHistory;
    int quota;
    /** Synced log entries by time ("yyyy-MM-dd HH:mm:ss"), from every sync. */
    final Map<String, JsonObject> statistics = new TreeMap<>();
    /** Number of syncs, and the "smoke" entries in the last one. */
    int syncs;
    int lastSyncSmokes;
    /** The answers of the last dependence test sent. */
    JsonArray testResults = new JsonArray();

    Patient(String uid, String secretCode, String sex, int cigarettesPerDay, String smokingHistory) {
        this.uid = uid;
        this.secretCode = secretCode;
        this.sex = sex;
        this.cigarettesPerDay = cigarettesPerDay;
        this.smokingHistory = smokingHistory;
        this.quota = cigarettesPerDay;
    }

    public int getQuota() {
        return quota;
    }

    public int getSyncs() {
        return syncs;
    }

    public int getStatisticsCount() {
        return statistics.size();
    }

    public JsonArray getTestResults() {
        return testResults;
    }

    /** How many synced entries the patient answered with "wait_interval". */
    int waits() {
        int n = 0;
        for (JsonObject entry : statistics.values())
            if ("wait_interval".equals(response(entry)))
                n++;
        return n;
    }

    static String response(JsonObject entry) {
        return entry.has("response") ? entry.get("response").getAsString() : "";
    }
}
