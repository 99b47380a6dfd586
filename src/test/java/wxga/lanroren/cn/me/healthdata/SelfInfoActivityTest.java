/*
 * Checks that SelfInfoActivity fills the basic profile from the member's "healthProfiles" row and
 * account, and saves choices made on its wheel dialogs back as list codes. pick opens a row's
 * wheel through popup and confirms a position, and the saved row is then read back from the store.
 */
package wxga.lanroren.cn.me.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.view.View;
import android.widget.TextView;

import cn.lanroren.control.wheel.WheelView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {

    private static String text(SelfInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * index is the 0-based wheel position, while the saved code is one higher. Picking 3 for KHXX
     * saves 4, 1 for HYZK saves 2, and 5 for WHCD saves 6.
     */
    private static void pick(SelfInfoActivity a, int row, int index) {
        a.findViewById(row).performClick();
        View wheel = popup(a);
        ((WheelView) wheel.findViewById(R.id.wheelString)).setCurrentItem(index);
        wheel.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void theBasicProfileIsReadAndSavedWithTheCodesOfItsLists() {
        logIn("hd-self");
        JsonObject saved = new JsonObject();
        // Every listed field starts at code 1, then KHXX is overridden with 3, which the screen
        // shows as "O型".
        for (String k : new String[]{"KHXX", "TSXX", "KHMZ", "KHZY", "HYZK", "WHCD"}) saved.addProperty(k, 1);
        saved.addProperty("KHXX", 3);
        store().table("healthProfiles").add("hd-self", saved);

        SelfInfoActivity a = show(Robolectric.buildActivity(SelfInfoActivity.class));
        // The profile loads asynchronously, so the test waits on a field that only the saved row
        // can fill.
        until(() -> "O型".equals(text(a, R.id.txtKHXX)));
        // Sex and birth date come from the account logIn created (sex 2, born 1990-08-16), not
        // from the profile row.
        assertEquals("女", text(a, R.id.txtKHXB));
        assertEquals("1990-08-16", text(a, R.id.txtCSSJ));
        assertEquals("汉族", text(a, R.id.txtKHMZ));
        assertEquals("未婚", text(a, R.id.txtHYZK));

        pick(a, R.id.relKHXX, 3);
        assertEquals("AB型", text(a, R.id.txtKHXX));
        pick(a, R.id.relHYZK, 1);
        pick(a, R.id.relWHCD, 5);
        assertEquals("本科", text(a, R.id.txtWHCD));
        a.findViewById(R.id.btnSave).performClick();
        until(a::isFinishing);
        assertTrue(toasted(a.getString(R.string.Save_Success)));
        JsonObject row = store().table("healthProfiles").getAsJsonObject("hd-self");
        assertEquals(4, row.get("KHXX").getAsInt());
        assertEquals(2, row.get("HYZK").getAsInt());
        assertEquals(6, row.get("WHCD").getAsInt());
        // Saving the profile leaves the account's sex code as it was.
        assertEquals(2, store().table("accounts").getAsJsonObject("hd-self").get("sex").getAsInt());
    }
}
