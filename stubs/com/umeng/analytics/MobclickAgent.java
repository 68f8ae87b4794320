// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which isn't served by any registry: it does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
