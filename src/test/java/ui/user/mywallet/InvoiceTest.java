/*
 * Tests the invoice form: each empty field is reported in turn (name, address, postcode, phone)
 * before a confirm dialog sends the request. The first test spends 500.00 on a rental so the
 * request is accepted; the second spends only 16.00, and the screen refuses with its 500 minimum.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import support.AppTest;
import support.Wallet;

public class InvoiceTest extends AppTest {

	@Test
	public void isSentWhenFilledIn() throws Exception {
		String phone = login(newPhone());
		Wallet.topUp(phone, "600");
		// 500.00 meets the minimum exactly, and code 0 confirms the rental was paid.
		assertEquals("0", Wallet.payRental(phone, release(newPhone(), "A-101", "50"), "500.00").getString("code"));
		Invoice invoice = launch(Invoice.class);
		waitForRequests();
		click(invoice, R.id.btn_check);
		waitForToast("请输入姓名。");
		type(invoice, R.id.ed_name, "张三");
		click(invoice, R.id.btn_check);
		waitForToast("请输入邮寄地址。");
		type(invoice, R.id.ed_address, "北京市朝阳区望京街道1号");
		click(invoice, R.id.btn_check);
		waitForToast("请输入邮政编码。");
		type(invoice, R.id.ed_mail, "100000");
		click(invoice, R.id.btn_check);
		waitForToast("请输入联系号码。");
		type(invoice, R.id.ed_phone, phone);
		click(invoice, R.id.btn_check);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickInDialog("确定");
		waitForToast("发票申请已提交");
		assertTrue(invoice.isFinishing());
	}

	@Test
	public void needsFiveHundredSpent() throws Exception {
		String phone = login(newPhone());
		Wallet.topUp(phone, "100");
		Wallet.payRental(phone, release(newPhone(), "A-101", "8"), "16.00");
		Invoice invoice = launch(Invoice.class);
		waitForRequests();
		type(invoice, R.id.ed_name, "张三");
		type(invoice, R.id.ed_address, "北京市朝阳区望京街道1号");
		type(invoice, R.id.ed_mail, "100000");
		type(invoice, R.id.ed_phone, phone);
		click(invoice, R.id.btn_check);
		waitForToast("您的消费金额不满500元，不能领取发票。");
	}
}
