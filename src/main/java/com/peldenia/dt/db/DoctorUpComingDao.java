/*
 * Caches doctors' upcoming items in the SQLite table DOCTOR_UPCOMING. It is shared through a
 * lazily created single instance, which opens write and read handles from the shared DbHelper
 * once, at construction. insertBatch stores each item as a new row. The table has no key, so
 * sending the same item twice keeps both copies. getList reads the rows for one code back as
 * entities, newest date first.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;

import java.util.ArrayList;
import java.util.List;

public class DoctorUpComingDao {

    private static final String TABLE_NAME = "DOCTOR_UPCOMING";
    private static final String PREFIX = "CREATE TABLE IF NOT EXISTS";
    /**
     * Public so schema setup can execute it; every column is VARCHAR and there is no primary key.
     */
    public static String CREATE_TABLE = PREFIX + " " + TABLE_NAME + " ("
            + "currenttime VARCHAR," +
            "orderid VARCHAR, " +
            "servicedetailid VARCHAR, " +
            "code VARCHAR," +
            " patientid VARCHAR," +
            " patientname VARCHAR," +
            "patientphoto VARCHAR," +
            "date VARCHAR," +
            "status VARCHAR )";

    private DbHelper mDbHelper;
    SQLiteDatabase dbWrit;
    SQLiteDatabase dbRead;
    private static DoctorUpComingDao doctorUpComingDao;

    /**
     * The first call's context creates the instance; later calls ignore their argument and return
     * the same object.
     */
    public static DoctorUpComingDao getIntance(Context context) {
        if (doctorUpComingDao == null) {
            doctorUpComingDao = new DoctorUpComingDao(context);
        }
        return doctorUpComingDao;
    }

    public DoctorUpComingDao(Context context) {
        mDbHelper = DbHelper.getInstance(context);
        dbWrit = mDbHelper.getWritableDatabase();
        dbRead = mDbHelper.getReadableDatabase();
    }

    /**
     * 插入
     *
     * @param list
     */
    public void insertBatch(List<DoctorUpcomingEntiry> list) {
        // Each item is a separate insert with no surrounding transaction. SQLiteDatabase.insert
        // returns -1 instead of throwing on a constraint failure, so a rejected row is skipped and
        // the loop carries on.
        for (int i = 0; i < list.size(); i++) {
            DoctorUpcomingEntiry bean = list.get(i);
            ContentValues values = new ContentValues();
            values.put("currenttime", bean.getCurrenttime());
            values.put("orderid", bean.getOrderid());
            values.put("servicedetailid", bean.getServicedetailid());
            values.put("code", bean.getCode());
            values.put("patientid", bean.getPatientid());
            values.put("patientname", bean.getPatientname());
            values.put("patientphoto", bean.getPatientphoto());
            values.put("date", bean.getDate());
            values.put("status", bean.getStatus());
            dbWrit.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * 按code查询待办数据，按日期倒序
     *
     * @param code
     * @return
     */
    public List<DoctorUpcomingEntiry> getList(String code) {
        List<DoctorUpcomingEntiry> result = new ArrayList<DoctorUpcomingEntiry>();
        // SQLite column names are case-insensitive, so CODE and DATE refer to the code and date
        // columns. DATE holds text, so DESC sorts by string: a yyyy-MM-dd form orders by time,
        // while d/M/yyyy would not.
        Cursor cursor = dbRead
                .rawQuery(
                        "  SELECT currenttime, orderid ,servicedetailid,code, patientid,patientname ,patientphoto ,patientphoto,date,status  FROM DOCTOR_UPCOMING WHERE CODE =?"
                                + " ORDER BY DATE DESC ", new String[]{String.valueOf(code)});

        while (cursor.moveToNext()) {
            DoctorUpcomingEntiry bean = new DoctorUpcomingEntiry();
            bean.setCurrenttime(cursor
                    .getString(cursor.getColumnIndex("currenttime")));
            bean.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
            bean.setServicedetailid(cursor.getString(cursor
                    .getColumnIndex("servicedetailid")));
            bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
            bean.setPatientid(cursor.getString(cursor
                    .getColumnIndex("patientid")));
            bean.setPatientname(cursor.getString(cursor
                    .getColumnIndex("patientname")));
            bean.setPatientphoto(cursor.getString(cursor
                    .getColumnIndex("patientphoto")));
            bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
            bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            result.add(bean);
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return result;
    }
}
