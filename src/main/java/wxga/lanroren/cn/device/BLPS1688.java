/*
 * Reads one blood-pressure measurement from a PS1688 cuff over BLE and hands it to a callback. The
 * constructor stores the callback and calls Init to keep the SFBLE link. getBloodPressureInfo
 * starts service discovery. The discovery event in onReceive turns on indications for the
 * measurement characteristic. The next data event from that characteristic is decoded into the
 * shared bpInfos object, reported to the callback and followed by a disconnect.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.util.UUID;

/**
 * 血压-PS1688
 */
@SuppressLint("NewApi")
public class BLPS1688 implements ISFBLEGattCallback, ISFBLEBP
{

    private SFBLE sfble;

    private BluetoothGattCharacteristic bpCharacteristic;
    /**
     * A single object is reused for every reading, so a receiver that keeps this reference will
     * see its values overwritten by the next packet.
     */
    private SFBLEBPEntity.BloodPressureInfos bpInfos = SFBLEBPEntity.getInstance().new BloodPressureInfos();
    private boolean enabled = false;
    private ISFBLEBPDataCallBack dataCallback;

    /**
     * Init 初始化
     *
     * @param sfble
     * @param callback
     */
    public BLPS1688(SFBLE sfble, ISFBLEBPDataCallBack callback)
    {
        dataCallback = callback;
        Init(sfble);
    }

    @Override
    public void onReceive(int event, BluetoothGattCharacteristic characteristic)
    {
        // 23: 服务已发现，开启血压测量特征的指示
        if (event == SFBLETools.SFBLE_GATT_SERVICES_DISCOVERED)
        {
            BluetoothGattService service = sfble.SFBLE_GetSupportedGattService(UUID.fromString(GattAttributes.BLOOD_PRESSURE_SERVICE));
            // If the device lacks this service, bpCharacteristic stays null, no data event matches
            // it, and the callback is never called.
            if (service != null)
            {
                bpCharacteristic = sfble.SFBLE_GetCharacteristic(service, UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS));
                // Indications are written to the descriptor here, and only after this step do
                // packets from this characteristic reach the data branch.
                sfble.SFBLE_SetCharacteristicNotification(bpCharacteristic, true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
        } else if (event == SFBLETools.SFBLE_DATA_AVAILABLE)
        {
            // 24: 收到特征数据
            if (characteristic.equals(bpCharacteristic))
            {
                // Only one byte of each field is read: SYS at index 1, DIA at 3 and PR at 7, or at
                // 14 after the 7-byte time stamp when bit 1 of the flags says one is present.
                byte[] buffer = characteristic.getValue();
                String datatypeInfor = SFBLETools.getBitFromByte(SFBLETools.byteArrayToInt(new byte[]{buffer[0]}));
                if (datatypeInfor.substring(6, 7).equals("0"))
                {
                    //没有准备时间
                    bpInfos.setPR(SFBLETools.byteArrayToInt(new byte[]{buffer[7]}));
                } else
                {
                    //有准备时间
                    bpInfos.setPR(SFBLETools.byteArrayToInt(new byte[]{buffer[14]}));
                }
                bpInfos.setSYS(SFBLETools.byteArrayToInt(new byte[]{buffer[1]}));
                bpInfos.setDIA(SFBLETools.byteArrayToInt(new byte[]{buffer[3]}));
                // A value of 255 in any one of the three fields makes the whole reading report
                // null, so the callback must handle null as well as an entity.
                if (bpInfos.getPR() == 255 || bpInfos.getSYS() == 255 || bpInfos.getDIA() == 255)
                {
                    dataCallback.onGetBPInfo(null);
                } else
                {
                    dataCallback.onGetBPInfo(bpInfos);
                }
                // The link is closed after every matched packet, whether the reading was valid or
                // null, so each connection yields at most one report.
                sfble.SFBLE_Disconnect();
            }
        }
    }

    @Override
    public void getBloodPressureInfo()
    {
        // Relies on the sfble set by Init; UnInit clears it.
        sfble.SFBLE_DiscoverServices();
    }

    @Override
    public void Init(SFBLE sfble)
    {
        this.sfble = sfble;
    }

    @Override
    public void UnInit()
    {
        sfble = null;
    }
}
