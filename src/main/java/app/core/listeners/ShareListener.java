/*
 * Callback with a list position and a URL; it has no onStart.
 */
package app.core.listeners;

public interface ShareListener {
    void onShare(int pos, String url);
}
