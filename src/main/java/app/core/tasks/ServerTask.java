package app.core.tasks;

import android.os.AsyncTask;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

/**
 * Posts one request to the server in the background. onPostExecute gets the answer, or null when
 * the request failed, with the failure's message in error.
 */
public abstract class ServerTask extends AsyncTask<Void, Void, JSONObject> {
    private final StatusBarHelper.Request request;
    protected String error;

    protected ServerTask(StatusBarHelper.Request request) {
        this.request = request;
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
