package app.core.listeners;

/** What every server task's listener hears first: the request is starting. */
public interface ServerListener {
    void onStart();
}
