// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * A payment is answered unpaid (errCode -2, cancelled) unless a test calls answerPaid(true). A
 * payment's answer comes back to the app's wxapi.WXPayEntryActivity, as WeChat sends it; a shared
 * text goes to the WeChat app.
 */
public class WXAPIFactory {
	private static final String ERR_CODE = "wxapi_errcode";
	private static final String TYPE = "wxapi_type";
	private static boolean paid;

	/** Only for tests: whether the next payments are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Keeps the context without touching it: apps call this in field initializers. */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq) {
					context.startActivity(new Intent().setClassName(context,
							context.getPackageName() + ".wxapi.WXPayEntryActivity")
							.putExtra(TYPE, req.getType()).putExtra(ERR_CODE, paid ? 0 : -2));
				} else {
					SendMessageToWX.Req message = (SendMessageToWX.Req) req;
					context.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm")
							.setType("text/plain").putExtra(Intent.EXTRA_TEXT, message.message.mediaObject.text));
				}
				return true;
			}

			@Override
			public boolean handleIntent(final Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(TYPE)) {
					return false;
				}
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return intent.getIntExtra(TYPE, 0);
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
