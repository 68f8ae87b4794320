/*
 * Verifies a phone number by SMS code and logs the user in. A non-empty stored login message sends
 * the user straight to the main screen. Otherwise obtainVerify requests a code, keeps the server's
 * code in message and the number in phoneOld, and starts a 61-second countdown on the button,
 * while an SMS receiver auto-fills any six-digit code it sees. Login needs a number, a fetched
 * code, a typed code, the same number and a matching code. obtainLogin then saves the session and
 * routes to the selection page on the first run or to the main screen afterwards.
 */
package ui.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ui.main.Local;
import ui.user.Web;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

@SuppressLint("HandlerLeak")
public class Login extends BaseActivity implements View.OnClickListener {
	private EditText verifycode;
	private EditText phone;
	private Button verify;
	private Button login;
	private TextView protocol;
	/**
	 * Number read when a code is requested; it is copied to phoneOld only after the server reports
	 * success.
	 */
	private String phoneNum;
	/**
	 * Null until a code request succeeds, and login is refused while it is null; it holds the code
	 * that check compares with the typed one.
	 */
	private String message;
	/**
	 * Set in the same success branch as message, so it is non-null whenever message is, and login
	 * rejects any other number.
	 */
	private String phoneOld;

	/**
	 * Written by the SMS receiver and read by the handler; if a later PDU holds another code, it
	 * overwrites this before the text is set.
	 */
	private String strContent;
	private Handler handler;
	private BroadcastReceiver smsReceiver;
	private IntentFilter smsFilter;
	/**
	 * Six digits with no digit directly before or after, e.g. "code 123456." yields 123456, while
	 * "1234567" yields nothing.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	/**
	 * Seconds of button lockout plus one, because each tick decrements before it displays; see the
	 * runnable in obtainVerify.
	 */
	private int countdown = 61;
	int userType = 0;
	private String url = "http://server.example/protocol.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initTitleBar();
		initView();

		HashMap<String, String> hashMap = new HashMap<>();
		// The same preferences file and key that obtainLogin writes on success, so a non-empty
		// value means an earlier login went through.
		hashMap = SharePerefenceUtils.getBySp(getApplicationContext(),
				"parkinglogin", "message");
		if (!hashMap.get("message").trim().equals("")) {
			Intent intent = new Intent(this, Local.class);
			startActivity(intent);
			finish();
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				verifycode.setText(strContent);
			}
		};

		// 监听短信，自动填入其中的六位验证码
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority asks to receive the SMS broadcast ahead of lower-priority receivers.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each element of the "pdus" extra is the raw bytes of one message part, decoded
				// separately below.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");

				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					String from = sms.getOriginatingAddress();
					// Parts without a sender address are skipped, and parts without a six-digit
					// code leave the field unchanged.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		// Registered on every creation, even when the saved session finishes the activity at once,
		// and matched by the unregister in onDestroy.
		registerReceiver(smsReceiver, smsFilter);
	}

	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("验证手机");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	private String patternCode(String patternContent) {
		String s = null;
		// Null or empty text and text with no match both return null, which the receiver treats as
		// no code.
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				s = matcher.group();
			}
		}
		return s;
	}

	private void initView() {
		protocol = (TextView) findViewById(com.example.sharedpraking.R.id.protocol);
		protocol.setOnClickListener(this);
		phone = (EditText) findViewById(com.example.sharedpraking.R.id.etphone);
		verifycode = (EditText) findViewById(com.example.sharedpraking.R.id.etcode);
		verify = (Button) findViewById(com.example.sharedpraking.R.id.vertify);
		login = (Button) findViewById(com.example.sharedpraking.R.id.login);
		verify.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	/** 判断字符串是否完全匹配正则表达式 */
	@Override
	public boolean isTrue(String value, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(value);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.login:
			String verifyNo = verifycode.getText().toString().trim();
			String phoneNo = phone.getText().toString().trim();
			if ("".equals(phoneNo)) {
				ToastUtils.show(this, "请先输入手机号码。");
				return;
			}
			// message being non-null is the only sign that a code was actually fetched.
			if (message == null) {
				ToastUtils.show(this, "请先获取验证码。");
				return;
			}
			if ("".equals(verifycode.getText().toString().trim())) {
				ToastUtils.show(this, "请先输入验证码。");
				return;
			}
			// Ensures the code being entered belongs to the number it was sent to, e.g. a code
			// fetched for one number and then the number edited.
			if (!phoneOld.equals(phoneNo)) {
				ToastUtils.show(this, "您输入的手机号码与获取验证码的手机号码不一致。");
				return;
			}
			if (check(phoneNo, verifyNo)) {
				if (NetUtils.isNetConnected(this)) {
					// Disabled to block duplicate login requests; onFinish enables it again
					// whatever the response.
					login.setClickable(false);
					obtainLogin();
				} else {
					ToastUtils.show(getApplicationContext(), "请连接网络。");
				}
			}
			break;
		case com.example.sharedpraking.R.id.vertify:
			phoneNo = phone.getText().toString().trim();
			// Eleven digits starting with 1 and then 3–9, e.g. 13812345678 passes and 12812345678
			// is rejected.
			if (isTrue(phoneNo, "1[3-9][0-9]{9}") && !"".equals(phoneNo)) {
				verifycode.requestFocus();
				obtainVerify();
			} else if ("".equals(phoneNo)) {
				ToastUtils.show(getApplicationContext(), "手机号码不能为空");
			} else if (!isTrue(phoneNo, "1[3-9][0-9]{9}")) {
				ToastUtils.show(getApplicationContext(), "请输入正确的手机号码");
			}
			break;
		case com.example.sharedpraking.R.id.protocol:
			Intent intent = new Intent(this, Web.class);
			intent.putExtra("title", "享车位服务协议");
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		}
	}

	private boolean check(String phoneNo, String verifyNo) {
		boolean result = false;
		// The keyboard is hidden before validation, so it closes whether or not the check passes.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Login passes only for a well-formed number whose typed code equals the code from the
		// code request.
		if (isTrue(phoneNo, "1[3-9][0-9]{9}") && message.equals(verifyNo)
				&& !"".equals(verifyNo)) {
			result = true;
		} else if (!verifycode.equals(verifyNo)) {
			ToastUtils.show(getApplicationContext(), "验证码输入错误。");
		}
		return result;
	}

	private void runningFirstTime(SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		// Written once after the first successful login, so later logins go to the main screen
		// instead of SelectPage.
		editor.putBoolean("First", false);
		editor.commit();
	}

	/**
	 * 获取验证码 是在登录之前,这里有个网络请求
	 */
	public void obtainVerify() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			phoneNum = phone.getText().toString().trim();
			jsonObject.put("mobile", phoneNum);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1003");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int current, int total) {
					ToastUtils.show(Login.this, "连接失败");

				}

				// 获取验证码
				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(Login.this, "请连接网络");
					} else {
						// A response containing the "fen-ge-fu" separator is treated as a
						// maintenance notice and not decoded.
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Login.this, "服务器维护中");
						} else {
							try {
								String responseLogin = null;
								try {
									responseLogin = BASE64Util
											.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								JSONObject jsonObject = new JSONObject(
										responseLogin);

								// Code 0 means success; the response's "message" field is the
								// verification code that check later compares.
								if (jsonObject.getInt("code") == 0) {
									message = jsonObject.getString("message");
									ToastUtils.show(getApplicationContext(),
											"验证码已经发送");
									
									// 获取验证码后将手机号码保存起来
									phoneOld = phoneNum;
								} else {
									ToastUtils.show(getApplicationContext(),
											"验证码获取失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://server.example/pAppServlet", params, listener);

			// 倒计时期间禁止重复获取验证码
			verify.setClickable(false);
			// Runs each second: 61 becomes 60 and shows 60, and so on, until the 61st tick reaches
			// 0, re-enables the button, restores its label and resets the counter. The countdown
			// starts as soon as the request is sent, whatever its outcome.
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
			ToastUtils.show(this, "请连接网络。");
		}
	}

	/**
	 * 登录 网络
	 */
	protected void obtainLogin() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String phoneNum = phone.getText().toString().trim();
			jsonObject.put("mobile", phoneNum);
			jsonObject.put("userType", userType);

			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1001");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int current, int total) {
					ToastUtils.show(Login.this, "连接失败");

				}

				@Override
				public void onFinish(String result) {
					login.setClickable(true);

					if (result == null) {
						ToastUtils.show(Login.this, "请连接网络");
					} else {
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Login.this, "服务器维护中");
						} else {
							try {

								String responseLogin = null;
								try {
									responseLogin = BASE64Util
											.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								JSONObject jsonObject = new JSONObject(
										responseLogin);
								int code = jsonObject.getInt("code");
								// This local message is the server's text for the user, not the
								// verification code field of the same name.
								String message = jsonObject.getString("message");

								if (code == 0) {
									HashMap<String, String> codeMap = new HashMap<String, String>();
									// Saved under the keys read back in onCreate, so this entry is
									// what skips the login screen next time.
									codeMap.put("message", message);
									codeMap.put("phone", phone.getText()
											.toString().trim());// 将手机号放进sp
									SharePerefenceUtils.saveBySp(
											getApplicationContext(),
											"parkinglogin", codeMap);

									ToastUtils.show(getApplicationContext(),
											message);
									// 首次登录进入选择页面，否则进入首页
									SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
									boolean isFirst = sp.getBoolean("First",
											true);
									if (isFirst) {
										runningFirstTime(sp);
										startActivity(new Intent(Login.this,
												SelectPage.class));
									} else {
										Intent intent = new Intent(Login.this,
												Local.class);
										startActivity(intent);
									}

									finish();
								} else {
									ToastUtils.show(getApplicationContext(),
											message);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://server.example/pAppServlet", params, listener);
			// The request is asynchronous, so this notice appears before onFinish runs.
			ToastUtils.show(getApplicationContext(), "正在登录，请稍等。");

		} else {

			ToastUtils.show(this, "请连接网络。");

		}

	}

}
