/*
 * Each call runs one blocking HTTP GET on a new thread. It then passes the URL, status and body
 * text to the callback on that same worker thread, not on the main thread.
 */
package com.dravotor.fire.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * The value is in milliseconds and applies to both connecting and reading.
     */
    public static final int TIMEOUT = 10000;

    /** Fetches url on a background thread; a failure calls back with status -1 and "". */
    public static void Get(final String url, final IHttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String data = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int code = connection.getResponseCode();
                    // Statuses of 400 and above carry their body in the error stream. That stream
                    // can be null, for example when the error body is empty, which is why the null
                    // check follows.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    // The body is decoded as UTF-8, whatever charset the server declares.
                    data = out.toString("UTF-8");
                    // Status is set only after the whole body has been read. A failure partway
                    // through therefore still reports -1 with empty data.
                    status = code;
                } catch (IOException e) {
                    Utils.i("HttpUtil.Get " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The callback runs after disconnect, with either the full response or the failure
                // pair of -1 and "".
                callBack.OnHttpRespose(url, status, data);
            }
        }).start();
    }
}
