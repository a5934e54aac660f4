package com.caldara.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view with the finger.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final View view;
    private float lastX, lastY;

    public DragTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates, since the view's own coordinates move with it.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
            view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
