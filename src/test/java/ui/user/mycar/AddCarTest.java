/*
 * Tests AddCar, where a plate is a province prefix picked from a grid plus the typed rest. open()
 * passes every extra as an empty string for a plain add. With a title and an orderNo, the screen
 * instead changes the car of that order and labels its button for submitting.
 */
package ui.user.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;

public class AddCarTest extends AppTest {

	/** AddCar as MyCar opens it. */
	private static AddCar open() {
		return launch(AddCar.class, new Intent().putExtra("title", "").putExtra("orderNo", "").putExtra("rqCode", "")
				.putExtra("plCode", "").putExtra("carId", ""));
	}

	@Test
	public void checksThePlateAndShowsTheServersRefusal() throws Exception {
		String phone = login(newPhone());
		AddCar addCar = open();
		// Five characters after the prefix fail the format check, and the screen stays open.
		type(addCar, R.id.carnumber, "A1234");
		click(addCar, R.id.btn_right);
		waitForToast("您输入的格式不对，请重新输入。");
		assertFalse(addCar.isFinishing());

		// The car is registered first (request 1009), so the screen's own add of the same plate is
		// refused by the server.
		api("1009", "{\"carNo\":\"沪A12345\",\"mobile\":\"" + phone + "\",\"carType\":\"\",\"color\":\"\"}");
		click(addCar, R.id.tv_provinces);
		// Row 2 of the province grid is the prefix the next line checks.
		clickRow((GridView) addCar.findViewById(R.id.gridView1), 2);
		assertEquals("沪", text(addCar, R.id.tv_provinces));
		type(addCar, R.id.carnumber, "A12345");
		click(addCar, R.id.btn_right);
		waitForToast("该车牌已添加");
		assertTrue(addCar.isFinishing());
	}

	@Test
	public void changesTheCarOfAnOrder() throws Exception {
		String owner = login(newPhone());
		String orderNo = rentOut(owner, registerLot(owner, "RQ0001", "A-101"));
		AddCar addCar = launch(AddCar.class, new Intent().putExtra("title", "修改车牌号").putExtra("orderNo", orderNo)
				.putExtra("rqCode", "").putExtra("plCode", "").putExtra("carId", ""));
		assertEquals("修改车牌号", text(addCar, R.id.tv_title));
		assertEquals("提交", text(addCar, R.id.btn_right));
		// No province is picked here, so the stored plate read back with 1054 carries the default
		// prefix.
		type(addCar, R.id.carnumber, "D54321");
		click(addCar, R.id.btn_right);
		waitForToast("车牌号已修改");
		assertTrue(addCar.isFinishing());
		assertEquals("京D54321", api("1054", "{\"orderNo\":\"" + orderNo + "\"}").getString("carNo"));
	}
}
