package ui.quote.listener;

/**
 * Callback that receives the keyboard's height together with the screen orientation.
 */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
