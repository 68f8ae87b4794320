/*
 * Tests the payment screen for one two-hour rental of a released lot, paid from the wallet, by
 * UnionPay card or by WeChat. Each test releases a lot, opens PayOnline with the intent the home
 * screen sends, and follows the chosen payment out to its password or payment screen and back.
 * Success is judged on the server: held() asks whether the release is still free for the span, and
 * the wallets of renter and owner are read back. The UnionPay and WeChat answers are set through
 * static calls on their entry points, and unpaid() resets both after every test.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.sharedpraking.R;
import com.example.sharedpraking.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;
import support.Wallet;
import ui.user.mywallet.Balance;
import ui.user.mywallet.IncomeSpending;
import ui.user.mywallet.Setpassword;
import util.BASE64Util;

public class PayOnlineTest extends AppTest {
	/**
	 * The lot's place, which a successful payment hands to Local for navigation.
	 */
	private static final String LONGITUDE = "116.481499", LATITUDE = "39.996794";

	@After
	public void unpaid() {
		// The paid answer is set through static calls, so it is reset after each test to stop a
		// paid answer carrying into the next one.
		UPPayAssistEx.answerPaid(false);
		WXAPIFactory.answerPaid(false);
	}

	/** PayOnline as the home screen opens it for two hours of the release. */
	private static ActivityController<PayOnline> payOnline(String releaseNo) {
		// The amount is passed in ready-made: 2 hours at 8 gives 16.00, and the screen shows it as
		// given.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOnline.class).putExtra("releaseNo", releaseNo)
				.putExtra("rentalStart", Wallet.START).putExtra("rentalEnd", Wallet.END).putExtra("amount", "16.00")
				.putExtra("carNo", "京A12345").putExtra("latitude", LATITUDE).putExtra("longitude", LONGITUDE)
				.putExtra("title", "阳光花园A-101");
		ActivityController<PayOnline> screen = Robolectric.buildActivity(PayOnline.class, intent).setup();
		waitForRequests();
		return screen;
	}

	/** A logged-in renter with a pay password and money in the wallet. */
	private static String renter(String money) throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		Wallet.topUp(phone, money);
		return phone;
	}

	private static void checkNavigation(Intent local) {
		assertEquals(LONGITUDE, local.getStringExtra("longitude"));
		assertEquals(LATITUDE, local.getStringExtra("latitude"));
		// After payment the navigation intent carries the place but an empty area code, unlike the
		// user centre's results.
		assertEquals("", local.getStringExtra("rqCode"));
	}

	/** The release is no longer free for the span (1004). */
	private static boolean held(String releaseNo) throws Exception {
		// Request 1004 lists free releases in RQ0001 for the span. The release counts as held when
		// its number is missing from that list's JSON text.
		return !api("1004", "{\"rqCode\":\"RQ0001\",\"rentalType\":\"0\",\"rentalStart\":\"" + Wallet.START
				+ "\",\"rentalEnd\":\"" + Wallet.END + "\"}").getJSONArray("object").toString().contains(releaseNo);
	}

	@Test
	public void payByWalletMakesTheOrderAndOffersNavigation() throws Exception {
		String phone = renter("100");
		String owner = newPhone();
		String releaseNo = release(owner, "A-101", "8");
		PayOnline pay = payOnline(releaseNo).get();
		assertEquals("阳光花园A-101车位租赁支付", text(pay, R.id.tv_order_title));
		assertEquals("16.00元", text(pay, R.id.tv_order_price));
		// The balance shown is the renter's wallet after the 100 top-up, before any charge.
		assertEquals("（余额：100.00元）", text(pay, R.id.tv_balance));
		click(pay, R.id.btn_confirm);
		Intent check = waitForStart(IncomeSpending.class);

		IncomeSpending password = launch(IncomeSpending.class, check);
		type(password, R.id.etphone, Wallet.PAY_PWD);
		click(password, R.id.login);
		waitForRequests();
		assertTrue(dialogShows("是否立即导航"));
		clickInDialog("确定");
		checkNavigation(waitForStart(Local.class));
		assertEquals("84.00", Wallet.overage(phone));
		// The renter pays 16.00 from 100, leaving 84.00, and the same 16.00 reaches the owner's
		// wallet.
		assertEquals("16.00", Wallet.overage(owner));
		assertTrue(held(releaseNo));
		JSONObject orders = api("1019", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}");
		assertEquals(1, orders.getJSONArray("rental").length());
	}

	@Test
	public void walletPayNeedsAPayPasswordAndEnoughMoney() throws Exception {
		String phone = login(newPhone());
		Wallet.topUp(phone, "100");
		String releaseNo = release(newPhone(), "A-101", "8");
		PayOnline pay = payOnline(releaseNo).get();
		// Without a pay password the dialog shows as soon as the screen opens, before any tap;
		// cancelling it lets a later confirm ask again.
		assertTrue(dialogShows("请先设置支付密码"));
		clickInDialog("取消");
		click(pay, R.id.btn_confirm);
		assertTrue(dialogShows("请先设置支付密码"));
		clickInDialog("确定");
		waitForStart(Setpassword.class);

		// A second renter with a password but only 10 against the 16.00 charge gets the top-up
		// dialog instead; nothing is charged and the release stays free.
		phone = renter("10");
		pay = payOnline(releaseNo).get();
		click(pay, R.id.btn_confirm);
		assertTrue(dialogShows("您的账户余额不足支付\n是否进行充值？"));
		clickInDialog("确定");
		waitForStart(Balance.class);
		assertFalse(held(releaseNo));
		assertEquals("10.00", Wallet.overage(phone));
	}

	@Test
	public void unionPayIsUnpaidUntilPaidThenMakesTheOrder() throws Exception {
		// A wallet of 0.01 shows that card payment leaves the wallet untouched: it is still 0.01
		// after paying.
		String phone = renter("0.01");
		String owner = newPhone();
		String releaseNo = release(owner, "A-101", "8");
		PayOnline pay = payOnline(releaseNo).get();
		// The card option sits under the online choice, so online must be picked first.
		click(pay, R.id.rb_online);
		click(pay, R.id.rb_bankcard);
		click(pay, R.id.btn_confirm);
		waitForRequests();
		// The UnionPay screen's answer is fed back to PayOnline; with paid set false it reports a
		// cancelled payment and no order is made.
		answer(pay, waitForStart(PayActivity.class), PayActivity.class);
		assertTrue(dialogShows("用户取消了支付"));
		assertFalse(held(releaseNo));

		UPPayAssistEx.answerPaid(true);
		click(pay, R.id.btn_confirm);
		waitForRequests();
		answer(pay, waitForStart(PayActivity.class), PayActivity.class);
		waitForRequests();
		assertTrue(dialogShows("是否立即导航"));
		clickInDialog("确定");
		checkNavigation(waitForStart(Local.class));
		assertTrue(held(releaseNo));
		assertEquals("0.01", Wallet.overage(phone));
		assertEquals("16.00", Wallet.overage(owner));
	}

	@Test
	public void theWaitForAPaymentOrderEndsWhenNoneComes() throws Exception {
		renter("0.01");
		PayOnline pay = payOnline(release(newPhone(), "A-101", "8")).get();
		click(pay, R.id.rb_online);
		click(pay, R.id.rb_bankcard);
		// A failed request, a server under maintenance, an order without a UnionPay trade number.
		for (String answer : new String[] { null, "维护fen-ge-fu维护",
				BASE64Util.encryptBASE64("{\"code\":\"0\",\"message\":\"\",\"object\":{\"tn\":\"\",\"orderNo\":\"OD1\"}}") }) {
			// Every request gets the same answer, and after idling each of the three cases must
			// leave no progress indicator showing.
			answerEvery(answer);
			click(pay, R.id.btn_confirm);
			idleFor(10);
			assertFalse(progressShows());
		}
	}

	@Test
	public void weChatIsUnpaidUntilPaidThenMakesTheOrder() throws Exception {
		renter("0.01");
		String owner = newPhone();
		String releaseNo = release(owner, "A-101", "8");
		ActivityController<PayOnline> screen = payOnline(releaseNo);
		click(screen.get(), R.id.rb_online);
		click(screen.get(), R.id.btn_confirm);
		// Without WeChat installed the online choice only toasts.
		waitForToast("请先安装微信,才能进行微信支付。");

		Wallet.installWeChat();
		screen = payOnline(releaseNo);
		click(screen.get(), R.id.rb_online);
		click(screen.get(), R.id.btn_confirm);
		waitForRequests();
		launch(WXPayEntryActivity.class, waitForStart(WXPayEntryActivity.class));
		waitForToast("您已取消了订单支付。");
		// The screen checks the WeChat outcome when it comes back into view, so it is cycled
		// through pause and resume after the WeChat entry screen has run.
		screen.pause().stop().restart().resume();
		waitForRequests();
		assertFalse(held(releaseNo));

		WXAPIFactory.answerPaid(true);
		click(screen.get(), R.id.btn_confirm);
		waitForRequests();
		launch(WXPayEntryActivity.class, waitForStart(WXPayEntryActivity.class));
		screen.pause().stop().restart().resume();
		waitForRequests();
		assertTrue(dialogShows("是否立即导航"));
		clickInDialog("确定");
		checkNavigation(waitForStart(Local.class));
		assertTrue(held(releaseNo));
		// The owner's share arrives only from the paid round; the cancelled one left the release
		// free.
		assertEquals("16.00", Wallet.overage(owner));
	}
}
