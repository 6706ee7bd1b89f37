/*
 * Builds the session's four DAOs from per-class configs and registers each one under its entity
 * class, so the session can send entity calls to the right DAO. Each config is cloned before its
 * identity scope is set, which keeps this session's cached entities apart from any other session
 * built from the same map. clear detaches every cached entity, and later loads then go back to the
 * database.
 */
package com.pelnomex.devotionalv2.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the master's config and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final SlokhaDao slokhaDao;
    private final GodDao godDao;
    private final ReminderDao reminderDao;
    private final MusicItemDao musicItemDao;

    /**
     * The map must hold a config for each of the four DAO classes; if one is absent, the get
     * inside config returns null and the clone throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        slokhaDao = new SlokhaDao(config(daoConfigMap, SlokhaDao.class, type), this);
        godDao = new GodDao(config(daoConfigMap, GodDao.class, type), this);
        reminderDao = new ReminderDao(config(daoConfigMap, ReminderDao.class, type), this);
        musicItemDao = new MusicItemDao(config(daoConfigMap, MusicItemDao.class, type), this);

        // Registering each DAO is what lets getAllDaos in clear reach it.
        registerDao(Slokha.class, slokhaDao);
        registerDao(God.class, godDao);
        registerDao(Reminder.class, reminderDao);
        registerDao(MusicItem.class, musicItemDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /** Empties every identity scope, so later loads read fresh entities. */
    public void clear() {
        for (AbstractDao<?, ?> dao : getAllDaos()) {
            dao.detachAll();
        }
    }

    public SlokhaDao getSlokhaDao() {
        return slokhaDao;
    }

    public GodDao getGodDao() {
        return godDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

    public MusicItemDao getMusicItemDao() {
        return musicItemDao;
    }
}
