// Stand-in for the Ralbetia SDK's HTTP client: POSTs JSON to the offer server, answers on the main looper.
package com.ralbetia;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

public class HttpClient2 {

    public interface ResponseListener {
        void onResponse(JSONObject response);

        void onError(int errorCode);
    }

    public static void request(String tag, final String path, final JSONObject body, final ResponseListener l) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                int code = -1;
                JSONObject res = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://api.ralbetia.example" + path).openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = c.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = c.getResponseCode();
                    if (code / 100 == 2)
                        res = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
                } catch (IOException e) {
                    code = -1;
                } catch (JSONException e) {
                    code = -1;
                }
                final int status = code;
                final JSONObject response = res;
                main.post(new Runnable() {
                    public void run() {
                        if (response != null)
                            l.onResponse(response);
                        else
                            l.onError(status);
                    }
                });
            }
        }.start();
    }
}
