/*
 * A single process-wide SQLiteOpenHelper for "doctor_db" at version 10, from which DAOs such as
 * SearchDoctorHistoryDao take their connections. onCreate builds a fresh install by calling
 * several DAO table builders and creating PatientDB inline. onUpgrade adds tables that older
 * versions lack and rebuilds both patient tables. The search history tables are not created here;
 * their DAOs create them when opened.
 */
package com.peldenia.dt.db.helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldenia.dt.db.ContactDao;
import com.peldenia.dt.db.DoctorUpComingDao;
import com.peldenia.dt.db.PatientDao;
import com.peldenia.dt.db.ProfileCacheDao;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.db.ReservationDao;

/**
 * 描述:本地数据库<br>
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    //增加新表的时候DATABASE_VERSION需要+1
    public static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "doctor_db";
    public static final String TABLE_USER = "t_users";
    private static DbHelper dbHelper;

    /**
     * 构造函数
     * @param context       上下文
     * @param name          数据库名称
     * @param factory       游标工厂
     * @param version       版本
     */
    private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name argument is ignored; DATABASE_NAME is always used.
        super(context, DATABASE_NAME, factory, version);
    }

    /**
     * 构造函数<br>
     * @param context             上下文
     * @param name                数据库名称
     * @param factory             游标工厂
     * @param version             版本
     * @param errorHandler        异常处理
     */
    private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Also ignores name. Neither constructor is reachable except through getInstance.
        super(context, DATABASE_NAME, factory, version, errorHandler);
    }

    public static DbHelper getInstance(Context context) {
        if (dbHelper == null) {
            // Built on the application context, so the long-lived helper holds no shorter-lived
            // context.
            dbHelper = new DbHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "ONCREATEDB");
        // DoctorUpComingDao supplies a SQL string here while the other DAOs run their own
        // createTable.
        db.execSQL(DoctorUpComingDao.CREATE_TABLE);
        ReplyTempDao.createTable(db);
        ContactDao.createTable(db);
        PatientDao.createTable(db);
        ProfileCacheDao.createTable(db);
        ReservationDao.createTable(db);
        // Same PatientDB schema that onUpgrade recreates, so new and upgraded installs match.
        String createPatientDB="CREATE TABLE IF NOT EXISTS PatientDB (_id INTEGER PRIMARY KEY," +
                "code TEXT," +
                "type TEXT," +
                "desc TEXT," +
                "gId TEXT," +
                "gName TEXT," +
                "rId TEXT," +
                "agentId TEXT," +
                "name TEXT," +
                "sex TEXT," +
                "age TEXT," +
                "photo TEXT," +
                "remark TEXT," +
                "tag TEXT," +
                "time TEXT," +
                "relaId TEXT," +
                "referralId TEXT," +
                "referralName TEXT," +
                "isNew INTEGER," +
                "currentUserId INTEGER )";
        db.execSQL(createPatientDB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
        // The checks are independent. For example, oldVersion 4 runs the Reservation, ProfileCache
        // and patient blocks in that order.
        if (oldVersion < 7) {
            ReservationDao.createTable(db);
        }
        if(oldVersion<5){
            ProfileCacheDao.createTable(db);
        }
        // Upgrades only run when oldVersion is below 10, so this always runs on upgrade, dropping
        // and recreating PatientDao's table and PatientDB with all their rows lost.
        if(oldVersion<=10){
            PatientDao.dropTable(db);
            PatientDao.createTable(db);
            db.execSQL("DROP TABLE IF EXISTS PatientDB");
            String createPatientsDB="CREATE TABLE IF NOT EXISTS PatientDB (_id INTEGER PRIMARY KEY," +
                    "code TEXT," +
                    "type TEXT," +
                    "desc TEXT," +
                    "gId TEXT," +
                    "gName TEXT," +
                    "rId TEXT," +
                    "agentId TEXT," +
                    "name TEXT," +
                    "sex TEXT," +
                    "age TEXT," +
                    "photo TEXT," +
                    "remark TEXT," +
                    "tag TEXT," +
                    "time TEXT," +
                    "relaId TEXT," +
                    "referralId TEXT," +
                    "referralName TEXT," +
                    "isNew INTEGER," +
                    "currentUserId INTEGER )";
            db.execSQL(createPatientsDB);
        }
    }


}
