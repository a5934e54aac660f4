/*
 * Holds a context and offers one-shot calls on it for window colours, screen size, connectivity,
 * device id, toasts, dialogs and the banner. buildRequest turns a method name, page and twelve
 * values into a form-encoded Request, and that object's post() sends it and parses the reply as
 * JSON. share forwards to the listener passed to the second constructor.
 */
package com.caldara.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.caldara.versos.R;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.core.listeners.ShareListener;

/**
 * The screens' common helper: window colours, screen size, network and device checks, server
 * requests, messages, sharing and the banner.
 */
public class StatusBarHelper {
    private final Context context;
    /**
     * Stays null when the one-argument constructor is used, so share() needs the two-argument one.
     */
    private ShareListener shareListener;

    public StatusBarHelper(Context context) {
        this.context = context;
    }

    public StatusBarHelper(Context context, ShareListener shareListener) {
        this(context);
        this.shareListener = shareListener;
    }

    public void setStatusColor(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void setWindowFlags(Window window) {
        // The status bar colour set by setStatusColor is only drawn when the window draws its own
        // system bar backgrounds and the status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public int getScreenWidth() {
        // Pixels of the current display metrics, so the values swap when the orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A POST of the method name, the page and the twelve positional values p1..p12 to the server
     * named by R.string.server_url. The file is for uploads, which no request makes yet.
     */
    public Request buildRequest(String method, int page, String p1, String p2, String p3, String p4,
                                String p5, String p6, String p7, String p8, String p9, String p10,
                                String p11, String p12, File file) {
        // Nulls become empty values, so every form carries p1 to p12.
        String[] values = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12};
        StringBuilder form = new StringBuilder("method_name=" + encode(method) + "&page=" + page);
        for (int i = 0; i < values.length; i++) {
            // For example, method "get", page 2 and p1 "a b" with the other values null give
            // "method_name=get&page=2&p1=a+b&p2=&…&p12=".
            form.append("&p").append(i + 1).append('=').append(encode(values[i]));
        }
        return new Request(context.getString(R.string.server_url), form.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so the UnsupportedEncodingException (an IOException) this
            // catches does not occur in practice.
            throw new IllegalStateException(e);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorDialog(String title, String message) {
        // The dialog needs a context that can show a window, such as an activity.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    public void share(int pos, String url) {
        shareListener.onShare(pos, url);
    }

    public void showBannerAd(LinearLayout container) {
        // Clearing first keeps exactly one banner in the container, however often this is called.
        container.removeAllViews();
        container.addView(new AdView(context));
    }

    /**
     * One request to the server; post() runs it and must be called off the main thread.
     */
    public static class Request {
        /**
         * The server address and the already-encoded form body.
         */
        final String url, form;

        Request(String url, String form) {
            this.url = url;
            this.form = form;
        }

        public JSONObject post() throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A connect or read that takes longer than ten seconds fails with a
                // SocketTimeoutException, which callers see as an IOException.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Allowing output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
                // getInputStream throws an IOException when the server answers with an error
                // status, so only successful bodies are parsed.
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // A body that is not one JSON object throws JSONException.
                    return new JSONObject(body.toString("UTF-8"));
                }
            } finally {
                // Disconnecting in finally releases the connection on success and on every
                // exception.
                connection.disconnect();
            }
        }
    }
}
