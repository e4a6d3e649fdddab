/*
 * Sends a JSON object as a POST body on a new background thread, reads the whole reply as UTF-8
 * text, and hands that text to the callback through a Handler on the main looper. Any exception
 * while connecting, writing or reading is printed and becomes an empty reply. The callback
 * therefore runs once per execute call, whether or not the request worked.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import callbacks.ApiStringCallback;

/**
 * Posts a JSON body to a URL off the main thread and hands the reply's body to the callback on
 * the main thread; "" when the request fails.
 */
public class ApiCall {
    private final JSONObject body;
    private final String url;
    private final ApiStringCallback callback;

    public ApiCall(Context context, JSONObject body, String url, ApiStringCallback callback) {
        this.body = body;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Each call starts its own thread, so calling execute twice sends the body twice. The Handler
     * is created on the calling thread but bound to the main looper.
     */
    public void execute() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String reply = post();
            mainHandler.post(() -> callback.onResult(reply));
        }).start();
    }

    private String post() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // HttpURLConnection throws here for a status of 400 or above, so an error reply also
            // ends in the empty string.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, len);
                }
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
