/*
 * Checks the background jingle played by MyApplication's music service: looping with the saved
 * volume share, pausing in the background and restoring the device volume, honouring the music
 * setting, toggling from the lists' menu, and surviving a player error or a jingle that cannot be
 * loaded.
 */
package com.caldara.versos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.caldara.utils.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppCase {

    boolean playing() {
        // Reads the service's player directly; it throws if the player was dropped.
        return MyApplication.musicService.player.isPlaying();
    }

    @Test
    public void jingleLoopsPausesInBackgroundAndResumesWithVolume() {
        AudioManager audio = (AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE);
        // The device volume before launch, 3, is the value expected back once the app is in the
        // background.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        new AppSettings(AppHost.app()).setVolume(60);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ActivityController<MainActivity> app = AppHost.launch();
        assertTrue(playing());
        assertTrue(MyApplication.musicService.player.isLooping());
        // The saved 60 is a percentage of the stream maximum, using integer division: a maximum of
        // 15 gives 9.
        assertEquals(max * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app.pause().stop();
        assertTrue(AppHost.settle(() -> !playing()));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.start().resume();
        assertTrue(AppHost.settle(this::playing));
    }

    @Test
    public void musicOffStartsNoJingle() {
        new AppSettings(AppHost.app()).setMusicOn(false);
        AppHost.launch();
        // The service still starts with music off; it just plays nothing.
        assertTrue(MyApplication.musicService != null);
        assertFalse(playing());
    }

    @Test
    public void listMusicItemPausesSavesAndPlaysAgain() {
        MainActivity activity = AppHost.launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem music = toolbar.getMenu().findItem(R.id.action_music_on);
        // The first press turns music off, saves it and swaps the icon to musicoff; the second
        // turns it back on.
        toolbar.getMenu().performIdentifierAction(R.id.action_music_on, 0);
        assertFalse(playing());
        assertFalse(new AppSettings(activity).isMusicOn());
        assertEquals(R.drawable.musicoff, shadowOf(music.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.action_music_on, 0);
        assertTrue(playing());
        assertTrue(new AppSettings(activity).isMusicOn());
    }

    @Test
    public void brokenPlayerStopsTheJingleWithoutCrashing() {
        ActivityController<MainActivity> app = AppHost.launch();
        // After the error listener runs, the service drops its player.
        shadowOf(MyApplication.musicService.player).invokeErrorListener(1, 0);
        assertNull(MyApplication.musicService.player);
        app.pause().stop();
        // Lifecycle steps with no player must run through without throwing.
        AppHost.settle(() -> false, 10);
        app.start().resume();
        AppHost.settle(() -> false, 3);
        Toolbar toolbar = app.get().findViewById(R.id.toolbar);
        // The setting was on, so one press turns it off even though nothing is playing.
        toolbar.getMenu().performIdentifierAction(R.id.action_music_on, 0);
        assertFalse(new AppSettings(app.get()).isMusicOn());

        // Loading the jingle's raw resource now throws, so a fresh service gets no player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://com.caldara.versos/" + R.raw.jingle),
                new IOException("no jingle"));
        assertNull(Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get().player);
    }
}
