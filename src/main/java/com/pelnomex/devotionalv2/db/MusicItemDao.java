/*
 * Maps MusicItem entities to the MUSIC_ITEM table for greenDAO. Writes bind the six fields to
 * parameters 1 to 6, and reads take them back from the cursor starting at offset, in the order set
 * by the Properties ordinals and createTable. The key is the SQLite rowid, which an insert copies
 * onto the entity. No session is given to the entities, since they have no relations to load.
 */
package com.pelnomex.devotionalv2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_ITEM".
 */
public class MusicItemDao extends AbstractDao<MusicItem, Long> {

    public static final String TABLENAME = "MUSIC_ITEM";

    /**
     * Properties of entity MusicItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and statement parameter n+1; the column named "_id"
         * holds the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SlokhaName = new Property(1, String.class, "slokhaName", false, "SLOKHA_NAME");
        public final static Property SlokhaNameEn = new Property(2, String.class, "slokhaNameEn", false, "SLOKHA_NAME_EN");
        public final static Property MusicUrl = new Property(3, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property LastUpdated = new Property(4, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property IsCurrentPlaying = new Property(5, boolean.class, "isCurrentPlaying", false, "IS_CURRENT_PLAYING");
    }

    public MusicItemDao(DaoConfig config) {
        super(config);
    }

    public MusicItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SLOKHA_NAME\" TEXT," + // 1: slokhaName
                "\"SLOKHA_NAME_EN\" TEXT," + // 2: slokhaNameEn
                "\"MUSIC_URL\" TEXT," + // 3: musicUrl
                "\"LAST_UPDATED\" INTEGER," + // 4: lastUpdated
                "\"IS_CURRENT_PLAYING\" INTEGER NOT NULL );"); // 5: isCurrentPlaying
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicItem entity) {
        // Clearing first leaves every parameter that stays unbound as NULL, so a null name, URL or
        // date writes NULL rather than a previous entity's value.
        stmt.clearBindings();

        // A null id stays unbound so SQLite assigns one; a set id is written as given, and an id
        // that is already stored makes a plain insert fail.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(2, slokhaName);
        }

        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(3, slokhaNameEn);
        }

        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(4, musicUrl);
        }

        // The date is written as its millisecond count; for example, new Date(3000) binds 3000.
        java.util.Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindLong(5, lastUpdated.getTime());
        }
        // Always bound, because the column is NOT NULL: true binds 1 and false binds 0.
        stmt.bindLong(6, entity.getIsCurrentPlaying() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicItem entity) {
        // Same binding as above, for the raw Android statement; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(2, slokhaName);
        }

        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(3, slokhaNameEn);
        }

        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(4, musicUrl);
        }

        java.util.Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindLong(5, lastUpdated.getTime());
        }
        stmt.bindLong(6, entity.getIsCurrentPlaying() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a long; a NULL key column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicItem readEntity(Cursor cursor, int offset) {
        // A NULL LAST_UPDATED gives a null date, and otherwise the stored milliseconds become a
        // Date; any nonzero IS_CURRENT_PLAYING reads as true, so a stored 1 gives true and 0 gives
        // false.
        MusicItem entity = new MusicItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // slokhaName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // slokhaNameEn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicUrl
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // lastUpdated
            cursor.getShort(offset + 5) != 0 // isCurrentPlaying
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicItem entity, int offset) {
        // Refreshes an existing instance with the same conversions as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSlokhaName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSlokhaNameEn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUpdated(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setIsCurrentPlaying(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicItem entity, long rowId) {
        // "_id" is the rowid, so the insert's rowId becomes the entity's id.
        entity.setId(rowId);
        // Example: the first insert into an empty table with a null id gets rowId 1, which becomes
        // both the entity's id and the returned key.
        return rowId;
    }

    @Override
    public Long getKey(MusicItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MusicItem entity) {
        // Requires a non-null entity, unlike getKey; false means the item has not been given an id
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
