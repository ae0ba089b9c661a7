/*
 * Caches pickup addresses in a local SQLite table, each row holding an rid, an address text and a
 * flag whose values follow TYPE_DEFUALT (1) and TYPE_NORMAL (2). Every method except createTable
 * and dropTable locks the shared DbHelper instance, so they do not interleave with each other or
 * with other code locking that helper. The list form of addReservationAddress replaces the whole
 * table in one transaction, while the single add, update and delete work row by row, and
 * getReservationAddresses reads everything back.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.ReservationAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约取药地址缓存
 *
 */
public class ReservationDao {
    /**
     * Shared helper, also the lock object for every data method.
     */
    private DbHelper dbHelper;
    public ReservationDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Flag values stored in the reservation_default column.
     */
    public static final int TYPE_DEFUALT = 1;
    public static final int TYPE_NORMAL = 2;


    private static final String TABLE_RESERVATION_ADDRESS = "t_reservation";

    public interface T_RESERVATION_ADDRESS {
        String ID = "_id";
        String RID = "reservation_rid"; // 预约取药的id
        String ADDRESS = "reservation_address";// 预约取药地址
        String DEFAULT = "reservation_default";// 是否是默认地址 1.默认地址  2.非默认
    }

    // 创建表
    public static void createTable(SQLiteDatabase db) {
        // No IF NOT EXISTS, so it throws if the table already exists.
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_RESERVATION_ADDRESS).append(" (");
        sql.append(T_RESERVATION_ADDRESS.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(T_RESERVATION_ADDRESS.RID).append(" varchar(50), ");
        sql.append(T_RESERVATION_ADDRESS.ADDRESS).append(" varchar(128), ");
        sql.append(T_RESERVATION_ADDRESS.DEFAULT).append(" INTEGER");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    // 删除表
    public static void dropTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_RESERVATION_ADDRESS);
        db.execSQL(sql.toString());
    }

    /**
     * 添加一个预约取药地址
     * @param addr
     */
    public void addReservationAddress(ReservationAddress addr) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {

                ContentValues values = new ContentValues();
                values.put(T_RESERVATION_ADDRESS.RID, addr.getRid());
                values.put(T_RESERVATION_ADDRESS.ADDRESS, addr.getReserveaddr());
                values.put(T_RESERVATION_ADDRESS.DEFAULT, addr.getIsDefault());
                // Inserts without checking for an existing rid, so adding the same rid twice
                // leaves two rows.
                db.insert(TABLE_RESERVATION_ADDRESS, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空后批量保存预约取药地址
     * @param addrs
     */
    public void addReservationAddress(List<ReservationAddress> addrs) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {

                // The delete and all inserts share one transaction: if any step throws,
                // endTransaction rolls back and the old rows stay; an empty list commits an empty
                // table.
                db.beginTransaction();
                db.delete(TABLE_RESERVATION_ADDRESS,null,null);

                for (ReservationAddress addr: addrs) {
                    ContentValues values = new ContentValues();
                    values.put(T_RESERVATION_ADDRESS.RID, addr.getRid());
                    values.put(T_RESERVATION_ADDRESS.ADDRESS, addr.getReserveaddr());
                    values.put(T_RESERVATION_ADDRESS.DEFAULT, addr.getIsDefault());
                    db.insert(TABLE_RESERVATION_ADDRESS, null, values);
                }

                // Marks success so the endTransaction call in finally commits instead of rolling
                // back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // inTransaction guards endTransaction for the case where beginTransaction itself
                // failed.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 根据rid 更新预约取药地址
     * @param addr
     */
    public void updateReservationAddress(ReservationAddress addr) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();
                values.put(T_RESERVATION_ADDRESS.RID, addr.getRid());
                values.put(T_RESERVATION_ADDRESS.ADDRESS, addr.getReserveaddr());
                values.put(T_RESERVATION_ADDRESS.DEFAULT, addr.getIsDefault());

                // Every row with this rid is rewritten, its rid column set to the same value; no
                // row is added when none matches.
                String whereClause = T_RESERVATION_ADDRESS.RID + "=?";
                String[] whereArgs = {
                        addr.getRid()
                };

                db.update(TABLE_RESERVATION_ADDRESS, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据rid删除 一条取药地址
     * @param rid
     */
    public void deleteReservationAddress(String rid) {

        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                String whereClause = T_RESERVATION_ADDRESS.RID + "=?";
                String[] whereArgs = {rid};
                // Removes every row with this rid.
                db.delete(TABLE_RESERVATION_ADDRESS, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询全部预约取药地址，默认地址排在前面
     * @return
     */
    public ArrayList<ReservationAddress> getReservationAddresses() {
        ArrayList<ReservationAddress> items = new ArrayList<ReservationAddress>();
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            try {

                // 查询全部
                String order = T_RESERVATION_ADDRESS.DEFAULT + " desc";
                cursor = db.query(TABLE_RESERVATION_ADDRESS, null, null, null,
                        null, null, order);
                if (cursor.moveToFirst()) {
                    do {
                        ReservationAddress item = new ReservationAddress();

                        item.setRid(cursor.getString(cursor
                                .getColumnIndex(T_RESERVATION_ADDRESS.RID)));
                        item.setReserveaddr(cursor.getString(cursor
                                .getColumnIndex(T_RESERVATION_ADDRESS.ADDRESS)));
                        item.setIsDefault(cursor.getInt(cursor.getColumnIndex(T_RESERVATION_ADDRESS.DEFAULT)));
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Errors are printed, and any rows read before the failure are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // Closed in finally so the cursor is released even after an exception.
                    cursor.close();
                }
            }

            return items;
        }
    }
}
