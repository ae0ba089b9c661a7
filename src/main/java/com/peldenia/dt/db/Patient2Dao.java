package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.patient.DiseaseCountEntity;
import com.peldenia.dt.entities.patient.PatientChannelStatisticsEntity;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.entities.patient.PatientFriendEntity;
import com.peldenia.dt.entities.patient.PatientNoReadCountEntity;

import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Patient2Dao {
    private Context mContext;

    public Patient2Dao(Context context) {
        mContext=context;
    }
    /**
     * Every read and write in this class scopes rows by this id, so several accounts can share one
     * table. The login user id is parsed as an int. A non-numeric id throws NumberFormatException,
     * and if getLoginUser returns null the call throws NullPointerException.
     */
    public  int getCurrentUserId(){
        UserEntity user=CacheManager.getInstance().getLoginUser();
        return  Integer.parseInt(user.getUserid());
    }
    /**
     * 向表中插入数据
     *
     * @param list
     */
    public void insertPaitentList(List<PatientEntity> list) {
        // The list must not be null, because size() is called on it first. An empty list commits
        // an empty transaction.
        LogDebug.d("患者数量："+list.size()+" 患者列表："+list);
        // The owner id is read once, so every row of the batch gets the same currentUserId even if
        // the login changes during the loop.
        int currentUserId=getCurrentUserId();
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();// 获取数据库句柄
        // One transaction for the whole batch gives a single commit instead of one per row.
        db.beginTransaction();//手动设置开始事务
        //通过for循环把数据插入数据库来
        for(PatientEntity entity: list){
            ContentValues values = new ContentValues();
            values.put(PaitentContract.Entry.COLUMN_NAME_CODE, entity.getCode());
            values.put(PaitentContract.Entry.COLUMN_NAME_TYPE, entity.getType());
            values.put(PaitentContract.Entry.COLUMN_NAME_DESC, entity.getDesc());
            values.put(PaitentContract.Entry.COLUMN_NAME_GID, entity.getgId());
            values.put(PaitentContract.Entry.COLUMN_NAME_GNAME, entity.getgName());

            values.put(PaitentContract.Entry.COLUMN_NAME_RID, entity.getrId());
            values.put(PaitentContract.Entry.COLUMN_NAME_AGENT_ID, entity.getAgentId());
            values.put(PaitentContract.Entry.COLUMN_NAME_NAME, entity.getName());
            values.put(PaitentContract.Entry.COLUMN_NAME_SEX, entity.getSex());
            values.put(PaitentContract.Entry.COLUMN_NAME_AGE, entity.getAge());
            values.put(PaitentContract.Entry.COLUMN_NAME_PHOTO, entity.getPhoto());
            values.put(PaitentContract.Entry.COLUMN_NAME_REMARK, entity.getRemark());
            values.put(PaitentContract.Entry.COLUMN_NAME_TAG, entity.getTag());
            values.put(PaitentContract.Entry.COLUMN_NAME_TIME, entity.getTime());
            values.put(PaitentContract.Entry.COLUMN_NAME_RELAID, entity.getRelaId());


            values.put(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID, entity.getReferralId());
            values.put(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME, entity.getReferralName());
            values.put(PaitentContract.Entry.COLUMN_NAME_IS_NEW, entity.getIsNew());
            values.put(PaitentContract.Entry.COLUMN_NAME_USER_ID, currentUserId);

            // insert returns -1 for a row that could not be written, and the loop goes on with the
            // next row.
            long id =db.insert(PaitentContract.Entry.TABLE_NAME, null, values);
            LogDebug.d("add id "+id);
        }
        db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交。
        db.endTransaction();//处理完成
        if(db.isOpen()){
            db.close();
        }

    }

    /**
     * 查询所有的患者,不包括重复的
     * @return
     */
    public List<PatientEntity> getAllPatientNoDouble(){

        // "NoDouble" means grouped by rId. A patient stored under several groups or codes appears
        // once, and the newest time comes first.
        String selection = String.format("%s = ? ", PaitentContract.Entry.COLUMN_NAME_USER_ID);
        String[] selectionArgs = {""+getCurrentUserId()};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";

        return queryPatient(selection,selectionArgs, PaitentContract.Entry.COLUMN_NAME_RID,null,sortOrder);
    }
    /**
     * The name is wrapped in % for a substring match. A % or _ inside the name acts as a wildcard,
     * and SQLite's LIKE ignores case only for ASCII letters.
     */
    public List<PatientEntity> patientQueryByName(String name){

        String selection = String.format("%s = ? AND %s like ?",PaitentContract.Entry.COLUMN_NAME_USER_ID,PaitentContract.Entry.COLUMN_NAME_NAME);
        String[] selectionArgs = {""+getCurrentUserId(),"%"+name+"%"};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";

        return queryPatient(selection,selectionArgs,PaitentContract.Entry.COLUMN_NAME_RID,null,sortOrder);
    }
    /**
     * The id is matched against referralId, so this returns the patients referred by that id, one
     * entry per rId.
     */
    public List<PatientEntity> getPatientById(String id){
        String selection = String.format("%s = ? AND %s = ?",PaitentContract.Entry.COLUMN_NAME_USER_ID,PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID);
        String[] selectionArgs = {""+getCurrentUserId(),""+id};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";


        return queryPatient(selection,selectionArgs,PaitentContract.Entry.COLUMN_NAME_RID,null,sortOrder);
    }
    /**
     * There is no grouping, so every stored row of this rId comes back, one per group and code it
     * appears in.
     */
    public List<PatientEntity> getPatientListByRid(String rId){
        String selection = PaitentContract.Entry.COLUMN_NAME_RID + " = ? AND "+PaitentContract.Entry.COLUMN_NAME_USER_ID +" = ?   ";
        String[] selectionArgs = { rId,""+getCurrentUserId()};
        // How you want the results sorted in the resulting Cursor
        String sortOrder = PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";

        return queryPatient(selection,selectionArgs,null,null,sortOrder);
    }
    /**
     * Filters by referrer, owner and group, then collapses to one entry per rId.
     */
    public List<PatientEntity> getPatientListByGidRerral(String gid, String id){
        String selection = PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID + " = ? AND "+PaitentContract.Entry.COLUMN_NAME_USER_ID +" = ?  AND "+PaitentContract.Entry.COLUMN_NAME_GID +" = ?";
        String[] selectionArgs = {id,""+getCurrentUserId(),gid};
        // How you want the results sorted in the resulting Cursor
        String sortOrder = PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";
        return queryPatient(selection,selectionArgs,PaitentContract.Entry.COLUMN_NAME_RID,null,sortOrder);
    }

    /**
     * count(*) counts rows per gId, not distinct patients. There is no currentUserId filter, so
     * rows of every account in the table are counted. The aliases gId, gName and count must match
     * the names read below, or getColumnIndex returns -1.
     */
    public List<DiseaseCountEntity> getPatientByIdCountPatient(String  id){
        List<DiseaseCountEntity> list=new ArrayList<DiseaseCountEntity>();
        String sql="select gId,gName,count(*) count from PatientDB where referralId = ? group by gId order by gName";
        LogDebug.d("sql:"+sql);
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,new String[]{""+id});
        DiseaseCountEntity entity=null;
        if(cursor!=null){
            while (cursor.moveToNext()){

                entity=new DiseaseCountEntity();
                String gId = cursor.getString(cursor.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = cursor.getString(cursor.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));
                // The count is read as text under the alias "count". Renaming the alias in the SQL
                // breaks this lookup.
                String count = cursor.getString(cursor.getColumnIndex("count"));
                entity.setCount(count);
                entity.setgId(gId);
                entity.setgName(gName);
                list.add(entity);
            }
            cursor.close();
        }
        return  list;
    }
    /**
     * This is the shared reader for the filtered lists. Columns are looked up by name, so the
     * order of the projection does not matter. currentUserId is projected but not copied into the
     * entity. The cursor and the handle are closed before returning, and the list holds plain
     * entities only.
     */
    private List<PatientEntity> queryPatient(String selection,String[] selectionArgs,String groupBy,String having, String sortOrder){
        List<PatientEntity> list=new ArrayList<PatientEntity>();
        PatientEntity entity=null;
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // 定义查询语句中要用到的列
        String[] projection = {
                PaitentContract.Entry.COLUMN_NAME_NAME,
                PaitentContract.Entry.COLUMN_NAME_CODE,
                PaitentContract.Entry.COLUMN_NAME_TYPE,
                PaitentContract.Entry.COLUMN_NAME_DESC,
                PaitentContract.Entry.COLUMN_NAME_GID,
                PaitentContract.Entry.COLUMN_NAME_GNAME,

                PaitentContract.Entry.COLUMN_NAME_RID,
                PaitentContract.Entry.COLUMN_NAME_AGENT_ID,
                PaitentContract.Entry.COLUMN_NAME_SEX,
                PaitentContract.Entry.COLUMN_NAME_AGE,
                PaitentContract.Entry.COLUMN_NAME_PHOTO,
                PaitentContract.Entry.COLUMN_NAME_REMARK,
                PaitentContract.Entry.COLUMN_NAME_TAG,
                PaitentContract.Entry.COLUMN_NAME_TIME,
                PaitentContract.Entry.COLUMN_NAME_RELAID,

                PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME,
                PaitentContract.Entry.COLUMN_NAME_IS_NEW,
                PaitentContract.Entry.COLUMN_NAME_USER_ID
        };


        LogDebug.d(selection);
        //查询
        Cursor c = db.query(
                false,
                PaitentContract.Entry.TABLE_NAME,                //表名
                projection,                                     //要查询的列
                selection,                                      //选中的列
                selectionArgs,                                  //选中的列值
                groupBy,                                       //分组
                having,                                         //分组条件
                sortOrder,                                      //排序
                null                                            //限制
        );
        // With groupBy set to rId, SQLite returns one row per rId. The other columns come from
        // whichever of the grouped rows SQLite picks, so the gId, code or time shown for a merged
        // patient is not fixed by this query. The sort order applies to the grouped rows.
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientEntity();

                String code = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));

                String type = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TYPE));
                String desc = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_DESC));

                String gId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));

                String rId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RID));
                String agentId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGENT_ID));
                String name = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_NAME));// 获取名字
                String sex = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_SEX));
                String age = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGE));
                String photo = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_PHOTO));
                String remark = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REMARK));
                String tag = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TAG));
                String time = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TIME));
                String relaId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RELAID));

                String referralId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String referralName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));
                int isNew = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_IS_NEW));

                entity.setCode(code);
                entity.setType(type);
                entity.setDesc(desc);
                entity.setgId(gId);
                entity.setgName(gName);

                entity.setRid(rId);
                entity.setAgentId(agentId);
                entity.setName(name);
                entity.setSex(sex);
                entity.setAge(age);
                entity.setPhoto(photo);
                entity.setRemark(remark);
                entity.setTag(tag);
                entity.setTime(time);
                entity.setRelaId(relaId);

                entity.setReferralId(referralId);
                entity.setReferralName(referralName);
                entity.setIsNew(isNew);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return list;
    }
    /**
     * Patients of one group for the current user, one entry per rId.
     */
    public List<PatientEntity> getAllPatientByGid(String gid){
        String selection =  PaitentContract.Entry.COLUMN_NAME_USER_ID+" = ? AND "+PaitentContract.Entry.COLUMN_NAME_GID + " = ?";
        String[] selectionArgs = {""+getCurrentUserId(),gid};
        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";

        return queryPatient(selection,selectionArgs,PaitentContract.Entry.COLUMN_NAME_RID,null,sortOrder);
    }
    /**
     * 查询所有的患者
     * @return
     */
    public List<PatientEntity> getAllPatient(){
        // Same rows as getAllPatientNoDouble, with the query built inline. The user id is an int,
        // so it is concatenated straight into the selection.
        List<PatientEntity> list=new ArrayList<PatientEntity>();
        PatientEntity entity=null;
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // 定义查询语句中要用到的列
        String[] projection = {
                PaitentContract.Entry.COLUMN_NAME_NAME,
                PaitentContract.Entry.COLUMN_NAME_CODE,
                PaitentContract.Entry.COLUMN_NAME_TYPE,
                PaitentContract.Entry.COLUMN_NAME_DESC,
                PaitentContract.Entry.COLUMN_NAME_GID,
                PaitentContract.Entry.COLUMN_NAME_GNAME,

                PaitentContract.Entry.COLUMN_NAME_RID,
                PaitentContract.Entry.COLUMN_NAME_AGENT_ID,
                PaitentContract.Entry.COLUMN_NAME_SEX,
                PaitentContract.Entry.COLUMN_NAME_AGE,
                PaitentContract.Entry.COLUMN_NAME_PHOTO,
                PaitentContract.Entry.COLUMN_NAME_REMARK,
                PaitentContract.Entry.COLUMN_NAME_TAG,
                PaitentContract.Entry.COLUMN_NAME_TIME,
                PaitentContract.Entry.COLUMN_NAME_RELAID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME,
                PaitentContract.Entry.COLUMN_NAME_IS_NEW,
                PaitentContract.Entry.COLUMN_NAME_USER_ID
        };
        String selection =  PaitentContract.Entry.COLUMN_NAME_USER_ID+" = "+getCurrentUserId()+" ";

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";
        LogDebug.d(selection);
        //查询
        Cursor c = db.query(
                false,
                PaitentContract.Entry.TABLE_NAME,                //表名
                projection,                                     //要查询的列
                selection,                                      //选中的列
                null,                                  //选中的列值
                PaitentContract.Entry.COLUMN_NAME_RID,                                       //分组
                null,                                         //分组条件
                sortOrder,                                      //排序
                null                                            //限制
        );
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientEntity();

                String code = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));

                String type = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TYPE));
                String desc = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_DESC));

                String gId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));

                String rId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RID));
                String agentId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGENT_ID));
                String name = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_NAME));// 获取名字
                String sex = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_SEX));
                String age = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGE));
                String photo = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_PHOTO));
                String remark = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REMARK));
                String tag = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TAG));
                String time = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TIME));
                String relaId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RELAID));

                String referralId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String referralName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));

                int isNew = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_IS_NEW));

                entity.setCode(code);
                entity.setType(type);
                entity.setDesc(desc);
                entity.setgId(gId);
                entity.setgName(gName);

                entity.setRid(rId);
                entity.setAgentId(agentId);
                entity.setName(name);
                entity.setSex(sex);
                entity.setAge(age);
                entity.setPhoto(photo);
                entity.setRemark(remark);
                entity.setTag(tag);
                entity.setTime(time);
                entity.setRelaId(relaId);

                entity.setReferralId(referralId);
                entity.setReferralName(referralName);
                entity.setIsNew(isNew);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return list;
    }
    /**
     * 根据code值获取某个就诊环节下的数据
     * @param type
     * @return
     */
    public  List<PatientEntity> getPatientListByTypeAndGid(int type,String gid){
        // The type argument is compared with the code column, not the type column. There is no
        // grouping by rId here. The gid is bound as an argument, while code and user id are
        // inlined as numbers.
        List<PatientEntity> list=new ArrayList<PatientEntity>();
        PatientEntity entity=null;
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // 定义查询语句中要用到的列
        String[] projection = {
                PaitentContract.Entry.COLUMN_NAME_NAME,
                PaitentContract.Entry.COLUMN_NAME_CODE,
                PaitentContract.Entry.COLUMN_NAME_TYPE,
                PaitentContract.Entry.COLUMN_NAME_DESC,
                PaitentContract.Entry.COLUMN_NAME_GID,
                PaitentContract.Entry.COLUMN_NAME_GNAME,

                PaitentContract.Entry.COLUMN_NAME_RID,
                PaitentContract.Entry.COLUMN_NAME_AGENT_ID,
                PaitentContract.Entry.COLUMN_NAME_SEX,
                PaitentContract.Entry.COLUMN_NAME_AGE,
                PaitentContract.Entry.COLUMN_NAME_PHOTO,
                PaitentContract.Entry.COLUMN_NAME_REMARK,
                PaitentContract.Entry.COLUMN_NAME_TAG,
                PaitentContract.Entry.COLUMN_NAME_TIME,
                PaitentContract.Entry.COLUMN_NAME_RELAID,

                PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME,
                PaitentContract.Entry.COLUMN_NAME_IS_NEW,
                PaitentContract.Entry.COLUMN_NAME_USER_ID
        };
        String selection =  PaitentContract.Entry.COLUMN_NAME_CODE+" = "+type+" AND "+PaitentContract.Entry.COLUMN_NAME_USER_ID+" = "+getCurrentUserId() +" AND "+PaitentContract.Entry.COLUMN_NAME_GID+" = ?";
        String[] selectionArgs = {""+gid};

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";
        LogDebug.d(selection);
        //查询
        Cursor c = db.query(
                false,
                PaitentContract.Entry.TABLE_NAME,                //表名
                projection,                                     //要查询的列
                selection,                                      //选中的列
                selectionArgs,                                  //选中的列值
                null,                                       //分组
                null,                                         //分组条件
                sortOrder,                                      //排序
                null                                            //限制
        );
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientEntity();

                String code = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));

                // Named type2 so that it does not shadow the type parameter.
                String type2 = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TYPE));
                String desc = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_DESC));

                String gId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));

                String rId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RID));
                String agentId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGENT_ID));
                String name = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_NAME));// 获取名字
                String sex = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_SEX));
                String age = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGE));
                String photo = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_PHOTO));
                String remark = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REMARK));
                String tag = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TAG));
                String time = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TIME));
                String relaId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RELAID));

                String referralId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String referralName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));
                int isNew = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_IS_NEW));

                entity.setCode(code);
                entity.setType(type2);
                entity.setDesc(desc);
                entity.setgId(gId);
                entity.setgName(gName);

                entity.setRid(rId);
                entity.setAgentId(agentId);
                entity.setName(name);
                entity.setSex(sex);
                entity.setAge(age);
                entity.setPhoto(photo);
                entity.setRemark(remark);
                entity.setTag(tag);
                entity.setTime(time);
                entity.setRelaId(relaId);

                entity.setReferralId(referralId);
                entity.setReferralName(referralName);
                entity.setIsNew(isNew);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return list;
    }
    /**
     * 根据code值获取某个就诊环节下的数据
     * @param code
     * @return
     */
    public  List<PatientEntity> getPatientListByCode(String code){
        // The code is bound as an argument and the user id is inlined. Results are grouped to one
        // entry per rId, newest first.
        List<PatientEntity> list=new ArrayList<PatientEntity>();
        PatientEntity entity=null;
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // 定义查询语句中要用到的列
        String[] projection = {
                PaitentContract.Entry.COLUMN_NAME_NAME,
                PaitentContract.Entry.COLUMN_NAME_CODE,
                PaitentContract.Entry.COLUMN_NAME_TYPE,
                PaitentContract.Entry.COLUMN_NAME_DESC,
                PaitentContract.Entry.COLUMN_NAME_GID,
                PaitentContract.Entry.COLUMN_NAME_GNAME,

                PaitentContract.Entry.COLUMN_NAME_RID,
                PaitentContract.Entry.COLUMN_NAME_AGENT_ID,
                PaitentContract.Entry.COLUMN_NAME_SEX,
                PaitentContract.Entry.COLUMN_NAME_AGE,
                PaitentContract.Entry.COLUMN_NAME_PHOTO,
                PaitentContract.Entry.COLUMN_NAME_REMARK,
                PaitentContract.Entry.COLUMN_NAME_TAG,
                PaitentContract.Entry.COLUMN_NAME_TIME,
                PaitentContract.Entry.COLUMN_NAME_RELAID,

                PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME,
                PaitentContract.Entry.COLUMN_NAME_IS_NEW,
                PaitentContract.Entry.COLUMN_NAME_USER_ID
        };
        String selection =  PaitentContract.Entry.COLUMN_NAME_CODE+" = ? AND "+PaitentContract.Entry.COLUMN_NAME_USER_ID+" = "+getCurrentUserId();
        String[] selectionArgs = {""+code};

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";
        LogDebug.d(selection);
        //查询
        Cursor c = db.query(
                false,
                PaitentContract.Entry.TABLE_NAME,                //表名
                projection,                                     //要查询的列
                selection,                                      //选中的列
                selectionArgs,                                  //选中的列值
                PaitentContract.Entry.COLUMN_NAME_RID,                                       //分组
                null,                                         //分组条件
                sortOrder,                                      //排序
                null                                            //限制
        );
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientEntity();

                String code2 = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));

                String type = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TYPE));
                String desc = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_DESC));

                String gId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));

                String rId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RID));
                String agentId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGENT_ID));
                String name = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_NAME));// 获取名字
                String sex = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_SEX));
                String age = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGE));
                String photo = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_PHOTO));
                String remark = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REMARK));
                String tag = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TAG));
                String time = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TIME));
                String relaId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RELAID));

                String referralId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String referralName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));
                int isNew = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_IS_NEW));

                entity.setCode(code2);
                entity.setType(type);
                entity.setDesc(desc);
                entity.setgId(gId);
                entity.setgName(gName);

                entity.setRid(rId);
                entity.setAgentId(agentId);
                entity.setName(name);
                entity.setSex(sex);
                entity.setAge(age);
                entity.setPhoto(photo);
                entity.setRemark(remark);
                entity.setTag(tag);
                entity.setTime(time);
                entity.setRelaId(relaId);

                entity.setReferralId(referralId);
                entity.setReferralName(referralName);
                entity.setIsNew(isNew);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return list;
    }
    /**
     * There is no grouping here, so every row of the current user comes back, including several
     * rows per rId. getAllPatientMapByCode needs all of them because its key also includes gId and
     * code.
     */
    private  List<PatientEntity> getAllPatientListByCode( ){
        List<PatientEntity> list=new ArrayList<PatientEntity>();
        PatientEntity entity=null;
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // 定义查询语句中要用到的列
        String[] projection = {
                PaitentContract.Entry.COLUMN_NAME_NAME,
                PaitentContract.Entry.COLUMN_NAME_CODE,
                PaitentContract.Entry.COLUMN_NAME_TYPE,
                PaitentContract.Entry.COLUMN_NAME_DESC,
                PaitentContract.Entry.COLUMN_NAME_GID,
                PaitentContract.Entry.COLUMN_NAME_GNAME,

                PaitentContract.Entry.COLUMN_NAME_RID,
                PaitentContract.Entry.COLUMN_NAME_AGENT_ID,
                PaitentContract.Entry.COLUMN_NAME_SEX,
                PaitentContract.Entry.COLUMN_NAME_AGE,
                PaitentContract.Entry.COLUMN_NAME_PHOTO,
                PaitentContract.Entry.COLUMN_NAME_REMARK,
                PaitentContract.Entry.COLUMN_NAME_TAG,
                PaitentContract.Entry.COLUMN_NAME_TIME,
                PaitentContract.Entry.COLUMN_NAME_RELAID,

                PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID,
                PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME,
                PaitentContract.Entry.COLUMN_NAME_IS_NEW,
                PaitentContract.Entry.COLUMN_NAME_USER_ID
        };
        String selection =  PaitentContract.Entry.COLUMN_NAME_USER_ID+" = "+getCurrentUserId();

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                PaitentContract.Entry.COLUMN_NAME_TIME + " DESC";
        LogDebug.d(selection);
        //查询
        Cursor c = db.query(
                false,
                PaitentContract.Entry.TABLE_NAME,                //表名
                projection,                                     //要查询的列
                selection,                                      //选中的列
                null,                                  //选中的列值
                null,                                       //分组
                null,                                         //分组条件
                sortOrder,                                      //排序
                null                                            //限制
        );
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientEntity();

                String code2 = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));

                String type = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TYPE));
                String desc = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_DESC));

                String gId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));

                String rId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RID));
                String agentId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGENT_ID));
                String name = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_NAME));// 获取名字
                String sex = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_SEX));
                String age = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_AGE));
                String photo = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_PHOTO));
                String remark = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REMARK));
                String tag = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TAG));
                String time = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_TIME));
                String relaId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_RELAID));

                String referralId = c.getString( c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String referralName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));
                int isNew = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_IS_NEW));

                entity.setCode(code2);
                entity.setType(type);
                entity.setDesc(desc);
                entity.setgId(gId);
                entity.setgName(gName);

                entity.setRid(rId);
                entity.setAgentId(agentId);
                entity.setName(name);
                entity.setSex(sex);
                entity.setAge(age);
                entity.setPhoto(photo);
                entity.setRemark(remark);
                entity.setTag(tag);
                entity.setTime(time);
                entity.setRelaId(relaId);

                entity.setReferralId(referralId);
                entity.setReferralName(referralName);
                entity.setIsNew(isNew);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return list;
    }
    public void insertPaitentFriendList(List<PatientFriendEntity> list){
        // The saved isNew flags are read before clearAllPatient empties the table. Swapping these
        // two steps would mark every patient as new again on each refresh.
        Map<String,Integer> listHaveSave=getAllPatientMapByCode();

        List<PatientEntity> patientEntityList=new ArrayList<PatientEntity>();
        for(PatientFriendEntity entity:list){

            List<PatientFriendEntity.GroupItem> groupItemList=entity.getList();
            for(PatientFriendEntity.GroupItem groupItem:groupItemList){
                List<PatientFriendEntity.GroupItemData> groupItemDataList=groupItem.data;
                for(PatientFriendEntity.GroupItemData groupItemData:groupItemDataList){
                    PatientEntity  patientEntity=new PatientEntity();
                    patientEntity.setCode(entity.getCode());
                    patientEntity.setDesc(entity.getDesc());
                    patientEntity.setType(entity.getType());
                    patientEntity.setgId(groupItem.getGid());
                    patientEntity.setgName(groupItem.getGname());
                    patientEntity.setRid(groupItemData.getRid());
                    patientEntity.setAgentId(groupItemData.getAgentid());
                    patientEntity.setName(groupItemData.getName());
                    patientEntity.setSex(groupItemData.getSex());
                    patientEntity.setAge(groupItemData.getAge());
                    patientEntity.setPhoto(groupItemData.getPhoto());
                    patientEntity.setTag(groupItemData.getTag());
                    patientEntity.setTime(groupItemData.getTime());
                    patientEntity.setRelaId(groupItemData.getRelaid());
                    patientEntity.setRemark(groupItemData.getRemark());
                    patientEntity.setReferralId(groupItemData.getReferralid());
                    patientEntity.setReferralName(groupItemData.getReferralname());
                    // The entity is added before isNew is set. The flag is set on the same object
                    // afterwards, so it still reaches the insert.
                    patientEntityList.add(patientEntity);
                    // The key joins rId, gId and code with a "|" separator, so rId "12", gId "3" and
                    // code "1" give "12|3|1". It must be built exactly as in getAllPatientMapByCode,
                    // or no stored flag is ever found and every patient comes back as new.
                    String key=patientEntity.getrId()+"|"+patientEntity.getgId()+"|"+patientEntity.getCode();
                    // A combination not seen before is marked new (1). A known one keeps its
                    // stored flag, so a patient already marked read stays read across the refresh.
                    if(listHaveSave.get(key)==null){
                        patientEntity.setIsNew(1);
                    }else{
                        patientEntity.setIsNew(listHaveSave.get(key));
                    }
                }
            }


        }
        // The delete removes every row in the table, for all users, and then inserts this list.
        // Afterwards the table holds only the rows built here, all owned by the current login
        // user.
        clearAllPatient();
        insertPaitentList(patientEntityList);
    }
    /**
     * Maps rId+gId+code to the stored isNew flag. If two rows give the same key, put keeps the one
     * read last. The rows are read in time DESC order, so that is the older row's flag.
     */
    private Map<String,Integer> getAllPatientMapByCode(){
        Map<String,Integer> map=new HashMap<String,Integer>();
        List<PatientEntity> patientEntityList=getAllPatientListByCode();
        for(PatientEntity patientEntity:patientEntityList){
            String key=patientEntity.getrId()+"|"+patientEntity.getgId()+"|"+patientEntity.getCode();
            map.put(key,patientEntity.getIsNew());
        }
        return map;
    }
    /**
     * A null where clause deletes every row, for all currentUserId values.
     */
    private void clearAllPatient(){
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();// 获取数据库句柄
        db.delete(PaitentContract.Entry.TABLE_NAME,
                null,
                null);
        if(db.isOpen()){
            db.close();
        }
    }
    /**
     * Per-group counts for the current user. Rows are counted, so a patient stored under several
     * codes in the same gId is counted once per row.
     */
    public List<DiseaseCountEntity> getAllDiseaseCountPatient(){
        List<DiseaseCountEntity> list=new ArrayList<DiseaseCountEntity>();
        String sql=String.format("select gId,gName,count(*) count from PatientDB where  currentUserId = %s   group by gId order by gName",getCurrentUserId());
        LogDebug.d("sql:"+sql);
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);
        DiseaseCountEntity entity=null;
        if(c!=null){
            while (c.moveToNext()){
                entity=new DiseaseCountEntity();
                String gId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));
                String count = c.getString(c.getColumnIndex("count"));
                entity.setCount(count);
                entity.setgId(gId);
                entity.setgName(gName);
                list.add(entity);
            }
            c.close();
        }
        return  list;
    }
    private  List<DiseaseCountEntity> getDiseaseCountListByCode(String code){
        List<DiseaseCountEntity> list=new ArrayList<DiseaseCountEntity>();
        // The code is placed into the SQL unquoted. The callers in this class pass only "1" to
        // "4".
        String sql=String.format("select gId,gName,count(*) count from PatientDB where code = %s and currentUserId = %s   group by gId order by gName",code,getCurrentUserId());
        LogDebug.d("sql:"+sql);
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);
        DiseaseCountEntity entity=null;
        if(c!=null){
            while (c.moveToNext()){
                entity=new DiseaseCountEntity();
                String gId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GID));
                String gName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_GNAME));
                String count = c.getString(c.getColumnIndex("count"));
                entity.setCount(count);
                entity.setgId(gId);
                entity.setgName(gName);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return  list;
    }

    public List<PatientChannelStatisticsEntity> getPatientChannelStatistics() {
        List<PatientChannelStatisticsEntity> list=new ArrayList<PatientChannelStatisticsEntity>();
        // The two string pieces join into referralId!='' . Rows with an empty referralId drop out,
        // and so do NULL ones, because a comparison with NULL is never true. The inner group by
        // rid counts each patient once even if stored under several groups or codes. The outer
        // query counts patients per referrer, largest count first. Example: referrer X referred
        // rids A and B, and A is stored in two groups; X gets count 2.
        String sql="select * from (select referralId,referralName, count(*) count from (select * from PatientDB where referralId!='" +
                "' and currentUserId = "+getCurrentUserId()+" group by rid) group by  referralId) order by count desc";
        LogDebug.d("sql:"+sql);
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);
        PatientChannelStatisticsEntity entity=null;
        if(c!=null){
            while (c.moveToNext()){
                entity=new PatientChannelStatisticsEntity();
                String gId = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID));
                String gName = c.getString(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME));
                String count = c.getString(c.getColumnIndex("count"));
                entity.setCount(count);
                entity.setReferralId(gId);
                entity.setReferralName(gName);
                list.add(entity);
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return  list;
    }



    /**
     * 更新
     * @param code
     */
    private void updateReadByCode(String code){
        // Sets isNew to 0 on every row with this code, whatever its currentUserId or gId. The
        // number of affected rows is only logged.
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // 新值
        ContentValues values = new ContentValues();
        values.put(PaitentContract.Entry.COLUMN_NAME_IS_NEW,0);

        String selection = PaitentContract.Entry.COLUMN_NAME_CODE + " = ?";
        String[] selectionArgs = { code};

        int count = db.update(
                PaitentContract.Entry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        LogDebug.d("标示所有的数据已读"+count);

    }
    /**
     * 获取未读的信息
     * @return
     */
    public PatientNoReadCountEntity getNoReadCount( ){
        PatientNoReadCountEntity entity=new PatientNoReadCountEntity();
        // The inner query keeps one row per code and rid, so a patient who is new in two groups
        // under the same code counts once. The outer query then counts patients per code. Example:
        // rid A is new under code 1 in gId 5 and gId 7, and rid B is new under code 1 in gId 5;
        // the inner query gives two rows, so code 1 gets count 2.
        String defalutSql=" select code,count(*) count from (select code,count(*) count from PatientDB where isNew =1  AND currentUserId = %s group by code,rid) group by code";
        String sql=String.format(defalutSql,getCurrentUserId());
        LogDebug.d("sql:"+sql);
        Map<Integer,Integer> listCodeMap= new HashMap<Integer, Integer>();
        // Codes 1 to 4 are pre-filled with 0 so that a code with no new patients still reports 0.
        // A code outside 1 to 4 returned by the query is stored in the map but skipped by the
        // switch below.
        for(int i=1;i<=4;i++){
            listCodeMap.put(i,0);
        }
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);
        if(c!=null){
            while (c.moveToNext()){
                // The code column is TEXT, and getInt turns "1" into 1 so that it matches the
                // Integer map keys.
                int code = c.getInt(c.getColumnIndex(PaitentContract.Entry.COLUMN_NAME_CODE));
                int count = c.getInt(c.getColumnIndex("count"));
                listCodeMap.put(code,count);
            }
        }
        for(Map.Entry<Integer,Integer> entry: listCodeMap.entrySet()){
            switch (entry.getKey()){
                case 1:
                    entity.setFollowup(entry.getValue());
                    break;
                case 2:
                    entity.setSurgery(entry.getValue());
                    break;
                case 3:
                    entity.setConsult(entry.getValue());
                    break;
                case 4:
                    entity.setOther(entry.getValue());
                    break;
            }
        }


        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return entity;
    }
    //随访患者
    public List<PatientEntity> getVisitPatient(){
        // Codes 1 to 4 stand for follow-up, surgery, consult and other. This is the same mapping
        // getNoReadCount uses for its setters, and the list and count methods below use the same
        // codes.
        return getPatientListByCode("1");
    }
    public List<DiseaseCountEntity> getVisitDiseaseCountPatient(){
        return  getDiseaseCountListByCode("1");
    }
    //手术指导
    public List<PatientEntity> getSurgeryPatient(){
        return getPatientListByCode("2");
    }
    public List<DiseaseCountEntity> getSurgeryDiseaseCountPatient(){
        return  getDiseaseCountListByCode("2");
    }
    //预约会诊
    public List<PatientEntity> getConsultPatient(){
        return getPatientListByCode("3");
    }
    public List<DiseaseCountEntity> getConsultDiseaseCountPatient(){
        return  getDiseaseCountListByCode("3");
    }
    public List<PatientEntity> getOtherPatient(){
        return getPatientListByCode("4");
    }
    public List<DiseaseCountEntity> getOtherDiseaseCountPatient(){
        return  getDiseaseCountListByCode("4");
    }
    /**
     * 随访提醒 标示所有的数据已读
     */
    public void updateVisitRead(){
        updateReadByCode("1");
    }
    /**
     * 手术提醒标示所有的数据已读
     */
    public void updateSurgeryRead(){
        updateReadByCode("2");
    }
    /**
     * 会诊提醒标示所有的数据已读
     */
    public void updateConsultRead(){
        updateReadByCode("3");
    }
    /**
     * 重要信息提醒标示所有的数据已读
     */
    public void updateOtherRead(){
        updateReadByCode("4");
    }
    /**
     * Deletes every row of this rid across all groups, codes and accounts. Returns the number of
     * rows deleted, which is 0 if none matched.
     */
    public int deleteUserByRid(String rid){
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String selection =  PaitentContract.Entry.COLUMN_NAME_RID+" = ?";
        String[] selectionArgs = { rid };

        int delete = db.delete(PaitentContract.Entry.TABLE_NAME,
                selection,
                selectionArgs);
        return  delete;
    }

    /**
     * 插入一条患者数据
     * @param entity
     */
    public void insertPaitent(PatientEntity entity) {

        // Inserts a single row without a transaction. isNew is stored as the entity holds it,
        // unlike insertPaitentFriendList, which derives it. The owner is the current login user.
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();// 获取数据库句柄


        ContentValues values = new ContentValues();
        values.put(PaitentContract.Entry.COLUMN_NAME_CODE, entity.getCode());
        values.put(PaitentContract.Entry.COLUMN_NAME_TYPE, entity.getType());
        values.put(PaitentContract.Entry.COLUMN_NAME_DESC, entity.getDesc());
        values.put(PaitentContract.Entry.COLUMN_NAME_GID, entity.getgId());
        values.put(PaitentContract.Entry.COLUMN_NAME_GNAME, entity.getgName());

        values.put(PaitentContract.Entry.COLUMN_NAME_RID, entity.getrId());
        values.put(PaitentContract.Entry.COLUMN_NAME_AGENT_ID, entity.getAgentId());
        values.put(PaitentContract.Entry.COLUMN_NAME_NAME, entity.getName());
        values.put(PaitentContract.Entry.COLUMN_NAME_SEX, entity.getSex());
        values.put(PaitentContract.Entry.COLUMN_NAME_AGE, entity.getAge());
        values.put(PaitentContract.Entry.COLUMN_NAME_PHOTO, entity.getPhoto());
        values.put(PaitentContract.Entry.COLUMN_NAME_REMARK, entity.getRemark());
        values.put(PaitentContract.Entry.COLUMN_NAME_TAG, entity.getTag());
        values.put(PaitentContract.Entry.COLUMN_NAME_TIME, entity.getTime());
        values.put(PaitentContract.Entry.COLUMN_NAME_RELAID, entity.getRelaId());


        values.put(PaitentContract.Entry.COLUMN_NAME_REFERRAL_ID, entity.getReferralId());
        values.put(PaitentContract.Entry.COLUMN_NAME_REFERRAL_NAME, entity.getReferralName());
        values.put(PaitentContract.Entry.COLUMN_NAME_IS_NEW, entity.getIsNew());
        values.put(PaitentContract.Entry.COLUMN_NAME_USER_ID, getCurrentUserId());

        long id =db.insert(PaitentContract.Entry.TABLE_NAME, null, values);
        LogDebug.d("add id "+id);
    }
    public String getDoctorIntroCount(){
        // Sums the per-referrer counts, which gives the number of distinct rIds of the current
        // user that have a non-empty referralId. The aggregate yields a single row, so only the
        // first row is read. Over no rows the sum is NULL, and then the "0" default stays.
        String result="0";
        //查询医生的引荐的人数
        String sql="select sum(count) count  from (select referralId,referralId, count(*) count from (select * from PatientDB where referralId!='' and currentUserId = "+getCurrentUserId()+" group by rId) group by  referralId) ";
        LogDebug.d(">>"+sql);
        DbHelper mDbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);
        if(c!=null){
            while (c.moveToNext()){
                if (!c.isNull(c.getColumnIndex("count"))) {
                    result = c.getString(c.getColumnIndex("count"));
                }
                break;
            }
        }
        if(c!=null && !c.isClosed()){
            c.close();
        }
        if(db.isOpen()) {
            db.close();
        }
        return result;
    }
    /**
     * The column names here must match the literal names used in the raw SQL above: PatientDB,
     * gId, gName, code, referralId, referralName, isNew and currentUserId. SQLite column names
     * ignore case, so rid in that SQL matches rId.
     */
    public static final class PaitentContract {

        public PaitentContract() {
        }

        /**
         * BaseColumns supplies _ID, which becomes the INTEGER PRIMARY KEY, so each insert gets its
         * own row. No uniqueness is declared on rId, gId or code, so the same patient can be
         * stored several times.
         */
        public static abstract class Entry implements BaseColumns {
            public static final String TABLE_NAME = "PatientDB";
            public static final String COLUMN_NAME_CODE = "code";
            public static final String COLUMN_NAME_TYPE = "type";
            public static final String COLUMN_NAME_DESC = "desc";
            public static final String COLUMN_NAME_GID = "gId";
            public static final String COLUMN_NAME_GNAME = "gName";

            public static final String COLUMN_NAME_RID = "rId";//隐私资源ID
            public static final String COLUMN_NAME_AGENT_ID = "agentId";
            public static final String COLUMN_NAME_NAME = "name";
            public static final String COLUMN_NAME_SEX = "sex";
            public static final String COLUMN_NAME_AGE = "age";
            public static final String COLUMN_NAME_PHOTO = "photo";
            public static final String COLUMN_NAME_REMARK = "remark";
            public static final String COLUMN_NAME_TAG = "tag";
            public static final String COLUMN_NAME_TIME = "time";
            public static final String COLUMN_NAME_RELAID = "relaId";//关联ID

            public static final String COLUMN_NAME_REFERRAL_ID = "referralId";//引荐人的隐私ID
            public static final String COLUMN_NAME_REFERRAL_NAME = "referralName";//引荐人的名字
            public static final String COLUMN_NAME_IS_NEW = "isNew";//是否是新数据   1:新数据   0:老数据
            /**
             * Holds the owner id from getCurrentUserId. The user-scoped reads filter on it.
             */
            public static final String COLUMN_NAME_USER_ID = "currentUserId";
        }

        /**
         * Columns with TEXT affinity store numeric values as text, so code and the ids come back
         * as strings. TEXT_INTEGER holds " INTEGER" and is used only for isNew and currentUserId.
         */
        private static final String TEXT_TYPE = " TEXT";
        private static final String TEXT_INTEGER = " INTEGER";
        private static final String COMMA_SEP = ",";

        //创建数据库的SQL语句
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + Entry.TABLE_NAME + " (" +
                        Entry._ID + " INTEGER PRIMARY KEY," +
                        Entry.COLUMN_NAME_CODE + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_DESC + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_GID + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_GNAME + TEXT_TYPE + COMMA_SEP +

                        Entry.COLUMN_NAME_RID + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_AGENT_ID + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_SEX + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_AGE + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_PHOTO + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_REMARK + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_TAG + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_TIME + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_RELAID + TEXT_TYPE + COMMA_SEP +

                        Entry.COLUMN_NAME_REFERRAL_ID + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_REFERRAL_NAME + TEXT_TYPE + COMMA_SEP +
                        Entry.COLUMN_NAME_IS_NEW + TEXT_INTEGER + COMMA_SEP +
                        Entry.COLUMN_NAME_USER_ID + TEXT_INTEGER +
                        " )";

        //删除数据库的SQL语句
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
    }
}
