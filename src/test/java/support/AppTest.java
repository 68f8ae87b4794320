package support;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import application.SharedPrakingApplication;
import standin.StandInServer;
import util.HttpRequester;
import util.BASE64Util;
import util.SharePerefenceUtils;

/** Drives the real screens against the stand-in server, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private static final AtomicInteger REQUESTS = new AtomicInteger();
	private static final LinkedList<Intent> STARTED = new LinkedList<Intent>();

	@Before
	public void startServer() {
		StandInServer.start();
		// Counts the app's requests still running, so a test can wait for their answers.
		REQUESTS.set(0);
		STARTED.clear();
		SharedPrakingApplication.requeste = new HttpRequester() {
			@Override
			public void startGetRequest(String url, Map<String, String> params, final OnRequestListener listener) {
				REQUESTS.incrementAndGet();
				super.startGetRequest(url, params, new OnRequestListener() {
					@Override
					public void onProgressing(int byteWritten, int totalSize) {
						listener.onProgressing(byteWritten, totalSize);
					}

					@Override
					public void onFinish(String response) {
						try {
							listener.onFinish(response);
						} finally {
							REQUESTS.decrementAndGet();
						}
					}
				});
			}
		};
	}

	/** From now on every request is answered with this body (null: the request failed), on the main looper as the app's requester answers. */
	protected static void answerEvery(String body) {
		SharedPrakingApplication.requeste = new HttpRequester() {
			@Override
			public void startGetRequest(String url, Map<String, String> params, OnRequestListener listener) {
				new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(body));
			}
		};
	}

	/** Whether a progress dialog is showing. */
	protected static boolean progressShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Waits until every request the app sent has been answered and handled. */
	protected static void waitForRequests() {
		waitUntil(() -> REQUESTS.get() == 0);
	}

	/** A phone number no other test uses, so each test has its own user on the server. */
	protected static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet());
	}

	/** Logs the phone in on the server (1001) and stores the login as Login does. */
	protected static String login(String phone) throws Exception {
		JSONObject reply = api("1001", "{\"mobile\":\"" + phone + "\",\"userType\":0}");
		Map<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("message", reply.getString("message"));
		codeMap.put("phone", phone);
		SharePerefenceUtils.saveBySp(RuntimeEnvironment.getApplication(), "parkinglogin", codeMap);
		return phone;
	}

	/** Sends one request to the stand-in as the app does, and returns the decoded reply. */
	protected static JSONObject api(String code, String json) throws Exception {
		String query = "?requestCode=" + code + "&requestJSON="
				+ URLEncoder.encode(BASE64Util.encryptBASE64(json), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://parking.example/pAppServlet" + query)
				.openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(BASE64Util.decryptBASE64(out.toString("UTF-8")));
		}
	}

	/** Runs the main looper until the condition holds, while the requests go on in the background. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen the app starts, checks its class and returns its intent. */
	protected static Intent waitForStart(Class<? extends Activity> screen) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted()) != null);
		assertTrue("started " + started[0].getComponent(), started[0].getComponent().getClassName().equals(screen.getName()));
		return started[0];
	}

	/** The next screen the app started, in the order they were started, or null. */
	protected static Intent nextStarted() {
		// Robolectric hands the started screens back newest first.
		LinkedList<Intent> newer = new LinkedList<Intent>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			newer.addFirst(intent);
		}
		STARTED.addAll(newer);
		return STARTED.poll();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	/** Clicks the view showing this text in the dialog shown last. */
	protected static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = find(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			fail("no \"" + text + "\" in the dialog");
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root that shows this text, or null. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the main looper's clock run on, for work the screens post with a delay. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Whether the dialog shown last shows this text. */
	protected static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
	}

	/** Runs the screen the caller started for a result (e.g. a payment) and hands its result back. */
	protected static void answer(Activity caller, Intent started, Class<? extends Activity> screen) {
		Activity answering = Robolectric.buildActivity(screen, started).setup().get();
		shadowOf(caller).receiveResult(started, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	/** The row of the list whose text holds this text, after the list has laid out its rows as on screen; null when none. */
	protected static View row(AbsListView list, String text) {
		layOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Lays the list's rows out as on screen. */
	private static void layOut(AbsListView list) {
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (holds(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps a row, as the list does on a touch. */
	protected static void tap(AbsListView list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Taps, or long-presses, the row of the list that shows this text. */
	protected static void clickRow(ListView list, String text, boolean longPress) {
		View row = row(list, text);
		if (row == null) {
			fail("no row shows \"" + text + "\"");
		}
		if (longPress) {
			longPress(list, row);
		} else {
			tap(list, row);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's row at position (header rows count), as a finger would. */
	protected static void clickRow(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the list's row at position. */
	protected static void longClickRow(AbsListView list, int position) {
		layOut(list);
		longPress(list, list.getChildAt(position - list.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row as a finger does: touches it, holds past the long-press timeout, lifts. */
	private static void longPress(AbsListView list, View row) {
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Registers the phone's lot in a property area (1073) and returns its plCode. */
	protected static String registerLot(String phone, String rqCode, String plNumber) throws Exception {
		return api("1073", "{\"mobile\":\"" + phone + "\",\"carNo\":\"京A12345\",\"floor\":\"0\",\"plNumber\":\""
				+ plNumber + "\",\"name\":\"\",\"idNo\":\"\",\"rqCode\":\"" + rqCode + "\"}").getString("plCode");
	}

	/**
	 * The owner logs in (1001), registers his lot in 阳光花园 (1073) and releases it (1007, see
	 * publish); its releaseNo.
	 */
	protected static String release(String owner, String plNumber, String unitPrice) throws Exception {
		api("1001", "{\"mobile\":\"" + owner + "\",\"userType\":0}");
		return publish(owner, registerLot(owner, "RQ0001", plNumber), unitPrice);
	}

	/** Releases the lot by the hour, from yesterday until in three days (1007); its releaseNo. */
	protected static String publish(String owner, String plCode, String unitPrice) throws Exception {
		return api("1007", "{\"mobile\":\"" + owner + "\",\"plCode\":\"" + plCode + "\",\"rentalType\":\"0\","
				+ "\"unitPrice\":\"" + unitPrice + "\",\"shortestRent\":\"1\",\"rentalStart\":\""
				+ LocalDate.now().minusDays(1) + " 00:00:00\",\"rentalEnd\":\"" + LocalDate.now().plusDays(3)
				+ " 00:00:00\"}").getString("releaseNo");
	}

	/** Releases the lot (publish) and has a new user rent it for the next hour, paid outside the wallet (1052, 1008); the order. */
	protected static String rentOut(String owner, String plCode) throws Exception {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		String releaseNo = publish(owner, plCode, "5");
		JSONObject pay = api("1052", "{\"amount\":\"5.00\",\"payType\":\"1\"}").getJSONObject("object");
		return api("1008", "{\"mobile\":\"" + newPhone() + "\",\"releaseNo\":\"" + releaseNo + "\",\"rentalStart\":\""
				+ hour.plusHours(1).format(f) + "\",\"rentalEnd\":\"" + hour.plusHours(2).format(f)
				+ "\",\"amount\":\"5.00\",\"carNo\":\"京E11111\",\"payType\":\"1\",\"orderNo\":\""
				+ pay.getString("orderNo") + "\"}").getString("orderNo");
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
