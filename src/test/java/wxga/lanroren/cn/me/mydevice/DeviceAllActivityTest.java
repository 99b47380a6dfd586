/*
 * Covers the device catalogue in DeviceAllActivity and the device list in DeviceMyActivity. The
 * tests bind a BLE blood-pressure monitor found by a scan, bind the classic monitor through its
 * own pairing screen, and unbind a meter both at the service and in the local device table. setUp
 * resets the Records store, makes Bluetooth LE available with the needed permissions,
 * uninitialises SFBLE and empties the local fat, bp and bg rows; tearDown clears the simulated
 * devices. Each test therefore starts with nothing bound. bindScreen is public and static so that
 * other tests can reach a category's bind screen.
 */
package wxga.lanroren.cn.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.ble.SFBLE;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.device.PlayedBpMonitor;
import wxga.lanroren.cn.device.Records;
import wxga.lanroren.cn.device.maibobo.Bind_9804_Activity;
import wxga.lanroren.cn.model.DeviceDataInfo;
import wxga.lanroren.cn.sys.Session;

@RunWith(RobolectricTestRunner.class)
public class DeviceAllActivityTest {
	/**
	 * The address the scanned monitor reports; the bound row must store it.
	 */
	static final String MAC = "00:11:22:33:44:66";
	private Store store;
	private Application app;
	private BluetoothAdapter adapter;

	@After
	public void tearDown() {
		// Clears the simulated devices so one test's Bluetooth devices do not carry into the next.
		Records.clearDevices();
	}

	@Before
	public void setUp() {
		store = Records.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// Uninitialises the SFBLE instance returned by GetInstance before each test.
		SFBLE.GetInstance(app, null).SFBLE_UnInit();
		// Without this, a device bound in an earlier test would still be listed in the local
		// table.
		for (String category : new String[] {"fat", "bp", "bg"}) DataHelper.deleteDeviceByCateGory(app, category);
	}

	private static DeviceAllActivity open(String category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAllActivity.class);
		intent.putExtra("category", category);
		return Robolectric.buildActivity(DeviceAllActivity.class, intent).setup().get();
	}

	private static View child(DeviceAllActivity a, int position) {
		// Covers group 0 only; the classic test asks the adapter for another group itself.
		ExpandableListView list = a.expandableListView;
		return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
	}

	/** The screen that the catalogue row of the category at the position starts to bind its device. */
	public static Intent bindScreen(String category, int position) {
		Application app = RuntimeEnvironment.getApplication();
		// Enables the adapter here too, because callers from other test classes do not run this
		// class's setUp.
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		DeviceAllActivity a = open(category);
		child(a, position).findViewById(R.id.imgBind).performClick();
		// The bind screen is started for a result, so it is read from the for-result queue.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void listsTheCategoryAndBindsTheFoundMonitor() {
		DeviceAllActivity a = open("bp");
		assertEquals(a.getString(R.string.Device_Bind), ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(1, a.expandableListView.getExpandableListAdapter().getGroupCount());
		// The bp category gives a single group holding three monitors.
		assertEquals(3, a.expandableListView.getExpandableListAdapter().getChildrenCount(0));
		View row = child(a, 0);
		assertEquals("1688BLPS血压计", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

		BluetoothDevice monitor = adapter.getRemoteDevice(MAC);
		// The interceptor plays back the given reply when the app connects over GATT; the name set
		// next is the one later stored as standardName.
		shadowOf(monitor).setGattConnectionInterceptor(new PlayedBpMonitor("1E 8C00 5200 6400 4800"));
		shadowOf(monitor).setName("1688BLPS");
		row.findViewById(R.id.imgBind).performClick();
		// Hands the device to every registered LE scan callback, as the scan started by the bind
		// click would, with signal -60 and an empty record.
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) cb.onLeScan(monitor, -60, new byte[0]);
		// The activity finishes once binding completes, and its result carries isBind true.
		Reply.until(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		DeviceDataInfo.DeviceDataInfos bound = DataHelper.queryDeviceByCategory(a, "bp");
		assertEquals("1688BLPS", bound.standardName);
		assertEquals(MAC, bound.Address);
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isBind", false));
	}

	@Test
	public void theClassicMonitorBindsThroughItsOwnScreen() {
		// An empty category lists all three groups; the row at group 1, child 1 is the one whose
		// bind opens Bind_9804_Activity.
		DeviceAllActivity a = open("");
		assertEquals(3, a.expandableListView.getExpandableListAdapter().getGroupCount());
		View row = a.expandableListView.getExpandableListAdapter().getChildView(1, 1, false, null, a.expandableListView);
		row.findViewById(R.id.imgBind).performClick();
		Intent pair = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Bind_9804_Activity.class.getName(), pair.getComponent().getClassName());
		// Returning RESULT_OK with an Address binds that address under bp, with the model's
		// standard name.
		shadowOf(a).receiveResult(pair, android.app.Activity.RESULT_OK, new Intent().putExtra("Address", "AA:BB:CC:DD:EE:01"));
		DeviceDataInfo.DeviceDataInfos bound = DataHelper.queryDeviceByCategory(a, "bp");
		assertEquals("BP06D21605040024", bound.standardName);
		assertEquals("AA:BB:CC:DD:EE:01", bound.Address);
	}

	@Test
	public void myDevicesListsAndUnbindsTheMeterAtTheService() {
		// Two local rows, meter first; only the meter also has a service binding, keyed by its
		// serial after "82/".
		DataHelper.insertDeviceInfo(app, "G-999G血糖仪", "G-999G", "1234567890", "device_6.png", "bg", "18-05-01");
		DataHelper.insertDeviceInfo(app, "1688BLPS血压计", "1688BLPS", MAC, "device_3.png", "bp", "18-05-01");
		JsonObject bind = new JsonObject();
		bind.addProperty("login", "zhangwei");
		store.table("devicebinds").add("82/1234567890", bind);
		// Session.fromMainTab gives the Intent that the device row of the Me tab starts, so the
		// navigation is checked as well.
		Intent mine = Session.fromMainTab(R.id.rb_Me, R.id.rlMyDevice);
		assertEquals(DeviceMyActivity.class.getName(), mine.getComponent().getClassName());
		DeviceMyActivity a = Robolectric.buildActivity(DeviceMyActivity.class, mine).setup().get();
		ListView list = a.findViewById(R.id.lvDeviceMy);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row title shows the category's label, not the model name.
		assertEquals("血糖", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

		row.findViewById(R.id.btnBind).performClick();
		// Idling lets the confirmation dialog from the click show before it is fetched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the service confirms, the meter leaves the list, its service binding and its local
		// row; the bp monitor stays.
		Reply.until(() -> list.getAdapter().getCount() == 1);
		assertFalse(store.table("devicebinds").has("82/1234567890"));
		List<DeviceDataInfo.DeviceDataInfos> left = DataHelper.queryDeviceInfos(a);
		assertEquals(1, left.size());
		assertEquals("bp", left.get(0).category);
	}
}
