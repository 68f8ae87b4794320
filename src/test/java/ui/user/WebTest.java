/*
 * Launches Web with a title and a URL as extras and checks that the title bar shows the title and
 * that the WebView last loaded the given URL.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;

public class WebTest extends AppTest {

	@Test
	public void showsItsTitleAndLoadsTheUrl() {
		Web web = launch(Web.class, new Intent().putExtra("title", "享车位服务协议")
				.putExtra("url", "http://server.example/protocol.jsp"));
		assertEquals("享车位服务协议", text(web, R.id.tv_title));
		assertEquals("http://server.example/protocol.jsp",
				shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
