// Stand-in for the WeChat open SDK (pay and share), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	/** The type of a shared message and of its answer. */
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	/** The type of a payment request and of its answer. */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
