package com.caldara.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import ui.quote.listener.KeyboardHeightObserver;

/**
 * Keyboard height provider: watches the window's visible frame and reports the part of the screen
 * below it (the keyboard) whenever it changes.
 */
public class ActivityLifecycleHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private KeyboardHeightObserver observer;
    private View decorView;
    private int lastHeight = -1;

    public ActivityLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void close() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        observer = null;
    }

    public void setObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);

        int height = screen.y - frame.bottom;
        // Only changes are reported, so the observer's own relayout does not report again.
        if (height != lastHeight && observer != null) {
            lastHeight = height;
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
