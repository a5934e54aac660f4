/*
 * Hosts the app's navigation drawer and fragment container, and sets up the rating dialog, banner
 * ad, notification switch and app-details request in onCreate. Home fills frame_layout through
 * replaceFragment, which empties the back stack. Categories, Popular quotes and Favourites are
 * each added on top of the visible fragment with one back-stack entry, so onBackPressed can pop
 * them one at a time. Fragment tags are the localized titles and double as the action bar title.
 * With a network, fetchAppDetails runs before the banner load and database update; without one,
 * offline data loads at once.
 */
package com.caldara.versos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caldara.utils.AppSettings;
import com.caldara.utils.BannerLoader;
import com.caldara.utils.DBHelper;
import com.caldara.utils.StatusBarHelper;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import app.main.fragments.CategoryFragment;
import app.main.fragments.FavouriteFragment;
import app.main.fragments.HomeFragment;
import app.latest.LatestFragment;
import app.main.listeners.AppDetailsListener;
import app.main.listeners.BannerLoadListener;
import app.main.tasks.AppDetailsTask;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    DrawerLayout drawerLayout;
    ProgressDialog progressDialog;
    StatusBarHelper appHelper;
    DBHelper databaseHelper;
    private LinearLayout adContainer;
    BannerLoader contentLoader;
    FragmentManager fragmentManager;
    /**
     * Last star value picked in either rating dialog, used in the feedback email subject; it stays
     * 0 until a rating is chosen.
     */
    float rating;
    /**
     * Copied from the saved notification setting in onCreate, then used to set the drawer switch.
     */
    Boolean notificationsEnabled=true;
    NavigationView navView;

    /**
     * Created in onCreate and kept so the switch listener can save the notification choice later.
     */
    AppSettings settings;

    /**
     * The quote lists in place (Home's tabs in its child fragment manager, and any list stacked
     * above it) read the local database again.
     */
    private void refresh(){
        // Copied into a new list so Home's child fragments can be appended while the manager's own
        // list is iterated below.
        List<Fragment> fragments = new ArrayList<>(fragmentManager.getFragments());
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                // Home keeps its tabs in its child fragment manager, so they are not in the
                // activity's list and must be gathered here.
                fragments.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        for (Fragment fragment : fragments) {
            // A LatestFragment without a view has not created its layout yet or has destroyed it,
            // so it is skipped.
            if (fragment instanceof LatestFragment && fragment.getView() != null) {
                ((LatestFragment) fragment).loadQuotes();
            }
        }
    }
    /**
     * Reached only when the back stack is empty; Exit finishes the activity and Cancel just closes
     * the dialog.
     */
    private void showExitDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        alert.setTitle(getString(R.string.exit));
        alert.setMessage(getString(R.string.sure_exit));
        alert.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }});
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }});
        alert.show();
    }
    /**
     * Runs the get_app_details request through AppDetailsTask, blocking the screen with the
     * non-cancelable progress dialog from onStart until onEnd. It needs progressDialog,
     * contentLoader, databaseHelper and appHelper already built, which is why onCreate creates
     * them before the network branch calls this.
     */
    private void fetchAppDetails() {
        AppDetailsTask appDetailsTask = new AppDetailsTask(new AppDetailsListener() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String result, String code, String errorMessage) {
                progressDialog.dismiss();
                // A code of "-1" marks a rejected request. Any other value counts as success and
                // starts the banner load and the local data update.
                if(!code.equals("-1")){

                    contentLoader.load();
                    databaseHelper.updateData();

                } else {

                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), errorMessage);
                }
            }
        },appHelper.buildRequest("get_app_details",0,"","","","","","","","","","","","",null));
        appDetailsTask.execute();
    }
    /**
     * Returns true when write access is already held or the device is below API 23, where
     * permissions come with the install. On API 23 and up without the grant, it asks the user with
     * request code 102 and returns false at once, before any answer arrives.
     */
    public Boolean checkStoragePermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},102);
                return false;
            } else {
                return true;
            }
        } else
            return true;

    }

    /**
     * Makes someFragment the new root of frame_layout. Every back-stack entry is popped first, so
     * pressing back from here opens the exit dialog. The tag is also the action bar title, and
     * onBackPressed reads tags back as titles.
     */
    public void replaceFragment(Fragment someFragment,String tag) {




        // popBackStack only queues an asynchronous pop, so the count in the loop condition stays
        // the same while the loop runs. With Home, Categories and Favourites stacked, the count is
        // 2 and two pops are queued.
        for (int entry = 0; entry < fragmentManager.getBackStackEntryCount(); entry++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
// Replace whatever is in the fragment_container view with this fragment
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.frame_layout, someFragment, tag);
// Commit the transaction
        transaction.commit();
        getSupportActionBar().setTitle(tag);

    }
    /**
     * Home rebuilds the root, while Categories, Popular quotes and Favourites are stacked. The
     * other items open a dialog, a chooser, a browser, settings or a mail app without touching the
     * fragments. The drawer is closed after every item, and returning true shows the tapped item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {

            replaceFragment(new HomeFragment(),getString(R.string.home));

        } else if (id == R.id.nav_category) {

            Fragment someFragment = new CategoryFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
// Hide the current fragment, add this one on top
// and add the transaction to the back stack
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment to hide is found by position. Home sits alone at index 0, and each
            // stacked screen adds one fragment and one entry, so index getBackStackEntryCount() is
            // the top one. With Home plus Categories the count is 1, so index 1 (Categories) is
            // hidden under the new screen.
            transaction.hide(
                    fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout, someFragment, getString(R.string.categories));
            // The back-stack name is the title; popping this entry removes the added fragment and
            // shows the hidden one again.
            transaction.addToBackStack(getString(R.string.categories));
// Commit the transaction
            transaction.commit();
            getSupportActionBar().setTitle(getString(R.string.categories));

        } else if (id == R.id.nav_latest){

            // The same LatestFragment class also appears in Home's tabs, so refresh reloads this
            // screen too while it has a view.
            Fragment someFragment = LatestFragment.newInstance(0);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
// Hide the current fragment, add this one on top
// and add the transaction to the back stack
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(
                    fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout, someFragment, getString(R.string.popular_quotes));
            transaction.addToBackStack(getString(R.string.popular_quotes));

// Commit the transaction
            transaction.commit();
            getSupportActionBar().setTitle(getString(R.string.popular_quotes));

        } else if (id == R.id.tv_rateapp) {

            // The package name is used only for the fallback store link in the catch below.
            String appPackageName = getPackageName();
            try {
                // Built with the same settings as the dialog in onCreate but shown on demand; both
                // share the rating field and the same mail steps.
                RatingDialog.Builder ratingDialogBuilder = new RatingDialog.Builder(this);
                ratingDialogBuilder.icon(ContextCompat.getDrawable(MainActivity.this, R.drawable.rating_jesus))
                        .session(5)
                        .threshold(5.0f)
                        .title("¿Qué le parece esta aplicación Versículo de la Biblia? Sus comentarios significan mucho para nosotros.")
                        .titleTextColor( R.color.black)
                        .positiveButtonText("Más tarde")
                        .negativeButtonText("Nunca")
                        .positiveButtonTextColor( R.color.black)
                        .negativeButtonTextColor( R.color.rating_grey)
                        .formTitle("Enviar comentarios")
                        .formHint("Dinos donde podemos mejorar")
                        .formSubmitText("Enviar")
                        .formCancelText( "Cancelar")
                        .ratingBarColor( R.color.ratingColorStar)
                        .playstoreUrl("https://play.google.com/store/apps/details?id=com.caldara.versos")
                        .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                            @Override
                            public void onRatingSelected(float rating, boolean thresholdCleared) {
                                // Stored so the feedback form can put it in the email subject.
                                MainActivity.this.rating = rating;
                            }
                        })
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                // The SENDTO mailto selector limits the SEND intent to mail apps
                                // while keeping its extras. When resolveActivity returns null, no
                                // mail app exists and nothing is started.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_address)});

                                // A 3-star pick gives the subject "Bible Verse App - 3.0 stars",
                                // since rating is a float.
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - " + rating + " stars");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                                sendIntent.setSelector(emailIntent);

                                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(sendIntent);
                                }
                            }
                        })
                        .build().show();
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_fav){
            // Stacked over the current screen in the same way as Categories.
            Fragment someFragment = new FavouriteFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
// Hide the current fragment, add this one on top
// and add the transaction to the back stack
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(
                    fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout, someFragment, getString(R.string.favourites));
            transaction.addToBackStack(getString(R.string.favourites));
// Commit the transaction
            transaction.commit();
            getSupportActionBar().setTitle(getString(R.string.favourites));

        } else if (id == R.id.tv_shareapp) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Check out this Bible Verses app: https://play.google.com/store/apps/details?id=com.caldara.versos");
            sendIntent.setType("text/plain");
            // The chooser asks for the sharing app each time instead of using a saved default.
            Intent shareIntent = Intent.createChooser(sendIntent,"Share via");
            startActivity(shareIntent);

        } else if (id == R.id.action_bible_verses_app) {

            // Opens the link held in the bible_verse_english string resource.
            Uri webpage = Uri.parse(getResources().getString(R.string.bible_verse_english));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(browserIntent);

        } else if (id == R.id.nav_settings){

            startActivity(new Intent(this,SettingActivity.class));

        }else if (id == R.id.write_to_us){
            // Uses the same mail routing as the feedback form, with a fixed Support subject and no
            // body.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_address)});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - " + "Support");
            sendIntent.setSelector(emailIntent);

            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            }
        }

        // Looked up again here instead of using drawerLayout; both refer to the drawer_layout
        // view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * An open drawer takes the back press first. With stacked screens, the title is set before the
     * pop to the screen that will show after it. With no entries, back would leave the activity,
     * so the exit dialog asks first.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else  {
            if(fragmentManager.getBackStackEntryCount()!=0) {
                // Reads the fragment just below the top one. With count 1 and [Home, Categories],
                // index 0 is Home, so the Home title is set and Home is checked again in the
                // drawer.
                String fragmentTitle = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                if (fragmentTitle.equals(getString(R.string.home))) {
                    fragmentTitle = getString(R.string.home);
                    navView.setCheckedItem(R.id.nav_home);
                }

                getSupportActionBar().setTitle(fragmentTitle);
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Order matters. The helpers, progress dialog and banner loader must exist before
     * fetchAppDetails may run, and navView must be found before the switch lookup reads its menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The completion callback is empty; nothing else in this activity waits for the ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        /* Start Rating Button Functionality */
        RatingDialog.Builder ratingDialogBuilder = new RatingDialog.Builder(this);
        // show() is called on every onCreate, with the same settings as the drawer's Rate item.
        ratingDialogBuilder.icon(ContextCompat.getDrawable(MainActivity.this, R.drawable.rating_jesus))
                .session(5)
                .threshold(5.0f)
                .title("¿Qué le parece esta aplicación Versículo de la Biblia? Sus comentarios significan mucho para nosotros.")
                .titleTextColor(R.color.black)
                .positiveButtonText("Más tarde")
                .negativeButtonText("Nunca")
                .positiveButtonTextColor(R.color.black)
                .negativeButtonTextColor(R.color.rating_grey)
                .formTitle("Enviar comentarios")
                .formHint("Dinos donde podemos mejorar")
                .formSubmitText("Enviar")
                .formCancelText("Cancelar")
                .ratingBarColor(R.color.ratingColorStar)
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.caldara.versos")
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                        MainActivity.this.rating = rating;
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_address)});

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - " + rating + " stars");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                        sendIntent.setSelector(emailIntent);

                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(sendIntent);
                        }
                    }
                })
                .build().show();

        databaseHelper = new DBHelper(this);
        appHelper = new StatusBarHelper(this);
        appHelper.setStatusColor(getWindow());
        appHelper.setWindowFlags(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the details request runs.
        progressDialog.setCancelable(false);
        fragmentManager = getSupportFragmentManager();
        adContainer = findViewById(R.id.ll_adView);
        // load() is called only after a successful details request or in the offline branch;
        // onReady then puts the banner in ll_adView.
        contentLoader = new BannerLoader(this, new BannerLoadListener() {
            @Override
            public void onReady() {
                appHelper.showBannerAd(adContainer);
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the default indicator off, the toolbar shows the ic_nav icon set below, and the
        // click listener opens the drawer by hand.
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);

            }
        });
        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        // Runs before any fragment is added here, so on a fresh launch it finds nothing to reload.
        refresh();
        // Both branches end in a banner load: online through fetchAppDetails on success, offline
        // right after the local data loads. Any exception is printed and setup continues.
        try {
            if (appHelper.isNetworkAvailable()) {
                fetchAppDetails();
            } else {
                databaseHelper.loadOfflineData();
                contentLoader.load();
                Toast.makeText(this, getResources()
                        .getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

            }
        } catch(Exception ex){
            ex.printStackTrace();
        }


        settings = new AppSettings(this);

        notificationsEnabled = settings.isNotificationOn();

        // Menu item 4 carries the notification switch as its action view, so reordering the menu
        // breaks this index.
        View actionView = navView.getMenu().getItem(4).getActionView();
        final SwitchCompat switchNoti = actionView.findViewById(R.id.switch_noti);
        if (notificationsEnabled) {

            switchNoti.setChecked(true);
        } else {
            switchNoti.setChecked(false);
        }

        // The choice is saved only on toggle, and the negated state is passed to OneSignal.L1 and
        // OneSignal.F.
        switchNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                OneSignal.L1(!isChecked);
                OneSignal.F(!isChecked);
                settings.setNotificationOn(isChecked);

            }
        });

        // Home becomes the root with an empty back stack and is checked in the drawer to match.
        replaceFragment(new HomeFragment(),getString(R.string.home));
        navView.setCheckedItem(R.id.nav_home);

        // The boolean is not used here; on API 23 and up without the grant, this call only prompts
        // the user.
        checkStoragePermission();

    }

    /**
     * The toolbar home/up button goes through onBackPressed, so it closes the drawer or pops a
     * stacked screen just like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the quote lists each time the activity comes back, for example after SettingActivity
     * closes.
     */
    @Override
    protected void onResume() {
        refresh();
        super.onResume();
    }
}
