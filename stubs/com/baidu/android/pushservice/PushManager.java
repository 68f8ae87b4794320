// Stand-in for the Baidu cloud push SDK (com.baidu.android.pushservice), which no registry serves: only the members the app calls.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/** No push service runs here: no message ever comes, so there is nothing to untag or stop. */
public class PushManager {

	public static void delTags(Context context, List<String> tags) {
	}

	public static void stopWork(Context context) {
	}
}
