/*
 * Stores one blood-sugar reading twice through SCDataBaseUtils, then reads the table directly with
 * xUtils DbUtils on the "Dortano" database. It checks that only one row exists for the meter's
 * MAC, that float values come back as strings such as "6.5", and that the row is still marked
 * uncommitted. The database is created and the current device set first, because the MAC used to
 * find the row comes only from SN_Device.
 */
package com.dortano.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCDataBaseUtilsTest {

    private static final String MAC = "A4:C1:38:12:34:56";

    @Test
    public void aSavedReadingIsReadBackOnceThroughDbUtils() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCDataBaseUtils.createDateBaseIfNoExist(app);
        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, true);
        BloodSugarData reading = new BloodSugarData();
        // Date's deprecated constructor counts years from 1900 and months from 0.
        reading.setCreatTime(new Date(124, 4, 6, 7, 8, 9));
        reading.setBloodSugarValue(6.5f);
        reading.setTemperature(25f);
        reading.setIsHistory("-1");

        SCDataBaseUtils.addCurrentDataToDataBase(reading, false, null);
        // the same reading of the same meter again is not stored twice
        SCDataBaseUtils.addCurrentDataToDataBase(reading, false, null);

        List<SC_BloodSuger> rows = DbUtils.create(app, "Dortano")
                .findAll(Selector.from(SC_BloodSuger.class).where("macAddress", "=", MAC));
        assertEquals(1, rows.size());
        SC_BloodSuger row = rows.get(0);
        assertEquals("6.5", row.getBloodSuger());
        assertEquals("25.0", row.getTempreture());
        // Date.equals compares to the millisecond, so the stored time must match exactly.
        assertEquals(reading.getCreatTime(), row.getCreatTime());
        assertEquals("-1", row.getIsHistory());
        assertFalse(row.isCommitServer());
        assertEquals(1, SCDataBaseUtils.getUnCommitedDatas().size());
    }
}
