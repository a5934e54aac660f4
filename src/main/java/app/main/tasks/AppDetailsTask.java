package app.main.tasks;

import android.os.AsyncTask;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import app.main.listeners.AppDetailsListener;

/**
 * Posts the app-details request; a failed request ends with code "-1" and the failure's message.
 */
public class AppDetailsTask extends AsyncTask<Void, Void, JSONObject> {
    private final AppDetailsListener listener;
    private final StatusBarHelper.Request request;
    private String error;

    public AppDetailsTask(AppDetailsListener listener, StatusBarHelper.Request request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            return request.post();
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            listener.onEnd("", "-1", error);
        } else {
            listener.onEnd(json.optString("result"), json.optString("code"), json.optString("message"));
        }
    }
}
