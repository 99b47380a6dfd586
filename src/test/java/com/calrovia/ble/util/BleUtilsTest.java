/*
 * Parses daily measurement hex with BleUtils.parseMessage. A full two-record body gives one
 * PedometerData per record, each carrying the sender's device id. A body cut short gives null.
 */
package com.calrovia.ble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.PacketProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleUtilsTest {

    /**
     * Wraps the hex in a HandlerMessage from device "dev-1", the id that every parsed record must
     * carry.
     */
    private static HandlerMessage message(String hex) {
        HandlerMessage msg = new HandlerMessage();
        LsDeviceInfo device = new LsDeviceInfo();
        device.setDeviceId("dev-1");
        msg.setLsDevice(device);
        msg.setData(hex);
        return msg;
    }

    @Test
    public void dailyDataBecomesPedometerData() {
        // two records: utc, walk steps (3), run steps (3), minutes (2), 0.1 kcal (2), metres (2)
        String hex = "51" + "02"
                + "5F5E1000" + "001F40" + "0003E8" + "002D" + "0FA0" + "1388"
                + "5F5E1E10" + "000064" + "000000" + "0001" + "0005" + "0046";
        // Each record is 16 bytes (4+3+3+2+2+2), or 32 hex characters, after the command byte 51
        // and the count byte 02.
        @SuppressWarnings("unchecked")
        List<PedometerData> list = (List<PedometerData>) BleUtils.parseMessage(PacketProfile.DAILY_MEASUREMENT_DATA, message(hex));

        assertEquals(2, list.size());
        PedometerData first = list.get(0);
        assertEquals(0x5F5E1000L, first.getUtc());
        assertEquals(8000, first.getWalkSteps());
        assertEquals(1000, first.getRunSteps());
        assertEquals(45, first.getExerciseTime());
        // Calories are stored in tenths: 0FA0 is 4000, giving 400.0 kcal, and the second record's
        // 0005 gives 0.5.
        assertEquals(400.0, first.getCalories(), 1e-9);
        assertEquals(5000, first.getDistance());
        assertEquals("dev-1", first.getDeviceId());
        assertEquals(100, list.get(1).getWalkSteps());
        assertEquals(0.5, list.get(1).getCalories(), 1e-9);
    }

    @Test
    public void truncatedDailyDataGivesNull() {
        // The count byte says two records, but only 7 of the first record's 16 bytes follow.
        assertNull(BleUtils.parseMessage(PacketProfile.DAILY_MEASUREMENT_DATA, message("51" + "02" + "5F5E1000" + "001F40")));
    }
}
