/*
 * Holds one god row and, once its DAO has given it a session, lazily loads that god's slokhas
 * through the session's SlokhaDao by godID. An instance built by hand has no session, so its
 * relation cannot load.
 */
package com.pelnomex.devotionalv2.db;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity keyed by godID. The session is transient, so a deserialized instance is detached and an
 * unresolved getSlokhaList throws DaoException.
 */
public class God implements Serializable {

    private String godID;
    private String godName;
    private String godNameEn;
    private String imageUrl;
    /**
     * Null means not loaded yet; an empty list means the god was loaded with no slokhas, and it is
     * not queried again.
     */
    private List<Slokha> slokhaList;

    private transient DaoSession daoSession;

    public God() {}

    public God(String godID, String godName, String godNameEn, String imageUrl) {
        this.godID = godID;
        this.godName = godName;
        this.godNameEn = godNameEn;
        this.imageUrl = imageUrl;
    }

    public String getGodID() {
        return godID;
    }

    public void setGodID(String godID) {
        this.godID = godID;
    }

    public String getGodName() {
        return godName;
    }

    public void setGodName(String godName) {
        this.godName = godName;
    }

    public String getGodNameEn() {
        return godNameEn;
    }

    public void setGodNameEn(String godNameEn) {
        this.godNameEn = godNameEn;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** To-many relationship, loaded on first access and cached. */
    public List<Slokha> getSlokhaList() {
        // The query runs outside the lock, so two threads may both run it; the check inside the
        // lock keeps whichever list is stored first, and both callers return that stored list.
        if (slokhaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The list is taken as it stands at first access, and this class never clears it, so
            // slokhas added later only show on a freshly loaded God.
            List<Slokha> slokhaListNew = daoSession.getSlokhaDao()._queryGod_SlokhaList(godID);
            synchronized (this) {
                if (slokhaList == null) {
                    slokhaList = slokhaListNew;
                }
            }
        }
        return slokhaList;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
