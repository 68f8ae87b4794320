/*
 * Tests Score, the screen OrderContent opens to rate an order, complain about it or save its lot.
 * The order's details are read back from the server through 1054. score() builds the extras
 * OrderContent passes, taking plCode from those details. A successful rating or complaint toasts
 * and closes the screen, and saving turns the save button to its saved look without a listener.
 * Refusals from the server or an unreadable reply leave the screen open and its buttons clickable.
 */
package ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.example.sharedpraking.R;

import org.json.JSONObject;
import org.junit.Test;

import util.listview.XListView;

public class ScoreTest extends UserScreens {

	private static JSONObject details(String orderNo) throws Exception {
		return api("1054", "{\"orderNo\":\"" + orderNo + "\"}");
	}

	/** Score as OrderContent opens it for the order. */
	private static Score score(String orderNo, String collectionFlag) throws Exception {
		// plCode comes from the server's details so the lot matches the order. collectionFlag 0 or
		// 1 says whether the lot is already saved.
		return launch(Score.class, new Intent().putExtra("plCode", details(orderNo).getString("plCode"))
				.putExtra("orderNo", orderNo).putExtra("collectionFlag", collectionFlag));
	}

	private static void complain(Score score, String text) {
		// layout_right switches to the complaint tab, whose text field and button are hostsaybtn
		// and combtn.
		click(score, R.id.layout_right);
		type(score, R.id.hostsaybtn, text);
		click(score, R.id.combtn);
		waitForRequests();
	}

	@Test
	public void aRatingReturnsToTheOrderShownRated() throws Exception {
		String orderNo = paidOrder(newPhone(), login(newPhone()));
		OrderContent content = launch(OrderContent.class, new Intent().putExtra("mark", "left").putExtra("orderNo", orderNo));
		waitForRequests();
		click(content, R.id.btn_score);
		Intent toScore = waitForStart(Score.class);
		assertEquals(orderNo, toScore.getStringExtra("orderNo"));
		assertEquals(details(orderNo).getString("plCode"), toScore.getStringExtra("plCode"));
		// An unsaved lot is passed as collectionFlag 0.
		assertEquals("0", toScore.getStringExtra("collectionFlag"));

		Score score = launch(Score.class, toScore);
		((RatingBar) score.findViewById(R.id.portbar)).setRating(4);
		type(score, R.id.hostsay, "车位好找");
		click(score, R.id.com);
		waitForRequests();
		waitForToast("评价成功");
		assertTrue(score.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so Score's result
		// code and intent are handed to OrderContent. OrderContent then shows the button as rated
		// and removes its listener.
		shadowOf(content).receiveResult(toScore, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
		assertEquals("已评价", text(content, R.id.btn_score));
		assertFalse(content.findViewById(R.id.btn_score).hasOnClickListeners());
		assertEquals("1", details(orderNo).getString("commentFlag"));
		assertEquals("4.0", details(orderNo).getString("score"));
	}

	@Test
	public void aComplaintReachesTheOwner() throws Exception {
		String owner = newPhone();
		Score score = score(paidOrder(owner, login(newPhone())), "0");
		// The complaint is made as the renter. The owner logs in only afterwards, so it is checked
		// from the owner's own complaint tab.
		complain(score, "车位被别的车占了");
		waitForToast("投诉已提交，我们会尽快处理");
		assertTrue(score.isFinishing());

		login(owner);
		MessageCenter messages = launch(MessageCenter.class);
		waitFor(1);
		click(messages, R.id.layout_right);
		assertNotNull(row((XListView) messages.findViewById(R.id.xListView1), "车位被别的车占了"));
	}

	@Test
	public void receiveSavesTheLot() throws Exception {
		String renter = login(newPhone());
		String orderNo = paidOrder(newPhone(), renter);
		Score score = score(orderNo, "0");
		View receive = score.findViewById(R.id.receive);
		assertTrue(receive.isClickable());
		click(score, R.id.receive);
		waitForRequests();
		waitForToast("收藏成功");
		assertFalse(receive.hasOnClickListeners());
		// shape_sucess is the drawable the button's background is created from after a save.
		assertEquals(R.drawable.shape_sucess, shadowOf(receive.getBackground()).getCreatedFromResId());
		assertEquals("1", details(orderNo).getString("collectionFlag"));
		JSONObject saved = api("1018", "{\"mobile\":\"" + renter + "\",\"pageNum\":\"1\",\"numPerPage\":\"15\"}");
		assertEquals(details(orderNo).getString("plCode"), saved.getJSONArray("object").getJSONObject(0).getString("plCode"));

		// opened again for a saved lot, it shows saved
		receive = score(orderNo, "1").findViewById(R.id.receive);
		assertFalse(receive.isClickable());
		assertEquals(R.drawable.shape_sucess, shadowOf(receive.getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusalsToastAndStay() throws Exception {
		String orderNo = paidOrder(newPhone(), login(newPhone()));
		// The order is rated through 1020 before the screen opens, and the screen's own rating is
		// then refused with the failure toast.
		api("1020", new JSONObject().put("mobile", "").put("orderNo", orderNo).put("content", "")
				.put("parkingLotScore", "5").put("propertyScore", "5").toString());
		Score score = score(orderNo, "0");
		click(score, R.id.com);
		waitForRequests();
		waitForToast("评论失败");
		assertTrue(score.findViewById(R.id.com).isClickable());

		// An empty complaint is refused, and the screen stays open.
		complain(score, "");
		waitForToast("投诉失败");
		assertTrue(score.findViewById(R.id.combtn).isClickable());
		assertFalse(score.isFinishing());

		// PL-none is a lot code the server does not hold, so saving it fails.
		score = launch(Score.class, new Intent().putExtra("plCode", "PL-none").putExtra("orderNo", orderNo)
				.putExtra("collectionFlag", "0"));
		click(score, R.id.receive);
		waitForRequests();
		waitForToast("收藏失败");
		assertTrue(score.findViewById(R.id.receive).isClickable());
	}

	@Test
	public void aReplyThatIsNotBase64LeavesTheScreenUp() throws Exception {
		Score score = score(paidOrder(newPhone(), login(newPhone())), "0");
		// the server answers a body that is not Base64
		answerEvery("error");
		// All three actions get the same non-Base64 reply, and none of them may close the screen.
		click(score, R.id.receive);
		click(score, R.id.com);
		complain(score, "车位被占");
		assertFalse(score.isFinishing());
	}
}
