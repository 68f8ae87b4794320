/*
 * Exercises the security centre, the pay password screens and the safety phone screens against the
 * server API, which is reached through api(code, json). Each test logs in a new phone and sets
 * server state directly with setPassword. It then drives one screen and checks both its toasts and
 * what the server holds afterwards. Codes typed into the screens are read back from the server
 * with sms, and passwords are checked with the 1042 call. The validation tests show that each bad
 * input is stopped and that the server state stays unchanged.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sharedpraking.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import support.AppTest;
import util.SharePerefenceUtils;

/** Security centre, pay password (set, reset) and safety phone. */
public class SecurityTest extends AppTest {
	/**
	 * SAFE also fixes the masked form the screens show, 199****5678.
	 */
	private static final String SAFE = "19912345678"; // 16 to 19 are mobiles too

	/**
	 * Builds the JSON body most calls send, {"mobile":"<phone>"}.
	 */
	private static String mobile(String phone) {
		return "{\"mobile\":\"" + phone + "\"}";
	}

	/** The code "the SMS" to this phone holds. */
	private static String sms(String phone) throws Exception {
		// Reads the message field of the 1003 answer for that phone.
		return api("1003", mobile(phone)).getString("message");
	}

	/** A six-digit code other than this one. */
	private static String wrong(String code) {
		// The tests only need a mismatch, so any other six digits do; testing for "000000" keeps
		// the result different even when the real code is that value.
		return code.equals("000000") ? "111111" : "000000";
	}

	private static void setPassword(String phone, String pwd) throws Exception {
		// Sets both the pay password and SAFE as the safety mobile directly on the server,
		// skipping the screens.
		api("1041", "{\"safeMobile\":\"" + SAFE + "\",\"mobile\":\"" + phone + "\",\"payPwd\":\"" + pwd + "\"}");
	}

	/** The code 1042 (as IncomeSpending sends it) answers for this password. */
	private static int check(String phone, String pwd) throws Exception {
		// The tests read 0 as the password accepted and 1 as refused, as
		// changepasswordResetsItWithACode shows for the old and new passwords.
		return api("1042", "{\"mobile\":\"" + phone + "\",\"payPwd\":\"" + pwd + "\"}").getInt("code");
	}

	private static Security openSecurity() {
		Security screen = launch(Security.class);
		waitForRequests();
		return screen;
	}

	/** Clicks a row, checks the dialog's title and confirms it. */
	private static void confirmRow(Security screen, int row, String title) {
		click(screen, row);
		// Looks for the title text in the latest dialog's decor view, so a dialog with a different
		// title fails before "确定" is clicked.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
		clickInDialog("确定");
	}

	@Test
	public void securityShowsTheStateAndOpensTheScreens() throws Exception {
		String me = login(newPhone());
		Security screen = openSecurity();
		// Before any password is set, the centre shows it unset, the level low and an empty safety
		// phone.
		assertEquals("未设置", text(screen, R.id.tvcodeset));
		assertEquals("低", text(screen, R.id.overagemoney));
		assertEquals("", text(screen, R.id.tvphone));
		confirmRow(screen, R.id.layout_pay_mima, "请先设置支付密码");
		// With no password, the pay row leads to Setpassword; after setPassword the same row leads
		// to Changepassword instead.
		waitForStart(Setpassword.class);

		setPassword(me, "123456");
		screen = openSecurity();
		assertEquals("已设置", text(screen, R.id.tvcodeset));
		assertEquals("高", text(screen, R.id.overagemoney));
		// The mask keeps the first three and last four digits: 19912345678 becomes 199****5678.
		assertEquals("199****5678", text(screen, R.id.tvphone));
		confirmRow(screen, R.id.layout_security, "修改安全验证手机");
		waitForStart(Changephone.class);
		confirmRow(screen, R.id.layout_pay_mima, "找回支付密码");
		waitForStart(Changepassword.class);
	}

	@Test
	public void setpasswordSetsItForTheTypedPhone() throws Exception {
		String me = login(newPhone());
		Setpassword screen = launch(Setpassword.class);
		type(screen, R.id.phone, SAFE);
		click(screen, R.id.btnvertify);
		waitForToast("验证码已经发送");
		// The code was requested for the typed SAFE, so it is read from SAFE's SMS, not the
		// logged-in phone's.
		type(screen, R.id.verify, sms(SAFE));
		type(screen, R.id.code, "123456");
		type(screen, R.id.surecode, "123456");
		click(screen, R.id.login);
		waitForToast("提交成功");
		assertTrue(screen.isFinishing());

		JSONObject security = api("1040", mobile(me));
		assertEquals("1", security.getString("payPwdFlag"));
		// The typed phone, not the login phone, becomes the safety mobile.
		assertEquals(SAFE, security.getString("safeMobile"));
		assertEquals(0, check(me, "123456"));
		// the password is not kept on the phone
		assertEquals("", SharePerefenceUtils.getBySp(screen, "parkinglogin", "payCode").get("payCode"));
	}

	@Test
	public void setpasswordChecksItsInput() throws Exception {
		String me = login(newPhone());
		Setpassword screen = launch(Setpassword.class);
		type(screen, R.id.phone, "12345");
		click(screen, R.id.btnvertify);
		waitForToast("请输入正确的手机号码");
		// A submit before any code was requested is refused on the screen.
		click(screen, R.id.login);
		waitForToast("请先获取验证码。");

		type(screen, R.id.phone, SAFE);
		click(screen, R.id.btnvertify);
		waitForToast("验证码已经发送");
		String code = sms(SAFE);
		type(screen, R.id.verify, code);
		type(screen, R.id.code, "123456");
		type(screen, R.id.surecode, "654321");
		click(screen, R.id.login);
		waitForToast("支付密码与确认密码不一致");
		type(screen, R.id.surecode, "123456");
		type(screen, R.id.verify, wrong(code));
		click(screen, R.id.login);
		// The password mismatch is reported first; once the passwords match, the wrong code is
		// reported.
		waitForToast("验证码输入错误。");

		// the server takes only six digits
		type(screen, R.id.verify, code);
		type(screen, R.id.code, "12345");
		type(screen, R.id.surecode, "12345");
		click(screen, R.id.login);
		waitForToast("提交失败");
		// The five-digit password is refused by the server, and payPwdFlag stays "0".
		assertEquals("0", api("1040", mobile(me)).getString("payPwdFlag"));
	}

	@Test
	public void changepasswordResetsItWithACode() throws Exception {
		String me = login(newPhone());
		setPassword(me, "111111");
		Changepassword screen = launch(Changepassword.class);
		waitForRequests();
		// The screen fills in the masked safety phone set by setPassword.
		assertEquals("199****5678", text(screen, R.id.etphone));
		click(screen, R.id.vertify);
		waitForToast("验证码已经发送");
		type(screen, R.id.etcode, sms(me));
		type(screen, R.id.newcode, "222222");
		type(screen, R.id.surecode, "222222");
		click(screen, R.id.login);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		// After the reset, the old password is refused with 1 and the new one accepted with 0.
		assertEquals(1, check(me, "111111"));
		assertEquals(0, check(me, "222222"));
	}

	@Test
	public void changepasswordChecksCodeAndPasswords() throws Exception {
		String me = login(newPhone());
		setPassword(me, "111111");
		Changepassword screen = launch(Changepassword.class);
		waitForRequests();
		click(screen, R.id.login);
		waitForToast("请先获取验证码");

		click(screen, R.id.vertify);
		waitForToast("验证码已经发送");
		String code = sms(me);
		type(screen, R.id.etcode, code);
		type(screen, R.id.newcode, "222222");
		type(screen, R.id.surecode, "333333");
		click(screen, R.id.login);
		waitForToast("新支付密码与确认密码输入不一致");
		type(screen, R.id.surecode, "222222");
		type(screen, R.id.etcode, wrong(code));
		click(screen, R.id.login);
		waitForToast("验证码不正确");
		// Neither refused attempt changed the password.
		assertEquals(0, check(me, "111111"));
	}

	@Test
	public void changesTheSafetyPhone() throws Exception {
		String me = login(newPhone());
		setPassword(me, "123456");
		Changephone changephone = launch(Changephone.class);
		type(changephone, R.id.etphone, "123456");
		click(changephone, R.id.login);
		// The right pay password moves Changephone on to ChangeSafePhone; the started intent is
		// then launched with its extras.
		Intent next = waitForStart(ChangeSafePhone.class);

		String phone = "17787654321";
		ChangeSafePhone screen = launch(ChangeSafePhone.class, next);
		type(screen, R.id.phone, phone);
		click(screen, R.id.btnvertify);
		waitForToast("验证码已经发送");
		type(screen, R.id.verify, sms(phone));
		click(screen, R.id.login);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		// Success starts Security, which then shows the new phone masked as 177****4321.
		Security security = launch(Security.class, waitForStart(Security.class));
		waitForRequests();
		assertEquals("177****4321", text(security, R.id.tvphone));
	}

	@Test
	public void changingThePhoneNeedsThePasswordAndTheCode() throws Exception {
		String me = login(newPhone());
		setPassword(me, "123456");
		Changephone changephone = launch(Changephone.class);
		click(changephone, R.id.login);
		// An empty password is refused before any request.
		waitForToast("请输入正确的支付密码");
		type(changephone, R.id.etphone, "654321");
		click(changephone, R.id.login);
		waitForToast("支付密码错误");
		// A wrong password starts no next screen.
		assertNull(nextStarted());
		click(changephone, R.id.forget);
		waitForStart(Changepassword.class);

		ChangeSafePhone screen = launch(ChangeSafePhone.class);
		type(screen, R.id.phone, "15887654321");
		click(screen, R.id.btnvertify);
		waitForToast("验证码已经发送");
		String code = sms("15887654321");
		type(screen, R.id.verify, wrong(code));
		click(screen, R.id.login);
		waitForToast("验证码输入错误。");
		// Changing the number after getting the code is refused, even with the right code.
		type(screen, R.id.phone, "15887654322");
		type(screen, R.id.verify, code);
		click(screen, R.id.login);
		waitForToast("您输入的手机号码与获取验证码的手机号码不一致。");
		// All of the refused attempts leave the safety mobile at SAFE.
		assertEquals(SAFE, api("1040", mobile(me)).getString("safeMobile"));
	}

	@Test
	public void aFailedSubmitLeavesTheButtonUsable() throws Exception {
		String me = login(newPhone());
		setPassword(me, "123456");
		Changephone changephone = launch(Changephone.class);
		type(changephone, R.id.etphone, "123456");
		ChangeSafePhone safePhone = launch(ChangeSafePhone.class);
		type(safePhone, R.id.phone, SAFE);
		click(safePhone, R.id.btnvertify);
		waitForToast("验证码已经发送");
		type(safePhone, R.id.verify, sms(SAFE));
		Setpassword set = launch(Setpassword.class);
		type(set, R.id.phone, SAFE);
		click(set, R.id.btnvertify);
		waitForRequests();
		type(set, R.id.verify, sms(SAFE));
		type(set, R.id.code, "222222");
		type(set, R.id.surecode, "222222");
		Changepassword password = launch(Changepassword.class);
		waitForRequests();
		click(password, R.id.vertify);
		waitForRequests();
		type(password, R.id.etcode, sms(me));
		type(password, R.id.newcode, "222222");
		type(password, R.id.surecode, "222222");

		// All four screens are now filled so they could submit; with every request failing, each
		// must toast and keep its login button clickable for a retry.
		answerEvery(null);
		for (Activity screen : new Activity[] {changephone, safePhone, set, password}) {
			click(screen, R.id.login);
			waitForToast("请连接网络");
			assertTrue(screen.findViewById(R.id.login).isClickable());
		}
	}
}
