/*
 * Keeps one shared SQLiteDatabase handle in a process-wide singleton and runs the app's table
 * creation, inserts, updates, deletes and queries through it. The tables cover themes, contacts,
 * conversations and their chat rows, fitband step, acts and heart-rate records, workouts with
 * waypoints, devices, CJSSCF parameters and adverts. Callers take the instance, call open to fill
 * the shared database field, use the other methods, then call close. Query methods return Cursors,
 * some of them null after a caught exception. Many write methods catch exceptions and report
 * failure as false or -1 instead of throwing. AddConversation, UpdateConversation and
 * deleteConversation each wrap their conversation and chat writes in a single transaction.
 */
package wxga.lanroren.cn.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Each method works on the database field, so open must run before any of them; until then the
 * field is null.
 */
public class DataBaseHelper {
	private Context context;
	/**
	 * Built once by getInstance and then reused for the life of the process.
	 */
	private static DataBaseHelper instance;
	/**
	 * Replaced on every open call and shared by all methods, so a later open swaps the handle that
	 * earlier callers were using.
	 */
	private SQLiteDatabase database;
	private DataBaseHelper(Context context){
		this.context=context;
	}
	public static DataBaseHelper getInstance(Context context){
		if(instance==null){
			// Only the application context is kept, so the Context passed on later calls is
			// ignored once the instance exists.
			instance=new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	public SQLiteDatabase getSqliteDatabase(){
		return database;
	}
	/**
	 * Builds a new DataBaseOpenHelper on each call and stores either its writable or its readable
	 * database, depending on isWrite. Returns this so the call can be chained, as in
	 * getInstance(ctx).open(true).
	 */
	public DataBaseHelper open(boolean isWrite) throws SQLException {
		DataBaseOpenHelper dbOpenHelper = new DataBaseOpenHelper(context);
		if (isWrite)
			database = dbOpenHelper.getWritableDatabase();
		else
			database = dbOpenHelper.getReadableDatabase();
		return this;
	}
	public void close() {
		// Closes whatever handle the last open stored; the singleton itself stays, so a later open
		// can reuse it.
		database.close();
	}
	public void CreateFitbandStepTable() {
		// Because of "if not exists", calling this again when the table already exists does
		// nothing, so the create methods can run at every start.
		String CreateCommand = "CREATE TABLE if not exists " + Constant.TABLE_FITBANDSTEP
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),Step integer)";
		database.execSQL(CreateCommand);
	}
	public void CreateFitbandActsTable() {
		String CreateCommand = "CREATE TABLE if not exists " + Constant.TABLE_FITBANDACTS
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),SleepActsValue integer)";
		database.execSQL(CreateCommand);
	}
	public void CreateFitbandHeartRatesTable() {
		String CreateCommand = "CREATE TABLE if not exists " + Constant.TABLE_FITBANDHEARTRATES
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),HeartRatesValue integer)";
		database.execSQL(CreateCommand);
	}
	/**
	 * 更新播放主题
	 * 
	 * @param ZTLX
	 * @param KSRQ
	 * @param JSRQ
	 * @param ZTCS
	 * @param MID
	 * @return
	 */
	public boolean UpdateTheme(int ZTLX, String KSRQ, String JSRQ,
			String ZTCS, String MID) {
		boolean ret = false;
		ContentValues values = new ContentValues();
		values.put("JSRQ", "" + JSRQ);
		values.put("ZTCS", "" + ZTCS);
		values.put("MID", "" + MID);
		// ZTLX and KSRQ select the rows and are not in values, so they are never changed here;
		// only JSRQ, ZTCS and MID are rewritten.
		String[] paramsString = new String[] { "" + ZTLX, KSRQ };
		try {
			if (database.update(Constant.TABLE_THEME, values,
					"ZTLX=? AND KSRQ=?", paramsString) > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * 添加播放主题
	 * 
	 * @param ZTLX
	 * @param KSRQ
	 * @param JSRQ
	 * @param ZTCS
	 * @param MID
	 * @return
	 */
	public boolean AddTheme(int ZTLX, String KSRQ, String JSRQ,
			String ZTCS, String MID) {
		long newRowId = -1;
		ContentValues values = new ContentValues();
		// Each value is joined to "" first, so a null argument is stored as the text "null" rather
		// than SQL NULL.
		values.put("ZTLX", "" + ZTLX);
		values.put("KSRQ", "" + KSRQ);
		values.put("JSRQ", "" + JSRQ);
		values.put("ZTCS", "" + ZTCS);
		values.put("MID", "" + MID);
		try {
			newRowId = database.insert(Constant.TABLE_THEME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// insert returns -1 on failure, and newRowId keeps -1 when an exception is caught, so both
		// cases give false.
		if (newRowId == -1)
			return false;
		else
			return true;
	}
	/**
	 * 获得播放主题
	 * 
	 * @param ZTLX
	 * @param KSRQ
	 * @return
	 */
	public Cursor getTheme(int ZTLX, String KSRQ) {
		// ZTLX is an int and goes straight into the SQL text; only KSRQ is bound as an argument.
		String selection = "ZTLX=" + ZTLX;
		String[] selectionArgs = null;
		// An empty or null KSRQ drops the date filter, so every row of that ZTLX comes back,
		// newest KSRQ first.
		if (!TextUtils.isEmpty(KSRQ)) {
			selection += " AND KSRQ=?";
			selectionArgs = new String[] { KSRQ };
		}
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_THEME, null, selection,
					selectionArgs, null, null, "KSRQ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 添加联系人
	 * 
	 * @param name
	 * @param phoneCode
	 * @return
	 */
	public boolean AddContact(String name,String phoneCode){
		long newRowId = -1;
		ContentValues values = new ContentValues();
		values.put("Name", "" + name);
		values.put("PhoneCode", "" + phoneCode);
		try {
			newRowId = database.insert(Constant.TABLE_CONTACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newRowId == -1)
			return false;
		else
			return true;
	}
	/**
	 * 判断联系人是否存在
	 * @param name
	 * @param phoneCode
	 * @return
	 */
	public boolean existContact(String name,String phoneCode){
		String selection = "Name=? AND PhoneCode=?";
		// String.valueOf turns a null argument into the text "null", so a null name matches only
		// rows that hold that text.
		String[] selectionArgs = new String[] { String.valueOf(name), String.valueOf(phoneCode) };
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CONTACTS, null, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean exist = false;
		// A failed query leaves cursor null, and that counts as not existing.
		if(cursor!=null&&cursor.getCount()>0){
			exist = true;
		}
		// Unlike the other queries, this method closes its own cursor because it returns only a
		// boolean.
		if(cursor!=null)cursor.close();
		return exist;
	}
	/**
	 * 获得会话
	 * 
	 * @return
	 */
	public Cursor getConversation() {
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null, null,
					null, null, null, "ZHSJ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 获得有未读消息的会话
	 * 
	 * @return
	 */
	public Cursor getUnReadConversation() {
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null,
					"WDSL>0", null, null, null, "ZHSJ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 获得一条会话
	 * 
	 * @param UID
	 * @return
	 */
	public Cursor getOneConversation(String UID) {
		String selection = "UID = ?";
		String[] selectionArgs = new String[] { String.valueOf(UID) };
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null, selection,
					selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 添加会话，包括会话内容
	 * 
	 * @param mConversation
	 * @param mChats
	 * @return
	 */
	public boolean AddConversation(HashMap<String,String> mConversation,
			List<HashMap<String,String>> mChats) {
		// 开启一次事务，保证同时提交成功或失败
		boolean ret = true;
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// A key missing from the map is stored as the text "null", since the lookup result is
			// joined to "".
			values.put("UID", "" + mConversation.get("UID"));
			values.put("KHNC", "" + mConversation.get("KHNC"));
			values.put("KHXB", "" + mConversation.get("KHXB"));
			values.put("PHOTO", "" + mConversation.get("PHOTO"));
			values.put("ZHSJ", "" + mConversation.get("ZHSJ"));
			values.put("ZHNR", "" + mConversation.get("ZHNR"));
			values.put("WDSL", "" + mConversation.get("WDSL"));
			// Any positive row id counts as success; insert gives -1 on failure.
			ret = database.insert(Constant.TABLE_CONVERSATION, null, values) > 0;
			int i = 0;
			for (i = 0; i < mChats.size(); i++) {
				values = new ContentValues();
				values.put("UID", "" + mChats.get(i).get("UID"));
				values.put("MSGID", "" + mChats.get(i).get("MSGID"));
				values.put("SFBZ", "" + mChats.get(i).get("SFBZ"));
				values.put("TZLX", "" + mChats.get(i).get("TZLX"));
				values.put("TZNR", "" + mChats.get(i).get("TZNR"));
				values.put("TZCS", "" + mChats.get(i).get("TZCS"));
				values.put("TZSJ", "" + mChats.get(i).get("TZSJ"));
				// Once ret is false, the && skips the insert, so after the first failure no later
				// chat row is written. Example: with three chats where the second insert fails,
				// the first chat is written and the third is never tried.
				if (ret && database.insert(Constant.TABLE_CHAT, null, values) > 0) {
					ret = true;
				} else {
					ret = false;
				}
			}
			// 设置事务执行成功
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// 结束事务，只有结束事务才会应用数据库的改变
			database.endTransaction();
		}
		return ret;
	}
	/**
	 * 更新会话，包括会话内容
	 * 
	 * @param mConversation
	 * @param mChats
	 * @return
	 */
	public boolean UpdateConversation(HashMap<String,String> mConversation,
			List<HashMap<String,String>> mChats) {
		// 开启一次事务，保证同时提交成功或失败
		boolean ret = true;
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("KHNC", "" + mConversation.get("KHNC"));
			values.put("KHXB", "" + mConversation.get("KHXB"));
			values.put("PHOTO", "" + mConversation.get("PHOTO"));
			// Empty or missing ZHSJ and ZHNR keep their stored values instead of being blanked.
			if(!TextUtils.isEmpty(mConversation.get("ZHSJ"))){
				values.put("ZHSJ", "" + mConversation.get("ZHSJ"));
			}
			if(!TextUtils.isEmpty(mConversation.get("ZHNR"))){
				values.put("ZHNR", "" + mConversation.get("ZHNR"));
			}
			// WDSL is written only when it parses to a non-zero number. A non-numeric value makes
			// parseInt throw; the catch below then returns false and the transaction rolls back.
			if(!TextUtils.isEmpty(mConversation.get("WDSL"))&&Integer.parseInt(mConversation.get("WDSL"))!=0){
				values.put("WDSL","" + mConversation.get("WDSL"));
			}
			String[] paramsString = new String[] { mConversation.get("UID") };
			// When no conversation has this UID, ret becomes false and the loop below skips every
			// chat insert.
			ret = database.update(Constant.TABLE_CONVERSATION, values, "UID=?", paramsString) > 0;
			int i = 0;
			for (i = 0; i < mChats.size(); i++) {
				values = new ContentValues();
				values.put("UID", "" + mChats.get(i).get("UID"));
				values.put("MSGID", "" + mChats.get(i).get("MSGID"));
				values.put("SFBZ", "" + mChats.get(i).get("SFBZ"));
				values.put("TZLX", "" + mChats.get(i).get("TZLX"));
				values.put("TZNR", "" + mChats.get(i).get("TZNR"));
				values.put("TZCS", "" + mChats.get(i).get("TZCS"));
				values.put("TZSJ", "" + mChats.get(i).get("TZSJ"));
				// Same short-circuit as in AddConversation: after the first failure no further
				// chat rows are inserted.
				if (ret && database.insert(Constant.TABLE_CHAT, null, values) > 0) {
					ret = true;
				} else {
					ret = false;
				}
			}
			// 设置事务执行成功
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// 结束事务，只有结束事务才会应用数据库的改变
			database.endTransaction();
		}
		return ret;
	}
	/**
	 * 更新说话内容
	 * 
	 * @param UID
	 * @param ZHNR
	 * @param ZHSJ
	 */
	public void chgZHNR(String UID, String ZHNR, String ZHSJ) {
		// No try/catch here, so any exception from update reaches the caller, and the matched row
		// count is ignored.
		ContentValues values = new ContentValues();
		values.put("ZHSJ", "" + ZHSJ);
		values.put("ZHNR", "" + ZHNR);
		String[] paramsString = new String[] { UID };
		database.update(Constant.TABLE_CONVERSATION, values, "UID=?",
				paramsString);
	}
	/**
	 * 根据某一个UID删除一条会话
	 * 
	 * @param UID
	 * @return
	 */
	public boolean deleteConversation(String UID) {
		// 开启一次事务，保证同时提交成功或失败
		String whereClause = null;
		String[] whereArgs = null;
		database.beginTransaction();
		try {
			// With a null UID both where values stay null, so the two deletes remove every row
			// from the chat and conversation tables.
			if (UID != null) {
				whereClause = " UID=? ";
				whereArgs = new String[] { UID };
			}
			// Chat rows are deleted before their conversation row, and both deletes commit or roll
			// back together.
			database.delete(Constant.TABLE_CHAT, whereClause, whereArgs);
			database.delete(Constant.TABLE_CONVERSATION, whereClause, whereArgs);
			// 设置事务执行成功
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs endTransaction before false is returned, so the deletes
			// are rolled back.
			return false;
		} finally {
			// 结束事务，只有结束事务才会应用数据库的改变
			database.endTransaction();
		}
		return true;
	}
	/**
	 * 设置未读数量为0
	 * @param UID
	 */
	public void resetWDSL(String UID) {
		try {
			ContentValues values = new ContentValues();
			// WDSL is written as the text "0", the same form UpdateConversation uses for its
			// values.
			values.put("WDSL", "0");
			String[] paramsString = new String[] { UID };
			database.update(Constant.TABLE_CONVERSATION, values, "UID=?",
					paramsString);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获得一条会话的消息总量
	 * 
	 * @param UID
	 * @return
	 */
	public Cursor getChatCount(String UID) {
		// The returned cursor has one row with one column holding the count; the caller reads it
		// and closes the cursor.
		return database.rawQuery("SELECT COUNT(*) FROM " + Constant.TABLE_CHAT
				+ " WHERE UID=?", new String[] { UID });
	}
	/**
	 * 获得一条会话的消息
	 * 
	 * @param UID
	 * @param Start
	 * @param Count
	 * @return
	 */
	public Cursor getChat(String UID, int Start, int Count) {
		String selection = "UID=?";
		String[] selectionArgs = new String[] { String.valueOf(UID) };
		// SQLite reads "offset,count" here. Example: Start 20 and Count 10 give "20,10", which
		// skips the 20 newest MSGIDs and returns the next 10.
		String limit = Start+","+Count;
		Cursor cursor = null;
		try {
			// A Count of 0 means no limit: every message for the UID comes back, newest MSGID
			// first, and Start is ignored.
			if(Count!=0){
				cursor = database.query(Constant.TABLE_CHAT, null, selection,selectionArgs, null, null, " MSGID DESC",limit);
			}else{
				cursor = database.query(Constant.TABLE_CHAT, null, selection,selectionArgs, null, null, " MSGID DESC");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 删除某条消息
	 * 
	 * @param UID
	 * @param MSGID
	 * @return
	 */
	public boolean deleteChat(String UID, int MSGID) {
		boolean ret = true;
		try {
			// The number of deleted rows is ignored, so true also covers the case where no message
			// matched.
			database.delete(Constant.TABLE_CHAT, "UID=? AND MSGID=?",
					new String[] { UID, String.valueOf(MSGID) });
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	/**
	 * 添加手环步数数据
	 * 
	 * @param Flag
	 * @param Time
	 * @param Step
	 * @return
	 */
	public boolean AddFitbandStep(String Flag, String Time, int Step) {
		long newRowId = -1;
		ContentValues values = new ContentValues();
		// Unlike the theme and conversation methods, these values are stored as given, so a null
		// Flag or Time becomes SQL NULL.
		values.put("Flag", Flag);
		values.put("Time", Time);
		values.put("Step", Step);
		try {
			newRowId = database.insert(Constant.TABLE_FITBANDSTEP, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newRowId == -1)
			return false;
		else
			return true;
	}
	/**
	 * 添加手环状态数据
	 * 
	 * @param Flag
	 * @param Time
	 * @param SleepActsValue
	 * @return
	 */
	public boolean AddFitbandActs(String Flag, String Time,
			int SleepActsValue) {
		long newRowId = -1;
		ContentValues values = new ContentValues();
		values.put("Flag", Flag);
		values.put("Time", Time);
		values.put("SleepActsValue", SleepActsValue);
		try {
			newRowId = database.insert(Constant.TABLE_FITBANDACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newRowId == -1)
			return false;
		else
			return true;
	}
	/**
	 * 添加手环心跳数据
	 * 
	 * @param Flag
	 * @param Time
	 * @param HeartRatesValue
	 * @return
	 */
	public boolean AddFitbandHeartRates(String Flag, String Time,
			int HeartRatesValue) {
		long newRowId = -1;
		ContentValues values = new ContentValues();
		values.put("Flag", Flag);
		values.put("Time", Time);
		values.put("HeartRatesValue", HeartRatesValue);
		try {
			newRowId = database.insert(Constant.TABLE_FITBANDHEARTRATES, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newRowId == -1)
			return false;
		else
			return true;
	}
	/**
	 * 查询指定日期内的步数详细信息
	 * 
	 * @param StepTime
	 * @return
	 */
	public Cursor QueryStepInfoForDate(String StepTime) {
		// The date works as a prefix of the stored Time text. Example: StepTime "abc" becomes
		// "abc%" and matches every Time starting with "abc". A % or _ inside StepTime also acts as
		// a LIKE wildcard.
		String sql = "select * from " + Constant.TABLE_FITBANDSTEP + " where Time like ?";
		String[] paramsstring = new String[] { StepTime + "%" };
		return database.rawQuery(sql, paramsstring);
	}
	/**
	 * 查询指定日期内的步数总数
	 * 
	 * @param StepTime
	 * @return
	 */
	public Cursor QuerySumStepForDate(String StepTime) {
		// The cursor has a single row holding the sum, which SQLite gives as NULL when no row
		// matches.
		String sql = "select sum(Step) from " + Constant.TABLE_FITBANDSTEP
				+ " where Time like ?";
		String[] paramsstring = new String[] { StepTime + "%" };
		return database.rawQuery(sql, paramsstring);
	}
	/**
	 * 获得现在保存的所有的日期信息
	 * 
	 * @return
	 */
	public Cursor QueryStepDate() {
		// Returns every Time value, duplicates included, in no set order.
		String sql = "select Time from " + Constant.TABLE_FITBANDSTEP;
		return database.rawQuery(sql, null);
	}
	/**
	 * 根据日期删除该指定日期内的步数数据
	 * 
	 * @param StepTime
	 * @return
	 */
	public boolean DeleteStepForDate(String StepTime) {
		boolean ret = true;
		try {
			// Uses the same prefix match as QueryStepInfoForDate, so it removes exactly the rows
			// that query would return.
			database.delete(Constant.TABLE_FITBANDSTEP, "Time like ?",
					new String[] { StepTime + "%" });
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/****************** 计步运动项目 *****************************/

	/**
	 * delete waypoint sql
	 * 
	 * @return
	 */
	public String dropWayPoint() {

		// Only builds the statement text; the caller has to execute it, for example with execSQL.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WAYPOINT);
		return buffer.toString();
	}

	/**
	 * delete workout sql
	 * 
	 * @return
	 */
	public String dropWorkOut() {

		StringBuffer buffer = new StringBuffer();
		buffer.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WORKOUT);
		return buffer.toString();
	}

	public void CreateWayPoint() {
		// The workoutid column ties each waypoint to a workout row's ID.
		String CreateCommand = "CREATE TABLE if not exists "
				+ Constant.TABLE_WAYPOINT
				+ "(ID integer primary key autoincrement,workoutid integer,latitude real,longitude real,duration integer,distance real,altitude integer,status integer)";
		database.execSQL(CreateCommand);
	}

	public void CreateWorkout() {
		String CreateCommand = "CREATE TABLE if not exists "
				+ Constant.TABLE_WORKOUT
				+ "(ID integer primary key autoincrement,startTime integer,endTime integer,cumulatitveHeight integer,calorie real,maxPace integer,minPace integer,duration integer,position varchar(200),distance integer)";
		database.execSQL(CreateCommand);
	}

	/**
	 * select workOut
	 * 
	 * @param workId
	 *            if workId == 0 : select the last workout else select the
	 *            workId
	 * @return
	 */
	public Cursor getWorkout(int workId) {

		// A workId of 0 returns the row with the highest id, which is the most recently inserted
		// under autoincrement, or an empty cursor when there are no workouts.
		if (workId == 0) {
			return database.rawQuery("SELECT * FROM "
					+ Constant.TABLE_WORKOUT + " order by id desc limit 1",
					null);
		} else {
			return database.rawQuery("SELECT * FROM "
					+ Constant.TABLE_WORKOUT + " WHERE id=?",
					new String[] { String.valueOf(workId) });
		}
	}

	/**
	 * get today's last workout, end time in range [00:00:00,23:59:59]
	 * 
	 * @return
	 */
	public Cursor getTodayLastWorkout() {

		// Both calendars keep the current date and milliseconds and change only the time fields,
		// so the range runs from local midnight to 23:59:59 of today.
		Calendar todayMinCal = Calendar.getInstance();
		todayMinCal.set(Calendar.HOUR_OF_DAY, 0);
		todayMinCal.set(Calendar.MINUTE, 0);
		todayMinCal.set(Calendar.SECOND, 0);

		Calendar todayMaxCal = Calendar.getInstance();
		todayMaxCal.set(Calendar.HOUR_OF_DAY, 23);
		todayMaxCal.set(Calendar.MINUTE, 59);
		todayMaxCal.set(Calendar.SECOND, 59);

		// Dividing by 1000 gives seconds, so endTime rows match only if they were stored in
		// seconds since the epoch. The division also drops any leftover milliseconds.
		long start = todayMinCal.getTimeInMillis() / 1000;
		long end = todayMaxCal.getTimeInMillis() / 1000;

		// If several of today's workouts fall in the range, the one with the highest id wins, not
		// the one with the latest endTime.
		return database.rawQuery("SELECT * FROM " + Constant.TABLE_WORKOUT
				+ " WHERE endTime between ? and ? order by id desc limit 1",
				new String[] { String.valueOf(start), String.valueOf(end) });
	}

	/**
	 * select all workOut
	 * 
	 * @return
	 */
	public Cursor getAllWorkouts() {
		// Newest first, using the same id ordering as getWorkout(0).
		return database.rawQuery("SELECT * FROM " + Constant.TABLE_WORKOUT
				+ " order by id desc", null);
	}

	/**
	 * insert workOut
	 * 
	 * @param StartTime
	 * @param EndTime
	 * @param TotalTime
	 * @param TotalDistance
	 * @param MaxiumPace
	 * @param MiniumPace
	 * @param height
	 * @param calorie
	 * @param position
	 * @return
	 */
	public long AddWorkout(long StartTime, long EndTime, long TotalTime,
			int TotalDistance, int MaxiumPace, int MiniumPace, int height,
			double calorie, String position) {
		// Returns the new row id, which callers can pass as workId to AddWayPoint and
		// getWayPoints, or -1 on failure.
		long ret = -1;
		ContentValues values = new ContentValues();
		values.put("startTime", StartTime);
		values.put("endTime", EndTime);
		values.put("duration", TotalTime);
		values.put("distance", TotalDistance);
		values.put("maxPace", MaxiumPace);
		values.put("minPace", MiniumPace);
		values.put("position", position);
		// height is stored in cumulatitveHeight.
		values.put("cumulatitveHeight", height);
		values.put("calorie", calorie);
		try {
			ret = database.insert(Constant.TABLE_WORKOUT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * update workOut
	 * 
	 * @param id
	 * @param StartTime
	 * @param EndTime
	 * @param TotalTime
	 * @param TotalDistance
	 * @param MaxiumPace
	 * @param MiniumPace
	 * @param height
	 * @param calorie
	 * @param position
	 * @return
	 */
	public boolean UpdateWorkout(int id, long StartTime, long EndTime,
			long TotalTime, int TotalDistance, int MaxiumPace, int MiniumPace,
			int height, double calorie, String position) {
		ContentValues values = new ContentValues();
		String[] paramsString = new String[] { String.valueOf(id) };
		values.put("startTime", StartTime);
		values.put("endTime", EndTime);
		values.put("duration", TotalTime);
		values.put("distance", TotalDistance);
		values.put("maxPace", MaxiumPace);
		values.put("minPace", MiniumPace);
		values.put("position", position);
		values.put("cumulatitveHeight", height);
		values.put("calorie", calorie);
		// No try/catch here, unlike AddWorkout, so exceptions reach the caller; true means at
		// least one row had this ID.
		return database.update(Constant.TABLE_WORKOUT, values, "ID=?",
				paramsString) > 0;
	}

	/**
	 * update workOut address
	 * 
	 * @param id
	 * @param position
	 * @return
	 */
	public boolean UpdateWorkoutAddress(int id, String position) {
		ContentValues values = new ContentValues();
		String[] paramsString = new String[] { String.valueOf(id) };
		values.put("position", position);
		// Only position changes; the other columns stay as they are.
		return database.update(Constant.TABLE_WORKOUT, values, "ID=?",
				paramsString) > 0;
	}

	/**
	 * delete workout by id
	 * 
	 * @param id
	 */
	public boolean deleteWorkout(int id) {

		boolean ret = true;
		try {
			// Only the workout row is removed; waypoints with this workoutid stay until
			// deleteWayPoint is called with the same id.
			database.delete(Constant.TABLE_WORKOUT, "id=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {

			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * get workID's list of waiPoints
	 * 
	 * @param workId
	 * @return
	 */
	public Cursor getWayPoints(int workId) {

		// A workId of 0 returns every waypoint of every workout instead of filtering.
		if (workId == 0) {
			return database.rawQuery("SELECT * FROM "
					+ Constant.TABLE_WAYPOINT, null);
		} else {
			return database.rawQuery("SELECT * FROM "
					+ Constant.TABLE_WAYPOINT + " WHERE workoutid=?",
					new String[] { String.valueOf(workId) });
		}

	}

	/**
	 * add a new waypoint
	 * 
	 * @param workId
	 * @param lat
	 * @param lon
	 * @param Time
	 * @param distance
	 * @param height
	 * @param status
	 * @return
	 */
	public boolean AddWayPoint(int workId, double lat, double lon, long Time,
			double distance, int height, int status) {
		long ret = -1;
		ContentValues values = new ContentValues();
		values.put("workoutid", workId);
		values.put("latitude", lat);
		values.put("longitude", lon);
		// Time goes into duration.
		values.put("duration", Time);
		values.put("distance", distance);
		values.put("altitude", height);
		values.put("status", status);
		try {
			ret = database.insert(Constant.TABLE_WAYPOINT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		// Both a -1 from insert and a caught exception give false.
		return ret != -1;
	}

	/**
	 * 删除某次运动的所有waypoint
	 * 
	 * @param workId
	 */
	public boolean deleteWayPoint(int workId) {

		boolean ret = true;
		try {
			database.delete(Constant.TABLE_WAYPOINT, "workoutid=?",
					new String[] { String.valueOf(workId) });
		} catch (Exception e) {

			e.printStackTrace();
			ret = false;
		}

		return ret;
	}
	
	/**
	 * 添加设备信息
	 */
	public long insertDeviceInfo(String nickname,String standardname,String address,String pic,String category,String bindDate){
		long result =-1;
		ContentValues values = new ContentValues();
		values.put("nickName",nickname);
		values.put("standardName",standardname);
		values.put("Address",address);
		values.put("picName", pic);
		values.put("category", category);
		values.put("bindDate", bindDate);
		try {
			result = database.insert(Constant.TABLE_DEVICE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns the new row id, or -1 after a failed insert or a caught exception.
		return result;
	}
	/**
	 * 查询所有设备信息
	 * 
	 * @return
	 */
	public Cursor queryDeviceInfos() {
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_DEVICE, null,null,null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/*
	 * delete the device by the category
	 */
	public boolean deleteDeviceByCateGory(String category) {

		boolean ret = true;
		try {
			// Only SQLException is caught, so any other runtime exception reaches the caller, and
			// nothing is printed here on failure.
			database.delete(Constant.TABLE_DEVICE, "category=?",
					new String[] {category });
		} catch (SQLException e) {

			ret = false;
		}

		return ret;
	}
	/**
	 * 根据类别查询设备
	 */
	public Cursor queryDeviceByCategory(String category){
		Cursor cursor = null;
		String selection = "category= ?";
		String[] selectionArgs = new String[] { String.valueOf(category) };
		try {
			cursor = database.query(Constant.TABLE_DEVICE, null,selection ,selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 添加称计算参数
	 */
	public long insertCJSSCFInfo(int id,String mc,float rlxs,String mid,String sldw){
		// Returns the row id, or -1 on failure. The id argument goes into SSID, not into the
		// table's ID column.
		long result =-1;
		ContentValues values = new ContentValues();
		values.put("SSID",id);
		values.put("SSMC",mc);
		values.put("RLXS",rlxs);
		values.put("MID", mid);
		values.put("SLDW", sldw);
		try {
			result = database.insert(Constant.TABLE_CJSSCF, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * 查询所有计算参数
	 * 
	 * @return
	 */
	public Cursor queryCJSSCFInfo() {
		Cursor cursor = null;
		try {
			cursor = database.query(Constant.TABLE_CJSSCF, null,null,null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 倒序获得所有数据
	 * @return
	 */
	public Cursor queryCJSSCFInfos() {
		Cursor cursor = null;
		try {
			// The ORDER BY is written inside the selection text because the orderBy argument is
			// null, so the query ends with "WHERE ID>0 order by ID desc" and gives the highest ID
			// first.
			cursor = database.query(Constant.TABLE_CJSSCF, null,"ID>0 order by ID desc",null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/*
	 * 删除所有称计算参数
	 */
	public boolean deleteCJSSCFInfos() {

		boolean ret = true;
		try {
			// A null where clause deletes every row of the table.
			database.delete(Constant.TABLE_CJSSCF, null,null);
		} catch (SQLException e) {
			ret = false;
		}

		return ret;
	}
	/*
	 * 删除指定的称计算参数
	 */
	public boolean deleteCJSSCFSSIDS(int ssid) {

		boolean ret = true;
		try {
			// Removes every row with this SSID, since more than one row may have been inserted
			// with the same value.
			database.delete(Constant.TABLE_CJSSCF, "SSID=?",new String[] {String.valueOf(ssid) });
		} catch (SQLException e) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * 获得广告对象
	 * @param ADLX
	 * @return
	 */
	public Cursor getAdvert(int ADLX){
		Cursor cursor = null;
		String selection = "";
		Calendar calendar = Calendar.getInstance();
		// nowdateString is built from the current time with the pattern yyyy-MM-dd HH:mm:ss. Its
		// fields are fixed width with the largest unit first, so plain text comparison orders it
		// in time, as long as KSSJ and JSSJ are stored in the same pattern.
		String nowdateString = SFDateUtil.getStringByFormat(
				calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
		// A row counts as active when KSSJ is at or before now and JSSJ is strictly after now;
		// results are ordered by XSQZ, highest first.
		selection += "ADLX="+ADLX+" AND KSSJ <= '"+nowdateString+"' AND JSSJ > '"+nowdateString+"'";
		try {
			cursor = database.query(Constant.TABLE_ADVERT, null, selection,null, null, null, "XSQZ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 返回指定的advert
	 * @param ADID
	 * @return
	 */
	public Cursor selectOneAdvert(int ADID){
		Cursor cursor = null;
		// ADID is an int joined straight into the selection, so no arguments are bound.
		String selection = "ADID="+ADID;
		try {
			cursor = database.query(Constant.TABLE_ADVERT, null, selection,null, null, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 添加广告
	 * @param ADID
	 * @param ADLX
	 * @param KSSJ
	 * @param JSSJ
	 * @param XSQZ
	 * @param MID
	 * @param ACT
	 */
	public void AddAdvert(int ADID,int ADLX,String KSSJ,String JSSJ,int XSQZ,String MID,String ACT){
		ContentValues values = new ContentValues();
		values.put("ADID",ADID);
		values.put("ADLX",ADLX);
		values.put("KSSJ",KSSJ);
		values.put("JSSJ",JSSJ);
		values.put("XSQZ",XSQZ);
		values.put("ACT", ACT);
		values.put("MID",MID);
		try {
			// The result is discarded, so callers get no sign of whether the row was added.
			database.insert(Constant.TABLE_ADVERT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新广告
	 * @param ADID
	 * @param ADLX
	 * @param KSSJ
	 * @param JSSJ
	 * @param XSQZ
	 * @param MID
	 * @param ACT
	 */
	public void UpdateAdvert(int ADID,int ADLX,String KSSJ,String JSSJ,int XSQZ,String MID,String ACT){
		try {
			ContentValues values = new ContentValues();
			values.put("ADLX",ADLX);
			values.put("KSSJ",KSSJ);
			values.put("JSSJ",JSSJ);
			values.put("XSQZ",XSQZ);
			values.put("MID",MID);
			values.put("ACT",ACT);
			String[] strings = new String[] {ADID + ""};
			// If no row has this ADID, nothing changes and no row is inserted; callers needing
			// insert-or-update must call AddAdvert themselves.
			database.update(Constant.TABLE_ADVERT, values, "ADID=?", strings);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
