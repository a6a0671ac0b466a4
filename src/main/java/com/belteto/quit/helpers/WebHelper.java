/*
 * Sends one HTTP request to the configured server and returns the response text. A non-null JSON
 * object makes it a POST with a fixed-length UTF-8 body; otherwise it is a GET. Every failure is
 * logged and turned into null rather than thrown.
 */
package com.belteto.quit.helpers;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app's server. The address comes from the "server_url" setting.
 */
public class WebHelper {
    /**
     * Default server address: this machine.
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    /**
     * POSTs data as JSON to the server path, or GETs it when data is null. The timeout in ms
     * applies to connect and read; 0 keeps the connection's default. Returns the response body,
     * or null on any failure or a status other than 2xx.
     */
    public static String call(String path, JSONObject data, int timeout) {
        HttpURLConnection connection = null;
        try {
            // Read on every call, so a changed "server_url" applies to the next request. The path
            // is appended as it stands, so it needs its own leading slash when the base has no
            // trailing one, as the default does.
            String server = SettingsHelper.getInstance().getString("server_url", DEFAULT_SERVER_URL);
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            connection.setRequestProperty("Accept", "application/json");
            if (data != null) {
                byte[] body = data.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The fixed length must equal the byte count, not the string length. That is why
                // the body is encoded before this call; a multibyte character would otherwise make
                // the two differ.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }

            int status = connection.getResponseCode();
            // Any status outside 200 to 299 gives null without reading the body, including a
            // redirect the connection did not follow.
            if (status < 200 || status > 299) {
                Log.e("Quit", "WebHelper.call " + path + ": status " + status);
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            // Reads in 4 KB chunks until end of stream and decodes only once at the end, so a
            // UTF-8 character split across two chunks is kept intact.
            while ((read = in.read(chunk)) != -1)
                buffer.write(chunk, 0, read);
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.e("Quit", "Error WebHelper.call " + path + ": ", e);
            return null;
        } finally {
            // Runs on every path, including the early returns and exceptions.
            if (connection != null)
                connection.disconnect();
        }
    }
}
