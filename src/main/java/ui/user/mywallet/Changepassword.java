/*
 * Resets the user's pay password through a phone-check flow made of three GET requests to the same
 * servlet. Each start loads the account's safe mobile (request 1040), keeps the full number in
 * phone and shows a masked copy. The verify button asks for a code (request 1003) and stores the
 * value the server returns in codeVerify. The submit button checks the form locally against
 * codeVerify and then sends the new password (request 1041). Every request body is JSON passed
 * through BASE64Util.encryptBASE64, and every reply goes through decryptBASE64 before parsing.
 */
package ui.user.mywallet;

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

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class Changepassword extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds only the body built by initCode; obtainLogin and obtainVerify declare their own local
	 * of the same name.
	 */
	private String requestJson;
	 /**
	  * Starts one above 60 because each tick decrements before it shows the value, so the first
	  * text reads 60; the button unlocks at 0 and the value is reset here for the next request.
	  */
	 int countdown = 61;
	private TextView etphone;
	private EditText etVerify;
	private EditText payCode;
	private EditText sureCode;
	private Button verify;
	/**
	 * Unmasked safe mobile from the 1040 reply, sent as safeMobile on submit; it stays null until
	 * that reply arrives.
	 */
	String phone;
	/**
	 * Masked copy of the safe mobile that is shown in etphone.
	 */
	String strPhone;
	/**
	 * Code returned by the 1003 reply; check() refuses to submit while it is null and compares the
	 * typed code with it.
	 */
	String codeVerify;
	String phoneFlag;
	private Button nextStep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		initTitleBar();
		initView();
	}  
	
	@Override
	protected void onStart() {
		// Runs on every start, not only on creation, so coming back to this screen reloads the
		// safe mobile.
		initCode();
		super.onStart();
	}

	private void initView() {
		etphone=(TextView) findViewById(com.example.sharedpraking.R.id.etphone);
		verify=(Button) findViewById(com.example.sharedpraking.R.id.vertify);
		verify.setOnClickListener(this);
		etVerify=(EditText) findViewById(com.example.sharedpraking.R.id.etcode);
		nextStep=(Button) findViewById(com.example.sharedpraking.R.id.login);
		nextStep.setOnClickListener(this);
		payCode=(EditText) findViewById(com.example.sharedpraking.R.id.newcode);
		sureCode=(EditText) findViewById(com.example.sharedpraking.R.id.surecode);
	}
	private void initTitleBar() {
		((TextView)findViewById(com.example.sharedpraking.R.id.tv_title)).setText("找回支付密码");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.example.sharedpraking.R.id.login:
			if(check()){
				if(NetUtils.isNetConnected(Changepassword.this)){
					// Stays disabled until onFinish of the 1041 reply re-enables it, so repeated
					// taps in the meantime send nothing.
					nextStep.setClickable(false);
					obtainLogin();	
				}else{
					ToastUtils.show(getApplicationContext(), "请连接网络");
				}	
			}
			break;	
		case com.example.sharedpraking.R.id.vertify:
			String tele=etphone.getText().toString().trim();
			// A code is only requested once initCode has filled in the masked phone, so the field
			// is not empty.
			if(!"".equals(tele)){
			obtainVerify();
			}
			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		}
		
	}
	/**
	 * Sends safeMobile, mobile from getPhone() and the new password as payPwd. The typed
	 * verification code is not sent, because check() has already compared it with codeVerify. A
	 * reply code of 0 shows the server message and closes the screen, code 1 shows a failure
	 * toast, and any other code shows nothing.
	 */
	private void obtainLogin(){
		String requestJson = null;
		try {
			JSONObject jsonObject=new JSONObject();
			String codeNum=payCode.getText().toString().trim();
			jsonObject.put("safeMobile", phone);
			jsonObject.put("mobile",getPhone());
			jsonObject. put("payPwd", codeNum);
			// If encoding throws, requestJson stays null and the request below is still sent with
			// that value.
			requestJson=BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(Changepassword.this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode","1041");
			params.put("requestJSON",requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int cur_szie, int tot_size) {
					ToastUtils.show(Changepassword.this, "连接失败");
				}
				@Override
				public void onFinish(String result) {
					// Re-enabled before the reply is inspected, so every outcome, including null
					// and maintenance, unlocks the button.
					nextStep.setClickable(true);
					if(result == null){
						ToastUtils.show(Changepassword.this, "请连接网络");
					}else {
						//响应中含分隔符时表示服务器维护中
						String[] ss=result.split("fen-ge-fu");
					   if(ss!=null&&ss.length>1){
						   ToastUtils.show(Changepassword.this, "服务器维护中");
					   }else{
						   try { 
								String jsonString=null;
								try {
									jsonString = BASE64Util.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								JSONObject jsonObject=new JSONObject(jsonString);
								if (jsonObject.getInt("code") == 0) {
								ToastUtils.show(getApplicationContext(), "修改"+jsonObject.getString("message"));
								finish();
							   }else if (jsonObject.getInt("code") == 1) {
								ToastUtils.show(getApplicationContext(), "修改失败");
							   }
						   } catch (JSONException e) {
							e.printStackTrace();
						   }
					   }
					}     
				}
			}; 
			SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet",params,listener);
		ToastUtils.show(getApplicationContext(), "正在提交");		
		}else{
		ToastUtils.show(Changepassword.this, "请连接网络。");
		}
	}
	/**
	 * Only one message is shown, chosen in this order: empty new password, empty confirmation,
	 * mismatch, wrong code, empty code. For example, new "1234" with an empty confirmation shows
	 * the confirmation message. Because the wrong-code test comes first, an empty code field
	 * reports the wrong-code message whenever codeVerify is non-empty.
	 */
	private boolean check() {
		String payCodeStr=payCode.getText().toString().trim();
		String sureCodeStr=sureCode.getText().toString().trim();
		boolean b=false;
		// peekDecorView can return null before the window has a decor view, so the keyboard is
		// only hidden when there is a view to take a token from.
		View v = getWindow().peekDecorView();  
        if (null != v) {  
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);  
        }
        if(codeVerify==null){
        	ToastUtils.show(getApplicationContext(), "请先获取验证码");
        }else{
        if(!"".equals(etphone.getText().toString().trim())&&payCodeStr.equals(sureCodeStr)&&!"".equals(payCodeStr)&&!"".equals(sureCodeStr)&&codeVerify.equals(etVerify.getText().toString().trim())&&!"".equals(etVerify.getText().toString().trim())){
        	b=true;
        }else if("".equals(payCodeStr)){
		ToastUtils.show(getApplicationContext(), "新支付密码不能为空");
        }else if("".equals(sureCodeStr)){
			ToastUtils.show(getApplicationContext(), "确认密码不能为空");
		}else if(!payCodeStr.equals(sureCodeStr)){
			ToastUtils.show(getApplicationContext(), "新支付密码与确认密码输入不一致");
        }else if(!codeVerify.equals(etVerify.getText().toString().trim())){
            ToastUtils.show(getApplicationContext(), "验证码不正确");
        }else if("".equals(etVerify.getText().toString().trim())){
            ToastUtils.show(getApplicationContext(), "验证码不能为空");
        }
        }
		return b;
	}
	/**
	 * On a reply code of 0 the message field becomes codeVerify, which check() later compares
	 * against. Right after sending, it locks the button and starts the countdown.
	 */
	public   void  obtainVerify(){
		String requestJson=null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", getPhone());
			requestJson = BASE64Util.encryptBASE64(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		if(NetUtils.isNetConnected(Changepassword.this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode","1003");
			params.put("requestJSON",requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int cur_szie, int tot_size) {
					ToastUtils.show(Changepassword.this, "连接失败");
				}
				@Override
				public void onFinish(String result) {
					if (result==null) {
						ToastUtils.show(Changepassword.this, "请连接网络");
					}else{
						//响应中含分隔符时表示服务器维护中
						 String[] ss=result.split("fen-ge-fu");
						   if(ss!=null&&ss.length>1){
							   ToastUtils.show(Changepassword.this, "服务器维护中");
						   }else{
					   try {
						   String jsonString=null;
							try {
								jsonString = BASE64Util.decryptBASE64(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						JSONObject jsonObject=new JSONObject(jsonString);
							if (jsonObject.getInt("code") == 0) {
								codeVerify=jsonObject.getString("message");
								ToastUtils.show(getApplicationContext(), "验证码已经发送");	
							
							}else{
								ToastUtils.show(getApplicationContext(), "验证码获取失败");	
							}
					   } catch (JSONException e) {
						e.printStackTrace();
					   }	
						   }
					      }  
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet",params,listener);
			 // Locked as soon as the request is posted, not when the reply comes, so the countdown
			 // runs even if the code never arrives.
			 verify.setClickable(false);
		       
		        // 倒计时，结束后恢复验证按钮
		        verify.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                // Example: 61 becomes 60 on the first tick, one second after the click;
		                // the button unlocks on the 61st tick, about 61 seconds later.
		                countdown--;
		                verify.setText("还剩" + countdown + "秒");
		                if (countdown == 0) {
		                    verify.setClickable(true);
		                    verify.setText("验证");
		                    countdown = 61;
		                } else {
		                    // Re-posting this same Runnable keeps a single chain of one-second
		                    // ticks running.
		                    verify.postDelayed(this, 1000);

		                }
		            }
		        }, 1000);	
		}else{
		ToastUtils.show(Changepassword.this, "请连接网络。");
		}
		
	}
	/**
	 * Fetches the safe mobile for getPhone() (request 1040). Unlike the other two requests, its
	 * onProgressing shows nothing.
	 */
	private void initCode(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", getPhone());
			requestJson=BASE64Util.encryptBASE64(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(Changepassword.this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode","1040");
			params.put("requestJSON",requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int cur_szie, int tot_size) {
					
				}
				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(Changepassword.this, "请连接网络");
					}else{
						Log.e("Response",result);
						//响应中含分隔符时表示服务器维护中
						String[] ss = result.split("fen-ge-fu");
						if (ss != null && ss.length > 1) {
							ToastUtils.show(Changepassword.this,"服务器维护中");
						} else {
							try {
								String jsonString = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(jsonString);
								phoneFlag = jsonObject.getString("safeMobile");
								// phone and strPhone both start from the raw value, and only
								// strPhone is masked afterwards.
								phone=phoneFlag;
								strPhone=phoneFlag;
								// 用****遮住手机号中间四位
								char[] ch = strPhone.toCharArray();
								char tempChar[] = {'0', '0', '0', '0'};
								int j = 0;
								// Copies the characters between the first three and the last four.
								// For 12345678901 that is indices 3 to 6, "4567", so the display
								// becomes 123****8901. A shorter number leaves trailing '0's in
								// tempChar. A longer one overruns the four slots and throws, which
								// the catch below handles, so etphone stays unset.
								for(int i=3;i<ch.length-4;i++){
									tempChar[j]=ch[i];
									j++;
								}
								String s = new String(tempChar);
								// String.replace swaps every occurrence of those four characters,
								// not only the middle ones.
								strPhone=strPhone.replace(s, "****");
								etphone.setText(strPhone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(Changepassword.this, "请连接网络");
		}
		

	}
}
