/*
 * Reads and writes patient rows and patient tag rows through ORMLite DAOs taken from OrmDBHelper,
 * limiting most queries to one currentUserId. A patient can own several rows that share one
 * relaid, one per tag, and a row whose relaid equals its own id stands for the patient without a
 * tag. Most reads therefore group by relaid to return one row per patient. The two batch saves run
 * inside a savepoint on a per-thread connection and roll back and rethrow on failure. The counting
 * methods, the relaid and tag-id deletes and the new-status reset print SQL errors and return
 * normally.
 */
package com.peldenia.dt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.peldenia.dt.db.helper.OrmDBHelper;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

/**
 * 患者db操作
 *
 */
public class PatientDBDao {
    /**
     * Type codes for getPatientsByType, each selecting a different sort order and grouping for the
     * returned list.
     */
    public static final int TYPE_TIME = 1;//按时间查询
    public static final int TYPE_UPDATE_TIME = 2;//按更新时间查询
    public static final int TYPE_TAG = 3;//按标签查询

    /**
     * Lazily created shared instance; the context passed on the call that creates it is the one
     * kept.
     */
    private static PatientDBDao instance = null;
    /**
     * Application context used on every call to look up OrmDBHelper.
     */
    private Context context;

    public PatientDBDao(Context context) {
        // Only the application context is kept, so the instance held in the static field does not
        // hold on to a caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 返回实例
     *
     * @param context
     * @return
     */
    public synchronized static PatientDBDao getInstance(Context context) {
        // The method is already synchronized on the class, and the inner block locks the same
        // monitor, so creation happens once; later calls get the existing instance whatever
        // context they pass.
        if (null == instance) {
            synchronized (PatientDBDao.class) {
                if (null == instance) {
                    instance = new PatientDBDao(context);
                }
            }
        }
        return instance;
    }
    /**
     * 保存患者列表信息
     * @param list
     * @return
     * @throws java.sql.SQLException
     */
    public boolean savePatientList(List<PatientItem> list) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        String pointName = "pointNamePatient";
        Dao<PatientItem,Integer> patientItemDao=helper.getPatientsDao();
        // All deletes and upserts of the list run on one thread connection under a named
        // savepoint, so the whole list commits or rolls back together.
        DatabaseConnection conn = patientItemDao.startThreadConnection();
        Savepoint savepoint = conn.setSavePoint(pointName);
        try {
        for (PatientItem item : list){
            //删除用户信息
            DeleteBuilder<PatientItem,Integer> deleteBuilder = patientItemDao.deleteBuilder();
            Where<PatientItem, Integer> where=null;
            // If relaid differs from id the item is a tagged row, and the row whose id equals that
            // relaid, the untagged row, is removed. If they match the item is the untagged row,
            // and every row with that relaid, tagged ones included, is removed. Example: item (id
            // A1, relaid A) deletes row id A; item (id A, relaid A) deletes all rows with relaid
            // A. Deletes run per item, so a later item can remove rows written for an earlier item
            // with the same relaid.
            if(!item.getRelaid().equals(item.getId())){
               where= deleteBuilder.where().eq("id", item.getRelaid());
            }else{
               where= deleteBuilder.where().eq("relaid", item.getRelaid());
            }
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();

            // The upsert must follow the delete; in the matching case the delete would otherwise
            // also remove the row just written.
            patientItemDao.createOrUpdate(item);
        }
        conn.commit(savepoint);
        } catch (SQLException e) {
            // Rolling back to the savepoint undoes every item of this call, then the error goes on
            // to the caller.
            conn.rollback(savepoint);
            throw e;
        } finally {
            // Done in finally so the thread connection is ended on success and on failure alike.
            patientItemDao.endThreadConnection(conn);
        }
        // Reached only when nothing threw; an empty list commits nothing and still returns true.
        return true;
    }
    /**
     * 按不同条件查询患者信息
     * @param type
     * @param currentUserId
     * @param tags
     * @return
     * @throws java.sql.SQLException
     */
    public List<PatientItem> getPatientsByType(int type, String currentUserId, List<String> tags) throws SQLException {
        List<PatientItem> patients = null;
        // Any type other than the three constants leaves patients null, so callers get null rather
        // than an empty list.
        switch (type){
            case TYPE_TIME:
                patients = getPatientsByTime(currentUserId, tags);
                break;
            case TYPE_UPDATE_TIME:
                patients = getPatientsByUpdateTime(currentUserId, tags);
                break;
            case TYPE_TAG:
                patients = getPatientsByTag(currentUserId, tags);
                break;
        }
        return patients;
    }
    /**
     * 获取标签列表
     * @param currentUserId
     * @return
     * @throws java.sql.SQLException
     */
    public List<PatientTagItem> getTags(String currentUserId) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientTagItem, Integer> patientTagDao = helper.getPatientTagDao();
        // Returns the tags of one user only; an unknown user gives an empty list.
        return patientTagDao.queryBuilder().where().eq("currentUserId", currentUserId).query();
    }
    /**
     * 保存标签列表
     * @param list
     * @return
     * @throws java.sql.SQLException
     */
    public boolean savePatientTagList(List<PatientTagItem> list) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientTagItem,Integer> patientTagDao = helper.getPatientTagDao();
        String pointName = "pointNamePatientTags";
        // Same savepoint pattern as savePatientList but with no deletes, so tags missing from the
        // list stay in the table until clearPatientTagList removes them.
        DatabaseConnection conn = patientTagDao.startThreadConnection();
        Savepoint savepoint = conn.setSavePoint(pointName);
        try {
            for (PatientTagItem item : list){
                patientTagDao.createOrUpdate(item);
            }
            conn.commit(savepoint);
        } catch (SQLException e) {
            conn.rollback(savepoint);
            throw e;
        } finally {
            patientTagDao.endThreadConnection(conn);
        }
        return true;
    }
    /**
     * 获取当前用户下的所有患者
     * @param currentUserId
     * @return
     * @throws SQLException
     */
    public List<PatientItem> getPatients(String currentUserId) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // Grouping by relaid folds a patient's tag rows into one result, the database choosing
        // which row of the group is returned; newest createtime comes first.
        return patientItemDao.queryBuilder().groupBy("relaid").orderBy("createtime", false)
                .where().eq("currentUserId",currentUserId).query();
    }

    /**
     * 获取当前用户下的所有患者 按照拼音顺序排序
     * @param currentUserId
     * @return
     * @throws java.sql.SQLException
     */
    public List<PatientItem> getPatientsByPinyin(String currentUserId) throws  SQLException{
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // One row per relaid, sorted ascending on the pinYin column.
        return patientItemDao.queryBuilder()
                .groupBy("relaid").orderBy("pinYin", true)
                .where().eq("currentUserId", currentUserId).query();
    }

    /**
     * 按入组时间查询患者
     * @param currentUserId 当前用户
     * @param tags 查询患者标签
     * @return List<PatientItem> 患者列表
     * @throws SQLException
     */
    private List<PatientItem> getPatientsByTime(String currentUserId, List<String> tags) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // One row per relaid for the given user, newest createtime first.
        Where<PatientItem,Integer> where = patientItemDao.queryBuilder().groupBy("relaid").orderBy("createtime", false)
                .where().eq("currentUserId", currentUserId);
        // Tag filter used by all three private queries: an empty list adds no condition; two or
        // more names add tagname IN list, each name matched literally; a single name is compared
        // with two sentinel strings, one selecting untagged rows through relaid = id and the other
        // adding no condition, and any other single name becomes tagname IN that one name. tags
        // must not be null.
        if (tags.size() > 0) {
            if (tags.size() != 1) {
                where.and().in("tagname", tags);
            } else {
                String t = tags.get(0);
                if (t.equals("未贴标签")) {
                    where.and().raw("relaid = id");
                } else if (!t.equals("全部")){
                    where.and().in("tagname", tags);
                }
            }
        }

        return where.query();
    }
    /**
     * 按更新时间查询患者
     * @param currentUserId 当前用户
     * @param tags 查询患者标签
     * @return List<PatientItem> 患者列表
     * @throws SQLException
     */
    private List<PatientItem> getPatientsByUpdateTime(String currentUserId, List<String> tags) throws SQLException{
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // Same as getPatientsByTime except ordered by updatetime, most recent first.
        Where<PatientItem,Integer> where = patientItemDao.queryBuilder().groupBy("relaid").orderBy("updatetime", false)
                .where().eq("currentUserId",currentUserId);
        // Same tag rule as in getPatientsByTime.
        if(tags.size() > 0){
            if(tags.size() != 1) {
                where.and().in("tagname", tags);
            }else{
                String t = tags.get(0);
                if(t.equals("未贴标签")){
                    where.and().raw("relaid = id");
                }else if (!t.equals("全部")){
                    where.and().in("tagname", tags);
                }
            }
        }
        return where.query();
    }
    /**
     * 按标签查询患者
     * @param currentUserId 当前用户
     * @param tags 查询患者标签
     * @return List<PatientItem> 患者列表
     * @throws SQLException
     */
    private List<PatientItem> getPatientsByTag(String currentUserId, List<String> tags) throws SQLException{
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // Grouping by both relaid and tagname keeps one row per patient per tag, so a patient with
        // two tags appears twice; rows are sorted by tagname descending.
        Where<PatientItem,Integer> where = patientItemDao.queryBuilder()
                .groupBy("relaid").groupBy("tagname").orderBy("tagname", false)
                .where().eq("currentUserId",currentUserId);
        // Same tag rule as in getPatientsByTime.
        if(tags.size() > 0){
            if(tags.size() != 1) {
                where.and().in("tagname", tags);
            }else{
                String t = tags.get(0);
                if(t.equals("未贴标签")){
                    where.and().raw("relaid = id");
                }else if(!t.equals("全部")){
                       where.and().in("tagname",tags);
                }
            }
        }
        return where.query();
    }
    /**
     * 按标签查询患者
     * @param currentUserId 当前用户
     * @param tagID 查询患者标签
     * @return List<PatientItem> 患者列表
     * @throws SQLException
     */
    public List<PatientItem> getPatientsByTagId(String currentUserId, String tagID) throws SQLException{
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // Matches on tagid rather than tag name, with the same grouping, so each patient carrying
        // that tag appears once.
        Where<PatientItem,Integer> where = patientItemDao.queryBuilder()
                .groupBy("relaid").groupBy("tagname").orderBy("tagname", false)
                .where()
                .eq("currentUserId",currentUserId)
                .and().eq("tagid",tagID);
        return where.query();
    }
    /**
     * 清除患者标签列表列表
     * @param currentUserId
     * @return
     * @throws java.sql.SQLException
     */
    public int clearPatientTagList(String currentUserId) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientTagItem, Integer> patientTagDao = helper.getPatientTagDao();
        DeleteBuilder<PatientTagItem, Integer> builder = patientTagDao.deleteBuilder();
        // Removes every tag row of the user and returns how many were deleted.
        builder.where().eq("currentUserId",currentUserId);
        return builder.delete();
    }
    /**
     * 当前用户下的所有患者数量，去掉relaId 重复的患者
     *
     * @param currentUserId
     */
    public int getPatientCountByUserAll(String currentUserId) {
        int count = 0;
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        try {
            // The count is the size of the grouped list, that is the number of distinct relaid
            // values for the user; every grouped row is loaded to get it. Example: rows with
            // relaid A, A and B give 2.
            List<PatientItem> result = patientItemDao.queryBuilder().groupBy("relaid").
                    where().eq("currentUserId", currentUserId).query();
            count = result.size();
        } catch (SQLException e) {
            // A query failure is only printed and the method returns 0.
            e.printStackTrace();
        }
        return count;
    }
    /**
     * 查询没贴标签的患者数量 即 relaid 和 id相同的
     */
    public int getPatientCountByUserNoTag(String currentUserId) {
        int count = 0;
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        try {
            // Counts distinct relaid values among rows whose relaid equals their own id, the
            // untagged rows.
            List<PatientItem> result = patientItemDao.queryBuilder().groupBy("relaid").
                    where().eq("currentUserId", currentUserId)
                    .and().raw("relaid = id")
                    .query();
            count = result.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 通过患者姓名模糊查询患者信息
     * @param key
     * @return
     * @throws java.sql.SQLException
     */
    public List<PatientItem> patientQueryByName(String key, String currentUserId) throws SQLException {
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        // The format "%%%s%%" builds a contains pattern: key "li" becomes "%li%", matching any
        // name with li anywhere; results are grouped to one row per relaid.
        return patientItemDao
                .queryBuilder()
                .groupBy("relaid")
                .where()
                .eq("currentUserId", currentUserId)
                .and()
                .like("name", String.format("%%%s%%", key))
                .query();
    }



    /**
     * 根据relaids 删除患者
     *
     * @param currentUserId
     * @param relaids
     */
    public void deletePatientByRelaId(String currentUserId, List<String> relaids) {

        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        DeleteBuilder<PatientItem, Integer> deleteBuilder = patientItemDao.deleteBuilder();
        try {
            // Removes every row, tagged or not, of each listed relaid for the user; a failure is
            // printed and not passed on, so the caller cannot tell it happened.
            deleteBuilder.where().eq("currentUserId", currentUserId)
                    .and().in("relaid", relaids);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从指定标签中删除患者
     *
     * @param currentUserId 登录的用户
     * @param relaId
     * @param tagids        标签 包含的ids
     *                      如果empty 则删除relaid下的所有记录，否则删除relaid下不在tagids中的记录
     */
    public void deletePatientByTagId(String currentUserId, String relaId, List<String> tagids) {

        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        DeleteBuilder<PatientItem, Integer> deleteBuilder = patientItemDao.deleteBuilder();
        try {
            // Example: rows tagged t1, t2 and t3 with tagids [t1] leave only the t1 row; a null
            // list is treated like an empty one.
            if (null != tagids && tagids.size() > 0) {
                deleteBuilder.where().eq("currentUserId", currentUserId)
                        .and().eq("relaid", relaId)
                        .and().notIn("tagid", tagids);
                deleteBuilder.delete();
            } else {
                deleteBuilder.where().eq("currentUserId", currentUserId)
                        .and().eq("relaid", relaId);
                deleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
    * 清除患者新消息提醒
    * @param currentUserId
    * @return
    */
    public  int  clearPatientNewStatus(String  currentUserId){
        int count=0;
        OrmDBHelper helper = OrmDBHelper.getHelper(context);
        Dao<PatientItem, Integer> patientItemDao = helper.getPatientsDao();
        try {
            // Raw SQL on table patient_friend that resets isnew from 1 to 0 for the user;
            // updateRaw returns the number of rows changed, and the method returns 0 on error.
            count= patientItemDao.updateRaw("UPDATE patient_friend set `isnew` = 0 where `isnew` = 1 AND `currentUserId`= ?",currentUserId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  count;
    }

}
