/*
 * Plain entity for one MUSIC_ITEM row, read and written by MusicItemDao; unlike God it holds no
 * session and no relations.
 */
package com.pelnomex.devotionalv2.db;

import java.util.Date;

/**
 * A playlist entry; id is null until inserted.
 */
public class MusicItem {

    /**
     * Boxed so the DAO can leave it unbound and take the rowid that SQLite assigns.
     */
    private Long id;
    private String slokhaName;
    private String slokhaNameEn;
    private String musicUrl;
    /**
     * Stored as milliseconds since the epoch, so new Date(3000) reads back equal to new
     * Date(3000).
     */
    private Date lastUpdated;
    /**
     * Primitive, so it is never null and defaults to false; it is stored as 1 or 0 in a NOT NULL
     * column.
     */
    private boolean isCurrentPlaying;

    public MusicItem() {}

    public MusicItem(Long id, String slokhaName, String slokhaNameEn, String musicUrl, Date lastUpdated, boolean isCurrentPlaying) {
        this.id = id;
        this.slokhaName = slokhaName;
        this.slokhaNameEn = slokhaNameEn;
        this.musicUrl = musicUrl;
        this.lastUpdated = lastUpdated;
        this.isCurrentPlaying = isCurrentPlaying;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSlokhaName() {
        return slokhaName;
    }

    public void setSlokhaName(String slokhaName) {
        this.slokhaName = slokhaName;
    }

    public String getSlokhaNameEn() {
        return slokhaNameEn;
    }

    public void setSlokhaNameEn(String slokhaNameEn) {
        this.slokhaNameEn = slokhaNameEn;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean getIsCurrentPlaying() {
        return isCurrentPlaying;
    }

    public void setIsCurrentPlaying(boolean isCurrentPlaying) {
        this.isCurrentPlaying = isCurrentPlaying;
    }
}
