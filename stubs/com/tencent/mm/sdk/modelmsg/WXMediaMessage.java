// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
