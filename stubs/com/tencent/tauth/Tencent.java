// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: only the members the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A share goes to the QQ app (Qzone: the QQ app, else the Qzone app) as a shared text; with
 * neither installed the listener gets an error.
 */
public class Tencent {
	private static final String QQ = "com.tencent.mobileqq";
	private static final String QZONE = "com.qzone";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Bundle keys title (the text) and targetUrl. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		send(activity, installed(activity, QQ) ? QQ : null, params.getString("title"), params, listener);
	}

	/** Bundle key summary (the text). */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		String app = installed(activity, QQ) ? QQ : installed(activity, QZONE) ? QZONE : null;
		send(activity, app, params.getString("summary"), params, listener);
	}

	private static void send(Activity activity, String app, String text, Bundle params, IUiListener listener) {
		if (app == null) {
			listener.onError(new UiError(-1, "QQ not installed"));
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain")
				.putExtras(params).putExtra(Intent.EXTRA_TEXT, text));
	}

	private static boolean installed(Context context, String app) {
		try {
			context.getPackageManager().getPackageInfo(app, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
