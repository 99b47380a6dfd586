/*
 * Creates and migrates lanroren.db and builds the DDL for both tables from the names in Constant.
 * A fresh install creates both tables in onCreate. An upgrade from any version below 9 drops and
 * rebuilds only Cache, so cached rows are lost while ExtUser is left untouched.
 */
package cn.lanroren.base.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SFDbCacheOpenHelper extends SQLiteOpenHelper{
	
	public SFDbCacheOpenHelper(Context context) {
		// onUpgrade acts only below 9, so raising this number without a new branch there changes
		// no table.
		super(context, "lanroren.db", null, 9);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	   db.execSQL(createCache());
	   db.execSQL(createExtUser());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if(oldVersion < 9) {
	    	db.execSQL(dropCache());
	    	db.execSQL(createCache());
	    }
	}
	public String dropCache() {
		StringBuffer sb = new StringBuffer();
		sb.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_CACHE);
		return sb.toString();
	}

	public String createCache() {
		StringBuffer sb = new StringBuffer();
		// SQLite does not enforce varchar lengths, so longer values are stored as given.
		sb.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CACHE).append(" ( \n")
				.append(" CacheId varchar(32) PRIMARY KEY,\n")
				.append(" UpdateKey varchar(50),\n")
				.append(" Data varchar(500),\n")
				.append(" ExpTime varchar(19));\n");
		return sb.toString();
	}
	public String createExtUser() {
		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE if not exists ").append(Constant.TABLE_EXT_USER).append(" ( \n")
				.append(" UID varchar(15) PRIMARY KEY,\n")
				.append(" NiceName varchar(5),\n")
				.append(" PHOTO varchar(32));\n");
		return sb.toString();
	}
}
