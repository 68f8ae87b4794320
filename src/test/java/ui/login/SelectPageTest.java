/*
 * Checks where SelectPage leads. The parking item opens PrivatePark for registering when the
 * logged-in phone has no lot, or Local and then MyParking when it has one. That item stays
 * disabled until the lot request is answered. The car item and the come button both open Local.
 */
package ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.sharedpraking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import application.SharedPrakingApplication;
import support.AppTest;
import ui.main.Local;
import ui.main.PrivatePark;
import ui.user.MyParking;
import util.HttpRequester;

public class SelectPageTest extends AppTest {

	@Test
	public void withoutLotsTheOwnerRegistersOne() throws Exception {
		login(newPhone());
		SelectPage page = launch(SelectPage.class);
		waitForRequests();
		click(page, R.id.tv_parking);
		Intent register = waitForStart(PrivatePark.class);
		assertEquals("车位管理", register.getStringExtra("title"));
		assertEquals("SelectPage", register.getStringExtra("mark"));
	}

	@Test
	public void withLotsTheOwnerSeesThem() throws Exception {
		String phone = login(newPhone());
		// Registers a lot for this phone (1073) before the page asks for its lots.
		api("1073", REGISTER_LOT.replace("PHONE", phone));
		SelectPage page = launch(SelectPage.class);
		waitForRequests();
		click(page, R.id.tv_parking);
		waitForStart(Local.class);
		waitForStart(MyParking.class);
	}

	@Test
	public void theParkingItemWaitsForTheLots() throws Exception {
		String phone = login(newPhone());
		api("1073", REGISTER_LOT.replace("PHONE", phone));
		HttpRequester server = SharedPrakingApplication.requeste;
		List<Runnable> held = new ArrayList<Runnable>();
		// Holds every request unsent, so the page can be checked before any answer arrives.
		SharedPrakingApplication.requeste = new HttpRequester() {
			@Override
			public void startGetRequest(String url, Map<String, String> params, OnRequestListener listener) {
				held.add(() -> server.startGetRequest(url, params, listener));
			}
		};
		SelectPage page = launch(SelectPage.class);
		assertFalse(page.findViewById(R.id.tv_parking).isEnabled());
		// Sends the held requests through the counting requester, so waitForRequests waits for
		// them.
		held.forEach(Runnable::run);
		waitForRequests();
		assertTrue(page.findViewById(R.id.tv_parking).isEnabled());
		click(page, R.id.tv_parking);
		waitForStart(Local.class);
		waitForStart(MyParking.class);
	}

	@Test
	public void driversGoHome() throws Exception {
		login(newPhone());
		click(launch(SelectPage.class), R.id.tv_car);
		waitForStart(Local.class);
		click(launch(SelectPage.class), R.id.btn_come);
		waitForStart(Local.class);
	}

	/**
	 * PHONE is replaced by each test's own phone, and RQ0001 is the same area that release() uses.
	 */
	static final String REGISTER_LOT = "{\"mobile\":\"PHONE\",\"carNo\":\"\",\"floor\":\"0\",\"plNumber\":\"A-101\","
			+ "\"name\":\"\",\"idNo\":\"\",\"rqCode\":\"RQ0001\"}";
}
