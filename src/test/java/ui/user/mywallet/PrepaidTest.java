/*
 * Tests topping up the balance through Prepaid. The UnionPay and WeChat entry points answer
 * "cancelled" until answerPaid(true) is called. So each test first sees an unpaid attempt leave
 * the balance at 0.00, and then sees the same flow credit the money. fromBalance reaches Prepaid
 * the way a user does, through Balance's amount popup. The other tests launch Prepaid directly
 * with a money extra.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sharedpraking.R;
import com.example.sharedpraking.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;
import support.Wallet;
import util.BASE64Util;

public class PrepaidTest extends AppTest {

	/**
	 * Both payment answers are set through static calls, so they are reset to unpaid after every
	 * test to keep a paid answer from carrying into the next one.
	 */
	@After
	public void unpaid() {
		UPPayAssistEx.answerPaid(false);
		WXAPIFactory.answerPaid(false);
	}

	/** Balance's 充值 with the amount typed: the Prepaid it opens. */
	private static Prepaid fromBalance(String amount) {
		Balance balance = launch(Balance.class);
		waitForRequests();
		click(balance, R.id.chongzhi);
		// The amount popup is taken as the latest popup the application showed, reached through
		// Robolectric's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.etprice)).setText(amount);
		assertTrue(popup.getContentView().findViewById(R.id.tv_queding).performClick());
		// waitForStart only returns the intent Balance started, so the test checks its money extra
		// and hands it to launch to build the real Prepaid.
		Intent prepaid = waitForStart(Prepaid.class);
		assertEquals(amount, prepaid.getStringExtra("money"));
		return launch(Prepaid.class, prepaid);
	}

	@Test
	public void unionPayTopUpIsUnpaidUntilPaid() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		Prepaid prepaid = fromBalance("50");
		assertEquals("50元", text(prepaid, R.id.tv_payMoney));
		click(prepaid, R.id.rb_bankcard);
		click(prepaid, R.id.btn_confirm);
		waitForRequests();
		// answer feeds the PayActivity result back to the Prepaid screen; while answerPaid is
		// false that result is a cancel, so the dialog shows and the balance stays 0.00.
		answer(prepaid, waitForStart(PayActivity.class), PayActivity.class);
		assertTrue(dialogShows("用户取消了支付"));
		assertEquals("0.00", Wallet.overage(phone));

		// The same confirm and answer steps now credit 50.00, toast success and finish the screen.
		UPPayAssistEx.answerPaid(true);
		click(prepaid, R.id.btn_confirm);
		waitForRequests();
		answer(prepaid, waitForStart(PayActivity.class), PayActivity.class);
		waitForToast("充值成功");
		assertTrue(prepaid.isFinishing());
		assertEquals("50.00", Wallet.overage(phone));
	}

	@Test
	public void weChatTopUpIsUnpaidUntilPaid() throws Exception {
		String phone = login(newPhone());
		// WeChat is the selection when no radio is clicked, so it must be installed; without it
		// confirm only shows the install toast, as offersOnlyWhatCanPay checks.
		Wallet.installWeChat();
		Prepaid prepaid = launch(Prepaid.class, new Intent().putExtra("money", "30"));
		click(prepaid, R.id.btn_confirm);
		waitForRequests();
		launch(WXPayEntryActivity.class, waitForStart(WXPayEntryActivity.class));
		waitForToast("您已取消了订单支付。");
		assertEquals("0.00", Wallet.overage(phone));

		WXAPIFactory.answerPaid(true);
		click(prepaid, R.id.btn_confirm);
		waitForRequests();
		launch(WXPayEntryActivity.class, waitForStart(WXPayEntryActivity.class));
		waitForToast("充值成功");
		assertTrue(ShadowToast.showedToast("您已成功充值30元。"));
		assertEquals("30.00", Wallet.overage(phone));
	}

	@Test
	public void aFailedOrderLeavesNoProgressDialog() throws Exception {
		login(newPhone());
		Prepaid prepaid = launch(Prepaid.class, new Intent().putExtra("money", "30"));
		click(prepaid, R.id.rb_bankcard);
		// Every request now fails, which the screen reports with the network toast.
		answerEvery(null);
		click(prepaid, R.id.btn_confirm);
		waitForToast("请连接网络");
		assertFalse(progressShows());
		answerEvery("fen-ge-fu维护中");
		click(prepaid, R.id.btn_confirm);
		waitForToast("服务器维护中");
		assertFalse(progressShows());
		// Even a well-formed reply with code 0 fails here, since its tn is empty; each of the
		// three failures must leave no progress dialog behind.
		answerEvery(BASE64Util.encryptBASE64("{\"code\":\"0\",\"object\":{\"tn\":\"\",\"orderNo\":\"OD1\"}}"));
		click(prepaid, R.id.btn_confirm);
		idleFor(0);
		assertTrue(dialogShows("网络连接失败,请重试!"));
		assertFalse(progressShows());
	}

	@Test
	public void offersOnlyWhatCanPay() throws Exception {
		login(newPhone());
		Prepaid prepaid = launch(Prepaid.class, new Intent().putExtra("money", "30"));
		click(prepaid, R.id.btn_confirm);
		waitForToast("请先安装微信,才能进行微信支付。");
		click(prepaid, R.id.layout_alipay);
		click(prepaid, R.id.btn_confirm);
		waitForToast("暂未开通支付宝支付，敬请期待。");
		// Neither the missing-WeChat path nor the Alipay path starts any screen.
		assertEquals(null, nextStarted());
	}
}
