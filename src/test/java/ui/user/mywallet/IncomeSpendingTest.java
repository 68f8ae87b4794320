package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;
import support.Wallet;
import util.BASE64Util;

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
		waitForToast("续租成功，可使用至" + Wallet.END.replace("11:", "12:"));
		assertTrue(pay.isFinishing());
		assertEquals("76.00", Wallet.overage(phone));
		assertEquals("24.00", Wallet.overage(owner));
	}
}
