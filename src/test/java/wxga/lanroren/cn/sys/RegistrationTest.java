/*
 * Walks a new member through registration end to end and checks what reaches the service store at
 * each step. Each screen is built from the intent its predecessor started, so extras pass along
 * the path: log-in, RegActivity, Regguide2Activity for photo and nickname, Regguide3Activity for
 * sex, birthday and body data, then MainActivity. The camera and crop never run: the test answers
 * their results and writes the cropped file itself. The second test covers refusals. The first
 * test deletes its account at the end so that a rerun can register the same number again.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.Store;
import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** From the log-in screen: SMS code (1105), account (1106), photo and nickname, then sex, birthday, height and weight. */
	@Test
	public void aNewMemberRegistersCompletesTheGuideAndCanLogIn() throws Exception {
		Store store = Session.store();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.txtReg).performClick();
		// The register link starts RegActivity; its intent is reused to build that screen.
		Intent toReg = shadowOf(login).getNextStartedActivity();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, toReg).setup().get();

		((EditText) reg.findViewById(R.id.etPhone)).setText("13700000009");
		reg.findViewById(R.id.btnGetYZM).performClick();
		// Waits for the service to issue the code, which is then typed back from the smsCodes row.
		Reply.until(() -> store.table("smsCodes").has("13700000009"));
		((EditText) reg.findViewById(R.id.etPWD)).setText("police110");
		((EditText) reg.findViewById(R.id.etYZM)).setText(store.table("smsCodes").getAsJsonObject("13700000009").get("code").getAsString());
		// Register is enabled once the phone, password and code are all filled.
		assertTrue(reg.findViewById(R.id.btnReg).isEnabled());
		reg.findViewById(R.id.btnReg).performClick();
		Reply.until(() -> reg.isFinishing());
		Intent toGuide2 = shadowOf(reg).getNextStartedActivity();
		assertEquals(Regguide2Activity.class.getName(), toGuide2.getComponent().getClassName());
		// The new account is keyed by its mobile number.
		assertTrue(store.table("accounts").has("13700000009"));

		// photo: take a picture, the crop writes its file, the screen uploads it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// With the permissions granted and storage mounted, the take-photo path runs without
		// prompts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Regguide2Activity guide2 = Robolectric.buildActivity(Regguide2Activity.class, toGuide2).setup().get();
		guide2.findViewById(R.id.imgPhoto).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(guide2).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An empty OK result for the camera makes the screen start the crop step.
		shadowOf(guide2).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(guide2).getNextStartedActivityForResult().intent;
		// The crop's EXTRA_OUTPUT names the file that the screen later uploads, so the test
		// creates it with a 160 by 200 JPEG at quality 90.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(guide2).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload saves the photo id in preferences; the photos row under that id must belong
		// to the new login.
		Reply.until(() -> !Session.prefs().getString("photo", "").isEmpty());
		String photo = Session.prefs().getString("photo", "");
		assertEquals("13700000009", store.table("photos").getAsJsonObject(photo).get("login").getAsString());

		((EditText) guide2.findViewById(R.id.edtKHNC)).setText("小李");
		guide2.findViewById(R.id.relCommand).performClick();
		Intent toGuide3 = shadowOf(guide2).getNextStartedActivity();
		// The nickname travels to the next screen as the KHNC extra.
		assertEquals("小李", toGuide3.getStringExtra("KHNC"));

		Regguide3Activity guide3 = Robolectric.buildActivity(Regguide3Activity.class, toGuide3).setup().get();
		guide3.findViewById(R.id.swGender).performClick(); // off: female, 160 cm and 50 kg
		guide3.findViewById(R.id.lineBirth).performClick();
		// Accepts the date the picker opens with; only its format is checked.
		guide3.findViewById(R.id.btnOK).performClick();
		String birthday = ((TextView) guide3.findViewById(R.id.txtCSSJ)).getText().toString();
		assertTrue(birthday, birthday.matches("\\d{4}年\\d{2}月\\d{2}日"));
		guide3.findViewById(R.id.relCommand).performClick();
		Reply.until(() -> guide3.getString(R.string.Fill_InfoSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast, MainActivity is the next screen.
		assertEquals(MainActivity.class.getName(), Session.next(guide3));
		JsonObject account = store.table("accounts").getAsJsonObject("13700000009");
		assertEquals("小李", account.get("nickname").getAsString());
		assertEquals(2, account.get("sex").getAsInt());
		// Turns, for example, 1990年05月01日 into 1990-05-01 to compare it with the stored birthdate.
		assertEquals(birthday.replace("年", "-").replace("月", "-").replace("日", ""), account.get("birthdate").getAsString());
		JsonObject record = null;
		// Keeps the last row iterated in records; the asserts then require it to be the one
		// written for this member.
		for (Map.Entry<String, JsonElement> e : store.table("records").entrySet()) record = e.getValue().getAsJsonObject();
		assertEquals("13700000009", record.get("login").getAsString());
		assertEquals("7", record.get("SJLX").getAsString());
		assertEquals(160.0, record.get("HEI").getAsDouble(), 0.01);
		assertEquals(50.0, record.get("WEI").getAsDouble(), 0.01);
		// khxb in preferences matches the saved sex, 2 here.
		assertEquals(2, Session.prefs().getInt("khxb", 0));

		// the new account logs in with its mobile number
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) again.findViewById(R.id.etUserName)).setText("13700000009");
		((EditText) again.findViewById(R.id.etPWD)).setText("police110");
		again.findViewById(R.id.btnLogin).performClick();
		Reply.until(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(), Session.next(again));
		// Deleting the account lets the next run register 13700000009 again instead of getting
		// 该手机号码已注册.
		store.table("accounts").remove("13700000009");
	}

	@Test
	public void aWrongCodeOrAKnownNumberIsRefused() {
		Store store = Session.store();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		// Built directly, without going through the log-in screen.
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.etPhone)).setText("13800000001");
		reg.findViewById(R.id.btnGetYZM).performClick();
		// 13800000001 already belongs to an account, so the service refuses the code request.
		Reply.until(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) reg.findViewById(R.id.etPhone)).setText("13600000008");
		reg.findViewById(R.id.btnGetYZM).performClick();
		Reply.until(() -> store.table("smsCodes").has("13600000008"));
		String code = store.table("smsCodes").getAsJsonObject("13600000008").get("code").getAsString();
		((EditText) reg.findViewById(R.id.etYZM)).setText(code.equals("000000") ? "111111" : "000000");
		((EditText) reg.findViewById(R.id.etPWD)).setText("12345");
		reg.findViewById(R.id.btnReg).performClick();
		// Read at once because a 5-character password is refused on the device before any call.
		assertEquals(reg.getString(R.string.Passwordinfo), ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.etPWD)).setText("123456");
		reg.findViewById(R.id.btnReg).performClick();
		// With a valid password, the wrong code reaches the service, and its message is appended
		// to Save_Error.
		Reply.until(() -> (reg.getString(R.string.Save_Error) + ":验证码错误").equals(ShadowToast.getTextOfLatestToast()));
		// No account was created for the refused number.
		assertTrue(!store.table("accounts").has("13600000008"));
	}
}
