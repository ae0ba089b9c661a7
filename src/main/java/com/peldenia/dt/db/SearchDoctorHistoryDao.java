/*
 * Keeps doctor search history in a "search_history" table of the database that the shared DbHelper
 * singleton opens. Callers must call openDatabase first: it sets the db field every other instance
 * method uses and creates the table if it is absent. Until then db is null. Writes fill history,
 * count and time through ContentValues. Reads turn each cursor row into a new
 * DoctorSearchHistoryEntity. insert1 checks queryIsExist so a history text already stored is not
 * added again, while plain insert adds duplicates. closeDatabase closes the helper's shared
 * database, which other DAOs built on DbHelper also hold.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.DoctorSearchHistoryEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorHistoryDao {
    public static final String TAG = SearchDoctorHistoryDao.class.getSimpleName();
    private Context mContext;
    private DbHelper mDbHelper;
    private static final String TABLE_NAME = "search_history";
    /**
     * Set only by openDatabase and used by every query and write below.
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

    public SearchDoctorHistoryDao(Context context) {
        this.mContext = context;
        mDbHelper = DbHelper.getInstance(context);

    }

    /**
     * 开启数据库
     *
     * @return
     */
    public SearchDoctorHistoryDao openDatabase() {
        // On first open this runs DbHelper.onCreate or onUpgrade, and DbHelper.onCreate does not
        // create search_history.
        db = mDbHelper.getWritableDatabase();
        // Creates this table here because the helper never does, and IF NOT EXISTS makes repeated
        // opens harmless.
        createTable(db);
        return this;
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        mDbHelper.close();
    }

    /**
     * Create table sql.
     *
     * @param db the db
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql_undone = new StringBuilder();
        // SQLite does not enforce varchar lengths, so longer text is still stored, and count and
        // time are kept as text.
        sql_undone.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (\n").append(HISTORY_ID).append(" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
                .append(HISTORY_VALUE).append(" varchar(32) ,\n").append(HISTORY_COUNT).append(" varchar(10) ,\n")
                .append(HISTORY_TIME).append(" varchar(20) \n")
                .append(")");
        db.execSQL(sql_undone.toString());
    }

    public long insert(DoctorSearchHistoryEntity searchHistory) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(HISTORY_VALUE, searchHistory.getHistory());
        mContentValues.put(HISTORY_COUNT, searchHistory.getCount());
        mContentValues.put(HISTORY_TIME, searchHistory.getTime());
        // Returns the new row id, or -1 if SQLite rejects the row; duplicate history text is
        // accepted.
        return db.insert(TABLE_NAME, null, mContentValues);

    }

    public void insert1(DoctorSearchHistoryEntity searchHistory) {
        if(searchHistory!=null) {
            // The match is exact, and a null or empty history is checked as the empty string.
            boolean isExist=queryIsExist(searchHistory.getHistory());
            if(!isExist)
                insert(searchHistory);
        }
    }

    /**
     * Only the id of the last insert is returned, so an empty list gives 0 and an earlier failure
     * in the list is hidden.
     */
    public long inserts(List<DoctorSearchHistoryEntity> histories){
        long ins=0;
        for (DoctorSearchHistoryEntity searchHistory : histories) {
            ins=insert(searchHistory);
        }
        return ins;
    }

    /**
     * 删除搜索记录
     * @param id
     * @return 是否删除成功
     */
    public boolean deleteBySid(String id) {
        // Matches on the _id column, and is true only when at least one row was removed.
        return db.delete(TABLE_NAME, HISTORY_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteBySid(DoctorSearchHistoryEntity searchHistoryEntity) {
        // Removes every row with the same history text, duplicates included. A null history
        // becomes the literal "null" through String.valueOf.
        return db.delete(TABLE_NAME, HISTORY_VALUE + "=?",
                new String[]{String.valueOf(searchHistoryEntity.getHistory())}) > 0;
    }

    /**
     * The result reflects only the last entity in the list, and an empty list gives false.
     */
    public boolean deleteBySids(List<DoctorSearchHistoryEntity> histories) {
        boolean isdelete = false;
        for (DoctorSearchHistoryEntity history : histories) {
            isdelete=deleteBySid(history);
        }
        return isdelete;
    }

    public void deleteAll(){
        // With AUTOINCREMENT, SQLite keeps its sequence counter after this delete, so new ids
        // continue above the old ones.
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * 更新历史
     * @param history
     * @return isUpdate
     */
    public boolean updateHistory(DoctorSearchHistoryEntity history) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(HISTORY_VALUE, history.getHistory());
        mContentValues.put(HISTORY_COUNT, history.getCount());
        mContentValues.put(HISTORY_TIME, history.getTime());
        // The history text is both the value written and the match key, so only count and time
        // effectively change, and every row with that text is updated.
        return db.update(TABLE_NAME, mContentValues, HISTORY_VALUE + "=?",
                new String[]{String.valueOf(history.getHistory())}) > 0;
    }

    /**
     * 更新历史
     * @param histories
     * @return isUpdate
     */
    public boolean updateHistories(List<DoctorSearchHistoryEntity> histories) {
        // Only the last update's outcome is returned, and an empty list gives false.
        boolean upState=false;
        for (DoctorSearchHistoryEntity history : histories) {
            upState=updateHistory(history);
        }
        return  upState;
    }

    /**
     * 查询所有历史记录
     */
    public List<DoctorSearchHistoryEntity> queryAll() {
        // Newest first, since autoincrement ids only grow.
        Cursor mCursor = db.rawQuery("select * from search_history ORDER BY _id DESC",null);
        List<DoctorSearchHistoryEntity> histories=new ArrayList<DoctorSearchHistoryEntity>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                DoctorSearchHistoryEntity history=new DoctorSearchHistoryEntity();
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
    public List<DoctorSearchHistoryEntity> queryByValue(String value) {
        // Null or empty input becomes "", giving the pattern '%%', which matches every non-null
        // history.
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            // Doubling single quotes keeps the value inside the quoted literal. For example, a'b
            // becomes LIKE '%a''b%'. The characters % and _ in the input still act as wildcards.
            value = value.replaceAll("'", "''");
        }
        // ORDER BY is written into the selection text because the orderBy argument is passed as
        // null.
        Cursor mCursor= db.query(TABLE_NAME, new String[]{HISTORY_ID,
                        HISTORY_VALUE, HISTORY_COUNT, HISTORY_TIME,}, HISTORY_VALUE+" LIKE '%" + value + "%' ORDER BY _id DESC", null,
                null, null, null);
        List<DoctorSearchHistoryEntity> histories=new ArrayList<DoctorSearchHistoryEntity>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                DoctorSearchHistoryEntity history=new DoctorSearchHistoryEntity();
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
    public List<DoctorSearchHistoryEntity> queryByValue(DoctorSearchHistoryEntity historyEntity) {
        // Binds the pattern as an argument, so no quote escaping is needed. There is no ORDER BY,
        // so the row order is whatever SQLite returns.
        Cursor mCursor = db.query(TABLE_NAME, new String[]{HISTORY_ID,
                        HISTORY_VALUE, HISTORY_COUNT, HISTORY_TIME,},
                HISTORY_VALUE+" like ?",
                new String[]{"%" + historyEntity.getHistory() + "%"}, null, null, null);
        List<DoctorSearchHistoryEntity> histories=new ArrayList<DoctorSearchHistoryEntity>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                DoctorSearchHistoryEntity history=new DoctorSearchHistoryEntity();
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
        // Same quote doubling as queryByValue, but the test below is exact equality rather than
        // LIKE.
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            value = value.replaceAll("'", "''");
        }
        // Only the history column is fetched because just the row count is used.
        Cursor mCursor = db.query(TABLE_NAME, new String[]{HISTORY_VALUE}, HISTORY_VALUE
                + "='" + value + "'", null, null, null, null);
        // A null cursor is treated as not found.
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
