/*
 * Robolectric tests that check DataHelper's storage through the test application's context.
 * Adverts are synced by ADID and read back by type only while their window holds. Device records
 * are listed, found and deleted by category. Conversations are merged by UID with their unread
 * counts added up and their messages kept. Each test sends the maps built by the helper methods
 * into the sync calls and then reads the data back through DataHelper's query methods.
 */
package wxga.lanroren.cn.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import wxga.lanroren.cn.model.DeviceDataInfo.DeviceDataInfos;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds the map passed to syncAdvert: a home-type advert with the given ADID, window and MID,
	 * weight "1" and a fixed ACT JSON that the test expects back unchanged.
	 */
	private Hashtable<String, String> advert(String adid, String from, String to, String mid) {
		Hashtable<String, String> ad = new Hashtable<>();
		ad.put("ADID", adid);
		ad.put("ADLX", String.valueOf(Constant.Advert_Home));
		ad.put("KSSJ", from);
		ad.put("JSSJ", to);
		ad.put("XSQZ", "1");
		ad.put("MID", mid);
		ad.put("ACT", "{\"act\":\"url\",\"url\":\"http://127.0.0.1:18080/mt/ad.html\"}");
		return ad;
	}

	@Test
	public void advertIsStoredUpdatedAndReadWhileItRuns() {
		// The first two windows use today's date; the third lies wholly in 2001 and has already
		// ended.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		// A fresh database holds no home advert, so the read must return null before any sync.
		assertNull(DataHelper.getAdvert(context, Constant.Advert_Home));

		// The same ADID is synced twice with different MIDs, and the read returns "m-2", so a
		// second sync updates the stored advert rather than adding a second one.
		DataHelper.syncAdvert(context, advert("7", today + " 08:00:00", today + " 09:00:00", "m-1"));
		DataHelper.syncAdvert(context, advert("7", today + " 08:00:00", today + " 09:00:00", "m-2"));
		HashMap<String, String> ad = DataHelper.getAdvert(context, Constant.Advert_Home);
		assertEquals("m-2", ad.get("MID"));
		assertEquals("{\"act\":\"url\",\"url\":\"http://127.0.0.1:18080/mt/ad.html\"}", ad.get("ACT"));

		// Re-syncing ADID 7 with an ended window makes the home advert unreadable, because the row
		// for that ADID now carries the past window.
		DataHelper.syncAdvert(context, advert("7", "2001-01-01 00:00:00", "2001-01-02 00:00:00", "m-2"));
		assertNull(DataHelper.getAdvert(context, Constant.Advert_Home));
	}

	@Test
	public void devicesAreStoredAndFoundByCategory() {
		// The fifth argument is the category used for lookup and delete; the first and third come
		// back as nickName and Address.
		DataHelper.insertDeviceInfo(context, "体脂秤", "LS-S5", "AA:BB:CC:DD:EE:01", "s5.png", "S5", "2024-05-01");
		DataHelper.insertDeviceInfo(context, "手环", "LS-I5S", "AA:BB:CC:DD:EE:02", "i5s.png", "I5S", "2024-05-02");

		List<DeviceDataInfos> all = DataHelper.queryDeviceInfos(context);
		assertEquals(2, all.size());
		DeviceDataInfos band = DataHelper.queryDeviceByCategory(context, "I5S");
		assertEquals("AA:BB:CC:DD:EE:02", band.Address);
		assertEquals("手环", band.nickName);

		// Deleting by category removes only the I5S band, which leaves one device.
		DataHelper.deleteDeviceByCateGory(context, "I5S");
		assertNull(DataHelper.queryDeviceByCategory(context, "I5S"));
		assertEquals(1, DataHelper.queryDeviceInfos(context).size());
	}

	/**
	 * Builds a message for user u100 whose minute is the msgid, so "1" gives 10:01:00 and "2"
	 * gives 10:02:00; this only holds for one-digit ids.
	 */
	private HashMap<String, String> message(String msgid, String text) {
		HashMap<String, String> chat = new HashMap<>();
		chat.put("UID", "u100");
		chat.put("MSGID", msgid);
		chat.put("SFBZ", "true");
		chat.put("TZLX", "1");
		chat.put("TZNR", text);
		chat.put("TZCS", "");
		chat.put("TZSJ", "2024-05-01 10:0" + msgid + ":00");
		return chat;
	}

	@Test
	public void conversationsKeepTheirMessagesAndAddUpUnread() {
		// The first sync of u100 arrives with 3 unread messages and one message.
		HashMap<String, String> conversation = new HashMap<>();
		conversation.put("UID", "u100");
		conversation.put("KHNC", "小王");
		conversation.put("KHXB", "1");
		conversation.put("PHOTO", "p1");
		conversation.put("ZHSJ", "2024-05-01 10:01:00");
		conversation.put("ZHNR", "早");
		conversation.put("WDSL", "3");
		List<HashMap<String, String>> talks = new ArrayList<>();
		talks.add(message("1", "早"));
		DataHelper.synConversation(context, conversation, talks);

		// The second sync of the same UID has a later time, new text and 2 unread, and the same
		// map object is reused and changed in place.
		conversation.put("ZHSJ", "2024-05-01 10:02:00");
		conversation.put("ZHNR", "跑步吗");
		conversation.put("WDSL", "2");
		talks.clear();
		talks.add(message("2", "跑步吗"));
		DataHelper.synConversation(context, conversation, talks);

		// One row per UID: the latest text replaces the old one, unread counts add to 3 + 2 = 5,
		// and both messages are kept.
		List<HashMap<String, String>> list = DataHelper.getConversation(context);
		assertEquals(1, list.size());
		assertEquals("跑步吗", list.get(0).get("ZHNR"));
		assertEquals("5", list.get(0).get("WDSL"));
		assertEquals(2, DataHelper.getChatCount(context, "u100"));
		assertEquals("u100", DataHelper.getLastConversation(context).get("UID"));

		// resetWDSL sets the user's unread count back to "0" and leaves the row in place.
		DataHelper.resetWDSL(context, "u100");
		assertEquals("0", DataHelper.getOneConversation(context, "u100").get("WDSL"));
	}
}
