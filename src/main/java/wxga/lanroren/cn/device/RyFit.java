/*
 * Drives a body composition scale over BLE for the ISFBLEHabitusScale interface and converts its
 * measurement into an SFBLEHabitusScaleEntity.ScalesInfo. GetScaleData stores the user profile and
 * connects to the given address after one second. The single BluetoothOprationCallback then walks
 * the handshake: on connect it requests single-user mode, on acceptance it sends the user's
 * height, age and sex, and on the scale's confirmation it forwards the status. Each stage reports
 * to the caller's ISFBLEHabitusScaleDataCallBack, and a rejected mode or user selection
 * disconnects. Init registers the callback; UnInit unregisters it and releases the connection
 * object.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import com.raldenex.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;
import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.List;

public class RyFit implements ISFBLEHabitusScale {

    private Context context;
    private ISFBLEHabitusScaleDataCallBack dataCallback;
    private BluetoothDeviceOpration deviceOpration = null;

    /**
     * Connection object used by GetScaleData and every handshake step. It is created in Init.
     * UnInit removes the callback, disconnects and calls onDestroy on it, but does not clear this
     * field.
     */
    private BluetoothOpration bluetoothOpration;

    /**
     * Profile from the latest GetScaleData call, read later in onPureGuestMode. GetScaleData must
     * therefore run before the scale answers the guest-mode request.
     */
    private SFBLEHabitusScaleEntity.UserInfo userInfo;

    public RyFit (Context context, ISFBLEHabitusScaleDataCallBack callBack) {
        this.dataCallback = callBack;
        this.context = context;

        // Field initializers, including callback, run before this constructor body, so Init
        // registers a non-null callback.
        Init();
    }

    public void Init() {

        deviceOpration = new BluetoothDeviceOpration(context);
        bluetoothOpration = new BluetoothOpration(context);
        bluetoothOpration.addBluetoothOprationCallback(callback);

    }

    public void UnInit() {

        deviceOpration = null;
        bluetoothOpration.removeBluetoothOprationCallback(callback);
        bluetoothOpration.disconnect();
        bluetoothOpration.onDestroy();
    }

    @SuppressLint("NewApi")
    public void GetScaleData(String mac,SFBLEHabitusScaleEntity.UserInfo user) {

        userInfo = user;

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address, and it accepts only upper-case hex digits separated by colons.
        final BluetoothAdapter bluetoothAdapter=((BluetoothManager)(context.getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();
        final BluetoothDevice device =bluetoothAdapter.getRemoteDevice(mac);

        // A new Handler binds to the calling thread's Looper, so the caller must be on a thread
        // that has one. The connect runs one second later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothOpration.connect(device);
            }
        }, 1000);


    }

    BluetoothOprationCallback callback = new BluetoothOprationCallback() {
        @Override
        public void onCreateNewUser(int status) {

        }

        @Override
        public void onDeleteUser(int status) {

        }

        @Override
        public void onUserIsExist(int status) {

        }

        @Override
        public void onGetUserInfo(User user) {

        }

        @Override
        public void onUpdateUser(int status) {

        }

        // Every metric arrives as a string. Percentages are divided by 100, and mass fields are
        // percentage times weight. Example: weight "70", bf "20", watrer "55", bone "3", sfat "15"
        // give BFM 14, PBF 0.2, PBW 0.55, TBW 38.5, MINE 2.1, SCF 10.5, PROT 70-14-2.1-38.5=15.4,
        // SLM 53.9 and FFM 56.
        @Override
        public void onTestDataInfo(TestDataInfo info) {

            SFBLEHabitusScaleEntity.ScalesInfo scaleData = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();

            try {
                scaleData.setSBLX(56);
                scaleData.setWEI(Double.parseDouble(info.getWeight()));//体重
                scaleData.setVL(Double.parseDouble(info.getInfat()));//内脏脂肪vl
                scaleData.setAMB(Double.parseDouble(info.getBodyage()));//年龄
                scaleData.setBFM(Double.parseDouble(info.getBf()) * Double.parseDouble(info.getWeight()) / 100);//脂肪量 体脂率 * 体重
                scaleData.setBMI(Double.parseDouble(info.getBmi()));//bmi
                scaleData.setBMR(Double.parseDouble(info.getBmr()));//基础代谢率
                scaleData.setBONE(Double.parseDouble(info.getBone()));//骨量
                scaleData.setPBF(Double.parseDouble(info.getBf()) / 100);//脂肪率
                scaleData.setPBW(Double.parseDouble(info.getWatrer()) / 100);//体水
                scaleData.setSCF(Double.parseDouble(info.getSfat()) * Double.parseDouble(info.getWeight()) / 100);//皮下脂肪量 皮下脂肪率 * 体重
                scaleData.setTBW(Double.parseDouble(info.getWatrer()) * Double.parseDouble(info.getWeight()) / 100);//体水分量 体水率 * 体重
                scaleData.setMINE(Double.parseDouble(info.getBone()) / 100 * Double.parseDouble(info.getWeight()));//无机盐量 骨量 / 100 * 体重
                // Protein and SLM are set to 0 when the subtraction is not positive. For example,
                // weight 50 with BFM 20, MINE 2 and TBW 30 gives -2, which is stored as 0. FFM has
                // no such floor.
                scaleData.setPROT(scaleData.getWEI() - scaleData.getBFM() - scaleData.getMINE() - scaleData.getTBW() > 0 ? scaleData.getWEI() - scaleData.getBFM() - scaleData.getMINE() - scaleData.getTBW() : 0);//蛋白质 体重 - 脂肪量 - 无机盐量 - 体水分量
                scaleData.setSLM(scaleData.getWEI() - scaleData.getBFM() - scaleData.getMINE() > 0 ? scaleData.getWEI() - scaleData.getBFM() - scaleData.getMINE() : 0);//体重 - 脂肪量 - 无机盐量
                scaleData.setFFM(Double.parseDouble(info.getWeight()) - scaleData.getBFM() );//瘦体重FFM 体重 - 脂肪量
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            dataCallback.onGetScaleData(scaleData);


        }

        @Override
        public void onConnectSuccess(Context ctx, Intent intent) {

            // After reporting the connection, waits one second before asking the scale to enter
            // single-user mode. The scale's reply arrives in onPureGuestMode.
            dataCallback.onConnectSuccess();

            //开启单用户称量模式
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothOpration.pureGestMode();
                }
            }, 1000);

        }

        @Override
        public void onQuitPureGuestMode(int status) {

        }

        @Override
        public void onPureGuestMode(int status) {

            // Status 0 means the scale accepted the mode. Any other status disconnects without
            // notifying dataCallback here.
            if (status == 0) {

                // Height must be 100 to 220 and age 10 to 80, both inclusive. Height is truncated
                // to an int string (175.8 gives "175"), and sex gets a leading zero (1 gives
                // "01"). Out-of-range values only show a toast, and dataCallback.onPureGuestMode
                // is still called.
                if (bluetoothOpration != null && userInfo.getdHeight() >= 100 && userInfo.getdHeight() <= 220 && userInfo.getiAge() >= 10 && userInfo.getiAge() <= 80) {
                    bluetoothOpration.selectUserScale("09", String.valueOf((int) userInfo.getdHeight()), String.valueOf(userInfo.getiAge()), "0" + userInfo.getiSex());
                } else {
                    Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and less than 221.", Toast.LENGTH_SHORT).show();
                }

                dataCallback.onPureGuestMode(status);

            }else
                bluetoothOpration.disconnect();

        }

        @Override
        public void onWeight(int sex, double weight) {

        }

        @Override
        public void onSelectUserScale(List<TestDataInfo> list) {

        }

        @Override
        public void onSelectUserScale(int status) {

            // Status 0 confirms the user selection and is forwarded. Other statuses disconnect
            // without forwarding.
            if (status == 0) {
                dataCallback.onSelectUserScale(status);
            }else
                bluetoothOpration.disconnect();

        }

        @Override
        public void onReadNumber(String number) {

        }

        @Override
        public void onWriteNumber(int status) {

        }

        @Override
        public void onReadMacAddress(String mac) {

        }

        @Override
        public void onSelectAllUser(Context ctx, Intent intent, List<User> list) {

        }

        @Override
        public void onResetScaleParam(int status) {

        }

        @Override
        public void onZero(int status) {

        }

        @Override
        public void onDeleteUserScale(int status) {

        }

        @Override
        public void onDisconnected(Context ctx, Intent intent) {

            dataCallback.onDisconnected();

        }
    };
}
