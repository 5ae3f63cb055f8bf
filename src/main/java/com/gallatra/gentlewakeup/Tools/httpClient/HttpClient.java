/*
 * Fetches a URL with a blocking GET on a new thread for each call, then posts the body text, or
 * null on any failure, to the delegate on the main thread.
 */
package com.gallatra.gentlewakeup.Tools.httpClient;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a GET off the main thread and hands the body, or null on any failure, to the delegate on
 * the main thread.
 */
public class HttpClient {
    public HttpClientResponse delegate;

    public void execute(final URL url) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = get(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The delegate is read only when the result arrives, so changing it after
                        // execute still decides who is told.
                        if (delegate != null) delegate.onHttpResponse(body);
                    }
                });
            }
        }).start();
    }

    static String get(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null; exceptions, including the 15-second connect or
            // read timeouts, also give null through the catch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
