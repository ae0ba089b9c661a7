/*
 * Keeps disease search history in a "search_disease_history" table, opened through the shared
 * DbHelper singleton and mapped to SearchDiseaseEntity. openDatabase must be called before any
 * other instance method: it sets the db field and creates the table, which DbHelper.onCreate never
 * builds. Rows hold history, count and time as text. queryAll and queryByValue return them newest
 * id first. insert1 adds an entry only when queryIsExist finds no row with the same history text,
 * while insert adds duplicates.
 */
package com.peldenia.dt.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldenia.dt.entities.visit.SearchDiseaseEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDiseaseDao {
    public static final String TAG = SearchDiseaseDao.class.getSimpleName();
    private Context mContext;
    private DbHelper mDbHelper;
    private static final String TABLE_NAME = "search_disease_history";
    /**
     * Null until openDatabase runs, and used by every method below.
     */
    private SQLiteDatabase db;
    /**对应的id**/
    private final static String HISTORY_ID = "_id";
    /**历史记录内容值**/
    private final static String HISTORY_VALUE = "history";
    /**历史记录数量值**/
    private final static String HISTORY_COUNT = "count";
    /**历史记录时间值**/
    private final static String HISTORY_TIME = "time";

    public SearchDiseaseDao(Context context) {
        this.mContext = context;
        mDbHelper = DbHelper.getInstance(context);

    }

    /**
     * 开启数据库
     *
     * @return
     */
    public SearchDiseaseDao openDatabase() {
        // On first open this may run DbHelper.onCreate or onUpgrade before the table is created
        // below.
        db = mDbHelper.getWritableDatabase();
        // IF NOT EXISTS makes calling this on each open harmless.
        createTable(db);
        return this;
    }

    /**
     * Create table.
     *
     * @param db the db
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql_undone = new StringBuilder();
        // The varchar lengths are not enforced by SQLite, so longer history text is still stored.
        sql_undone.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (\n").append(HISTORY_ID).append(" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
                .append(HISTORY_VALUE).append(" varchar(32) ,\n").append(HISTORY_COUNT).append(" varchar(10) ,\n")
                .append(HISTORY_TIME).append(" varchar(20) \n")
                .append(")");
        db.execSQL(sql_undone.toString());
    }

    public long insert(SearchDiseaseEntity entity) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(HISTORY_VALUE, entity.getHistory());
        mContentValues.put(HISTORY_COUNT, entity.getCount());
        mContentValues.put(HISTORY_TIME, entity.getTime());
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE_NAME, null, mContentValues);

    }

    public void insert1(SearchDiseaseEntity entity) {
        if(entity!=null) {
            // The comparison is exact, and a null or empty history is looked up as the empty
            // string.
            boolean isExist=queryIsExist(entity.getHistory());
            if(!isExist)
                insert(entity);
        }
    }

    public boolean deleteBySid(SearchDiseaseEntity entity) {
        // Deletes every row with the same text, duplicates included. A null history becomes the
        // literal "null" through String.valueOf.
        return db.delete(TABLE_NAME, HISTORY_VALUE + "=?", new String[]{String.valueOf(entity.getHistory())}) > 0;
    }

    public void deleteAll(){
        // Clears every row, but AUTOINCREMENT keeps the id sequence, so later ids keep rising.
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }


    /**
     * 查询所有历史记录
     */
    public List<SearchDiseaseEntity> queryAll() {
        // Highest ids first, which are the most recently inserted rows.
        Cursor mCursor = db.rawQuery("select * from search_disease_history ORDER BY _id DESC",null);
        List<SearchDiseaseEntity> histories=new ArrayList<SearchDiseaseEntity>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                SearchDiseaseEntity history=new SearchDiseaseEntity();
                history.setId(mCursor.getInt(mCursor.getColumnIndex(HISTORY_ID)));
                history.setHistory(mCursor.getString(mCursor.getColumnIndex(HISTORY_VALUE)));
                history.setCount(mCursor.getString(mCursor.getColumnIndex(HISTORY_COUNT)));
                history.setTime(mCursor.getString(mCursor.getColumnIndex(HISTORY_TIME)));
                histories.add(history);
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return histories;
    }

    /**
     * 根据搜索内容从数据库中查找记录
     *
     * @return
     */
    public List<SearchDiseaseEntity> queryByValue(String value) {
        // Null or empty input gives the pattern '%%', matching every row whose history is not
        // null.
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            // Quotes are doubled to stay inside the SQL literal, so b'c becomes LIKE '%b''c%'. The
            // characters % and _ typed by the user still match as wildcards.
            value = value.replaceAll("'", "''");
        }
        // The ordering is placed inside the selection text because orderBy is passed as null.
        Cursor mCursor= db.query(TABLE_NAME, new String[]{HISTORY_ID,
                        HISTORY_VALUE, HISTORY_COUNT, HISTORY_TIME,}, HISTORY_VALUE+" LIKE '%" + value + "%' ORDER BY _id DESC", null,
                null, null, null);
        List<SearchDiseaseEntity> histories=new ArrayList<SearchDiseaseEntity>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                SearchDiseaseEntity history=new SearchDiseaseEntity();
                history.setId(mCursor.getInt(mCursor.getColumnIndex(HISTORY_ID)));
                history.setHistory(mCursor.getString(mCursor.getColumnIndex(HISTORY_VALUE)));
                history.setCount(mCursor.getString(mCursor.getColumnIndex(HISTORY_COUNT)));
                history.setTime(mCursor.getString(mCursor.getColumnIndex(HISTORY_TIME)));
                histories.add(history);
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return histories;

    }
    /**
     * 判断历史记录是否存在
     *
     * @param value 搜索内容
     * @return
     */
    public boolean queryIsExist(String value) {
        // Uses the same quote doubling, but the match below is exact equality.
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            value = value.replaceAll("'", "''");
        }
        // Fetches only the history column, since the result depends only on whether any row
        // exists.
        Cursor mCursor = db.query(TABLE_NAME, new String[]{HISTORY_VALUE}, HISTORY_VALUE
                + "='" + value + "'", null, null, null, null);
        // A null cursor means not found.
        if (mCursor != null) {
            boolean isExist;
            if(mCursor.getCount() > 0)
                isExist=true;
            else
                isExist=false;
            if (mCursor != null) {
                mCursor.close();
            }
            return isExist;
        }
        return false;

    }
}
