package app.core.listeners;

public interface LikeListener {
    void onStart();

    void onLike(String code, String status, String message);
}
