/*
 * Reads and writes rows of the Cache and ExtUser tables through one shared instance. The cache
 * methods use whatever handle the caller has already opened and leave closing it to the caller;
 * SFStringCache supplies that open and close around each call. The ExtUser methods open and close
 * the handle themselves. addExt_User first calls getExt_User, which closes the handle when it
 * finishes, and only then reopens the handle writable to insert.
 */
package cn.lanroren.base.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Wraps one lanroren.db handle held in a single field, so every query must come after open and
 * before close.
 */
public class SFDbCacheHelper {
	private SQLiteDatabase database;
	private Context context;
	/**
	 * Created on the first getInstance call, so the Context passed at that time is kept and later
	 * Context arguments are ignored.
	 */
	private static SFDbCacheHelper instance = null;

	private SFDbCacheHelper(Context context) {
		this.context = context;
	}

	public static SFDbCacheHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SFDbCacheHelper(context);
		}
		return instance;
	}

	public SFDbCacheHelper open(boolean writable) throws SQLException {
		// Each call builds a new open helper, and the handle it returns replaces the one in the
		// field.
		SFDbCacheOpenHelper dbHelper = new SFDbCacheOpenHelper(context);
		if (writable)
			database = dbHelper.getWritableDatabase();
		else
			database = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Closes the handle from the most recent open; before any open the field is still null.
	 */
	public void close() {
		database.close();
	}
	/**
	 * The caller must close the returned cursor, which is null if the query throws.
	 */
	public Cursor getCache(String cacheID) {
		String selection = "CacheId=?";
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CACHE, null, selection, new String[]{String.valueOf(cacheID)}, null, null, null);
		}catch(Exception e) {
			
		}
		return cursor;
	}
	public boolean addCache(String cacheID, String updateKey, String data, String expTime) {
		long rowid = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put("CacheId", cacheID);
		initialValues.put("UpdateKey", updateKey);
		initialValues.put("Data", data);
		initialValues.put("ExpTime", expTime);
		try {
			// insert returns -1 on failure, and rowid keeps its -1 if the call throws, so both
			// cases give false; a repeated CacheId breaks the primary key and fails this way.
			rowid = database.insert(Constant.TABLE_CACHE, null, initialValues);
		}catch(Exception e) {
			
		}
		return rowid != -1;
	}
	public boolean deleteCacheById(String cacheID) {
		
		// true even when no row matched; only an exception makes it false.
		boolean flag = true;
		try {
			database.delete(Constant.TABLE_CACHE, "CacheId=?", new String[]{cacheID});
		}catch(Exception e) {
			flag = false;
		}
		return flag;
		
	}
	/**
	 * Like deleteCacheById, but it removes every row that shares the UpdateKey.
	 */
	public boolean deleteCacheByKey(String updateKey) {
		
		boolean flag = true;
		try {
			database.delete(Constant.TABLE_CACHE, "UpdateKey=?", new String[]{updateKey});
		}catch(Exception e) {
			flag = false;
		}
		return flag;
		
	}
	/**
	 * Returns null when no row matches; if an exception is thrown, it returns the map as filled up
	 * to that point, which may be empty.
	 */
	public HashMap<String, String> getExt_User(Context context, String ext_uid) {
		HashMap<String, String> user = new HashMap<String, String>();
		String selection = "UID=?";
		try {
			open(false);
			Cursor cursor = database.query(Constant.TABLE_EXT_USER, null, selection, new String[]{String.valueOf(ext_uid)}, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				// Indexes 0 to 2 follow the UID, NiceName, PHOTO column order, because the query
				// selects all columns.
				user.put("UID", cursor.getString(0));
				user.put("NiceName", cursor.getString(1));
				user.put("PHOTO", cursor.getString(2));
				cursor.close();
			} else {
				if (cursor != null) cursor.close();
				// The finally block still runs, so the handle is closed before null is returned.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return user;
	}

	public void addExt_User(Context context, String ext_uid, String ext_nicename, String ext_photo) {
		HashMap<String, String> ext_user = getExt_User(context, ext_uid);
		// Inserts only when the lookup returned null, because UID is the primary key; an exception
		// in getExt_User yields a non-null map, so nothing is inserted then.
		if (ext_user == null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("UID", ext_uid);
			initialValues.put("NiceName", ext_nicename);
			initialValues.put("PHOTO", ext_photo);
			try {
				open(true);
				database.insert(Constant.TABLE_EXT_USER, null, initialValues);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				close();
			}
		}
	}
}
