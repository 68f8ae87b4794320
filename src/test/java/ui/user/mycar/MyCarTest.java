/*
 * Tests MyCar, the user's car list: adding through AddCar, deleting by long press, and the mode
 * set by the "mark" extra, where a tap hands the plate back as the activity result. cars() counts
 * the user's cars on the server's first page of 25. fromTheHomeScreen() seeds one car through the
 * server before opening the screen.
 */
package ui.user.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;

public class MyCarTest extends AppTest {

	private static int cars(String phone) throws Exception {
		return api("1010", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"25\"}").getJSONArray("object").length();
	}

	/** MyCar as the home screen opens it, listing the new user's car 京B54321. */
	private static MyCar fromTheHomeScreen() throws Exception {
		String phone = login(newPhone());
		api("1009", "{\"carNo\":\"京B54321\",\"mobile\":\"" + phone + "\",\"carType\":\"\",\"color\":\"\"}");
		// The mark value is passed exactly as spelled here; it is what puts the screen in its
		// home-screen mode.
		MyCar myCar = launch(MyCar.class, new Intent().putExtra("mark", "Loacal"));
		waitForRequests();
		return myCar;
	}

	@Test
	public void addsListsAndDeletesCars() throws Exception {
		String phone = login(newPhone());
		MyCar myCar = launch(MyCar.class);
		waitForRequests();
		clickRow((ListView) myCar.findViewById(R.id.xListView1), 1); // the footer, as there is no car yet
		AddCar addCar = launch(AddCar.class, waitForStart(AddCar.class));
		assertEquals("添加车辆", text(addCar, R.id.tv_title));
		// Lower-case input is accepted; the row then shows the default prefix, a full-width space
		// and the number.
		type(addCar, R.id.carnumber, "a12345");
		click(addCar, R.id.btn_right);
		waitForToast("添加成功");
		assertTrue(addCar.isFinishing());

		ListView list = (ListView) launch(MyCar.class).findViewById(R.id.xListView1);
		waitForRequests();
		assertNotNull(find(list, "京A　12345"));
		longClickRow(list, 1);
		clickInDialog("确定");
		waitForToast("删除成功");
		assertNull(find(list, "京A　12345"));
		assertEquals(0, cars(phone));
	}

	@Test
	public void fromTheHomeScreenATapReturnsThePlate() throws Exception {
		MyCar myCar = fromTheHomeScreen();
		clickRow((ListView) myCar.findViewById(R.id.xListView1), 1);
		assertTrue(myCar.isFinishing());
		// The result code is 0 while the plate comes back in the "result" extra.
		assertEquals(0, shadowOf(myCar).getResultCode());
		assertEquals("京B54321", shadowOf(myCar).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void fromTheHomeScreenALongPressOnlyAsksToDelete() throws Exception {
		MyCar myCar = fromTheHomeScreen();
		// true makes this a long click on the row instead of a tap.
		clickRow((ListView) myCar.findViewById(R.id.xListView1), "京B　54321", true);
		// The prompt shows the plate without the row's space, set between tab characters.
		assertTrue(dialogShows("是否删除\t京B54321\t车牌号"));
		assertFalse(myCar.isFinishing());
		// No result intent means the long press did not also pick the car.
		assertNull(shadowOf(myCar).getResultIntent());
	}
}
