/*
 * First step of changing the safe verification phone. The user enters the pay password, check()
 * only requires it to be non-empty, and obtainLogin sends it with the mobile as request 1042. On a
 * reply code of 0 the ChangeSafePhone screen opens. The forget link instead opens Changepassword
 * so the pay password can be reset. Request bodies and replies go through BASE64Util, and a reply
 * containing the delimiter means maintenance, as on the sibling screen.
 */
package ui.user.mywallet;

import android.content.Intent;
import android.os.Bundle;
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

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class Changephone extends BaseActivity implements View.OnClickListener{
	private Button btnSubmit;
	/**
	 * Bound to the view id etphone, but it holds the pay password the user types, which is sent as
	 * payPwd.
	 */
	private EditText code;
	private TextView forget;
    String money;
    String port;
    String title;
    String carrymoney;
    String carryport;
    String carrytitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		initTitleBar();
		initView();
	}

	private void initView() {
			code=(EditText) findViewById(com.example.sharedpraking.R.id.etphone);
			btnSubmit=(Button) findViewById(com.example.sharedpraking.R.id.login);
			btnSubmit.setOnClickListener(this);
			forget=(TextView) findViewById(com.example.sharedpraking.R.id.forget);
			forget.setOnClickListener(this);
		}
	private void initTitleBar() {
		((TextView)findViewById(com.example.sharedpraking.R.id.tv_title)).setText("修改安全验证手机");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.example.sharedpraking.R.id.login:
			if(check()){
				if (NetUtils.isNetConnected(Changephone.this)) {
					// Stays locked until onFinish of the 1042 reply re-enables it.
					btnSubmit.setClickable(false);
					obtainLogin();
				} else {
					ToastUtils.show(getApplicationContext(), "请连接网络");
				}
			}
			break;
		case com.example.sharedpraking.R.id.forget:
			startActivity(new Intent(Changephone.this,Changepassword.class));
			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		}
	}
	/**
	 * Reply codes 0 and 1 both show the server's message, and only code 0 moves on to
	 * ChangeSafePhone. finish() is not called, so this screen stays on the back stack. Any other
	 * code gives no feedback.
	 */
	private void obtainLogin(){
			String jsonString = null;
			try {
				JSONObject obj = new JSONObject();
				String codeNum = code.getText().toString().trim();
				obj.put("mobile", getPhone());
				obj.put("payPwd", codeNum);
				// If encoding throws, jsonString stays null and is still sent as requestJSON.
				jsonString = BASE64Util.encryptBASE64(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (NetUtils.isNetConnected(Changephone.this)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("requestCode", "1042");
				params.put("requestJSON", jsonString);
				HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
					@Override
					public void onProgressing(int cur_szie, int tot_size) {
						ToastUtils.show(Changephone.this, "连接失败");
					}
					@Override
					public void onFinish(String result) {
						// Re-enabled before the reply is inspected, so null, maintenance and error
						// replies all unlock the button.
						btnSubmit.setClickable(true);
						if (result == null) {
							ToastUtils.show(Changephone.this, "请连接网络");
						} else {
							// 响应中含分隔符时表示服务器维护中
							String[] ss = result.split("fen-ge-fu");
							if (ss != null && ss.length > 1) {
								ToastUtils.show(Changephone.this, "服务器维护中");
							
							} else {
								try { 
									// This local shadows the outer jsonString that held the
									// request body; here it holds the decoded reply.
									String jsonString = null;
									try {
										jsonString = BASE64Util.decryptBASE64(result);
									} catch (Exception e) {
										e.printStackTrace();
									}
									JSONObject jsonObject = new JSONObject(jsonString);
									if (jsonObject.getInt("code") == 0) {
										ToastUtils.show(getApplicationContext(), jsonObject.getString("message"));
										startActivity(new Intent(Changephone.this,ChangeSafePhone.class) );
									} else if (jsonObject.getInt("code") == 1) {
										ToastUtils.show(getApplicationContext(),jsonObject.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				};
				SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet", params, listener);
				ToastUtils.show(getApplicationContext(), "正在提交");
			} else {
				ToastUtils.show(Changephone.this, "请连接网络。");
			}
		}
		/**
		 * Hides the keyboard first, then checks only that the field is not empty; whether the
		 * password is correct is decided by the server's reply.
		 */
		private boolean check() {
			boolean b = false;
			View v = getWindow().peekDecorView();
			if (null != v) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (!"".equals(code.getText().toString().trim())) {
				b = true;
			} else
				ToastUtils.show(getApplicationContext(), "请输入正确的支付密码");
			return b;
	}
}
