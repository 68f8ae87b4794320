/*
 * Drives the PublicPark screen, which checks a phone against an SMS code before handing off to
 * Rent for a commercial area, and then the Rent screen that publishes a count of public spots.
 * Each test logs in a fresh phone and opens PublicPark with the extras from open(). askCode reads
 * the issued code from the server, so no real SMS is needed. The first test follows the whole path
 * to a stored release, and the second walks the screen's checks in the order it applies them.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;

public class PublicParkTest extends AppTest {

	/** PublicPark for 望京商业广场 as the home screen opens it. */
	private static PublicPark open() {
		// The tv_name and tv_address assertions depend on ad_name and address. rqCode RQ0101 must
		// match the code that askCode asks the server about.
		return launch(PublicPark.class, new Intent().putExtra("ad_name", "望京商业广场").putExtra("address", "北京市朝阳区望京街9号")
				.putExtra("propertyName", "北京望京商业管理有限公司").putExtra("rqCode", "RQ0101").putExtra("rqType", "1"));
	}

	/** Asks for a code for the phone and returns it, as the SMS brings it. */
	private static String askCode(PublicPark park, String phone) throws Exception {
		type(park, R.id.ed_phone, phone);
		click(park, R.id.vertify);
		waitForToast("验证码已经发送");
		// Waiting for the sent toast first makes sure the app has made its request before API 1055
		// is asked for the code, which its reply carries in the message field.
		return api("1055", "{\"mobile\":\"" + phone + "\",\"rqCode\":\"RQ0101\"}").getString("message");
	}

	@Test
	public void theRightCodeOpensRentWhichPublishesACountOfSpots() throws Exception {
		String phone = login(newPhone());
		PublicPark park = open();
		assertEquals("望京商业广场", text(park, R.id.tv_name));
		assertEquals("地址:北京市朝阳区望京街9号", text(park, R.id.tv_address));
		type(park, R.id.ed_verify, askCode(park, phone));
		click(park, R.id.btn_check);
		Intent toRent = waitForStart(Rent.class);
		assertEquals("望京商业广场", toRent.getStringExtra("name"));
		assertEquals("RQ0101", toRent.getStringExtra("rqCode"));
		assertEquals("1", toRent.getStringExtra("rqType"));
		// Empty plCode and releaseNo mean Rent is opened without a lot and without an earlier
		// release.
		assertEquals("", toRent.getStringExtra("plCode"));
		assertEquals("", toRent.getStringExtra("releaseNo"));

		Rent rent = launch(Rent.class, toRent);
		assertEquals("发布公共车位", text(rent, R.id.tv_title));
		assertEquals("北京市朝阳区望京街9号", text(rent, R.id.location));
		type(rent, R.id.ed_portnum, "100");
		type(rent, R.id.countstyle, "5");
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		// 100 spots is refused while 3 is accepted, so the count has an upper bound between them.
		// On a refusal the screen stays open.
		waitForToast("请输入正确的车位数量");
		assertFalse(rent.isFinishing());
		type(rent, R.id.ed_portnum, "3");
		click(rent, R.id.release);
		waitForToast("发布成功，共发布3个车位");
		assertTrue(rent.isFinishing());
		// Publishing three spots leaves three release entries for the phone under 1031.
		assertEquals(3, api("1031", "{\"mobile\":\"" + phone + "\"}").getJSONObject("object").getJSONArray("release").length());
	}

	@Test
	public void checksThePhoneAndTheCode() throws Exception {
		login(newPhone());
		PublicPark park = open();
		click(park, R.id.vertify);
		waitForToast("手机号码不能为空");
		type(park, R.id.ed_phone, "12345");
		click(park, R.id.vertify);
		waitForToast("请输入正确的手机号码");
		type(park, R.id.ed_phone, "");
		click(park, R.id.btn_check);
		waitForToast("请先输入手机号码。");
		String phone = "19" + newPhone().substring(2); // a 19 number is a mobile too
		type(park, R.id.ed_phone, phone);
		click(park, R.id.btn_check);
		waitForToast("请先获取验证码。");
		String code = askCode(park, phone);
		click(park, R.id.btn_check);
		waitForToast("请先输入验证码。");
		type(park, R.id.ed_verify, code);
		// The code was asked for with the first phone, so switching to another number before
		// checking brings the mismatch message.
		type(park, R.id.ed_phone, newPhone());
		click(park, R.id.btn_check);
		waitForToast("您输入的手机号码与获取验证码的手机号码不一致。");
		type(park, R.id.ed_phone, phone);
		// This picks a six-digit value that always differs from the real code; a wrong code must
		// start no screen.
		type(park, R.id.ed_verify, code.equals("000000") ? "111111" : "000000");
		click(park, R.id.btn_check);
		assertNull(nextStarted());
	}
}
