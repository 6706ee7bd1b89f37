/*
 * Maps God entities to the GOD table for greenDAO; the Properties ordinals fix the column order
 * that createTable, both bindValues methods and both readEntity methods must follow. Writes bind
 * the four fields to parameters 1 to 4, and reads take them from the cursor starting at offset.
 * The key is the entity's own godID text, not the rowid. Entities it attaches receive this DAO's
 * session so their slokha list can load.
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
 * DAO for table "GOD".
 */
public class GodDao extends AbstractDao<God, String> {

    public static final String TABLENAME = "GOD";

    /**
     * Properties of entity God.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and statement parameter n+1; only GodID has the
         * primary-key flag.
         */
        public final static Property GodID = new Property(0, String.class, "godID", true, "GOD_ID");
        public final static Property GodName = new Property(1, String.class, "godName", false, "GOD_NAME");
        public final static Property GodNameEn = new Property(2, String.class, "godNameEn", false, "GOD_NAME_EN");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attached Gods then cannot load slokhas.
     */
    private DaoSession daoSession;

    public GodDao(DaoConfig config) {
        super(config);
    }

    public GodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GOD\" (" + //
                "\"GOD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: godID
                "\"GOD_NAME\" TEXT," + // 1: godName
                "\"GOD_NAME_EN\" TEXT," + // 2: godNameEn
                "\"IMAGE_URL\" TEXT);"); // 3: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, God entity) {
        // Clearing first makes every parameter left unbound NULL; a prepared statement can be
        // reused, so without this a null field would keep the previous entity's value.
        stmt.clearBindings();

        // A null godID is left unbound, so the NOT NULL primary key rejects the insert; a godID
        // that is already stored also makes a plain insert fail.
        String godID = entity.getGodID();
        if (godID != null) {
            stmt.bindString(1, godID);
        }

        String godName = entity.getGodName();
        if (godName != null) {
            stmt.bindString(2, godName);
        }

        String godNameEn = entity.getGodNameEn();
        if (godNameEn != null) {
            stmt.bindString(3, godNameEn);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, God entity) {
        stmt.clearBindings();

        String godID = entity.getGodID();
        if (godID != null) {
            stmt.bindString(1, godID);
        }

        String godName = entity.getGodName();
        if (godName != null) {
            stmt.bindString(2, godName);
        }

        String godNameEn = entity.getGodNameEn();
        if (godNameEn != null) {
            stmt.bindString(3, godNameEn);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
    }

    @Override
    protected final void attachEntity(God entity) {
        super.attachEntity(entity);
        // Runs after the base class has taken the entity into its identity scope, and gives the
        // God the session that getSlokhaList needs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the row; it is nonzero when they follow
        // another table's columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public God readEntity(Cursor cursor, int offset) {
        // Builds a new God with no session; any NULL column becomes a null field.
        God entity = new God( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // godID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // godName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // godNameEn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // imageUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, God entity, int offset) {
        // Overwrites an existing instance in place, in the same column order.
        entity.setGodID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGodName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGodNameEn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(God entity, long rowId) {
        // The key is the text already on the entity, not the rowid.
        return entity.getGodID();
    }

    @Override
    public String getKey(God entity) {
        return entity != null ? entity.getGodID() : null;
    }

    @Override
    public boolean hasKey(God entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getGodID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
