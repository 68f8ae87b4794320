// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 done, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
