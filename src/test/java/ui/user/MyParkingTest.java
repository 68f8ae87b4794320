/*
 * Tests MyParking, the list of the phone's own registered lots, read back from 1016. A tap opens
 * ParkContent for the lot, the footer row opens PrivatePark to register another lot, and a
 * confirmed long press deletes a lot unless it is rented out. Each test registers its lots first
 * and then opens the list.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.example.sharedpraking.R;

import org.json.JSONArray;
import org.junit.Test;

import support.AppTest;
import ui.main.ParkContent;
import ui.main.PrivatePark;

public class MyParkingTest extends AppTest {

	private static ListView openList() {
		// The lots come from a request sent when the screen opens. The wait lets that request fill
		// the list before any rows are searched.
		ListView lots = (ListView) launch(MyParking.class).findViewById(R.id.xListView1);
		waitForRequests();
		return lots;
	}

	private static JSONArray lots(String phone) throws Exception {
		return api("1016", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"25\"}").getJSONArray("object");
	}

	@Test
	public void listsMyLotsAndOpensThem() throws Exception {
		String phone = login(newPhone());
		String plCode = registerLot(phone, "RQ0001", "A-101");
		ListView lots = openList();
		assertNotNull(find(lots, "阳光花园"));
		assertNotNull(find(lots, "A-101号车位"));
		assertNotNull(find(lots, "标准车位"));
		// Row 1 is the only lot here and row 2 is the footer, so row 0 is taken by the list's
		// header.
		clickRow(lots, 1);
		Intent details = waitForStart(ParkContent.class);
		assertEquals(plCode, details.getStringExtra("plCode"));
		assertEquals("RQ0001", details.getStringExtra("rqCode"));
		assertEquals("0", details.getStringExtra("rqType"));
		assertEquals("", details.getStringExtra("mark"));
		assertEquals("1", details.getStringExtra("releaseFlag"));

		clickRow(lots, 2); // the footer
		Intent register = waitForStart(PrivatePark.class);
		assertEquals("车位管理", register.getStringExtra("title"));
		assertEquals("MyParking", register.getStringExtra("mark"));
	}

	@Test
	public void deletesAFreeLotButNotARentedOne() throws Exception {
		String phone = login(newPhone());
		registerLot(phone, "RQ0001", "A-101");
		// rentOut puts the second lot, in area RQ0002, under a running rental. It lands in row 2,
		// with the free lot in row 1.
		rentOut(phone, registerLot(phone, "RQ0002", "B1-001"));
		ListView lots = openList();
		clickRow(lots, 2);
		// A rented lot refuses editing by tap and deletion by long press, and neither opens a
		// screen.
		waitForToast("车位正被租用中不能编辑！");
		longClickRow(lots, 2);
		clickInDialog("确定");
		waitForToast("车位正被租用中，不能删除！");
		assertNull(nextStarted());
		// Both lots remain on the server after the refusals.
		assertEquals(2, lots(phone).length());

		longClickRow(lots, 1);
		clickInDialog("确定");
		waitForToast("车位已删除");
		assertNull(find(lots, "A-101号车位"));
		JSONArray left = lots(phone);
		assertEquals(1, left.length());
		// Only the free lot A-101 was removed.
		assertEquals("B1-001", left.getJSONObject(0).getString("plNumber"));
	}
}
