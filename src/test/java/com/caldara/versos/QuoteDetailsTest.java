/*
 * Robolectric tests of the rating prompt and of the quote details screen, reached through the
 * drawer, the quote lists and the favourites screen. Results are checked through started intents,
 * the clipboard, FavoritesDb, and the like and view counts read both from the local database and
 * from the server's get_quotes answer. Helpers share state through fields: main is the launched
 * activity, dialog holds the view tree that rate last found, and counts holds the last four
 * numbers that counts read. Each test launches afresh, since AppCase prepares and finishes the
 * host around it.
 */
package com.caldara.versos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldara.utils.FavoritesDb;
import com.caldara.utils.QuoteHelper;
import com.caldara.utils.StatusBarHelper;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.quotes.models.Quote;

public class QuoteDetailsTest extends AppCase {
    /**
     * Expected as the data of the view intent after a top rating, and at the end of shared text
     * until the settings switch is clicked.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.caldara.versos";
    MainActivity main;
    /**
     * Flattened views of the rating dialog that rate last found; find and press search it, so they
     * need a rate call that returned nonzero.
     */
    List<View> dialog;
    /**
     * Local likes, local views, server likes, server views, in that order; it keeps its old value
     * while no poll matches.
     */
    int[] counts;

    /**
     * settle with a supplier that is always false runs exactly three 100 ms steps, enough for the
     * menu item's effect to land.
     */
    void tap(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.settle(() -> false, 3);
    }

    /** Taps the rate item up to max times; the tap on which the rating dialog shows, or 0. */
    int rate(int max) {
        // Counting from 1 keeps 0 free to mean that the dialog never showed within max taps.
        for (int i = 1; i <= max; i++) {
            tap(R.id.tv_rateapp);
            // The latest dialog can be one left from an earlier tap, so it must also be showing to
            // count.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof RatingDialog && d.isShowing()) {
                dialog = views(d.getWindow().getDecorView(), new ArrayList<>());
                return i;
            }
        }
        return 0;
    }

    /**
     * Depth-first with the parent before its children, so find returns the first match in that
     * order.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    <T> T find(Class<T> type) {
        // get() throws when no view of the type is in the dialog, which fails the test.
        return type.cast(dialog.stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Matches the whole label exactly, so "Enviar" never matches a longer text.
     */
    void press(String text) {
        dialog.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text))
                .findFirst().get().performClick();
    }

    /** The last activity started (the earlier ones are dropped). */
    static Intent started() {
        Intent last = shadowOf(AppHost.app()).getNextStartedActivity();
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) ;
        return last;
    }

    ArrayList<Quote> texts() {
        // QuoteHelper orders by id cast to an integer, descending, so get(0) is the highest id.
        return new QuoteHelper(main).getQuotes(main.getString(R.string.text));
    }

    /** Waits until a quote's likes and views are, in the local DB then on the server, as expected. */
    boolean counts(String id, int... expected) {
        // Each poll posts get_quotes on the test thread; with no expected values the first poll
        // returns true, so counts(id) only records the current numbers. For example, counts(id, 3,
        // 5, 3, 5) waits for 3 likes and 5 views on both sides.
        return AppHost.settle(() -> {
            try {
                JSONArray all = new StatusBarHelper(main).buildRequest("get_quotes", 0, "", "", "", "", "", "", "", "",
                        "", "", "", "", null).post().getJSONArray("quotes");
                for (Quote q : texts()) for (int i = 0; i < all.length(); i++) {
                    JSONObject s = all.getJSONObject(i);
                    if (q.getId().equals(id) && s.getString("id").equals(id)) {
                        // Integer.parseInt because Quote keeps its counts as the strings the
                        // server sends.
                        counts = new int[]{Integer.parseInt(q.getLikeCount()), Integer.parseInt(q.getViewCount()),
                                s.getInt("like_count"), s.getInt("view_count")};
                    }
                }
            } catch (Exception e) {
                // Rethrown as an AssertionError so a failed request fails the test instead of
                // passing silently.
                throw new AssertionError(e);
            }
            return expected.length == 0 || Arrays.equals(counts, expected);
        });
    }

    @Test
    public void rateDialogFeedbackStoreAndNever() {
        main = AppHost.launch().get();
        AppHost.installMailApp();

        // The start's prompt is the first of every five show() calls.
        assertEquals(4, rate(5));
        // Dismissing with "Más tarde" keeps the prompt coming back, and the assertion below
        // expects it on the fifth further tap.
        press("Más tarde");
        assertEquals(5, rate(5));
        // A rating of two is expected to show the feedback field checked below.
        find(RatingBar.class).setRating(2);
        EditText edit = find(EditText.class);
        assertTrue(edit.isShown());
        edit.setText("Más letra grande");
        // Sending needs the mail app installed above, or no activity would resolve the intent.
        press("Enviar");
        Intent mail = started();
        assertEquals("Bible Verse App - 2.0 stars", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Más letra grande", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A rating ends the prompts.
        assertEquals(0, rate(10));

        // Clearing the dialog's own preferences resets the show count and the "never" flag, so the
        // prompt again takes five taps.
        freshRatingPrefs();
        assertEquals(5, rate(5));
        // A top rating opens the store with no button press.
        find(RatingBar.class).setRating(5);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        freshRatingPrefs();
        assertEquals(5, rate(5));
        // "Nunca" is expected to end the prompts, just as a rating does.
        press("Nunca");
        assertEquals(0, rate(10));
    }

    /** As after a new install: the rating dialog keeps its show count and "never" in its own preferences. */
    void freshRatingPrefs() {
        // commit writes at once, so the next tap reads the cleared preferences.
        main.getSharedPreferences("RatingDialog", 0).edit().clear().commit();
    }

    String shared(QuoteDetailsText details) {
        details.findViewById(R.id.button_share_text).performClick();
        // The share button starts a chooser, and the actual send intent rides in its EXTRA_INTENT.
        return started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void detailsCountViewsCopyShareAndFavourite() {
        main = AppHost.launch().get();
        AppHost.settle(() -> texts().size() == 6);
        ArrayList<Quote> quotes = texts();
        // id0 is the page the details open on, and id1 is the page swiped to; text is id1's.
        String id0 = quotes.get(0).getId(), id1 = quotes.get(1).getId(), text = quotes.get(1).getText();
        // Baseline counts, taken before the details screen adds any views.
        counts(id0);
        int[] a = counts;
        counts(id1);
        int[] b = counts;
        QuoteDetailsText details = Robolectric.buildActivity(QuoteDetailsText.class,
                new Intent(main, QuoteDetailsText.class).putExtra("arr", quotes).putExtra("pos", 0)).setup().get();
        // Opening a page adds one view locally and on the server and leaves the likes alone.
        assertTrue(counts(id0, a[0], a[1] + 1, a[2], a[3] + 1));
        ((ViewPager) details.findViewById(R.id.view_pager_text)).setCurrentItem(1);
        assertTrue(counts(id1, b[0], b[1] + 1, b[2], b[3] + 1));

        // Copy runs on the current page, which is id1's after the swipe.
        details.findViewById(R.id.button_copy_text).performClick();
        assertEquals(text, details.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        String sent = shared(details);
        assertTrue(sent, sent.startsWith(text) && sent.endsWith(STORE));
        // The settings screen is built from the intent that the drawer item started.
        tap(R.id.nav_settings);
        Robolectric.buildActivity(SettingActivity.class, started()).setup().get()
                .findViewById(R.id.switch_download_link).performClick();
        assertEquals(text, shared(details));

        FavoritesDb favorites = new FavoritesDb(main);
        View fav = details.findViewById(R.id.button_fav_text);
        fav.performClick();
        assertTrue(favorites.isFavorite(id1));
        // Favouriting also likes, so likes rise by one on both sides while the views stay at the
        // single added view.
        assertTrue(counts(id1, b[0] + 1, b[1] + 1, b[2] + 1, b[3] + 1));
        fav.performClick();
        assertFalse(favorites.isFavorite(id1));
        // Unfavouriting takes the like back, and the views keep the one added view.
        assertTrue(counts(id1, b[0], b[1] + 1, b[2], b[3] + 1));
    }

    /** As on a device: the details get a copy of the list through the intent. */
    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts from the beginning, after writing has moved the position to the end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps the list's first quote, then the favourite button on its details. */
    static void favouriteFirst(RecyclerView list) {
        // Waits for rows, since the list fills after the looper runs.
        AppHost.settle(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The copied intent gives the details deserialized quotes, not the objects the list holds.
        Robolectric.buildActivity(QuoteDetailsText.class, copy(started())).setup().get()
                .findViewById(R.id.button_fav_text).performClick();
    }

    @Test
    public void favouriteFromListBackAndUnfavouriteRestoresLikes() {
        ActivityController<MainActivity> controller = AppHost.launch();
        main = controller.get();
        // The page whose "someInt" argument is 1.
        RecyclerView list = QuoteListsTest.page(main, 1).findViewById(R.id.rv_latest);
        assertTrue(AppHost.settle(() -> texts().size() == 6));
        // The list is expected to show all six quotes after the pause and resume.
        controller.pause().resume();
        assertTrue(AppHost.settle(() -> list.getAdapter().getItemCount() == 6));
        String id = texts().get(0).getId();
        counts(id);
        int[] a = counts;
        favouriteFirst(list);
        assertTrue(counts(id, a[0] + 1, a[1] + 1, a[2] + 1, a[3] + 1));
        // A changed adapter is the sign that the list has reloaded after the next resume.
        RecyclerView.Adapter before = list.getAdapter();
        controller.pause().resume();
        assertTrue(AppHost.settle(() -> list.getAdapter() != before));
        favouriteFirst(list);
        // The second open views the quote again and unfavourites it, so the likes return to
        // baseline while the views rise by two.
        assertTrue(counts(id, a[0], a[1] + 2, a[2], a[3] + 2));
    }

    @Test
    public void favouritesScreenListsFavouritesAndOpensDetails() {
        ActivityController<MainActivity> controller = AppHost.launch();
        main = controller.get();
        tap(R.id.nav_fav);
        View screen = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.favourites)).getView();
        // With no favourites yet, the screen shows the empty message.
        assertTrue(AppHost.settle(() -> screen.findViewById(R.id.tv_empty).isShown()));
        assertEquals(main.getString(R.string.err_no_quotes_found),
                ((TextView) screen.findViewById(R.id.tv_empty)).getText().toString());

        AppHost.settle(() -> texts().size() == 6);
        Quote quote = texts().get(2);
        new FavoritesDb(main).addFavorite(quote, main.getString(R.string.text));
        // FavouriteFragment rereads favourites in onResume, so the pause and resume shows the
        // quote added above.
        controller.pause().resume();
        RecyclerView list = screen.findViewById(R.id.rv_latest);
        assertTrue(AppHost.settle(() -> list.getChildCount() == 1));
        assertFalse(screen.findViewById(R.id.tv_empty).isShown());
        assertEquals(quote.getText(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_quote)).getText().toString());
        list.getChildAt(0).performClick();
        Intent open = started();
        assertEquals(QuoteDetailsText.class.getName(), open.getComponent().getClassName());
        ArrayList<Quote> arr = (ArrayList<Quote>) open.getSerializableExtra("arr");
        // The intent carries the whole list as "arr" and the tapped index as "pos".
        assertEquals(quote.getId(), arr.get(open.getIntExtra("pos", -1)).getId());
    }
}
