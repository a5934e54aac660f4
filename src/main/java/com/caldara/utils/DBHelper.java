package com.caldara.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import app.quotes.models.Quote;

/**
 * The local database: the quotes (with the device's liked flag) and the favourites.
 */
public class DBHelper extends SQLiteOpenHelper {
    private final Context context;

    public DBHelper(Context context) {
        super(context, "versos.db", null, 1);
        this.context = context;
    }

    // Run at every launch by MyApplication, so it must be safe to repeat.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS quotes(id TEXT PRIMARY KEY, type TEXT, text TEXT, "
                + "like_count TEXT, view_count TEXT, liked INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS favourites(id TEXT PRIMARY KEY, type TEXT)");
        // A first start lists the bundled quotes at once; the server's answer updates them by id.
        loadOfflineData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Fills an empty quotes table from the bundled assets/quotes.json.
     */
    public void loadOfflineData() {
        loadOfflineData(getWritableDatabase());
    }

    private void loadOfflineData(SQLiteDatabase db) {
        if (DatabaseUtils.queryNumEntries(db, "quotes") == 0) {
            store(db, bundledQuotes());
        }
    }

    private JSONArray bundledQuotes() {
        try (InputStream in = context.getAssets().open("quotes.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the server's quotes in the background; a failed request leaves the data as it is.
     */
    public void updateData() {
        final StatusBarHelper.Request request = new StatusBarHelper(context).buildRequest("get_quotes", 0,
                "", "", "", "", "", "", "", "", "", "", "", "", null);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    store(getWritableDatabase(), request.post().getJSONArray("quotes"));
                } catch (Exception ignored) {
                }
                return null;
            }
        }.execute();
    }

    // Existing rows keep their liked flag; new ones start unliked.
    private static void store(SQLiteDatabase db, JSONArray quotes) {
        for (ContentValues row : parseQuotes(quotes)) {
            if (db.update("quotes", row, "id=?", new String[]{row.getAsString("id")}) == 0) {
                row.put("liked", 0);
                db.insert("quotes", null, row);
            }
        }
    }

    /**
     * The server's quote objects as quotes-table rows (id, type, text, like_count, view_count).
     */
    public static ArrayList<ContentValues> parseQuotes(JSONArray quotes) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; quotes != null && i < quotes.length(); i++) {
            JSONObject quote = quotes.optJSONObject(i);
            ContentValues row = new ContentValues();
            for (String key : new String[]{"id", "type", "text", "like_count", "view_count"}) {
                row.put(key, quote.optString(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads and closes a cursor over the columns id, text, like_count, view_count, liked.
     */
    static ArrayList<Quote> toQuotes(Cursor cursor) {
        ArrayList<Quote> quotes = new ArrayList<>();
        while (cursor.moveToNext()) {
            quotes.add(new Quote(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4) == 1));
        }
        cursor.close();
        return quotes;
    }
}
