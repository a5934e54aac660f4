package com.caldara.utils;

import android.content.Context;

import java.util.ArrayList;

import app.quotes.models.Quote;

/**
 * Reads the local quotes of one type, newest first.
 */
public class QuoteHelper {
    private final DBHelper helper;

    public QuoteHelper(Context context) {
        helper = new DBHelper(context);
    }

    public ArrayList<Quote> getQuotes(String type) {
        return searchQuotes(type, "");
    }

    /**
     * Quotes whose text contains every word of the query (LIKE ignores ASCII case).
     */
    public ArrayList<Quote> searchQuotes(String type, String query) {
        StringBuilder where = new StringBuilder("type=?");
        ArrayList<String> args = new ArrayList<>();
        args.add(type);
        for (String word : query.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                where.append(" AND text LIKE ?");
                args.add("%" + word + "%");
            }
        }
        return DBHelper.toQuotes(helper.getReadableDatabase().rawQuery(
                "SELECT id, text, like_count, view_count, liked FROM quotes WHERE " + where
                        + " ORDER BY CAST(id AS INTEGER) DESC", args.toArray(new String[0])));
    }
}
