/*
 * Maps Slokha objects to the SLOKHA table for greenDAO, keyed by the English-name text column
 * instead of a row id. Writes bind the seven fields in column order, and reads build or refresh
 * entities from cursor offsets. attachEntity hands each loaded entity the session it needs for its
 * God relation and for its own delete, update and refresh. The DAO also answers the God-to-slokhas
 * query and offers deep loads that fetch each slokha and its God in one LEFT JOIN, reading the God
 * columns right after the slokha's seven.
 */
package com.pelnomex.devotionalv2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SLOKHA".
 */
public class SlokhaDao extends AbstractDao<Slokha, String> {

    public static final String TABLENAME = "SLOKHA";

    /**
     * Properties of entity Slokha.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property GodID = new Property(0, String.class, "godID", false, "GOD_ID");
        public final static Property MusicUrl = new Property(1, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property SlokhaName = new Property(2, String.class, "slokhaName", false, "SLOKHA_NAME");
        /**
         * The only property flagged as primary key, which is why this DAO's key type is String and
         * getKey, hasKey and readKey all use slokhaNameEn.
         */
        public final static Property SlokhaNameEn = new Property(3, String.class, "slokhaNameEn", true, "SLOKHA_NAME_EN");
        public final static Property IsPlaying = new Property(4, Boolean.class, "isPlaying", false, "IS_PLAYING");
        public final static Property IsFavorite = new Property(5, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property DynamicLink = new Property(6, String.class, "dynamicLink", false, "DYNAMIC_LINK");
    }

    private DaoSession daoSession;

    /**
     * Built once, on first use by _queryGod_SlokhaList, and reused for every godID afterwards.
     */
    private Query<Slokha> god_SlokhaListQuery;

    public SlokhaDao(DaoConfig config) {
        super(config);
    }

    public SlokhaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity, getSelectDeep and loadCurrentDeep can reach the session and its
        // GodDao; the one-argument constructor leaves it null.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SLOKHA_NAME_EN is a NOT NULL primary key, so two slokhas cannot share an English name.
        // An entity with a null English name leaves parameter 4 unbound, and the constraint
        // rejects it.
        db.execSQL("CREATE TABLE " + constraint + "\"SLOKHA\" (" + //
                "\"GOD_ID\" TEXT," + // 0: godID
                "\"MUSIC_URL\" TEXT," + // 1: musicUrl
                "\"SLOKHA_NAME\" TEXT," + // 2: slokhaName
                "\"SLOKHA_NAME_EN\" TEXT PRIMARY KEY NOT NULL ," + // 3: slokhaNameEn
                "\"IS_PLAYING\" INTEGER," + // 4: isPlaying
                "\"IS_FAVORITE\" INTEGER," + // 5: isFavorite
                "\"DYNAMIC_LINK\" TEXT );"); // 6: dynamicLink
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLOKHA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Slokha entity) {
        // Clearing makes skipped nulls go in as NULL. getIsFavorite never returns null, so
        // parameter 6 is always bound, with 0 for an unset flag.
        stmt.clearBindings();

        String godID = entity.getGodID();
        if (godID != null) {
            stmt.bindString(1, godID);
        }
 
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(2, musicUrl);
        }
 
        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(3, slokhaName);
        }
 
        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(4, slokhaNameEn);
        }
 
        Boolean isPlaying = entity.getIsPlaying();
        if (isPlaying != null) {
            stmt.bindLong(5, isPlaying ? 1L: 0L);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(6, isFavorite ? 1L: 0L);
        }
 
        String dynamicLink = entity.getDynamicLink();
        if (dynamicLink != null) {
            stmt.bindString(7, dynamicLink);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Slokha entity) {
        // Raw SQLiteStatement twin of the overload above; both must bind the same indices.
        stmt.clearBindings();

        String godID = entity.getGodID();
        if (godID != null) {
            stmt.bindString(1, godID);
        }
 
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(2, musicUrl);
        }
 
        String slokhaName = entity.getSlokhaName();
        if (slokhaName != null) {
            stmt.bindString(3, slokhaName);
        }
 
        String slokhaNameEn = entity.getSlokhaNameEn();
        if (slokhaNameEn != null) {
            stmt.bindString(4, slokhaNameEn);
        }
 
        Boolean isPlaying = entity.getIsPlaying();
        if (isPlaying != null) {
            stmt.bindLong(5, isPlaying ? 1L: 0L);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(6, isFavorite ? 1L: 0L);
        }
 
        String dynamicLink = entity.getDynamicLink();
        if (dynamicLink != null) {
            stmt.bindString(7, dynamicLink);
        }
    }

    @Override
    protected final void attachEntity(Slokha entity) {
        super.attachEntity(entity);
        // Without this the entity stays detached, and getGod, delete, update and refresh throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text column at offset + 3, not a numeric id.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public Slokha readEntity(Cursor cursor, int offset) {
        // Arguments follow the seven-argument Slokha constructor; any non-zero stored flag reads
        // as true.
        Slokha entity = new Slokha( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // godID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // slokhaName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // slokhaNameEn
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isPlaying
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isFavorite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // dynamicLink
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Slokha entity, int offset) {
        entity.setGodID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMusicUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSlokhaName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSlokhaNameEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsPlaying(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDynamicLink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Slokha entity, long rowId) {
        // rowId is ignored because the key is the English name the entity already carries, so
        // nothing needs writing back.
        return entity.getSlokhaNameEn();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Slokha entity) {
        if(entity != null) {
            return entity.getSlokhaNameEn();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Slokha entity) {
        // Dereferences the entity directly, so unlike getKey it needs a non-null argument.
        return entity.getSlokhaNameEn() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "slokhaList" to-many relationship of God. */
    public List<Slokha> _queryGod_SlokhaList(String godID) {
        // Only building the shared query is guarded. eq(null) is a placeholder that setParameter
        // fills with the real godID.
        synchronized (this) {
            if (god_SlokhaListQuery == null) {
                QueryBuilder<Slokha> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GodID.eq(null));
                god_SlokhaListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query for the calling thread, so setting its parameter does
        // not disturb other threads using the cached query.
        Query<Slokha> query = god_SlokhaListQuery.forCurrentThread();
        query.setParameter(0, godID);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Selects the slokha columns as T, then the God columns as T0, through a LEFT JOIN on
            // GOD_ID, so slokhas with no matching God still return. The string is cached and ends
            // in a space so callers can append a WHERE clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGodDao().getAllColumns());
            builder.append(" FROM SLOKHA T");
            builder.append(" LEFT JOIN GOD T0 ON T.\"GOD_ID\"=T0.\"GOD_ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Slokha loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed through, so a single load locks the identity scope itself;
        // loadAllDeepFromCursor passes false because it holds the lock for the whole loop.
        Slokha entity = loadCurrent(cursor, 0, lock);
        // God columns start right after this DAO's seven columns, so the God is read from cursor
        // index 7 on.
        int offset = getAllColumns().length;

        God god = loadCurrentOther(daoSession.getGodDao(), cursor, offset);
        entity.setGod(god);

        return entity;    
    }

    public Slokha loadDeep(String key) {
        // Fails unless the table has exactly one primary-key column. A null key returns null
        // without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."SLOKHA_NAME_EN"=?, so the one-element key array below fills the single
        // parameter.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    

    /** Reads all available rows from the given cursor and returns a list of new Slokha objects. */
    public List<Slokha> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Slokha> list = new ArrayList<Slokha>(count);
        
        // An empty cursor skips both the loop and the locking and yields an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // Locks the identity scope once for all rows and sizes it for count entries up
                // front, so each row loads with lock false. The finally block releases the lock
                // even if a row fails.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                list.add(loadCurrentDeep(cursor, false));
            } while (cursor.moveToNext());
            } finally {
            if (identityScope != null) {
                identityScope.unlock();
            }
         }
        }
        return list;
    }
    
    protected List<Slokha> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Slokha> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the deep SELECT's trailing space, so it must carry its
        // own keyword, such as "WHERE T.GOD_ID=?" with one selection argument;
        // loadDeepAllAndCloseCursor closes the cursor.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
