/*
 * Shows a set of quotes in one of two modes, chosen by the int passed to newInstance: mode 0 uses
 * a two-column grid filled with image quotes, and any other value uses a vertical list filled with
 * text quotes. onCreateView binds the views, picks the layout manager and calls loadQuotes, which
 * fetches quotes off the main thread and then installs a matching adapter and sets the empty
 * state. The options menu adds a search box that sends submitted queries to SearchQuotes along
 * with the mode, a link item that logs an analytics event, and a music toggle that stores its
 * state in AppSettings.
 */
package app.latest;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapters.GridQuoteAdapter;
import app.quotes.adapters.ListQuoteAdapter;
import app.quotes.models.Quote;

import com.caldara.utils.AppSettings;
import com.caldara.utils.QuoteHelper;
import com.caldara.versos.MyApplication;
import com.caldara.versos.R;
import com.caldara.versos.SearchQuotes;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LatestFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Replaced as a whole by doInBackground; it starts as an empty list so it is never null once
     * the view exists.
     */
    ArrayList<Quote> quotes;
    RecyclerView recyclerView;
    /**
     * 0 selects the grid and image quotes; any other value selects the list and text quotes.
     */
    int mode;

    GridLayoutManager gridManager;
    GridQuoteAdapter gridAdapter;
    LinearLayoutManager linearManager;
    ListQuoteAdapter listAdapter;

    QuoteHelper quoteHelper;

    LinearLayout emptyLayout;
    TextView emptyText;
    CircularProgressBar progressBar;
    AppCompatButton emptyTryButton;

    /**
     * A cached copy of the stored setting, reloaded each time the menu is built and flipped by the
     * toggle.
     */
    Boolean musicOn = true;
    AppSettings musicSettings;

    /**
     * Only a submitted query acts; returning false from onQueryTextChange leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            // The mode travels as "pos" so the search screen can show results for the same quote
            // type.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", mode);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            return false;
        }
    };

    /**
     * onPreExecute shows the spinner on the UI thread, doInBackground queries the helper off it,
     * and onPostExecute returns to the UI thread to update the views.
     */
    public void loadQuotes() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                // getString needs an attached fragment; if it has detached, quotes keeps its
                // previous contents.
                if (getActivity() != null) {
                    quotes = mode == 0 ? quoteHelper.getQuotes(getString(R.string.image)) :
                            quoteHelper.getQuotes(getString(R.string.text));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // If the fragment detached during the query, no view is touched and the spinner is
                // left as it was.
                if (getActivity() != null) {
                    setupAdapter();
                    // Passing true means the message appears only when the fetched list is empty.
                    updateEmptyState(true, getString(R.string.err_no_quotes_found));
                    progressBar.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Builds a new adapter around the current list on each call; the adapter field for the other
     * mode is left unchanged.
     */
    private void setupAdapter() {
        RecyclerView.Adapter adapter;
        if (mode == 0) {
            adapter = gridAdapter = new GridQuoteAdapter(getActivity(), quotes);
        } else {
            adapter = listAdapter = new ListQuoteAdapter(getActivity(), quotes);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * With isLoaded false the message is always shown; with true it shows only for an empty list.
     */
    private void updateEmptyState(Boolean isLoaded,String emptyTextString) {
        if (isLoaded && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyTextString);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * newInstance(0), for example, yields a grid of image quotes, and newInstance(1) a list of
     * text quotes.
     */
    public static LatestFragment newInstance(int pos) {
        LatestFragment latestFragment = new LatestFragment();
        Bundle b = new Bundle();
        b.putInt("someInt", pos);
        latestFragment.setArguments(b);
        return latestFragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears items the host may have added, so the items are not duplicated when the menu is
        // rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
// To make sure that our search menu item(View) will act like an actionbar item(View)
        menu.findItem(R.id.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        SearchView.SearchAutoComplete edCursor = searchView.findViewById(R.id.search_src_text);
        // Swap the search field's cursor drawable through reflection
        try {
            // Sets the private cursor resource of TextView; if the lookup or the write throws, the
            // exception is ignored and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edCursor, R.drawable.my_cursor);
        } catch (Exception ignored) {
        }



        searchView.setQueryHint(getString(R.string.search_keywords));
        searchView.setOnQueryTextListener(queryListener);

        final MenuItem actionBibleVerseApp =
                menu.findItem(R.id.action_bible_verses_app);
        actionBibleVerseApp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String appURL = getResources().getString(R.string.bible_verse_english);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "bible_verse_app_details_page");
                // The event is logged before the view intent for the resource URL is started.
                mFirebaseAnalytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", bundle);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                startActivity(intent);
                return true;
            }
        });

        musicSettings = new AppSettings(getContext());
        MenuItem actionMusicOnOff = menu.findItem(R.id.action_music_on);
        // Reading the stored value on each menu build keeps the icon in step with the persisted
        // setting.
        musicOn = musicSettings.isMusicOn();
        actionMusicOnOff.setIcon(musicOn || musicOn == null ?
                R.drawable.musicon : R.drawable.musicoff);
        actionMusicOnOff.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int icon;
                // When musicService is null neither branch runs, so the click is consumed with no
                // change to state, storage or icon.
                if (MyApplication.musicService != null && musicOn) {
                    MyApplication.musicService.pauseMusic();
                    musicOn = false;
                    musicSettings.setMusicOn(musicOn);
                    icon = R.drawable.musicoff;
                } else if (MyApplication.musicService != null && (!musicOn || musicOn == null)) {
                            MyApplication.musicService.resumeMusic();
                            musicOn = true;
                            musicSettings.setMusicOn(musicOn);
                            icon = R.drawable.musicon;
                } else {
                    return true;
                }
                item.setIcon(icon);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);

        // Must be set before the menu exists, because the link item's click handler uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        quoteHelper = new QuoteHelper(getActivity());

        // Falls back to 0 if the key is missing; getArguments is non-null only for instances made
        // by newInstance.
        mode = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_latest);

        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        emptyTryButton = v.findViewById(R.id.btn_empty_try);
        emptyTryButton.setVisibility(View.GONE);


        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        if (mode == 0) {
            // Span count 2 gives two quotes per row.
            layoutManager = gridManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = linearManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(layoutManager);

        // progressBar is assigned above, so this call must stay after it, since onPreExecute shows
        // the spinner.
        loadQuotes();

        // Enables onCreateOptionsMenu, which installs the search box, link item and music toggle.
        setHasOptionsMenu(true);

        return v;
    }
}
