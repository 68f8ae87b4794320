/*
 * Verifies a phone number by SMS code before the user can go on to publish a parking space. The
 * screen shows a lot name and address taken from the starting Intent and requests a code for the
 * entered number. It then compares the typed code with the one the server returned. obtainVerify
 * fills the shared fields message and phoneOld from the server reply, and the check branch of
 * onClick opens Rent only when both are set and match the current input, so a code must be fetched
 * before checking. Fetching also starts a one-second countdown on the request button that blocks
 * repeat requests.
 */
package ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.user.Web;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class PublicPark extends BaseActivity implements View.OnClickListener {

	/**
	 * message holds the "message" field of the last parsed code reply and is what the typed code
	 * is compared against; phoneOld is the number that reply was for, set only when the reply code
	 * is 0.
	 */
	private String propertyName, rqCode, rqType, message;
	private String name, address, phoneNo, phoneOld;
	private Button verify;
	private EditText verifycode, phone;
	private TextView tv_name, tv_address;
	/**
	 * Seconds shown on the request button; it starts one above 60 because each tick decrements
	 * before displaying, so the first label reads 60.
	 */
	private int countdown = 61;
	private String url = "http://parking.service.example/authProblem.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_park);
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Reading the extras in onStart re-applies them each time the screen returns to the
		// foreground; the text views already exist because onCreate ran initView first.
		initData();
		super.onStart();
	}

	private void initData() {
		Intent intent = getIntent();
		name = intent.getStringExtra("ad_name");
		address = intent.getStringExtra("address");
		propertyName = intent.getStringExtra("propertyName");
		rqCode = intent.getStringExtra("rqCode");
		rqType = intent.getStringExtra("rqType");
		tv_name.setText(name);
		tv_address.setText("地址:" + address);

	}

	private void initView() {
		findViewById(R.id.tv_rentalCnt).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_carNo).setVisibility(View.GONE);
		findViewById(R.id.btn_check).setOnClickListener(this);
		findViewById(R.id.tv_verify).setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		verifycode = (EditText) findViewById(R.id.ed_verify);
		tv_name = (TextView) findViewById(R.id.tv_name);
		phone = (EditText) findViewById(R.id.ed_phone);
		verify = (Button) findViewById(R.id.vertify);
		verify.setOnClickListener(this);

	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("发布资格验证");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.vertify:
			phoneNo = phone.getText().toString().trim();
			// The pattern accepts 11 digits starting with 1 whose second digit is 3 to 9, e.g.
			// 13812345678 passes while 12812345678 or a 10-digit number fails.
			if (isTrue(phoneNo, "1[3-9][0-9]{9}") && !"".equals(phoneNo)) {
				verifycode.requestFocus();
				obtainVerify(phoneNo, rqCode);
			} else if ("".equals(phoneNo)) {
				ToastUtils.show(getApplicationContext(), "手机号码不能为空");
			} else if (!isTrue(phoneNo, "1[3-9][0-9]{9}")) {
				ToastUtils.show(getApplicationContext(), "请输入正确的手机号码");
			}
			break;
		case R.id.btn_check:
			String verifyNo = verifycode.getText().toString().trim();
			phoneNo = phone.getText().toString().trim();
			// Checks run in order, so only the first unmet condition is reported: empty phone, no
			// code fetched, empty code, number changed since fetching, then the code itself; a
			// non-matching code falls through with no toast and intent stays null.
			if ("".equals(phoneNo)) {
				ToastUtils.show(this, "请先输入手机号码。");
			} else if (message == null) {
				ToastUtils.show(this, "请先获取验证码。");
			} else if ("".equals(verifycode.getText().toString().trim())) {
				ToastUtils.show(this, "请先输入验证码。");
			} else if (!phoneNo.equals(phoneOld)) {
				ToastUtils.show(this, "您输入的手机号码与获取验证码的手机号码不一致。");
			} else if (verifyNo.equals(message)) {
				intent = new Intent(this, Rent.class);
				intent.putExtra("name", name);
				intent.putExtra("address", address);
				intent.putExtra("propertyName", propertyName);
				intent.putExtra("rqCode", rqCode);
				intent.putExtra("rqType", rqType);
				intent.putExtra("plCode", "");
				intent.putExtra("releaseNo", "");
			}
			break;
		case R.id.tv_verify:
			intent = new Intent(this, Web.class);
			intent.putExtra("title", "验证遇到麻烦");
			intent.putExtra("url", url);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
		// Only the check and help branches set intent, so back and a wrong code start nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void obtainVerify(String phone, String rqCode) {
		JSONObject object = null;
		String requestJson = null;
		try {
			object = new JSONObject();
			object.put("mobile", phone);
			object.put("rqCode", rqCode);
			// If building or encoding fails, requestJson stays null and is still sent as the
			// requestJSON parameter.
			requestJson = BASE64Util.encryptBASE64(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1055");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int loadNumber, int totalLoadNumber) {
					ToastUtils.show(PublicPark.this, "连接失败");

				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(PublicPark.this, "请连接网络");
					} else {
						// A reply containing the separator splits into more than one part and is
						// treated as a maintenance notice; otherwise the whole reply is decoded
						// with BASE64Util and parsed as JSON.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(PublicPark.this, "服务器维护中");
						} else {
							String decoded;
							try {
								decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								// message is stored before code is read, so a failed request also
								// replaces it, and the same text is shown as the error toast
								// below.
								message = jsonObject.getString("message");
								int code = jsonObject.getInt("code");
								if (code == 0) {
									ToastUtils.show(PublicPark.this, "验证码已经发送");
									// phone here is the obtainVerify parameter, not the EditText
									// field, so this records which number the code was sent to.
									phoneOld = phone;
									verify.setClickable(false);
									// Each run reschedules itself one second later until countdown
									// reaches 0, then restores the button and resets countdown to
									// 61, so the button shows 60 down to 1 and is clickable again
									// about 61 seconds after the send.
									verify.postDelayed(new Runnable() {

										@Override
										public void run() {
											countdown--;
											verify.setText("还剩" + countdown + "秒");
											if (countdown == 0) {
												verify.setClickable(true);
												verify.setText("验证");
												countdown = 61;
											} else {
												verify.postDelayed(this, 1000);
											}
										}
									}, 1000);
								} else {
									ToastUtils.show(PublicPark.this, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.service.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}

	}

}
