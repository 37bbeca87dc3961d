package com.velvinia.bachonkinazmain.entities;

/**
 * One video as DatabaseHandler stores it in the favourite and resume tables. playTime is the
 * resume position.
 */
public class VideoItem {
    private String id, title, thumbnailURL;
    private int playTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
