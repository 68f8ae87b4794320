/*
 * Tests the top-up records screen, whose rows can be paid again or deleted. Unpaid orders come
 * from request 1014, where payType 1 leads to the UnionPay PayActivity and payType 2 to the WeChat
 * pay entry. UPPayAssistEx.answerPaid and WXAPIFactory.answerPaid decide whether the next payment
 * reports success, and the @After method sets both back to false so a paid answer does not carry
 * into the next test.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.sharedpraking.R;
import com.example.sharedpraking.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;
import support.Wallet;
import util.BASE64Util;
import util.listview.XListView;

public class ChongzrecordTest extends AppTest {

	@After
	public void unpaid() {
		UPPayAssistEx.answerPaid(false);
		WXAPIFactory.answerPaid(false);
	}

	/** Opens the records and waits for the list (1044). */
	private static XListView records() {
		XListView list = launch(Chongzrecord.class).findViewById(R.id.xListView1);
		idleFor(1);
		waitForRequests();
		return list;
	}

	private static String order(String phone, String amount, String payType) throws Exception {
		// Creates an unpaid top-up order of the given amount and pay type and returns its orderNo.
		return api("1014", "{\"mobile\":\"" + phone + "\",\"cardNo\":\"\",\"amount\":\"" + amount + "\",\"payType\":\""
				+ payType + "\"}").getJSONObject("object").getString("orderNo");
	}

	@Test
	public void anUnpaidTopUpIsPaidAgainAndARecordDeleted() throws Exception {
		String phone = login(newPhone());
		order(phone, "20", "1");
		// A paid 10 next to the unpaid 20, so the list holds one row of each kind.
		Wallet.topUp(phone, "10");
		XListView list = records();
		// The list's context is the activity that answer() delivers the payment result to.
		Chongzrecord screen = (Chongzrecord) list.getContext();
		clickRow(list, "20.00元", false);
		waitForRequests();
		// answerPaid is still false, so the payment reports a cancel and a dialog says so.
		answer(screen, waitForStart(PayActivity.class), PayActivity.class);
		assertTrue(dialogShows("用户取消了支付"));
		UPPayAssistEx.answerPaid(true);
		clickRow(list, "20.00元", false);
		waitForRequests();
		answer(screen, waitForStart(PayActivity.class), PayActivity.class);
		waitForToast("充值成功");
		// 10 from the earlier top-up plus the 20 paid now gives 30.00.
		assertEquals("30.00", Wallet.overage(phone));

		list = records();
		clickRow(list, "10.00元", true);
		clickInDialog("确定");
		waitForToast("删除成功");
		// populateItems refreshes the shadow's rows so the search sees the adapter as it is now.
		shadowOf(list).populateItems();
		assertNull(shadowOf(list).findItemContainingText("10.00元"));
		// Only the 20 record is left on the server.
		assertEquals(1, api("1044", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}")
				.getJSONArray("object").length());
	}

	@Test
	public void aFailedPaymentOrderLeavesNoProgressDialog() throws Exception {
		order(login(newPhone()), "20", "1");
		XListView list = records();
		// Every request now gets the given answer: null, then a maintenance text, then an encoded
		// success with an empty tn.
		answerEvery(null);
		clickRow(list, "20.00元", false);
		waitForToast("请连接网络");
		// Each failure must also close the progress dialog opened for the order request.
		assertFalse(progressShows());
		answerEvery("fen-ge-fu维护中");
		clickRow(list, "20.00元", false);
		waitForToast("服务器维护中");
		assertFalse(progressShows());
		answerEvery(BASE64Util.encryptBASE64("{\"code\":\"0\",\"object\":{\"tn\":\"\"}}"));
		clickRow(list, "20.00元", false);
		// An empty tn in a successful reply ends in the retry dialog instead of the pay screen.
		assertTrue(dialogShows("网络连接失败,请重试!"));
		assertFalse(progressShows());
	}

	@Test
	public void anUnpaidWeChatTopUpIsPaidAgain() throws Exception {
		String phone = login(newPhone());
		order(phone, "20", "2");
		WXAPIFactory.answerPaid(true);
		clickRow(records(), "20.00元", false);
		waitForRequests();
		// The pay entry activity is launched with the intent the screen started, which is where
		// the payment answer arrives.
		launch(WXPayEntryActivity.class, waitForStart(WXPayEntryActivity.class));
		waitForToast("充值成功");
		// showedToast searches every toast shown, so it finds the amount message next to the
		// success toast.
		assertTrue(ShadowToast.showedToast("您已成功充值20元。"));
		assertEquals("20.00", Wallet.overage(phone));
	}

	@Test
	public void paidAndFailedTopUpsAreNotPaidAgain() throws Exception {
		String phone = login(newPhone());
		Wallet.topUp(phone, "10");
		// backCode 2 through request 1050 closes the 5 order as failed, while the 10 is paid;
		// neither row may start a payment.
		api("1050", "{\"mobile\":\"" + phone + "\",\"orderNo\":\"" + order(phone, "5", "1")
				+ "\",\"backCode\":2,\"orderType\":\"1\"}");
		XListView list = records();
		clickRow(list, "10.00元", false);
		waitForToast("此订单已支付过，无需重复支付。");
		clickRow(list, "5.00元", false);
		waitForToast("此订单已失效，请重新充值。");
		assertNull(nextStarted());
	}
}
