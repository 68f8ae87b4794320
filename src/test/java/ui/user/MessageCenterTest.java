/*
 * Tests MessageCenter, which shows the phone's messages in one tab and complaints about its lots
 * in the other. Server state is set up through paidOrder and the 1021 complaint call and read back
 * through 1034. A tap marks a message read and a confirmed long press deletes it, while complaint
 * rows reuse the message layout but take neither action. Two tests drive the lifecycle through a
 * controller to check that the chosen tab and server-side deletions carry through a pause and
 * resume.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.example.sharedpraking.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import util.listview.XListView;

public class MessageCenterTest extends UserScreens {

	private static JSONArray messages(String phone) throws Exception {
		// Only the first page of 15 is read, which is enough for the two messages one paid order
		// leaves.
		return api("1034", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}").getJSONArray("msg");
	}

	@Test
	public void aTapReadsAMessageAndALongPressDeletesIt() throws Exception {
		String phone = login(newPhone());
		// The logged-in phone is the renter here, and paying the order leaves it two messages. The
		// first one is read and then deleted.
		paidOrder(newPhone(), phone);
		JSONObject rented = messages(phone).getJSONObject(0);
		assertEquals(2, messages(phone).length());
		MessageCenter center = launch(MessageCenter.class);
		waitFor(1);
		XListView list = (XListView) center.findViewById(R.id.xListView1);
		View row = row(list, rented.getString("content"));
		// tv_mark is the unread marker and shows before the tap.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_mark).getVisibility());

		tap(list, row);
		waitForRequests();
		waitForToast("消息已读");
		// The row is looked up again after the tap, and the server now reports status 1 for the
		// message.
		assertEquals(View.GONE, row(list, rented.getString("content")).findViewById(R.id.tv_mark).getVisibility());
		assertEquals("1", messages(phone).getJSONObject(0).getString("status"));

		row(list, rented.getString("content")).performLongClick();
		clickInDialog("确定");
		waitForRequests();
		waitForToast("删除成功");
		assertNull(row(list, rented.getString("content")));
		assertEquals(1, messages(phone).length());
		// The message left is still unread, so the delete removed only the pressed message.
		assertEquals("0", messages(phone).getJSONObject(0).getString("status"));
	}

	/** A logged-in owner whose space was rented and then complained of: "车位被占". */
	private static String complainedOwner() throws Exception {
		String owner = login(newPhone());
		String renter = newPhone();
		// The renter of the paid order files the complaint with empty scores, and it shows on the
		// owner's complaint tab.
		api("1021", "{\"mobile\":\"" + renter + "\",\"orderNo\":\"" + paidOrder(owner, renter)
				+ "\",\"content\":\"车位被占\",\"parkingLotScore\":\"\",\"propertyScore\":\"\"}");
		return owner;
	}

	@Test
	public void aComplaintIsNeitherReadNorDeletedAsAMessage() throws Exception {
		String owner = complainedOwner();
		String before = messages(owner).toString();
		MessageCenter center = launch(MessageCenter.class);
		waitFor(1);
		XListView list = (XListView) center.findViewById(R.id.xListView1);
		row(list, "投诉"); // the messages' rows, which the complaints' rows reuse
		// layout_right switches the list to complaints.
		click(center, R.id.layout_right);
		View row = row(list, "车位被占");
		// Complaint rows leave the time empty and hide the unread marker.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_message_time)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_mark).getVisibility());

		// A tap and then a long press on the complaint row. Neither may open the delete dialog or
		// change the owner's messages, which before holds as a snapshot.
		clickRow(list, "车位被占", false);
		clickRow(list, "车位被占", true);
		waitForRequests();
		assertFalse(dialogShows("是否删除该消息？"));
		assertEquals(before, messages(owner).toString());
	}

	@Test
	public void theComplaintTabStaysShownWhenTheScreenComesBack() throws Exception {
		complainedOwner();
		ActivityController<MessageCenter> screen = Robolectric.buildActivity(MessageCenter.class).setup();
		waitFor(1);
		click(screen.get(), R.id.layout_right);
		screen.pause().stop().restart().resume();
		waitFor(1);
		XListView list = (XListView) screen.get().findViewById(R.id.xListView1);
		assertEquals(1 + 2, list.getCount()); // the complaint, with the list's header and footer
		assertNotNull(row(list, "车位被占"));
		screen.get().onRefresh(); // pulled down, as XListView calls it
		// The long wait lets the refresh's request finish. The count must stay at one complaint,
		// neither switching back to messages nor doubling rows.
		waitFor(2000);
		assertEquals(1 + 2, list.getCount());
		assertNotNull(row(list, "车位被占"));
	}

	@Test
	public void messagesDeletedOnAnotherPhoneAreGoneWhenTheScreenComesBack() throws Exception {
		String phone = login(newPhone());
		paidOrder(newPhone(), phone);
		JSONArray shown = messages(phone);
		ActivityController<MessageCenter> screen = Robolectric.buildActivity(MessageCenter.class).setup();
		waitFor(1);
		XListView list = (XListView) screen.get().findViewById(R.id.xListView1);
		String content = shown.getJSONObject(0).getString("content");
		assertNotNull(row(list, content));
		// Every shown message is deleted on the server by its messagId through 1063, so the
		// resumed screen should find none.
		for (int i = 0; i < shown.length(); i++) {
			api("1063", "{\"messagId\":\"" + shown.getJSONObject(i).getString("messagId") + "\"}");
		}
		screen.pause().stop().restart().resume();
		waitFor(1);
		waitForToast("已经没有数据了。");
		assertNull(find(list, content)); // the rows as shown, not laid out again
	}
}
