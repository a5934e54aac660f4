package com.caldara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own switches: music and notifications (both on until turned off) and the music volume
 * as a percentage of the stream's maximum (-1 while none is saved).
 */
public class AppSettings {
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("music_on", true);
    }

    public void setMusicOn(boolean on) {
        prefs.edit().putBoolean("music_on", on).apply();
    }

    public boolean isNotificationOn() {
        return prefs.getBoolean("notification_on", true);
    }

    public void setNotificationOn(boolean on) {
        prefs.edit().putBoolean("notification_on", on).apply();
    }

    public int getVolume() {
        return prefs.getInt("volume", -1);
    }

    public void setVolume(int percent) {
        prefs.edit().putInt("volume", percent).apply();
    }
}
