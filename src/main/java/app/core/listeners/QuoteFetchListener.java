package app.core.listeners;

import java.util.ArrayList;

import app.quotes.models.Quote;

public interface QuoteFetchListener {
    void onStart();

    void onFetched(String status, String code, String message, ArrayList<Quote> result);
}
