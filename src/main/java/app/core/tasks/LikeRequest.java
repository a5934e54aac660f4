/*
 * Turns a like request's JSON answer into one onLike call on the main thread.
 */
package app.core.tasks;

import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import app.core.listeners.LikeListener;

/**
 * Posts a like or unlike; a failed request reports code and status "0".
 */
public class LikeRequest extends ServerTask<LikeListener> {
    public LikeRequest(LikeListener listener, StatusBarHelper.Request request) {
        super(listener, request);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Null means the post threw, and error holds that exception's message, which can itself be
        // null.
        if (json == null) {
            listener.onLike("0", "0", error);
        } else {
            // optString gives "" for a missing key instead of throwing.
            listener.onLike(json.optString("code"), json.optString("status"), json.optString("message"));
        }
    }
}
