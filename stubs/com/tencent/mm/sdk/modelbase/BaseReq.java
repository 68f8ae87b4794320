// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
