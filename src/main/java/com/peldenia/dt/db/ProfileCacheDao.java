/*
 * Caches one profile image URL per user id in a plain SQLite table reached through the shared
 * DbHelper. Every method except createTable and dropTable locks that DbHelper instance, and
 * putUserHeadById holds the lock across its lookup and its add or update, so no other locked write
 * can come between them; the nested locks work because Java monitors are reentrant. The table has
 * no unique constraint on user_id, so going through putUserHeadById rather than addProfile keeps
 * one row per user.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldenia.dt.db.helper.DbHelper;

/**
 * 用户头像数据库
 *
 */
public class ProfileCacheDao {
    private DbHelper dbHelper;
    public ProfileCacheDao(Context ctx) {
        dbHelper = DbHelper.getInstance(ctx);
    }
    public static final String TABLE_USER_PROFILE = "t_user_profile";

    /**
     * Column names of the profile table.
     */
    public interface T_USER_PROFILE_URL {
        String ID = "_id";
        String UID = "user_id"; // 用户id
        String PROFILE = "user_profile";// 用户头像
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so it throws if the table already exists.
     */
    public static void createTable(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_USER_PROFILE).append(" (");
        sql.append(T_USER_PROFILE_URL.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(T_USER_PROFILE_URL.UID).append(" varchar(50), ");
        sql.append(T_USER_PROFILE_URL.PROFILE).append(" varchar(128)");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public static void dropTable(SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_USER_PROFILE);
        db.execSQL(sql.toString());
    }

    // 添加一条用户头像数据
    public void addProfile(String uid, String profileUrl) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();
                values.put(T_USER_PROFILE_URL.UID, uid);
                values.put(T_USER_PROFILE_URL.PROFILE, profileUrl);
                // insert always adds a new row, even when the user already has one.
                db.insert(TABLE_USER_PROFILE, null, values);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 根据uid 更新用户头像
    public void updateProfileByUid(String uid, String profileUrl) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();
                values.put(T_USER_PROFILE_URL.UID, uid);
                values.put(T_USER_PROFILE_URL.PROFILE, profileUrl);

                // Every row with this user id is rewritten; when none exists nothing is written,
                // which is why putUserHeadById looks up first.
                String whereClause = T_USER_PROFILE_URL.UID + "=?";
                String[] whereArgs = {uid};

                db.update(TABLE_USER_PROFILE, values, whereClause, whereArgs);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 清除所有用户头像（退出登录时）
    public static void clear(Context ctx) {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        synchronized (dbHelper) {
            // Deletes all rows; unlike the other methods, exceptions here are not caught.
            dbHelper.getWritableDatabase().delete(TABLE_USER_PROFILE, null, null);
        }
    }

    // 记下用户头像：已有则更新，没有则添加
    public static void putUserHeadById(Context ctx, String uid, String profileUrl) {
        ProfileCacheDao dao = new ProfileCacheDao(ctx);
        synchronized (dao.dbHelper) {
            // An empty lookup result, whether from no row or from a failed query, leads to an
            // insert.
            if (TextUtils.isEmpty(dao.getProfileByUid(uid))) {
                dao.addProfile(uid, profileUrl);
            } else {
                dao.updateProfileByUid(uid, profileUrl);
            }
        }
    }

    // 根据uid 删除用户头像
    public void deleteProfileByUid(String uid) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                String whereClause = T_USER_PROFILE_URL.UID + "=?";
                String[] whereArgs = {uid};
                db.delete(TABLE_USER_PROFILE, whereClause, whereArgs);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //通过uid 得到头像url
    public String getProfileByUid(String uid){
        // Stays empty when no row matches or the query throws.
        String url = "";

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String whereClause = T_USER_PROFILE_URL.UID + "=?";
                String[] whereArgs = {
                        uid
                };
                cursor = db.query(TABLE_USER_PROFILE, null, whereClause,
                        whereArgs, null, null, null);
                // Only the first matching row is read when several exist.
                if (cursor.moveToFirst()) {
                    url = cursor.getString(cursor
                            .getColumnIndex(T_USER_PROFILE_URL.PROFILE));
                }
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // Closed in finally so the cursor is released even after an exception.
                    cursor.close();
                }
            }

            return url;
        }
    }

}
