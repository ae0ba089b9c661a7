/*
 * Stores contacts in the SQLite table "contact" through the shared DbHelper. openDatabase must be
 * called before any insert, update, delete or query, because they all go through the db field,
 * which is null until then and again after closeDatabase. Rows get an autoincrement _id, but
 * duplicate checks, updates and most deletes match rows by phone. The register and type flags live
 * in text columns, so queries compare them as strings.
 */
package com.peldenia.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldenia.dt.db.helper.DbHelper;
import com.peldenia.dt.entities.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {

	public static final String TAG = ContactDao.class.getSimpleName();

	private static final String TABLE_NAME = "contact";
	private static final String CONTACT_ID = "_id";
	private static final String CONTACT_RID = "rid";
	private static final String CONTACT_NAME = "name";
	private static final String CONTACT_PHONE = "phone";
	private static final String CONTACT_HEAD = "head";
	private static final String CONTACT_AGE = "age";
	private static final String CONTACT_SEX = "sex";
	private static final String CONTACT_REGISTER = "register";
	private static final String CONTACT_TYPE = "type";

	private DbHelper mDbHelper;
	private Context mContext;
	/**
	 * Null until openDatabase and again after closeDatabase.
	 */
	private SQLiteDatabase db;

	public ContactDao(Context mContext) {
		this.mContext = mContext;
		this.mDbHelper = DbHelper.getInstance(mContext);
	}

	/**
	 * Returns this so calls can chain, e.g. new ContactDao(ctx).openDatabase().queryAll().
	 */
	public ContactDao openDatabase() {
		db = mDbHelper.getWritableDatabase();
		return this;
	}

	public void closeDatabase() {
		// The helper from DbHelper.getInstance is shared, so it stays open; only this DAO's reference is dropped.
		db = null;
	}

	/**
	 * Takes the database as an argument so it can run while the helper creates the schema; IF NOT
	 * EXISTS makes a repeat call harmless. SQLite does not enforce the varchar lengths, and these
	 * columns get TEXT affinity.
	 */
	public static void createTable(SQLiteDatabase mDb) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n");
		sb.append(CONTACT_ID + " integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n");
		sb.append(CONTACT_RID + " varchar(20) ,\n");
		sb.append(CONTACT_NAME + " varchar(32) ,\n");
		sb.append(CONTACT_PHONE + " varchar(20) ,\n");
		sb.append(CONTACT_HEAD + " varchar(32) ,\n");
		sb.append(CONTACT_AGE + " varchar(8) ,\n");
		sb.append(CONTACT_SEX + " varchar(8) ,\n");
		sb.append(CONTACT_REGISTER + " varchar(2), \n");
		sb.append(CONTACT_TYPE + " varchar(2) \n");
		sb.append(")");
		mDb.execSQL(sb.toString());
	}

	/**
	 * Age and sex are not written here, so they stay NULL until updateLoginState(ContactEntity)
	 * sets them. Returns the new row id, or -1 when SQLite rejects the row.
	 */
	public long insert(ContactEntity contact) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(CONTACT_RID, contact.getRid());
		mContentValues.put(CONTACT_NAME, contact.getName());
		mContentValues.put(CONTACT_PHONE, contact.getPhone());
		mContentValues.put(CONTACT_HEAD, contact.getHead());
		mContentValues.put(CONTACT_REGISTER, contact.getRegister());

		mContentValues.put(CONTACT_TYPE, contact.getType());
		return db.insert(TABLE_NAME, null, mContentValues);
	}

	/**
	 * Only the id from the last insert is returned, and 0 for an empty list; earlier failures (-1)
	 * are not reported.
	 */
	public long inserts(List<ContactEntity> contacts) {
		long insert = 0;
		for (ContactEntity contact : contacts) {
			insert = insert(contact);
		}
		return insert;
	}

	/**
	 * Each phone is checked against the table as it stands at that moment. If a list holds the
	 * same phone twice, the first is inserted and the second is skipped. Returns the last inserted
	 * id, or 0 if nothing was inserted.
	 */
	public long inserts2(List<ContactEntity> contacts) {
		long insert = 0;
		for (ContactEntity contact : contacts) {
			if (!queryIsExist(contact.getPhone())) {
				insert = insert(contact);
			}
		}
		return insert;
	}

	public boolean deleteById(int id) {
		// True when at least one row was removed.
		return db.delete(TABLE_NAME, CONTACT_ID + "=" + "'" + id + "'", null) > 0;
	}

	public boolean deleteByPhone(String phone) {
		// String.valueOf turns a null phone into the text "null", so it matches rows whose phone
		// is literally "null", not rows where phone is NULL.
		return db.delete(TABLE_NAME, CONTACT_PHONE + "=?", new String[] { String.valueOf(phone) }) > 0;
	}

	public boolean deleteByPhone(ContactEntity contact) {
		return db.delete(TABLE_NAME, CONTACT_PHONE + "=?", new String[] { String.valueOf(contact.getPhone()) }) > 0;
	}
	
	public void deleteAll() {
		// Removes the rows but keeps the table; with AUTOINCREMENT, new rows continue from the
		// highest _id ever used rather than restarting at 1.
		db.execSQL("delete from "+TABLE_NAME);
	}
	/**
	 * Rewrites every column except _id, rid and phone on all rows with this phone; true when any
	 * row matched.
	 */
	public boolean updateLoginState(ContactEntity contact) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(CONTACT_NAME, contact.getName());
		mContentValues.put(CONTACT_AGE, contact.getAge());
		mContentValues.put(CONTACT_SEX, contact.getSex());
		mContentValues.put(CONTACT_HEAD, contact.getHead());
		mContentValues.put(CONTACT_REGISTER, contact.getRegister());
		mContentValues.put(CONTACT_TYPE, contact.getType());
		return db.update(TABLE_NAME, mContentValues, CONTACT_PHONE + "=?",
				new String[] { String.valueOf(contact.getPhone()) }) > 0;
	}
	
	public boolean updateLoginState(String phone) {
		ContentValues mContentValues = new ContentValues();
		// The integer 1 goes into a TEXT-affinity column and is stored as "1", which is what
		// queryAllByIsRegistered("1") matches.
		mContentValues.put(CONTACT_REGISTER, 1);
		return db.update(TABLE_NAME, mContentValues, CONTACT_PHONE + "=?", new String[] { String.valueOf(phone) }) > 0;
	}
	
	public boolean updateState(String phone) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(CONTACT_REGISTER, 1);
		return db.update(TABLE_NAME, mContentValues, CONTACT_PHONE + "=?", new String[] { String.valueOf(phone) }) > 0;
	}
	
	/**===============================缓存好友到数据表中===============================*/
	public boolean updateLoginStates(List<ContactEntity> contacts) {
		// Only the outcome of the last update is returned, and false for an empty list.
		boolean isSuccess = false;
		for (ContactEntity contact : contacts) {
			isSuccess = updateLoginState(contact);
		}
		return isSuccess;
	}

	public List<ContactEntity> queryAll() {
		// Sorted by name; rid is not selected, so the returned entities never carry it.
		Cursor mCursor = db.query(TABLE_NAME, new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_PHONE, CONTACT_HEAD,
				CONTACT_AGE, CONTACT_SEX, CONTACT_REGISTER, CONTACT_TYPE }, null, null, null, null, CONTACT_NAME);
		List<ContactEntity> mContacts = new ArrayList<ContactEntity>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ContactEntity mContact = new ContactEntity();
				mContact.setId(mCursor.getInt(mCursor.getColumnIndex(CONTACT_ID)));
				mContact.setName(mCursor.getString(mCursor.getColumnIndex(CONTACT_NAME)));
				mContact.setPhone(mCursor.getString(mCursor.getColumnIndex(CONTACT_PHONE)));
				mContact.setHead(mCursor.getString(mCursor.getColumnIndex(CONTACT_HEAD)));
				mContact.setAge(mCursor.getString(mCursor.getColumnIndex(CONTACT_AGE)));
				mContact.setSex(mCursor.getString(mCursor.getColumnIndex(CONTACT_SEX)));
				mContact.setRegister(mCursor.getString(mCursor.getColumnIndex(CONTACT_REGISTER)));
				mContact.setType(mCursor.getString(mCursor.getColumnIndex(CONTACT_TYPE)));
				mContacts.add(mContact);
			}
			mCursor.close();
		}
		return mContacts;
	}
	
	public List<ContactEntity> queryAllByIsRegistered(String isRegistered) {
		// Exact string match on register, with no ordering; "1" and "01" are different values.
		Cursor mCursor = db.query(TABLE_NAME, new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_PHONE, CONTACT_HEAD,
				CONTACT_AGE, CONTACT_SEX, CONTACT_REGISTER, CONTACT_TYPE }, CONTACT_REGISTER + "=?",
				new String[] { String.valueOf(isRegistered) }, null, null, null);
		List<ContactEntity> mContacts = new ArrayList<ContactEntity>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ContactEntity mContact = new ContactEntity();
				mContact.setId(mCursor.getInt(mCursor.getColumnIndex(CONTACT_ID)));
				mContact.setName(mCursor.getString(mCursor.getColumnIndex(CONTACT_NAME)));
				mContact.setPhone(mCursor.getString(mCursor.getColumnIndex(CONTACT_PHONE)));
				mContact.setHead(mCursor.getString(mCursor.getColumnIndex(CONTACT_HEAD)));
				mContact.setAge(mCursor.getString(mCursor.getColumnIndex(CONTACT_AGE)));
				mContact.setSex(mCursor.getString(mCursor.getColumnIndex(CONTACT_SEX)));
				mContact.setRegister(mCursor.getString(mCursor.getColumnIndex(CONTACT_REGISTER)));
				mContact.setType(mCursor.getString(mCursor.getColumnIndex(CONTACT_TYPE)));
				mContacts.add(mContact);
			}
			mCursor.close();
		}
		return mContacts;
	}
	
	public boolean queryIsExist(String phone) {
		boolean isExist = false;
		Cursor mCursor = db.query(TABLE_NAME, new String[] { CONTACT_PHONE}, CONTACT_PHONE+"=?",
				new String[] { String.valueOf(phone) }, null,null, null);
		if (mCursor != null) {
			// Any matching row, even several duplicates, counts as existing.
			if (mCursor.getCount() > 0){
				isExist = true;
			}else{
				isExist = false;
			}
			mCursor.close();
		}
		return isExist;
	}
}
