/*
 * Checks the SFStringCache round trip under Robolectric. Two entries stored under the same code
 * leave only the later one, with its update key, data and expiry. Deleting by that update key
 * removes it, so getCache returns null.
 */
package cn.lanroren.base.cache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SFStringCacheTest {

	@Test
	public void storedEntryIsReadBackAndReplacedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		SFStringCache.addCache(context, "3261abc", "k1", "{\"Value\":1}", "2026-12-31 00:00:00");
		SFStringCache.addCache(context, "3261abc", "k2", "{\"Value\":2}", "2027-01-31 00:00:00");

		HashMap<String, String> cache = SFStringCache.getCache(context, "3261abc");
		assertEquals("k2", cache.get("UpdateKey"));
		assertEquals("{\"Value\":2}", cache.get("Data"));
		assertEquals("2027-01-31 00:00:00", cache.get("ExpTime"));

		// Deletion goes by the update key k2, not by the code the entry was stored under.
		SFStringCache.deleteCacheByKey(context, "k2");
		assertNull(SFStringCache.getCache(context, "3261abc"));
	}
}
