// Stand-in for the UnionPay payment SDK, which no registry serves: only the members the app calls.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the payment screen for a trade number; it answers unpaid ("cancel") unless a test calls
 * answerPaid(true). The answer comes back to the caller's onActivityResult as extra "pay_result".
 */
public class UPPayAssistEx {
	private static boolean paid;

	/** Only for tests: whether the next payments are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static boolean paid() {
		return paid;
	}

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", orderInfo)
				.putExtra("mode", mode), 10);
		return 0;
	}
}
