// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0 a friend, 1 the moments. */
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
