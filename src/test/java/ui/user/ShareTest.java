/*
 * Drives the Share screen under Robolectric. share() registers fake packages with the shadow
 * package manager, builds the activity with the invitation text as its "content" extra and brings
 * it to the visible state. tap() clicks a grid cell by its label, and sent() takes the next
 * started intent and checks it is an ACTION_SEND aimed at one package. The tests cover each of the
 * six grid targets, the toasts shown when none of the packages is installed, and the extra carried
 * by one target.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShareTest extends UserScreens {

	/** Share as Person opens it with the invitation text, on a phone with these apps (listed as Splash does). */
	private static Share share(String text, String... apps) {
		for (String app : apps) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		ActivityController<Share> controller = Robolectric.buildActivity(Share.class,
				new Intent(RuntimeEnvironment.getApplication(), Share.class).putExtra("content", text)).create();
		// Called after the packages are registered and before start(), so whatever the screen
		// reads from the package manager already includes them.
		controller.get().setApps();
		return controller.start().postCreate(null).resume().visible().get();
	}

	private static void tap(Share share, String target) {
		GridView grid = (GridView) share.findViewById(R.id.gv);
		tap(grid, row(grid, target));
		// Idling runs what the click posted to the main looper, so the started intent or toast
		// exists before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text the app handed to another app. */
	private static String sent(String app) {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(app, intent.getPackage());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharesTheInvitationToTheSixTargets() throws Exception {
		// The invitation text comes from the server (request 1038), so each target is checked
		// against the exact message.
		String text = api("1038", "{\"versionNo\":\"1.0\"}").getString("message");
		Share share = share(text, "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq");
		tap(share, "微信");
		assertEquals(text, sent("com.tencent.mm"));
		// This label goes to the same package as the tap before it, so every tap's intent has to
		// be taken in turn by sent().
		tap(share, "朋友圈");
		assertEquals(text, sent("com.tencent.mm"));
		tap(share, "新浪微博");
		assertEquals(text, sent("com.sina.weibo"));
		tap(share, "QQ");
		assertEquals(text, sent("com.tencent.mobileqq"));
		tap(share, "QQ空间");
		assertEquals(text, sent("com.tencent.mobileqq"));
		// The SMS target is checked apart from the others because it uses ACTION_VIEW with the
		// MMS/SMS type and puts the text in sms_body instead of EXTRA_TEXT.
		tap(share, "短信");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void missingAppsToastAndNothingIsSent() {
		Share share = share("邀请你一起共享车位");
		tap(share, "微信");
		waitForToast("您还未安装微信，请先安装微信。");
		tap(share, "新浪微博");
		waitForToast("微博客户端不支持 SDK分享或微博客户端未安装或微博客户端是非官方版本。");
		tap(share, "QQ空间");
		waitForToast("您还未安装QQ，请先安装QQ。");
		tap(share, "QQ");
		// No toast is awaited for this last tap, and the null shows that none of the four taps
		// started another app.
		assertNull(nextStarted());
	}

	@Test
	public void qqGetsTheDownloadLinkAsItsTarget() {
		Share share = share("邀请你一起共享车位，Share Parking 立即下载：http://parking.example/download/", "com.tencent.mobileqq");
		tap(share, "QQ");
		// targetUrl carries only the link at the end of the invitation text, the part after the
		// colon.
		assertEquals("http://parking.example/download/", nextStarted().getStringExtra("targetUrl"));
	}
}
