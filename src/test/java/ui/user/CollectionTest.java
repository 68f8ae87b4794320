/*
 * Tests Collection, the list of lots the logged-in phone has saved. The saved entry is seeded
 * through api 1017 for a lot registered under another phone. The first test checks the row, that a
 * tap opens Local on the lot, and that a confirmed long press removes the lot from both the list
 * and 1018. The second removes the saved lot with 1023 while the screen is in the background and
 * checks that the list empties when the screen resumes.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ui.main.Local;
import util.listview.XListView;

public class CollectionTest extends UserScreens {

	@Test
	public void listsSavedLotsOpensOneOnTheMapAndRemovesOne() throws Exception {
		String phone = login(newPhone());
		// The lot belongs to another fresh phone. The same body is reused to save the lot with
		// 1017 and to remove it with 1023.
		String saved = "{\"mobile\":\"" + phone + "\",\"plCode\":\"" + registerLot(newPhone(), "RQ0001", "A-101") + "\"}";
		api("1017", saved);
		Collection collection = launch(Collection.class);
		waitFor(1);
		XListView list = (XListView) collection.findViewById(R.id.xListView1);
		View row = row(list, "阳光花园停车场");
		assertNotNull(find(row, "A-101号"));
		assertNotNull(find(row, "标准车位"));

		tap(list, row);
		Intent home = waitForStart(Local.class);
		// The coordinates and rqCode are the ones the server holds for the lot's area RQ0001.
		assertEquals("116.481499", home.getStringExtra("longitude"));
		assertEquals("39.996794", home.getStringExtra("latitude"));
		assertEquals("RQ0001", home.getStringExtra("rqCode"));

		// The long press opens a confirmation dialog, and nothing is removed until its confirm
		// button is pressed.
		row.performLongClick();
		clickInDialog("确定");
		waitForRequests();
		waitForToast("已取消收藏");
		assertNull(row(list, "阳光花园停车场"));
		assertEquals(0, api("1018", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}")
				.getJSONArray("object").length());
	}

	@Test
	public void aLotRemovedOnAnotherPhoneIsGoneWhenTheListComesBack() throws Exception {
		String phone = login(newPhone());
		String saved = "{\"mobile\":\"" + phone + "\",\"plCode\":\"" + registerLot(newPhone(), "RQ0001", "A-101") + "\"}";
		api("1017", saved);
		ActivityController<Collection> screen = Robolectric.buildActivity(Collection.class).setup();
		waitFor(1);
		XListView list = (XListView) screen.get().findViewById(R.id.xListView1);
		assertNotNull(row(list, "阳光花园停车场"));
		api("1023", saved);
		screen.pause().stop().restart().resume();
		waitFor(1);
		// The reload finds nothing and says so with the no-more-data toast.
		waitForToast("已经没有数据了。");
		assertNull(find(list, "阳光花园停车场")); // the rows as shown, not laid out again
	}
}
