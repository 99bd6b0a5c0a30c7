/*
 * Posts a JSON body in the background, with the user and password as request headers, and reads
 * the whole reply as one string, which onPostExecute hands to asyncResponse on the UI thread.
 */
package com.sybenex.motivationalthoughts.background_task;

import android.os.AsyncTask;
import android.util.Log;

import com.sybenex.motivationalthoughts.comms.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Sends the JSON made by JSONParser to the save-data web service: execute(user, password, json).
 * The reply's text goes to asyncResponse, or "" when the call fails.
 */
public class InsertOrUpdateTask extends AsyncTask<String, Void, String> {

    private static final String TAG = InsertOrUpdateTask.class.getSimpleName();
    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    public AsyncResponse asyncResponse;

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Const.INSERT_UPDATE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", Const.API_CONTENT_TYPE);
            connection.setRequestProperty("username", params[0]);
            connection.setRequestProperty("password", params[1]);
            connection.setDoOutput(true);
            // The body is written and the stream closed before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[2].getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // "\\A" matches only at the start of input, so next() returns the entire body as
                // one token; an empty body gives "".
                scanner.useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String output) {
        asyncResponse.processFinish(output);
    }
}
