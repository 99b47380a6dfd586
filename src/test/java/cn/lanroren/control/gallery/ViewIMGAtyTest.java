/*
 * Checks that the image viewer screen pages through pictures fetched from the media URL. The test
 * starts StandInService and logs in through two JSON calls to get a session guid. It then uploads
 * two blank PNGs of different sizes and starts ViewIMGAty with their URLs. Each picture is told
 * apart by the bitmap size on its page, and the page label is read before and after moving to the
 * second page.
 */
package cn.lanroren.control.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.R;
import standin.AccountMethods;
import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ViewIMGAtyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sends one request string through the shared SFAccessQueue and blocks on the Reply until it
     * holds an answer. It returns that answer's data, which callers cast to JSONObject.
     */
    private Object call(String request) {
        Reply reply = new Reply();
        SFAccessQueue.getInstance().setOnJsonCall(context, request, "", true, true, reply);
        return reply.await().data;
    }

    /**
     * Encodes an all-black width by height RGB picture as PNG in memory and saves it for the given
     * session guid. It returns the "Value" field of the answer, which is the id later put in the
     * media URL.
     */
    private String upload(String guid, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        Reply saved = new Reply();
        SFAccessQueue.getInstance().setOnSaveImage(context, "guid=" + guid + "&ext=png", true, true, png.toByteArray(), saved);
        return ((JSONObject) saved.await().data).getString("Value");
    }

    /** Sizes of the pictures that the pager's pages show, as "w x h". */
    private static Set<String> shownSizes(ViewPager pager) {
        // A page counts only when its image view holds a BitmapDrawable, so pages still loading
        // add nothing.
        Set<String> sizes = new TreeSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable d = ((ZoomImageView) pager.getChildAt(i).findViewById(R.id.zoom_image_view)).getDrawable();
            if (d instanceof BitmapDrawable)
                sizes.add(((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight());
        }
        return sizes;
    }

    @Test
    public void pagesThroughImagesLoadedFromTheMediaHandler() throws Exception {
        StandInService.start();
        JSONObject start = (JSONObject) call("method=1000&sOrgSN=" + AccountMethods.FWSN + "&format=json");
        // The password is an SHA of the authcode, YZSN and the dash-free SHA of the plain
        // password, with the dashes stripped again. It must match what the login call with method
        // 1101 checks.
        String password = SFEncryptionUtil.SHA(start.getString("authcode") + AccountMethods.YZSN
                + SFEncryptionUtil.SHA("wxga2018").replace("-", "")).replace("-", "");
        String guid = ((JSONObject) call("method=1101&sLoginID=" + start.getString("loginid")
                + "&iVer=2&sSBXH=x&sSBTZ=y&sUserName=lina&sPassword=" + password + "&format=json")).getString("guid");
        // 30x20 and 40x10 differ, so each page's bitmap shows which upload it came from.
        String first = upload(guid, 30, 20), second = upload(guid, 40, 10);

        Intent intent = new Intent(context, ViewIMGAty.class);
        intent.putExtra("Guid", guid);
        intent.putExtra("UrlPath", new String[]{Constant.Media_URL + "?id=" + first, Constant.Media_URL + "?id=" + second});
        intent.putExtra("ImageIndex", 0);
        ViewIMGAty activity = Robolectric.buildActivity(ViewIMGAty.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TextView pageText = activity.findViewById(R.id.page_text);

        assertEquals("1/2", pageText.getText().toString());
        // Both pages are compared, so this waits until both page views exist and each has its
        // image.
        Reply.until(() -> shownSizes(pager).size() == 2);
        assertEquals(Set.of("30x20", "40x10"), shownSizes(pager));

        pager.setCurrentItem(1);
        // Running the main looper lets the page change reach the label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", pageText.getText().toString());
    }
}
