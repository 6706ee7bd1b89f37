/*
 * Maps Reminder objects to rows of the REMINDER table for greenDAO. It creates and drops the
 * table, binds an entity's seven fields to statement parameters on writes, and rebuilds entities
 * from cursor columns on reads. Every method relies on one column order: Properties ordinals, the
 * CREATE TABLE columns, the 1-based bind indices and the 0-based cursor offsets, with the id last.
 * Booleans are stored as 0/1 integers and dates as epoch milliseconds. An insert without an id
 * gets one from the database, and it is written back into the entity.
 */
package com.pelnomex.devotionalv2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REMINDER".
 */
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "REMINDER";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the column order in createTable and the cursor offsets in
         * readEntity; only Id is flagged as the primary key.
         */
        public final static Property SlokhaName = new Property(0, String.class, "slokhaName", false, "SLOKHA_NAME");
        public final static Property SlokhaNameEn = new Property(1, String.class, "slokhaNameEn", false, "SLOKHA_NAME_EN");
        public final static Property IsRecurring = new Property(2, Boolean.class, "isRecurring", false, "IS_RECURRING");
        public final static Property RecurringDay = new Property(3, String.class, "recurringDay", false, "RECURRING_DAY");
        public final static Property DateTime = new Property(4, java.util.Date.class, "dateTime", false, "DATE_TIME");
        public final static Property IsFinished = new Property(5, Boolean.class, "isFinished", false, "IS_FINISHED");
        public final static Property Id = new Property(6, Long.class, "id", true, "_id");
    }


    public ReminderDao(DaoConfig config) {
        super(config);
    }

    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row id;
        // leaving it NULL on insert lets the database choose the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER\" (" + //
                "\"SLOKHA_NAME\" TEXT," + // 0: slokhaName
                "\"SLOKHA_NAME_EN\" TEXT," + // 1: slokhaNameEn
                "\"IS_RECURRING\" INTEGER," + // 2: isRecurring
                "\"RECURRING_DAY\" TEXT," + // 3: recurringDay
                "\"DATE_TIME\" INTEGER," + // 4: dateTime
                "\"IS_FINISHED\" INTEGER," + // 5: isFinished
                "\"_id\" INTEGER PRIMARY KEY );"); // 6: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        // Statements are reused across entities; clearing first makes every field skipped below go
        // in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(1, slokhaName);
        }
 
        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(2, slokhaNameEn);
        }
 
        Boolean isRecurring = entity.getIsRecurring();
        if (isRecurring != null) {
            // true and false are stored as 1 and 0; a null Boolean is left unbound, so the column
            // stays NULL and reads back as null, not false.
            stmt.bindLong(3, isRecurring ? 1L: 0L);
        }
 
        String recurringDay = entity.getRecurringDay();
        if (recurringDay != null) {
            stmt.bindString(4, recurringDay);
        }
 
        java.util.Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            // Stored as milliseconds since the epoch: new Date(1000) is bound as 1000 and
            // readEntity rebuilds it with new Date(1000).
            stmt.bindLong(5, dateTime.getTime());
        }
 
        Boolean isFinished = entity.getIsFinished();
        if (isFinished != null) {
            stmt.bindLong(6, isFinished ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so the id at column offset 6 is parameter 7.
            stmt.bindLong(7, id);
        }
    }

    /**
     * Binds the same indices as the DatabaseStatement overload, on a raw Android statement; both
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        stmt.clearBindings();

        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(1, slokhaName);
        }
 
        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(2, slokhaNameEn);
        }
 
        Boolean isRecurring = entity.getIsRecurring();
        if (isRecurring != null) {
            stmt.bindLong(3, isRecurring ? 1L: 0L);
        }
 
        String recurringDay = entity.getRecurringDay();
        if (recurringDay != null) {
            stmt.bindString(4, recurringDay);
        }
 
        java.util.Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindLong(5, dateTime.getTime());
        }
 
        Boolean isFinished = entity.getIsFinished();
        if (isFinished != null) {
            stmt.bindLong(6, isFinished ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(7, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so the id is read at
        // offset + 6, column 6 when offset is 0.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Arguments follow the Reminder constructor's order. Any non-zero stored flag decodes as
        // true, so a stored 2 also reads as true.
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // slokhaName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // slokhaNameEn
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isRecurring
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recurringDay
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // dateTime
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isFinished
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Refreshes an existing object in place, overwriting every field and setting it to null
        // where the column is NULL.
        entity.setSlokhaName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSlokhaNameEn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsRecurring(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setRecurringDay(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setIsFinished(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // Copies the row id SQLite assigned into the entity; this is how an entity inserted with a
        // null id learns its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Reminder entity) {
        // Null-safe, unlike hasKey, which calls getId directly and needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
