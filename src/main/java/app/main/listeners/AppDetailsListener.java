package app.main.listeners;

public interface AppDetailsListener {
    void onStart();

    void onEnd(String result, String OptNo, String errorMessage);
}
