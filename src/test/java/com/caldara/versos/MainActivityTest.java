/*
 * Launches MainActivity through AppHost and checks the home screen, quote loading online and
 * offline, drawer navigation with the back stack, the outgoing share, link and mail intents, and
 * the notification switch. Each test that uses the helpers calls start() first, since they read
 * the activity and controller it sets. The settle calls give queued work time to run before the
 * assertions.
 */
package com.caldara.versos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.caldara.utils.AppSettings;
import com.caldara.utils.QuoteHelper;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppCase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Keeps the controller so tests can drive lifecycle steps such as pause and resume later.
     */
    MainActivity start() {
        controller = AppHost.launch();
        activity = controller.get();
        // The start asks for the storage permission first.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    void tap(int item) {
        activity.onNavigationItemSelected(drawer().findItem(item));
        // The condition never holds, so settle waits out its limit of 3 instead of ending early,
        // letting the screen change finish.
        AppHost.settle(() -> false, 3);
    }

    int imageQuotes() {
        // Reads the local database directly, so it counts stored quotes whatever the screens show.
        return new QuoteHelper(activity).getQuotes(activity.getString(R.string.image)).size();
    }

    boolean bannerShown() {
        // showBannerAd clears the container before adding its AdView, so one child means the
        // banner was placed.
        return ((LinearLayout) activity.findViewById(R.id.ll_adView)).getChildCount() == 1;
    }

    @Test
    public void startShowsHomeWithBothTabs() {
        start();
        assertEquals(activity.getString(R.string.home), title());
        ViewPager tabs = activity.findViewById(R.id.pager_home);
        // Two pages, with the second titled by R.string.text.
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals(activity.getString(R.string.text), tabs.getAdapter().getPageTitle(1));
        // The bundled quotes, listed before the server answers.
        assertTrue(AppHost.settle(() -> QuoteListsTest.refs(QuoteListsTest.page(activity, 0)).size() == 5));
    }

    @Test
    public void onlineStartUpdatesQuotesFromServerAndShowsBanner() {
        start();
        // The server holds six image-type quotes, the bundled data five.
        assertTrue(AppHost.settle(() -> imageQuotes() == 6));
        assertTrue(bannerShown());
        // Back on Home, the lists read them again: the server-only quote comes first.
        controller.pause().resume();
        assertTrue(AppHost.settle(() -> QuoteListsTest.refs(QuoteListsTest.page(activity, 0)).get(0)
                .equals("1 Corintios 13:4")));
    }

    @Test
    public void offlineStartLoadsBundledQuotes() {
        // Offline set before launch, so the first network check already fails.
        AppHost.offline();
        start();
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        // Without the server only the bundled five are stored, yet the banner is still placed.
        assertEquals(5, imageQuotes());
        assertTrue(bannerShown());
    }

    @Test
    public void drawerScreensAndBackWithTitles() {
        start();
        tap(R.id.nav_category);
        assertEquals(activity.getString(R.string.categories), title());
        tap(R.id.nav_latest);
        assertEquals(activity.getString(R.string.popular_quotes), title());
        tap(R.id.nav_fav);
        assertEquals(activity.getString(R.string.favourites), title());
        // Back presses leave the screens in the reverse order of the taps: favourites, then
        // popular quotes, then categories, ending on home.
        String[] below = {activity.getString(R.string.popular_quotes), activity.getString(R.string.categories),
                activity.getString(R.string.home)};
        for (String expected : below) {
            activity.onBackPressed();
            AppHost.settle(() -> false, 3);
            assertEquals(expected, title());
        }
        assertTrue(drawer().findItem(R.id.nav_home).isChecked());
        // A back press on home does not leave directly; it asks through a dialog whose positive
        // button is Exit.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit), exit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> false, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAppBibleLinkAndWriteToUsIntents() {
        start();
        tap(R.id.tv_shareapp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the store link with the app's package id.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.caldara.versos"));

        tap(R.id.action_bible_verses_app);
        assertEquals(activity.getString(R.string.bible_verse_english),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The same link from the lists' menu, which also logs the analytics event.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bible_verses_app, 0);
        assertEquals(activity.getString(R.string.bible_verse_english),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Of the two ways to open the link, this test expects the toolbar menu one to produce the
        // analytics log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("DETAILS_ACTIVITY_OPEN_IMAGE_APP"));

        // Without a mail app nothing starts.
        tap(R.id.write_to_us);
        // With no app able to take the mail intent, nothing is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AppHost.installMailApp();
        tap(R.id.write_to_us);
        Intent mailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Bible Verse App - Support", mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.email_address), mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void notificationSwitchShowsSavedStateAndSavesChange() {
        // Saved before launch, so the switch must show off from the start.
        new AppSettings(AppHost.app()).setNotificationOn(false);
        start();
        // The switch lives in the action view of the drawer's fifth item, index 4.
        SwitchCompat toggle = drawer().getItem(4).getActionView().findViewById(R.id.switch_noti);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        assertTrue(new AppSettings(activity).isNotificationOn());
        assertEquals(Boolean.FALSE, OneSignal.l1);
    }
}
