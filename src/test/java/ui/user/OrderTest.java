/*
 * Tests Order, the two-tab list of the phone's rentals (left) and its lots' income (right), and
 * OrderContent, the details each row opens with a mark naming the tab. Orders are made through
 * paidOrder, release and pay, whose day offset and hours set the span a row shows. For example,
 * pay(renter, releaseNo, -1, 9, 11) shows as yesterday 09:00:00 to 11:00:00. The tests cover the
 * details on each side, paging, the reload on returning from details, deleting only finished
 * orders, and details for an unknown order.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.example.sharedpraking.R;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import util.listview.XListView;

public class OrderTest extends UserScreens {

	private static Order orders() {
		Order order = launch(Order.class);
		waitFor(1);
		return order;
	}

	private static XListView list(Order order) {
		return (XListView) order.findViewById(R.id.xListView1);
	}

	private static JSONObject myOrders(String phone) throws Exception {
		return api("1019", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}");
	}

	@Test
	public void listsRentalsAndIncomeAndOpensTheDetails() throws Exception {
		String owner = newPhone();
		String orderNo = paidOrder(owner, login(newPhone()));
		Order order = orders();
		View row = row(list(order), "A-101号车位");
		assertNotNull(find(row, "阳光花园"));
		String yesterday = LocalDate.now().minusDays(1).toString();
		// The paid order's span reads yesterday 09:00 to 11:00.
		assertNotNull(find(row, yesterday + " 09:00:00 - " + yesterday + " 11:00:00"));
		row.performClick();
		Intent details = waitForStart(OrderContent.class);
		assertEquals("left", details.getStringExtra("mark"));
		assertEquals(orderNo, details.getStringExtra("orderNo"));

		OrderContent content = launch(OrderContent.class, details);
		waitForRequests();
		assertEquals("成功支付", text(content, R.id.tv_content));
		assertEquals("A-101号车位", text(content, R.id.tv_plNumber));
		assertEquals("阳光花园", text(content, R.id.tv_address));
		assertEquals("5元/时", text(content, R.id.tv_unitPrice));
		assertEquals("共计2小时", text(content, R.id.tv_surplusTime));
		// A price of 5 per hour for 2 hours gives the amount 10.00.
		assertEquals("10.00", text(content, R.id.tv_amount));

		// the owner finds the income under the right tab
		login(owner);
		order = orders();
		click(order, R.id.layout_right);
		row(list(order), "A-101号车位").performClick();
		details = waitForStart(OrderContent.class);
		assertEquals("right", details.getStringExtra("mark"));
		content = launch(OrderContent.class, details);
		waitForRequests();
		assertEquals("车位收入", text(content, R.id.tv_content));
		// On the income side the rating button is hidden.
		assertEquals(View.GONE, content.findViewById(R.id.btn_score).getVisibility());
	}

	@Test
	public void loadsTheNextPage() throws Exception {
		String renter = login(newPhone());
		String releaseNo = release(newPhone(), "A-101", "5");
		// This makes sixteen one-hour orders yesterday, from 00:00–01:00 up to 15:00–16:00. They
		// are listed newest first, so the first page ends before the 00:00 order.
		for (int hour = 0; hour < 16; hour++) {
			pay(renter, releaseNo, -1, hour, hour + 1);
		}
		ActivityController<Order> screen = Robolectric.buildActivity(Order.class).setup();
		waitFor(1);
		Order order = screen.get();
		String day = LocalDate.now().minusDays(1).toString();
		assertNotNull(row(list(order), day + " 15:00:00 - " + day + " 16:00:00"));
		assertNull(row(list(order), day + " 00:00:00 - " + day + " 01:00:00"));
		// Tapping the footer asks for the next page, and the long wait lets that request finish.
		click(order, R.id.xlistview_footer_content);
		waitFor(2000);
		assertNotNull(row(list(order), day + " 00:00:00 - " + day + " 01:00:00"));

		// Back from an order's details the list starts again from its first page, each row once.
		row(list(order), day + " 15:00:00 - " + day + " 16:00:00").performClick();
		waitForStart(OrderContent.class);
		screen.pause().stop();
		// The restart and resume stand for coming back from the details screen.
		screen.restart().resume();
		waitFor(1);
		// Only the first page's 15 rows remain, each shown once. Sixteen or more would mean the
		// second page or a repeat of the first had survived the reload.
		assertEquals(15 + 2, list(order).getCount()); // with the list's header and footer
	}

	@Test
	public void longPressDeletesAFinishedOrderOnly() throws Exception {
		String renter = login(newPhone());
		String releaseNo = release(newPhone(), "A-101", "5");
		pay(renter, releaseNo, -1, 9, 11);
		// The second order is for tomorrow at the same hours, so it has not finished.
		pay(renter, releaseNo, 1, 9, 11);
		Order order = orders();
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// With true, clickRow long-presses the row, which brings up the delete dialog instead of
		// the details.
		clickRow(list(order), tomorrow + " 09:00:00 - " + tomorrow + " 11:00:00", true);
		assertNull(nextStarted()); // the long press opens no details
		clickInDialog("确定");
		waitForRequests();
		waitForToast("订单未结束，不能删除");
		assertNotNull(row(list(order), tomorrow + " 09:00:00 - " + tomorrow + " 11:00:00"));

		String yesterday = LocalDate.now().minusDays(1).toString();
		row(list(order), yesterday + " 09:00:00 - " + yesterday + " 11:00:00").performLongClick();
		clickInDialog("确定");
		waitForRequests();
		waitForToast("删除成功");
		assertNull(row(list(order), yesterday + " 09:00:00 - " + yesterday + " 11:00:00"));
		// Only tomorrow's rental remains under rental in the 1019 reply.
		assertEquals(1, myOrders(renter).getJSONArray("rental").length());
	}

	@Test
	public void anUnknownOrderClosesTheDetails() throws Exception {
		login(newPhone());
		// OD-none is an order number the server does not hold. The details screen shows the
		// server's answer and closes.
		OrderContent content = launch(OrderContent.class, new Intent().putExtra("mark", "left").putExtra("orderNo", "OD-none"));
		waitForRequests();
		waitForToast("订单不存在");
		assertTrue(content.isFinishing());
	}
}
