/*
 * A payment-password screen that checks the password with the server and then sends one of three
 * follow-up payment requests. Tapping submit runs check, then obtainLogin sends the mobile number
 * and password, Base64-encoded, as request 1042. On code 0 it branches to carPay if requestJson2
 * is non-empty, else to reletPay if requestJson3 is non-empty, else to initMoneyDate using the
 * port and money from the intent. Every request goes through SharedPrakingApplication.requeste to
 * the same servlet, with the params requestCode and requestJSON. carPay's success opens the
 * navigation dialog built in initDialog.
 */
package ui.user.mywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

import ui.main.Local;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class IncomeSpending extends BaseActivity implements View.OnClickListener{
	private EditText code;
	private CustomDialogOblique.Builder builder;
	private ProgressDialog popup_Dialog;
	private String requestJson;
	/**
	 * Payloads that arrive already built in the intent and are sent unchanged as requestJSON.
	 * initView overwrites these empty-string defaults with getStringExtra, which returns null when
	 * the extra is missing.
	 */
	private String requestJson2 = "";
	private String requestJson3 = "";
	private CustomDialogOblique dialog;
	/**
	 * The request code for the wallet payment; the value "1015" selects the initMoneyDate path
	 * with money as the amount.
	 */
	private String port;
	private String money;
	private String longitude;
	private String latitude;
	private Button btnSubmit;
	private TextView forget;
	private String cardNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		// The builder has to exist before initDialog, which configures it and creates the dialog.
		builder = new CustomDialogOblique.Builder(this);
		initTitleBar();
		initView();
		initDialog();
	}
	private void initDialog() {
		builder.setTitle("是否立即导航")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(IncomeSpending.this, Local.class);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("rqCode", "");
				startActivity(intent);
				finish();
			}
		})
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the other button, this opens Local with no coordinates; both buttons
				// finish this screen.
				startActivity(new Intent(IncomeSpending.this, Local.class));
				finish();
			}
		});
		dialog = builder.create();
	}
	private void initView() {
		code = (EditText) findViewById(com.example.sharedpraking.R.id.etphone);
		btnSubmit = (Button) findViewById(com.example.sharedpraking.R.id.login);
		btnSubmit.setOnClickListener(this);
		forget = (TextView) findViewById(com.example.sharedpraking.R.id.forget);
		forget.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		money = bundle.getString("money");
		cardNo = bundle.getString("cardNo");
		port = bundle.getString("port");
		// The coordinates and payloads are read with getStringExtra, while the earlier three
		// values come from the extras bundle. The bundle must be non-null here or the getString
		// calls fail.
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		requestJson2 = intent.getStringExtra("requestJson2");
		requestJson3 = intent.getStringExtra("requestJson3");
	}
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		tv_title.setText("验证支付密码");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.forget:
			startActivity(new Intent(IncomeSpending.this, Changepassword.class));
			break;
		case com.example.sharedpraking.R.id.login:
			if (check()) {
				// Submit is disabled while verification is in flight. obtainLogin's callbacks
				// re-enable it on a null reply, a maintenance reply, a parsed reply or no network.
				btnSubmit.setClickable(false);
				if ("1015".equals(port)) {
					obtainLogin("1015", money);
				} else {
					// Verification is sent only if at least one follow-up payload differs from "".
					// A missing extra is null, which also counts as different, so obtainLogin
					// still runs.
					if (!"".equals(requestJson2) || !"".equals(requestJson3)){
						obtainLogin("", "");
					}
				}
			}
			break;
		}
	}
	/**
	 * requestCode and price are not used for the verification request itself; they are only
	 * forwarded to initMoneyDate when neither payload is present.
	 */
	private void obtainLogin(final String requestCode, final String price) {
		try {
			JSONObject jsonObject = new JSONObject();
			String codeNum = code.getText().toString().trim();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("payPwd", codeNum);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			// Verification always uses 1042, whichever payment path follows it.
			params.put("requestCode", "1042");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int current, int max) {
					ToastUtils.show(IncomeSpending.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(IncomeSpending.this, "请连接网络");
						btnSubmit.setClickable(true);
					} else {
						// A separator in the response means the server is under maintenance
						String[] split = response.split("fen-ge-fu");
						// String.split drops trailing empty strings, so "abcfen-ge-fu" gives one
						// piece and falls through to decoding. Only text after the separator gives
						// two or more pieces.
						if (split != null && split.length > 1) {
							ToastUtils.show(IncomeSpending.this, "服务器维护中");
							btnSubmit.setClickable(true);
						} else {
	
							String decoded = null;
							try {
								decoded = BASE64Util.decryptBASE64(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								JSONObject jsonObject = new JSONObject(decoded);
								int code = jsonObject.getInt("code");
								// Each branch below needs code 0. The order gives priority to
								// requestJson2 over requestJson3, and the wallet payment runs only
								// when both are null or empty.
								if (code == 0) {
									if (!"".equals(requestJson2) &&
											requestJson2 != null) {
										carPay();
									} else if (!"".equals(requestJson3) &&
											requestJson3 != null){
										reletPay();
									} else {
										// The progress dialog is created only on this path, and
										// initMoneyDate dismisses it in every branch it reaches.
										popup_Dialog = ProgressDialog.show(
												IncomeSpending.this,
												getString(R.string.app_tip),
												getString(R.string.paying));
										initMoneyDate(requestCode, price);
									}
								} else {
									jsonObject.getInt("code");
								}
								// The message is toasted and the button re-enabled for any parsed
								// code, including success.
								btnSubmit.setClickable(true);
								ToastUtils.show(getApplicationContext(), jsonObject.getString("message")); 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
	
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet",
					params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			btnSubmit.setClickable(true);
		}
	}
	/**
	 * Sends mobile, cardNo and amount under the caller's request code. For example, port "1015"
	 * with money "20" sends requestCode 1015 with amount "20".
	 */
	private void initMoneyDate(final String requestCode, final String price) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("cardNo", cardNo);
			jsonObject.put("amount", price);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", requestCode);
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
	
				@Override
				public void onProgressing(int current, int max) {
					ToastUtils.show(IncomeSpending.this, "连接失败");
				}
	
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(IncomeSpending.this, "请连接网络");
						popup_Dialog.dismiss();
					} else {
						Log.e("Response", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(IncomeSpending.this, "服务器维护中");
							popup_Dialog.dismiss();
						} else {
							JSONObject jsonObject = null;
							try {
								String returnJson = BASE64Util
										.decryptBASE64(response);
								jsonObject = new JSONObject(returnJson);
								ToastUtils.show(IncomeSpending.this,
										jsonObject.getString("message"));
								popup_Dialog.dismiss();
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
							popup_Dialog.dismiss();
						}
					}
				}
	
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet",
					params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			popup_Dialog.dismiss();
		}
	}
	/**
	 * Sends the caller-supplied requestJson3 as request 1026. After decoding, it shows the server
	 * message and finishes, without checking the code.
	 */
	private void reletPay() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1026");
			params.put("requestJSON", requestJson3);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
	
				@Override
				public void onProgressing(int current, int max) {
					
				}
	
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(IncomeSpending.this, "请连接网络");
					} else {
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(IncomeSpending.this, "服务器维护中");
						} else {
	
							try {
								String returnJson = BASE64Util.decryptBASE64(response);
								Log.e("response+base64", returnJson);
	
								JSONObject jsonObject = new JSONObject(returnJson);
								String message = jsonObject.getString("message");
								ToastUtils.show(IncomeSpending.this, message);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
	
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet",
					params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}
	/**
	 * Sends requestJson2 as request 1008. The reply's code is read as a string and compared with
	 * "0" and "2".
	 */
	private void carPay() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			Log.e("carPayJson2", requestJson2);
			params.put("requestCode", "1008");
			params.put("requestJSON", requestJson2);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
	
				@Override
				public void onProgressing(int current, int max) {
	
				}
	
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(IncomeSpending.this, "请连接网络");
					} else {
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(IncomeSpending.this, "服务器维护中");
						} else {
	
							try {
								String returnJson = BASE64Util.decryptBASE64(response);
								Log.e("response+base64", returnJson);
	
								JSONObject jsonObject = new JSONObject(returnJson);
								String code = jsonObject.getString("code");
								String message = jsonObject.getString("message");
								ToastUtils.show(IncomeSpending.this, message);
								// Code "0" shows the navigation dialog and leaves closing to its
								// buttons, code "2" closes the screen, and any other code leaves
								// the screen open for another try.
								if ("0".equals(code)) {
									dialog.show();
								} else if ("2".equals(code)) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
	
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet",
					params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}
	private boolean check() {
	    // peekDecorView returns null if the window has no decor yet, so the keyboard is hidden
	    // only when there is a window token to use.
	    View view = getWindow().peekDecorView();
	    if (view != null) {  
	        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
	        inputmanger.hideSoftInputFromWindow(  view.getWindowToken(), 0);      
	    }
		// The password is trimmed before the test, so input of only spaces counts as empty and is
		// rejected with a toast.
		boolean flag = !"".equals(code.getText().toString().trim());
		if (!flag) {
			ToastUtils.show(getApplicationContext(), "请输入正确的支付密码");
		}
		return flag;
	}
}
