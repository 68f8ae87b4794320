// Stand-in for the UnionPay payment plugin (com.unionpay), which no registry serves: only the members the app calls.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the payment screen for a trade number; its answer comes back to the caller's
 * onActivityResult as the extra "pay_result": "cancel" unless a test calls answerPaid(true).
 */
public class UPPayAssistEx {
	/** The request code the payment screen answers. */
	private static final int REQUEST_CODE = 10;
	/** The answer the payment screen gives, set when the payment is started. */
	public static final String ANSWER = "uppay_answer";
	private static boolean paid;

	/** Only for tests: whether the next payments are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", orderInfo)
				.putExtra("mode", mode).putExtra(ANSWER, paid ? "success" : "cancel"), REQUEST_CODE);
	}
}
