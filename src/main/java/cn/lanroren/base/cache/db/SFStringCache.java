/*
 * Static synchronized entry points, each of which opens the shared helper, runs one Cache-table
 * operation and closes the helper again. Because all four lock the class, calls made through them
 * never interleave on the helper's single handle. addCache replaces an entry by deleting any row
 * with the same CacheId before inserting.
 */
package cn.lanroren.base.cache.db;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

public class SFStringCache {
	public synchronized static HashMap<String, String> getCache(Context context,String cacheID){
		HashMap<String, String> cache = new HashMap<String, String>();	
		SFDbCacheHelper dbHelper = null;
		try{
			dbHelper = SFDbCacheHelper.getInstance(context);
			dbHelper.open(false);
			Cursor cursor = dbHelper.getCache(cacheID);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToPosition(0);
				// Indexes 1 to 3 rely on the column order CacheId, UpdateKey, Data, ExpTime, since
				// getCache selects all columns.
				cache.put("UpdateKey", cursor.getString(1));
				cache.put("Data", cursor.getString(2));
				cache.put("ExpTime", cursor.getString(3));
				cursor.close();
			}else{
				if (cursor != null) {
					cursor.close();
				}
				// A miss also closes the handle before returning null.
				dbHelper.close();
				return null;
			}
			dbHelper.close();
		}catch(Exception e){
			e.printStackTrace();
			if (dbHelper != null) {
				dbHelper.close();
			}
			return null;
		}
		return cache;
	}
	public synchronized static void addCache(Context context, String cacheID,String updateKey, String data, String expTime) {
		SFDbCacheHelper dbHelper = SFDbCacheHelper.getInstance(context);
		dbHelper.open(true);
		Cursor cursor = dbHelper.getCache(cacheID);
		// Deletes first because CacheId is the primary key and a second insert with the same id
		// would fail.
		if (cursor != null && cursor.getCount() > 0) {
			dbHelper.deleteCacheById(cacheID);
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.addCache(cacheID, updateKey, data, expTime);
		dbHelper.close();
	}
	public synchronized static void deleteCacheByID(Context context, String cacheID) {
		SFDbCacheHelper dbHelper = SFDbCacheHelper.getInstance(context);
		dbHelper.open(true);
		dbHelper.deleteCacheById(cacheID);
		dbHelper.close();
	}
	public synchronized static void deleteCacheByKey(Context context, String updateKey) {
		SFDbCacheHelper dbHelper = SFDbCacheHelper.getInstance(context);
		dbHelper.open(true);
		dbHelper.deleteCacheByKey(updateKey);
		dbHelper.close();
	}
}
