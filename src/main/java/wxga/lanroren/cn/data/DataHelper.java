/*
 * Static helpers that turn the shared DataBaseHelper instance's cursors into HashMaps, lists or
 * model objects, and pass writes through to it. They cover themes, phone contacts, conversations
 * and chat messages, step records, workouts and waypoints, bound devices, weighing records and
 * adverts. Each method that uses the helper gets the single instance, opens it (true on write
 * paths, false on read paths), runs its query or write, closes any cursor and then closes the
 * helper before it returns normally. Read methods differ on empty results: some return null, some
 * an empty list or map, some zero or an empty string.
 */
package wxga.lanroren.cn.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import wxga.lanroren.cn.model.DeviceDataInfo.DeviceDataInfos;
import wxga.lanroren.cn.model.DietSearchData.DietSearchDataInfo;

/**
 * Holds no fields, so the only state shared between calls is the DataBaseHelper instance each
 * method opens and closes itself.
 */
public class DataHelper {

	/**
	 * Inserts or updates one theme row keyed by ZTLX and the start day. KSRQ and JSRQ must have at
	 * least ten characters. Only their first ten, the yyyy-MM-dd day, are kept, and the start is
	 * padded to the start of that day and the end to its last second. A missing or non-numeric
	 * ZTLX makes Integer.parseInt throw before the helper is closed. The result is the outcome of
	 * the single Add or Update call.
	 */
	public static boolean syncTheme(Context mContext,
			Hashtable<String, String> tabHeads) {
		boolean result = true;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		// Only the row count of this lookup matters; it picks update when a theme with the same
		// type and normalised start already exists.
		Cursor theme = dbHelper.getTheme(Integer.parseInt(tabHeads.get("ZTLX")),
				tabHeads.get("KSRQ").substring(0, 10) + " 00:00:00");
		if (theme != null && theme.getCount() > 0) {
			// The lookup cursor is closed before the write so no read cursor stays open while the
			// row changes.
			theme.close();
			theme = null;
			result &= dbHelper.UpdateTheme(Integer.parseInt(tabHeads.get("ZTLX")), tabHeads.get("KSRQ").substring(0,
					10) + " 00:00:00", tabHeads.get("JSRQ").substring(0,
					10) + " 23:59:59", tabHeads.get("ZTCS"), tabHeads.get("MID"));
		} else {
			if (theme != null) {
				theme.close();
				theme = null;
			}
			result &= dbHelper.AddTheme(Integer.parseInt(tabHeads.get("ZTLX")), tabHeads.get("KSRQ").substring(0,
					10) + " 00:00:00", tabHeads.get("JSRQ").substring(0,
					10) + " 23:59:59", tabHeads.get("ZTCS"), tabHeads.get("MID"));
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Returns column 4 of the first row, in query order, whose column 1 to column 2 range contains
	 * the current time. Both ends count: with an end stored as 23:59:59 the row still matches
	 * during that last second. Rows whose dates fail to parse are logged and skipped. If no row
	 * matches or there are no rows, the result is the empty string.
	 */
	public static String getTheme(Context mContext, int THZHT) {
		String result = "";
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor theme = dbHelper.getTheme(THZHT, "");
		if (theme != null && theme.getCount() > 0) {
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			theme.moveToPosition(0);
			Date dateStart, dateEnd;
			// The single m in the pattern still accepts the two-digit minutes that syncTheme
			// writes, so its 00:00:00 and 23:59:59 values parse.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");
			for (int i = 0; i < theme.getCount(); i++) {
				theme.moveToPosition(i);
				try {
					dateStart = formatter.parse(theme.getString(1));
					dateEnd = formatter.parse(theme.getString(2));
					// compareTo >= 0 and <= 0 make both bounds inclusive.
					if (now.compareTo(dateStart) >= 0 && now.compareTo(dateEnd) <= 0) {
						result = theme.getString(4);
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			theme.close();
			theme = null;
		} else {
			if (theme != null) {
				theme.close();
				theme = null;
			}
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Works from the phone contacts cursor from ContactsUtil, not the app database. Each row
	 * becomes one map with the display name under LXXM and the number under LXSJ. The list is
	 * never null, only empty when there are no rows.
	 */
	public static List<HashMap<String, String>> getContacts(Context context) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		Cursor cur = ContactsUtil.queryPhoneContacts(context);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				HashMap<String, String> contact = new HashMap<String, String>();
				contact.put("LXXM", cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
				contact.put("LXSJ", cur.getString(cur.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
				result.add(contact);
			}
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return result;
	}

	/**
	 * Scans conversations in query order and returns only the first whose UID in column 0 contains
	 * the substring "sa", mapped like getConversation. Returns null when no row matches or the
	 * table is empty.
	 */
	public static HashMap<String, String> getSystemConversation(Context mContext) {
		HashMap<String, String> conversation = null;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getConversation();
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// Rows whose UID lacks "sa" are skipped; the break after the first match means
				// later matches are ignored.
				if (cur.getString(0).indexOf("sa") == -1) {
					continue;
				}
				conversation = new HashMap<String, String>();
				conversation.put("UID", cur.getString(0));
				conversation.put("KHNC", cur.getString(1));
				conversation.put("KHXB", cur.getString(2));
				conversation.put("PHOTO", cur.getString(3));
				conversation.put("ZHSJ", cur.getString(4));
				conversation.put("ZHNR", cur.getString(5));
				conversation.put("WDSL", String.valueOf(cur.getInt(6)));
				break;
			}
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return conversation;
	}

	/**
	 * Maps columns 0 to 6 of every conversation row to UID, KHNC, KHXB, PHOTO, ZHSJ, ZHNR and
	 * WDSL, with WDSL read as an int and stored as its decimal text. Returns null, not an empty
	 * list, when there are no rows, so callers must check for null.
	 */
	public static List<HashMap<String, String>> getConversation(Context mContext) {
		List<HashMap<String, String>> result = null;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getConversation();
		if (cur != null && cur.getCount() > 0) {
			result = new ArrayList<HashMap<String, String>>();
			while (cur.moveToNext()) {
				HashMap<String, String> conversation = new HashMap<String, String>();
				conversation.put("UID", cur.getString(0));
				conversation.put("KHNC", cur.getString(1));
				conversation.put("KHXB", cur.getString(2));
				conversation.put("PHOTO", cur.getString(3));
				conversation.put("ZHSJ", cur.getString(4));
				conversation.put("ZHNR", cur.getString(5));
				conversation.put("WDSL", String.valueOf(cur.getInt(6)));
				result.add(conversation);
			}
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Same column mapping as getConversation for one UID. If the query returned several rows, each
	 * pass replaces the map, so the last row wins. Returns null when none match.
	 */
	public static HashMap<String, String> getOneConversation(
			Context mContext, String UID) {
		HashMap<String, String> result = null;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getOneConversation(UID);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				result = new HashMap<String, String>();
				result.put("UID", cur.getString(0));
				result.put("KHNC", cur.getString(1));
				result.put("KHXB", cur.getString(2));
				result.put("PHOTO", cur.getString(3));
				result.put("ZHSJ", cur.getString(4));
				result.put("ZHNR", cur.getString(5));
				result.put("WDSL", String.valueOf(cur.getInt(6)));
			}
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return result;
	}

	/**
	 * For each unread conversation, loads all its chat rows through getChat with offset and limit
	 * 0. It returns the UID and column 4 of the first message whose column 2 parses as true
	 * (Boolean.parseBoolean, case-insensitive "true"). Column 4 is put under ZHNR. The early
	 * return closes both cursors and the helper first. Returns null when nothing matches.
	 */
	public static HashMap<String, String> getLastConversation(Context mContext) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getUnReadConversation();
		if (cur != null && cur.getCount() > 0) {
			Cursor cursor = null;
			while (cur.moveToNext()) {
				// The previous conversation's chat cursor is closed before the next one is
				// fetched, so at most one chat cursor is open at a time.
				if (cursor != null) {
					cursor.close();
				}
				cursor = dbHelper.getChat(cur.getString(0), 0, 0); 
				while (cursor.moveToNext()){
					if (Boolean.parseBoolean(cursor.getString(2))){
						HashMap<String, String> result = new HashMap<String, String>();
						result.put("UID", cursor.getString(0));
						result.put("ZHNR", cursor.getString(4));
						cursor.close();
						cursor = null;
						cur.close();
						cur = null;
						dbHelper.close();
						return result;
					}
				}
			}
			cursor.close();
			cursor = null;
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}

	/**
	 * Upserts a conversation and its Talks list. When the UID already exists, a non-empty,
	 * non-zero incoming WDSL is added to the stored count before the update. For example, stored 3
	 * and incoming 2 write 5. The caller's map is changed in place by that put. A new UID is
	 * inserted with the map as given.
	 */
	public static boolean synConversation(Context mContext,
			HashMap<String, String> conversation, List<HashMap<String, String>> Talks) {
		boolean result = true;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		// getOneConversation opens and closes the same helper instance itself, so this lookup runs
		// before the helper is opened for writing here.
		HashMap<String, String> oldConversation = DataHelper.getOneConversation(mContext, conversation.get("UID"));
		if (oldConversation != null) {
			dbHelper.open(true);
			// The stored WDSL always parses because getOneConversation builds it from an int
			// column. The incoming value must be numeric text when it is non-empty.
			if (!TextUtils.isEmpty(conversation.get("WDSL")) && Integer.parseInt(conversation.get("WDSL")) != 0){
				conversation.put("WDSL", String.valueOf(Integer.parseInt(oldConversation.get("WDSL")) + Integer.parseInt(conversation.get("WDSL"))));
			}
			result &= dbHelper.UpdateConversation(conversation, Talks);
		} else {
			dbHelper.open(true);
			result &= dbHelper.AddConversation(conversation, Talks);
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Forwards the reset of WDSL for one UID to the helper; any result from it is not returned.
	 */
	public static void resetWDSL(Context mContext, String UID) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		dbHelper.resetWDSL(UID);
		dbHelper.close();
	}
	
	/**
	 * Maps each chat row's columns 0 to 6 to UID, MSGID, SFBZ, TZLX, TZNR, TZCS and TZSJ, with
	 * MSGID and TZLX read as ints. offset and limit go unchanged to the helper. Returns null, not
	 * an empty list, when no rows come back.
	 */
	public static List<HashMap<String, String>> getChat(Context context,
			String UID, int offset, int limit) {
		List<HashMap<String, String>> result = null;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor chats = dbHelper.getChat(UID, offset, limit);
		if (chats != null && chats.getCount() > 0) {
			result = new ArrayList<HashMap<String, String>>();
			while (chats.moveToNext()) {
				HashMap<String, String> entity = new HashMap<String, String>();
				entity.put("UID", chats.getString(0));
				entity.put("MSGID", String.valueOf(chats.getInt(1)));
				entity.put("SFBZ", chats.getString(2));
				entity.put("TZLX", String.valueOf(chats.getInt(3)));
				entity.put("TZNR", chats.getString(4));
				entity.put("TZCS", chats.getString(5));
				entity.put("TZSJ", chats.getString(6));
				result.add(entity);
			}
			chats.close();
			chats = null;
		} else {
			if (chats != null) {
				chats.close();
				chats = null;
			}
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Returns the int in column 0 of the first row, or 0 when the query gives no rows.
	 */
	public static int getChatCount(Context context, String UID) {
		int result = 0;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor cur = dbHelper.getChatCount(UID);
		if (cur != null && cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
			cur.close();
			cur = null;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return result;
	}
	
	/**
	 * Deletes one message. Only when that succeeds, it reads the first message getChat now returns
	 * for the UID (offset 0, limit 1). Its TZNR (column 4) and TZSJ (column 6) are passed to
	 * chgZHNR, so the conversation's stored text follows the remaining messages. If no message
	 * remains, chgZHNR is not called.
	 */
	public static boolean deleteChat(Context context, String UID, int MSGID) {
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		result = dbHelper.deleteChat(UID, MSGID);
		if (result) {
			Cursor chat = dbHelper.getChat(UID, 0, 1);
			if (chat != null && chat.getCount() > 0){
				if (chat.moveToFirst()){
					dbHelper.chgZHNR(UID, chat.getString(4), chat.getString(6));
				}
				chat.close();
				chat = null;
			}else{
				if (chat != null){
					chat.close();
					chat = null;
				}
			}
		}
		dbHelper.close();
		return result;
	}

	/**
	 * Returns whatever the helper reports for deleting the UID's conversation.
	 */
	public static boolean deleteConversation(Context context, String UID) {
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		result = dbHelper.deleteConversation(UID);
		dbHelper.close();
		return result;
	}

	/**
	 * Asks the helper to create the step table; it returns nothing, so a failure cannot be seen
	 * here.
	 */
	public static void CreateFitbandStepTable(Context context) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		dbHelper.CreateFitbandStepTable();
		dbHelper.close();
	}

	/**
	 * The initial true is always overwritten by the helper's result.
	 */
	public static boolean AddFitbandStep(String Flag, String Time, int Step,
			Context mContext) {
		boolean result = true;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.AddFitbandStep(Flag, Time, Step);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Same pattern as AddFitbandStep, passing Acts instead of Step to its own helper call.
	 */
	public static boolean AddFitbandActs(String Flag, String Time, int Acts,
			Context mContext) {
		boolean result = true;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.AddFitbandActs(Flag, Time, Acts);
		dbHelper.close();
		return result;
	}

	/**
	 * Maps columns 1 to 3 of each row for the given Time to Flag, Time and Step, with Step read as
	 * an int; column 0 is not read. Although the list is allocated first, an empty query returns
	 * null.
	 */
	public static List<HashMap<String, String>> QueryStepInfoForDate(
			String Time, Context mContext) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.QueryStepInfoForDate(Time);
		if (cur != null && cur.getCount() > 0) {
			HashMap<String, String> item;
			for (int i = 0; i < cur.getCount(); i++) {
				item = new HashMap<String, String>();
				cur.moveToPosition(i);
				item.put("Flag", cur.getString(1));
				item.put("Time", cur.getString(2));
				item.put("Step", String.valueOf(cur.getInt(3)));
				result.add(item);
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}

	/**
	 * Returns column 0 of the last row the loop visits, so with several rows only the last counts.
	 * Returns 0 when there are none.
	 */
	public static int QuerySumStepForDate(String Time, Context mContext) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.QuerySumStepForDate(Time);
		if (cur != null && cur.getCount() > 0) {
			int result = 0;
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				result = cur.getInt(0);
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return 0;
	}

	/**
	 * Builds the list of distinct days from column 0, each value needing at least ten characters.
	 * A day is appended only when it differs from the last one appended, so duplicates collapse
	 * only when adjacent. Rows for days A, A, B give [A, B], while A, B, A give [A, B, A]. Returns
	 * null when there are no rows.
	 */
	public static List<String> QueryStepDate(Context mContext) {
		List<String> result = new ArrayList<String>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.QueryStepDate();
		if (cur != null && cur.getCount() > 0) {
			String date;
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				date = cur.getString(0).substring(0, 10);
				if (result.size() > 0) {
					if (!result.get(result.size() - 1).equals(date)) {
						result.add(date);
					}
				} else if (result.size() == 0) {
					result.add(date);
				}
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}

	/**
	 * Returns the helper's result for deleting the step rows of the given date.
	 */
	public static boolean DeleteStepForDate(Context mContext, String date) {
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.DeleteStepForDate(date);
		dbHelper.close();
		return result;
	}

	/**
	 * Like CreateFitbandStepTable, returns nothing, so table creation outcome is not visible to
	 * callers.
	 */
	public static void CreateWayPointTable(Context mContext) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		dbHelper.CreateWayPoint();
		dbHelper.close();
	}
	
	public static void CreateWorkoutTable(Context mContext) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		dbHelper.CreateWorkout();
		dbHelper.close();
	}
	
	/**
	 * Maps columns 0 to 9 to keys the callers must spell exactly, including cumulatitveHeight.
	 * calorie is a double's text, for example 12.5 gives "12.5". position goes through
	 * String.valueOf(Object), so a null column becomes the text "null". If several rows came back
	 * the last one wins; none gives null.
	 */
	public static HashMap<String, String> getWorkout(int id, Context mContext) {
		HashMap<String, String> result = new HashMap<String, String>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getWorkout(id);
		if (cur != null && cur.getCount() > 0){
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				result.put("id", String.valueOf(cur.getInt(0)));
				result.put("startTime", String.valueOf(cur.getLong(1)));
				result.put("endTime", String.valueOf(cur.getLong(2)));
				result.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				result.put("calorie", String.valueOf(cur.getDouble(4)));
				result.put("maxPace", String.valueOf(cur.getInt(5)));
				result.put("minPace", String.valueOf(cur.getInt(6)));
				result.put("duration", String.valueOf(cur.getInt(7)));
				result.put("position", String.valueOf(cur.getString(8)));
				result.put("distance", String.valueOf(cur.getInt(9)));
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		}else{
			if(cur != null){
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}
	
	/**
	 * Same mapping as getWorkout for the row set chosen by the helper's query; the loop keeps the
	 * last row and an empty result returns null.
	 */
	public static HashMap<String, String> getTodayLastWorkout(Context mContext) {
		HashMap<String, String> result = new HashMap<String, String>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getTodayLastWorkout();
		if (cur != null && cur.getCount() > 0){
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				result.put("id", String.valueOf(cur.getInt(0)));
				result.put("startTime", String.valueOf(cur.getLong(1)));
				result.put("endTime", String.valueOf(cur.getLong(2)));
				result.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				result.put("calorie", String.valueOf(cur.getDouble(4)));
				result.put("maxPace", String.valueOf(cur.getInt(5)));
				result.put("minPace", String.valueOf(cur.getInt(6)));
				result.put("duration", String.valueOf(cur.getInt(7)));
				result.put("position", String.valueOf(cur.getString(8)));
				result.put("distance", String.valueOf(cur.getInt(9)));
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		}else{
			if(cur != null){
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}
	
	/**
	 * One map per workout row with the getWorkout keys, in query order. Returns null, not an empty
	 * list, when the table has no rows.
	 */
	public static List<HashMap<String, String>> getAllWorkouts(Context mContext) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getAllWorkouts();
		if (cur != null && cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				HashMap<String, String> workout = new HashMap<String, String>();
				cur.moveToPosition(i);
				workout.put("id", String.valueOf(cur.getInt(0)));
				workout.put("startTime", String.valueOf(cur.getLong(1)));
				workout.put("endTime", String.valueOf(cur.getLong(2)));
				workout.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				workout.put("calorie", String.valueOf(cur.getDouble(4)));
				workout.put("maxPace", String.valueOf(cur.getInt(5)));
				workout.put("minPace", String.valueOf(cur.getInt(6)));
				workout.put("duration", String.valueOf(cur.getInt(7)));
				workout.put("position", String.valueOf(cur.getString(8)));
				workout.put("distance", String.valueOf(cur.getInt(9)));
				result.add(workout);
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		} else {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}
	
	/**
	 * The -1 start value is always replaced by the long the helper returns, which is passed back
	 * unchanged.
	 */
	public static long AddWorkout(Context mContext, long startTime, long stopTime, long duraTime, 
			int distance, int maxPace, int minPace, int climb, double calorie, String location) {
		long result = -1;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.AddWorkout(startTime, stopTime, duraTime, distance, maxPace, minPace, climb, calorie, location);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Forwards every field for row id to the helper and returns its boolean result.
	 */
	public static boolean UpdateWorkout(Context mContext, int id, long startTime, long stopTime, long duration, 
			int distance, int maxPace, int minPace, int cumulatitveHeight, 
			double calorie, String position){
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.UpdateWorkout(id, startTime, stopTime, duration, 
				distance, maxPace, minPace, cumulatitveHeight, calorie, position);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Changes only the position text of workout id and returns the helper's result.
	 */
	public static boolean UpdateWorkoutAddress(Context mContext, int id, String position){
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.UpdateWorkoutAddress(id, position);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Returns the helper's result for deleting workout id; waypoints are removed separately
	 * through deleteWayPoint.
	 */
	public static boolean deleteWorkout(Context mContext, int id) {
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.deleteWorkout(id);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Stores one point for workoutId and returns the helper's boolean.
	 */
	public static boolean AddWayPoint(Context mContext, int workoutId, double latitude, double longitude, 
			long timestamp, double distance, int altitude, int status) {
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.AddWayPoint(workoutId, latitude, longitude, timestamp, distance, altitude, status);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Removes the points of workoutId as a group and returns the helper's result.
	 */
	public static boolean deleteWayPoint(Context mContext, int workoutId){
		boolean result = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		result = dbHelper.deleteWayPoint(workoutId);
		dbHelper.close();
		return result;
	}
	
	/**
	 * Keeps only columns 2 and 3 of each point, as latitude and longitude text, in query order.
	 * Returns null when the workout has no points.
	 */
	public static List<HashMap<String, String>> getWayPoints(int workoutId, Context mContext) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor cur = dbHelper.getWayPoints(workoutId);
		if (cur != null && cur.getCount() > 0){
			for (int i = 0; i < cur.getCount(); i++) {
				HashMap<String, String> workoutWayPoint = new HashMap<String, String>();
				cur.moveToPosition(i);
				workoutWayPoint.put("latitude", String.valueOf(cur.getDouble(2)));
				workoutWayPoint.put("longitude", String.valueOf(cur.getDouble(3)));
				result.add(workoutWayPoint);
			}
			cur.close();
			cur = null;
			dbHelper.close();
			return result;
		}else{
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		dbHelper.close();
		return null;
	}

	/**
	 * 插入手环设备信息
	 */
	public static boolean insertDeviceInfo(Context context, String nickName,
			String standardName, String Address, String picName,
			String category, String bindDate) {
		// The helper is closed before the id is checked; only an id of -1 counts as failure.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);

		// 插入数据库中
		long id = dbHelper.insertDeviceInfo(nickName, standardName, Address,
				picName, category, bindDate);
		dbHelper.close();

		if (id == -1) {
			// 如果插入数据失败
			return false;
		}
		return true;
	}

	/**
	 * 根据类别删除手环绑定数据
	 */
	public static boolean deleteDeviceByCateGory(Context context, String category) {
		// Returns the helper's result for deleting by category.
		boolean isSuccess;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		isSuccess = dbHelper.deleteDeviceByCateGory(category);
		dbHelper.close();
		return isSuccess;
	}

	/**
	 * 查询所有的手環绑定数据
	 */
	public static List<DeviceDataInfos> queryDeviceInfos(Context context) {
		// Copies columns 0 to 5 of each row into nickName, standardName, Address, picName,
		// category and bindDate. Returns null, not an empty list, when no device is stored.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor cursor = dbHelper.queryDeviceInfos();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			List<DeviceDataInfos> infos = new ArrayList<DeviceDataInfos>();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				DeviceDataInfos deviceInfo = new DeviceDataInfos();
				deviceInfo.nickName = cursor.getString(0);
				deviceInfo.standardName = cursor.getString(1);
				deviceInfo.Address = cursor.getString(2);
				deviceInfo.picName = cursor.getString(3);
				deviceInfo.category = cursor.getString(4);
				deviceInfo.bindDate = cursor.getString(5);
				infos.add(deviceInfo);
			}
			cursor.close();
			cursor = null;
			dbHelper.close();
			return infos;
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		dbHelper.close();
		return null;
	}

	/**
	 * 根据category类別来查找手環绑定数据
	 */
	public static DeviceDataInfos queryDeviceByCategory(Context context,
			String category) {
		// Builds a result only when exactly one row matches; with two or more matches the cursor
		// is closed and null is returned, the same as no match.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor cursor = dbHelper.queryDeviceByCategory(category);
		DeviceDataInfos deviceInfo = null;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.getCount() == 1) {
				cursor.moveToPosition(0);
				deviceInfo = new DeviceDataInfos();
				deviceInfo.nickName = cursor.getString(0);
				deviceInfo.standardName = cursor.getString(1);
				deviceInfo.Address = cursor.getString(2);
				deviceInfo.picName = cursor.getString(3);
				deviceInfo.category = cursor.getString(4);
				deviceInfo.bindDate = cursor.getString(5);
			}
			cursor.close();
			cursor = null;
			dbHelper.close();
			return deviceInfo;
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		dbHelper.close();
		return null;
	}

	/**
	 * 添加采集时时称重记录
	 */
	public static boolean insertCJSSCFInfo(Context context, int CPID,
			String CPMC, float DWRL, String CPTP, String SLDW_Text) {
		// Same rule as insertDeviceInfo: false only when the helper returns -1.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		long id = dbHelper.insertCJSSCFInfo(CPID, CPMC, DWRL, CPTP, SLDW_Text);
		dbHelper.close();
		if (id == -1) {
			return false;
		}
		return true;
	}

	/**
	 * 查询采集时时称重是否有数据
	 */
	public static boolean queryCJSSCFData(Context context) {
		// True when the query returns at least one row; the rows themselves are not read.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor cursor = dbHelper.queryCJSSCFInfo();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			cursor = null;
			dbHelper.close();
			return true;
		}
		cursor.close();
		cursor = null;
		dbHelper.close();
		return false;
	}

	/**
	 * 查询采集时時称重所有数据
	 */
	public static List<DietSearchDataInfo> queryCJSSCFInfos(Context context) {
		// Reads columns 1 to 5 into CPID, CPMC, DWRL, CPTP and SLDW_Text; column 0 is not read.
		// Returns null when there are no rows.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(false);
		Cursor cursor = dbHelper.queryCJSSCFInfos();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			List<DietSearchDataInfo> infos = new ArrayList<DietSearchDataInfo>();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				DietSearchDataInfo cjInfo = new DietSearchDataInfo();
				cjInfo.CPID = cursor.getInt(1);
				cjInfo.CPMC = cursor.getString(2);
				cjInfo.DWRL = cursor.getFloat(3);
				cjInfo.CPTP = cursor.getString(4);
				cjInfo.SLDW_Text = cursor.getString(5);
				infos.add(cjInfo);
			}
			cursor.close();
			cursor = null;
			dbHelper.close();
			return infos;
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		dbHelper.close();
		return null;
	}

	/**
	 * 删除采集时時称重数据
	 */
	public static boolean deleteCJSSCFInfo(Context context) {
		// Removes all weighing records through the helper and returns its result.
		boolean isSuccess;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		isSuccess = dbHelper.deleteCJSSCFInfos();
		dbHelper.close();
		return isSuccess;
	}

	/**
	 * 根据单条ID来删除采集时时称重数据
	 */
	public static boolean deleteCJSSCFSSID(Context context, int ssid) {
		// Returns the helper's result for deleting the single record with this ssid.
		boolean isSuccess;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		dbHelper.open(true);
		// 根据单条数据的SSID来删除
		isSuccess = dbHelper.deleteCJSSCFSSIDS(ssid);
		dbHelper.close();
		return isSuccess;
	}
	
	/**
	 * Inserts or updates one advert keyed by ADID, with KSSJ and JSSJ cut to their first ten
	 * characters and padded like the theme dates. ADID, ADLX and XSQZ must be numeric text or
	 * Integer.parseInt throws. The write results are ignored because the method returns nothing.
	 */
	public static void syncAdvert(Context mContext,
			Hashtable<String, String> tabHeads){
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(true);
		Cursor advert = dbHelper.selectOneAdvert(Integer.parseInt(tabHeads.get("ADID")));
		// The lookup cursor is closed before UpdateAdvert, matching the order used in syncTheme.
		if (advert != null && advert.getCount() > 0) {
			advert.close();
			advert = null;
			dbHelper.UpdateAdvert(Integer.parseInt(tabHeads.get("ADID")),
					Integer.parseInt(tabHeads.get("ADLX")),
					tabHeads.get("KSSJ").substring(0, 10) + " 00:00:00",
					tabHeads.get("JSSJ").substring(0, 10) + " 23:59:59",
					Integer.parseInt(tabHeads.get("XSQZ")), tabHeads.get("MID"),
					tabHeads.get("ACT"));
		} else {
			if (advert != null) {
				advert.close();
				advert = null;
			}
			dbHelper.AddAdvert(Integer.parseInt(tabHeads.get("ADID")),
					Integer.parseInt(tabHeads.get("ADLX")),
					tabHeads.get("KSSJ").substring(0, 10) + " 00:00:00",
					tabHeads.get("JSSJ").substring(0, 10) + " 23:59:59",
					Integer.parseInt(tabHeads.get("XSQZ")), tabHeads.get("MID"),
					tabHeads.get("ACT"));
		}
		dbHelper.close();
	}

	/**
	 * Returns ACT and MID from columns 5 and 6 of the first row for the given ADLX, so row order
	 * decides which advert is used. Returns null when there is none.
	 */
	public static HashMap<String, String> getAdvert(Context mContext,
			int ADLX){
		HashMap<String, String> result = null;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(mContext);
		dbHelper.open(false);
		Cursor advert = dbHelper.getAdvert(ADLX);
		if (advert != null && advert.getCount() > 0) {
			result = new HashMap<String, String>();
			if (advert.getCount() > 0){
				advert.moveToPosition(0);
				result.put("ACT", advert.getString(5));
				result.put("MID", advert.getString(6));
			}
			advert.close();
			advert = null;
		} else {
			if (advert != null) {
				advert.close();
				advert = null;
			}
		}
		dbHelper.close();
		return result;
	}
}
