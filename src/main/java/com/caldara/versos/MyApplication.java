/*
 * Ties the background music and media volume to the whole app's foreground state through
 * ProcessLifecycleOwner. ON_START saves the device's music volume, applies the app's saved volume
 * percentage, binds MusicService and starts it when music is on; ON_RESUME resumes playback.
 * ON_PAUSE, ON_STOP and ON_DESTROY run one shared step, guarded by volumeAdjusted so it happens
 * once per foreground visit. That step restores the original volume if the user left the app's
 * level alone, or saves the user's new level as a percentage, and then pauses the music.
 */
package com.caldara.versos;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.caldara.utils.AppSettings;
import com.caldara.utils.DBHelper;
import com.onesignal.OneSignal;

public class MyApplication extends Application implements LifecycleObserver {

    /**
     * Set when the bind connects and cleared on disconnect; every caller checks for null, since
     * the connection arrives after bindService returns.
     */
    public static MusicService musicService;
    Boolean musicPlaying=true;
    /**
     * True once the leave step has run for the current visit; ON_START and ON_RESUME clear it.
     */
    static boolean volumeAdjusted;
    static int maxVolume;
    /**
     * Music volume found when the app came to the front; it is restored on leave.
     */
    static int originalVolume;
    /**
     * Volume the app set in ON_START; a different level at leave time means the user changed it.
     */
    static int appVolume;
    AppSettings settings;



    void bindMusicService(){
        try {
            Intent serviceIntent = new Intent(this, MusicService.class);
            // BIND_AUTO_CREATE creates the service if needed, so a bound service exists even when
            // music is off; without onStartCommand, its player never starts.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex){

        }
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                musicService = ((MusicService.LocalBinder)service).getService();
            }catch (Exception ex){
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            musicService = null;

        }
    };
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppClosed() {
        Log.e("musicSystem", "onstop");
        settings = new AppSettings(this);
        try {
            if(!volumeAdjusted){

                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                maxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With max 15 and a saved 40%, appVolume was 6. If the stream is still at 6, the
                // original level is restored; if the user raised it to 9, then 9*100/15 = 60 is
                // saved for next time.
                if(appVolume == audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                } else{
                    int userSelectedVolume = (audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC)*100)/maxVolume;
                    settings.setVolume(userSelectedVolume);
                }
                volumeAdjusted = true;

            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
        try {
            musicPlaying = settings.isMusicOn();
            // Pauses only when the saved music setting is on.
            if (musicService != null && (musicPlaying == true || musicPlaying == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroy() {
        Log.e("musicSystem", "ondestroy");

        settings = new AppSettings(this);
        try {
            // Same leave step as onAppClosed; whichever of ON_PAUSE, ON_STOP or ON_DESTROY runs
            // first does the volume work.
            if (!volumeAdjusted){

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (appVolume == audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                } else {

                    int userSelectedVolume = (audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;
                    settings.setVolume(userSelectedVolume);
                }
                volumeAdjusted = true;
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
        try {
            musicPlaying = settings.isMusicOn();
            if (musicService != null && (musicPlaying == true || musicPlaying == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
    }

    /**
     * Usually the first leave event, so it normally does the volume step and the later events only
     * pause again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        Log.e("musicSystem", "onpause");

        settings = new AppSettings(this);
        try {
            if (!volumeAdjusted) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (appVolume == audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                } else {

                    int userSelectedVolume = (audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;
                    settings.setVolume(userSelectedVolume);
                }
                volumeAdjusted = true;
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
        try {
            musicPlaying = settings.isMusicOn();
            if (musicService != null && (musicPlaying == true || musicPlaying == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed() {
        Log.e("musicSystem","onresume");
        settings = new AppSettings(this);
        try {
            // Clearing the flag lets the next leave event handle volume again, even after a pause
            // that never reached ON_STOP.
            volumeAdjusted = false;
            musicPlaying = settings.isMusicOn();
            // resumeMusic seeks to the saved position; before the bind connects, musicService is
            // null and this does nothing.
            if(musicService != null && (musicPlaying ==true || musicPlaying == null)) {
                musicService.resumeMusic();
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted() {
        Log.e("musicSystem", "onstart");
        settings = new AppSettings(this);
        try {
            volumeAdjusted = false; //reset as soon as the app is launched so later the volume will be adjusted accordingly.

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The saved value is a percentage of max, and a negative value falls back to half of
            // max. With max 15 the fallback is (int)7.5 = 7.
            if (settings.getVolume()>=0)
                appVolume = (maxVolume * settings.getVolume()) / 100;
            else
                appVolume = (int)(maxVolume * 0.5f);

            // With flags set to 0, the level changes without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, appVolume, 0);

        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
        try {
            musicPlaying = settings.isMusicOn();


            bindMusicService();
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(this, MusicService.class);
            // Starting the service, not just binding it, triggers onStartCommand, which begins
            // playback.
            if (musicPlaying == true || musicPlaying == null) {
                startService(serviceIntent);
            }
        } catch (Exception exc)
        {
            Log.e("music", "error" + exc.getMessage());
        }
    }

    @Override
    public void onCreate() {
        Log.e("musicSystem", "oncreate");
        super.onCreate();
        // Registers this object so the annotated methods receive app-wide lifecycle events rather
        // than per-activity ones.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // OneSignal is set up with the app id from resources before any activity runs.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));

        // Sets an empty VM policy; the detection is only added to the builder afterwards
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            builder.detectFileUriExposure();

        DBHelper db = new DBHelper(getApplicationContext());
        // DBHelper's onCreate is called directly with a writable database on every process start.
        db.onCreate(db.getWritableDatabase());



    }
}
