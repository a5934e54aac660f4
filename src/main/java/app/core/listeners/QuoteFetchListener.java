/*
 * Callback for a quote fetch: status, code, message and quotes.
 */
package app.core.listeners;

import java.util.ArrayList;

import app.quotes.models.Quote;

public interface QuoteFetchListener extends ServerListener {
    void onFetched(String status, String code, String message, ArrayList<Quote> result);
}
