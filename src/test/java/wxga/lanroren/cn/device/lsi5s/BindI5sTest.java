/*
 * Walks one blood-pressure monitor from look-up through binding to Wi-Fi setup. Records.reset
 * empties the server tables and logs a member in, and a mobile number is stored in preferences for
 * the vendor binding. The look-up screen takes a serial, the bind screen binds it for the second
 * member, and both the local database and the server tables are then checked. Finally the Wi-Fi
 * screens configure a played device on a local socket. next chains the screens by building each
 * from the intent its predecessor started.
 */
package wxga.lanroren.cn.device.lsi5s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.lanroren.base.net.Reply;

import com.calrovia.wificonfig.LSWifiConfigTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.device.Records;
import wxga.lanroren.cn.device.lss5.ScaleBindTest;
import wxga.lanroren.cn.me.mydevice.DeviceAllActivityTest;
import wxga.lanroren.cn.model.DeviceDataInfo;

@RunWith(RobolectricTestRunner.class)
public class BindI5sTest {

	/**
	 * The app's device database survives between tests, so bound devices are removed after each
	 * one.
	 */
	@After
	public void tearDown() {
		Records.clearDevices();
	}

	/** The screen that the activity started next, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// The intent is asserted to target the expected screen and is then reused, so the screen
		// gets the extras its predecessor set.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void theMonitorIsLookedUpBoundForASecondMemberAndSetUpOnTheWifi() throws Exception {
		Store store = Records.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putString("mobile", "138****5678").commit();
		Intent lookUp = DeviceAllActivityTest.bindScreen("bp", 2);
		assertEquals(GetInfo_i5s_Activity.class.getName(), lookUp.getComponent().getClassName());
		GetInfo_i5s_Activity info = Robolectric.buildActivity(GetInfo_i5s_Activity.class, lookUp).setup().get();
		((EditText) info.findViewById(R.id.edtSN)).setText("I5S0098765");
		info.findViewById(R.id.btnNext).performClick();
		// The look-up screen closes only once the server answer has come back.
		Reply.until(info::isFinishing);

		Bind_i5s_Activity bind = next(info, Bind_i5s_Activity.class);
		// The progress fragment disappears when the bind screen has finished loading, so the
		// member choice is made on a ready screen.
		Reply.until(() -> bind.getFragmentManager().findFragmentByTag("progress") == null);
		((RadioButton) bind.findViewById(R.id.rb_2)).setChecked(true);
		bind.findViewById(R.id.btnNext).performClick();
		Reply.until(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		DeviceDataInfo.DeviceDataInfos monitor = DataHelper.queryDeviceByCategory(bind, "bp");
		assertEquals("LSI5S", monitor.standardName);
		// The server keeps the binding under the address with a numeric prefix, and it must belong
		// to the logged-in member.
		assertEquals("zhangwei", store.table("devicebinds").getAsJsonObject("76/" + monitor.Address).get("login").getAsString());
		assertEquals("13800005678", store.table("vendor_binds").getAsJsonObject(monitor.Address).get("mobile").getAsString());

		Wifi_i5s_Activity wifi = next(bind, Wifi_i5s_Activity.class);
		// The network and the played device are set up after Next is clicked but before the
		// password screen is built.
		wifi.findViewById(R.id.btnNext).performClick();
		LSWifiConfigTest.Scale device = ScaleBindTest.onTheOfficeWifi();
		Wifi_Pw_i5s_Activity password = next(wifi, Wifi_Pw_i5s_Activity.class);
		((EditText) password.findViewById(R.id.edtPw)).setText("s3cret-pass");
		password.findViewById(R.id.btnConnect).performClick();
		Reply.until(password::isFinishing);
		assertEquals("配置WIFI成功", ShadowToast.getTextOfLatestToast());
		// Closing the played device's socket ends its thread.
		device.socket.close();
	}
}
