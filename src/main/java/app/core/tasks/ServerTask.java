package app.core.tasks;

import android.os.AsyncTask;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import app.core.listeners.ServerListener;

/**
 * Posts one request to the server in the background, telling the listener when it starts.
 * onPostExecute gets the answer, or null when the request failed, with the failure's message in
 * error.
 */
public abstract class ServerTask<L extends ServerListener> extends AsyncTask<Void, Void, JSONObject> {
    protected final L listener;
    private final StatusBarHelper.Request request;
    protected String error;

    protected ServerTask(L listener, StatusBarHelper.Request request) {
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
}
