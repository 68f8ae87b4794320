/*
 * Checks the user centre: its header, the lists of the user's rentals and releases, the popups
 * their rows open, and the screens its buttons lead to. Data is set up on the server first,
 * through profile, photo, release and rental requests, and only then is Person launched, so that
 * its user-centre request (1031) loads it. Popups are found as the application's latest popup
 * window after a row tap. Guide and renewal finish Person with a result the home screen reads,
 * while the other actions start further screens.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sharedpraking.R;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;
import support.Wallet;
import ui.user.Collection;
import ui.user.MessageCenter;
import ui.user.MyParking;
import ui.user.Order;
import ui.user.Share;
import ui.user.Userdata;
import ui.user.mycar.AddCar;
import ui.user.mycar.MyCar;
import ui.user.mywallet.IncomeSpending;
import ui.user.mywallet.MyWallet;
import ui.user.setting.Setting;
import util.BASE64Util;
import util.SharePerefenceUtils;

public class PersonTest extends AppTest {
	/**
	 * Two days on, so a rental from 22:00 that day until midnight takes the last two hours of the
	 * lot's window.
	 */
	private static final String LAST_DAY = LocalDate.now().plusDays(2).toString();

	/** Person as the home screen opens it, once its user centre (1031) has loaded. */
	private static Person person() {
		Person person = launch(Person.class);
		// The idle step gives the screen time to send its request before waiting on it.
		idleFor(1);
		waitForRequests();
		return person;
	}

	/** Taps the row of the list that shows this text; returns the popup it opens. */
	private static View tapRow(Person person, int list, String text) {
		clickRow((ListView) person.findViewById(list), text, false);
		// Each tap replaces the latest popup, so the view returned belongs to this row.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String popupText(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	/** The renter tops up and rents the owner's lot (released at 5 an hour) for the span, paid from his wallet (1008). */
	private static String rent(String renter, String releaseNo, String topUp, String start, String end) throws Exception {
		Wallet.topUp(renter, topUp);
		// The 10.00 charge is two hours at 5. With a 10 top-up the renter's wallet ends at 0, and
		// with 30 it ends at 20.00.
		JSONObject paid = api("1008", new JSONObject().put("mobile", renter).put("releaseNo", releaseNo)
				.put("orderType", "0").put("rentalStart", start).put("rentalEnd", end).put("amount", "10.00")
				.put("carNo", "京A12345").put("payType", "3").put("orderNo", "").put("tradeNo", "")
				.put("deviceType", "3").toString());
		return paid.getString("orderNo");
	}

	/** The user's releases in his user centre (1031). */
	private static JSONArray releases(String phone) throws Exception {
		return api("1031", "{\"mobile\":\"" + phone + "\"}").getJSONObject("object").getJSONArray("release");
	}

	@Test
	public void showsTheUserAndOpensEachScreen() throws Exception {
		String phone = login(newPhone());
		api("1071", new JSONObject().put("mobile", phone).put("nickname", "小张").toString());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(90, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		api("1049", new JSONObject().put("mobile", phone)
				.put("photoimage", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
		release(phone, "A-101", "8");
		// The same phone both releases its own lot at 8 and rents someone else's at 5, so it
		// appears in both lists.
		rent(phone, release(newPhone(), "A-101", "5"), "30", Wallet.START, Wallet.END);
		SharePerefenceUtils.saveBySp(RuntimeEnvironment.getApplication(), "share",
				Collections.singletonMap("shareMessage", "一起共享车位"));

		Person person = person();
		// The phone is masked as its first three characters, four stars, then everything from
		// index 7 on.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(person, R.id.phone));
		assertEquals("小张", text(person, R.id.normalper));
		// 30 topped up minus the 10.00 rental leaves 20.00.
		assertEquals("20.00", text(person, R.id.wamoney));
		assertEquals("2", text(person, R.id.mess));
		ImageView avatar = (ImageView) person.findViewById(R.id.circularImage1);
		// The photo loads after the screen, so the test waits until a 90-pixel-wide bitmap is set.
		// The 70-pixel height then confirms it is the uploaded picture.
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 90);
		assertEquals(70, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
		assertEquals(View.VISIBLE, person.findViewById(R.id.list_view).getVisibility());
		// The rental row's popup shows the rental's start; the release row's popup shows its price
		// per hour.
		assertEquals(Wallet.START, popupText(tapRow(person, R.id.lvbuyport, "A-101号车位"), R.id.starthour));
		assertEquals("8 元/时", popupText(tapRow(person, R.id.lvsellport, "A-101号车位"), R.id.pricerent));

		// Buttons and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] buttons = { R.id.user_data, R.id.wallet, R.id.message, R.id.order, R.id.carmanage, R.id.portmanage,
				R.id.accept, R.id.setcar, R.id.friend };
		Class<?>[] screens = { Userdata.class, MyWallet.class, MessageCenter.class, Order.class, MyCar.class,
				MyParking.class, Collection.class, Setting.class, Share.class };
		for (int i = 0; i < buttons.length; i++) {
			click(person, buttons[i]);
			Intent started = waitForStart(screens[i].asSubclass(Activity.class));
			if (buttons[i] == R.id.friend) {
				// The share screen gets the message saved in the "share" preferences.
				assertEquals("一起共享车位", started.getStringExtra("content"));
			}
		}
	}

	@Test
	public void aReleaseWithNoRenterCanBeEditedOrEnded() throws Exception {
		String phone = login(newPhone());
		String releaseNo = release(phone, "A-101", "8");
		String plCode = releases(phone).getJSONObject(0).getString("plCode");
		Person person = person();
		View popup = tapRow(person, R.id.lvsellport, "A-101号车位");
		// The popup's renter count is 0, which leaves both edit and end usable.
		assertEquals("0", popupText(popup, R.id.person));
		popup.findViewById(R.id.change_car_location).performClick();
		// Editing opens Rent with the release and lot it belongs to.
		Intent edit = waitForStart(Rent.class);
		assertEquals(releaseNo, edit.getStringExtra("releaseNo"));
		assertEquals(plCode, edit.getStringExtra("plCode"));

		popup.findViewById(R.id.endrent).performClick();
		waitForToast("已结束出租");
		waitForRequests();
		// Ending the only release hides the release list and removes it on the server.
		assertEquals(View.GONE, person.findViewById(R.id.list_view).getVisibility());
		assertEquals(0, releases(phone).length());
	}

	@Test
	public void aRentedReleaseCanBeNeitherEditedNorEnded() throws Exception {
		String phone = login(newPhone());
		rent(newPhone(), release(phone, "A-101", "5"), "10", Wallet.START, Wallet.END);
		View popup = tapRow(person(), R.id.lvsellport, "A-101号车位");
		// With one renter, both buttons stay visible but cannot be clicked.
		assertEquals("1", popupText(popup, R.id.person));
		assertFalse(popup.findViewById(R.id.endrent).isClickable());
		assertFalse(popup.findViewById(R.id.change_car_location).isClickable());
	}

	/** A rental the lot's window can't extend (its last two hours): guide and renewal hand its place back to the home screen. */
	@Test
	public void guideAndRenewalReturnTheRentalsPlace() throws Exception {
		String phone = login(newPhone());
		String orderNo = rent(phone, release(newPhone(), "A-101", "5"), "10", LAST_DAY + " 22:00:00",
				LocalDate.now().plusDays(3) + " 00:00:00");
		int[] buttons = { R.id.guide, R.id.goonRent };
		// The loop index is both the button picked and the result code expected: 0 for guide, 1
		// for renewal. A fresh Person is launched each round because each click finishes it.
		for (int result = 0; result < 2; result++) {
			Person person = person();
			View popup = tapRow(person, R.id.lvbuyport, "A-101号车位");
			popup.findViewById(buttons[result]).performClick();
			assertTrue(person.isFinishing());
			assertEquals(result, shadowOf(person).getResultCode());
			Intent place = shadowOf(person).getResultIntent();
			assertEquals("116.481499", place.getStringExtra("longitude"));
			assertEquals("39.996794", place.getStringExtra("latitude"));
			assertEquals("RQ0001", place.getStringExtra("rqCode"));
		}

		View popup = tapRow(person(), R.id.lvbuyport, "A-101号车位");
		// Changing the plate opens AddCar for the order, not for a lot.
		popup.findViewById(R.id.leaveRent).performClick();
		Intent change = waitForStart(AddCar.class);
		assertEquals("修改车牌号", change.getStringExtra("title"));
		assertEquals(orderNo, change.getStringExtra("orderNo"));
	}

	@Test
	public void aRenewalIsPaidFromTheWalletWhenItHoldsAnHour() throws Exception {
		String phone = login(newPhone());
		Wallet.payPassword(phone);
		String releaseNo = release(newPhone(), "A-101", "5");
		String orderNo = rent(phone, releaseNo, "10", Wallet.START, Wallet.END);
		View popup = tapRow(person(), R.id.lvbuyport, "A-101号车位");
		// The renewal is always offered for one hour at a time here.
		assertEquals("续租一小时", popupText(popup, R.id.goonRent));
		popup.findViewById(R.id.goonRent).performClick();
		// The wallet is at 0 after the 10.00 rental, so a 5 renewal is refused with a toast and
		// nothing opens.
		waitForToast("您的余额不足支付车位费用，请充值！");
		assertNull(nextStarted());

		Wallet.topUp(phone, "5");
		popup = tapRow(person(), R.id.lvbuyport, "A-101号车位");
		popup.findViewById(R.id.goonRent).performClick();
		Intent renew = waitForStart(IncomeSpending.class);
		assertEquals("", renew.getStringExtra("requestJson2"));
		// The renewal request travels Base64-encoded in requestJson3 and names both the order and
		// the release.
		JSONObject json = new JSONObject(BASE64Util.decryptBASE64(renew.getStringExtra("requestJson3")));
		assertEquals(orderNo, json.getString("orderNo"));
		assertEquals(releaseNo, json.getString("releaseNo"));
		IncomeSpending pay = launch(IncomeSpending.class, renew);
		type(pay, R.id.etphone, Wallet.PAY_PWD);
		click(pay, R.id.login);
		// The new end is Wallet.END with its 11: hour moved to 12:, one hour on, and the 5 topped
		// up is used, leaving 0.00.
		waitForToast("续租成功，可使用至" + Wallet.END.replace("11:", "12:"));
		assertEquals("0.00", Wallet.overage(phone));
	}
}
