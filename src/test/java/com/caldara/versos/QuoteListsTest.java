/*
 * Robolectric tests of the two home lists, the category screen, search, the local database rules
 * and the app's behaviour while the server is stopped. The static helpers read results off views:
 * refs binds every adapter item into a fresh holder and keeps the reference from the quote's
 * trailing parentheses, grid and empty check the layout and the empty message, page finds a home
 * tab by its "someInt" argument, search submits a query and returns the started intent, and screen
 * builds SearchQuotes from that intent. The tests that call AppHost.offline see only the bundled
 * quotes.
 */
package com.caldara.versos;

import static com.caldara.versos.AppHost.app;
import static com.caldara.versos.AppHost.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import androidx.viewpager.widget.ViewPager;
import apiserver.ApiServer;
import app.core.listeners.*;
import app.core.tasks.*;
import app.quotes.models.Quote;
import com.caldara.utils.*;
import com.google.android.material.navigation.NavigationView;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QuoteListsTest extends AppCase {
    static List<String> refs(View root) {
        RecyclerView.Adapter a = ((RecyclerView) root.findViewById(R.id.rv_latest)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // Each holder is made with root as its parent and view type 0, and is not attached.
            RecyclerView.ViewHolder h = a.createViewHolder((ViewGroup) root, 0);
            a.bindViewHolder(h, i);
            String t = "" + ((TextView) h.itemView.findViewById(R.id.tv_quote)).getText();
            // Takes the text between the last "(" and the final character; for example "…(Juan
            // 3:16)" gives "Juan 3:16".
            out.add(t.substring(t.lastIndexOf("(") + 1, t.length() - 1));
        }
        return out;
    }

    static boolean grid(View root) {
        Object m = ((RecyclerView) root.findViewById(R.id.rv_latest)).getLayoutManager();
        // Any other layout manager, or a grid with another span count, counts as a list.
        return m instanceof GridLayoutManager && ((GridLayoutManager) m).getSpanCount() == 2;
    }

    static boolean empty(View root) {
        return root.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                && ((TextView) root.findViewById(R.id.tv_empty)).getText().toString()
                .equals(app().getString(R.string.err_no_quotes_found));
    }

    static View page(MainActivity a, int mode) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.home))
                .getChildFragmentManager().getFragments()) {
            // Returns the first child whose argument matches; it is null when none does.
            if (f.getArguments().getInt("someInt") == mode) return f.getView();
        }
        return null;
    }

    static Intent search(MainActivity a, String q) {
        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery(q, true);
        return shadowOf(a).getNextStartedActivity();
    }

    static View screen(Intent i) {
        return Robolectric.buildActivity(SearchQuotes.class, i).setup().get().findViewById(android.R.id.content);
    }

    @Test
    public void listsShowTheirTypeOrEmpty() {
        AppHost.offline();
        MainActivity a = AppHost.launch().get();
        // Both tabs fill asynchronously, so the test waits until each has items.
        settle(() -> refs(page(a, 0)).size() > 0 && refs(page(a, 1)).size() > 0);
        assertTrue(grid(page(a, 0)));
        assertEquals(Arrays.asList("Proverbios 3:5", "Salmos 119:105", "Filipenses 4:13", "Salmos 23:1", "Juan 3:16"),
                refs(page(a, 0)));
        assertFalse(grid(page(a, 1)));
        assertEquals(Arrays.asList("Salmos 46:1", "1 Pedro 5:7", "Romanos 8:28", "Josué 1:9", "Mateo 11:28"),
                refs(page(a, 1)));

        // Deleting the "Texto" rows lets the category screen show its empty state.
        new DBHelper(a).getWritableDatabase().delete("quotes", "type=?", new String[]{"Texto"});
        FragmentManager fm = a.getSupportFragmentManager();
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_category));
        String cat = a.getString(R.string.categories);
        settle(() -> fm.findFragmentByTag(cat) != null);
        ((ListView) fm.findFragmentByTag(cat).getView()).performItemClick(null, 1, 1);
        assertTrue(settle(() -> fm.findFragmentByTag("Texto") != null && empty(fm.findFragmentByTag("Texto").getView())));
    }

    @Test
    public void searchShowsMatchesOfListType() {
        AppHost.offline();
        MainActivity a = AppHost.launch().get();
        settle(() -> refs(page(a, 1)).size() > 0);
        Intent i = search(a, "Jehová");
        assertEquals(SearchQuotes.class.getName() + " Jehová 0",
                i.getComponent().getClassName() + " " + i.getStringExtra("search") + " " + i.getIntExtra("pos", -1));
        View s = screen(i);
        assertTrue(grid(s));
        // Only the quotes of tab 0's type that contain the word are expected, in a grid.
        assertEquals(Arrays.asList("Proverbios 3:5", "Salmos 23:1"), refs(s));

        ((ViewPager) a.findViewById(R.id.pager_home)).setCurrentItem(1);
        settle(() -> false, 5);
        // QuoteHelper requires every word, so only a quote with both "Dios" and "aman" matches.
        i = search(a, "Dios aman");
        assertEquals(1, i.getIntExtra("pos", -1));
        s = screen(i);
        assertFalse(grid(s));
        assertEquals(Arrays.asList("Romanos 8:28"), refs(s));
        // A query that matches nothing shows the empty message.
        assertTrue(empty(screen(i.putExtra("search", "zzz"))));
    }

    @Test
    public void localDataRules() {
        MainActivity a = AppHost.launch().get();
        QuoteHelper qh = new QuoteHelper(a);
        DBHelper db = new DBHelper(a);
        assertTrue(settle(() -> qh.getQuotes("Texto").size() == 6));
        // onCreate runs at each launch, so a repeat must keep existing rows.
        db.onCreate(db.getWritableDatabase());
        new FavoritesDb(a).updateQuote(new Quote("7", "", "99", "98", true));
        // The table is not empty, so no bundled rows are added again.
        db.loadOfflineData();
        // With ids ordered descending, index 5 is the lowest, which is "7".
        Quote q = qh.getQuotes("Texto").get(5);
        assertEquals("7 99 98 true 6 6", q.getId() + " " + q.getLikeCount() + " " + q.getViewCount() + " "
                + q.isLiked() + " " + qh.getQuotes("Texto").size() + " " + qh.getQuotes("Imagen").size());

        db.updateData();
        assertTrue(settle(() -> !qh.getQuotes("Texto").get(5).getLikeCount().equals("99")));
        // store updates rows by id without a liked column, so the flag set above survives.
        assertTrue(qh.getQuotes("Texto").get(5).isLiked());
    }

    @Test
    public void failedRequestsNeverSucceed() {
        // The finally block restarts the server on the port prepare used, so later tests still
        // reach it.
        ApiServer.stop();
        try {
            MainActivity a = AppHost.launch().get();
            settle(() -> false, 20);
            TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
            assertEquals(a.getString(R.string.error_unauth_access), "" + t.getText());
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_adView)).getChildCount());
            // Without the server only the bundled "Imagen" quotes are present.
            assertEquals(5, new QuoteHelper(a).getQuotes("Imagen").size());
            StatusBarHelper.Request r = new StatusBarHelper(a).buildRequest("get_text_like", 0, "d", "7", "", "1",
                    "", "", "", "", "", "", "", "", null);
            // An array, so the anonymous listeners can record results from the main looper.
            String[] got = new String[2];
            new LikeRequest(new LikeListener() {
                public void onStart() {}
                public void onLike(String code, String s, String m) { got[0] = code; }
            }, r).execute();
            new QuoteFetchTask(new QuoteFetchListener() {
                public void onStart() {}
                public void onFetched(String st, String c, String m, ArrayList<Quote> q) { got[1] = st + q.size(); }
            }, r).execute();
            settle(() -> got[0] != null && got[1] != null);
            // A failed like reports code "0", and a failed fetch reports status "0" with an empty
            // list, giving "0 00".
            assertEquals("0 00", got[0] + " " + got[1]);
        } finally {
            ApiServer.start(Uri.parse(app().getString(R.string.server_url)).getPort());
        }
    }
}
