/*
 * Lists the peripherals read from the Peripheral.json asset, grouped by category, and binds the
 * one the user taps. Four named models hand off to their own activities and report back through
 * onActivityResult. Every other entry is found by an SFBLE scan for its name, connected in
 * bleHandler and stored by bindDevice. Both paths keep one stored device per category by deleting
 * the old row before inserting the new one with a yy-MM-dd date. selectedDevice, deviceName,
 * deviceCategory and deviceAddress carry the tapped entry from the click, through the scan, to the
 * database write.
 */
package wxga.lanroren.cn.me.mydevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DeviceAllAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.device.Bind_G999G_Activity;
import wxga.lanroren.cn.device.lsi5s.GetInfo_i5s_Activity;
import wxga.lanroren.cn.device.lss5.Bind_s5_Activity;
import wxga.lanroren.cn.device.maibobo.Bind_9804_Activity;
import wxga.lanroren.cn.model.DeviceDataInfo;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DeviceAllActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    public ExpandableListView expandableListView;
    private SFBLE bleService;
    /**
     * Tag map of the most recently tapped entry. Its nickName, standardName, picName and category
     * keys are what both bind paths write to the database.
     */
    private HashMap<String, String> selectedDevice;
    /**
     * Holds one child list per group, in the same order as groupTitles. setupList always adds a
     * title and its group together, so index i in both lists refers to the same category.
     */
    private List<List<DeviceDataInfo.DeviceDataInfos>> groupChildren;
    private List<String> groupTitles;
    private List<DeviceDataInfo.DeviceDataInfos> boundDevices;
    private List<DeviceDataInfo.DeviceDataInfos> peripherals;
    /**
     * Holds the "category" intent extra. Null or empty shows all three groups; fat, bp or bg shows
     * only that group; any other value shows no group at all.
     */
    private String filterCategory;
    private String deviceName;
    /**
     * Set from the found device in bleHandler and written by bindDevice. The named-activity path
     * takes its address from the result's "Address" extra instead.
     */
    private String deviceAddress;
    private String bindDate;
    private String deviceCategory;
    private ISFBLEBracelet braceletBle;
    private int state = 0;
    /**
     * Gates the scan path in bindOnClick. It is set from SFBLE_Init on each resume and from the
     * result of the Bluetooth enable request.
     */
    private boolean bluetoothEnabled = false;
    /**
     * Request code shared by the four binding activities. Code 1 is used separately for the system
     * Bluetooth enable request.
     */
    private final int bindRequestCode = 2;
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceall);

        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        initViews();
        setupBackClick();
        // The handler passed here receives scan and connection events for the life of the
        // activity; onDestroy releases the service again.
        if (bleService == null) bleService = SFBLE.GetInstance(this, bleHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists are refilled on every resume so the adapter sees the current stored devices.
        // Without clearing, each resume would append the groups a second time.
        if (!groupTitles.isEmpty()) groupTitles.clear();
        if (!groupChildren.isEmpty()) groupChildren.clear();
        if (boundDevices != null) boundDevices.clear();
        setupList();
        // Runs after setupList, so the list is already built when the Bluetooth check sends the
        // user to the system enable dialog.
        isOpenBlueTooth();
    }

    public void isOpenBlueTooth() {
        // Not supported and not enabled both leave scanning off. Not enabled also asks the system
        // to turn Bluetooth on, and a refusal closes this screen in onActivityResult.
        int bleState = bleService.SFBLE_Init();
        if (bleState == SFBLETools.SFBLE_NOT_SUPPORTED) {
            bluetoothEnabled = false;
        } else if (bleState == SFBLETools.SFBLE_NOT_ENABLED) {
            bluetoothEnabled = false;
            Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bleIntent, 1);
        } else if (bleState == SFBLETools.SFBLE_OK) {
            bluetoothEnabled = true;
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        backView = (ImageView) findViewById(R.id.imgBack);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        filterCategory = getIntent().getStringExtra("category");
        selectedDevice = new HashMap<>();
        groupTitles = new ArrayList<>();
        groupChildren = new ArrayList<>();
        boundDevices = new ArrayList<>();
        peripherals = new ArrayList<>();
        // Json解析
        String peripheralJson = loadPeripheralJson();
        // The parsed Peripheral list feeds every later setupList call. Each of its entries carries
        // the fields that addCategoryGroup copies.
        peripherals = new Gson().fromJson(peripheralJson, DeviceDataInfo.class).Peripheral;

    }

    private void setupList() {
        // Re-read on each call so the adapter gets the devices stored at this moment.
        boundDevices = DataHelper.queryDeviceInfos(this);
        if (TextUtils.isEmpty(filterCategory)) titleView.setText(R.string.Device_All);
        else titleView.setText(R.string.Device_Bind);
        // 设置组的值
        if (TextUtils.isEmpty(filterCategory)) {
        /*
         *  体质秤("fat"),
         *  血压计("bp"),
         *  血糖仪("bg");*/
            groupTitles.add("体质秤");
            groupTitles.add("血压计");
            groupTitles.add("血糖仪");
            addCategoryGroup(peripherals, "fat");
            addCategoryGroup(peripherals, "bp");
            addCategoryGroup(peripherals, "bg");
        } else if (filterCategory.equals("fat")) {
            groupTitles.add("体质秤");
            addCategoryGroup(peripherals, "fat");
        } else if (filterCategory.equals("bp")) {
            groupTitles.add("血压计");
            addCategoryGroup(peripherals, "bp");
        } else if (filterCategory.equals("bg")) {
            groupTitles.add("血糖仪");
            addCategoryGroup(peripherals, "bg");
        }
        // Removing the indicator and consuming group clicks below keeps every group open, since
        // expandGroup is called for each one.
        expandableListView.setGroupIndicator(null);
        DeviceAllAdapter deviceAllAdapter = new DeviceAllAdapter(this,bindOnClick, groupTitles, groupChildren, boundDevices);
        expandableListView.setAdapter(deviceAllAdapter);
        for (int i = 0; i < groupTitles.size(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true swallows the click, so a group can never be collapsed.
                return true;
            }
        });
    }

    /**
     * Copies five fields of each peripheral whose category matches into fresh objects and appends
     * them as one group. A group is appended even when nothing matches, which keeps it aligned
     * with its title. The parameter hides the field of the same name. Every entry needs a non-null
     * category, since equals is called on it.
     */
    private void addCategoryGroup(List<DeviceDataInfo.DeviceDataInfos> temp, String filterCategory) {
        List<DeviceDataInfo.DeviceDataInfos> categorys = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).category.equals(filterCategory)) {
                DeviceDataInfo.DeviceDataInfos info = new DeviceDataInfo.DeviceDataInfos();
                info.nickName = temp.get(i).nickName;
                info.standardName = temp.get(i).standardName;
                info.Address = temp.get(i).Address;
                info.picName = temp.get(i).picName;
                info.category = temp.get(i).category;
                categorys.add(info);
            }
        }
        groupChildren.add(categorys);
    }

    /**
     * 获取Json
     */
    private String loadPeripheralJson() {
        // Lines are joined without separators, which the JSON parse does not need.
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(getAssets().open("Peripheral.json")));
            String line;
            while((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            // On a read error the text read so far is returned, so the parse in initViews gets
            // partial input.
            e.printStackTrace();
        }
        return builder.toString();
    }

    private void setupBackClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler bleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any open dialog is dismissed on every message. SFBLE_FINDDEVICE then opens a new progress
            // dialog while the connection is made.
            DialogUtil.removeDialog(DeviceAllActivity.this);
            switch (msg.what) {
                case SFBLETools.SFBLE_SCAN_TIMEOUT:
                    toast("扫描超时");
                    break;
                case SFBLETools.SFBLE_FINDDEVICE:
                    BluetoothDevice device = bleService.SFBLE_GetBluetoothDevice();
                    // Kept for bindDevice, which stores this address once the GATT connection is
                    // reported.
                    deviceAddress = device.getAddress();
                    bleService.SFBLE_Connect(deviceAddress);
                    DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙连接中");
                    break;
                case SFBLETools.SFBLE_NOT_FINDDEVICE:
                    toast("设备未找到");
                    break;
                case SFBLETools.SFBLE_SCANNING:
                    break;
                case SFBLETools.SFBLE_GATT_CONNECTED:
                    toast("连接成功");
                    // deviceCategory and deviceName come from the last tapped entry. "sport"
                    // entries other than My Mambo go to the bracelet bind; all others are stored
                    // by bindDevice.
                    if (deviceCategory.equals("sport") && !deviceName.equals("My Mambo")) {
                        braceletBle.BindBracelet();
                    } else {
                        bindDevice();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row tag is a map of the entry's fields. It is kept whole because
            // onActivityResult and bindDevice read further keys from it later.
            selectedDevice = (HashMap<String, String>) v.getTag();
            deviceName = selectedDevice.get("standardName");
            deviceCategory = selectedDevice.get("category");

            // The names in these cases bind through their own activities; BP06D2 and G-999G return
            // an "Address" extra, the Wi-Fi S5 and i5s store the device themselves. Every other
            // entry needs Bluetooth and a scan by its name.
            switch (deviceName) {
                case "BP06D21605040024":
                    Intent intent = new Intent(DeviceAllActivity.this, Bind_9804_Activity.class);
                    startActivityForResult(intent, bindRequestCode);
                    break;
                case "G-999G":
                    Intent gIntent = new Intent(DeviceAllActivity.this, Bind_G999G_Activity.class);
                    startActivityForResult(gIntent, bindRequestCode);
                    break;
                case "LS_S5":
                    startActivityForResult(new Intent(DeviceAllActivity.this, Bind_s5_Activity.class), bindRequestCode);
                    break;
                case "LSI5S":
                    startActivityForResult(new Intent(DeviceAllActivity.this, GetInfo_i5s_Activity.class), bindRequestCode);
                    break;
                default:
                    // bluetoothEnabled reflects the last SFBLE_Init or enable-request result.
                    // Without it, no scan starts and a toast is shown instead.
                    if (bluetoothEnabled) {
                        checkPermissionsAndScan();
                    } else {
                        toast(R.string.Unsupport_Bluetooth4_0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the enable request from isOpenBlueTooth. This screen cannot bind without
        // Bluetooth, so a refusal closes it.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            toast("必须打开蓝牙才能绑定设备!");
            bluetoothEnabled = false;
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK){
            bluetoothEnabled = true;
        } else if (requestCode == bindRequestCode && data != null){
            boolean oldDeviceRemoved = true, inserted = false;
            // Only one device per category is kept. An existing row is deleted first, and a failed
            // delete skips the insert, so the toast reports failure. Example: binding a new bp
            // device while one is stored deletes the old bp row, then inserts the new one with the
            // returned Address.
            if (DataHelper.queryDeviceByCategory(this, selectedDevice.get("category")) != null) oldDeviceRemoved = DataHelper.deleteDeviceByCateGory(this, selectedDevice.get("category"));
            // Uses a two-digit year, month and day, the same format bindDevice writes.
            bindDate = new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis()));
            if (oldDeviceRemoved) inserted = DataHelper.insertDeviceInfo(this, selectedDevice.get("nickName"), selectedDevice.get("standardName"), data.getStringExtra("Address"), selectedDevice.get("picName"), selectedDevice.get("category"), bindDate);
            if (inserted){
                toast("绑定成功");
                // The launching intent is reused as the result, with isBind set to true.
                resultIntent = getIntent();
                resultIntent.putExtra("isBind", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else toast("绑定失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleService != null) {
            // Releasing the service pairs with the GetInstance call in onCreate. bleService is
            // then nulled so this release runs only once.
            bleService.SFBLE_UnInit();
            bleService = null;
        }
    }

    /** 通过蓝牙搜索设备*/

    private void checkPermissionsAndScan() {
        // From Android 6.0 the two permissions are asked in turn, code 5 then code 3. While a
        // request is pending this returns, and onRequestPermissionsResult continues the same
        // chain. Older releases grant permissions at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtil.requestActivityPermission(this, 5)) {
                return;
            }
            if (!PermissionsUtil.requestActivityPermission(this, 3)) {
                return;
            }
            startLeScan();
        } else {
            startLeScan();
        }
    }

    private void startLeScan () {
        // BodyMini and Dortano entries show a reminder first and scan only after the positive
        // button; other names scan at once. The progress dialog appears only when the scan call
        // reports SFBLE_SCANNING, and bleHandler removes it on the next BLE message.
        if (deviceName.contains("BodyMini")) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提醒", "若需要绑定BodyMini体质秤，需要脱鞋脱袜站在体质秤上！", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    if (bleService.SFBLE_StartLeScan(deviceName, 10, false) == SFBLETools.SFBLE_SCANNING) {
                        DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙扫描中");
                    }
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }
            });
        } else if (deviceName.contains("Dortano")) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提醒", "若需要绑定SANNUO血糖仪，需要先打开设备！", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    if (bleService.SFBLE_StartLeScan(deviceName, 10, false) == SFBLETools.SFBLE_SCANNING) {
                        DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙扫描中");
                    }
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }
            });
        } else if (bleService.SFBLE_StartLeScan(deviceName, 10, false) == SFBLETools.SFBLE_SCANNING) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, "蓝牙扫描中");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Mirrors checkPermissionsAndScan: once code 5 is granted, code 3 is requested, and the
        // scan starts after both are granted. A denied result stops here.
        if (requestCode == 5) {
            if (!PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) return;
            if (!PermissionsUtil.requestActivityPermission(this, 3)) return;
            startLeScan();
        }else if (requestCode == 3){
            if (!PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) return;
            startLeScan();
        }
    }

    /**
     * Stores the connected device for the tapped entry, replacing any stored device of its
     * category. It then disconnects whether or not the write succeeded.
     */
    private void bindDevice () {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        bindDate = simpleDateFormat.format(date);
        boolean oldDeviceRemoved = true,inserted = false;
        if (DataHelper.queryDeviceByCategory(this, selectedDevice.get("category")) != null) oldDeviceRemoved = DataHelper.deleteDeviceByCateGory(this, selectedDevice.get("category"));
        if (oldDeviceRemoved) inserted = DataHelper.insertDeviceInfo(this, selectedDevice.get("nickName"), selectedDevice.get("standardName"), deviceAddress, selectedDevice.get("picName"), selectedDevice.get("category"), bindDate);
        if (inserted&&oldDeviceRemoved) {
            bleService.SFBLE_Disconnect();
            // A result is set only when a category filter was passed; without a filter the screen
            // just finishes.
            if (!TextUtils.isEmpty(filterCategory)) {
                resultIntent = getIntent();
                resultIntent.putExtra("isBind", true);
                setResult(RESULT_OK, resultIntent);
            }
            toast("绑定成功");
            finish();
        } else {
            bleService.SFBLE_Disconnect();
            toast("绑定失败");
        }
    }
}
