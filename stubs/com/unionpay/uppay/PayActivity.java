// Stand-in for the UnionPay payment plugin (com.unionpay), which no registry serves: only the members the app calls.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/** The payment screen: pays nothing and answers "pay_result" as UPPayAssistEx was told. */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = getIntent().getStringExtra(UPPayAssistEx.ANSWER);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer == null ? "cancel" : answer));
		finish();
	}
}
