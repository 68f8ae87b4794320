/*
 * Sets the wallet payment password after verifying a phone number by SMS. The verify button checks
 * the number and calls obtainVerify, which sends request code 1003. On a code-0 reply it keeps the
 * returned message in codeVerify and the number in phoneOld, while the button counts down. An SMS
 * receiver, registered in onCreate and removed in onDestroy, pulls a six-digit code out of
 * incoming messages and passes it through the handler into the verify field. The submit button
 * checks the fields in a fixed order and compares the typed code with codeVerify in check;
 * obtainLogin then sends request code 1041 and, on success, saves the phone number to preferences.
 */
package ui.user.mywallet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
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

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

public class Setpassword extends BaseActivity implements View.OnClickListener{

	/**
	 * code holds the new payment password, surecode its confirmation, and verify the SMS code,
	 * either typed or filled in by the receiver.
	 */
	private EditText code, surecode, phone, verify;
	private Button btnVerify, login;// 获取验证码
	/**
	 * phoneNum is the number sent in the latest verification request. codeVerify is the code the
	 * server returned; it stays null until a code-0 reply, and the submit checks rely on that.
	 */
	private String phoneNum, codeVerify;
	
	/**
	 * Set only together with codeVerify on a successful reply, so submit can reject a number that
	 * was edited after the code was requested.
	 */
	private String phoneOld;
	private Handler handler;


	private BroadcastReceiver smsReceiver;

	private IntentFilter smsFilter;
	
	/**
	 * Carries the extracted code from the receiver to the handler, which writes it into the verify
	 * field.
	 */
	private String strContent;

	/**
	 * Six digits with no digit directly before or after them: in "code 123456." it matches 123456,
	 * while a run of seven digits matches nothing.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setpassword);
		initTitleBar();
		initView();
		

		// The handler writes the last extracted code into the verify field; the message's what
		// value is never read.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				verify.setText(strContent);

			}
		};

		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority, so this receiver gets the SMS broadcast ahead of lower-priority
		// receivers.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each pdu is one raw SMS part, so a message split into several parts is searched
				// part by part and a code spanning two parts is not found.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();

					// 短信的发送号码
					String from = sms.getOriginatingAddress();

					Log.d("logo", "from     " + from);
					// 解析短信中的验证码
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

		registerReceiver(smsReceiver, smsFilter);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(smsReceiver);
	}
	/**
	 * 匹配短信中间的6个数字（验证码等）
	 * 
	 * @param patternContent
	 * @return
	 */
	private String patternCode(String patternContent) {
		// Null or empty text returns null, the same as no match, so the receiver then leaves the
		// field alone.
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
	private void initView() {

		code = (EditText) findViewById(R.id.code);
		surecode = (EditText) findViewById(R.id.surecode);
		phone = (EditText) findViewById(R.id.phone);
		verify = (EditText) findViewById(R.id.verify);
		btnVerify = (Button) findViewById(R.id.btnvertify);
		btnVerify.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("设置支付密码");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public boolean isTrue(String str, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Starts at 61, so the first tick after one second shows 60. After 61 ticks it reaches 0, the
	 * button is re-enabled and the value is reset to 61 for the next request.
	 */
	int countdown = 61;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btnvertify:
			String phoneNo = phone.getText().toString().trim();
			// An empty entry fails the pattern too, so it falls through to the empty-number branch
			// and gets that specific message.
			if (isTrue(phoneNo, "1[3-9][0-9]{9}") && !"".equals(phoneNo)) {

				// 获取验证码的方法
				obtainVerify();

			} else if ("".equals(phoneNo)) {

				ToastUtils.show(getApplicationContext(), "手机号码不能为空");
			} else if (!isTrue(phoneNo, "1[3-9][0-9]{9}")) {
				ToastUtils.show(getApplicationContext(), "请输入正确的手机号码");
			}

			break;

		case R.id.login:
			String codeStr = code.getText().toString().trim();
			String surecodeStr = surecode.getText().toString().trim();
			String verifyNo = verify.getText().toString().trim();
			phoneNo = phone.getText().toString().trim();

			// Order matters: codeVerify is checked for null before phoneOld.equals runs, because
			// phoneOld is null until a code has been obtained.
			if ("".equals(phoneNo)) {
				ToastUtils.show(getApplicationContext(), "请先输入手机号码。");

			} else if (null == codeVerify) {
				ToastUtils.show(getApplicationContext(), "请先获取验证码。");

			} else if ("".equals(verifyNo)) {
				ToastUtils.show(getApplicationContext(), "请先输入验证码。");

			} else if (!phoneOld.equals(phoneNo)) {
				ToastUtils.show(getApplicationContext(), "您输入的手机号码与获取验证码的手机号码不一致。");

			} else if ("".equals(codeStr)) {
				ToastUtils.show(getApplicationContext(), "支付密码不能为空");
			} else if ("".equals(surecodeStr)) {
				ToastUtils.show(getApplicationContext(), "确认密码不能为空");
			} else if (!codeStr.equals(surecodeStr)) {
				ToastUtils.show(getApplicationContext(), "支付密码与确认密码不一致");
			} else if (check(phoneNo, verifyNo)) {
				// 网络判断
				if (!NetUtils.isNetConnected(this)) {
					ToastUtils.show(getApplicationContext(), "请连接网络");
		
				} else {
		
					// 提交支付密码到服务器
					login.setClickable(false);
					// The button was made unclickable just above so repeated taps don't resend;
					// only onFinish makes it clickable again.
					obtainLogin();

			
				}

			}

			break;
		case R.id.btn_left:

			finish();

			break;
		}
	}

	
	
	/**
	 * Sends the typed number as safeMobile, the account number from getPhone as mobile, and the
	 * new password, Base64-encoded under request code 1041.
	 */
	protected void obtainLogin() {
		String requestJson = null;
		try {
			JSONObject object = new JSONObject();
			String safeMobile = phone.getText().toString().trim();
			String payCode = code.getText().toString().trim();
			object.put("safeMobile", safeMobile);
			object.put("mobile", getPhone());
			object.put("payPwd", payCode);
			requestJson = BASE64Util.encryptBASE64(object.toString());
			
		} catch (Exception e) {

			e.printStackTrace();
		}

		// 网络判断
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络。");

		} else { // 有网络，联网请求服务器

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1041");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int bytePerSecond, int totalBytes) {
					ToastUtils.show(Setpassword.this, "连接失败");

				}

				@Override
				public void onFinish(String response) {

					login.setClickable(true);
					// 服务器响应，获取服务器响应方法
					if (null == response) {
						ToastUtils.show(Setpassword.this, "请连接网络");
					} else {
						// A response containing the marker string splits into more than one part
						// and is shown as a maintenance notice instead of being decoded.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Setpassword.this, "服务器维护中");

						} else {

							String returnJson = null;

							try {
								returnJson = BASE64Util.decryptBASE64(response);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								JSONObject jsonobject = new JSONObject(returnJson);

						
								// Code 0 shows the server message, stores the typed number under
								// "phoneNum" in the "parkinglogin" preferences and closes the
								// screen. Code 1 shows a failure toast; any other code shows
								// nothing.
								if (jsonobject.getInt("code") == 0) {
									ToastUtils.show(getApplicationContext(), "提交"
											+ jsonobject.getString("message"));

									// 保存手机号

									HashMap<String, String> curname = new HashMap<String, String>();

									curname.put("phoneNum", phone.getText()
											.toString().trim()); // 手机号
									SharePerefenceUtils.saveBySp(
											getApplicationContext(), "parkinglogin",
											curname);

									finish();

								} else if (jsonobject.getInt("code") == 1) {
									ToastUtils.show(getApplicationContext(), "提交失败");

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://api.example/pAppServlet", params,
					listener);
			ToastUtils.show(getApplicationContext(), "正在提交");

		}
	}

	/**
	 * Hides the soft keyboard first, then returns true only when the phone matches the pattern and
	 * the typed code equals codeVerify. The caller has already ensured that codeVerify is not
	 * null.
	 */
	private boolean check(String phoneNo, String verifyNo) {

		boolean check = false;
		View localView = getWindow().peekDecorView();
		if (localView != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Setpassword.INPUT_METHOD_SERVICE);
			localInputMethodManager.hideSoftInputFromWindow(
					localView.getWindowToken(), 0);
		}

		if (isTrue(phoneNo, "1[3-9][0-9]{9}")
				&& codeVerify.equals(verifyNo) && !"".equals(verifyNo)) {
			check = true;
		} else if (!codeVerify.equals(verifyNo)) {

			ToastUtils.show(this, "验证码输入错误。");

		}
		return check;
	}

	public void obtainVerify() {
		String requestJson = null;
		try {
			JSONObject object = new JSONObject();
			phoneNum = phone.getText().toString().trim();
			object.put("mobile", phoneNum);

			requestJson = BASE64Util.encryptBASE64(object.toString());

		} catch (Exception e) {

			e.printStackTrace();
		}

		// 网络判断
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络。");

		} else { // 有网络，联网请求服务器

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1003");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int bytePerSecond, int totalBytes) {
					ToastUtils.show(Setpassword.this, "连接失败");

				}

				@Override
				public void onFinish(String response) {

					// 服务器响应，获取服务器响应方法

					if (null == response) {
						ToastUtils.show(Setpassword.this, "请连接网络");
					} else {
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Setpassword.this, "服务器维护中");

						} else {

							String returnJson = null;

							try {
								returnJson = BASE64Util.decryptBASE64(response);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								JSONObject jsonobject = new JSONObject(returnJson);

								if (jsonobject.getInt("code") == 0) {

									// The reply's message field holds the expected code, which
									// check later compares with the typed one.
									codeVerify = jsonobject.getString("message");

									ToastUtils.show(getApplicationContext(), "验证码已经发送");

									phoneOld = phoneNum;

								} else {

									ToastUtils.show(getApplicationContext(), "验证码获取失败");

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://api.example/pAppServlet", params,
					listener);

			// The countdown starts as soon as the request is sent, whatever the reply turns out to
			// be.
			btnVerify.setClickable(false);

			// The runnable reposts itself every second until countdown reaches 0.
			btnVerify.postDelayed(new Runnable() {

				@Override
				public void run() {
					countdown--;

					btnVerify.setText("还剩" + countdown + "秒");
					if (countdown == 0) {
						btnVerify.setClickable(true);
						btnVerify.setText("验证");
						countdown = 61;
					} else {
						btnVerify.postDelayed(this, 1000);
					}
				}

			}, 1000);
		}
	}
}
