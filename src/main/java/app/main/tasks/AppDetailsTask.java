package app.main.tasks;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import app.core.tasks.ServerTask;
import app.main.listeners.AppDetailsListener;

/**
 * Posts the app-details request; a failed request ends with code "-1" and the failure's message.
 */
public class AppDetailsTask extends ServerTask<AppDetailsListener> {
    public AppDetailsTask(AppDetailsListener listener, StatusBarHelper.Request request) {
        super(listener, request);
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
