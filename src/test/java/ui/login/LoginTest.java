/*
 * Drives the Login screen against the server AppTest starts. It covers the phone and code checks,
 * the login that leads to SelectPage or to Local depending on the stored login, recovery after
 * failed answers, and the agreement link.
 */
package ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import application.SharedPrakingApplication;
import support.AppTest;
import ui.main.Local;
import ui.user.Web;
import util.BASE64Util;
import util.HttpRequester;

public class LoginTest extends AppTest {

	/** Asks for a code for the phone and logs in with it, as the user reads it from the SMS. */
	private static void logIn(Login login, String phone) throws Exception {
		type(login, R.id.etphone, phone);
		click(login, R.id.vertify);
		waitForToast("验证码已经发送");
		// The server's 1003 reply carries the code sent for this phone, read here as the user
		// would read it from the SMS.
		type(login, R.id.etcode, api("1003", "{\"mobile\":\"" + phone + "\"}").getString("message"));
		click(login, R.id.login);
		waitForRequests();
	}

	@Test
	public void firstLoginStoresItAndOpensSelectPageOnceThenLocal() throws Exception {
		String phone = newPhone();
		logIn(launch(Login.class), phone);
		waitForStart(SelectPage.class);
		// Exactly one screen opens per login.
		assertNull(nextStarted());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("parkinglogin", 0);
		assertEquals(phone, sp.getString("phone", null));
		assertFalse(sp.getString("message", "").isEmpty());

		// With the stored message blanked, a second login of the same phone opens Local instead.
		sp.edit().putString("message", "").commit();
		logIn(launch(Login.class), phone);
		waitForStart(Local.class);
		assertNull(nextStarted());
	}

	@Test
	public void afterAFailedAnswerTheSameCodeStillLogsIn() throws Exception {
		// Kept so that the request-counting requester can be put back afterwards.
		HttpRequester server = SharedPrakingApplication.requeste;
		Login login = launch(Login.class);
		String phone = newPhone();
		type(login, R.id.etphone, phone);
		answerEvery("error"); // no base64
		click(login, R.id.vertify);
		// Runs 61 seconds of the delayed work posted after the first press, so the button answers
		// a second press.
		idleFor(61000);
		SharedPrakingApplication.requeste = server;
		click(login, R.id.vertify);
		waitForToast("验证码已经发送");
		type(login, R.id.etcode, api("1003", "{\"mobile\":\"" + phone + "\"}").getString("message"));

		// A failed request, an answer that is no base64 and a refusal each leave the button and the code usable.
		for (String body : new String[] { null, "error", BASE64Util.encryptBASE64("{\"code\":1,\"message\":\"账号已冻结\"}") }) {
			answerEvery(body);
			click(login, R.id.login);
			// Runs the answer posted on the main looper before the button is checked.
			idleFor(0);
			assertTrue(login.findViewById(R.id.login).isClickable());
		}
		SharedPrakingApplication.requeste = server;
		click(login, R.id.login);
		waitForRequests();
		waitForStart(SelectPage.class);
	}

	@Test
	public void checksThePhoneAndTheCode() throws Exception {
		Login login = launch(Login.class);
		click(login, R.id.vertify);
		waitForToast("手机号码不能为空");
		type(login, R.id.etphone, "12345");
		click(login, R.id.vertify);
		waitForToast("请输入正确的手机号码");

		// Swaps the 139 prefix for 17 and keeps the digits unique.
		String phone = "17" + newPhone().substring(2); // a 17 number is a mobile too
		type(login, R.id.etphone, phone);
		click(login, R.id.vertify);
		waitForToast("验证码已经发送");
		String code = api("1003", "{\"mobile\":\"" + phone + "\"}").getString("message");
		// Picks a six-digit code that is certain to differ from the one sent.
		type(login, R.id.etcode, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.login);
		waitForToast("验证码输入错误。");
		// A wrong code opens no screen.
		assertNull(nextStarted());
	}

	@Test
	public void protocolOpensTheAgreement() {
		click(launch(Login.class), R.id.protocol);
		Intent web = waitForStart(Web.class);
		assertEquals("享车位服务协议", web.getStringExtra("title"));
		assertEquals("http://server.example/protocol.jsp", web.getStringExtra("url"));
	}
}
