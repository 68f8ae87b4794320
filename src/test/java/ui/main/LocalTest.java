/*
 * Drives the home screen through renting, releasing and returning from the user centre, each
 * against a server the helpers reach through numbered requests. Each test builds the screen with a
 * controller so it can pause, stop, restart and resume it as if another screen covered it and then
 * returned. Results from other screens are handed back through the Robolectric shadow, and the
 * test then reads what the home screen started next or showed after reloading. Seller lots come
 * from freeSpot, so a test's renter and owner are always different phones.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.sharedpraking.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;
import support.Wallet;
import ui.user.mycar.MyCar;
import ui.user.mywallet.IncomeSpending;

public class LocalTest extends AppTest {

	/** The home screen, with its areas listed (1002). */
	private static ActivityController<Local> home(Intent intent) {
		// setup() runs the activity through create, start and resume. The wait lets the area
		// request answer before any row is looked for.
		ActivityController<Local> local = Robolectric.buildActivity(Local.class, intent).setup();
		waitForRequests();
		return local;
	}

	private static ListView list(Local local, int id) {
		return (ListView) local.findViewById(id);
	}

	/** Whether the list shows a row with this text. */
	private static boolean shows(ListView list, String text) {
		return row(list, text) != null;
	}

	/** The navigation the screen started: an ACTION_VIEW on geo:latitude,longitude. */
	private static void checkNavigation(String latitude, String longitude) {
		// nextStarted() is read before anything else, so the intent checked is the first start
		// since the last one was taken.
		Intent map = nextStarted();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:" + latitude + "," + longitude, map.getDataString());
	}

	/** A new owner's lot C-nnn in 阳光花园, released at the price; its number. */
	private static String freeSpot(String price) throws Exception {
		String owner = newPhone();
		// The lot number is "C-" followed by the owner's phone from index 8 on, so it follows the
		// phone and can be found again in the spot list.
		String plNumber = "C-" + owner.substring(8);
		release(owner, plNumber, price);
		return plNumber;
	}

	@Test
	public void rentsAFreeSpotAndNavigatesAfterPaying() throws Exception {
		// Released at 8 an hour and paid for the two hours PayOnline is asked to charge, giving
		// the 16.00 asserted below and a wallet of 100 − 16 = 84.00 afterwards.
		String plNumber = freeSpot("8");
		String renter = login(newPhone());
		Wallet.payPassword(renter);
		Wallet.topUp(renter, "100");
		api("1009", "{\"carNo\":\"京A12345\",\"mobile\":\"" + renter + "\",\"carType\":\"\",\"color\":\"\"}");
		ActivityController<Local> home = home(new Intent());
		Local local = home.get();
		// The spot list only fills after the area is picked and its request answered, hence the
		// wait before the second row click.
		clickRow(list(local, R.id.lv_area), "阳光花园", false);
		waitForRequests();
		clickRow(list(local, R.id.lv_spot), plNumber, false);

		// Without a plate chosen yet, the first pay tap opens MyCar instead of PayOnline; the
		// pause and stop stand in for MyCar covering the screen.
		click(local, R.id.btn_pay);
		home.pause().stop();
		Intent cars = waitForStart(MyCar.class);
		assertEquals("Loacal", cars.getStringExtra("mark"));
		// MyCar's answer is handed back as result code 0 with the plate under "result", which is
		// what fills tv_carNum once the screen resumes.
		shadowOf(local).receiveResult(cars, 0, new Intent().putExtra("result", "京A12345"));
		home.restart().resume();
		waitForRequests();
		assertEquals("京A12345", text(local, R.id.tv_carNum));
		click(local, R.id.btn_pay);
		home.pause().stop();
		Intent pay = waitForStart(PayOnline.class);
		assertEquals("16.00", pay.getStringExtra("amount"));
		assertEquals("京A12345", pay.getStringExtra("carNo"));
		assertEquals("阳光花园", pay.getStringExtra("title"));
		assertEquals("116.481499", pay.getStringExtra("longitude"));
		assertEquals("39.996794", pay.getStringExtra("latitude"));

		click(launch(PayOnline.class, pay), R.id.btn_confirm);
		IncomeSpending password = launch(IncomeSpending.class, waitForStart(IncomeSpending.class));
		type(password, R.id.etphone, Wallet.PAY_PWD);
		click(password, R.id.login);
		waitForRequests();
		clickInDialog("确定");
		// The wallet payment ends by starting Local again, and that intent is delivered to the
		// existing screen as a new intent, which starts navigation to the lot.
		home.newIntent(waitForStart(Local.class)).restart().resume();
		checkNavigation("39.996794", "116.481499");
		waitForRequests();
		assertEquals("84.00", Wallet.overage(renter));
		assertTrue(shows(list(local, R.id.lv_area), "阳光花园"));
		// The area stays listed, but the rented spot drops out of its spot list.
		assertTrue(!shows(list(local, R.id.lv_spot), plNumber));
	}

	@Test
	public void releasesInThePickedArea() throws Exception {
		login(newPhone());
		ActivityController<Local> home = home(new Intent());
		Local local = home.get();
		click(local, R.id.btn_release);
		// Releasing before any area is picked only toasts and starts nothing.
		waitForToast("请先选择区域。");
		clickRow(list(local, R.id.lv_area), "望京商业广场", false);
		waitForRequests();
		click(local, R.id.btn_release);
		Intent publicPark = waitForStart(PublicPark.class);
		// The public area (type "1") leads to PublicPark with its code.
		assertEquals("RQ0101", publicPark.getStringExtra("rqCode"));
		assertEquals("1", publicPark.getStringExtra("rqType"));
		assertEquals("望京商业广场", text(launch(PublicPark.class, publicPark), R.id.tv_name));

		// An area with no spots to rent toasts, but stays picked, so the next release tap goes to
		// PrivatePark for it with type "0", an empty title and releaseFlag "1".
		clickRow(list(local, R.id.lv_area), "锦绣江南小区（出租车位 0）", false);
		waitForToast("该区域暂无车位出租。");
		click(local, R.id.btn_release);
		home.pause().stop();
		Intent privatePark = waitForStart(PrivatePark.class);
		assertEquals("", privatePark.getStringExtra("title"));
		assertEquals("1", privatePark.getStringExtra("releaseFlag"));
		assertEquals("RQ0003", privatePark.getStringExtra("rqCode"));
		assertEquals("0", privatePark.getStringExtra("rqType"));
		PrivatePark register = launch(PrivatePark.class, privatePark);
		waitForRequests();
		assertEquals("锦绣江南小区", text(register, R.id.tv_name));
		type(register, R.id.ed_carNo, "C88888");
		type(register, R.id.ed_plNumber, "0108");
		type(register, R.id.ed_name, "李四");
		type(register, R.id.ed_idNO, PrivateParkTest.ID_NO);
		click(register, R.id.btn_check);
		ParkContent details = launch(ParkContent.class, waitForStart(ParkContent.class));
		waitForRequests();
		click(details, R.id.btn_check);
		Rent rent = launch(Rent.class, waitForStart(Rent.class));
		waitForRequests();
		// Price 5 and a shortest rental of 1 hour are what the new release is published with.
		type(rent, R.id.countstyle, "5");
		type(rent, R.id.shortesthour, "1");
		click(rent, R.id.release);
		waitForToast("发布成功");

		// Back to the home screen: the area is still picked and lists the new spot.
		home.restart().resume();
		waitForRequests();
		assertTrue(shows(list(local, R.id.lv_area), "锦绣江南小区（出租车位 1）"));
		assertTrue(shows(list(local, R.id.lv_spot), "0108"));
	}

	@Test
	public void theUserCentreSendsBackNavigationAndRenewal() throws Exception {
		String plNumber = freeSpot("5");
		login(newPhone());
		ActivityController<Local> home = home(new Intent());
		Local local = home.get();
		click(local, R.id.user_data111);
		Intent person = waitForStart(Person.class);
		home.pause().stop();
		// A result with no data starts nothing.
		shadowOf(local).receiveResult(person, 0, null);
		assertNull(nextStarted());
		// Result code 0 with a place starts navigation straight away.
		shadowOf(local).receiveResult(person, 0,
				new Intent().putExtra("longitude", "116.2").putExtra("latitude", "40.0").putExtra("rqCode", "RQ0002"));
		checkNavigation("40.0", "116.2");

		// Result code 1 with a place starts no navigation; after resuming, the screen lists the
		// spots of that area (RQ0001, where freeSpot released).
		shadowOf(local).receiveResult(person, 1,
				new Intent().putExtra("longitude", "116.4").putExtra("latitude", "39.9").putExtra("rqCode", "RQ0001"));
		home.restart().resume();
		waitForRequests();
		assertNull(nextStarted());
		assertTrue(shows(list(local, R.id.lv_spot), plNumber));
	}

	@Test
	public void aSavedLotOpensHomeOnItsArea() throws Exception {
		String plNumber = freeSpot("5");
		login(newPhone());
		// Place extras on the launching intent work like a user-centre result with code 0:
		// navigation starts and the area's spots load.
		Local local = home(new Intent().putExtra("longitude", "116.481499").putExtra("latitude", "39.996794")
				.putExtra("rqCode", "RQ0001")).get();
		checkNavigation("39.996794", "116.481499");
		waitForRequests();
		assertTrue(shows(list(local, R.id.lv_spot), plNumber));
		// The static mInstace field points at the live screen once it is created.
		assertEquals(local, Local.mInstace);
	}
}
