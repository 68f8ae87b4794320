/*
 * Tests the withdrawal flow of Balance from start to finish. Wallet seeds a pay password, a card
 * and a top-up; Balance's popup takes an amount and a card, then starts IncomeSpending with port
 * 1015 to check the pay password; the record then appears in Tixianrecord and can be deleted.
 * popup() reads from the latest popup window, so it must run while the amount popup is the newest
 * one. Other tests walk the amount checks in order and check that the three rows open the three
 * record screens.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;
import support.Wallet;
import util.listview.XListView;

public class BalanceTest extends AppTest {
	/**
	 * A 19-digit card number, bound through Wallet and then handed back as the picked card.
	 */
	private static final String CARD = "6222021234567890123";

	/** The amount popup's view. */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void confirm(String amount) {
		((TextView) popup(R.id.etprice)).setText(amount);
		// performClick returns true only when a click listener ran, so the assert fails if confirm
		// has none.
		assertTrue(popup(R.id.tv_queding).performClick());
	}

	@Test
	public void withdrawalToAPickedCardIsListedAndCanBeDeleted() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		Wallet.addCard(phone, CARD);
		Wallet.topUp(phone, "100");
		ActivityController<Balance> screen = Robolectric.buildActivity(Balance.class).setup();
		waitForRequests();
		// The label shows the 100 top-up with two decimals after the currency sign.
		assertEquals("现金余额￥100.00", text(screen.get(), R.id.tv_overage));
		click(screen.get(), R.id.tixian);
		assertTrue(popup(R.id.btn_bank).performClick());
		assertEquals("balance", waitForStart(MyBankCard.class).getStringExtra("mark"));
		// MyBankCard hands the picked card back by starting Balance (singleTask).
		screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), Balance.class).putExtra("cardNo", CARD));
		assertEquals(CARD, ((TextView) popup(R.id.btn_bank)).getText().toString());
		confirm("40");
		Intent check = waitForStart(IncomeSpending.class);
		assertEquals("1015", check.getStringExtra("port"));

		IncomeSpending pay = launch(IncomeSpending.class, check);
		type(pay, R.id.etphone, "654321");
		click(pay, R.id.login);
		waitForToast("支付密码错误");
		// A wrong pay password leaves the balance unchanged at 100.00.
		assertEquals("100.00", Wallet.overage(phone));
		type(pay, R.id.etphone, Wallet.PAY_PWD);
		click(pay, R.id.login);
		waitForToast("提现申请已提交");
		assertTrue(pay.isFinishing());
		// 100 − 40 = 60.00: the amount leaves the wallet once the withdrawal is accepted.
		assertEquals("60.00", Wallet.overage(phone));

		Tixianrecord records = launch(Tixianrecord.class);
		// idleFor(1) runs what the screen posts with a short delay before waiting for its request.
		idleFor(1);
		waitForRequests();
		XListView list = records.findViewById(R.id.xListView1);
		clickRow(list, "40.00元", true);
		clickInDialog("确定");
		waitForToast("删除成功");
		// The server's withdrawal records (1045) are empty after the delete.
		assertEquals(0, api("1045", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}")
				.getJSONArray("object").length());
	}

	@Test
	public void checksTheAmountTheCardAndThePayPassword() throws Exception {
		String phone = login(newPhone());
		Balance balance = launch(Balance.class);
		waitForRequests();
		click(balance, R.id.tixian);
		// With no pay password yet, the withdraw button opens a dialog whose confirm leads to
		// Setpassword.
		clickInDialog("确定");
		waitForStart(Setpassword.class);

		Wallet.payPassword(phone);
		Wallet.topUp(phone, "10");
		balance = launch(Balance.class);
		waitForRequests();
		click(balance, R.id.tixian);
		// The checks run in order: an empty amount, 20 against a balance of 10, a lone dot, then a
		// valid 5 with no card picked; none of them starts a screen.
		confirm("");
		waitForToast("请先输入金额。");
		confirm("20");
		waitForToast("您输入的提现金额大于您的账户金额。");
		confirm(".");
		waitForToast("请先输入金额。");
		confirm("5");
		waitForToast("请选择您需要提现的银行卡。");
		assertEquals(null, nextStarted());
	}

	@Test
	public void rowsOpenTheRecords() throws Exception {
		login(newPhone());
		Balance balance = launch(Balance.class);
		click(balance, R.id.layout_balance);
		waitForStart(Shouzhirecord.class);
		click(balance, R.id.layout_bankcar);
		waitForStart(Chongzrecord.class);
		click(balance, R.id.layout_security);
		waitForStart(Tixianrecord.class);
	}
}
