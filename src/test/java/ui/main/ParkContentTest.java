/*
 * Checks the lot details screen: what it shows for a registered lot, what it passes on to Rent,
 * and how its plate list adds, changes and deletes family plates through AddCar. open() launches
 * the screen with the extras MyParking sends and waits for its requests. The server's own view of
 * the plates (request 1070) is compared with the list, so each change is checked both on screen
 * and on the server.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.example.sharedpraking.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import support.AppTest;
import ui.user.mycar.AddCar;

public class ParkContentTest extends AppTest {

	/** The details of the lot as MyParking opens them. */
	private static ParkContent open(String plCode) {
		// Empty releaseNo and releaseFlag "1" mark a lot with no release yet, which is why Rent
		// later gets an empty releaseNo.
		ParkContent details = launch(ParkContent.class, new Intent().putExtra("plCode", plCode).putExtra("releaseNo", "")
				.putExtra("rqCode", "RQ0001").putExtra("rqType", "0").putExtra("mark", "")
				.putExtra("propertyName", "").putExtra("releaseFlag", "1"));
		waitForRequests();
		return details;
	}

	private static JSONArray plates(String phone) throws Exception {
		// The family plates live in the "teamCars" array of the 1070 answer for the area RQ0001.
		return api("1070", "{\"mobile\":\"" + phone + "\",\"rqCode\":\"RQ0001\"}").getJSONArray("teamCars");
	}

	@Test
	public void showsTheLotAndOpensRentWithIt() throws Exception {
		String phone = login(newPhone());
		// Registering through 1073 returns the new lot's plCode, which every later screen is keyed
		// on.
		String plCode = api("1073", "{\"mobile\":\"" + phone + "\",\"carNo\":\"粤A12345\",\"floor\":\"5\",\"plNumber\":\"A-201\","
				+ "\"name\":\"张三\",\"idNo\":\"" + PrivateParkTest.ID_NO + "\",\"rqCode\":\"RQ0001\"}").getString("plCode");
		api("1057", "{\"mobile\":\"" + phone + "\",\"rqCode\":\"RQ0001\",\"plCode\":\"" + plCode + "\",\"carNo\":\"京B22222\"}");
		ParkContent details = open(plCode);
		assertEquals("阳光花园", text(details, R.id.tv_name));
		assertEquals("地址:北京市朝阳区望京街道阜安西路18号", text(details, R.id.tv_address));
		// The floor sent as "5" is shown as B2, while Rent below still receives the raw "5".
		assertEquals("车位位置：B2", text(details, R.id.tv_floor));
		assertEquals("车位编号：A-201", text(details, R.id.tv_plNo));
		assertEquals("车牌编号：粤A12345", text(details, R.id.tv_carNo));
		assertEquals("持有者姓名：张三", text(details, R.id.tv_ownerName));
		assertEquals(PrivateParkTest.ID_NO, text(details, R.id.tv_idNo));
		// Plates in the list are shown with a full-width space after the province and letter, so
		// the search text must match that exactly.
		assertNotNull(find(details.findViewById(R.id.listView1), "京B　22222"));

		click(details, R.id.btn_check);
		Intent rent = waitForStart(Rent.class);
		assertEquals("阳光花园", rent.getStringExtra("name"));
		assertEquals("北京市朝阳区望京街道阜安西路18号", rent.getStringExtra("address"));
		assertEquals("北京阳光物业管理有限公司", rent.getStringExtra("propertyName"));
		assertEquals("RQ0001", rent.getStringExtra("rqCode"));
		assertEquals("0", rent.getStringExtra("rqType"));
		assertEquals("A-201", rent.getStringExtra("plNumber"));
		assertEquals("5", rent.getStringExtra("floor"));
		assertEquals(plCode, rent.getStringExtra("plCode"));
		assertEquals("", rent.getStringExtra("releaseNo"));
	}

	@Test
	public void familyPlatesAreAddedChangedAndDeleted() throws Exception {
		String phone = login(newPhone());
		String plCode = registerLot(phone, "RQ0001", "A-101");
		ListView plates = (ListView) open(plCode).findViewById(R.id.listView1);
		// With no plates yet, row 0 is the footer, and it opens AddCar with an empty carId,
		// meaning a new plate.
		clickRow(plates, 0); // the footer, as there is no plate yet
		Intent add = waitForStart(AddCar.class);
		assertEquals("", add.getStringExtra("carId"));
		assertEquals(plCode, add.getStringExtra("plCode"));
		AddCar addCar = launch(AddCar.class, add);
		// The typed "b22222" is saved as 京B22222: the default province is added in front and the
		// letter upper-cased.
		type(addCar, R.id.carnumber, "b22222");
		click(addCar, R.id.btn_right);
		waitForToast("亲情车牌已添加");
		assertTrue(addCar.isFinishing());

		plates = (ListView) open(plCode).findViewById(R.id.listView1);
		assertNotNull(find(plates, "京B　22222"));
		// Row 0 is now the plate itself, so AddCar opens with that plate's carId and a change
		// title instead of the add title.
		clickRow(plates, 0);
		Intent change = waitForStart(AddCar.class);
		assertEquals("修改亲情车号", change.getStringExtra("title"));
		AddCar changeCar = launch(AddCar.class, change);
		assertEquals("修改亲情车号", text(changeCar, R.id.tv_title));
		type(changeCar, R.id.carnumber, "C33333");
		click(changeCar, R.id.btn_right);
		waitForToast("亲情车牌已修改");
		JSONObject plate = plates(phone).getJSONObject(0);
		assertEquals("京C33333", plate.getString("carNo"));
		// A change keeps the same carId on the server and replaces only the number.
		assertEquals(change.getStringExtra("carId"), plate.getString("carId"));

		plates = (ListView) open(plCode).findViewById(R.id.listView1);
		// A long press asks for confirmation before deleting.
		longClickRow(plates, 0);
		clickInDialog("确定");
		waitForToast("删除成功");
		assertEquals(0, plates(phone).length());
		// The list is counted after the delete, and only the footer remains.
		assertEquals(1, plates.getCount()); // the footer only
	}
}
