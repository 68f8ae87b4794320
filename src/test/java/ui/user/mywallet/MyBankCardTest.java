/*
 * Tests the bank card screens against the test server. MyBankCard lists the cards from request
 * 1013 and unbinds one on a long press; Addcard takes a number and Perfectcard the holder's name
 * and phone before binding. The number alone decides the bank name and card kind Perfectcard shows
 * and the codes the server stores; an unknown number still binds with default codes. With mark
 * "balance" a tap starts Balance with the card number and finishes, and a failed reload must clear
 * the rows shown before.
 */
package ui.user.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.sharedpraking.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;
import util.listview.XListView;

/** Bank cards: list, unbind, add (Addcard → Perfectcard), pick one for Balance. */
public class MyBankCardTest extends AppTest {
	/**
	 * A 19-digit debit number; the add test shows the server storing it as bank 3, type 0.
	 */
	private static final String ICBC = "6222021234567890123";
	/**
	 * A 16-digit number, so the two rows show how the mask handles different lengths.
	 */
	private static final String CCB = "6217001234567890";

	private static void addCard(String phone, String cardNo) throws Exception {
		// Binds a card through the server with bank 3 and type 0, without the screens.
		api("1012", "{\"mobile\":\"" + phone + "\",\"bankMobile\":\"13812345678\",\"cardNo\":\"" + cardNo
				+ "\",\"bank\":\"3\",\"type\":\"0\",\"name\":\"张三\"}");
	}

	private static JSONArray cards(String phone) throws Exception {
		return api("1013", "{\"mobile\":\"" + phone + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}")
				.getJSONArray("object");
	}

	private static XListView openCards(Intent intent) {
		XListView list = (XListView) launch(MyBankCard.class, intent).findViewById(R.id.xListView1);
		// the screen asks for its cards 1 ms after onStart
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		waitForRequests();
		return list;
	}

	private static int count(XListView list) {
		// The wrapped adapter leaves out the header and footer the XListView adds, so this counts
		// cards only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** What the card's row shows (row 0 is the list's header). */
	private static String row(XListView list, int position) {
		// Builds the row view from the adapter itself, so it reads the text even if the row is not
		// laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mycar_tv_carnum))
				.getText().toString();
	}

	/** Types the number in Addcard and opens Perfectcard as its "next" does. */
	private static Perfectcard perfectcard(String number) {
		Addcard addcard = launch(Addcard.class);
		type(addcard, R.id.ed_number, number);
		click(addcard, R.id.next);
		return launch(Perfectcard.class, waitForStart(Perfectcard.class));
	}

	private static void confirm(Perfectcard screen, String name, String phone) {
		type(screen, R.id.etname, name);
		type(screen, R.id.etphone, phone);
		click(screen, R.id.confirm);
	}

	@Test
	public void listsTheCardsAndUnbindsOne() throws Exception {
		String me = login(newPhone());
		addCard(me, ICBC);
		addCard(me, CCB);
		XListView list = openCards(new Intent());
		assertEquals(2, count(list));
		// Both rows put 11 stars between the first and last four digits, whether the number has 19
		// or 16 digits.
		assertEquals("6222***********0123", row(list, 1));
		assertEquals("6217***********7890", row(list, 2));
		// a tap picks a card only for Balance
		list.performItemClick(null, 1, 0);
		assertNull(nextStarted());

		// The long-click listener is called directly, with position 1 as the first card.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		clickInDialog("确定");
		waitForToast("解绑成功");
		assertEquals(1, count(list));
		// The remaining card has moved up to position 1.
		assertEquals("6217***********7890", row(list, 1));
		JSONArray left = cards(me);
		assertEquals(1, left.length());
		assertEquals(CCB, left.getJSONObject(0).getString("cardNo"));
	}

	@Test
	public void addsACardFromTheFooter() throws Exception {
		String me = login(newPhone());
		XListView list = openCards(new Intent());
		assertEquals(0, count(list));
		// The add link is in the list's footer, so it is found through the list view.
		assertTrue(list.findViewById(R.id.layout_addbankcard).performClick());
		Addcard addcard = launch(Addcard.class, waitForStart(Addcard.class));
		type(addcard, R.id.ed_number, ICBC);
		click(addcard, R.id.next);
		Intent next = waitForStart(Perfectcard.class);
		assertEquals("中国工商银行·借记卡", next.getStringExtra("bankName"));
		// The number is shown in groups of four with the rest at the end: 19 digits give
		// 4+4+4+4+3.
		assertEquals("6222 0212 3456 7890 123", next.getStringExtra("bankNum"));

		Perfectcard screen = launch(Perfectcard.class, next);
		assertEquals("中国工商银行·借记卡", text(screen, R.id.tv_bankName));
		assertEquals("6222 0212 3456 7890 123", text(screen, R.id.tv_bankNum));
		confirm(screen, "张三", "17712345678"); // 16 to 19 are mobiles too
		waitForToast("银行卡绑定成功");
		waitForStart(MyBankCard.class);
		JSONObject card = cards(me).getJSONObject(0);
		assertEquals(ICBC, card.getString("cardNo"));
		assertEquals("3", card.getString("bank"));
		assertEquals("0", card.getString("type"));
		assertEquals("张三", card.getString("name"));
		assertEquals("17712345678", card.getString("bankMobile"));
	}

	@Test
	public void theNumberNamesBankAndKindAndTheFormIsChecked() throws Exception {
		String me = login(newPhone());
		Addcard addcard = launch(Addcard.class);
		// 15 digits, one short of the 16 the screen asks for.
		type(addcard, R.id.ed_number, "622202123456789");
		click(addcard, R.id.next);
		waitForToast("您输入的银行卡小于16位,请重新输入。");
		assertNull(nextStarted());

		// A 16-digit credit number; the server later stores it as bank 0, type 1.
		Perfectcard credit = perfectcard("4367281234567890");
		assertEquals("中国建设银行·信用卡", text(credit, R.id.tv_bankName));
		confirm(credit, "", "13812345678");
		waitForToast("请输入姓名。");
		confirm(credit, "张三", "");
		waitForToast("请输入手机号码。");
		// A number starting 12 is refused, while the add test shows one starting 17 is accepted.
		confirm(credit, "张三", "12812345678");
		waitForToast("请输入正确的手机号码。");
		confirm(credit, "张三", "13812345678");
		waitForToast("银行卡绑定成功");
		waitForStart(MyBankCard.class);
		// Confirming the same card again is refused by the server.
		confirm(credit, "张三", "13812345678");
		waitForToast("该银行卡已绑定");

		Perfectcard other = perfectcard("9999001234567890");
		// An unknown number shows no bank name, yet it still binds, stored as bank 99, type 0.
		assertEquals("", text(other, R.id.tv_bankName));
		confirm(other, "张三", "13812345678");
		waitForRequests();
		JSONArray list = cards(me);
		assertEquals(2, list.length());
		assertEquals("0", list.getJSONObject(0).getString("bank"));
		assertEquals("1", list.getJSONObject(0).getString("type"));
		assertEquals("99", list.getJSONObject(1).getString("bank"));
		assertEquals("0", list.getJSONObject(1).getString("type"));
	}

	@Test
	public void fromBalanceATapHandsTheCardBack() throws Exception {
		String me = login(newPhone());
		addCard(me, ICBC);
		XListView list = openCards(new Intent().putExtra("mark", "balance"));
		list.performItemClick(null, 1, 0);
		Intent balance = waitForStart(Balance.class);
		assertEquals(ICBC, balance.getStringExtra("cardNo"));
		assertTrue(((MyBankCard) list.getContext()).isFinishing());
	}

	@Test
	public void aFailedReloadLeavesNoStaleCards() throws Exception {
		addCard(login(newPhone()), ICBC);
		ActivityController<MyBankCard> screen = Robolectric.buildActivity(MyBankCard.class).setup();
		XListView list = (XListView) screen.get().findViewById(R.id.xListView1);
		idleFor(1);
		waitForRequests();
		assertNotNull(row(list, "6222***********0123"));

		// back from another screen, the reload fails
		answerEvery(null);
		// Restarting runs onStart again, whose delayed reload idleFor(1) then releases into the
		// failing answer.
		screen.pause().stop().restart().resume();
		idleFor(1);
		waitForToast("请连接网络");
		// After the failed reload the list must no longer show the card from the earlier load.
		assertNull(row(list, "6222***********0123"));
	}
}
