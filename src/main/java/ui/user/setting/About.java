/*
 * Shows the about screen: it writes the version string from SharedPrakingApplication.Version into
 * a label after the prefix 当前版本号：V, and the title bar's left button closes the screen.
 */
package ui.user.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

/**
 * 关于享车位
 * 
 */
public class About extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		initView();
	}

	private void initView() {
		// Read once in onCreate, so a later change to the static field is not shown until the
		// screen is created again.
		String version = SharedPrakingApplication.Version;
		TextView tv_version = (TextView) findViewById(com.example.sharedpraking.R.id.textView5);
		tv_version.setText("当前版本号：V " + version);
	}

	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("关于享车位");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

}
