/*
 * Collects the cardholder's name and bank-reserved phone number for a card whose bank name and
 * number arrive as Intent extras, then submits it. On confirm, the input is validated, the card
 * number is stripped of spaces, and the card type and issuing-bank index are derived from the bank
 * name. The data is then sent BASE64-encoded with request code 1012. On success, the user is taken
 * to the bank card list.
 */
package ui.user.mywallet;

import android.content.Intent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
 * Description：完善银行卡信息
 */
public class Perfectcard extends BaseActivity implements View.OnClickListener {

	private TextView tv_bankName;
	private TextView tv_bankNum;
	private EditText ed_phone;
	private EditText ed_name;

	/** 存储银行名称数组、默认值或参数处理、网络请求 */
	private String[] banks = { "建设银行", "中国银行", "农业银行", "工商银行" };
	/**
	 * Issuing-bank code sent to the server; onClick always overwrites it with an index into banks,
	 * or "99", before addBankCar runs.
	 */
	private String bank = "4";
	private String type;
	private String requestJSON = null;

	private String bankName;
	private String bankNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectcard);
		initTitleBar();
		initView();
		initIntent();
	}

	private void initIntent() {

		Intent intent = getIntent();
		bankName = intent.getStringExtra("bankName");
		bankNum = intent.getStringExtra("bankNum");

		// 循环遍历是否是受支持的银行
		for (int i = 0; i < banks.length; i++) {
			// The bank name is shown only when it contains one of the supported banks; otherwise
			// tv_bankName keeps its layout text.
			if (bankName.contains(banks[i])) {
				tv_bankName.setText(bankName);
				break;
			}
		}
		tv_bankNum.setText(bankNum);
	}

	private void initView() {
		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		tv_bankNum = (TextView) findViewById(R.id.tv_bankNum);
		ed_phone = (EditText) findViewById(R.id.etphone);
		ed_name = (EditText) findViewById(R.id.etname);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("填写卡信息");
		findViewById(R.id.btn_left).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			String name = ed_name.getText().toString().trim();
			String phone = ed_phone.getText().toString().trim();

			// Checks run in order (name, phone present, phone format), so only the first failure
			// is shown.
			if ("".equals(name)) {
				ToastUtils.show(this, "请输入姓名。");
			} else if ("".equals(phone)) {
				ToastUtils.show(this, "请输入手机号码。");
			} else if (!isTrue(phone)) {
				ToastUtils.show(this, "请输入正确的手机号码。");
			} else {
				// 网络请求保存银行卡信息
				// 处理银行号
				bankNum = bankNum.replaceAll(" ", "");
				// 银行卡类型处理
				if (bankName.contains("信用卡")) {
					type = "1";
				} else {
					type = "0";
				}
				// 发卡行处理
				for (int i = 0; i < banks.length; i++) {
					if (bankName.contains(banks[i])) {
						bank = i + "";
						break;
					} else {
						bank = "99";
					}
				}
				addBankCar(phone, name);
			}
			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 手机号码正则匹配
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isTrue(String mobiles) {
		// matches() needs the whole string to be 11 digits starting with 1 and then 3–9;
		// "13800000000" passes, while "12800000000" and "138000000001" fail.
		Pattern p = Pattern
				.compile("1[3-9][0-9]{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 添加银行卡
	 * 
	 * @param bankMobile
	 *            银行预留的手机号
	 * 
	 * @param name
	 *            持卡人姓名
	 **/
	private void addBankCar(String bankMobile, String name) {
		// 加密业务JSON数据
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("bankMobile", bankMobile);
			jsonObject.put("cardNo", bankNum);
			jsonObject.put("bank", bank);
			jsonObject.put("type", type);
			jsonObject.put("name", name);
			requestJSON = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("PerfectcardActivity", "1012");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			// 网络请求
			Map<String, String> params = new HashMap<String, String>();
			// Request code 1012 selects the add-bank-card operation on the same servlet that
			// MyWallet uses.
			params.put("requestCode", "1012");
			params.put("requestJSON", requestJSON);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int total, int current) {
					ToastUtils.show(Perfectcard.this, "连接失败");
				}

				@Override
				public void onFinish(String result) {

					if (result == null) {
						ToastUtils.show(Perfectcard.this, "请连接网络");

					} else {
						Log.e("Response", result);

						// The same maintenance-marker check as MyWallet: a reply containing the
						// marker is not decoded.
						String[] str = result.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(Perfectcard.this, "服务器维护中");
						} else {
							try {
								String jsonStr = BASE64Util.decryptBASE64(result);

								JSONObject jsonObject = new JSONObject(jsonStr);

								int code = jsonObject.getInt("code");

								// Both outcomes toast the server's message; only code 0 also opens
								// MyBankCard.
								if (code == 0) {
									String message = jsonObject
											.getString("message");
									ToastUtils.show(Perfectcard.this, message);
									// 添加成功后跳转到银行卡列表
									startActivity(new Intent(Perfectcard.this,
											MyBankCard.class));
								} else {
									String message = jsonObject
											.getString("message");
									ToastUtils.show(Perfectcard.this, message);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://app.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}

	}

}
