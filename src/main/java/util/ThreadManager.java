package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Returns a new Handler bound to the main looper on every call; work posted to it runs on the UI
 * thread.
 */
public class ThreadManager {

	/** 主线程的Handler */
	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
