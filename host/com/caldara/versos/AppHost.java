package com.caldara.versos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * The host's part of running the app under Robolectric, for the start and the tests: what Android
 * and the device would do and Robolectric leaves out. It starts the stand-in API server, gives the
 * media player the jingle's media info, installs the manifest's lifecycle provider, gives the
 * device an id, and runs MusicService's start command when the app starts the service (Robolectric
 * binds services for real with robolectric.bindRealServices, set in the pom, but does not start them).
 */
public class AppHost {
    static int starts;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void prepare() {
        ShadowChoreographer.setPaused(true);
        ApiServer.start(Uri.parse(app().getString(R.string.server_url)).getPort());
        // Ten minutes rather than the jingle's half second: at each loop ShadowMediaPlayer queues its
        // next playback event twice, so a long run would flood the main looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.caldara.versos/" + R.raw.jingle),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        MyApplication.musicService = null;
        starts = 0;
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(() -> false, 10);
        return controller;
    }

    /** A mail app: Robolectric resolves the outer ACTION_SEND rather than its mailto: selector, so it takes both. */
    public static void installMailApp() {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        for (String action : new String[]{Intent.ACTION_SENDTO, Intent.ACTION_SEND}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, filter);
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper in 100 ms steps while background tasks finish, until done or 100 steps. */
    public static boolean settle(BooleanSupplier done) {
        return settle(done, 100);
    }

    static boolean settle(BooleanSupplier done, int steps) {
        for (int i = 0; i < steps; i++) {
            // Robolectric lists bound services among the started ones.
            int started = shadowOf(app()).getAllStartedServices().size()
                    - shadowOf(app()).getBoundServiceConnections().size();
            if (MyApplication.musicService != null && starts < started) {
                MyApplication.musicService.onStartCommand(new Intent(app(), MusicService.class), 0, ++starts);
            }
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Robolectric keeps ProcessLifecycleOwner (a static) from one test to the next; a new process
     * would start it afresh, so this app's observer goes and the owner goes back to CREATED.
     */
    public static void finish() throws Exception {
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        registry.removeObserver((MyApplication) app());
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ProcessLifecycleOwner.get(), name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
    }
}
