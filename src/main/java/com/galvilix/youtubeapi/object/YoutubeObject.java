/*
 * A mutable data holder for one video. Id, title, description and artwork url are fixed at
 * construction. Lyric, view count, duration and the selected flag are set afterwards;
 * YoutubeJsonParsingUtils fills in duration and view count from contentDetails and statistics.
 */
package com.galvilix.youtubeapi.object;

/**
 * One video as the Data API describes it, plus the player's own flags. The duration is in
 * milliseconds.
 */
public class YoutubeObject {

    private String id;
    private String title;
    private String description;
    private String lyric;
    private String artwork;
    private long viewCount;
    /**
     * Milliseconds; stays 0 until a reply with a parsable duration is applied.
     */
    private long duration;
    private boolean selected;

    public YoutubeObject(String id, String title, String description, String artwork) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.artwork = artwork;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getArtwork() {
        return artwork;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
