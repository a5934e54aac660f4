/*
 * Starts the ads SDK and signals the listener when it is ready. Callers construct the loader, then
 * call load.
 */
package com.caldara.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.main.listeners.BannerLoadListener;

/**
 * Reports through the listener that the banner can be shown, once the ads SDK is initialised.
 */
public class BannerLoader {
    private final Context context;
    private final BannerLoadListener listener;

    public BannerLoader(Context context, BannerLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        // initialize finishes asynchronously. The status argument is never inspected, so onReady
        // runs even if some ad adapters failed to start.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                listener.onReady();
            }
        });
    }
}
