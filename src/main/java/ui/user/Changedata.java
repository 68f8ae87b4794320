/*
 * Lets the user edit profile data and saves it to the server: a nickname by default, or real name
 * and ID number when started with tag 3. onCreate first loads the current profile with request
 * 1072 into the inputs and the sex, phone, idno and realname fields. The right title button then
 * sends the edited data with request 1071. Saving is gated on inituserdata, which only a fully
 * parsed load sets, so the button does nothing until then. On a successful save, the nickname
 * input's text is returned to the caller as the activity result.
 */
package ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.example.sharedpraking.R;

import dao.Const;

import org.json.JSONObject;

import util.IdNumberValidator;
import util.NetUtils;
import util.ToastUtils;
import util.datalisteber;
import util.post;

public class Changedata extends BaseActivity implements View.OnClickListener {

	private EditText content, contentname, contentid;
	private TextView title;
	private String nickname, sex, phone, idno, realname;
	private LinearLayout idcard;
	private RelativeLayout change;
	/**
	 * Static reference to the most recently created instance, used as the toast context inside the
	 * network callbacks.
	 */
	public static Changedata mInstace;
	/**
	 * inituserdata becomes 1 only after inituserDate parses every profile field; tag comes from
	 * the starting Intent, and 3 selects the ID-card layout.
	 */
	private int inituserdata, tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changedata);
		mInstace = this;

		initTitleBar();
		initView();
		tag = getIntent().getIntExtra("tag", 0);
		// Tag 3 hides the nickname row, shows the name and ID-card inputs and replaces the title
		// set by initTitleBar.
		if (tag == 3) {
			change.setVisibility(View.GONE);
			idcard.setVisibility(View.VISIBLE);
			title.setText("实名认证");
		}
		inituserDate();
	}

	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("昵称");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	private void initView() {
		title = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		content = (EditText) findViewById(com.example.sharedpraking.R.id.content);
		contentname = (EditText) findViewById(com.example.sharedpraking.R.id.contentname);
		contentid = (EditText) findViewById(com.example.sharedpraking.R.id.contentid);
		idcard = (LinearLayout) findViewById(com.example.sharedpraking.R.id.idcard);
		change = (RelativeLayout) findViewById(com.example.sharedpraking.R.id.change);
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.btn_right).setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.example.sharedpraking.R.menu.changedata, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case com.example.sharedpraking.R.id.btn_left:

			finish();

			break;

		case com.example.sharedpraking.R.id.btn_right:
			// With tag 3 the ID number must pass IdNumberValidator before saving; in both modes a
			// save before the profile has loaded is ignored without feedback.
			if (tag == 3) {
				if (IdNumberValidator.verify(contentid.getText().toString()
						.trim())) {
					if (inituserdata == 1) {
						upDate();
					}
				} else {
					ToastUtils.show(this, "请输入正确的身份证号");
				}
			} else {
				if (inituserdata == 1) {
					upDate();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 修改用户数据
	 */
	private void upDate() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("mobile", getPhone());
			json.put("name", contentname.getText().toString());
			json.put("idNo", contentid.getText().toString().trim());
			json.put("nickname", content.getText().toString());
			// sex has no input here; it is the value read by inituserDate, sent back as loaded.
			json.put("sex", sex);
			Log.e("11111111", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			post.postjson("1071", json, new datalisteber() {

				@Override
				public void onResponse(String response) {
					if (response == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						Log.e("Responseimage", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {

							try {

								// The server message is shown whatever the code, and only code 0
								// sets the result and closes the screen; a parse failure is
								// swallowed with no toast.
								JSONObject jsonObject = new JSONObject(response);
								String message = jsonObject
										.getString("message");
								ToastUtils.show(mInstace, message);
								if (jsonObject.optInt("code") == 0) {
									Intent i = new Intent();
									// The caller receives the nickname input's text under newdata,
									// even with tag 3 where that row is hidden.
									i.putExtra("newdata", content.getText()
											.toString());
									setResult(Const.ResultCode.changedata, i);
									finish();
								}

							} catch (Exception e) {
							}
						}
					}
				}
			});
		} else {
			ToastUtils.show(mInstace, "请连接网络。");
		}
	}

	/**
	 * 获取用户数据
	 */
	private void inituserDate() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("mobile", getPhone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			post.postjson("1072", json, new datalisteber() {

				@Override
				public void onResponse(String response) {
					if (response == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						Log.e("Responseimage", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {

							try {

								JSONObject jsonObject = new JSONObject(response);
								nickname = jsonObject.getString("nickname");
								content.setText(nickname);
								// contentname is briefly filled with the nickname and then
								// overwritten with the real name a few lines below.
								contentname.setText(nickname);
								sex = jsonObject.getString("sex");
								phone = jsonObject.getString("mobile");
								idno = jsonObject.getString("idNo");
								realname = jsonObject.getString("name");
								contentname.setText(realname);
								contentid.setText(idno);
								// Reached only if every getString above succeeded; a missing key
								// throws, the exception is swallowed, and saving stays disabled
								// while the fields set before the failure keep their values.
								inituserdata = 1;
							} catch (Exception e) {
							}
						}
					}
				}
			});
		} else {
			// mInstace was assigned in onCreate before this call, so the toast has a context here.
			ToastUtils.show(mInstace, "请连接网络。");
		}
	}
}
