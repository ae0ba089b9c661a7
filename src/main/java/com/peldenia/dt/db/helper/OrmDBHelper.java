/*
 * An ORMLite helper for a separate database, "db_v2.db" at version 16, holding friend, patient and
 * patient-tag tables. getHelper returns one shared instance and stores the application context in
 * a static field, which the DAO accessors reuse to reach that instance. Any version change drops
 * all three tables and rebuilds them, so their cached rows are discarded. Friend lists pass
 * through distinctDoctorFriends, which keeps one entry per rid.
 */
package com.peldenia.dt.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.peldenia.dt.entities.orm.FriendItemEntity;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper{
    private static final String DATABASE_NAME = "db_v2.db";
    /**
     * Raising this triggers onUpgrade, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 16;//数据库变更
    /**
     * Overwritten by every getHelper call; the accessors below depend on it having been set.
     */
    private static Context mContext;
    private static OrmDBHelper instance ;
    /**
     * Public, so an instance can also be built without going through getHelper.
     */
    public OrmDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A SQLException is only printed. A failure partway leaves the later tables uncreated
        // while onCreate still returns normally.
        try {
            TableUtils.createTable(connectionSource, FriendItemEntity.class);
            TableUtils.createTable(connectionSource, PatientItem.class);
            TableUtils.createTable(connectionSource, PatientTagItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for tables that do not exist yet.
            TableUtils.dropTable(connectionSource, FriendItemEntity.class, true);
            TableUtils.dropTable(connectionSource, PatientItem.class, true);
            TableUtils.dropTable(connectionSource, PatientTagItem.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Rebuilds the now-empty schema. It runs even if a drop failed, because the exception was
        // caught above.
        onCreate(database,connectionSource);
    }

    public synchronized static OrmDBHelper getHelper(Context context) {
        // Set before the null check, so the stored context is refreshed on every call even when
        // the instance already exists.
        mContext = context.getApplicationContext();
        if(instance == null) {
            synchronized(OrmDBHelper.class) {
                if(instance == null)
                    instance = new OrmDBHelper(mContext);
            }
        }
        return instance;
    }

    public Dao<FriendItemEntity, Integer> getDoctorFriendsDao() {
        // Works through the shared instance rather than this, which relies on mContext having been
        // set by getHelper.
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        Dao<FriendItemEntity, Integer> friendItemEntities=null;
        try {
            // Stays null if getDao throws, so callers must handle a null DAO.
            friendItemEntities= ormDBHelper.getDao(FriendItemEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friendItemEntities;
    }

    public Dao<PatientItem, Integer> getPatientsDao() {
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        Dao<PatientItem, Integer> patientItems=null;
        try {
            patientItems= ormDBHelper.getDao(PatientItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return patientItems;
    }

    /**
     * Unlike the two accessors above, this one passes the SQLException to the caller.
     */
    public Dao<PatientTagItem, Integer> getPatientTagDao() throws SQLException {
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        return ormDBHelper.getDao(PatientTagItem.class);
    }

    public List<FriendItemEntity> getDoctorFriendList() {
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        List<FriendItemEntity> friendItemEntities=null;
        try {
            // On failure the list stays null, and distinctDoctorFriends turns that into an empty
            // list.
            friendItemEntities= ormDBHelper.getDao(FriendItemEntity.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return distinctDoctorFriends(friendItemEntities);
    }

    public List<FriendItemEntity> getDoctorFriendListByGroupRid(String groupRid) {
        // A null or empty groupRid means no filter, returning all friends.
        if (TextUtils.isEmpty(groupRid)) {
            return getDoctorFriendList();
        }
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        List<FriendItemEntity> friendItemEntities=null;
        try {
            QueryBuilder<FriendItemEntity, Integer> builder=ormDBHelper.getDoctorFriendsDao().queryBuilder();
            // This removes only fully identical rows, so the rid-based dedupe below is still
            // needed.
            builder.distinct();
            // "groupRid" must match the column name ORMLite uses for FriendItemEntity.
            friendItemEntities=builder.where().eq("groupRid", groupRid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return distinctDoctorFriends(friendItemEntities);
    }

    /**
     * 去重,保证每个rid只有一个和他对应的好友信息
     * @param friendItemEntities
     * @return
     */
    private List<FriendItemEntity> distinctDoctorFriends(List<FriendItemEntity> friendItemEntities){
        // A later row with the same rid replaces an earlier one, so the last in query order wins.
        // For example, rids A1, B, A2 give B and A2. The output order follows HashMap iteration,
        // not query order.
        List<FriendItemEntity> newList=new ArrayList<>();
        if(friendItemEntities!=null){
            Map<String,FriendItemEntity> map=new HashMap<>();
            for(FriendItemEntity doctorFriendsEntity:friendItemEntities){
                map.put(doctorFriendsEntity.getRid(),doctorFriendsEntity);
            }
            for (Map.Entry<String,FriendItemEntity> entry : map.entrySet()) {
                newList.add(entry.getValue());
            }
        }
        return newList;
    }

    public int clearDoctorFriends() {
        OrmDBHelper ormDBHelper=OrmDBHelper.getHelper(mContext);
        int deleteNum=-1;
        try {
            // Returns the count clearTable reports, or -1 when it threw.
            deleteNum=TableUtils.clearTable(ormDBHelper.getConnectionSource(),FriendItemEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleteNum;
    }

}
