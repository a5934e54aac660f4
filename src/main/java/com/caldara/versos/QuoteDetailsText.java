/*
 * Shows quote texts passed in through the launching Intent as swipeable pages, with buttons to
 * share, copy and favorite the quote on screen. The shared position field tracks the selected
 * page: onCreate sets it from the "pos" extra, the page listener updates it, and the button
 * handlers, fetchQuote and updateFavIcon read the list at that index. Toggling a favorite writes
 * to FavoritesDb and then sends a like request, whose listener adjusts the quote's like count and
 * stores it back. When the network is available, the starting quote and each newly selected page
 * get a fetch request that, on success, raises the local view count.
 */
package com.caldara.versos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldara.utils.FavoritesDb;
import com.caldara.utils.StatusBarHelper;
import com.github.clans.fab.FloatingActionButton;

import app.core.tasks.LikeRequest;
import app.core.tasks.QuoteFetchTask;
import app.core.listeners.LikeListener;
import app.core.listeners.QuoteFetchListener;
import app.core.listeners.ShareListener;
import app.quotes.models.Quote;

import java.util.ArrayList;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class QuoteDetailsText extends AppCompatActivity {
    StatusBarHelper helper;
    FavoritesDb favorites;
    /**
     * Index of the quote on screen, written in onCreate and onPageSelected and read by every
     * handler, so it must stay within the bounds of quotes.
     */
    int position;
    /**
     * Deserialized from the "arr" extra; the pager adapter is given this same list reference.
     */
    ArrayList<Quote> quotes;
    FloatingTextButton shareButton;
    FloatingActionButton favButton, copyButton;
    ViewPager viewPager;
    QuotePagerAdapter pagerAdapter;
    LinearLayout adContainer;
    ProgressDialog progressDialog;
    /**
     * Shared by the favorite and copy handlers; each click replaces it with a new Toast.
     */
    Toast toast;
    Toolbar toolbar;
    Boolean pageChanged;

    SharedPreferences prefs;


    /**
     * Picks the favorite image from whether the current quote's id is in the database; called
     * after a page change and once the options menu is built.
     */
    private void updateFavIcon() {
        if (favorites.isFavorite(quotes.get(position).getId())) {
            favButton.setImageResource(R.drawable.fav_on);
        } else {
            favButton.setImageResource(R.drawable.fav_off);
        }
    }

    /**
     * Sends a like or unlike for the quote with this id and, on success, applies the change to
     * quotes at the captured index rather than at position, so a swipe before the reply arrives
     * does not update the wrong quote. Without a connection it only shows an error message.
     */
    private void sendLike(String device_id, String id, final int index) {
        if (helper.isNetworkAvailable()) {
            // "1" likes the quote, "0" removes the like
            String status;
            // The direction comes from the liked flag of the quote at position; the favorite
            // handler passes position as index, so the two refer to the same quote there.
            if (quotes.get(position).isLiked()) {
                status = "0";
            } else {
                status = "1";
            }

            LikeRequest task = new LikeRequest(new LikeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLike(String code, String status, String message) {
                    // Only code "1" counts as success, and any other code leaves the quote
                    // untouched. The status in the reply, not the one sent, sets the direction: a
                    // count of "7" with status "1" becomes "8" and liked becomes true.
                    if (code.equals("1")) {
                        String count;
                        if (status.equals("1")) {
                            // Integer.parseInt throws NumberFormatException if the stored count is
                            // not a plain integer.
                            count = String.valueOf(Integer.parseInt(quotes.get(index).getLikeCount()) + 1);
                            quotes.get(index).setLiked(true);
                        } else {
                            count = String.valueOf(Integer.parseInt(quotes.get(index).getLikeCount()) - 1);
                            quotes.get(index).setLiked(false);
                        }
                        quotes.get(index).setLikeCount(count);
                        // Passes the updated count and liked flag to the database so the stored
                        // copy matches the in-memory quote.
                        favorites.updateQuote(quotes.get(index));

                        // Refreshes the display only if that quote is still the visible page;
                        // otherwise the new count is only kept in the list.
                        if (viewPager.getCurrentItem() == index) {
                            setLikeCount(count);
                        }
                    }
                }
            }, helper.buildRequest("get_text_like", 0, device_id, id, "", status, "", "", "", "", "", "", "", "", null));
            task.execute();
        } else {
            helper.showMessage(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * When online, requests the quote at index. If status is "1" and code is not "-1", it counts
     * one view locally, so a view count of "12" becomes "13" and is saved. Code "-1" shows an
     * error dialog with the server message, and when offline nothing happens.
     */
    private void fetchQuote(final int index) {
        if (helper.isNetworkAvailable()) {
            QuoteFetchTask task = new QuoteFetchTask(new QuoteFetchListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFetched(String status, String code, String message, ArrayList<Quote> result) {
                    if (status.equals("1")) {
                        if (code.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            quotes.get(index).setViewCount(String.valueOf(Integer.parseInt(quotes.get(index).getViewCount()) + 1));
                            favorites.updateQuote(quotes.get(index));
                        }
                    }
                }
            }, helper.buildRequest("get_text_single_quotes_id", 0, helper.getDeviceId(), quotes.get(index).getId(), "", "", "", "", "", "", "", "", "", "", null));

            task.execute();
        }
    }

    // The like count is not displayed on this screen
    public void setLikeCount(String likeCount) {

    }


    /**
     * Requires the "pos" and "arr" extras. getExtras() and the list are used without null checks,
     * and pos must be a valid index into the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);
        toolbar = findViewById(R.id.toolbar_textDetails);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favorites = new FavoritesDb(this);
        // The share callback uses pos to choose which quote's text goes into a plain-text send
        // Intent; url is not read here.
        helper = new StatusBarHelper(this, new ShareListener() {
            @Override
            public void onShare(int pos, String url) {
                prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                // Defaults to true, so unless "send_download_link" has been set to false, the
                // shared text gets a blank line and then a line with the store link.
                Boolean send_link = prefs.getBoolean("send_download_link", true);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_via));
                intent.putExtra(Intent.EXTRA_TEXT, send_link?quotes.get(pos).getText() + "\n\n" + getResources().getString(R.string.get_more_wall) + ": " +
                        "\nhttps://play.google.com/store/apps/details?id=" + "com.caldara.versos":quotes.get(pos).getText());

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
            }
        });
        helper.setStatusColor(getWindow());
        helper.setWindowFlags(getWindow());
        requestStoragePermission();

        // Read before the calls below that index quotes with it; an out-of-range value makes them
        // throw IndexOutOfBoundsException.
        position = getIntent().getExtras().getInt("pos");
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        adContainer = findViewById(R.id.ll_adView);
        shareButton = findViewById(R.id.button_share_text);
        copyButton = findViewById(R.id.button_copy_text);
        favButton = findViewById(R.id.button_fav_text);

        helper.showBannerAd(adContainer);
        setLikeCount(quotes.get(position).getLikeCount());
        // The first quote's view is counted here because the page listener is attached only after
        // setCurrentItem, so onPageSelected never runs for the starting page.
        fetchQuote(position);

        viewPager = findViewById(R.id.view_pager_text);
        pagerAdapter = new QuotePagerAdapter(this, quotes);
        viewPager.setAdapter(pagerAdapter);
        // Runs before the listener is added below, so this initial jump does not trigger
        // onPageSelected.
        viewPager.setCurrentItem(position, true);
        viewPager.getAdapter().notifyDataSetChanged();

        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("scroll", "PageScrollStateChanged");
            }

            @Override
            public void onPageSelected(int pos) {
                // Updates the shared position first, because updateFavIcon, setLikeCount and every
                // button handler read it.
                position = pos;
                pageChanged = false;
                fetchQuote(pos);
                updateFavIcon();
                setLikeCount(quotes.get(position).getLikeCount());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current page index, which matches the pos parameter of the
                // ShareListener above that chooses the quote text.
                helper.share(position, "");
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favorite: it removes the quote if already stored, otherwise it adds
                // the whole quote with the R.string.image text.
                if (favorites.isFavorite(quotes.get(position).getId())) {
                    favorites.removeFavorite(quotes.get(position).getId());
                    toast = Toast.makeText(QuoteDetailsText.this, getString(R.string.fav_removed), Toast.LENGTH_SHORT);
                } else {
                    favorites.addFavorite(quotes.get(position), getString(R.string.image));
                    toast = Toast.makeText(QuoteDetailsText.this, getString(R.string.fav_added), Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.TOP, 0, 250);
                toast.show();

                // Checks the database again after the change so the icon shows the stored state,
                // the same check updateFavIcon makes.
                if (favorites.isFavorite(quotes.get(position).getId())) {
                    favButton.setImageResource(R.drawable.fav_on);
                } else {
                    favButton.setImageResource(R.drawable.fav_off);
                }
                String device_id = helper.getDeviceId();
                Log.e("device id:", device_id);
                // Each favorite toggle also sends a like toggle, with position used both for the
                // id and as the index the reply is applied to.
                sendLike(device_id, quotes.get(position).getId(), position);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the current quote's text, then shows that same text in a toast at the top
                // of the screen, offset 250 pixels down.
                android.content.ClipData clip = android.content.ClipData.newPlainText("quote", quotes.get(position).getText());
                clipboard.setPrimaryClip(clip);

                toast = Toast.makeText(QuoteDetailsText.this, quotes.get(position).getText(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 250);
                toast.show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        // Sets the icon for the starting quote, since onPageSelected does not run for it;
        // favButton is already assigned because onCreate has run by now.
        updateFavIcon();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for external storage write access only when it is not granted and the platform is API
     * 23 or later, where runtime requests exist; 102 is the request code.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one text page per quote; it shares the activity's list, so getCount follows its
     * size.
     */
    class QuotePagerAdapter extends PagerAdapter {
        Context context;
        ArrayList<Quote> quotes;
        LayoutInflater inflater;

        QuotePagerAdapter(Context context, ArrayList<Quote> quotes) {
            this.quotes = quotes;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, which instantiateItem returns as the page
            // object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates without attaching, then adds the view to the container itself; the text
            // view is tagged with its page position.
            View view = inflater.inflate(R.layout.layout_viewpager_text, container, false);
            TextView textView = view.findViewById(R.id.textView_quote);
            textView.setTag(position);
            textView.setText(quotes.get(position).getText());
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
