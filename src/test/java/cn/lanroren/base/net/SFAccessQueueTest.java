/*
 * Exercises SFAccessQueue against a StandInService started for each test, using Reply to idle the
 * main looper until the listener runs. It covers a two-step login and errors from the service or
 * from a missing network. It also covers batched requests, answers served from the cache by
 * unchanged update key or unexpired ExpTime, and an image uploaded and then fetched back by id.
 */
package cn.lanroren.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import cn.lanroren.base.cache.db.SFStringCache;
import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.util.SFEncryptionUtil;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import standin.AccountMethods;
import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SFAccessQueueTest {
	private Context context;
	private StandInService service;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		service = StandInService.start();
	}

	/**
	 * Returns only after onSuccess or onFailure has run; Reply.await fails the test after about 10
	 * s.
	 */
	private Reply call(String request, String cacheKey) {
		Reply reply = new Reply();
		SFAccessQueue.getInstance().setOnJsonCall(context, request, cacheKey, true, true, reply);
		return reply.await();
	}

	/** 1000 then 1101 with the password hashed as the app's login screen does. */
	private Reply login(String user, String password) throws Exception {
		// The method=1000 answer supplies authcode and loginid. The password is SHA-hashed with
		// its dashes removed, then hashed again after authcode and AccountMethods.YZSN are put in
		// front of it. The result is sent with that loginid as method=1101.
		JSONObject start = (JSONObject) call("method=1000&sOrgSN=" + AccountMethods.FWSN + "&format=json", "").data;
		String up = SFEncryptionUtil.SHA(start.getString("authcode") + AccountMethods.YZSN
				+ SFEncryptionUtil.SHA(password).replace("-", "")).replace("-", "");
		return call("method=1101&sLoginID=" + start.getString("loginid") + "&iVer=2&sSBXH=x&sSBTZ=y&sUserName=" + user
				+ "&sPassword=" + up + "&format=json", "");
	}

	@Test
	public void soapCallsComeBackOnTheMainThread() throws Exception {
		Reply ok = login("zhangwei", "123456");
		assertTrue(ok.onMainThread);
		JSONObject user = (JSONObject) ok.data;
		assertEquals("张伟", user.getString("name"));
		assertEquals(10001, user.getInt("customerid"));
		assertFalse(user.getString("guid").isEmpty());

		// A wrong password comes back through onFailure with error 1004 and the service's message,
		// and no data.
		Reply refused = login("zhangwei", "654321");
		assertEquals(Integer.valueOf(1004), refused.error);
		assertEquals("用户名或密码错误", refused.message);

		// Two requests joined by CRLF go out as one call and come back as a JSONArray in request
		// order. Each element carries its own Result or ErrCode.
		JSONArray batch = (JSONArray) call("method=2009&guid=" + user.getString("guid") + "\r\nmethod=2009&guid="
				+ user.getString("guid"), "").data;
		assertTrue(batch.getJSONObject(0).getBoolean("Result"));
		assertEquals(1001, batch.getJSONObject(1).getInt("ErrCode"));
	}

	@Test
	public void callWithoutNetworkFailsOffline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the call fails with ErrorCode.OFF_NET instead of reaching the
		// service.
		shadowOf(cm).setActiveNetworkInfo(null);
		Reply reply = call("method=1000&sOrgSN=" + AccountMethods.FWSN, "");
		assertEquals(Integer.valueOf(ErrorCode.OFF_NET.getValue()), reply.error);
	}

	@Test
	public void unchangedCachedCallIsAnsweredFromTheCache() throws Exception {
		service.store().table("notes").addProperty("text", "first");
		service.versioned(9101, c -> {
			JsonObject a = StandInService.ok();
			a.add("Value", service.store().table("notes"));
			return a;
		});
		JSONObject first = (JSONObject) call("method=9101&guid=x", "UpdateKey").data;
		assertEquals("first", first.getJSONObject("Value").getString("text"));

		// The copy kept by the app is marked, so that an answer from the cache can be told apart.
		String code = "9101" + SFEncryptionUtil.MD5("method=9101&guid=x");
		HashMap<String, String> cached = SFStringCache.getCache(context, code);
		// The stored UpdateKey is kept unchanged and only Data is edited. The second call
		// returning "cached" shows that the stored copy was used in place of a fresh answer.
		SFStringCache.addCache(context, code, cached.get("UpdateKey"), cached.get("Data").replace("first", "cached"), "");
		JSONObject second = (JSONObject) call("method=9101&guid=x", "UpdateKey").data;
		assertEquals("cached", second.getJSONObject("Value").getString("text"));
	}

	@Test
	public void cachedCallWithAnExpiryIsAnsweredFromTheCacheUntilItExpires() throws Exception {
		service.method(9102, c -> {
			JsonObject a = StandInService.ok();
			a.addProperty("Value", "fresh");
			a.addProperty("ExpTime", 3600);
			return a;
		});
		assertEquals("fresh", ((JSONObject) call("method=9102&guid=y", "9102").data).getString("Value"));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the second call still gets "fresh", so an entry stored with ExpTime 3600 is
		// answered from the cache without the network.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("fresh", ((JSONObject) call("method=9102&guid=y", "9102").data).getString("Value"));

		String code = "9102" + SFEncryptionUtil.MD5("method=9102&guid=y");
		// A past expiry makes the stored entry stale, so the offline call now fails with OFF_NET
		// instead of returning the cached data.
		SFStringCache.addCache(context, code, "", SFStringCache.getCache(context, code).get("Data"), "2000-01-01 00:00:00");
		assertEquals(Integer.valueOf(ErrorCode.OFF_NET.getValue()), call("method=9102&guid=y", "9102").error);
	}

	@Test
	public void uploadedImageComesBackById() throws Exception {
		String guid = ((JSONObject) login("lina", "wxga2018").data).getString("guid");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3x2 PNG; reading those sizes from the downloaded Bitmap shows the same image came
		// back.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);

		Reply saved = new Reply();
		SFAccessQueue.getInstance().setOnSaveImage(context, "guid=" + guid + "&ext=png", true, true, png.toByteArray(), saved);
		// The upload's Value is the id to fetch it by; setOnGetImage asks for it with ext "png".
		String id = ((JSONObject) saved.await().data).getString("Value");

		Reply image = new Reply();
		SFAccessQueue.getInstance().setOnGetImage(context, "png", id, "", true, true, image);
		Bitmap bitmap = (Bitmap) image.await().data;
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
	}
}
