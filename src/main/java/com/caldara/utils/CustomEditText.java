/*
 * Lets a screen learn about the Back key in a text field before the keyboard handles it. A
 * listener is registered with setKeyImeChangeListener.
 */
package com.caldara.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that reports the Back key before the keyboard takes it.
 */
public class CustomEditText extends AppCompatEditText {
    private OnKeyImeChangeListener keyImeChangeListener;

    /**
     * Only the two-argument constructor exists, the one XML inflation uses.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(OnKeyImeChangeListener listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event's action isn't checked, so the listener hears Back for both key down and key
        // up.
        if (keyImeChangeListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            keyImeChangeListener.onKeyImeChange(keyCode, event);
        }
        // The result is always super's, so the listener only observes the key and cannot consume
        // it.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyImeChangeListener {
        void onKeyImeChange(int keyCode, KeyEvent event);
    }
}
