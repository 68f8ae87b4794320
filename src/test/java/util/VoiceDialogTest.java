/*
 * Builds a VoiceDialog over an About screen with a title and two buttons. It checks that the title
 * and the negative button text are shown, and that clicking the positive button passes
 * BUTTON_POSITIVE to its listener.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;

import support.AppTest;
import ui.user.setting.About;

public class VoiceDialogTest extends AppTest {

	@Test
	public void showsItsTitleAndButtons() {
		Activity screen = launch(About.class);
		// A one-element array lets the lambda record which; it starts at 0 so a click that never
		// arrives fails the assertion.
		int[] clicked = { 0 };
		new VoiceDialog.Builder(screen).setTitle("语音播报").setPositiveButton("确定", (dialog, which) -> clicked[0] = which)
				.setNegativeButton("取消", null).create().show();
		assertTrue(dialogShows("语音播报"));
		assertTrue(dialogShows("取消"));
		clickInDialog("确定");
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
	}
}
