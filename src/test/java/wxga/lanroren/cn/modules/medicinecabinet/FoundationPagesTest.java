/*
 * Checks the medical-advice and foundation pages and the department medicine-chest lists under
 * Robolectric. opens taps a row and returns the address of the web container it starts; heading
 * fetches an address and returns the first h3 of the page served there. The tests compare both
 * with fixed texts. A body-check report is added to the store to show that the address built from
 * a tjbg message answers only with a live session. The chest test goes from the department list to
 * one department's chests, waiting for each list to load.
 */
package wxga.lanroren.cn.modules.medicinecabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.lanroren.base.util.SFUrlUtil;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.Foundation.FoundationActivity;
import wxga.lanroren.cn.modules.medical_advice.MedicalAdviceActivity;
import wxga.lanroren.cn.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class FoundationPagesTest {

    /** The address of the web container that a tap on the row opens. */
    private static String opens(Activity a, int row) {
        a.findViewById(row).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Every row checked here must start WebViewActivity; the assert fails otherwise.
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /** The heading of the page that the stand-in serves at the address (200), or null when it answers 404. */
    private static String heading(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A 404 means no page for that address and is reported as null; any other code but 200
        // fails the test.
        if (c.getResponseCode() == 404) return null;
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Only the first h3 counts, and a page without one gives an empty string, which is
            // kept apart from null.
            Matcher h = Pattern.compile("<h3>(.*?)</h3>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return h.find() ? h.group(1) : "";
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void medicalAdviceAndTheFoundationsPagesOpenInTheWebContainer() throws Exception {
        // The returned guid is the session that later builds the report address.
        String guid = logIn("hd-pages");
        MedicalAdviceActivity advice = show(Robolectric.buildActivity(MedicalAdviceActivity.class));
        assertEquals("http://www.mvyxws.com/", opens(advice, R.id.rlMedicalMicroVision));
        assertEquals("https://wx.wy.guahao.com/disease/more", opens(advice, R.id.rlCommonDiseases));
        assertEquals("https://wx.wy.guahao.com/guide/body?isHealthTest=1", opens(advice, R.id.rlHealthSelfDiagnosis));

        FoundationActivity foundation = show(Robolectric.buildActivity(FoundationActivity.class));
        assertEquals(Constant.WebRoot + "mt/wxga/policy_4.html", opens(foundation, R.id.rlFOne));
        assertEquals(Constant.WebRoot + "mt/wxga/policy_5.html", opens(foundation, R.id.rlFTwo));
        assertEquals(Constant.WebRoot + "mt/wxga/policy_7.html", opens(foundation, R.id.rlFThree));

        // the stand-in serves the foundation's pages and the health-education articles (3261's headlines)
        assertEquals("基金会章程", heading(Constant.WebRoot + "mt/wxga/policy_4.html"));
        assertEquals("值夜班后如何调整作息", heading(Constant.JKCB_Detials_URL + 3));
        // Article 3 exists and article 99 does not, so only the first has a heading.
        assertNull(heading(Constant.JKCB_Detials_URL + 99));
        assertEquals("智能问诊", heading(Constant.ZNWZ));
        assertEquals("随访方案", heading(Constant.SFFA_URL));

        // a tjbg message's address: the log-in hand-over leads a live session to the member's report
        JsonObject report = new JsonObject();
        report.addProperty("name", "2026年度体检报告");
        report.addProperty("date", "2026-11-20");
        report.addProperty("login", "hd-pages");
        String id = store().nextId("bodychecks");
        store().table("bodychecks").add(id, report);
        // The message text names the report page with TJID set to the new report's id.
        String tjbg = "url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=" + id;
        assertEquals("2026年度体检报告", heading(SFUrlUtil.DisposeURLParam(tjbg, guid)));
        // The same text built with a session string that is not logged in gets 403 instead of the
        // report.
        assertEquals(403, ((HttpURLConnection) new URL(SFUrlUtil.DisposeURLParam(tjbg, "no-session")).openConnection()).getResponseCode());
    }

    @Test
    public void theDepartmentMedicineChestsAndAChestsContacts() {
        logIn("hd-chests");
        FoundationActivity foundation = show(Robolectric.buildActivity(FoundationActivity.class));
        foundation.findViewById(R.id.rlFMedicineChest).performClick();
        Intent intent = shadowOf(foundation).getNextStartedActivity();
        assertEquals(departmentActivity.class.getName(), intent.getComponent().getClassName());

        // the departments of the code list 药箱代码 (3903) with their chests' count
        departmentActivity deps = show(Robolectric.buildActivity(departmentActivity.class, intent));
        ListView list = deps.findViewById(R.id.lvDepartment);
        // The department list fills later; two departments are expected.
        until(() -> list.getAdapter().getCount() == 2);
        // The title counts three chests in all, two of them in the first department.
        assertEquals("部门药箱(3)", ((TextView) deps.findViewById(R.id.txtTitle)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第一分局", text(first, R.id.txtDep));
        assertEquals("2", text(first, R.id.txtCount));

        // a department's chests with whom to call
        list.performItemClick(first, 0, 0);
        // The tap starts the chest list, which is titled after that department.
        Intent chestsIntent = shadowOf(deps).getNextStartedActivity();
        MegBoxListActivity chests = show(Robolectric.buildActivity(MegBoxListActivity.class, chestsIntent));
        assertEquals("第一分局药箱", ((TextView) chests.findViewById(R.id.txtTitle)).getText().toString());
        ListView boxes = chests.findViewById(R.id.lstMegBox);
        until(() -> boxes.getAdapter().getCount() == 2);
        // Row 1 is the department's second chest, carrying its contact, phone and address.
        View box = boxes.getAdapter().getView(1, null, boxes);
        assertEquals("治安大队药箱", text(box, R.id.txtDepName));
        assertEquals("刘强", text(box, R.id.txtContact));
        assertEquals("0510-81230002", text(box, R.id.txtTel));
        assertEquals("办公楼一楼105", text(box, R.id.txtAddr));
    }
}
