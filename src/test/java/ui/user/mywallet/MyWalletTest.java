/*
 * Drives the wallet screen through the AppTest helpers. Each test logs in a fresh phone, seeds
 * server state through Wallet, launches MyWallet and waits for its requests before reading labels.
 * The first test sets a pay password, binds one card and tops up 25, checks balance, card count
 * and security level, then clicks each row to check the screen it starts. The second test checks
 * what an account with nothing seeded shows.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;
import support.Wallet;
import ui.user.Web;

public class MyWalletTest extends AppTest {

	@Test
	public void showsTheWalletAndOpensItsRows() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		Wallet.addCard(phone, "6222021234567890123");
		Wallet.topUp(phone, "25");
		MyWallet wallet = launch(MyWallet.class);
		waitForRequests();
		assertEquals("￥25.00", text(wallet, R.id.overagemoney));
		assertEquals("绑定1张", text(wallet, R.id.tv_bankCarNo));
		// The level reads 高 once a pay password is set, against 低 for the unseeded account in
		// aNewWalletHasNoCard.
		assertEquals("高", text(wallet, R.id.tvlevel));

		click(wallet, R.id.layout_balance);
		waitForStart(Balance.class);
		click(wallet, R.id.layout_bankcar);
		waitForStart(MyBankCard.class);
		click(wallet, R.id.layout_security);
		waitForStart(Security.class);
		click(wallet, R.id.layout_invoice);
		waitForStart(Invoice.class);
		click(wallet, R.id.layout_insurance);
		// Unlike the other rows, the insurance row opens Web, with a URL that ends in the
		// logged-in phone.
		Intent web = waitForStart(Web.class);
		assertEquals("我的保险产品", web.getStringExtra("title"));
		assertEquals("http://app.example/wechat/policy/myPolicy?mobile=" + phone, web.getStringExtra("url"));
	}

	@Test
	public void aNewWalletHasNoCard() throws Exception {
		login(newPhone());
		MyWallet wallet = launch(MyWallet.class);
		waitForRequests();
		assertEquals("￥0.00", text(wallet, R.id.overagemoney));
		assertEquals("未设置", text(wallet, R.id.tv_bankCarNo));
		assertEquals("低", text(wallet, R.id.tvlevel));
	}
}
