/*
 * Tests Feedback. The phone field is prefilled with the logged-in number, and a sent text ends
 * with a thanks toast and a closed screen. Blank input is refused, and typing stops at 140
 * characters. The failure cases check that an offline check, a failed request or an unreadable
 * reply keeps the screen open and the send button usable.
 */
package ui.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.example.sharedpraking.R;

import org.junit.Test;

import support.AppTest;

public class FeedbackTest extends AppTest {

	@Test
	public void aTextIsSentAndTheScreenCloses() throws Exception {
		String phone = login(newPhone());
		Feedback feedback = launch(Feedback.class);
		assertEquals(phone, text(feedback, R.id.phone));
		type(feedback, R.id.hostsaybtn, "希望增加夜间包月");
		click(feedback, R.id.combtn);
		waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void anEmptyTextIsRefusedAndTheTextStopsAt140() throws Exception {
		login(newPhone());
		Feedback feedback = launch(Feedback.class);
		// Text of spaces only counts as empty.
		type(feedback, R.id.hostsaybtn, "  ");
		click(feedback, R.id.combtn);
		waitForToast("请输入您要反馈的意见。");
		assertFalse(feedback.isFinishing());

		EditText text = (EditText) feedback.findViewById(R.id.hostsaybtn);
		text.setText("好".repeat(140));
		// With the cursor at the end, the appended character would be the 141st; the screen drops
		// it with a toast, leaving the 140 characters.
		text.setSelection(140);
		// The counter shows how many characters were typed, 140 here.
		assertEquals("140", text(feedback, R.id.countbtn));
		text.getText().append("多");
		waitForToast("只能输入140个字。");
		assertEquals("好".repeat(140), text.getText().toString());
	}

	@Test
	public void offlineTheTextCanBeSentAgainAndAnUnreadableReplyLeavesTheScreenUp() throws Exception {
		login(newPhone());
		Feedback feedback = launch(Feedback.class);
		ConnectivityManager network = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the screen refuses before any request goes out.
		shadowOf(network).setActiveNetworkInfo(null);
		type(feedback, R.id.hostsaybtn, "希望增加夜间包月");
		click(feedback, R.id.combtn);
		waitForToast("请连接网络。");
		assertTrue(feedback.findViewById(R.id.combtn).isClickable());

		shadowOf(network).setActiveNetworkInfo(online); // back online, the request fails, then the server answers a body that is not Base64
		// Once back online the request is sent, but it fails, giving the network toast without the
		// final period.
		answerEvery(null);
		click(feedback, R.id.combtn);
		waitForToast("请连接网络");
		assertTrue(feedback.findViewById(R.id.combtn).isClickable());
		answerEvery("error");
		click(feedback, R.id.combtn);
		// The unreadable reply is handled on the main looper, so that looper is run before
		// checking that the screen stays open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(feedback.isFinishing());
	}
}
