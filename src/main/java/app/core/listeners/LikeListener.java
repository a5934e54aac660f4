/*
 * Callback for a like request's outcome, after ServerListener's onStart.
 */
package app.core.listeners;

public interface LikeListener extends ServerListener {
    void onLike(String code, String status, String message);
}
