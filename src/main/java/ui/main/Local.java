package ui.main;

import android.os.Bundle;

import base.BaseActivity;

import com.example.sharedpraking.R;

/**
 * 首页
 */
public class Local extends BaseActivity {
	public static Local mInstace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		mInstace = this;
	}

	public void setFinish() {
		if (mInstace != null)
			mInstace.finish();
	}
}
