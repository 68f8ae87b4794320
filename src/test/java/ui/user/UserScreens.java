package ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;

import support.AppTest;

/** Sets up what the user screens show (a paid rental). */
abstract class UserScreens extends AppTest {

	/** The renter tops up by UnionPay and pays hours from..to of the day (0 = today) from his wallet; returns the orderNo. */
	static String pay(String renter, String releaseNo, int day, int from, int to) throws Exception {
		String amount = 5 * (to - from) + ".00";
		api("1001", new JSONObject().put("mobile", renter).put("userType", 0).toString());
		String topUp = api("1014", new JSONObject().put("mobile", renter).put("cardNo", "").put("amount", amount)
				.put("payType", "1").toString()).getJSONObject("object").getString("orderNo");
		api("1050", new JSONObject().put("mobile", renter).put("orderNo", topUp).put("backCode", 1)
				.put("orderType", "1").toString());
		String date = LocalDate.now().plusDays(day).toString();
		JSONObject paid = api("1008", new JSONObject().put("mobile", renter).put("releaseNo", releaseNo)
				.put("orderType", "0").put("rentalStart", String.format("%s %02d:00:00", date, from))
				.put("rentalEnd", String.format("%s %02d:00:00", date, to)).put("amount", amount)
				.put("carNo", "京A12345").put("payType", "3").put("orderNo", "").put("tradeNo", "")
				.put("deviceType", "3").toString());
		assertEquals(paid.getString("message"), "0", paid.getString("code"));
		return paid.getString("orderNo");
	}

	/** The renter's paid order of hours 9..11 yesterday on the owner's lot. */
	static String paidOrder(String owner, String renter) throws Exception {
		return pay(renter, release(owner, "A-101", "5"), -1, 9, 11);
	}

	/** Runs what the screens post with a delay (their loads in onStart, a list's load more), then waits for the answers. */
	static void waitFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		waitForRequests();
	}
}
