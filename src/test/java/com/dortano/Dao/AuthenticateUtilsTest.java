package com.dortano.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortano.Impl.SC_DataCallBack;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.services.SN_ReceiveLib;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateUtilsTest {

    private static final String MAC = "A4:C1:38:12:34:56";

    @Test
    public void aRefusedLicenceStoresNoTokenAndHoldsBackStoredReadings() throws Exception {
        StandInService service = StandInService.start();
        Application app = RuntimeEnvironment.getApplication();
        SCDataBaseUtils.createDateBaseIfNoExist(app);
        // The device and protocol version are static state set before parsing. This MAC, with its
        // colons removed, is the deviceId checked in the licence request.
        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, true);
        Consts.protocolVersion = ProtocolVersion.WL_1;
        final List<Integer> messages = new ArrayList<Integer>();
        SN_MainMsg.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        final List<BloodSugarData> history = new ArrayList<BloodSugarData>();
        SN_MainHandler.historyCallBack = new SC_DataCallBack<ArrayList<BloodSugarData>>() {
            @Override
            public void onReceiveSucess(ArrayList<BloodSugarData> data, int current, int total) {
                history.addAll(data);
            }
        };
        // The host records each request as a row keyed by its running count, so the count taken
        // here marks where this test's two requests begin.
        JsonObject requests = service.store().table("sdkRequests");
        int before = requests.size();

        // the meter sends its one stored reading: 2024-05-06 07:08, 6.5
        byte[] body = {0x0F, 0x00, 0x04, 0x05, 1, 1, 1, 24, 5, 6, 7, 8, 0x00, 0x41, 0x00};
        // The checksum covers the body only, not the 'S' 'N' header. Because sum is a byte, it
        // wraps modulo 256.
        byte sum = 0;
        SN_ReceiveLib.receiveParseByte((byte) 'S');
        SN_ReceiveLib.receiveParseByte((byte) 'N');
        for (byte b : body) {
            SN_ReceiveLib.receiveParseByte(b);
            sum += b;
        }
        SN_ReceiveLib.receiveParseByte(sum);

        // the licence request and the upload both reach the host and are refused
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for both requests, which are made off the test thread. The main looper
        // is then run in steps so that work posted on the replies reaches the handler and
        // callbacks.
        while (requests.size() < before + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(before + 2, requests.size());
        // The two requests may arrive in either order, so the licence request is taken from
        // whichever of the two rows carries its path.
        JsonObject auth = requests.get(String.valueOf(before + 1)).getAsJsonObject();
        if (!"/SDK/v1/getSDKAuth".equals(auth.get("path").getAsString())) {
            auth = requests.get(String.valueOf(before + 2)).getAsJsonObject();
        }
        assertEquals("/SDK/v1/getSDKAuth", auth.get("path").getAsString());
        assertEquals("A4C138123456", auth.getAsJsonObject("request").get("deviceId").getAsString());

        assertNull(SCDataBaseUtils.getTokenAndSession());
        assertFalse(SCDataBaseUtils.isTokenValid());
        assertTrue(history.isEmpty());
        // a refusal is no error: the meter's connection is not dropped
        assertFalse(messages.contains(SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS));
        // the reading stays in the local store, not uploaded
        ArrayList<SC_BloodSuger> pending = SCDataBaseUtils.getUnCommitedDatas();
        assertEquals(1, pending.size());
        assertEquals("1", pending.get(0).getIsHistory());
    }
}
