/*
 * Keeps the logged-in user's contacts, patients and doctor friends, together with their groups, in
 * two local SQLite tables: a group table and a person table. It writes entity objects into rows
 * and reads rows back into entities. Each instance captures the current user's id at construction,
 * and most reads and writes filter on it, so several accounts' rows can share one database. A
 * person gets one person row per group they belong to, and some queries fold those rows by rid.
 * The group ids -1, -2 and -3 mark unassigned, stranger and blacklisted rows. The static
 * createTable must have run before any instance method touches the tables.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.DoctorFriendEntity;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.entities.GroupIdsEntity;
import com.peldenia.dt.entities.GroupItemEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.orm.FriendItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者信息的CURD对象
 */
public class PatientDao {
    // 患者表字段
    private static final String PATIENT_ID = "_id"; // 主键
    /**
     * Each insert fills this column from the user_id field, and nearly every where clause in both
     * tables compares against it. Rows of different accounts can therefore coexist, and methods
     * that leave this condition out reach every account's rows.
     */
    private static final String USER_ID = "user_id"; // 患者--所属医生Id
    private static final String PATINET_REVISIT_REMARK = "revisit_remark";
    private static final String TAG = PatientDao.class.getSimpleName();
    private static final String PATIENT_TIME = "time"; // 时间
    private static final String PATIENT_RID = "rid";
    private static final String PATIENT_RELAID = "relaid";
    private static final String PATIENT_TITLE = "title"; // 称谓
    private static final String PATIENT_NAME = "name"; // 患者名字
    private static final String PATIENT_NAME_FIRST_CHAR = "name_pinyin_first_char"; // 名字的第一个字母
    private static final String PATIENT_NAME_PINYIN = "name_pinyin"; // 名字的拼音
    private static final String PATIENT_PHOTO = "photo"; // 患者头像
    /**
     * The appointment and revisit memo ids below are the keys that updatePatientGroupByMome and
     * deletePatientServiceByMemoId use to find service rows. Those methods pick one of the two
     * columns from an int argument, 1 for the appointment column and otherwise the revisit one.
     */
    private static final String PATIENT_DEPA_MEMOS_ID = "dape_memos_id"; // 就诊预约备忘录id
    private static final String PATIENT_REVISIT_MEMOS_ID = "revisit_memos_id"; // 随访服务备忘录id
    /**
     * patientQueryServiceByName compares this column, or the revisit type column below, with a
     * fixed text label to pick rows of one service kind.
     */
    private static final String PATIENT_DAPE_TYPE = "dape_type"; // 就诊预约--预约名称
    private static final String PATIENT_REVISIT_TYPE = "revisit_type"; // 随访服务--服务项目
    private static final String PATIENT_DAPE_STATUS = "dape_status"; // 就诊预约--就诊状态
    private static final String PATIENT_DAPE_DESCRIPTION = "dape_description"; // 就诊预约--描述
    private static final String PATIENT_REVISIT_STATUS = "revisit_status"; // 随访服务--结果
    private static final String PATINET_REVISIT_DESCRIPTION = "revisit_description"; // 随访服务--描述
    private static final String PATIENT_DAPE_DATE = "dape_date"; // 预约复诊--日期
    private static final String PATIENT_DAPE_INTERVAL = "dape_interval"; // 就诊预约--时段
    private static final String PATIENT_REVISIT_DATE = "revisit_date"; // 随访服务--服务时间
    private static final String PATIENT_REVISIT_INTERVAL = "revisit_interval"; // 随访服务--时段
    /**
     * group_id is declared VARCHAR, so the integers -1, -2 and -3 that some methods put through
     * ContentValues are stored as text because of SQLite's column affinity. Writing -1 therefore
     * reads back through getString as "-1" and matches the string "-1" used as a where argument.
     */
    private static final String PATIENT_GROUP_ID = "group_id"; // 分组id
    private static final String PATIENT_GROUP_NAME = "group_name"; // 分组名称
    // 是否是患者
    public static final String PATIENT_TYPE = "1";
    // 是否是医生
    public static final String DOCTOR_TYPE = "2";
    /**
     * Holds PATIENT_TYPE "1" or DOCTOR_TYPE "2" and separates patient rows from doctor-friend
     * rows. Almost every read filters on it, so a row written with the wrong type never shows up
     * in the other list.
     */
    private static final String PATIENT_GROUP_TYPE = "group_type"; //患者/医生好友分组
    private static final String PATIENT_DOCTORUSERID = "doctoruserid";//doctoruserid
    private static final String PATIENT_HOSPNAME = "hospname"; //hospname
    private static final String PATIENT_DEPTNAME = "depatname"; //depatname
    /**
     * The message count is stored as text and read back with getString, so it is never summed or
     * compared numerically in SQL here.
     */
    private static final String PATIENT_DOCTOR_MESSAGE_COUNT = "doctor_message_count"; //doctor_message_count
    private static final String PATIENT_DOCTOR_MESSAGE_DESC = "doctor_message_desc"; //doctor_message_desc
    private static final String PATIENT_AGE = "patientAge";
    private static final String PATIENT_SEX = "patientSex";
    private static final String PATIENT_REMARK = "patientRemark"; //患者备注
    /**
     * "1" is the is_service value written for ordinary contacts. patientSavePatientService writes
     * "2" instead, and reads choose one set or the other by binding one of these literals.
     * saveBlackList writes neither, so its rows hold NULL, and no equality test on this column
     * matches them.
     */
    private static final String isService = "1"; //是否是正式服务关系
    private static final String IS_SERVICE = "isServicie"; //字段上次是否是服务关系
    private static final String PATIENT_AGENTID = "agentid";  //患者关注注码

    /**
     * Same column name as PATINET_REVISIT_REMARK, so the two constants are interchangeable.
     * createTable, patientSavePatientService, updatePatientGroupByMome and the service queries use
     * this name.
     */
    private static final String PATIENT_REVISIT_REMARK = PATINET_REVISIT_REMARK;

    // 患者分组表
    private static final String GROUP_TABLE = "patient_group"; // 患者分组表名
    private static final String GROUP_ID = "_id"; // 主键
    /**
     * The group's own id as carried by GroupItemEntity, distinct from the autoincrement _id.
     * groupDelete and groupUpdate match on it, and person rows store it in group_id to reference
     * the group. Nothing makes it unique, so saving the same rid twice yields two group rows that
     * later update and delete together.
     */
    private static final String GROUP_RID = "rid"; // 分组 的id
    private static final String GROUP_NAME = "groupname"; // 分组 的名称
    /**
     * Stored as INTEGER from item.getNum() and read with getInt. The person table is not
     * consulted, so this count stays whatever the caller last wrote.
     */
    private static final String GROUP_COUNT = "group_count"; // 分组下的患者数量
    /**
     * Stored as INTEGER. groupQueryAll sets it to 1 on the two entries it adds in memory.
     */
    private static final String GROUP_IS_SYSTEM = "group_is_system"; // 是否系统分组
    /**
     * Despite the GROUP_ prefix, this is the person table: every contact, stranger, blacklisted
     * and service row lives here.
     */
    private static final String GROUP_PERSON = "patient_person"; // 患者表名
    /**
     * The group table's type column holds the same "1"/"2" values as the person table's
     * group_type. groupQueryAll filters groups by the instance's type through it.
     */
    private static final String GROUP_TYPE = "type";

    /**
     * Fixed at construction. Only groupQueryAll, saveBlackList and patientDeleteAll read it. Other
     * methods take their own type argument, which may differ from this one, and
     * groupByPatientFriendShowItemEntity mixes both: groups follow this field, people follow its
     * argument.
     */
    private String type = null;
    private DbHelper mDbHelper = null; // db操作对象
    /**
     * Both handles are fetched once in the constructor and never refreshed. Only some methods test
     * isOpen first: saveGroup, groupUpdate, groupQueryAll, the FriendItemEntity patientSave and
     * patientDeleteAll. isClose reports the state of both handles.
     */
    private SQLiteDatabase dbWrit = null; // db写对象
    private SQLiteDatabase dbRead = null; // db读对象
    private String user_id = null; // 用户id

    public PatientDao(Context context,String type) {
        // getLoginUser must return a logged-in user here. The id is copied once, so an instance
        // built before an account switch keeps reading and writing the earlier account's rows
        // until it is rebuilt.
        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
        user_id = userEntity.getUserid();
        // DbHelper.getInstance is given the context and both handles come from the helper it
        // returns. Its database must already contain the tables from createTable.
        mDbHelper = DbHelper.getInstance(context);
        dbWrit = mDbHelper.getWritableDatabase();
        dbRead = mDbHelper.getReadableDatabase();
        this.type = type;
    }

    /**
     * 创建医生患者表
     *
     * @param db      数据库
     */
    public static void createTable(SQLiteDatabase db) {
        // The group table ends with user_id so groups are per account. GROUP_RID is plain VARCHAR
        // with no unique constraint.
        String sql_group = "CREATE TABLE IF NOT EXISTS " + GROUP_TABLE + " ("
                + GROUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + GROUP_RID
                + " VARCHAR," + GROUP_NAME + " VARCHAR," + GROUP_TYPE
                + " VARCHAR," + GROUP_COUNT + " INTEGER," + GROUP_IS_SYSTEM + " INTEGER,"+USER_ID+" VARCHAR)";
        db.execSQL(sql_group);
        // The person table's only key is the autoincrement _id. rid is not unique, so one person
        // has as many rows as group memberships, plus separate service, stranger or blacklist
        // rows. Every column, including group_id and the message count, is VARCHAR.
        String sql_patient = "CREATE TABLE IF NOT EXISTS " + GROUP_PERSON + " ("
                + PATIENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + USER_ID + " VARCHAR,"
                + PATIENT_TIME + " VARCHAR,"
                + PATIENT_RID + " VARCHAR,"
                + PATIENT_TITLE + " VARCHAR,"
                + PATIENT_NAME + " VARCHAR,"
                + PATIENT_NAME_PINYIN + " VARCHAR,"
                + PATIENT_NAME_FIRST_CHAR + " VARCHAR,"
                + PATIENT_RELAID + " VARCHAR,"
                + PATIENT_PHOTO + " VARCHAR,"
                + PATIENT_GROUP_ID + " VARCHAR,"
                + PATIENT_GROUP_NAME + " VARCHAR,"
                + PATIENT_DEPA_MEMOS_ID + " VARCHAR,"
                + PATIENT_REVISIT_MEMOS_ID + " VARCHAR,"
                + PATIENT_DAPE_TYPE + " VARCHAR,"
                + PATIENT_REVISIT_TYPE + " VARCHAR,"
                + PATIENT_DAPE_STATUS + " VARCHAR,"
                + PATIENT_DAPE_DESCRIPTION + " VARCHAR,"
                + PATINET_REVISIT_DESCRIPTION + " VARCHAR,"
                + PATIENT_REVISIT_STATUS + " VARCHAR,"
                + PATIENT_DAPE_DATE + " VARCHAR,"
                + PATIENT_DAPE_INTERVAL + " VARCHAR,"
                + PATIENT_GROUP_TYPE + " VARCHAR,"
                + PATIENT_REVISIT_DATE + " VARCHAR,"
                + PATIENT_REVISIT_INTERVAL + " VARCHAR,"
                + PATIENT_AGENTID + " VARCHAR,"
                + PATIENT_DOCTORUSERID + " VARCHAR,"
                + PATIENT_HOSPNAME + " VARCHAR,"
                + PATIENT_DEPTNAME + " VARCHAR,"
                + PATIENT_DOCTOR_MESSAGE_COUNT + " VARCHAR,"
                + PATIENT_DOCTOR_MESSAGE_DESC + " VARCHAR,"
                + PATIENT_AGE + " VARCHAR,"
                + PATIENT_SEX + " VARCHAR,"
                + PATIENT_REMARK + " VARCHAR,"
                + IS_SERVICE + " VARCHAR,"
                + PATIENT_REVISIT_REMARK + " VARCHAR"
                + ")";
        db.execSQL(sql_patient);
    }

    /**
     * 删除表
     *
     * @param db
     */
    public static void dropTable(SQLiteDatabase db) {
        // Drops the group table, then the person table. IF EXISTS lets this succeed when either is
        // missing, and all stored rows of every account are lost until createTable runs again.
        String sql_group = "DROP TABLE IF EXISTS " + GROUP_TABLE;
        db.execSQL(sql_group);
        String sql_patient = "DROP TABLE IF EXISTS " + GROUP_PERSON;
        db.execSQL(sql_patient);
    }

    /**
     * 保存患者分组
     *
     * @return
     */
    public long saveGroup(GroupItemEntity item) {
        // Returns the new row id from insert. It returns -1 when the write handle is null or
        // closed, and insert itself also returns -1 on failure. No existing row is checked, so
        // repeated calls with the same rid add duplicates.
        long status = -1;
        if (dbWrit != null) {
            if (dbWrit.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put(GROUP_RID, item.getRid());
                cv.put(GROUP_NAME, item.getGroupname());
                cv.put(GROUP_TYPE, item.getType());
                cv.put(GROUP_COUNT, item.getNum());
                cv.put(USER_ID, user_id);
                cv.put(GROUP_IS_SYSTEM, item.getIssystem());
                status = dbWrit.insert(GROUP_TABLE, null, cv);
            }
        }
        return status;
    }
    /**
     * Delete患者分组
     *
     * @param item
     * @return
     */
    public long groupDelete(GroupItemEntity item) {
        long status = -1;
        // Removes every group row with this rid for the current user and returns the count
        // removed. Person rows that reference the group keep their group_id and group_name until
        // something like patientDelete or updatePatientGroup changes them.
        status = dbWrit.delete(GROUP_TABLE, GROUP_RID + " = ? and " + USER_ID
                + " = ?", new String[]{item.getRid(), user_id});
        return status;
    }

    /**
     * 清空分组
     *
     * @param type
     * @return
     */
    public long groupDeleteAll(String type) {
        long status = -1;
        // type must be non-null because equals is called on it. Both branches issue the same
        // delete, which removes all of the current user's groups of the given type, and the count
        // removed is returned.
        if (type.equals("2")) {
            status = dbWrit.delete(GROUP_TABLE,
                    GROUP_TYPE + " = ? and " + USER_ID + " = ?", new String[]{type, user_id});
        } else {
            status = dbWrit.delete(GROUP_TABLE,
                    GROUP_TYPE + " = ? and " + USER_ID + " = ?", new String[]{type, user_id});
        }
        return status;
    }

    /**
     * 修改分组
     *
     * @param item
     * @return
     */
    public long groupUpdate(GroupItemEntity item) {
        // Only the name and count change. rid, type and the system flag stay as they were. Person
        // rows keep their old group_name, and updatePatientGroupName rewrites those separately.
        long status = -1;
        if (dbWrit != null) {
            if (dbWrit.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put(GROUP_NAME, item.getGroupname());
                cv.put(GROUP_COUNT, item.getNum());
                status = dbWrit.update(GROUP_TABLE, cv, GROUP_RID + " = ? and " + USER_ID + " = ?",
                        new String[]{item.getRid(), user_id});
            }
        }
        return status;
    }

    /**
     * 查询全部分组
     *
     * @return
     */
    public List<GroupItemEntity> groupQueryAll() {
        // Returns null, not an empty list, when the read handle is null or closed. Otherwise the
        // list holds two fixed entries followed by the stored groups in the order SQLite returns
        // them, since no ordering is requested.
        List<GroupItemEntity> groupItemsLocal = null;
        if (dbRead != null) {
            if (dbRead.isOpen()) {
                List<GroupItemEntity> items = new ArrayList<GroupItemEntity>();
                // Groups are filtered by the type fixed at construction and the current user, not
                // by any argument.
                Cursor cursor = dbRead.query(GROUP_TABLE, null, GROUP_TYPE + " = ? and "
                        + USER_ID + " = ?", new String[]{type,user_id}, null, null, null, null);
                while (cursor.moveToNext()) {
                    GroupItemEntity item = new GroupItemEntity();

                    item.setRid(cursor.getString(cursor.getColumnIndex(GROUP_RID)));
                    item.setGroupname(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                    item.setType(cursor.getString(cursor.getColumnIndex(GROUP_TYPE)));
                    item.setNum(cursor.getInt(cursor.getColumnIndex(GROUP_COUNT)));
                    item.setIssystem(cursor.getInt(cursor.getColumnIndex(GROUP_IS_SYSTEM)));
                    items.add(item);
                }
                // The cursor is closed before the in-memory entries are built. Nothing after this
                // point touches the database.
                cursor.close();
                groupItemsLocal = new ArrayList<GroupItemEntity>();
                // The first added entry is the "all groups" choice with an empty rid. Passing its
                // rid to patientQueryAllByGroup selects that method's unfiltered branch, because
                // TextUtils.isEmpty("") is true.
                GroupItemEntity entityGroup = new GroupItemEntity();
                entityGroup.setGroupname("全部分组");
                entityGroup.setRid("");
                entityGroup.setIssystem(1);
                // Both added entries carry type "2" and the system flag 1, whatever type this
                // instance was built with.
                entityGroup.setType("2");
                groupItemsLocal.add(entityGroup);


                // The second added entry is the "unassigned" choice with rid "-1". That equals the
                // group_id stored for people saved without a group, so queries and loops comparing
                // group ids against it find those rows.
                GroupItemEntity entityGroup1 = new GroupItemEntity();
                entityGroup1.setGroupname("未分组");
                entityGroup1.setRid("-1");
                entityGroup1.setIssystem(1);
                entityGroup1.setType("2");
                groupItemsLocal.add(entityGroup1);

                // Stored groups follow the two added entries. A caller that indexes this list sees
                // position 0 as "all" and position 1 as "unassigned" whenever the database is
                // open.
                groupItemsLocal.addAll(items);
            }
        }
        return groupItemsLocal;
    }


    /**
     * 保存陌生人
     *
     * @return
     */
    public long saveStrangsPerson(FriendItemEntity item) {
        // Stranger rows go into group -2 with the stranger label, type DOCTOR_TYPE and is_service
        // "1". The ordinary type-2 queries include them, doctorQueryAll leaves them out by group
        // id, and getStrangsPersonAll reads them back keyed by doctor user id. No duplicate check
        // is made, and the insert's row id or -1 is returned.
        long status = -1;

        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_GROUP_ID, -2);
        cv.put(PATIENT_GROUP_NAME, "陌生人");
        cv.put(PATIENT_GROUP_TYPE, DOCTOR_TYPE);
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(IS_SERVICE, isService);
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * Same columns and reserved values as the FriendItemEntity overload, taken from a
     * FriendShowItemEntity.
     */
    public long saveStrangsPerson(FriendShowItemEntity item) {
        long status = -1;

        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_GROUP_ID, -2);
        cv.put(PATIENT_GROUP_NAME, "陌生人");
        cv.put(PATIENT_GROUP_TYPE, DOCTOR_TYPE);
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(IS_SERVICE, isService);
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * 屏蔽名单
     *
     * @param item FriendItemEntity
     *
     * @return
     */
    public long saveBlackList(FriendItemEntity item) {
        // Blacklisted rows go into group -3 under the instance's type and carry no is_service
        // value. Every query that requires is_service "1" or "2" skips them. getBlackListAll and
        // the name searches, which do not test is_service, return them.
        long status = -1;

        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_GROUP_ID, -3);
        cv.put(PATIENT_GROUP_NAME, "黑名单");
        cv.put(PATIENT_GROUP_TYPE, type);
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * 保存患者 .
     *
     * @return
     */
    public long patientSave(FriendItemEntity item, String type) {
        // Returns -1 if the write handle is null or closed. It returns the insert's row id when
        // the person has no group ids, and 1 after writing one row per group id. getGroupids must
        // be non-null.
        long status = -1;
        if (dbWrit != null) {
            if (dbWrit.isOpen()) {
                // An empty group list yields a single row in the unassigned group -1, labelled as
                // a doctor friend or as a patient according to type.
                if (item.getGroupids().size() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put(USER_ID, user_id);
                    cv.put(PATIENT_RID, item.getRid());
                    cv.put(PATIENT_TITLE, item.getTitle());
                    cv.put(PATIENT_NAME, item.getName());
                    cv.put(PATIENT_PHOTO, item.getPhoto());
                    cv.put(PATIENT_RELAID, item.getRelaid());
                    cv.put(PATIENT_TIME, item.getTime());
                    cv.put(PATIENT_GROUP_ID, -1);
                    cv.put(PATIENT_AGE, item.getAge());
                    cv.put(PATIENT_SEX, item.getSex());
                    cv.put(PATIENT_REMARK, item.getRemark());
                    cv.put(IS_SERVICE, isService);
                    cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
                    cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
                    cv.put(PATIENT_GROUP_TYPE, type);
                    cv.put(PATIENT_AGENTID, item.getAgentid());
                    // type must be non-null. Only DOCTOR_TYPE rows get hospital, department and
                    // doctor user id, and the doctor-friend label. Any other value gets the
                    // patient label.
                    if (type.equals(DOCTOR_TYPE)) {
                        cv.put(PATIENT_HOSPNAME, item.getHospname());
                        cv.put(PATIENT_DEPTNAME, item.getDeptname());
                        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
                        cv.put(PATIENT_GROUP_NAME, "医生好友");
                    } else {
                        cv.put(PATIENT_GROUP_NAME, "我的患者");
                    }
                    status = dbWrit.insert(GROUP_PERSON, null, cv);
                } else {
                    // Each group entry becomes its own row with the same personal data. For
                    // example, group ids ["", "7"] produce two rows: one in group -1 with the
                    // default label, and one in group "7" whose name comes from the group table.
                    for (GroupIdsEntity groupIdsEntity : item.getGroupids()) {
                        ContentValues cv = new ContentValues();
                        // An empty group id is treated like having no group: the row goes to -1
                        // with the same default label as the single-row branch.
                        if (TextUtils.isEmpty(groupIdsEntity.getGroupid())) {
                            cv.put(USER_ID, user_id);
                            cv.put(PATIENT_RID, item.getRid());
                            cv.put(PATIENT_NAME, item.getName());
                            cv.put(PATIENT_TITLE, item.getTitle());
                            cv.put(PATIENT_PHOTO, item.getPhoto());
                            cv.put(PATIENT_RELAID, item.getRelaid());
                            cv.put(PATIENT_TIME, item.getTime());
                            cv.put(PATIENT_GROUP_ID, -1);
                            cv.put(PATIENT_GROUP_TYPE, type);
                            cv.put(PATIENT_AGENTID, item.getAgentid());
                            cv.put(PATIENT_AGE, item.getAge());
                            cv.put(PATIENT_SEX, item.getSex());
                            cv.put(PATIENT_REMARK, item.getRemark());
                            cv.put(IS_SERVICE, isService);
                            cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
                            cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
                            if (type.equals(DOCTOR_TYPE)) {
                                cv.put(PATIENT_HOSPNAME, item.getHospname());
                                cv.put(PATIENT_DEPTNAME, item.getDeptname());
                                cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
                                cv.put(PATIENT_GROUP_NAME, "医生好友");
                            } else {
                                cv.put(PATIENT_GROUP_NAME, "我的患者");
                            }
                            // The row ids from the inserts in this loop are not collected. The
                            // method's result is set to 1 after the loop whatever the inserts
                            // returned.
                            dbWrit.insert(GROUP_PERSON, null, cv);
                        } else {
                            cv.put(USER_ID, user_id);
                            cv.put(PATIENT_RID, item.getRid());
                            cv.put(PATIENT_TITLE, item.getTitle());
                            cv.put(PATIENT_NAME, item.getName());
                            cv.put(PATIENT_PHOTO, item.getPhoto());
                            cv.put(PATIENT_RELAID, item.getRelaid());
                            cv.put(PATIENT_TIME, item.getTime());
                            cv.put(PATIENT_GROUP_ID, groupIdsEntity.getGroupid());
                            cv.put(PATIENT_AGE, item.getAge());
                            cv.put(PATIENT_SEX, item.getSex());
                            cv.put(PATIENT_REMARK, item.getRemark());
                            cv.put(IS_SERVICE, isService);
                            cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
                            cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
                            // groupQueryAll runs once per group entry, querying the group table
                            // again on every pass. The name comes from the entry whose rid equals
                            // this group id. If none matches, group_name is never put and the
                            // column stays NULL.
                            List<GroupItemEntity> groups = groupQueryAll();
                            for (GroupItemEntity gitem : groups) {
                                if (gitem.getRid().equals(groupIdsEntity.getGroupid())) {
                                    cv.put(PATIENT_GROUP_NAME, gitem.getGroupname());
                                }
                            }
                            cv.put(PATIENT_GROUP_TYPE, type);
                            cv.put(PATIENT_AGENTID, item.getAgentid());
                            // In this branch doctor rows get the hospital, department and doctor
                            // user id, but not the doctor-friend label. Their group name comes
                            // only from the lookup above.
                            if (type.equals(DOCTOR_TYPE)) {
                                cv.put(PATIENT_HOSPNAME, item.getHospname());
                                cv.put(PATIENT_DEPTNAME, item.getDeptname());
                                cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
                            }
                            dbWrit.insert(GROUP_PERSON, null, cv);
                        }
                    }
                    // 1 signals that the multi-group branch ran, not how many rows were inserted.
                    status = 1;
                }
            }
        }
        return status;
    }

    /**
     * 保存患者--所有
     *
     * @return
     */
    public long patientSave(FriendShowItemEntity item, String type) {

        // Unlike the FriendItemEntity overload, this puts no group_id, so the row's group id is
        // NULL. It matches no group comparison in SQL, and doctorQueryAll's "!= -2" test excludes
        // it too. There is no open check, and the insert's row id is returned.
        long status;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_TIME, item.getTime());
        cv.put(PATIENT_AGE, item.getAge());
        cv.put(PATIENT_SEX, item.getSex());
        cv.put(PATIENT_REMARK, item.getRemark());
        cv.put(IS_SERVICE, isService);
        cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
        cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
        cv.put(PATIENT_GROUP_TYPE, type);
        cv.put(PATIENT_AGENTID, item.getAgentid());
        if (type.equals(DOCTOR_TYPE)) {
            cv.put(PATIENT_HOSPNAME, item.getHospname());
            cv.put(PATIENT_DEPTNAME, item.getDeptname());
            cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
            cv.put(PATIENT_GROUP_NAME, "医生好友");
        } else {
            cv.put(PATIENT_GROUP_NAME, "我的患者");
        }
        status = dbWrit.insert(GROUP_PERSON, null, cv);

        return status;
    }

    /**
     * 修改联系人姓名拼音
     *
     * @param item
     * @param type    患者好友或医生好友的type
     */
    public void patientUpdatePinyin(FriendItemEntity item, String type) {
        // The row is matched by rid and group type only, with no user id condition. Rows of the
        // same rid under every account on the device get the new pinyin. The update count is
        // discarded.
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
        cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());

        String where = PATIENT_RID + " = ? and "
                + PATIENT_GROUP_TYPE + " = ?";

        String[] whereArgs = new String[]{item.getRid(), type};

        dbWrit.update(GROUP_PERSON, cv, where, whereArgs);
    }

    /**
     * 保存患者
     *
     * @return
     */
    public long patientSaveOnAll(FriendShowItemEntity item) {
        // Copies nearly every column, including appointment and revisit details and the group id,
        // name and type taken from the item. No type argument is involved. The doctor message
        // columns are not written. is_service is "1", so the ordinary queries return the row.
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_TIME, item.getTime());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_GROUP_TYPE, item.getGroupType());
        cv.put(PATIENT_DAPE_TYPE, item.getDapeType());
        cv.put(PATIENT_REVISIT_TYPE, item.getRevisitType());
        cv.put(PATIENT_DAPE_STATUS, item.getDapeStatus());
        cv.put(PATIENT_DAPE_DESCRIPTION, item.getDapeDescription());
        cv.put(PATIENT_REVISIT_STATUS, item.getRevisitStatus());
        cv.put(PATINET_REVISIT_DESCRIPTION, item.getRevisitDescription());
        cv.put(PATIENT_DEPA_MEMOS_ID, item.getDapeMemosid());
        cv.put(PATIENT_REVISIT_MEMOS_ID, item.getRevisitMemosid());
        cv.put(PATIENT_DAPE_DATE, item.getDapeDate());
        cv.put(PATIENT_DAPE_INTERVAL, item.getDapeinterval());
        cv.put(PATIENT_REVISIT_DATE, item.getRevisitDate());
        cv.put(PATIENT_REVISIT_INTERVAL, item.getRevisitInterval());
        cv.put(PATIENT_AGENTID, item.getAgentid());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_DEPTNAME, item.getDeptname());
        cv.put(PATIENT_AGE, item.getAge());
        cv.put(PATIENT_SEX, item.getSex());
        cv.put(PATIENT_REMARK, item.getRemark());
        cv.put(IS_SERVICE, isService);
        cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
        cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * doctorSaveOnAll
     *
     * @param item FriendShowItemEntity
     *
     * @return
     */
    public long doctorSaveOnAll(FriendShowItemEntity item) {
        // Writes the doctor columns and message fields but no appointment or revisit columns.
        // Group id, name and type come from the item, and is_service is "1".
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_TIME, item.getTime());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_GROUP_TYPE, item.getGroupType());
        cv.put(PATIENT_AGENTID, item.getAgentid());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_DEPTNAME, item.getDeptname());
        cv.put(PATIENT_DOCTOR_MESSAGE_COUNT, item.getDoctorMessageCount());
        // Concatenating with "" turns a null description into the four-letter string "null". Such
        // a row reads back "null", which TextUtils.isEmpty does not treat as empty.
        cv.put(PATIENT_DOCTOR_MESSAGE_DESC, "" + item.getDoctorMessageDesc());
        cv.put(PATIENT_AGE, item.getAge());
        cv.put(PATIENT_SEX, item.getSex());
        cv.put(PATIENT_REMARK, item.getRemark());
        cv.put(IS_SERVICE, isService);
        cv.put(PATIENT_NAME_PINYIN, item.getPinYin());
        cv.put(PATIENT_NAME_FIRST_CHAR, item.getFirstChar());
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }


    /**
     * 保存患者 --- 保存随访服务
     *
     * @return
     */
    public long patientSavePatientService(FriendShowItemEntity item) {


        // Marks the row with is_service "2". It then appears in patientQueryServicePatientAll, and
        // updatePatientGroupByMome, deltetPatientService and deletePatientServiceByMemoId act on
        // it, while the queries that require "1" skip it. Searches without an is_service
        // condition, such as patientQueryByName, return it alongside ordinary rows.
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_TIME, item.getTime());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_GROUP_TYPE, item.getGroupType());
        cv.put(PATIENT_DAPE_TYPE, item.getDapeType());
        cv.put(PATIENT_REVISIT_TYPE, item.getRevisitType());
        cv.put(PATIENT_DAPE_STATUS, item.getDapeStatus());
        cv.put(PATIENT_DAPE_DESCRIPTION, item.getDapeDescription());
        cv.put(PATIENT_REVISIT_STATUS, item.getRevisitStatus());
        cv.put(PATINET_REVISIT_DESCRIPTION, item.getRevisitDescription());
        cv.put(PATIENT_DEPA_MEMOS_ID, item.getDapeMemosid());
        cv.put(PATIENT_REVISIT_MEMOS_ID, item.getRevisitMemosid());
        cv.put(PATIENT_DAPE_DATE, item.getDapeDate());
        cv.put(PATIENT_DAPE_INTERVAL, item.getDapeinterval());
        cv.put(PATIENT_REVISIT_DATE, item.getRevisitDate());
        cv.put(PATIENT_REVISIT_INTERVAL, item.getRevisitInterval());
        cv.put(PATIENT_AGENTID, item.getAgentid());
        cv.put(PATIENT_AGE, item.getAge());
        cv.put(PATIENT_SEX, item.getSex());
        cv.put(PATIENT_REMARK, item.getRemark());
        cv.put(IS_SERVICE, "2");
        cv.put(PATIENT_REVISIT_REMARK, item.getRevisitRemark());
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * 保存患者
     *
     * @return
     */
    public long patientSave(FriendShowItemEntity item) {


        // A shorter insert: no time, department, pinyin or first letter, so those columns stay
        // NULL. Group id, name and type come from the item, and is_service is "1".
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_GROUP_TYPE, item.getGroupType());
        cv.put(PATIENT_AGENTID, item.getAgentid());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(PATIENT_AGE, item.getAge());
        cv.put(PATIENT_SEX, item.getSex());
        cv.put(PATIENT_REMARK, item.getRemark());
        cv.put(IS_SERVICE, isService);

        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }

    /**
     * 陌生人加入到--医生朋友
     *
     * @return
     */
    public long patientStrangsFromFriend(FriendShowItemEntity item) {


        // Inserts a new doctor-friend row in group -1 with type "2". Any stranger row for the same
        // person in group -2 is left as it is, so the person has both rows until one is deleted.
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_RID, item.getRid());
        cv.put(PATIENT_TITLE, item.getTitle());
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_GROUP_ID, -1);
        cv.put(PATIENT_GROUP_NAME, "医生好友");
        cv.put(PATIENT_GROUP_TYPE, "2");
        cv.put(PATIENT_AGENTID, item.getAgentid());
        cv.put(PATIENT_DOCTORUSERID, item.getDoctoruserid());
        cv.put(PATIENT_HOSPNAME, item.getHospname());
        cv.put(IS_SERVICE, isService);
        status = dbWrit.insert(GROUP_PERSON, null, cv);
        return status;
    }


    /**
     * 删除患者--根据分组
     *
     * @param item
     * @return
     */
    public long patientDelete(FriendShowItemEntity item) {

        // The item's rid is bound against the group_id column. For an item whose rid is "7", every
        // person row of the current user in group "7" is removed. The count removed is returned.
        long status = -1;
        status = dbWrit.delete(GROUP_PERSON, PATIENT_GROUP_ID + " = ? and "
                + USER_ID + " == ?", new String[]{item.getRid(), user_id});
        return status;
    }

    /**
     * 删除全部患者
     *
     * @return
     */
    public long patientDeleteAll() {
        // Returns -1 without touching anything when the write handle is closed. Otherwise it
        // removes all of the current user's rows of the instance's type: every group, stranger,
        // blacklisted and service row of that type.
        if (!dbWrit.isOpen()) {
            return -1;
        }
        long status = -1;
        status = dbWrit.delete(GROUP_PERSON, USER_ID + " = ? and " + PATIENT_GROUP_TYPE + " =? ",
                new String[]{user_id, type});
        return status;
    }

    /**
     * 根据Rid删除
     *
     * @param item FriendShowItemEntity
     *
     * @return
     */
    public long patientDeleteByRid(FriendShowItemEntity item) {
        // A null item returns 0, the same value as a delete that matched nothing. Otherwise every
        // row of the rid is removed, across groups and both is_service kinds.
        long status = 0;
        if (item != null) {
            status = dbWrit.delete(GROUP_PERSON, PATIENT_RID + " = ? and "
                    + USER_ID + " == ?", new String[]{item.getRid(), user_id});
        }
        return status;
    }

    /**
     * @param rid String
     *
     * @return
     */
    public long patientDeleteByRid(String rid) {
        // Removes every row of the rid for the current user, whatever its group or kind, and
        // returns the count.
        long status = dbWrit.delete(GROUP_PERSON, PATIENT_RID + " = ? and "
                + USER_ID + " == ?", new String[]{rid, user_id});
        return status;
    }

    /**
     * 根据医生userId删除
     * @param userId String
     *
     * @return
     */
    public long doctorDeleteByUserId(String userId) {
        // Matches the doctor user id column instead of rid, so every row of the current user
        // pointing at that doctor is removed, stranger rows included.
        long status = dbWrit.delete(GROUP_PERSON, PATIENT_DOCTORUSERID + " = ? and "
                + USER_ID + " == ?", new String[]{userId, user_id});
        return status;
    }

    /**
     * 根据agentid删除患者
     * @param item FriendShowItemEntity
     *
     * @return
     */
    public long patientDeleteByRidAndAgentId(FriendShowItemEntity item) {
        // Only agentid and the current user are compared. The rid plays no part, so every row
        // sharing the agent id is removed.
        long status = -1;
        status = dbWrit.delete(GROUP_PERSON, PATIENT_AGENTID + " = ? and "
                + USER_ID + " == ?", new String[]{item.getAgentid(), user_id});
        return status;
    }

    /**
     * 删除未分组中的该患者
     */
    public long patientDeleteFromRid(FriendShowItemEntity item) {
        // Removes only the copy in the unassigned group -1. Rows of the same rid in other groups
        // remain.
        long status = -1;
        status = dbWrit.delete(GROUP_PERSON, PATIENT_RID + " =? and " + PATIENT_GROUP_ID + " = ? and "
                + USER_ID + " == ?", new String[]{item.getRid(), "-1", user_id});
        return status;
    }

    /**
     * @param item FriendShowItemEntity
     *
     * @return
     */
    public long patientDeleteFromRidAndGroupId(FriendShowItemEntity item) {
        long status = -1;
        // Removes one membership. A null group id becomes the string "null" through the
        // concatenation, which matches only rows whose group_id is literally that text.
        status = dbWrit.delete(GROUP_PERSON, PATIENT_RID + " =? and " + PATIENT_GROUP_ID + " = ? and "
                + USER_ID + " == ?", new String[]{item.getRid(), item.getGroupid() + "", user_id});
        return status;
    }

    /**
     * 修改患者--在全部分组中
     *
     * @param item .
     * @return
     */
    public long patientUpdate(FriendShowItemEntity item) {
        // Title, age, sex, remark, pinyin, first letter, group type and is_service are not in the
        // values, so they keep their stored contents. The count updated is returned.
        long status = -1;
        ContentValues cv = new ContentValues();
        // Matched by rid and the current user. Every row of that rid, in every group, gets the same
        // group id and name plus the other fields, and is also stamped with the current user id.
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_NAME, item.getName());
        cv.put(PATIENT_PHOTO, item.getPhoto());
        cv.put(PATIENT_RELAID, item.getRelaid());
        cv.put(PATIENT_TIME, item.getTime());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_DEPA_MEMOS_ID, item.getDapeMemosid());
        cv.put(PATIENT_REVISIT_MEMOS_ID, item.getRevisitMemosid());
        cv.put(PATIENT_DAPE_TYPE, item.getDapeType());
        cv.put(PATIENT_REVISIT_TYPE, item.getRevisitType());
        cv.put(PATIENT_DAPE_STATUS, item.getDapeStatus());
        cv.put(PATIENT_DAPE_DESCRIPTION, item.getDapeDescription());
        cv.put(PATIENT_REVISIT_STATUS, item.getRevisitStatus());
        cv.put(PATINET_REVISIT_DESCRIPTION, item.getRevisitDescription());
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_RID + " = ? and " + USER_ID + " = ?",
                new String[]{item.getRid(), user_id});
        return status;
    }

    /**
     * 查询患者--所有
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryAll(String type) {

        // Returns the current user's ordinary rows (is_service "1") of the given type, one entity
        // per row. A person in three groups appears three times. Strangers of type "2" are
        // included, while blacklisted and service rows are not.
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        // SQLite treats "==" the same as "=", so the mixed use in these where clauses compares
        // identically.
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{type, user_id, isService}, null, null, null, null);
        // The cursor starts before the first row, so moveToNext visits each row once. With no
        // match the result is an empty list, never null.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者--所有(按rid去重)
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryAllDistinct(String type) {

        // distinct with group by rid makes SQLite return one row per rid. Which of a person's rows
        // supplies the other columns is up to SQLite, so the group id and name shown for a
        // multi-group person are not predictable.
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(true, GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{type, user_id, isService}, PATIENT_RID, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 ---- 根据分组Id
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryAllByGroup(String type, String groupId) {

        // A null or empty groupId (the "all" entry from groupQueryAll) drops the group condition.
        // Any other value restricts the rows to that group. Both branches keep only ordinary rows
        // of the type.
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(groupId)) {
            cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                    + USER_ID + " == ? and " + IS_SERVICE + " == ? ", new String[]{type, user_id, isService}, null, null, null, null);
        } else {
            cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                    + USER_ID + " == ? and " + IS_SERVICE + " == ? and " + PATIENT_GROUP_ID + " = ?", new String[]{type, user_id, isService, groupId}, null, null, null, null);
        }
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        // The rows are folded by rid below, so a person listed in several groups ends up as one
        // entity.
        List<FriendShowItemEntity> listFilter = new ArrayList<FriendShowItemEntity>();
        //根据Rid去除同一个患者,绑定多个分组的患者在这里去重
        Map<String, FriendShowItemEntity> map = new HashMap<String, FriendShowItemEntity>();
        for (FriendShowItemEntity entity : items) {
            // put replaces an earlier entry of the same rid, so the surviving entity carries the
            // group of the last such row in cursor order. Rows with a null rid fold into one,
            // since HashMap accepts a null key.
            map.put(entity.getRid(), entity);
        }
        // The list follows HashMap iteration order, not cursor order. A caller that needs sorting
        // by name or pinyin has to sort the result itself.
        for (Map.Entry<String, FriendShowItemEntity> mapItem : map.entrySet()) {
            listFilter.add(mapItem.getValue());
        }
        return listFilter;
    }

    /**
     * Ordinary rows of the type except strangers in group -2. Rows whose group_id is NULL are
     * excluded as well, because NULL != '-2' is not true in SQL. Only doctor-relevant columns are
     * read, so the appointment and revisit fields stay unset.
     */
    public List<FriendShowItemEntity> doctorQueryAll(String type) {
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ? and " + PATIENT_GROUP_ID + " != ?", new String[]{type, user_id, isService, "-2"}, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setGroupType(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 --患者服务关系
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryServicePatientAll(String type) {

        // Reads the service rows (is_service "2") of the type, including the revisit remark.
        // Hospital, department, doctor user id, message and pinyin columns are not read, so those
        // fields stay unset.
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{type, user_id, "2"}, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                // The revisit remark is read only by this query and by patientQueryServiceByName.
                // The other readers leave it unset.
                item.setRevisitRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REVISIT_REMARK)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 --根据rid
     *
     * @return
     */
    public FriendShowItemEntity patientQueryByRid(String rid) {

        // Always returns an entity. With no matching row its fields are simply never set. When the
        // rid has several ordinary rows, one per group, each row overwrites the same object, so
        // the fields of the last row in cursor order remain.
        FriendShowItemEntity item = new FriendShowItemEntity();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_RID + " = ? and "
                + USER_ID + " = ? and " + IS_SERVICE + " = ?", new String[]{rid, user_id, isService}, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
            }
        }
        cursor.close();
        return item;
    }

    /**
     * Strangers of the current user are found by group -2 alone, with no type or is_service
     * condition, through the write handle. Entries are keyed by doctor user id, so rows sharing
     * one keep only the last, and a null id becomes the map's null key.
     */
    public Map<String, FriendShowItemEntity> getStrangsPersonAll() {
        Map<String, FriendShowItemEntity> items = new HashMap<String, FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbWrit.query(GROUP_PERSON, null, PATIENT_GROUP_ID + " = ? and "
                + USER_ID + " == ?", new String[]{"-2", user_id}, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setGroupType(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.put(item.getDoctoruserid(), item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Takes every type "2" row of the user, including strangers, blacklisted and service rows, and
     * keys them by doctor user id. Each doctor therefore maps to one entity, the last row read.
     * The message columns are not read.
     */
    public Map<String, FriendShowItemEntity> getDoctorForDoctorUserId() {
        Map<String, FriendShowItemEntity> items = new HashMap<String, FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbWrit.query(GROUP_PERSON, null, PATIENT_GROUP_TYPE + " = ? and "
                + USER_ID + " == ?", new String[]{"2", user_id}, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setGroupType(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.put(item.getDoctoruserid(), item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Blacklisted rows in group -3 of the given type, keyed by rid, so duplicates of one person
     * collapse to the last row read.
     */
    public Map<String, FriendShowItemEntity> getBlackListAll(String type) {
        Map<String, FriendShowItemEntity> items = new HashMap<String, FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbWrit.query(GROUP_PERSON, null, PATIENT_GROUP_ID + " = ? and "
                + PATIENT_GROUP_TYPE + " = ? and " + USER_ID + " == ?", new String[]{"-3", type, user_id}, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setGroupType(cursor.getString(cursor.getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.put(item.getRid(), item);
            }
        }
        cursor.close();
        return items;
    }



    /**
     * 查询患者 --根据rid
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryByRids(String rid) {

        // Unlike patientQueryByRid, this returns every ordinary row of the rid, one entity per
        // group membership, in cursor order.
        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_RID + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{rid, user_id, isService}, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }


    /**
     * 查询患者
     *
     * @return
     */
    public List<FriendItemEntity> patientQueryAllByNameGroup(String type,
                                                             String groupId,
                                                             String name) {

        List<FriendItemEntity> items = new ArrayList<FriendItemEntity>();
        Cursor cursor = null;
        // The name is wrapped as "%name%", so "Li" matches "Lin" and "Oli". A null name becomes
        // "%null%". SQLite LIKE treats % and _ inside the name as wildcards and ignores case only
        // for ASCII letters. is_service is not tested, so blacklisted and service rows of that
        // group and type match too.
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_NAME + " like ? and "
                        + PATIENT_GROUP_TYPE + " = ? and " + USER_ID +
                        " = ? and "
                        + PATIENT_GROUP_ID + " = ?",
                new String[]{"%" + name + "%", type, user_id, groupId},
                null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendItemEntity item = new FriendItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者
     *
     * @return
     */
    public List<FriendItemEntity> patientQueryAll(String type, String name) {

        // The same substring search as above without the group condition. The results are
        // FriendItemEntity objects without group or appointment fields.
        List<FriendItemEntity> items = new ArrayList<FriendItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_NAME + " like ? and "
                        + PATIENT_GROUP_TYPE + " = ? and " + USER_ID +
                        " == ?",
                new String[]{"%" + name + "%", type, user_id},
                null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendItemEntity item = new FriendItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 ---- 根据分组Id
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryAllByGroupId(String groupId) {

        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.query(GROUP_PERSON, null, PATIENT_GROUP_ID + " = ? and "
                + USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{groupId, user_id, isService}, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 --根据名称
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryByName(String name, String type) {

        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        Cursor cursor = null;
        // rawQuery with bound arguments performs the same match as patientQueryAll(type, name) but
        // fills the fuller FriendShowItemEntity, including group and appointment fields.
        cursor = dbRead.rawQuery("select * from "
                + GROUP_PERSON + " where "
                + PATIENT_NAME + " like ? and "
                + PATIENT_GROUP_TYPE + " = ? and " + USER_ID + " == ?", new String[]{"%" + name + "%", type, user_id});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor
                        .getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor
                        .getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor
                        .getString(cursor.getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor
                        .getString(cursor.getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor
                        .getString(cursor.getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setDoctorMessageCount(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_COUNT)));
                item.setDoctorMessageDesc(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTOR_MESSAGE_DESC)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者--根据名称
     *
     * @return
     */
    public List<FriendItemEntity> patientQueryAllByName(String name, String type) {

        // Same SQL and bindings as patientQueryByName, but the results are the lighter
        // FriendItemEntity without group, appointment or message fields.
        List<FriendItemEntity> items = new ArrayList<FriendItemEntity>();
        Cursor cursor = null;
        cursor = dbRead.rawQuery("select * from "
                + GROUP_PERSON + " where "
                + PATIENT_NAME + " like ? and "
                + PATIENT_GROUP_TYPE + " = ? and " + USER_ID + " == ?", new String[]{"%" + name + "%", type, user_id});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendItemEntity item = new FriendItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setHospname(cursor.getString(cursor.getColumnIndex(PATIENT_HOSPNAME)));
                item.setDeptname(cursor.getString(cursor.getColumnIndex(PATIENT_DEPTNAME)));
                item.setDoctoruserid(cursor.getString(cursor.getColumnIndex(PATIENT_DOCTORUSERID)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 查询患者 ---- 根据名称--患者服务关系
     *
     * @return
     */
    public List<FriendShowItemEntity> patientQueryServiceByName(String name, String type, int memoType) {

        List<FriendShowItemEntity> items = new ArrayList<FriendShowItemEntity>();
        String memoName = "";
        String memoId = "";
        // memoType 1 compares the appointment type column with the appointment label, and memoType
        // 2 compares the revisit type column with the service label. The column name is spliced
        // into the SQL while the label is bound as an argument.
        if (memoType == 1) {
            memoName = PATIENT_DAPE_TYPE;
            memoId = "就诊预约";
        } else if (memoType == 2) {
            memoName = PATIENT_REVISIT_TYPE;
            memoId = "随访服务";
        }
        Cursor cursor = null;
        // No is_service condition, so any row of the type whose chosen column holds the label is
        // returned, whether it is a service row or an ordinary one.
        cursor = dbRead.rawQuery("select * from "
                + GROUP_PERSON + " where "
                + PATIENT_NAME + " like ? and "
                + PATIENT_GROUP_TYPE + " == ? and "
                + USER_ID + " == ? and " + memoName + " == ?", new String[]{"%" + name + "%", type, user_id, memoId});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FriendShowItemEntity item = new FriendShowItemEntity();
                item.setRid(cursor.getString(cursor.getColumnIndex(PATIENT_RID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(PATIENT_TITLE)));
                item.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
                item.setPhoto(cursor.getString(cursor.getColumnIndex(PATIENT_PHOTO)));
                item.setRelaid(cursor.getString(cursor.getColumnIndex(PATIENT_RELAID)));
                item.setTime(cursor.getString(cursor.getColumnIndex(PATIENT_TIME)));
                item.setGroupid(cursor
                        .getString(cursor.getColumnIndex(PATIENT_GROUP_ID)));
                item.setGroupName(cursor
                        .getString(cursor.getColumnIndex(PATIENT_GROUP_NAME)));
                item.setDapeType(cursor
                        .getString(cursor.getColumnIndex(PATIENT_DAPE_TYPE)));
                item.setRevisitType(cursor
                        .getString(cursor.getColumnIndex(PATIENT_REVISIT_TYPE)));
                item.setDapeStatus(cursor
                        .getString(cursor.getColumnIndex(PATIENT_DAPE_STATUS)));
                item.setDapeDescription(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DESCRIPTION)));
                item.setRevisitStatus(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_STATUS)));
                item.setRevisitDescription(cursor.getString(cursor
                        .getColumnIndex(PATINET_REVISIT_DESCRIPTION)));
                item.setDapeMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DEPA_MEMOS_ID)));
                item.setRevisitMemosid(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_MEMOS_ID)));
                item.setDapeDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_DATE)));
                item.setDapeinterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_DAPE_INTERVAL)));
                item.setRevisitDate(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_DATE)));
                item.setRevisitInterval(cursor.getString(cursor
                        .getColumnIndex(PATIENT_REVISIT_INTERVAL)));
                item.setGroupType(cursor.getString(cursor
                        .getColumnIndex(PATIENT_GROUP_TYPE)));
                item.setAgentid(cursor.getString(cursor.getColumnIndex(PATIENT_AGENTID)));
                item.setAge(cursor.getString(cursor.getColumnIndex(PATIENT_AGE)));
                item.setSex(cursor.getString(cursor.getColumnIndex(PATIENT_SEX)));
                item.setRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REMARK)));
                item.setRevisitRemark(cursor.getString(cursor.getColumnIndex(PATIENT_REVISIT_REMARK)));
                item.setPinYin(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_PINYIN)));
                item.setFirstChar(cursor.getString(cursor.getColumnIndex(PATIENT_NAME_FIRST_CHAR)));
                items.add(item);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 修改患者分组--根据groupId
     *
     * @param item .
     * @return
     */
    public long updatePatientGroupName(FriendShowItemEntity item) {
        // Rewrites the group label on every person row of the current user in that group, which
        // keeps rows in step after groupUpdate renames the group. A null group id is bound as the
        // text "null".
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_GROUP_ID + " = ? and " + USER_ID + " = ?",
                new String[]{item.getGroupid() + "", user_id});
        return status;
    }

    /**
     * 删除患者
     *
     * @return
     */
    public long deletePatientByGroupId(String groupId, String rid) {
        // Removes a single membership: the rows of one rid in one group for the current user. The
        // count removed is returned.
        long status = -1;
        String where = PATIENT_GROUP_ID + " = ?" + " and " + PATIENT_RID + " = ? and " + USER_ID + " == ?";
        String[] whereArgs = new String[]{groupId, rid, user_id};
        status = dbWrit.delete(GROUP_PERSON, where, whereArgs);
        return status;
    }

    public long updatePatientGroup(FriendShowItemEntity item) {
        // Matching by rid means a person with rows in groups 3 and 5 who is moved to 8 ends with
        // two rows both in group 8. patientQueryAllByGroup's folding by rid then shows one entity.
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user_id);
        cv.put(PATIENT_GROUP_NAME, item.getGroupName());
        cv.put(PATIENT_GROUP_ID, item.getGroupid());
        // Matched by rid and the current user. Every row of that person is moved into the one group
        // given, collapsing multi-group membership.
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_RID + " = ? and " + USER_ID + " = ?", new String[]{item.getRid(), user_id});
        return status;
    }

    /**
     * 更新医生消息数量
     *
     * @param item FriendShowItemEntity
     *
     * @return
     */
    public long updateDcotorMessage(FriendShowItemEntity item) {
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_DOCTOR_MESSAGE_COUNT, item.getDoctorMessageCount());
        // An empty or null description is not put, so the previous description stays while the
        // count is replaced.
        if (!TextUtils.isEmpty(item.getDoctorMessageDesc())) {
            cv.put(PATIENT_DOCTOR_MESSAGE_DESC, item.getDoctorMessageDesc().toString());
        }
        // Matched by doctor user id and the current user, so every row of this user for that doctor
        // is updated, in all groups.
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_DOCTORUSERID + " = ? and " + USER_ID + " = ?", new String[]{item.getDoctoruserid(), user_id});
        return status;
    }

    /**
     * @param item DoctorFriendEntity
     *
     * @return
     */
    public long updateDcotorMessage(DoctorFriendEntity item) {
        // Matched on the doctor user id alone, with no user id condition, so rows of every account
        // on the device that point at this doctor get the new count and, when given, the
        // description.
        long status = -1;
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_DOCTOR_MESSAGE_COUNT, item.getDoctorMessageCount());
        if (!TextUtils.isEmpty(item.getDoctorMessageDesc())) {
            cv.put(PATIENT_DOCTOR_MESSAGE_DESC, item.getDoctorMessageDesc().toString());
        }
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_DOCTORUSERID + " = ?",
                new String[]{item.getDoctoruserid()});
        return status;
    }

    public long updatePatientGroupByMome(FriendShowItemEntity item, int type) {
        long status = -1;
        String memos = "";
        String memosId = "";
        // type 1 selects the appointment memo column and id, and any other value selects the
        // revisit ones. Only service rows (is_service "2") of this rid whose chosen memo column
        // equals the item's memo id are updated. Both memo ids are rewritten, so a matched row can
        // end up with a different memo id.
        if (type == 1) {
            memos = PATIENT_DEPA_MEMOS_ID;
            memosId = item.getDapeMemosid();
        } else {
            memos = PATIENT_REVISIT_MEMOS_ID;
            memosId = item.getRevisitMemosid();
        }
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_DAPE_TYPE, item.getDapeType());
        cv.put(PATIENT_REVISIT_TYPE, item.getRevisitType());
        cv.put(PATIENT_DAPE_STATUS, item.getDapeStatus());
        cv.put(PATIENT_DAPE_DESCRIPTION, item.getDapeDescription());
        cv.put(PATIENT_REVISIT_STATUS, item.getRevisitStatus());
        cv.put(PATINET_REVISIT_DESCRIPTION, item.getRevisitDescription());
        cv.put(PATIENT_DEPA_MEMOS_ID, item.getDapeMemosid());
        cv.put(PATIENT_REVISIT_MEMOS_ID, item.getRevisitMemosid());
        cv.put(PATIENT_DAPE_DATE, item.getDapeDate());
        cv.put(PATIENT_DAPE_INTERVAL, item.getDapeinterval());
        cv.put(PATIENT_REVISIT_DATE, item.getRevisitDate());
        cv.put(PATIENT_REVISIT_INTERVAL, item.getRevisitInterval());
        cv.put(PATIENT_REVISIT_REMARK, item.getRevisitRemark());
        // Returns the count updated. Ordinary rows of the same rid keep their appointment and
        // revisit fields, because is_service "1" does not match here.
        status = dbWrit.update(GROUP_PERSON, cv, PATIENT_RID + " = ? and "
                + USER_ID + " = ? and "
                + IS_SERVICE + " == ? and "
                + memos + " == ?", new String[]{item.getRid(), user_id, "2", memosId});
        return status;
    }

    /**
     * 更新联系人备注
     *
     * @param relaid relaid
     * @param remark 备注
     */
    public void updatePatientRemark(String relaid, String remark) {
        // The relaid argument is compared with the rid column. Every row of that rid for the
        // current user gets the remark, across groups and both is_service kinds. The count is
        // discarded.
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_REMARK, remark);
        dbWrit.update(GROUP_PERSON, cv, PATIENT_RID + " = ? and "
                + USER_ID + " = ?", new String[]{relaid, user_id});
    }

    /**
     * 删除表数据
     */
    public void deleteTable() {
        // Clears the current user's groups and then all of their person rows. Other accounts' rows
        // and both tables remain, unlike dropTable.
        dbWrit.delete(GROUP_TABLE, USER_ID + " = ?", new String[]{user_id});
        dbWrit.delete(GROUP_PERSON, USER_ID + " = ?", new String[]{user_id});
    }

    /**
     * 删除表数据
     */
    public void deletePatientTable() {
        // Clears every person row of the current user and leaves the group table as it is.
        dbWrit.delete(GROUP_PERSON, USER_ID + " == ?", new String[]{user_id});
    }

    /**
     * deltetPatientService
     */
    public void deltetPatientService() {
        // Removes only the current user's service rows (is_service "2"). Ordinary, stranger and
        // blacklisted rows stay.
        dbWrit.delete(GROUP_PERSON, USER_ID + " == ? and " + IS_SERVICE + " == ?", new String[]{user_id, "2"});
    }

    /**
     * deletePatientServiceByMemoId
     * @param item FriendShowItemEntity
     * @param type int
     *
     * @return
     */
    public int deletePatientServiceByMemoId(FriendShowItemEntity item, int type) {
        // type 1 selects the appointment memo column and id, and type 2 the revisit ones. The
        // column name is concatenated into the where clause while the id is bound.
        String memoName = "";
        String memoId = "";
        if (type == 1) {
            memoName = PATIENT_DEPA_MEMOS_ID;
            memoId = item.getDapeMemosid();
        } else if (type == 2) {
            memoName = PATIENT_REVISIT_MEMOS_ID;
            memoId = item.getRevisitMemosid();
        }
        // Returns the number of service rows removed for the current user with that memo id.
        return dbWrit.delete(GROUP_PERSON, USER_ID + " == ? and " + IS_SERVICE + " == ? and " + memoName + " == ?", new String[]{user_id, "2", memoId});
    }

    /**
     * 根据分组获取病人列表信息,未分组的排在最后
     * @param mDao PatientDao
     * @param type String
     *
     * @return
     */
    public static List<FriendShowItemEntity> groupByPatientFriendShowItemEntity(PatientDao mDao,String type) {
        // Builds one flat list ordered by group: members of each stored group in the order
        // groupQueryAll returns them, then the unassigned members last. Groups come from the DAO's
        // own type while people come from the type argument. The "all" entry (rid "") matches only
        // rows whose group id is exactly "", and strangers in -2 appear only if a stored group has
        // rid "-2".
        List<FriendShowItemEntity> listItem = new ArrayList<FriendShowItemEntity>();
        List<FriendShowItemEntity> onGroupItem = new ArrayList<FriendShowItemEntity>();
        List<GroupItemEntity> listGroup = mDao.groupQueryAll();
        for (GroupItemEntity gitem : listGroup) {
            // A group entry with rid "-3", the blacklist, is skipped entirely, so its members
            // never enter the list.
            if (!gitem.getRid().equals("-3")) {
                // Unassigned members are held back in a separate list so they can be appended
                // after every real group.
                if (gitem.getRid().equals("-1")) {
                    List<FriendShowItemEntity> list = mDao.patientQueryAll(type);
                    for (FriendShowItemEntity item : list) {
                        if (item.getGroupid().equals(gitem.getRid())) {
                            onGroupItem.add(item);
                        }
                    }
                } else {
                    // patientQueryAll runs again for every group entry, so the work grows with the
                    // number of groups times the number of rows. A person in two groups appears
                    // under both.
                    List<FriendShowItemEntity> list = mDao.patientQueryAll(type);
                    for (FriendShowItemEntity item : list) {
                        if (item.getGroupid().equals(gitem.getRid())) {
                            listItem.add(item);
                        }
                    }
                }
            } else {
                continue;
            }
        }

        // The unassigned rows collected earlier go to the end, keeping their cursor order.
        for (FriendShowItemEntity eItem : onGroupItem) {
            listItem.add(eItem);
        }
        return listItem;
    }


    /**
     * db链接是否关闭
     */
    public boolean isClose() {
        // Reports closed when either handle is closed, which makes the methods that check isOpen
        // return -1 or null.
        if (!dbRead.isOpen() || !dbWrit.isOpen()) {
            return true;
        }
        return false;
    }
}
