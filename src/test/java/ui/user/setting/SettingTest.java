/*
 * Tests the rows and the logout button of the Setting screen. tapRow clicks a list row by its
 * text, and saved reads one value from a SharedPreferences file. The tests cover an update
 * download and its progress notification, the up-to-date toast and logout. They also check the
 * rows that open the agreement, the guides, About and Feedback, and the hotline dial.
 */
package ui.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.sharedpraking.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import application.SharedPrakingApplication;
import standin.StandInServer;
import support.AppTest;
import ui.login.Guide;
import ui.login.Login;
import ui.login.Splash;
import ui.main.Local;
import ui.main.Person;
import ui.user.Web;
import util.SharePerefenceUtils;

public class SettingTest extends AppTest {

	/** Taps the row of Setting's list that shows this text. */
	private static void tapRow(Setting setting, String row) {
		clickRow((ListView) setting.findViewById(R.id.listView1), row, false);
	}

	private static String saved(String file, String key) {
		return (String) SharePerefenceUtils.getBySp(RuntimeEnvironment.getApplication(), file, key).get(key);
	}

	@Test
	public void anUpdateIsDownloadedWithItsProgressAndRefusedUnsigned() {
		Setting setting = launch(Setting.class);
		tapRow(setting, "版本更新");
		waitForRequests();
		assertTrue(dialogShows("是否更新版本"));
		clickInDialog("确定");
		// The download runs to its end but the package fails its check, and the test then checks
		// that no apk file is left on storage.
		waitForToast("更新包校验失败");

		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Applies the RemoteViews of the notification with id 12345 into a view, so its text and
		// bar can be read.
		View progress = shadowOf(manager).getNotification(12345).contentView.apply(app, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.textView1)).getText().toString());
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressBar1);
		assertEquals(bar.getMax(), bar.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SharePark/upgrade/ShareParking.apk").exists());
	}

	@Test
	public void withNoNewerVersionTheServersMessageToasts() {
		String offered = StandInServer.settings.getProperty("version");
		// Offering the app's own version makes the server report nothing newer; the finally block
		// restores the offered version for later tests.
		StandInServer.settings.setProperty("version", SharedPrakingApplication.Version);
		try {
			tapRow(launch(Setting.class), "版本更新");
			waitForToast("已是最新版本");
		} finally {
			StandInServer.settings.setProperty("version", offered);
		}
	}

	@Test
	public void logoutClosesTheUserScreensAndLeadsToLogin() throws Exception {
		// Before login, Splash goes to Guide; after logout the same Splash leads to Login.
		launch(Splash.class);
		waitForStart(Guide.class);
		String phone = login(newPhone());
		// an uploaded avatar (any bytes), which Person caches, and the picture Userdata keeps
		api("1049", "{\"mobile\":\"" + phone + "\",\"photoimage\":\"AAEC\",\"photoimageName\":\"exchange.png\"}");
		SharePerefenceUtils.saveBySp(RuntimeEnvironment.getApplication(), "headimage",
				Map.of("image", "/sdcard/PhotoPic/hi.jpg", "num", "1"));
		Local local = launch(Local.class);
		Person person = launch(Person.class);
		idleFor(1);
		waitForRequests();
		// Opening Person cached the avatar in hdimage, so the empty value checked after logout
		// shows that logout cleared it.
		assertFalse(saved("hdimage", "image").isEmpty());
		Setting setting = launch(Setting.class);
		// The button finishes Setting and also the Local and Person screens opened before it, and
		// clears the stored phone and both images.
		click(setting, R.id.button1);
		assertTrue(setting.isFinishing());
		assertTrue(person.isFinishing());
		assertTrue(local.isFinishing());
		assertEquals("", saved("parkinglogin", "phone"));
		assertEquals("", saved("hdimage", "image"));
		assertEquals("", saved("headimage", "image"));

		launch(Splash.class, waitForStart(Splash.class));
		waitForStart(Login.class);
	}

	@Test
	public void theOtherRowsOpenAgreementGuidesAboutAndFeedback() {
		Setting setting = launch(Setting.class);
		tapRow(setting, "服务协议");
		Intent agreement = waitForStart(Web.class);
		assertEquals("享车位服务协议", agreement.getStringExtra("title"));
		assertEquals("http://api.example/protocol.jsp", agreement.getStringExtra("url"));

		// Each guide row holds the row title, then two pairs of page title and URL tail.
		String[][] guides = { { "使用指南-车位管理", "绑定我的车位", "carportBound", "添加亲情车号", "carportCreate" },
				{ "使用指南-错时停车", "错时停车-使用方法介绍", "parkMethod", "错时停车-使用规则介绍", "parkRule" },
				{ "使用指南-出租方", "出租方-使用方法介绍", "hireMethod", "出租方-使用规则介绍", "hireRule" } };
		for (String[] guide : guides) {
			tapRow(setting, guide[0]);
			UseguideActivity pages = launch(UseguideActivity.class, waitForStart(UseguideActivity.class));
			assertEquals(guide[0], text(pages, R.id.tv_title));
			// row takes 1 and 3, the page titles, and row + 1 gives the URL tail; for example,
			// 绑定我的车位 opens .../center/carportBound.
			for (int row = 1; row < 5; row += 2) {
				clickRow((ListView) pages.findViewById(R.id.listView1), guide[row], false);
				Intent page = waitForStart(Web.class);
				assertEquals(guide[row], page.getStringExtra("title"));
				assertEquals("http://api.example/wechat/center/" + guide[row + 1], page.getStringExtra("url"));
			}
		}

		tapRow(setting, "关于我们");
		About about = launch(About.class, waitForStart(About.class));
		assertEquals("当前版本号：V 1.0", text(about, R.id.textView5));
		tapRow(setting, "意见反馈");
		waitForStart(Feedback.class);
		tapRow(setting, "热线帮助");
		// The hotline row starts a dial intent rather than an app screen.
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
	}
}
