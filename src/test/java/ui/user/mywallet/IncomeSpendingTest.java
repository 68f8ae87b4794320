/*
 * Tests IncomeSpending, the pay-password screen that completes wallet actions. For a renewal the
 * screen gets a Base64-encoded JSON in requestJson3, checks the password and extends the rental by
 * an hour, charged from the wallet. The withdrawal test replaces the app's shared HttpRequester
 * with a wrapper that answers null for one request code and passes every other code to the real
 * requester, so each step can fail in turn.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import application.SharedPrakingApplication;

import com.example.sharedpraking.R;

import java.util.Map;

import org.junit.Test;

import support.AppTest;
import support.Wallet;
import util.BASE64Util;
import util.HttpRequester;

public class IncomeSpendingTest extends AppTest {

	/** Renewing a current rental from the user centre (its extra requestJson3): 1042, then 1026 charges an hour. */
	@Test
	public void aRenewalIsChargedFromTheWallet() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		Wallet.topUp(phone, "100");
		String owner = newPhone();
		String releaseNo = release(owner, "A-101", "8");
		String orderNo = Wallet.payRental(phone, releaseNo, "16.00").getString("orderNo");
		IncomeSpending pay = launch(IncomeSpending.class, new Intent().putExtra("requestJson2", "").putExtra("requestJson3",
				BASE64Util.encryptBASE64("{\"releaseNo\":\"" + releaseNo + "\",\"orderNo\":\"" + orderNo
						+ "\",\"amount\":\"\",\"rentalEnd\":\"\"}")));
		type(pay, R.id.etphone, Wallet.PAY_PWD);
		click(pay, R.id.login);
		// The renewal moves the end hour in Wallet.END from 11 to 12.
		waitForToast("续租成功，可使用至" + Wallet.END.replace("11:", "12:"));
		assertTrue(pay.isFinishing());
		// 100 top-up − 16 rental − 8 for the extra hour = 76.00; the owner receives 16 + 8 =
		// 24.00.
		assertEquals("76.00", Wallet.overage(phone));
		assertEquals("24.00", Wallet.overage(owner));
	}

	/** A withdrawal from Balance whose password check (1042), then whose withdrawal (1015), fails: the screen lets the user try again. */
	@Test
	public void aFailedWithdrawalCanBeTriedAgain() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		// Kept so every request code that is not failing still reaches the server.
		final HttpRequester server = SharedPrakingApplication.requeste;
		// A one-slot array so the anonymous class sees the code changed later in the test.
		final String[] failing = { "1042" };
		SharedPrakingApplication.requeste = new HttpRequester() {
			@Override
			public void startGetRequest(String url, Map<String, String> params, OnRequestListener listener) {
				if (failing[0].equals(params.get("requestCode"))) {
					// A null answer is what the screen reports as having no network.
					listener.onFinish(null);
				} else {
					server.startGetRequest(url, params, listener);
				}
			}
		};
		IncomeSpending pay = launch(IncomeSpending.class, new Intent().putExtra("money", "40").putExtra("cardNo",
				"6222021234567890123").putExtra("port", "1015").putExtra("title", "验证支付密码"));
		type(pay, R.id.etphone, Wallet.PAY_PWD);
		click(pay, R.id.login);
		waitForToast("请连接网络");
		// The button stays clickable after the failure, so the user can send again.
		assertTrue(pay.findViewById(R.id.login).isClickable());
		// Now the password check passes and only the withdrawal fails; the progress dialog must
		// still be gone afterwards.
		failing[0] = "1015";
		click(pay, R.id.login);
		waitForRequests();
		assertFalse(progressShows());
	}
}
