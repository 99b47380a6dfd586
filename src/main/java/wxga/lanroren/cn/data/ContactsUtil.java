package wxga.lanroren.cn.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** The phone's contacts with their numbers. */
public class ContactsUtil {

	/** Columns display_name and number, one row a number; null without the contacts permission. */
	public static Cursor queryPhoneContacts(Context context) {
		try {
			return context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			return null;
		}
	}
}
