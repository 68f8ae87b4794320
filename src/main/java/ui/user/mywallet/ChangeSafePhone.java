/*
 * Replaces the user's security phone number through a code sent by text message. obtainVerify asks
 * the server for a code for the typed number. On success it keeps the returned message as
 * codeVerify and the number as phoneOld, and starts a 61-second button countdown. A receiver
 * registered in onCreate pulls any six-digit code out of incoming SMS and fills it into the code
 * field through the handler. Submit checks, in order, that a number was entered, a code was
 * requested and entered, the number matches phoneOld, and check passes; then obtainLogin sends the
 * change. On success it saves the new number and opens Security.
 */
package ui.user.mywallet;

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

public class ChangeSafePhone extends BaseActivity implements View.OnClickListener {

	private EditText phone;
	private EditText verify;
	private Button verifybtn;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_safephone);


		initTitleBar();

		initView();
		
		// The receiver only stores the code in strContent and sends an empty message;
		// handleMessage then copies strContent into the code field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				verify.setText(strContent);
			}
		};		
		smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //设置拦截优先级
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				 // Each PDU in the broadcast is parsed separately, so for a multi-part message
				 // each part is matched on its own and a later match overwrites strContent.
				 Object[] objs = (Object[]) intent.getExtras().get("pdus");

		            for (Object obj : objs) {
		                byte[] pdu = (byte[]) obj;
		                SmsMessage sms = SmsMessage.createFromPdu(pdu);
		                // 短信的内容
		                String message = sms.getMessageBody();
		                Log.d("logo", "message     " + message);
		                // 发送方号码
		                String from = sms.getOriginatingAddress();
		                Log.d("logo", "from     " + from);

		                // Messages with no sender address are ignored.
		                if (!TextUtils.isEmpty(from)) {
		                    String code = patternCode(message);
		                    if (!TextUtils.isEmpty(code)) {
		                        strContent = code;
		                        //修改界面需要在主线程 更新
		                        handler.sendEmptyMessage(1);
		                    }
		                }
		            }
			}
		};
      registerReceiver(smsReceiver, smsFilter);  //注册
	
	}
	private BroadcastReceiver smsReceiver;
	private IntentFilter smsFilter;  
	// 正则表达式
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private String strContent;
	private Handler handler;
	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("修改安全验证手机");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	/**
	 * 捕获短信中的验证码
	 *
	 * @param patternContent
	 *            短信内容
	 * @return 六位验证码，未找到时为null
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// Only the first match is returned. For example, "验证码123456，另987654" gives 123456.
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	private void initView() {
		phone = (EditText) findViewById(com.example.sharedpraking.R.id.phone); // 手机号
		verify = (EditText) findViewById(com.example.sharedpraking.R.id.verify); // 验证码
		verifybtn = (Button) findViewById(com.example.sharedpraking.R.id.btnvertify); // 验证
		verifybtn.setOnClickListener(this);
		submit = (Button) findViewById(com.example.sharedpraking.R.id.login); // 提交
		submit.setOnClickListener(this);
	}

	private String codeVerify; // 验证码
	private String phoneNum;

	/**
	 * 正则表达式匹配
	 */
	@Override
	public boolean isTrue(String str, String regex) {
		// Uses matches(), so the whole string must fit. "13812345678" fits 1[3-9][0-9]{9}, while
		// "12812345678" fails on its second digit.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);

		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btnvertify:// 获取验证码

			String phoneNo = phone.getText().toString().trim();

				// A number that fits the 11-digit pattern triggers the code request; anything else
				// gets a toast instead.
				if (isTrue(phoneNo, "1[3-9][0-9]{9}")
						&&!"".equals(phoneNo)) {
				obtainVerify(); 

				} else if(!isTrue(phoneNo, "1[3-9][0-9]{9}")){
					ToastUtils.show(
							getApplicationContext(), "请输入正确的手机号码");
				}else if("".equals(phoneNo)){
					ToastUtils.show(
							getApplicationContext(), "手机号码不能为空");
				}
			
			break;
		case com.example.sharedpraking.R.id.login: // 提交

			String phoneNo1 = phone.getText().toString().trim();

			String verifyNo = verify.getText().toString().trim();
			if ("".equals(phoneNo1)) {
				ToastUtils.show(getApplicationContext(),
						"请先输入手机号码。");
				return;
			}
			if (codeVerify == null) {
				ToastUtils.show(getApplicationContext(),
						"请先获取验证码。");
				return;
			}
			if ("".equals(verifyNo)) {
				ToastUtils.show(getApplicationContext(),
						"请先输入验证码。");
				return;
			} else {
				// phoneOld is set together with codeVerify on a successful code reply, so it is
				// non-null here. This check stops a code obtained for one number being used for
				// another.
				if(!phoneOld.equals(phoneNo1)){
					ToastUtils.show(getApplicationContext(),
							"您输入的手机号码与获取验证码的手机号码不一致。");
					return;
				}
				if (check(phoneNo1, verifyNo)) {

					if (NetUtils.isNetConnected(ChangeSafePhone.this)) {
						
						// Submit stays disabled until onFinish re-enables it, which blocks repeat
						// submissions while the request is pending.
						submit.setClickable(false);

						obtainLogin();
					} else {
						ToastUtils.show(getApplicationContext(), "请连接网络");
					}
				}
			}

			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}


	private void obtainLogin() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String phoneNum = phone.getText().toString().trim();
			// The request carries both the account number from getPhone and the new security
			// number typed into the field.
			jsonObject.put("mobile", getPhone());
			jsonObject.put("safeMobile", phoneNum);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(ChangeSafePhone.this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1043");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int mark, int id) {
					// In this listener any progress callback is shown as a connection failure.
					ToastUtils.show(ChangeSafePhone.this, "连接失败");
				}

				@Override
				public void onFinish(String result) {
					// Re-enabled first, so every reply, including a null one, frees the button.
					submit.setClickable(true);
					if (result == null) {
						ToastUtils.show(ChangeSafePhone.this, "请连接网络");
					} else {
						String[] split = result.split("fen-ge-fu");
						if(split!=null&&split.length>1){
							ToastUtils.show(ChangeSafePhone.this, "服务器维护中");
						}else{

						try {
							String decoded = null;
							try {
								decoded = BASE64Util.decryptBASE64(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject jsonObject = new JSONObject(decoded);
							if (jsonObject.getInt("code") == 0) {

								HashMap<String, String> codeMap = new HashMap<>();
								codeMap.put("phoneNum", phone.getText()
										.toString().trim());
								// The new number is saved under key phoneNum in the "parkinglogin"
								// preferences.
								SharePerefenceUtils.saveBySp(
										getApplicationContext(), "parkinglogin",
										codeMap);
									
								ToastUtils.show(getApplicationContext(),
										"修改" + jsonObject.getString("message"));
								// This screen finishes before Security starts, so going back from
								// Security does not return here.
								finish();

								Intent intent = new Intent(ChangeSafePhone.this,
										Security.class);
								startActivity(intent);
							}else if (jsonObject.getInt("code") == 1){
								ToastUtils.show(getApplicationContext(),
										"修改失败");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://api.example/pAppServlet", params, listener);
			// Shown as soon as the request is queued, before any reply arrives.
			ToastUtils.show(getApplicationContext(), "正在提交");
		} else {
			ToastUtils.show(this, "请连接网络。");
		}

	}

	/**
	 * 校验手机号与验证码
	 * 
	 */
	private boolean check(String phoneNo1, String verifyNo) {

		// 收起软键盘
		View view = getWindow().peekDecorView();
		// Hides the soft keyboard before validating, so any toast is not covered.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		boolean flag = false;
		// Returns true only when the number fits the pattern and the typed code equals codeVerify.
		// A wrong code shows a toast, while a bad number with the right code returns false without
		// a message.
		if (isTrue(phoneNo1, "1[3-9][0-9]{9}")
				&& (codeVerify.equals(verifyNo))
				&& !"".equals(verifyNo)) {
			flag = true;
		} else if (!codeVerify.equals(verifyNo )) {
			ToastUtils.show(this, "验证码输入错误。");
		} 
		return flag;
	}

	private String phoneOld;
	public void obtainVerify() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The number is captured here but copied to phoneOld only on success, so later edits
			// to the field do not change which number the code belongs to.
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
				public void onProgressing(int mark, int id) {
					ToastUtils.show(ChangeSafePhone.this, "连接失败");
				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(ChangeSafePhone.this, "请连接网络");
					} else {
						String[] split = result.split("fen-ge-fu");
						if(split!=null&&split.length>1){
							ToastUtils.show(ChangeSafePhone.this, "服务器维护中");
						}else{

						try {
							String decoded = null;
							try {
								decoded = BASE64Util.decryptBASE64(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject jsonObject = new JSONObject(decoded);
							if (jsonObject.getInt("code") == 0) {
								codeVerify = jsonObject.getString("message");
								ToastUtils.show(getApplicationContext(),
										"验证码已经发送");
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
			SharedPrakingApplication.requeste.startGetRequest(
					"http://api.example/pAppServlet", params, listener);
			// The countdown runs whatever the reply is. It ticks every 1000 ms from 61, showing 60
			// down to 0, and at 0 restores the label and resets countdown.
			verifybtn.setClickable(false);
			verifybtn.postDelayed(new Runnable() {

				@Override
				public void run() {
					countdown--;
					verifybtn.setText("还剩" + countdown + "秒");
					if (countdown == 0) {
						verifybtn.setClickable(true);
						verifybtn.setText("验证");
						countdown = 61;
					} else {
						verifybtn.postDelayed(this, 1000);
					}
				}
			}, 1000);

		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}

	/**
	 * Shared with the countdown runnable, which puts it back to 61 when it reaches zero so the
	 * next request starts over.
	 */
	int countdown = 61;

}
