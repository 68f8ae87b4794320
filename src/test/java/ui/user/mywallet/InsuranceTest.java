/*
 * Opens the insurance list for a new user, runs its delayed load, and checks the title, that
 * exactly one row lies between the list's header and footer, and that no toast appeared.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.example.sharedpraking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class InsuranceTest extends AppTest {

	@Test
	public void showsItsList() throws Exception {
		login(newPhone());
		Insurance insurance = launch(Insurance.class);
		idleFor(1);
		waitForRequests();
		assertEquals("我的保险产品", text(insurance, R.id.tv_title));
		ListView list = insurance.findViewById(R.id.xListView1);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
