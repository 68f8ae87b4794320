/*
 * Lets a user request a mailed invoice. Every time the screen starts, initDate sends request code
 * 1037 with the phone number from getPhone. On a zero code it stores the returned message as the
 * amount in invoiceMoney. Pressing the check button runs check, which needs that amount to be at
 * least 500 and all four fields filled, then asks for confirmation before setDate sends request
 * code 1036 with the mailing details. Both requests Base64-encode their JSON into the shared
 * requestJson field and decode the reply the same way.
 */
package ui.user.mywallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
* 发票类，在此类中填写邮寄信息并提交至服务器
*/
public class Invoice extends BaseActivity implements View.OnClickListener{
	private EditText ed_name,ed_address,ed_mail,ed_phone;
	private String requestJson = null;
	/**
	 * Starts at 0.0, so check refuses the invoice until the amount reply has arrived and set it;
	 * for example, a reply message of "620.5" sets 620.5 and passes the 500 limit.
	 */
	private Double invoiceMoney = 0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		initTitleBar();
		initView();
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, not only on creation, so returning to the screen fetches the amount
		// again.
		initDate();
		super.onStart();
	}

	private void initView() {
		ed_name=(EditText) findViewById(com.example.sharedpraking.R.id.ed_name);
		ed_address=(EditText) findViewById(com.example.sharedpraking.R.id.ed_address);
		ed_mail=(EditText) findViewById(com.example.sharedpraking.R.id.ed_mail);
		ed_phone=(EditText) findViewById(com.example.sharedpraking.R.id.ed_phone);
		findViewById(com.example.sharedpraking.R.id.btn_check).setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		tv_title.setText("领取发票");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.btn_check:
			// The dialog only opens once check passes; only its confirm button calls setDate, and
			// cancel just closes it.
			if(check()){
				new AlertDialog.Builder(this)
				.setMessage("请确定您的邮寄地址填写无误。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setDate();
							}
						})
						.setNegativeButton("取消", null).show();
			}
			break;
		}
	}

	/**
	 * 检测信息填写是否合法
	 * @return
	 */
	private boolean check() {
		String name=ed_name.getText().toString().trim(),address=ed_address.getText().toString().trim()
				,mail=ed_mail.getText().toString().trim(),phone=ed_phone.getText().toString().trim();
		// The amount and fields are tested in this order and only the first failure is shown;
		// because of trim, a field holding only spaces counts as empty.
		if(invoiceMoney < 500){
			ToastUtils.show(this, "您的消费金额不满500元，不能领取发票。");
		}else if("".equals(name)){
			ToastUtils.show(this, "请输入姓名。");
		}else if("".equals(address)){
			ToastUtils.show(this, "请输入邮寄地址。");
		}else if("".equals(mail)){
			// ed_mail holds the postal code, which setDate sends as zipCode.
			ToastUtils.show(this, "请输入邮政编码。");
		}else if("".equals(phone)){
			ToastUtils.show(this, "请输入联系号码。");
		}else{
			return true;
		}
		return false;
	}

	private void setDate(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());//手机号
			jsonObject.put("address", ed_address.getText().toString().trim());//	发票收件地址
			jsonObject.put("zipCode", ed_mail.getText().toString().trim());//邮政编码
			jsonObject.put("name", ed_name.getText().toString().trim());//收件人
			jsonObject.put("phone", ed_phone.getText().toString().trim());//收件人电话
			// The invoice header is a fixed string, not read from any field.
			jsonObject.put("invoiceHeader", "示例企业");//	发票抬头 
			Log.e("Response1111111", jsonObject.toString());
			// Overwrites the requestJson that initDate stored; if building or encoding throws, the
			// exception is only printed and the field keeps its earlier value, which is then sent.
			requestJson=BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1036");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int completeSize, int totalSize) {
				}

				@Override
				public void onFinish(String result) {
					if(result == null){
						ToastUtils.show(Invoice.this, "请连接网络");
					}else{
						Log.e("Response", result);
						// A reply containing this marker splits into two or more pieces and is
						// treated as a maintenance notice instead of Base64 data.
						String[] split = result.split("fen-ge-fu");
						if(split !=null && split.length>1){
							ToastUtils.show(Invoice.this, "服务器维护中");
						}else{
							try {
								String jsonStr = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(jsonStr);
								int code = jsonObject.getInt("code");//响应码
								// Only a zero code closes the screen; the server's message is
								// shown whether or not the code is zero.
								if(code==0){
									Invoice.this.finish();
								}
								ToastUtils.show(Invoice.this,jsonObject.getString("message"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(this, "请连接网络。");
		}
	}
	
	private void initDate() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			// Only the phone number from getPhone is sent for this query.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1037");// 查询消费金额
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int completeSize, int totalSize) {
				}

				@Override
				public void onFinish(String result) {
					if(result == null){
						ToastUtils.show(Invoice.this, "连接网络");
					}else{
						Log.e("Response", result);
						String[] split = result.split("fen-ge-fu");
						if(split !=null && split.length>1) {
							ToastUtils.show(Invoice.this, "服务器维护中");
						}else{
							try {
								String jsonStr = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(jsonStr);
								Log.e("JsonResponse",jsonObject.toString());
								// On a zero code the message field carries the amount as text; a
								// non-numeric message makes Double.valueOf throw, the catch prints
								// it, and invoiceMoney stays unchanged.
								if(jsonObject.getInt("code")==0){
									invoiceMoney = Double.valueOf(jsonObject.getString("message"));
								}else{
									ToastUtils.show(Invoice.this, jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络");
		}
	}
}
