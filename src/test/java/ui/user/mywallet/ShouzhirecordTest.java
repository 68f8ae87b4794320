/*
 * Checks the income and spending lists of Shouzhirecord. A top-up of 100 must appear only as
 * income. A 16.00 payment for a space another new phone released must appear only as spending. The
 * list opens on income, and clicking layout_right switches it to spending. populateItems is called
 * again after the switch so the shadow sees the new rows.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;
import support.Wallet;
import util.listview.XListView;

public class ShouzhirecordTest extends AppTest {

	@Test
	public void listsIncomeAndSpendingApart() throws Exception {
		String phone = login(newPhone());
		Wallet.topUp(phone, "100");
		// The payment must be accepted with code "0", or there would be no spending row to find.
		assertEquals("0", Wallet.payRental(phone, release(newPhone(), "A-101", "8"), "16.00").getString("code"));
		Shouzhirecord records = launch(Shouzhirecord.class);
		idleFor(1);
		waitForRequests();
		XListView list = records.findViewById(R.id.xListView1);
		shadowOf(list).populateItems();
		assertNotNull(shadowOf(list).findItemContainingText("100.00元"));
		assertNull(shadowOf(list).findItemContainingText("16.00元"));
		click(records, R.id.layout_right);
		shadowOf(list).populateItems();
		assertNotNull(shadowOf(list).findItemContainingText("16.00元"));
		assertNull(shadowOf(list).findItemContainingText("100.00元"));
	}
}
