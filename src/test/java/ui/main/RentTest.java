/*
 * Exercises Rent, the screen that publishes or edits a parking release, against the server reached
 * through api(). fromDetails builds the extras ParkContent passes for a registered private lot.
 * openFromDetails also waits for the screen's startup requests, so the fields are filled before
 * typing starts. Tests fill the form, tap release, then read the stored result back with releases
 * (1031) or 1033. choose and pick act for the user on radio buttons and the time dialog, where a
 * plain setValue would not notify the screen.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.example.sharedpraking.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import support.AppTest;

public class RentTest extends AppTest {

	/** Rent for the lot as ParkContent opens it. */
	private static Intent fromDetails(String plCode) {
		// The lot name, number and floor let the form prefill. plCode differs per test because
		// each test registers its own lot, and the empty releaseNo means a new release.
		return new Intent(RuntimeEnvironment.getApplication(), Rent.class).putExtra("name", "阳光花园")
				.putExtra("address", "北京市朝阳区望京街道阜安西路18号").putExtra("propertyName", "北京阳光物业管理有限公司")
				.putExtra("rqCode", "RQ0001").putExtra("rqType", "0").putExtra("plNumber", "A-101").putExtra("floor", "0")
				.putExtra("plCode", plCode).putExtra("releaseNo", "");
	}

	private static Rent openFromDetails(String plCode) {
		Rent rent = launch(Rent.class, fromDetails(plCode));
		// Rent sends requests when it opens; without this wait the assertions could run before the
		// replies are applied.
		waitForRequests();
		return rent;
	}

	private static JSONArray releases(String phone) throws Exception {
		return api("1031", "{\"mobile\":\"" + phone + "\"}").getJSONObject("object").getJSONArray("release");
	}

	/** Taps a radio button (it has no click listener of its own). */
	private static void choose(Rent rent, int id) {
		// Calling performClick on the button itself checks it, and that is the path through which
		// the group's change listener is notified.
		rent.findViewById(id).performClick();
	}

	/** Turns the pickers of the time dialog shown last to the values and confirms. */
	private static void pick(int... pickersAndValues) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Arguments come in pairs of picker id and value, so the loop steps by two; an odd count
		// would read past the end of the array.
		for (int i = 0; i < pickersAndValues.length; i += 2) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(pickersAndValues[i]);
			int old = picker.getValue();
			picker.setValue(pickersAndValues[i + 1]);
			// NumberPicker.setValue does not notify the change listener, so the listener is called
			// by hand with the old and new values, as a scroll would call it.
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
		}
		// The positive button commits the picked time. The wait ensures this dialog is gone before
		// the next call fetches the latest dialog again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	public void publishesAPrivateLotByTheHour() throws Exception {
		String phone = login(newPhone());
		Rent rent = openFromDetails(registerLot(phone, "RQ0001", "A-101"));
		assertEquals("发布私家车位", text(rent, R.id.tv_title));
		assertEquals("阳光花园", text(rent, R.id.area));
		assertEquals("A-101", text(rent, R.id.carportnum));
		type(rent, R.id.countstyle, "8");
		type(rent, R.id.shortesthour, "2");
		click(rent, R.id.release);
		waitForToast("发布成功");
		assertTrue(rent.isFinishing());
		JSONObject release = releases(phone).getJSONObject(0);
		// In the default hourly mode the release is stored as rentalType 0. The typed price 8
		// comes back with two decimals as 8.00, and the minimum span 2 appears both as
		// shortestRent and rentalWhenLong.
		assertEquals("0", release.getString("rentalType"));
		assertEquals("8.00", release.getString("unitPrice"));
		assertEquals("2", release.getString("shortestRent"));
		assertEquals("2", release.getString("rentalWhenLong"));
	}

	@Test
	public void publishesByTheDayAndEditsTheRelease() throws Exception {
		String phone = login(newPhone());
		String plCode = registerLot(phone, "RQ0001", "A-101");
		Rent rent = openFromDetails(plCode);
		choose(rent, R.id.rlong);
		type(rent, R.id.countstyle, "60"); // more than 50 is allowed by the day
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		waitForToast("发布成功");
		JSONObject release = releases(phone).getJSONObject(0);
		// By the day is stored as rentalType 1.
		assertEquals("1", release.getString("rentalType"));
		String releaseNo = release.getString("releaseNo");

		// Edited from Person: the form comes from 1033 and is saved under the same releaseNo.
		Intent fromPerson = new Intent().putExtra("plCode", plCode).putExtra("releaseNo", releaseNo).putExtra("rqType", "0");
		rent = launch(Rent.class, fromPerson);
		waitForRequests();
		assertEquals("阳光花园", text(rent, R.id.area));
		assertEquals("A-101", text(rent, R.id.carportnum));
		assertEquals("60", text(rent, R.id.countstyle));
		assertTrue(((RadioButton) rent.findViewById(R.id.rlong)).isChecked());
		type(rent, R.id.countstyle, "70");
		click(rent, R.id.release);
		waitForToast("修改成功");
		JSONArray after = releases(phone);
		// Editing replaces the release rather than adding one: there is still a single release
		// with the same number, now priced 70.00.
		assertEquals(1, after.length());
		assertEquals(releaseNo, after.getJSONObject(0).getString("releaseNo"));
		assertEquals("70.00", after.getJSONObject(0).getString("unitPrice"));

		// Once the lot is deleted the server's answer is shown.
		api("1029", "{\"plCode\":\"" + plCode + "\"}");
		// fromPerson is reused unchanged, so the deleted lot is the only difference from the edit
		// above.
		launch(Rent.class, fromPerson);
		waitForToast("车位不存在");
	}

	@Test
	public void keepsThePickedModeAndTheTypedPriceWhenItComesBack() throws Exception {
		String phone = login(newPhone());
		// A controller is used instead of launch so the test can drive the lifecycle itself.
		ActivityController<Rent> screen = Robolectric.buildActivity(Rent.class, fromDetails(registerLot(phone, "RQ0001", "A-101"))).setup();
		waitForRequests();
		choose(screen.get(), R.id.cycle);
		type(screen.get(), R.id.countstyle, "6");
		// A pause, stop, restart and resume without recreating the activity must not reset the
		// chosen weekly mode or the typed price 6. The idle time and request wait let any reload
		// on resume finish before the checks.
		screen.pause().stop().restart().resume();
		idleFor(10);
		waitForRequests();
		assertTrue(((RadioButton) screen.get().findViewById(R.id.cycle)).isChecked());
		assertEquals("6", text(screen.get(), R.id.countstyle));

		// Opened by PublicPark for a commercial area.
		screen = Robolectric.buildActivity(Rent.class, new Intent(RuntimeEnvironment.getApplication(), Rent.class)
				.putExtra("rqCode", "RQ0101").putExtra("rqType", "1").putExtra("plCode", "").putExtra("releaseNo", "")).setup();
		// The same round trip on the form for a commercial area must keep by-the-day chosen.
		choose(screen.get(), R.id.rlong);
		screen.pause().stop().restart().resume();
		assertTrue(((RadioButton) screen.get().findViewById(R.id.rlong)).isChecked());
	}

	@Test
	public void aLotSwitchedToPublicNeedsThePhoneCode() throws Exception {
		String phone = login(newPhone());
		Rent rent = openFromDetails(registerLot(phone, "RQ0001", "A-101"));
		// Switching a private lot to public adds the spot count and phone verification, so release
		// is refused until a code is entered.
		choose(rent, R.id.publicport);
		type(rent, R.id.ed_portnum, "2");
		type(rent, R.id.countstyle, "5");
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		waitForToast("请输入正确的验证码。");
		String mobile = "17" + newPhone().substring(2); // a 17 number is a mobile too
		type(rent, R.id.ed_phone, mobile);
		click(rent, R.id.btn_verify);
		waitForToast("验证码已经发送");
		// The code is read from the server for the mobile typed on this screen and for the lot's
		// area RQ0001.
		type(rent, R.id.ed_verify, api("1055", "{\"mobile\":\"" + mobile + "\",\"rqCode\":\"RQ0001\"}").getString("message"));
		click(rent, R.id.release);
		waitForToast("发布成功");
	}

	@Test
	public void publishesOnWeeklyDays() throws Exception {
		String phone = login(newPhone());
		String plCode = registerLot(phone, "RQ0001", "A-101");
		Rent rent = openFromDetails(plCode);
		choose(rent, R.id.cycle);
		type(rent, R.id.countstyle, "6");
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		// Weekly mode needs at least one day ticked before a release goes through.
		waitForToast("您还未选择循环的日期。");
		GridView days = (GridView) rent.findViewById(R.id.gridView1);
		// Ticking rows 2 and 4 of the day grid is what the server later reports as loopValue 24.
		clickRow(days, 2);
		clickRow(days, 4);
		click(rent, R.id.starthour);
		// The start and end become 08:00 and 10:00. The fields show them as HH:mm, and the server
		// keeps them as the time part of rentalStart and rentalEnd.
		pick(R.id.np_hour, 8, R.id.np_minute, 0);
		click(rent, R.id.endhour);
		pick(R.id.np_hour, 10, R.id.np_minute, 0);
		assertEquals("08:00", text(rent, R.id.starthour));
		assertEquals("10:00", text(rent, R.id.endhour));
		click(rent, R.id.release);
		waitForToast("发布成功");
		// 1033 is asked with the lot's plCode and an empty releaseNo to read back the release just
		// stored.
		JSONObject saved = api("1033", "{\"plCode\":\"" + plCode + "\",\"releaseNo\":\"\"}");
		assertEquals("1", saved.getString("loopType"));
		assertEquals("24", saved.getString("loopValue"));
		assertTrue(saved.getString("rentalStart").endsWith(" 08:00:00"));
		assertTrue(saved.getString("rentalEnd").endsWith(" 10:00:00"));
	}

	@Test
	public void checksTheFormAsWritten() throws Exception {
		String phone = login(newPhone());
		Rent rent = openFromDetails(registerLot(phone, "RQ0001", "A-101"));
		// The checks run in a fixed order and stop at the first failure, so each step fixes one
		// field and reveals the next message: lot number, price, non-zero price, minimum span,
		// hourly cap, span against the window, then special-lot length.
		type(rent, R.id.carportnum, "");
		click(rent, R.id.release);
		waitForToast("请输入车位编号。");
		type(rent, R.id.carportnum, "A-101");
		click(rent, R.id.release);
		waitForToast("请输入计价金额。");
		type(rent, R.id.countstyle, "0");
		click(rent, R.id.release);
		waitForToast("计价金额不能为0元。");
		// 51 passes the non-zero check but is held until a span is typed. It then fails the cap of
		// 50 per hour that applies in hourly mode.
		type(rent, R.id.countstyle, "51");
		click(rent, R.id.release);
		waitForToast("请输入最短租时。");
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		waitForToast("时租金额不能超过50元/时");
		type(rent, R.id.countstyle, "8");
		type(rent, R.id.shortesthour, "3"); // the span is 2 hours
		click(rent, R.id.release);
		waitForToast("输入的租时大于您设置的出租时间，请重新设置出租时间。");
		type(rent, R.id.shortesthour, "1");
		choose(rent, R.id.special);
		click(rent, R.id.release);
		waitForToast("请输入异形车位的长度。");
		// Switching back to a standard lot removes the length check, so the time window is the
		// only thing left to test.
		choose(rent, R.id.standard);

		// An end at the start ("MM月dd日 HH:mm") is warned about at once and refused on release.
		String start = text(rent, R.id.starthour);
		click(rent, R.id.endhour);
		// In MM月dd日 HH:mm, substring(0,2) is the month, (3,5) the day and (7,9) the hour. For
		// example, 05月20日 14:00 gives 5, 20 and 14.
		pick(R.id.np_month, Integer.parseInt(start.substring(0, 2)), R.id.np_date, Integer.parseInt(start.substring(3, 5)),
				R.id.np_hour, Integer.parseInt(start.substring(7, 9)), R.id.np_minute, 0);
		assertEquals(start, text(rent, R.id.endhour));
		waitForToast("开始时间大于等于结束时间，请选择出租结束时间。");
		click(rent, R.id.release);
		// On release, an empty window fails the span check and shows its message rather than the
		// picker's.
		waitForToast("输入的租时大于您设置的出租时间，请重新设置出租时间。");
		waitForRequests();
		assertFalse(rent.isFinishing());
		// None of the refused attempts stored a release for the phone.
		assertEquals(0, releases(phone).length());
	}
}
