/*
 * Gives greenDAO a session that has one DAO, for SampleDateTimeTable. The constructor clones that
 * DAO's config from the shared map and gives the clone its own identity scope. It then registers
 * the DAO, so the generic session methods can find it by entity class. clear() empties that
 * identity-scope cache.
 */
package com.prilarix.calrevio.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mDaoConfig;
    private final SampleDateTimeDao sampleDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set on the next line belongs to this
        // session and not to the shared map entry.
        mDaoConfig = daoConfigMap.get(SampleDateTimeDao.class).clone();
        mDaoConfig.initIdentityScope(type);
        sampleDao = new SampleDateTimeDao(mDaoConfig, this);
        // Registering under the entity class lets AbstractDaoSession route insert, load and
        // similar calls for SampleDateTimeTable objects to sampleDao.
        registerDao(SampleDateTimeTable.class, sampleDao);
    }

    public void clear() {
        mDaoConfig.getIdentityScope().clear();
    }

    public SampleDateTimeDao getSampleDao() {
        return sampleDao;
    }
}
