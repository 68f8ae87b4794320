// Stand-in for the Baidu cloud push SDK (com.baidu.android.pushservice), which no registry serves: only the members the app calls.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Push runs for an app (its application context) until stopWork; no message ever comes. The app
 * binds no tags (it never calls setTags), so delTags finds none to remove.
 */
public class PushManager {
	private static final Map<Context, Boolean> stopped = new WeakHashMap<Context, Boolean>();

	public static void delTags(Context context, List<String> tags) {
	}

	public static void stopWork(Context context) {
		stopped.put(context.getApplicationContext(), Boolean.TRUE);
	}

	/** Whether push still runs for the app (the SDK's own query; the app doesn't call it, tests do). */
	public static boolean isPushEnabled(Context context) {
		return !stopped.containsKey(context.getApplicationContext());
	}
}
