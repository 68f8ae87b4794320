// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sharing needs the Weibo app installed; a shared text goes to it. Its answer comes back in an
 * intent with the extras _weibo_resp_errcode and _weibo_resp_errstr.
 */
public class WeiboShareSDK {
	private static final String WEIBO = "com.sina.weibo";
	private static final String ERR_CODE = "_weibo_resp_errcode";
	private static final String ERR_STR = "_weibo_resp_errstr";
	/** The API level of the Weibo app: multi-messages are supported. */
	private static final int SUPPORT_API = 10351;

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return isWeiboAppSupportAPI();
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return getWeiboAppSupportAPI() > 0;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO, 0);
					return SUPPORT_API;
				} catch (PackageManager.NameNotFoundException e) {
					return -1;
				}
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				if (!isWeiboAppSupportAPI()) {
					return false;
				}
				activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, request.text()));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERR_CODE, 2);
				resp.errMsg = intent.getStringExtra(ERR_STR);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
