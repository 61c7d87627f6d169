/*
 * Sends a JSON object as the body of a POST to host plus path without blocking the caller. The
 * body is turned into UTF-8 bytes before the worker thread starts, so later changes to the
 * JSONObject don't reach the request.
 */
package iris;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts session events. Each post runs on its own thread; a failure is printed, never thrown.
 */
public class HTTP {
    public static void post(final String host, final String path, final JSONObject json) {
        final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Reading the response code completes the exchange; its value is not checked.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
