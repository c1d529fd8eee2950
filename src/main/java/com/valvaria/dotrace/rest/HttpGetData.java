/*
 * Runs a single HTTP GET off the main thread and reports the outcome through a listener:
 * doInBackground fetches the body of urls[0], recording the status in code, and onPostExecute,
 * which AsyncTask runs on the main thread, calls onSuccess or onFailure depending on whether that
 * status is 200.
 */
package com.valvaria.dotrace.rest;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpGetData extends AsyncTask<String, Void, String> {
    private onCallBackListener callBackListener;
    /**
     * Stays -1 when no status was received, such as after a malformed URL or a connection failure,
     * which onPostExecute treats as failure.
     */
    private int code = -1;

    public interface onCallBackListener {
        void onSuccess(String data);
        void onFailure(String data);
    }

    public HttpGetData(onCallBackListener callBackListener){
        this.callBackListener = callBackListener;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        Log.d("","doInBackground: api_url >>"+url);
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            try {
                URL requestUrl = new URL(url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body arrives joined into one
                        // string.
                        response.append(line);
                    }
                    in.close();
                    return response.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A body cut off after the 200 status is a failure too.
                code = -1;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached for non-200 statuses and errors; the body is empty unless a read failed partway,
        // so for example a 404 yields onFailure with an empty string.
        return response.toString();
    }

    @Override
    protected void onPostExecute(String responseString) {
        Log.d("","onPostExecute: result >>"+responseString);
        if (code == HttpURLConnection.HTTP_OK) {
            callBackListener.onSuccess(responseString);
        }else {
            callBackListener.onFailure(responseString);
        }

    }
}
