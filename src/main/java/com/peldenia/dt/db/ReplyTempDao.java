/*
 * Stores reply templates as rows stamped with the logged-in user's id, read from CacheManager both
 * when inserting and when listing, so each user sees only their own templates. Delete and update
 * address a row by its _id alone, which queryAll sets on each returned entity.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.ReplyTempEntity;

import java.util.ArrayList;
import java.util.List;

public class ReplyTempDao {

    public static final String TABLE_REPLY_TEMP = "t_reply_temp";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OWNER_ID = "owner_id";
    public static final String COLUMN_GROUP_NAME = "group_name";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_REPLY_INFO = "reply_info";


    private static final String TAG = ReplyTempDao.class.getSimpleName();
    private DbHelper dbHelper;

    public ReplyTempDao(Context ctx) {
        dbHelper = DbHelper.getInstance(ctx);
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless once the table exists.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_REPLY_TEMP).append(" (\n");
        sql.append(COLUMN_ID).append(" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n");
        sql.append(COLUMN_OWNER_ID).append(" varchar(32) ,\n");
        sql.append(COLUMN_GROUP_ID).append(" varchar(32) ,\n");
        sql.append(COLUMN_GROUP_NAME).append(" varchar(50) ,\n");
        sql.append(COLUMN_REPLY_INFO).append(" varchar(100) \n");

        sql.append(")");
        db.execSQL(sql.toString());
    }

    public long insert(ReplyTempEntity replyTempEntity) {
        ContentValues cv = new ContentValues();
        // The owner comes from the current login, not from the entity, so an entity cannot choose
        // it.
        cv.put(COLUMN_OWNER_ID, CacheManager.getInstance().getLoginUserId());
        cv.put(COLUMN_GROUP_ID, replyTempEntity.getGroupid());
        cv.put(COLUMN_GROUP_NAME, replyTempEntity.getGroupName());
        cv.put(COLUMN_REPLY_INFO, replyTempEntity.getReplyInfo());

        // Returns the new row id; SQLiteDatabase.insert reports failure as -1 instead of throwing.
        long result = dbHelper.getWritableDatabase().insert(TABLE_REPLY_TEMP, null, cv);

        return result;
    }

    public long delete(int id) {

        StringBuilder where = new StringBuilder();
        where.append(COLUMN_ID).append(" = ?");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that id.
        long result = db.delete(TABLE_REPLY_TEMP, where.toString(), new String[]{String.valueOf(id)});

        return result;
    }

    public long update(ReplyTempEntity replyTempEntity) {
        ContentValues cv = new ContentValues();
        // Only reply_info is written; group id and group name keep their stored values.
        cv.put(COLUMN_REPLY_INFO, replyTempEntity.getReplyInfo());

        // Matches on _id alone, like delete. Returns the number of rows changed.
        long result = dbHelper.getWritableDatabase().update(TABLE_REPLY_TEMP, cv, COLUMN_ID + " = ?",
                new String[]{String.valueOf(replyTempEntity.getId())});

        return result;
    }

    public List<ReplyTempEntity> queryAll() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();


        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_OWNER_ID).append("= ?");
        // Filters on the current login user, the same value insert writes into owner_id.
        String[] selectionArgs = new String[]{CacheManager.getInstance().getLoginUserId()};



        Cursor cursor = db.query(TABLE_REPLY_TEMP, null, selection.toString(), selectionArgs,
                null, null, null, null);

        List<ReplyTempEntity> replyTempEntities = new ArrayList<ReplyTempEntity>();

        if (null != cursor) {
            while (cursor.moveToNext()) {
                ReplyTempEntity replyTempEntity = new ReplyTempEntity();

                // owner_id is not copied into the entity; only these four columns are.
                replyTempEntity.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                replyTempEntity.setGroupid(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ID)));
                replyTempEntity.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME)));
                replyTempEntity.setReplyInfo(cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_INFO)));

                replyTempEntities.add(replyTempEntity);
            }
            // An empty result gives an empty list, never null.
            cursor.close();
        }

        return replyTempEntities;
    }

}
