/*
 * Callback for the app-details request: result, code and error message.
 */
package app.main.listeners;

import app.core.listeners.ServerListener;

public interface AppDetailsListener extends ServerListener {
    void onEnd(String result, String code, String errorMessage);
}
