/*
 * Walks the app from its launcher activity. Each screen is built and set up, then the main looper
 * runs for up to five seconds until some screen start is recorded. The screen's class and the text
 * of its visible views are printed, and the next recorded start is followed. The walk ends once a
 * screen starts nothing within that window.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the app at the manifest's launcher activity, with the
 * stand-in server, and follows the screens it opens, printing what each shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (next != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Cleared so the wait below can tell whether this screen started another.
			next = null;
			for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				next = nextStarted();
				Thread.sleep(20);
			}
			System.out.println("== " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so nothing under it prints.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
