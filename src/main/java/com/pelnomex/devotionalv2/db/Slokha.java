/*
 * Holds one slokha's fields. Once attached to a DAO session, it lazily resolves its God through
 * godID and forwards delete, update and refresh to its SlokhaDao. __setDaoSession injects the
 * session and DAO; until then those calls throw DaoException. getGod and setGod share the cached
 * god and the key it was loaded for, updated under the object's lock.
 */
package com.pelnomex.devotionalv2.db;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

public class Slokha implements Serializable {

    public String godID, musicUrl, slokhaName, slokhaNameEn, dynamicLink;
    public Boolean isPlaying, isFavorite;

    public String getGodID() {
        return godID;
    }

    public void setGodID(String godID) {
        this.godID = godID;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }public String getMusicUrl() {
        return musicUrl;
    }
    public void setSlokhaName(String slokhaName) {
        this.slokhaName = slokhaName;
    }public String getSlokhaName() {
        return slokhaName;
    }


    public void setSlokhaNameEn(String slokhaNameEn) {
        this.slokhaNameEn = slokhaNameEn;
    }public String getSlokhaNameEn() {
        return slokhaNameEn;
    }

    public void setIsPlaying(Boolean isPlaying) {
        this.isPlaying = isPlaying;
    }public Boolean getIsPlaying() {
        return isPlaying;
    }
    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }public Boolean getIsFavorite() {
        // A null favorite flag reads as false, so SlokhaDao's binding stores 0 rather than NULL
        // for it.
        return (this.isFavorite == null)? false: this.isFavorite;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }public String getDynamicLink() {
        return dynamicLink;
    }

    /** To-one relationship, resolved on first access. */
    public God getGod() {
        String __key = this.godID;
        // Reloads only when nothing has been resolved yet or godID has changed since. A detached
        // entity throws here before any lookup.
        if (god__resolvedKey == null || god__resolvedKey != __key) {
            __throwIfDetached();
            God godNew = daoSession.getGodDao().load(__key);
            synchronized (this) {
                god = godNew;
            	god__resolvedKey = __key;
            }
        }
        return god;
    }

    public void setGod(God god) {
        synchronized (this) {
            this.god = god;
            // Setting null clears godID too. Recording godID as the resolved key stops the next
            // getGod from reloading the god just set.
            godID = god == null ? null : god.getGodID();
            god__resolvedKey = godID;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and every call guarded by
        // __throwIfDetached fails.
        myDao = daoSession != null ? daoSession.getSlokhaDao() : null;
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * transient keeps the session, DAO and resolved key out of Java serialization, so a
     * deserialized copy starts detached.
     */
    private transient DaoSession daoSession;
    private transient SlokhaDao myDao;
    private transient String god__resolvedKey;
    private God god;

    public Slokha() {}

    /**
     * Sets only the English name, which SlokhaDao uses as the primary key.
     */
    public Slokha(String slokhaNameEn) {
       this.slokhaNameEn = slokhaNameEn;
    }

    public Slokha(String godID, String musicUrl, String slokhaName, String slokhaNameEn, Boolean isPlaying,  Boolean isFavorite,  String dynamicLink) {
        this.godID = godID;
        this.musicUrl = musicUrl;
        this.slokhaName = slokhaName;
        this.slokhaNameEn = slokhaNameEn;
        this.isPlaying = isPlaying;
        this.isFavorite = isFavorite;
        this.dynamicLink = dynamicLink;
    }
}
