package app.quotes.models;

import java.io.Serializable;

/**
 * One verse quote as the lists, the details screen and the local database pass it around. The
 * counts are kept as the integer strings the server sends.
 */
public class Quote implements Serializable {
    private final String id, text;
    private String likeCount, viewCount;
    private boolean liked;

    public Quote(String id, String text, String likeCount, String viewCount, boolean liked) {
        this.id = id;
        this.text = text;
        this.likeCount = likeCount;
        this.viewCount = viewCount;
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
