/*
 * Keeps a favourites table of quote ids with a type, and writes like count, view count and liked
 * flag back to the quotes table, both through one DBHelper. getFavorites joins the two tables, so
 * it only returns favourites whose id also has a row in quotes.
 */
package com.caldara.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.quotes.models.Quote;

/**
 * The favourites, and the counts and liked flag written back to the local quotes.
 */
public class FavoritesDb {
    private final DBHelper helper;

    public FavoritesDb(Context context) {
        helper = new DBHelper(context);
    }

    public boolean isFavorite(String id) {
        // Counts the matching favourites rows instead of loading them; any count above zero means
        // the id is a favourite.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favourites", "id=?", new String[]{id}) > 0;
    }

    public void addFavorite(Quote quote, String type) {
        ContentValues values = new ContentValues();
        values.put("id", quote.getId());
        values.put("type", type);
        // On a constraint conflict the old row is replaced rather than the insert failing, so
        // adding a quote again overwrites its type.
        helper.getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String id) {
        helper.getWritableDatabase().delete("favourites", "id=?", new String[]{id});
    }

    public ArrayList<Quote> getFavorites() {
        // Casting the text id to an integer sorts numerically, so "10" comes before "9" in this
        // descending order.
        return DBHelper.toQuotes(helper.getReadableDatabase().rawQuery(
                "SELECT q.id, text, like_count, view_count, liked FROM quotes q JOIN favourites f ON q.id = f.id"
                        + " ORDER BY CAST(q.id AS INTEGER) DESC", null));
    }

    public void updateQuote(Quote quote) {
        ContentValues values = new ContentValues();
        values.put("like_count", quote.getLikeCount());
        values.put("view_count", quote.getViewCount());
        values.put("liked", quote.isLiked() ? 1 : 0);
        // Only the quotes row changes; liked is stored as 1 or 0, and an id with no row updates
        // nothing.
        helper.getWritableDatabase().update("quotes", values, "id=?", new String[]{quote.getId()});
    }
}
