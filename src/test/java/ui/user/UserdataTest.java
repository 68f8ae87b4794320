/*
 * Checks the profile screen Userdata and its edit screen Changedata against the test server. Each
 * test logs in a fresh phone, seeds the profile with request 1071, opens the screen, acts through
 * its views or popups, and reads the stored profile back with 1072 (or the photo URL with 1031).
 * userdata() treats a filled masked phone field as the sign that the profile has loaded, and
 * changedata() waits for the seeded nickname in the edit field. A result from Changedata is handed
 * to Userdata by hand with receiveResult.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.example.sharedpraking.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UserdataTest extends UserScreens {
	/**
	 * An 18-digit ID that gets a user verified; the real-name test changes only its last digit (3
	 * to 4) to get one the screen refuses.
	 */
	private static final String ID_NO = "110101199003071233";

	/** Userdata once its profile (1072) has loaded. */
	private static Userdata userdata() {
		Userdata userdata = launch(Userdata.class);
		// waitFor(1) runs the load posted with a delay at start and waits for its answer, and
		// waitUntil then covers the moment the views are filled.
		waitFor(1);
		waitUntil(() -> !text(userdata, R.id.now_phone).isEmpty());
		return userdata;
	}

	private static Changedata changedata(Intent intent) {
		Changedata changedata = launch(Changedata.class, intent);
		waitUntil(() -> text(changedata, R.id.content).equals("小张"));
		return changedata;
	}

	private static JSONObject profile(String phone) throws Exception {
		return api("1072", "{\"mobile\":\"" + phone + "\"}");
	}

	/** The popup shown last (the picker or the picture menu). */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Seeds only a nickname and sex, so name and idNo stay empty and the user starts unverified.
	 */
	private static String withNickname() throws Exception {
		String phone = login(newPhone());
		api("1071", new JSONObject().put("mobile", phone).put("nickname", "小张").put("sex", "男").toString());
		return phone;
	}

	@Test
	public void showsTheProfile() throws Exception {
		String phone = login(newPhone());
		api("1071", new JSONObject().put("mobile", phone).put("name", "张三").put("idNo", ID_NO)
				.put("nickname", "小张").put("sex", "女").toString());
		Userdata userdata = userdata();
		assertEquals("小张", text(userdata, R.id.now_name));
		assertEquals("女", text(userdata, R.id.now_gender));
		// The phone is masked keeping its first three and last four characters: for 13812345678,
		// substring(0, 3) is 138 and substring(7) is 5678, giving 138****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(userdata, R.id.now_phone));
		assertEquals("认证通过", text(userdata, R.id.now_yz_name));

		// A second user with nothing seeded is shown as unverified on a freshly opened screen.
		login(newPhone());
		assertEquals("认证未通过", text(userdata(), R.id.now_yz_name));
	}

	@Test
	public void savesANewNickname() throws Exception {
		String phone = withNickname();
		Userdata userdata = userdata();
		click(userdata, R.id.change_name);
		Intent toChange = waitForStart(Changedata.class);
		// tag 1 opens the nickname editor, and the current value travels in the extra spelled
		// messge.
		assertEquals(1, toChange.getIntExtra("tag", 0));
		assertEquals("小张", toChange.getStringExtra("messge"));

		Changedata changedata = changedata(toChange);
		type(changedata, R.id.content, "老张");
		click(changedata, R.id.btn_right);
		waitForToast("保存成功");
		assertTrue(changedata.isFinishing());
		// The finished Changedata's result code and intent are delivered to Userdata so it can
		// show the new name.
		shadowOf(userdata).receiveResult(toChange, shadowOf(changedata).getResultCode(),
				shadowOf(changedata).getResultIntent());
		assertEquals("老张", text(userdata, R.id.now_name));
		assertEquals("老张", profile(phone).getString("nickname"));
	}

	@Test
	public void verifiesTheRealNameWithAValidId() throws Exception {
		String phone = withNickname();
		click(userdata(), R.id.change_yz_name);
		Intent toVerify = waitForStart(Changedata.class);
		// tag 3 opens Changedata in its real-name mode.
		assertEquals(3, toVerify.getIntExtra("tag", 0));
		Changedata changedata = changedata(toVerify);
		assertEquals("实名认证", text(changedata, R.id.tv_title));
		type(changedata, R.id.contentname, "张三");
		type(changedata, R.id.contentid, "110101199003071234");
		click(changedata, R.id.btn_right);
		waitForToast("请输入正确的身份证号");
		// The wrong check digit is refused: the screen stays open and the stored idNo is still
		// empty.
		assertFalse(changedata.isFinishing());
		assertEquals("", profile(phone).getString("idNo"));

		type(changedata, R.id.contentid, ID_NO);
		click(changedata, R.id.btn_right);
		waitForToast("保存成功");
		assertTrue(changedata.isFinishing());
		assertEquals(ID_NO, profile(phone).getString("idNo"));
		assertEquals("张三", profile(phone).getString("name"));
		assertEquals("认证通过", text(userdata(), R.id.now_yz_name));
	}

	@Test
	public void theGenderPickerSaves() throws Exception {
		String phone = withNickname();
		Userdata userdata = userdata();
		click(userdata, R.id.change_gender);
		NumberPicker picker = (NumberPicker) popup().findViewById(R.id.numberPicker1);
		picker.setValue(1);
		// setValue does not notify the listener, so the test calls it with the old and new index
		// as a user's scroll would.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
		popup().findViewById(R.id.determine).performClick();
		waitForToast("保存成功");
		assertEquals("女", text(userdata, R.id.now_gender));
		assertEquals("女", profile(phone).getString("sex"));
		// The nickname is read back too, so saving the sex must leave the other fields untouched.
		assertEquals("小张", profile(phone).getString("nickname"));
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndShown() throws Exception {
		String phone = withNickname();
		// External storage is reported as mounted before the picture flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Userdata userdata = userdata();
		click(userdata, R.id.change_image);
		popup().findViewById(R.id.tvpic).performClick();
		IntentForResult pick = shadowOf(userdata).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// The gallery answers RESULT_OK with the registered picture's Uri.
		shadowOf(userdata).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		waitForToast("头像上传成功");
		assertNotNull(((ImageView) userdata.findViewById(R.id.now_image)).getDrawable());
		assertHasPhoto(phone);
	}

	@Test
	public void aPictureIsUploadedWhileTheProfileReloads() throws Exception {
		String phone = withNickname();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built with a controller instead of launch() so the test can drive pause, stop, restart
		// and resume itself.
		ActivityController<Userdata> screen = Robolectric.buildActivity(Userdata.class).setup();
		Userdata userdata = screen.get();
		waitFor(1);
		waitUntil(() -> !text(userdata, R.id.now_phone).isEmpty());
		click(userdata, R.id.change_image);
		popup().findViewById(R.id.tvpic).performClick();
		IntentForResult pick = shadowOf(userdata).getNextStartedActivityForResult();
		// Leaving for the gallery takes the screen through pause and stop, as a real pick would.
		screen.pause().stop();

		// Back from the gallery, the upload (1049) and the reload (1072) are both sent before either runs.
		List<Runnable> sent = new ArrayList<Runnable>();
		// Until the forEach below, each AsyncTask submitted lands in this list instead of running.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		screen.restart().start();
		shadowOf(userdata).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		screen.resume();
		// Resuming after the result queues the upload first; idleFor(1) then runs the delayed
		// reload, whose task joins the list.
		idleFor(1);
		// Replays the captured tasks on the real pool in the order they were submitted.
		sent.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		waitForToast("头像上传成功");
		assertHasPhoto(phone);
	}

	/** A picture in the gallery. */
	private static Uri picture() {
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// A 120×90 JPEG at quality 90 gives the resolver real image bytes to read.
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Registering the stream with the shadow resolver makes opening this Uri return those
		// bytes.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(picture.toByteArray()));
		return uri;
	}

	private static void assertHasPhoto(String phone) throws Exception {
		String url = api("1031", "{\"mobile\":\"" + phone + "\"}").getJSONObject("object").getString("photoImage");
		// Fetches the stored photo URL; a non-empty body shows the upload reached the server.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
