/*
 * Called by BannerLoader once the ads SDK finishes initialising.
 */
package app.main.listeners;

public interface BannerLoadListener {
    void onReady();
}
