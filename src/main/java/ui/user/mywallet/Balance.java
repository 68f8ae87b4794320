/*
 * Shows the user's cash balance and opens a popup for topping up or withdrawing it, or moves to
 * the record screens. Each time the screen starts, initDate fetches the balance. A successful
 * reply stores the amount in overage and payPwdFlag in codeFlag, and codeFlag decides what the
 * top-up and withdraw buttons do. The popup is built once by iniPopup, and its confirm button
 * sends the entered amount to Prepaid (top-up) or to IncomeSpending (withdrawal, after checks). A
 * new intent that carries cardNo writes the chosen card onto the popup's bank button.
 */
package ui.user.mywallet;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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

public class Balance extends BaseActivity implements View.OnClickListener {
	private TextView tv_overage;
	private String overage;
	private View layout_BtnBank;
	private Button btn_bank;
	private EditText popup_money;
	private TextView popup_title;
	String money;

	/**
	 * Starts at "3", so until a balance reply replaces it with payPwdFlag, both wallet buttons
	 * only show the toast asking the user to connect.
	 */
	String codeFlag = "3";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		initTitleBar();
		initView();
		// Must run after initView, because the popup size is computed from the width and height
		// cached there.
		iniPopup();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets initMyBankCard read the extras of the intent that just
		// arrived, not the one that launched the screen.
		setIntent(intent);
		initMyBankCard();
	}

	private void initMyBankCard() {
		String cardNo = getIntent().getStringExtra("cardNo");
		// An empty card number leaves the button's current label as it is.
		if(!"".equals(cardNo)){
			btn_bank.setText(cardNo);
		}
	}

	@Override
	protected void onStart() {
		// Posted to the root layout's queue, so setApps runs after the view has been attached
		// rather than during onStart.
		parent.post(new Runnable() {

			@Override
			public void run() {
				setApps();
			}
		});
		// Fetched on every onStart, so the balance and codeFlag are refreshed whenever the screen
		// comes back to the foreground.
		initDate();
		super.onStart();
	}

	private int height;
	private int width;
	private View parent;

	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size in pixels, used later to size the popup to four fifths of the width and half
		// of the height.
		width = metric.widthPixels;
		height = metric.heightPixels;
		parent = findViewById(com.example.sharedpraking.R.id.layout_bala);
		
		tv_overage = (TextView) findViewById(com.example.sharedpraking.R.id.tv_overage); // 余额
	
		findViewById(com.example.sharedpraking.R.id.tixian).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.chongzhi).setOnClickListener(this);
		
		
		findViewById(com.example.sharedpraking.R.id.layout_balance).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.layout_bankcar).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.layout_security).setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("现金余额");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		switch (v.getId()) {
		// There is no break here: withdraw falls into the top-up handling, and the id check below
		// picks the title and whether the bank row is shown.
		case com.example.sharedpraking.R.id.tixian: // 余额提现
			
		case com.example.sharedpraking.R.id.chongzhi: // 余额充值
			
			// With flag "0" the user is sent to set a password. "1" opens the popup and "3" shows
			// a toast; any other value does nothing.
			if("0".equals(codeFlag)){// 未设置支付密码时，先设置密码
				setPassword(this);
				break;
			}
			if("1".equals(codeFlag)){
				if(v.getId()==com.example.sharedpraking.R.id.chongzhi){
					popup_title.setText("充值");
					layout_BtnBank.setVisibility(View.GONE);
				}else{
					popup_title.setText("提现");
					layout_BtnBank.setVisibility(View.VISIBLE);
					// The confirm handler compares the card button against this exact placeholder
					// to detect that no card has been chosen yet.
					btn_bank.setText("选择提现的银行卡");
				}
				popup_money.setText("");
				// Fades the whole window to 0.3 alpha; the dismiss listener restores it to 1.
				setDimAmount(0.3f);
				rentalWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
			if("3".equals(codeFlag)){
				ToastUtils.show(this, "请先连接网络获取余额。");
			}
			
			
			break;
		case com.example.sharedpraking.R.id.layout_balance: // 余额收支记录
			 intent = new Intent(Balance.this,
					Shouzhirecord.class);
			break;
		case com.example.sharedpraking.R.id.layout_bankcar: // 充值记录

			intent = new Intent(Balance.this,
					Chongzrecord.class);
			break;
		case com.example.sharedpraking.R.id.layout_security: // 提现记录
			 intent = new Intent(Balance.this,
					Tixianrecord.class);
			break;
		case com.example.sharedpraking.R.id.btn_left: // 返回
			finish();
			break;
		case com.example.sharedpraking.R.id.btn_bank: // 选择/变更提现银行卡
			intent = new Intent(Balance.this,MyBankCard.class);
			intent.putExtra("mark", "balance");
			break;
		case com.example.sharedpraking.R.id.tv_quxiao: // 取消
			rentalWindow.dismiss();
			break;
		case com.example.sharedpraking.R.id.tv_queding: // 确定
			money = (popup_money.getText().toString().trim());
			Log.e("mo", money);
			// Rejects an empty field or a lone decimal point before the amount is used or parsed.
			if (!"".equals(money) && !".".equals(money)) {
				// The mode is chosen from the popup title, so the titles set when opening the
				// popup must match these literals exactly.
				if("充值".equals(popup_title.getText().toString().trim())){
					intent = new Intent(Balance.this, Prepaid.class);
					intent.putExtra("money", money);
					rentalWindow.dismiss();
				}else{
					// Reached only when codeFlag is "1", which is set in the same successful reply
					// that sets overage. Example: overage "50.00" and money "60" give 50 < 60, so
					// the too-much toast is shown.
					Double ove = Double.valueOf(overage);
					Double mon = Double.valueOf(money);
					if (ove >= mon) {
						String cardNo = btn_bank.getText().toString().trim();
						if(!"选择提现的银行卡".equals(cardNo)){
							
							intent = new Intent(Balance.this, IncomeSpending.class);
							Bundle bundleCarry=new Bundle();
							bundleCarry.putString("money", money);
							bundleCarry.putString("cardNo", cardNo);
							bundleCarry.putString("port", "1015");
							bundleCarry.putString("title", "验证支付密码");
							
							intent.putExtras(bundleCarry);
							rentalWindow.dismiss();
						}else{
							ToastUtils.show(this, "请选择您需要提现的银行卡。");
						}
					} else {
						ToastUtils.show(this, "您输入的提现金额大于您的账户金额。");
					}
				}
			} else {
				ToastUtils.show(this, "请先输入金额。");
			}
			break;
		}
		// Only the branches that assigned an intent start a screen; validation failures leave it
		// null.
		if(intent!=null){
			startActivity(intent);
		}
	}


	/**
	 * 充值/提现金额输入框
	 */
	PopupWindow rentalWindow;

	public void iniPopup() {
		View photoView = getLayoutInflater().inflate(
				com.example.sharedpraking.R.layout.popupwallett, null);
		popup_money = (EditText) photoView.findViewById(com.example.sharedpraking.R.id.etprice);
		popup_title = (TextView) photoView.findViewById(com.example.sharedpraking.R.id.wallett_title);
		rentalWindow = new PopupWindow(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rentalWindow.setBackgroundDrawable(new BitmapDrawable());
		rentalWindow.setAnimationStyle(R.style.anim_dialog);
		rentalWindow.setOnDismissListener(PpoDismissListener);
		// Applies the size after construction. For a 1080x1920 screen, 1080/5*4 = 864 and 1920/2 =
		// 960.
		rentalWindow.update(0, 0, width / 5 * 4, height * 1 / 2);
		rentalWindow.setFocusable(true);
		layout_BtnBank = photoView.findViewById(com.example.sharedpraking.R.id.layout_BtnBank);
		photoView.findViewById(com.example.sharedpraking.R.id.tv_quxiao).setOnClickListener(this);
		photoView.findViewById(com.example.sharedpraking.R.id.tv_queding).setOnClickListener(this);
		btn_bank = (Button) photoView.findViewById(com.example.sharedpraking.R.id.btn_bank);
		btn_bank.setOnClickListener(this);

	}

	

	/**
	 * PopupWindow消失设置背景恢复
	 */
	private PopupWindow.OnDismissListener PpoDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setDimAmount(1f);
		}
	};
	private String requestJson;
	/**
	 * Changes the alpha of the whole activity window, which is what produces the dimmed look
	 * behind the popup.
	 */
	private void setDimAmount(float dim) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = dim;
		getWindow().setAttributes(lp);
	}
	private void initDate(){
		
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("mobile", getPhone());
			
			// The request body is the JSON holding the mobile number, Base64-encoded by BASE64Util
			// and sent as requestJSON.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<>();
			
			params.put("requestCode", "1011");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int mark, int id) {

				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(Balance.this, "未能获余额,请连接网络");
					} else {
						Log.e("Response", result);
						// A body containing the marker splits into more than one piece and is
						// treated as server maintenance; otherwise the whole body is decoded as
						// JSON.
						String[] split = result.split("fen-ge-fu");
						if(split!=null&&split.length>1){
							ToastUtils.show(Balance.this, "服务器维护中,未能获余额");
						}else{
							
						try {
							String decoded = BASE64Util.decryptBASE64(result);
							JSONObject jsonObject = new JSONObject(decoded);
							// Any non-zero code leaves overage, the label and codeFlag unchanged.
							if(jsonObject.getInt("code")==0)
							{
								JSONObject json = jsonObject.getJSONObject("object");
								overage = json.getString("overage");
								tv_overage.setText("现金余额￥" + overage);
								codeFlag = json.getString("payPwdFlag");
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
				}
				
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://api.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Balance.this, "未能获余额,请连接网络");
		}
	}
}
