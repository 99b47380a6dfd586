/*
 * Covers binding an LS_S5 scale at the vendor host, refusing an unknown serial, and claiming and
 * releasing the scale while measuring. It also covers refusing a scale another member holds and
 * setting the scale up on the phone's Wi-Fi. setUp gives every test reset server tables, a
 * logged-in member, a mobile number in preferences and no bound scale. onTheOfficeWifi is also
 * used by the blood-pressure binding test. It shapes the phone's network through the connectivity
 * and Wi-Fi shadows, then points the app's configuration client at a local played device through
 * system properties.
 */
package wxga.lanroren.cn.device.lss5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import cn.lanroren.base.net.Reply;

import com.calrovia.wificonfig.LSWifiConfigTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.device.Records;
import wxga.lanroren.cn.me.mydevice.DeviceAllActivityTest;
import wxga.lanroren.cn.model.DeviceDataInfo;

@RunWith(RobolectricTestRunner.class)
public class ScaleBindTest {
	/**
	 * Each test gets this from setUp and inspects or seeds it directly.
	 */
	private Store store;

	@After
	public void tearDown() {
		Records.clearDevices();
	}

	@Before
	public void setUp() {
		store = Records.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putString("mobile", "138****5678").commit();
		// Clears scales before each test as well, so the lookups never see a scale left by an
		// earlier test.
		DataHelper.deleteDeviceByCateGory(RuntimeEnvironment.getApplication(), "fat");
	}

	@Test
	public void theScaleIsLookedUpAndBoundAtTheVendorHost() {
		Intent bind = DeviceAllActivityTest.bindScreen("fat", 2);
		assertEquals(Bind_s5_Activity.class.getName(), bind.getComponent().getClassName());
		Bind_s5_Activity a = Robolectric.buildActivity(Bind_s5_Activity.class, bind).setup().get();
		((EditText) a.findViewById(R.id.edtSN)).setText("S5A0012345");
		a.findViewById(R.id.btnNext).performClick();
		Reply.until(a::isFinishing);
		DeviceDataInfo.DeviceDataInfos scale = DataHelper.queryDeviceByCategory(a, "fat");
		assertEquals("LS_S5", scale.standardName);
		// The stored address is the vendor device id plus two characters: "abc123_0" gives the id
		// "abc123", and the vendor binding key is that id with "_0" added back.
		String deviceId = scale.Address.substring(0, scale.Address.length() - 2);
		assertEquals("S5A0012345", store.table("vendor_devices").getAsJsonObject(deviceId).get("sn").getAsString());
		assertEquals("13800005678", store.table("vendor_binds").getAsJsonObject(deviceId + "_0").get("mobile").getAsString());
		assertEquals(Wifi_s5_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownSerialIsNotBound() {
		// Built without an intent, since this path needs no extras.
		Bind_s5_Activity a = Robolectric.buildActivity(Bind_s5_Activity.class).setup().get();
		((EditText) a.findViewById(R.id.edtSN)).setText("?");
		a.findViewById(R.id.btnNext).performClick();
		// the progress dialog closes when the vendor's answer (code 404) has come back
		Reply.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, store.table("vendor_devices").size());
		assertFalse(a.isFinishing());
		// With nothing bound, the query gives null.
		assertEquals(null, DataHelper.queryDeviceByCategory(a, "fat"));
	}

	@Test
	public void measuringClaimsTheScaleAndReleasesIt() {
		// The address is passed through as given; the screen claims the scale under it with a
		// numeric prefix.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), s5MeasureActivity.class).putExtra("Address", "abc123_0");
		s5MeasureActivity a = Robolectric.buildActivity(s5MeasureActivity.class, intent).setup().get();
		a.findViewById(R.id.btnOpe).performClick();
		// The button's tag moves to "2" once the claim has been stored; a refused claim leaves it
		// at "1", as the last measuring test checks.
		Reply.until(() -> "2".equals(a.findViewById(R.id.btnOpe).getTag()));
		assertEquals("zhangwei", store.table("devicebinds").getAsJsonObject("77/abc123_0").get("login").getAsString());
		a.findViewById(R.id.btnOpe).performClick();
		// Idling lets the release confirmation dialog appear before its positive button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Reply.until(a::isFinishing);
		assertFalse(store.table("devicebinds").has("77/abc123_0"));
		// The result tells the calling screen to reload its device list.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("IsRefresh", false));
	}

	@Test
	public void aScaleHeldByAnotherMemberIsRefused() {
		// The seeded binding uses the same key the screen will try to claim, so the claim meets a
		// binding that belongs to a different login.
		com.google.gson.JsonObject held = new com.google.gson.JsonObject();
		held.addProperty("login", "lina");
		store.table("devicebinds").add("77/abc123_0", held);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), s5MeasureActivity.class).putExtra("Address", "abc123_0");
		s5MeasureActivity a = Robolectric.buildActivity(s5MeasureActivity.class, intent).setup().get();
		a.findViewById(R.id.btnOpe).performClick();
		Reply.until(() -> "设备正被其他用户使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", a.findViewById(R.id.btnOpe).getTag());
	}

	/** The phone on the Wi-Fi network "WXGA-Office", and a device on it waiting to be set up (see LSWifiConfigTest). */
	public static LSWifiConfigTest.Scale onTheOfficeWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Connectivity reports Wi-Fi as connected, and the Wi-Fi manager reports the network name
		// the password screen shows.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("WXGA-Office");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		LSWifiConfigTest.Scale device = new LSWifiConfigTest.Scale();
		// The properties send the app's configuration traffic to the played device's local port;
		// they must be set before the password screen connects.
		System.setProperty("lswificonfig.host", "127.0.0.1");
		System.setProperty("lswificonfig.port", String.valueOf(device.socket.getLocalPort()));
		device.start();
		return device;
	}

	@Test
	public void theScaleIsSetUpOnTheWifiThePhoneIsOn() throws Exception {
		Wifi_s5_Activity wifi = Robolectric.buildActivity(Wifi_s5_Activity.class).setup().get();
		wifi.findViewById(R.id.btnNext).performClick();
		LSWifiConfigTest.Scale scale = onTheOfficeWifi();
		// The intent was started by the Next click, before the network was set up.
		Intent started = shadowOf(wifi).getNextStartedActivity();
		assertEquals(Wifi_Pw_s5_Activity.class.getName(), started.getComponent().getClassName());
		Wifi_Pw_s5_Activity a = Robolectric.buildActivity(Wifi_Pw_s5_Activity.class, started).setup().get();
		assertEquals("WXGA-Office", ((android.widget.TextView) a.findViewById(R.id.txtWifiName)).getText().toString());
		((EditText) a.findViewById(R.id.edtPw)).setText("s3cret-pass");
		a.findViewById(R.id.btnConnect).performClick();
		Reply.until(a::isFinishing);
		assertEquals("配置WIFI成功", ShadowToast.getTextOfLatestToast());
		scale.socket.close();
	}
}
