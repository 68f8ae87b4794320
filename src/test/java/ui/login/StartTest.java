/*
 * Checks Splash's routing and the Guide. The first run opens Guide, whose button shows only on the
 * last of its three pages and opens Login. Later runs open Login, or SelectPage once a login is
 * stored, and that path also keeps the share text and version the server sends.
 */
package ui.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		launch(Splash.class);
		waitForStart(Guide.class);

		Guide guide = launch(Guide.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		View button = guide.findViewById(R.id.button1);
		// The button stays hidden until the last page.
		assertEquals(View.INVISIBLE, button.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, button.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		waitForStart(Login.class);
	}

	@Test
	public void laterRunsOpenLoginOrSelectPageAndKeepTheServersTexts() throws Exception {
		launch(Splash.class);
		waitForStart(Guide.class);
		// The first run is remembered, so the second Splash skips Guide.
		launch(Splash.class);
		waitForStart(Login.class);

		login(newPhone());
		launch(Splash.class);
		waitForStart(SelectPage.class);
		waitForRequests();
		Context app = RuntimeEnvironment.getApplication();
		// The stored values must match what the server returns for 1038 and 1039.
		assertEquals(api("1038", "{\"versionNo\":\"1.0\"}").getString("message"),
				app.getSharedPreferences("share", 0).getString("shareMessage", null));
		assertEquals(api("1039", "{\"versionNo\":\"1.0\",\"type\":\"0\"}").getString("versionNo"),
				app.getSharedPreferences("updata", 0).getString("versionNo", null));
	}
}
