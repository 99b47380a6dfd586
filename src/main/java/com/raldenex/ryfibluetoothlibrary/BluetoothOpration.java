/*
 * Wraps a bound BluetoothService so callers can drive a body-fat scale through text commands and
 * get the parsed replies back through registered BluetoothOprationCallback listeners. The
 * constructor binds the service and registers a broadcast receiver. Public methods build hex
 * command strings and hand them to WriteValue. Each reply arrives as a space-separated hex string
 * in the ACTION_DATA_AVAILABLE extra and is dispatched on its first two tokens to a handler, which
 * decodes the fields and notifies every callback. Multi-frame replies (user lists and test
 * records) build up in shared fields across calls, and many frames are acknowledged with an
 * "FA"-prefixed write.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.raldenex.ryfibluetoothlibrary.receiver.RyfitBroadcastReceiver;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BluetoothOpration {

    private final static String TAG = BluetoothOpration.class
            .getSimpleName();
    private Context context;
    /**
     * Stays null from construction until onServiceConnected runs, and goes back to null on
     * disconnect; every command method that dereferences it without a check assumes the service is
     * already bound.
     */
    private BluetoothService bluetoothService;

    //蓝牙服务是否已初始化
    private boolean connected = false;

    //测试数据
    private TestDataInfo testData;
    /**
     * Created fresh by each selectUserScale(content, ...) call and filled by handleTestData, so
     * that call must come before the D1 frames it asks for.
     */
    private List<TestDataInfo> testDataList;
    /**
     * Filled one User per B5 frame by handleAddUser and passed as a live reference to
     * onSelectAllUser, so listeners see the same list that a later query clears.
     */
    private List<User> users;
    private BluetoothDevice bluetoothDevice;

    /**
     * Every handler iterates this list in insertion order; add does not reject duplicates, so a
     * listener added twice is notified twice.
     */
    private List<BluetoothOprationCallback> callbacks;

    /**
     * The "#.#" pattern keeps at most one fractional digit and drops a trailing zero, so 24.22
     * becomes "24.2" and 24.0 becomes "24".
     */
    private DecimalFormat decimalFormat;

    /**
     * Holds the last D0 or B5 frame text, so an identical frame that arrives again right after it
     * is ignored rather than parsed twice.
     */
    private String lastData = "";

    //分配卡号时的年龄和身高
    private int pendingAge = 0, pendingHeight = 0;

    /**
     * Set by selectUserScale(content, age, height) and used by handleTestData for BMI and the
     * index; zero means "not supplied" and turns those steps off.
     */
    private int scaleAge = 0, scaleHeight = 0;

    /**
     * Binding with BIND_AUTO_CREATE is asynchronous, so bluetoothService is still null when the
     * constructor returns; the receiver is registered at once, and onDestroy must undo both
     * registrations with the same context.
     */
    public BluetoothOpration(Context context) {
        users = new ArrayList<User>();
        this.context = context;
        callbacks = new ArrayList<BluetoothOprationCallback>();
        decimalFormat = new DecimalFormat("#.#");
        Intent gattServiceIntent = new Intent(context, BluetoothService.class);
        this.context.bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        this.context.registerReceiver(gattReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * 验证卡号
     *
     * @param account
     */
    public void writeNumber(String account) {
        // The account text is appended as-is after the four-character prefix, so the caller must
        // already format it the way the scale expects.
        String data = "A1A5" + account;
        bluetoothService.WriteValue(data);
    }

    /**
     * 读取卡号
     */
    public void ReadNumber() {
        bluetoothService.WriteValue("A15A");
    }

    /**
     * 脂肪秤置零
     */
    public void zero() {
        bluetoothService.WriteValue("AA01E5");
    }

    /**
     * 恢复脂肪秤参数
     */
    public void resetScaleParam() {
        bluetoothService.WriteValue("E4534554");
    }

    /**
     * 读取脂肪秤mac地址
     */
    public void readMacAddress() {
        bluetoothService.WriteValue("E34D4143");
    }

    /**
     * 退出脂肪秤纯客人模式
     */
    public void quitPureGuestMode() {
        bluetoothService.WriteValue("E2");
    }

    /**
     * 设置脂肪秤纯客人模式
     */
    public void pureGestMode() {
        bluetoothService.WriteValue("E1");
    }

    /**
     * 添加蓝牙操作监听器
     *
     * @param listener
     */
    public void addBluetoothOprationCallback(BluetoothOprationCallback listener) {
        callbacks.add(listener);
    }

    /**
     * 移除蓝牙操作监听
     *
     * @param listener
     */
    public void removeBluetoothOprationCallback(BluetoothOprationCallback listener) {
        // remove(Object) deletes only the first matching entry, so a listener added twice stays
        // registered once after a single call.
        if (callbacks.contains(listener)) {
            callbacks.remove(listener);
        }
    }

    /**
     * Unregisters before unbinding; calling this twice, or without the constructor having
     * registered, makes unregisterReceiver throw IllegalArgumentException.
     */
    public void onDestroy() {
        context.unregisterReceiver(gattReceiver);
        context.unbindService(serviceConnection);
    }

    /**
     * 查询全部用户
     */
    public void selectAllUser() {
        if (null == bluetoothService) {
            Log.e(TAG, "bluetoothLService is null!");
            return;
        }
        // Clearing lastData means the first B5 frame of the new listing is not mistaken for a
        // repeat of a frame from an earlier listing.
        lastData = "";
        bluetoothService.WriteValue("A5");
        // The list is emptied after the write is issued; replies are delivered through the
        // receiver on the main thread, so they cannot reach handleAddUser before this line runs.
        users.clear();
    }

    /**
     * 添加新用户
     *
     * @param account 账号
     * @param height  身高
     * @param age     年龄
     * @param sex     性别
     */
    public void createNewUser(String account, String height, String age,
                              String sex) {
        // Height is sent as half-centimetre steps above 100 cm: "170" gives (170 - 100) / 0.5 =
        // 140. The height must be an integer string, or parseInt throws NumberFormatException.
        Integer intHeight = (int) ((Integer.parseInt(height) - 100) / 0.5);
        // 编码
        bluetoothService.WriteValue("A1", account, "" + intHeight, "" + age, sex);
    }

    /**
     * 根据帐号删除用户
     *
     * @param account 帐号
     */
    public void deleteUser(String account) {
        String data = "A2" + account;
        bluetoothService.WriteValue(data);
    }

    /**
     * 修改用户
     *
     * @param account 账号
     * @param height  身高
     * @param age     年龄
     * @param sex     性别
     */
    public void updateUser(String account, String height, String age,
                           String sex) {
        Integer intHeight = (int) ((Integer.parseInt(height) - 100) / 0.5);
        // 编码
        bluetoothService.WriteValue("A3", account, "" + intHeight, "" + age, sex);
    }

    /**
     * 判断该账号是否存在
     *
     * @param account 账号
     */
    public void userIsExist(String account) {
        String data = "A0" + account;
        bluetoothService.WriteValue(data);
    }

    /**
     * 根据卡号获取用户信息
     *
     * @param account 卡号
     */
    public void getUserInfoByNumber(String account) {
        bluetoothService.WriteValue("A4" + account);
    }

    /**
     * 分配卡号
     *
     * @param number
     * @param height
     * @param age
     * @param sex
     */
    public void selectUserScale(String number, String height, String age,
                                String sex) {
        // Age and height are kept for handleTestDataInfo, which uses them to add BMI and the index
        // to the D0 record that follows.
        pendingAge = (int) Double.parseDouble(age);
        pendingHeight = (int) Double.parseDouble(height);
        // Height is parsed twice: with parseDouble for pendingHeight and with parseInt for the
        // encoding, so a value such as "170.5" stores pendingHeight but then throws here before
        // anything is written.
        Integer intHeight = (int) ((Integer.parseInt(height) - 100) / 0.5);
        bluetoothService.WriteValue("C0", number, "" + intHeight, age, sex);
    }

    /**
     * 获取用户脂肪秤测试数据
     *
     * @param content
     */
    @Deprecated
    public void selectUserScale(String content) {
        // 编码
        testDataList = new ArrayList<TestDataInfo>();
        // This overload leaves scaleAge and scaleHeight untouched, so BMI and the index are
        // computed only if an earlier call left them above zero.
        bluetoothService.WriteValue("C1" + content);
    }

    /**
     * 获取用户脂肪秤测试数据
     *
     * @param content
     */
    public void selectUserScale(String content, String age,
                                String height) {
        // 编码
        scaleAge = (int) (Double.parseDouble(age));
        scaleHeight = (int) (Double.parseDouble(height));
        // Replacing the list drops records from any earlier query that were never delivered.
        testDataList = new ArrayList<TestDataInfo>();
        bluetoothService.WriteValue("C1" + content);
    }

    /**
     * 脂肪秤里清除某个用户
     *
     * @param account
     */
    public void deleteUserScale(String account) {
        bluetoothService.WriteValue("C2" + account);
    }

    /**
     * service连接器
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing connected as well makes connect() go back to only remembering the device
            // until a new binding initializes.
            connected = false;
            bluetoothService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from BluetoothService running in the same process.
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();

            // 初始化成功后，如已指定设备则尝试连接
            if (!bluetoothService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            } else {
                // connected becomes true only after initialize succeeds, and it is reset when the
                // service disconnects.
                connected = true;
                // Connects to a device that was passed to connect() before the service was ready.
                if (null != bluetoothDevice) {
                    bluetoothService.connect(bluetoothDevice.getAddress());
                }
                Log.e(TAG, "mBluetoothLeService is okay");
            }
        }
    };

    /**
     * 蓝牙广播接收器
     */
    RyfitBroadcastReceiver gattReceiver = new RyfitBroadcastReceiver(new RyfitBroadcastReceiver.BluetoothListening() {

        @Override
        public void actionGattServicesDiscovered(Context context, Intent intent) {

        }

        @Override
        public void actionGattDisconnected(Context context, Intent intent) {
            Log.e(TAG, "断开蓝牙连接");
            for (BluetoothOprationCallback callback : callbacks) {
                callback.onDisconnected(context, intent);
            }
        }

        @Override
        public void actionGattConnected(Context context, Intent intent) {

        }

        @Override
        public void actionDataAvailable(Context context, Intent intent) {
            String data = intent
                    .getStringExtra("com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA");
            if (null != data) {
                // Each byte arrives as one token, so "D2 01 02 BC" becomes four tokens; the
                // handlers below index into this array by fixed positions.
                String[] result = data.split(" ");
                // A bare "F8", or "F8" followed by one token, is the scale asking for the clock;
                // sendCurrentTime answers it.
                if (data.trim().equals("F8") || (result.length == 2 && result[0].equals("F8"))) {
                    sendCurrentTime();
                } else if (result.length >= 2) {
                    if (result[0].equals("FB") && result[1].equals("F8")) {
                        for (BluetoothOprationCallback callback : callbacks) {
                            callback.onConnectSuccess(context, intent);
                        }
                    } else if (result[0].equals("D2")) {//体重
                        handleWeight(result);
                    } else if (result[0].equals("D0") && !lastData.equals(data)) {
                        lastData = data;
                        handleTestDataInfo(result);
                    } else if (result[0].equals("FB") && result[1].equals("A5")) {
                        // A count of 1 in the reply to "A5" is treated as an empty user table: the
                        // list is cleared and reported as empty.
                        int sum = Integer.parseInt(result[2], 16);
                        if (sum == 1) {//查询全部用户
                            users.clear();
                            for (BluetoothOprationCallback callback : callbacks) {
                                callback.onSelectAllUser(context, intent, users);
                            }
                        }
                    } else if (result[0].equals("B5")
                            && !lastData.equals(data)) {
                        lastData = data;
                        handleAddUser(result);
                        // Each B5 frame is acknowledged with "FAB5" plus its own second and third
                        // tokens, so for "B5 03 05 ..." the write is "FAB50305".
                        bluetoothService.WriteValue("FAB5"
                                + result[1] + result[2]);
                        // The listing ends when the second token equals the third, for example "B5
                        // 05 05 ...", and only then is the collected list handed to the callbacks.
                        if (result[1].equals(result[2])) {// 查询所有用户
                            for (BluetoothOprationCallback callback : callbacks) {
                                callback.onSelectAllUser(context, intent,
                                        users);
                            }
                        }
                    } else if (result[1].equals("A1")) {// 添加新用户
                        handleCreateNewUser(result);
                    } else if (result[1].equals("C1")) {// 用户脂肪秤数据查询结果
                        handleNoUserScale(result);
                    } else if (result[0].equals("D1")) {
                        // 返回脂肪秤测试数据
                        handleTestData(result);
                    } else if (result[1].equals("C2")) {
                        // 删除脂肪秤测试数据
                        handleDeleteUserScale(result);
                    } else if (result[1].equals("A2")) {
                        // 删除用户
                        handleDeleteUser(result);
                    } else if (result[1].equals("A3")) {
                        // 修改用户
                        handleUpdateUser(result);
                    } else if (result[1].equals("A0")) {
                        // 判断账号是否存在
                        handleUserIsExist(result);
                    }
                    // This chain is tested after the chain above, whatever that chain matched, so
                    // for A4, C0 and E1 to E5 the second token alone chooses the handler.
                    if (result[1].equals("A4")) {
                        // 根据账号获取用户
                        handleGetUserInfo(result);
                    } else if (result[1].equals("C0")) {
                        // 分配卡号
                        handleSelectUserScale(result);
                    } else if (result[1].equals("E1")) {// 纯客人模式
                        handlePureGuestMode(result);
                    } else if (result[1].equals("E2")) {// 退出纯客人模式
                        handleQuitPureGuestMode(result);
                    } else if (result[1].equals("E4")) {// 恢复脂肪秤出场设置
                        handleResetScaleParam(result);
                    } else if (result[1].equals("E3")) {// 读取脂肪秤的mac地址
                        handleReadMacAddress(result);
                    } else if (result[1].equals("E5")) {//置零
                        handleZero(result);
                    }
                }
            }
        }
    });

    /**
     * 置零结果
     *
     * @param result
     */
    private void handleZero(String[] result) {
        // The third token is the scale's status byte, passed on as an int; for "FB E5 01" the
        // callbacks get 1.
        int code = Integer.parseInt(result[2], 16);
        for (BluetoothOprationCallback callback : callbacks) {
            callback.onZero(code);
        }
    }

    /**
     * 获取脂肪秤mac地址
     *
     * @param result
     */
    private void handleReadMacAddress(String[] result) {
        // The six address bytes arrive lowest first, so tokens 2 to 7 are joined in reverse: "xx
        // E3 11 22 33 44 55 66" gives "66:55:44:33:22:11".
        String mac = result[7] + ":" + result[6] + ":" + result[5] + ":" + result[4] + ":" + result[3] + ":" + result[2];
        for (BluetoothOprationCallback callback : callbacks) {
            callback.onReadMacAddress(mac);
        }
    }

    /**
     * 恢复脂肪秤出厂设置
     *
     * @param result
     */
    private void handleResetScaleParam(String[] result) {
        int code = Integer.parseInt(result[2], 16);
        for (BluetoothOprationCallback callback : callbacks) {
            callback.onResetScaleParam(code);
        }
    }

    /**
     * 退出纯客人模式
     *
     * @param result
     */
    private void handleQuitPureGuestMode(String[] result) {
        int code = Integer.parseInt(result[2], 16);
        for (BluetoothOprationCallback callback : callbacks) {
            callback.onQuitPureGuestMode(code);
        }
    }

    /**
     * 纯客人模式
     *
     * @param result
     */
    private void handlePureGuestMode(String[] result) {
        int code = Integer.parseInt(result[2], 16);
        for (BluetoothOprationCallback callback : callbacks) {
            callback.onPureGuestMode(code);
        }
    }

    /**
     * 根据账号获取脂肪秤数据
     *
     * @param result
     */
    private void handleTestData(String[] result) {
        int sum = Integer.parseInt(result[2], 16);
        // An odd third-token value marks the first half of a record (time, weight, fat, water); an
        // even value marks the second half, which completes the testData object built by the odd
        // frame before it.
        if (sum % 2 != 0) {
            testData = new TestDataInfo();
            // The four time bytes are little-endian, so tokens 4 to 7 are joined in reverse before
            // parsing: "10 32 54 76" becomes 0x76543210.
            String data = result[7] + result[6] + result[5] + result[4];
            // The parsed count is added to a fixed offset and multiplied by 1000L, so the product
            // is computed as a long and does not overflow int.
            int seconds = Integer.parseInt(data, 16);
            // 时间戳
            seconds = 946656000 + seconds;
            // 换成时间格式
            Date date = new Date(seconds * 1000L);
            // SimpleDateFormat uses the device's default time zone, so the same frame can give
            // different strings on devices set to different zones.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = sdf.format(date);
            // 时间
            Log.i("info", "time:" + timeStr);
            testData.setTime(timeStr);
            // Weight is big-endian tenths of a kilogram: tokens "02" "BC" give 0x02BC = 700, which
            // is 70.0.
            int weightTenths = Integer.parseInt(result[8] + result[9], 16);
            double num = weightTenths / 10d;
            testData.setWeight(num + "");
            // BMI
            if (scaleHeight > 0) {
                // BMI is weight / height² with height in cm, times 10000: 70.0 / (170 × 170) ×
                // 10000 ≈ 24.22, formatted as "24.2".
                double bmiDouble = num
                        / ((double) scaleHeight * scaleHeight);
                testData.setBmi(decimalFormat.format(bmiDouble * 10000));
            }
            // body fat
            int fatTenths = Integer.parseInt(result[10] + result[11], 16);
            double bf = fatTenths / 10d;
            testData.setBf(bf + "");
            // body water
            int waterTenths = Integer.parseInt(result[12] + result[13],
                    16);
            double bodyWater = waterTenths / 10d;
            testData.setWatrer(bodyWater + "");
        } else {
            // 肌肉
            int muscleTenths = Integer.parseInt(result[4] + result[5], 16);
            double muscleDouble = muscleTenths / 10d;
            testData.setMuscle(muscleDouble + "");
            // body bones
            int boneTenths = Integer.parseInt(result[6] + result[7], 16);
            double boneDouble = boneTenths / 10d;
            testData.setBone(boneDouble + "");
            // bmr
            int bmr = Integer.parseInt(result[8] + result[9], 16);
            testData.setBmr(bmr + "");
            // subcutaneous fat
            int subcutaneousFatTenths = Integer.parseInt(result[10] + result[11], 16);
            double sfat = subcutaneousFatTenths / 10d;
            testData.setSfat(sfat + "");
            // internal fat
            double infat = Integer.parseInt(result[12], 16);
            testData.setInfat(infat + "");
            // body age
            int bodyAgeInt = Integer.parseInt(result[13], 16);
            testData.setBodyage(bodyAgeInt + "");

            // Ryfit index
            if (scaleHeight > 0) {
                // The index reads the BMI string set by the odd frame back as a number, so it
                // relies on both halves belonging to the same record.
                double ryfitIndex = computeRyfitIndex(
                        infat,
                        Double.parseDouble(testData.getBmi()),
                        bodyAgeInt,
                        scaleAge);
                testData.setRyfitIndex(ryfitIndex + "");
            }
            // Only completed records, after their even frame, are added to the list.
            testDataList.add(testData);
        }
        if (null != bluetoothService) {
            // Every D1 frame is acknowledged by echoing its first three tokens after "FA", for
            // example "FAD10102".
            String deleteTestData = "FA" + result[0] + result[1]
                    + result[2];
            bluetoothService.WriteValue(deleteTestData);
            int frameNumber = Integer.parseInt(result[1], 16);
            int frameTotal = Integer.parseInt(result[2], 16);
            // The list is delivered when the frame number in the second token reaches the total in
            // the third token.
            if (frameNumber == frameTotal) {
                for(BluetoothOprationCallback callback:callbacks){
                    callback.onSelectUserScale(testDataList);
                    // The reset sits inside the loop, so it runs only when at least one callback
                    // is registered; with none, scaleAge and scaleHeight keep their values.
                    scaleAge = 0;
                    scaleHeight = 0;
                }
            }
        }
    }

    /**
     * 根据账号获取脂肪秤数据
     *
     * @param result
     */
    private void handleNoUserScale(String[] result) {
        // A count of zero in the C1 reply means the scale holds no records for that user, and the
        // callbacks receive null instead of a list.
        int sum = Integer.parseInt(result[2], 16);
        if (sum == 0) {// 用户在脂肪秤中没有被录入
            for(BluetoothOprationCallback callback:callbacks){
                callback.onSelectUserScale(null);
            }
        }
    }

    /**
     * 删除脂肪秤里保存的测试数据
     *
     * @param result
     */
    private void handleDeleteUserScale(String[] result) {
        for(BluetoothOprationCallback callback:callbacks){
            callback.onDeleteUserScale(Integer.parseInt(result[2], 16));
        }
    }

    /**
     * 发送体重信息
     *
     * @param result
     */
    private void handleWeight(String[] result) {
        // The second token is passed on as the sex code and tokens 2 and 3 as big-endian tenths:
        // "D2 01 02 BC" reports sex 1 and 70.0 kg.
        int sex = Integer.parseInt(result[1], 16);
        String data = result[2] + result[3];
        int weight = Integer.parseInt(data, 16);
        for(BluetoothOprationCallback callback:callbacks){
            callback.onWeight(sex, weight / 10d);
        }
    }

    /**
     * 处理脂肪秤数据
     *
     * @param result
     */
    private void handleTestDataInfo(String[] result) {
        // A third-token value of 1 starts a new record; any other value is taken as the second
        // half and completes the record held in testData.
        int sum = Integer.parseInt(result[2], 16);
        if (sum == 1) {
            testData = new TestDataInfo();
            String data = result[7] + result[6] + result[5] + result[4];
            int seconds = Integer.parseInt(data, 16);
            // 时间戳
            seconds = 946656000 + seconds;
            // 换成时间格式
            Date date = new Date(seconds * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = sdf.format(date);
            // 时间
            Log.i("info", "time:" + timeStr);
            testData.setTime(timeStr);
            int weightTenths = Integer.parseInt(result[8] + result[9], 16);
            double num = weightTenths / 10d;
            testData.setWeight(num + "");
            // BMI
            if (pendingHeight > 0) {
                // Uses pendingHeight from the card assignment rather than scaleHeight, so D0
                // records depend on selectUserScale(number, ...) having been called.
                double bmiDouble = num
                        / ((double) pendingHeight * pendingHeight);
                testData.setBmi(decimalFormat.format(bmiDouble * 10000));
            }
            // body fat
            int fatTenths = Integer.parseInt(result[10] + result[11], 16);
            double bf = fatTenths / 10d;
            testData.setBf(bf + "");
            // body water
            int waterTenths = Integer.parseInt(result[12] + result[13],
                    16);
            double bodyWater = waterTenths / 10d;
            testData.setWatrer(bodyWater + "");
        } else {
            // 肌肉
            int muscleTenths = Integer.parseInt(result[4] + result[5], 16);
            double muscleDouble = muscleTenths / 10d;
            testData.setMuscle(muscleDouble + "");
            // body bones
            int boneTenths = Integer.parseInt(result[6] + result[7], 16);
            double boneDouble = boneTenths / 10d;
            testData.setBone(boneDouble + "");
            // bmr
            int bmr = Integer.parseInt(result[8] + result[9], 16);
            testData.setBmr(bmr + "");
            // subcutaneous fat
            int subcutaneousFatTenths = Integer.parseInt(result[10] + result[11], 16);
            double sfat = subcutaneousFatTenths / 10d;
            testData.setSfat(sfat + "");
            // internal fat
            double infat = Integer.parseInt(result[12], 16);
            testData.setInfat(infat + "");
            // body age
            int bodyAgeInt = Integer.parseInt(result[13], 16);
            testData.setBodyage(bodyAgeInt + "");

            // Ryfit index
            if (pendingAge > 0 && null != testData.getBmi()) {
                // The null check on the BMI string means the index is skipped when no height was
                // known for the first half.
                double ryfitIndex = computeRyfitIndex(
                        infat,
                        Double.parseDouble(testData.getBmi()),
                        bodyAgeInt,
                        pendingAge);
                testData.setRyfitIndex(ryfitIndex + "");
            }
            for (BluetoothOprationCallback callback : callbacks) {
                callback.onTestDataInfo(testData);
                // As in handleTestData, the pending values are cleared inside the loop, so they
                // survive when no callback is registered.
                pendingAge = 0;
                pendingHeight = 0;
            }
        }
        // The acknowledgment is sent for both halves, and it is skipped when the service is
        // unbound.
        if (null != bluetoothService) {
            String deleteTestData = "FA" + result[0] + result[1]
                    + result[2];
            bluetoothService.WriteValue(deleteTestData);
        }
    }

    /**
     * 分配卡号结果
     *
     * @param result
     */
    private void handleSelectUserScale(String[] result) {
        // Status byte 1 is passed on as 1, 0 as 0, and any other value as -1.
        if (Integer.parseInt(result[2], 16) == 1) {// 卡号不存在
            for(BluetoothOprationCallback callback:callbacks){
                callback.onSelectUserScale(1);
            }
        } else if (Integer.parseInt(result[2], 16) == 0) {// 账号只能绑定一个卡号
            for(BluetoothOprationCallback callback:callbacks){
                callback.onSelectUserScale(0);
            }
        } else {// 写入成功
            for(BluetoothOprationCallback callback:callbacks){
                callback.onSelectUserScale(-1);
            }
        }
    }

    /**
     * 拿到用户信息
     *
     * @param result
     */
    private void handleGetUserInfo(String[] result) {
        if (Integer.parseInt(result[2], 16) == 1) {// 没有查到该卡号信息
            for(BluetoothOprationCallback callback:callbacks){
                callback.onGetUserInfo(null);
            }
        } else {
            // Height is decoded the opposite way to the encoding: 0x8C = 140 gives 100 + 70 = 170;
            // an odd step such as 141 gives 170.5, truncated to 170.
            Integer height = (int) (100 + Integer.parseInt(result[3], 16) * 0.5);
            User userInfo = new User();
            userInfo.setAge(Integer.parseInt(result[4], 16) + "");
            userInfo.setHeight(height + "");
            userInfo.setSex(Integer.parseInt(result[5], 16) + "");

            for(BluetoothOprationCallback callback:callbacks){
                callback.onGetUserInfo(userInfo);
            }
        }
    }

    /**
     * 判断该账号是否存在
     *
     * @param result
     */
    private void handleUserIsExist(String[] result) {
        // The three branches map status 1 to 1, status 0 to 0, and anything else to -1, so callers
        // never see the raw byte.
        if (Integer.parseInt(result[2], 16) == 1) {// 存在
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUserIsExist(1);
            }
        } else if (Integer.parseInt(result[2], 16) == 0) {// 不存在
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUserIsExist(0);
            }
        } else {
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUserIsExist(-1);
            }
        }
    }

    /**
     * 更新用户信息
     *
     * @param result
     */
    private void handleUpdateUser(String[] result) {
        // Same three-way mapping as handleUserIsExist: 1 and 0 pass through, any other status
        // becomes -1.
        if (Integer.parseInt(result[2], 16) == 1) {// 该卡号不存在，不可修改
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUpdateUser(1);
            }
        } else if (Integer.parseInt(result[2], 16) == 0) {// 脂肪秤没用户信息
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUpdateUser(0);
            }
        } else {// 根据账号修改用户信息成功
            for(BluetoothOprationCallback callback:callbacks){
                callback.onUpdateUser(-1);
            }
        }
    }

    /**
     * 删除用户
     *
     * @param result
     */
    private void handleDeleteUser(String[] result) {
        // Same mapping again, delivered through onDeleteUser.
        if (Integer.parseInt(result[2], 16) == 1) {
            for(BluetoothOprationCallback callback:callbacks){
                callback.onDeleteUser(1);
            }
        } else if (Integer.parseInt(result[2], 16) == 0) {
            for(BluetoothOprationCallback callback:callbacks){
                callback.onDeleteUser(0);
            }
        } else {
            for(BluetoothOprationCallback callback:callbacks){
                callback.onDeleteUser(-1);
            }
        }
    }

    /**
     * 添加新用户
     *
     * @param result
     */
    private void handleCreateNewUser(String[] result) {
        // The A1 reply carries several results in its status byte: 0 to 3 go to onCreateNewUser, 4
        // to onWriteNumber, and 5 to onReadNumber; any other value notifies no one.
        if (Integer.parseInt(result[2], 16) == 0) {// 用户已存在，不可添加
            for(BluetoothOprationCallback callback:callbacks){
                callback.onCreateNewUser(0);
            }
        } else if (Integer.parseInt(result[2], 16) == 1) {// 脂肪秤已满
            for(BluetoothOprationCallback callback:callbacks){
                callback.onCreateNewUser(1);
            }
        } else if (Integer.parseInt(result[2], 16) == 2) {// 添加成功
            for(BluetoothOprationCallback callback:callbacks){
                callback.onCreateNewUser(2);
            }
        } else if (Integer.parseInt(result[2], 16) == 3) {
            // 修改用户信息成功
            for(BluetoothOprationCallback callback:callbacks){
                callback.onCreateNewUser(3);
            }
        } else if (Integer.parseInt(result[2], 16) == 4) {//成功写入卡号
            for(BluetoothOprationCallback callback:callbacks){
                callback.onWriteNumber(4);
            }
        } else if (Integer.parseInt(result[2], 16) == 5) {//发送卡号
            for(BluetoothOprationCallback callback:callbacks){
                // The card number is the next three tokens joined without separators, so "xx A1 05
                // 12 34 56" reports "123456".
                callback.onReadNumber(result[3]+result[4]+result[5]);
            }
        }
    }

    /**
     * 添加用户
     *
     * @param result
     */
    private void handleAddUser(String[] result) {
        // Each B5 frame holds one user; tokens 1 to 6 are parsed as hex into decimal strings, and
        // height uses the half-centimetre decoding, so 0x8C gives "170".
        Integer height = (int) (100 + Integer.parseInt(result[4], 16) * 0.5);
        User user = new User();
        user.setCmdId(Integer.parseInt(result[0], 16) + "");
        user.setAccount(Integer.parseInt(result[1], 16) + "");
        user.setIndex(Integer.parseInt(result[2], 16) + "");
        user.setNumericalOder(Integer.parseInt(result[3], 16) + "");
        user.setHeight(height + "");
        user.setAge(Integer.parseInt(result[5], 16) + "");
        user.setSex(Integer.parseInt(result[6], 16) + "");
        users.add(user);
    }

    /**
     * 发送当前时间
     */
    private void sendCurrentTime() {
        long timeMillis = System.currentTimeMillis();
        // Dividing by 1000 before casting keeps whole seconds; the int cast is valid while the
        // seconds value fits in a signed 32-bit int.
        int timeSecond = (int) (timeMillis / 1000);
        timeSecond = timeSecond - 946656000;

        // toHexString gives no leading zeros, so the reply is sent only when the offset-adjusted
        // value needs all eight hex digits.
        String timeHex = Integer.toHexString(timeSecond).toUpperCase();
        if (null != timeHex && timeHex.length() == 8) {
            if (null != bluetoothService) {
                // The bytes are sent lowest first, the same order the scale uses for its
                // timestamps: "2B3C4D5E" is sent as "FAF85E4D3C2B".
                bluetoothService.WriteValue("FAF8"
                        + timeHex.substring(6) + timeHex.substring(4, 6)
                        + timeHex.substring(2, 4) + timeHex.substring(0, 2));
            }
        }
    }

    /**
     * 连接蓝牙
     */
    public void connect(BluetoothDevice model) {
        // Before initialization succeeds the device is only remembered, and onServiceConnected
        // connects to it.
        bluetoothDevice = model;
        // Before initialization succeeds the device is only stored, and onServiceConnected
        // connects to it later.
        if (connected) {
            bluetoothService.connect(model.getAddress());
        }
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        if (null != bluetoothService) {
            bluetoothService.disconnect();
        }
    }

    /**
     * These are the actions the receiver's listener methods are driven by; the data-available
     * action is the one that carries the reply strings.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        return intentFilter;
    }

    private double computeRyfitIndex(double infat, double bmi, double bodyAge, int age) {
        double bmiScore;
        double visceralFatScore;
        double bodyAgeScore;
        double index;
        // All three inputs at zero are read as "no measurement" and give an index of 0. Otherwise
        // the weights are 30% BMI, 20% visceral fat and 50% body age. Example: BMI 24.2, visceral
        // fat 8, body age 30, age 28 give 0.3 × 87 + 0.2 × 68 + 0.5 × 81 = 80.2.
        if (infat == 0 && bmi == 0 && bodyAge == 0) {
            index = 0;
        } else {
            // BMI 以20为基准，偏离越多扣分越多
            bmiScore = bmi - 20;
            // bmiScore starts as the distance from BMI 20, so exactly 20 scores 100.
            if (bmiScore == 0) {
                bmiScore = 100;
            } else if (bmiScore < 0 && bmiScore >= -2 || bmiScore > 0 && bmiScore <= 4) {
                bmiScore = 100 - Math.abs(bmiScore) * 3;
            } else if (bmiScore < -2) {
                // Below BMI 18 the distance is turned back into the BMI's distance below 18 plus
                // 20, then 5 points are taken per point beyond that plus 6. BMI 17 gives 21, so
                // 100 − (5 + 6) = 89.
                bmiScore = 18 - bmiScore;
                bmiScore = 100 - ((bmiScore - 20) * 5 + 6);
            } else {
                // Above BMI 24 this recovers the BMI itself and takes 5 points per point over 24
                // plus 12, so 26 scores 100 − (10 + 12) = 78.
                bmiScore = 20 + bmiScore;
                bmiScore = 100 - ((bmiScore - 24) * 5 + 12);
            }

            // 内脏脂肪每级扣4分
            visceralFatScore = 100 - infat * 4;

            // 身体年龄与实际年龄之差每岁扣2分
            bodyAgeScore = 85 - (bodyAge - age) * 2;
            // BMI 30 %
            // 内脏脂肪 20 %
            // 身体年龄 50 %
            index = 0.3 * bmiScore + 0.2 * visceralFatScore + 0.5 * bodyAgeScore;
        }
        // There is no clamp, so a large visceral-fat level or body-age gap can push the index
        // below zero, and a body age below the real age can push it above 85.
        return index;
    }
}
