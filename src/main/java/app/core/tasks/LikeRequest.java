package app.core.tasks;

import android.os.AsyncTask;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import app.core.listeners.LikeListener;

/**
 * Posts a like or unlike; a failed request reports code and status "0".
 */
public class LikeRequest extends AsyncTask<Void, Void, JSONObject> {
    private final LikeListener listener;
    private final StatusBarHelper.Request request;
    private String error;

    public LikeRequest(LikeListener listener, StatusBarHelper.Request request) {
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
            listener.onLike("0", "0", error);
        } else {
            listener.onLike(json.optString("code"), json.optString("status"), json.optString("message"));
        }
    }
}
