// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
