/*
 * Turns the server's answer to a quote request into Quote objects and one onFetched call.
 * DBHelper.parseQuotes shapes the rows, and each row's fields go into a Quote.
 */
package app.core.tasks;

import android.content.ContentValues;

import com.caldara.utils.DBHelper;
import com.caldara.utils.StatusBarHelper;

import org.json.JSONObject;

import java.util.ArrayList;

import app.core.listeners.QuoteFetchListener;
import app.quotes.models.Quote;

/**
 * Posts a quote request and hands over the answer's quotes; a failed request reports status and
 * code "0" with no quotes.
 */
public class QuoteFetchTask extends ServerTask<QuoteFetchListener> {
    public QuoteFetchTask(QuoteFetchListener listener, StatusBarHelper.Request request) {
        super(listener, request);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The list is created before the null check, so even a failure hands over an empty list,
        // never null.
        ArrayList<Quote> quotes = new ArrayList<>();
        if (json == null) {
            listener.onFetched("0", "0", error, quotes);
            return;
        }
        // When the "quotes" array is missing, optJSONArray gives null and parseQuotes loops zero
        // times, so the listener gets an empty list with the server's own status.
        for (ContentValues row : DBHelper.parseQuotes(json.optJSONArray("quotes"))) {
            // The liked flag is always false here, whatever the local database holds, and the
            // row's type is dropped.
            quotes.add(new Quote(row.getAsString("id"), row.getAsString("text"), row.getAsString("like_count"),
                    row.getAsString("view_count"), false));
        }
        listener.onFetched(json.optString("status"), json.optString("code"), json.optString("message"), quotes);
    }
}
