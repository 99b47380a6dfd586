/*
 * Seeds the store with assessment rows and their report pages. It then follows a member from the
 * health record's subhealthy entry, through the assessment history, to a report and its image
 * viewer. page writes the page text to a file as well as a media row, so the test can later
 * download a page and compare bytes. The second test sends a report push for an assessment owned
 * by another login and expects a toast and no further screen.
 */
package wxga.lanroren.cn.modules.subhealthy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.gallery.ViewIMGAty;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.modules.health_record.HealthRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class AssessmentHistoryTest {

    /** A report page kept on the media channel, as the assessment left it. */
    private static String page(String login, String text) throws Exception {
        // One fresh media id names both the row and the file: with id 5 they would be page5.png
        // and media-5 in the store's files directory.
        String id = store().nextId("media");
        JsonObject media = new JsonObject();
        media.addProperty("name", "page" + id + ".png");
        media.addProperty("login", login);
        store().table("media").add(id, media);
        Files.write(new File(store().files(), "media-" + id).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /**
     * CLBZ decides how the history treats a row: here 3 opens a report and 2 is called unfinished.
     * PAGES keeps the media ids in the order given, which fixes the order the viewer receives them
     * in.
     */
    private static String assessment(String login, String time, int clbz, String... pages) {
        JsonObject row = new JsonObject();
        row.addProperty("login", login);
        row.addProperty("PGLB", "61");
        row.addProperty("PGSJ", time);
        row.addProperty("PGGY", "轻度亚健康");
        row.addProperty("JGBZ", "2");
        row.addProperty("XCSJ", time);
        row.addProperty("CLBZ", clbz);
        JsonArray p = new JsonArray();
        for (String id : pages) p.add(id);
        row.add("PAGES", p);
        String id = store().nextId("assessments");
        store().table("assessments").add(id, row);
        return id;
    }

    @Test
    public void theHistoryOpensAReportsPagesFromTheFileChannel() throws Exception {
        logIn("hd-assess");
        // The two page calls run before assessment allocates its own id, so the media rows exist
        // when the row names them. lsid is used only in the final non-empty check.
        String lsid = assessment("hd-assess", "2018-05-02 10:00:00", 3, page("hd-assess", "page one"), page("hd-assess", "page two"));
        assessment("hd-assess", "2018-06-01 09:00:00", 2);

        // reached from the health record
        HealthRecordActivity record = show(Robolectric.buildActivity(HealthRecordActivity.class));
        record.findViewById(R.id.rlSubhealthy).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        assertEquals("61", intent.getStringExtra("PGLB"));

        AssessmentHistoryActivity history = show(Robolectric.buildActivity(AssessmentHistoryActivity.class, intent));
        ListView list = history.findViewById(R.id.lvAssessHistory);
        // Both rows belong to the logged-in member, so the list settles at two.
        until(() -> list.getAdapter().getCount() == 2);
        // Position 0 is the later row, so the newest comes first and its time is cut to the day.
        // Its txtPGJG shows PGGY_Empty even though the row carries a PGGY text.
        assertEquals("2018-06-01", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPGSJ)).getText().toString());
        assertEquals(history.getString(R.string.PGGY_Empty),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPGJG)).getText().toString());

        // an unfinished one only says so
        list.performItemClick(null, 0, 0);
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(history.getString(R.string.Assessment_UnComplete),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // a finished one opens its report by the action of its kind
        list.performItemClick(null, 1, 1);
        Intent report = shadowOf(history).getNextStartedActivity();
        // The action ends in the row's PGLB, 61, and the package manager resolves it rather than
        // the intent naming a class.
        assertEquals("wxga.lanroren.cn.me.Assessment61", report.getAction());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(report, 0);
        assertEquals(BioAgeReportActivity.class.getName(), target.activityInfo.name);
        // Naming the resolved class makes the intent explicit before Robolectric builds the report
        // from it.
        report.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);

        // the report's pages (3314) go to the image viewer; each page downloads from the service
        BioAgeReportActivity bio = Robolectric.buildActivity(BioAgeReportActivity.class, report).setup().get();
        // The report finishes once it has passed its pages on, so finishing is the signal to read
        // the intent it started.
        until(bio::isFinishing);
        Intent viewer = shadowOf(bio).getNextStartedActivity();
        assertEquals(ViewIMGAty.class.getName(), viewer.getComponent().getClassName());
        String[] pages = viewer.getStringArrayExtra("UrlPath");
        assertEquals(2, pages.length);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bioage/");
        cache.mkdirs();
        AtomicBoolean got = new AtomicBoolean();
        // This downloads the second page into cache as p2. Failure throws, and success sets got,
        // which until polls.
        SFAccessQueue.getInstance().setOnGetFile(bio, cache.getPath() + "/", "p2", pages[1], true, true, new ISFDataListener() {
            public void onSuccess(Object o) {
                got.set(true);
            }

            public void onFailure(int code, String message) {
                throw new AssertionError(message);
            }
        });
        until(got::get);
        // The bytes match what page wrote for the second page, so pages[1] leads back to that
        // media file.
        assertArrayEquals("page two".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(cache, "p2").toPath()));
        assertTrue(lsid.length() > 0);
    }

    @Test
    public void anotherMembersReportIsRefused() {
        logIn("hd-assess-other");
        String lsid = assessment("hd-assess-owner", "2018-05-02 10:00:00", 3);
        // The PGID belongs to hd-assess-owner while hd-assess-other is logged in.
        Intent push = new Intent("wxga.lanroren.cn.notify.BioAgeReport").putExtra("PGID", lsid)
                .setClassName(RuntimeEnvironment.getApplication(), BioAgeReportActivity.class.getName());
        BioAgeReportActivity bio = Robolectric.buildActivity(BioAgeReportActivity.class, push).setup().get();
        until(() -> toasted("没有该评估报告"));
        assertEquals(null, shadowOf(bio).getNextStartedActivity());
    }
}
