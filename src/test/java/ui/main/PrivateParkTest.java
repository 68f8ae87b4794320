/*
 * Tests lot registration on PrivatePark, reached either from lot management with the area found by
 * name or from the home screen with the area already chosen. Input is checked in the app (plate,
 * ID card, lot number) and again by the server, and a good registration opens ParkContent with a
 * mark that depends on where PrivatePark was opened from. What the back button does, and what the
 * details screen's button leads to, depend on that mark as well. Earlier registrations and typed
 * name and ID are filled back in when the screen returns.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.sharedpraking.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;

public class PrivateParkTest extends AppTest {
	/**
	 * An ID number the app accepts, shared with the other screen tests of this package.
	 */
	static final String ID_NO = "11010519491231002X";

	/** Opens PrivatePark as SelectPage does and picks the area found by part of its name. */
	private static PrivatePark openAndPickArea() {
		PrivatePark park = launch(PrivatePark.class, new Intent().putExtra("title", "车位管理").putExtra("mark", "SelectPage"));
		waitForRequests();
		// Typing part of the name sends a search, and only 阳光花园 matches "阳光".
		type(park, R.id.ed_parkName, "阳光");
		waitForRequests();
		ListView areas = (ListView) park.findViewById(R.id.listView1);
		assertEquals(1, areas.getCount());
		assertNotNull(find(areas, "阳光花园"));
		clickRow(areas, 0);
		// Picking the area fills the lot number with that area's prefix.
		assertEquals("A-", text(park, R.id.ed_plNumber));
		return park;
	}

	private static JSONObject lot(String phone, String rqCode) throws Exception {
		return api("1070", "{\"mobile\":\"" + phone + "\",\"rqCode\":\"" + rqCode + "\"}").getJSONObject("parkingLot");
	}

	@Test
	public void registersALotInTheAreaFoundByName() throws Exception {
		String phone = login(newPhone());
		// The name and ID saved to the profile are filled into the form.
		api("1071", "{\"mobile\":\"" + phone + "\",\"name\":\"张三\",\"idNo\":\"" + ID_NO + "\"}");
		PrivatePark park = openAndPickArea();
		assertEquals("张三", text(park, R.id.ed_name));
		assertEquals(ID_NO, text(park, R.id.ed_idNO));
		click(park, R.id.tv_provinces);
		// Grid position 2 is 沪, which then heads the plate: "b12345" is saved as 沪B12345.
		clickRow((GridView) park.findViewById(R.id.gridView1), 2);
		assertEquals("沪", text(park, R.id.tv_provinces));
		type(park, R.id.ed_carNo, "b12345");
		type(park, R.id.ed_plNumber, "A-102");
		((Spinner) park.findViewById(R.id.spinner1)).setSelection(4);
		waitUntil(() -> true); // the spinner reports the pick on the looper
		// Spinner position 4 is saved as floor "4".
		click(park, R.id.btn_check);
		Intent details = waitForStart(ParkContent.class);
		assertEquals("RQ0001", details.getStringExtra("rqCode"));
		// Opened from lot management the details carry the mark "PrakManage", and their button
		// reads 确定 and leads to Local.
		assertEquals("PrakManage", details.getStringExtra("mark"));
		waitForToast("车位登记成功");
		JSONObject lot = lot(phone, "RQ0001");
		assertEquals("A-102", lot.getString("plNumber"));
		assertEquals("4", lot.getString("floor"));
		assertEquals("沪B12345", lot.getString("carNo"));
		assertEquals("张三", lot.getString("ownerName"));
		assertEquals(ID_NO, lot.getString("ownerNo"));

		// Opened from 车位管理, the details lead back home.
		ParkContent content = launch(ParkContent.class, details);
		waitForRequests();
		assertEquals("确定", text(content, R.id.btn_check));
		click(content, R.id.btn_check);
		waitForStart(Local.class);
	}

	@Test
	public void fromTheHomeScreenRegistersInTheTappedArea() throws Exception {
		String phone = login(newPhone());
		// The same extras the home screen sends for an area with no spots to rent.
		Intent fromHome = new Intent().putExtra("title", "").putExtra("releaseFlag", "1").putExtra("rqCode", "RQ0002")
				.putExtra("ad_name", "翠湖家园").putExtra("address", "北京市海淀区上庄镇翠湖南路6号")
				.putExtra("propertyName", "北京翠湖物业服务有限公司").putExtra("rqType", "0");
		PrivatePark park = launch(PrivatePark.class, fromHome);
		waitForRequests();
		assertEquals("翠湖家园", text(park, R.id.tv_name));
		assertEquals("地址:北京市海淀区上庄镇翠湖南路6号", text(park, R.id.tv_address));
		type(park, R.id.ed_carNo, "C88888");
		type(park, R.id.ed_plNumber, "B2-015");
		click(park, R.id.btn_check);
		// From the home screen a missing name stops registration with a toast, with no dialog.
		waitForToast("请输入姓名");
		type(park, R.id.ed_name, "李四");
		type(park, R.id.ed_idNO, ID_NO);
		click(park, R.id.btn_check);
		Intent details = waitForStart(ParkContent.class);
		assertEquals("PrivatePark", details.getStringExtra("mark"));
		assertEquals("1", details.getStringExtra("releaseFlag"));
		assertEquals("0", details.getStringExtra("rqType"));
		assertEquals("RQ0002", details.getStringExtra("rqCode"));
		ParkContent content = launch(ParkContent.class, details);
		waitForRequests();
		assertEquals(View.VISIBLE, content.findViewById(R.id.tv_success).getVisibility());

		// A second visit shows the lot as registered.
		park = launch(PrivatePark.class, fromHome);
		waitForRequests();
		assertEquals("B2-015", text(park, R.id.ed_plNumber));
		// On a second visit the lot is filled back in, with 京 as the province and the plate
		// without it.
		assertEquals("京", text(park, R.id.tv_provinces));
		assertEquals("C88888", text(park, R.id.ed_carNo));
		assertEquals("李四", text(park, R.id.ed_name));
		// Opened from the home screen, back only finishes; opened from lot management, it starts
		// Local.
		click(park, R.id.btn_left);
		assertTrue(park.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void checksThePlateTheNumberAndTheId() throws Exception {
		String phone = login(newPhone());
		PrivatePark park = openAndPickArea();
		click(park, R.id.btn_check);
		waitForToast("请输入车牌号码");
		type(park, R.id.ed_carNo, "A1234");
		click(park, R.id.btn_check);
		// A five-character plate is refused; six characters pass.
		waitForToast("请输入正确的车牌号码");
		type(park, R.id.ed_carNo, "A12345");
		type(park, R.id.ed_plNumber, "D-101");
		type(park, R.id.ed_name, "王五");
		type(park, R.id.ed_idNO, "110105194912310021");
		click(park, R.id.btn_check);
		// This number differs from ID_NO only in its last character and is refused.
		waitForToast("您输入的身份证号码有误，请重新输入");
		type(park, R.id.ed_idNO, ID_NO);
		click(park, R.id.btn_check);
		// With name and ID filled, the app rejects the lot number "D-101" itself.
		waitForToast("您输入的车位编号格式错误，请重新输入。例如：A-101");
		assertNull(nextStarted());

		// Without name and ID the app asks first; the server still checks the number.
		type(park, R.id.ed_name, "");
		// The dialog asks to go on without name and ID; the server's own format error then comes
		// back as a different toast.
		type(park, R.id.ed_idNO, "");
		click(park, R.id.btn_check);
		clickInDialog("确定");
		waitForToast("车位编号格式错误，例如：A-101");
		assertNull(nextStarted());
		// "A-103" passes the server's check, and the lot is saved under that number.
		type(park, R.id.ed_plNumber, "A-103");
		click(park, R.id.btn_check);
		clickInDialog("确定");
		waitForStart(ParkContent.class);
		assertEquals("A-103", lot(phone, "RQ0001").getString("plNumber"));

		click(launch(PrivatePark.class, new Intent().putExtra("title", "车位管理").putExtra("mark", "SelectPage")), R.id.btn_left);
		waitForStart(Local.class);
	}

	@Test
	public void keepsTheTypedNameAndIdWhenItComesBack() throws Exception {
		login(newPhone());
		ActivityController<PrivatePark> screen = Robolectric.buildActivity(PrivatePark.class, new Intent(
				RuntimeEnvironment.getApplication(), PrivatePark.class).putExtra("title", "车位管理").putExtra("mark", "SelectPage")).setup();
		waitForRequests();
		type(screen.get(), R.id.ed_name, "王五");
		type(screen.get(), R.id.ed_idNO, ID_NO);
		screen.pause().stop().restart().resume();
		// The idle step lets the resume run its delayed work before the fields are read.
		idleFor(10);
		waitForRequests();
		// Name and ID typed before the pause survive it.
		assertEquals("王五", text(screen.get(), R.id.ed_name));
		assertEquals(ID_NO, text(screen.get(), R.id.ed_idNO));
	}
}
