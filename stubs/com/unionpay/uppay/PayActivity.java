// Stand-in for the UnionPay payment SDK, which no registry serves: only the members the app calls.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/** The payment screen: answers "success" or "cancel" (see UPPayAssistEx.answerPaid) and closes. */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.paid() ? "success" : "cancel"));
		finish();
	}
}
