/*
 * Recharges the wallet by the amount passed in the launching Intent's "money" extra: the user
 * picks a card (UnionPay), WeChat or Alipay row, and confirm sends a Base64-encoded JSON order
 * request (requestCode 1014) to the server. The reply either starts the UnionPay plugin with the
 * returned transaction number or fills and sends a WeChat PayReq. The UnionPay outcome comes back
 * through onActivityResult, which reports success or failure to the server (requestCode 1050)
 * using the orderNo kept from the order reply. popup_Dialog is shown when the order request starts
 * and is dismissed from the reply handler, or 1500 ms after the WeChat request is sent.
 */
package ui.user.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

/**
 * 充值界面
 *
 */
public class Prepaid extends BaseActivity implements View.OnClickListener {
	private PayReq req;
	/**
	 * Only 1 and 2 lead to a server request on confirm; 0 just shows a notice.
	 */
	private int payType = 2;// 支付方式 0:支付宝,1:银联 ,2:微信,默认为2
	private RadioButton rb_bankcard, rb_wechat, rb_alipay;

	private TextView tv_money;
	private String money;//支付金额
	private String requestJson;
	private ProgressDialog popup_Dialog;
	/**
	 * Created at field initialisation with this activity as context and a null app id; the app id
	 * is registered only in sendPayReq, right before each send.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Set from the UnionPay order reply and read later by initMoneyDate(int) when the plugin
	 * result is reported, so it holds the most recent UnionPay order.
	 */
	private String orderNo;
	/**
	 * Passed unchanged as the last argument of startPayByJAR.
	 */
	private String mMode = "00";
	/**
	 * Refreshed from getApps() when the WeChat row is chosen and again on confirm, then searched
	 * by isPackages.
	 */
	private ArrayList<String> appPackages;// 手机已安装的应用程序包名

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without a result Intent there is nothing to read, so no dialog is shown and nothing is
		// reported to the server.
		if (data == null) {
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// "success" reports backCode 1 and "fail" reports backCode 2 to the server; "cancel"
		// reports nothing. Any other string leaves msg empty, yet the dialog is still shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			initMoneyDate(1);
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			initMoneyDate(2);
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static final String LOG_TAG = "PayDemo";

	int startpay(Activity act, String tn, int serverIdetify) {

		return 0;
	}

	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prepaid);
		// Created once here and filled field by field in the WeChat branch of the order reply, so
		// it must exist before any confirm click.
		req = new PayReq();
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Posted to the UI thread's queue, so setApps runs after onStart has returned rather than
		// inside it.
		rb_bankcard.post(new Runnable() {
			@Override
			public void run() {
				setApps();
			}
		});
		// Re-read on every onStart, so the shown amount and the amount sent on confirm always come
		// from the launching Intent.
		money = getIntent().getStringExtra("money");
		tv_money.setText(money + "元");
		super.onStart();
	}

	// 初始化view
	private void initView() {

		findViewById(R.id.btn_confirm).setOnClickListener(this);

		tv_money = (TextView) findViewById(R.id.tv_payMoney);
		rb_bankcard = (RadioButton) findViewById(R.id.rb_bankcard);
		rb_wechat = (RadioButton) findViewById(R.id.rb_wechat);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);

		rb_bankcard.setOnClickListener(this);
		rb_wechat.setOnClickListener(this);
		rb_alipay.setOnClickListener(this);
		findViewById(R.id.layout_bankcard).setOnClickListener(this);
		findViewById(R.id.layout_wechat).setOnClickListener(this);
		findViewById(R.id.layout_alipay).setOnClickListener(this);
	}

	private void initTitleBar() {

		((TextView) findViewById(R.id.tv_title)).setText("充值中心");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each row layout and its radio button share a case, so tapping either one selects the
		// same method.
		switch (v.getId()) {
		case R.id.layout_bankcard:
		case R.id.rb_bankcard:

			setChecked(rb_bankcard, rb_wechat, rb_alipay);
			payType = 1;
			break;
		case R.id.layout_wechat:
		case R.id.rb_wechat:
			// Choosing WeChat refreshes the installed-package list right away.
			appPackages = getApps();
			setChecked(rb_wechat, rb_bankcard, rb_alipay);
			payType = 2;
			break;
		case R.id.layout_alipay:
		case R.id.rb_alipay:
			setChecked(rb_alipay, rb_bankcard, rb_wechat);
			payType = 0;
			break;
		case R.id.btn_confirm:
			// Refreshed again so the check below sees apps installed or removed since the row was
			// chosen. Example: payType 2 without the WeChat package only shows the install prompt
			// and sends no request.
			appPackages = getApps();
			if (payType == 1) {
				initMoneyDate(money, "1");
			} else if (payType == 2) {
				if (isPackages("com.tencent.mm")) {
					initMoneyDate(money, "2");
				} else {
					ToastUtils.show(this, "请先安装微信,才能进行微信支付。");
				}
			} else if (payType == 0) {
				ToastUtils.show(this, "暂未开通支付宝支付，敬请期待。");
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	// 判断是否安装微信
	private boolean isPackages(String pack) {
		boolean isWx = false;
		for (int i = 0; i < appPackages.size(); i++) {
			if (pack.equals(appPackages.get(i))) {
				isWx = true;
				break;
			}
		}
		return isWx;
	}

	/**
	 * Checks rb1 and unchecks the others by hand; rb3 may be null for a two-button call.
	 */
	private void setChecked(RadioButton rb1, RadioButton rb2, RadioButton rb3) {
		rb1.setChecked(true);
		rb2.setChecked(false);
		if (rb3 != null) {
			rb3.setChecked(false);
		}
	}

	/**
	 * Registers the app id returned by the server, then hands req to the WeChat app. The progress
	 * dialog is dismissed 1500 ms later on the UI thread, whatever the send returned.
	 */
	private void sendPayReq(String appid) {
		msgApi.registerApp(appid);
		msgApi.sendReq(req);
		rb_alipay.postDelayed(new Runnable() {

			@Override
			public void run() {
				popup_Dialog.dismiss();
			}
		}, 1500);

	}

	// 获取充值信息
	// 字段说明 mobile 手机号 cardNo 卡号 amount 充值金额 payType 支付方式 1、银联 2、微信 0、支付宝

	private void initMoneyDate(String price, final String type) {
		// Shown before the JSON is built; every branch of the reply handler, or the offline branch
		// below, dismisses it.
		popup_Dialog = ProgressDialog.show(Prepaid.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("cardNo", "");
			jsonObject.put("amount", price);
			jsonObject.put("payType", type);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			// requestCode selects the server operation (1014 creates the recharge order), and
			// requestJSON carries the Base64 payload.
			params.put("requestCode", "1014");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int readByteLen, int totalByteLen) {
					ToastUtils.show(Prepaid.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					// A null response is treated as having no network.
					if (response == null) {
						ToastUtils.show(Prepaid.this, "请连接网络");
						popup_Dialog.dismiss();
						return;
					}
					Log.e("Response", response);
					// A body that contains the marker splits into two or more parts and is taken
					// as a maintenance notice; otherwise the whole body is decoded as Base64 JSON.
					String[] split = response.split("fen-ge-fu");
					if (split != null && split.length > 1) {
						ToastUtils.show(Prepaid.this, "服务器维护中");
						popup_Dialog.dismiss();
						return;
					}
					try {
						String decoded = BASE64Util.decryptBASE64(response);
						JSONObject jsonObject = new JSONObject(decoded);
						Log.e("JsonResponse", jsonObject.toString());
						String code = jsonObject.getString("code");
						// "0" proceeds to payment, "11" or "12" show the server's own message, and
						// any other code shows a generic retry toast.
						if ("0".equals(code)) {
							// UnionPay replies must carry object.tn and object.orderNo; an empty
							// tn shows a retry dialog instead of starting the plugin.
							if (type.equals("1")) {
								JSONObject json = jsonObject.getJSONObject("object");
								String qyOrderNO = json.getString("tn");
								orderNo = json.getString("orderNo");
								Log.e("qyOrderNO0000000000", qyOrderNO);
								if (qyOrderNO == null || qyOrderNO.length() == 0) {
									popup_Dialog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(Prepaid.this);
									builder.setTitle("错误提示");
									builder.setMessage("网络连接失败,请重试!");
									builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								} else {
									popup_Dialog.dismiss();
									// Launches the plugin's activity; its result string arrives
									// later in onActivityResult.
									UPPayAssistEx.startPayByJAR(Prepaid.this, PayActivity.class, null, null, qyOrderNO, mMode);
								}
							} else {
								JSONObject json = jsonObject.getJSONObject("object");
								String appid = json.getString("appid");
								String partnerid = json.getString("partnerid");
								String prepayid = json.getString("prepayid");
								String noncestr = json.getString("noncestr");
								String timeStamp = json.getString("timeStamp");
								String sign = json.getString("sign");
								// Stores the nonce and the current amount in the "parkinglogin"
								// preferences before the WeChat request is sent.
								Map<String, String> params = new HashMap<String, String>();
								params.put("noncestr", noncestr);
								params.put("money", money);
								SharePerefenceUtils.saveBySp(Prepaid.this, "parkinglogin", params);
								req.appId = appid;
								req.partnerId = partnerid;
								req.prepayId = prepayid;
								// "Sign=WXPay" is the fixed package value the WeChat pay SDK
								// expects for app payments.
								req.packageValue = "Sign=WXPay";
								req.nonceStr = noncestr;
								req.timeStamp = timeStamp;
								req.sign = sign;
								sendPayReq(appid);
							}
						} else if ("11".equals(code) || "12".equals(code)) {
							ToastUtils.show(Prepaid.this, jsonObject.getString("message"));
							popup_Dialog.dismiss();
						} else {
							ToastUtils.show(Prepaid.this, "获取订单出错，请重新充值。");
							popup_Dialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						popup_Dialog.dismiss();
					}

				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			popup_Dialog.dismiss();
		}
	}

	// 完成充值回调接口

	private void initMoneyDate(int backCode) {
		// This local shadows the field, so the report payload never overwrites the order request
		// payload.
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("orderNo",orderNo);
			jsonObject.put("backCode", backCode);
			jsonObject.put("orderType","1");
			Log.e("yinlianjsonObject", jsonObject.toString());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("yinlianjsonObject", requestJson);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			// 1050 is the completion report, unlike the 1014 order request.
			params.put("requestCode", "1050");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int readByteLen, int totalByteLen) {
					ToastUtils.show(Prepaid.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					// No progress dialog is shown for this request, so the early returns only
					// toast.
					if (response == null) {
						ToastUtils.show(Prepaid.this, "请连接网络");
						return;
					}
					Log.e("yinlianResponse", response);
					String[] split = response.split("fen-ge-fu");
					if (split != null && split.length > 1) {
						ToastUtils.show(Prepaid.this, "服务器维护中");
						return;
					}
					try {
						String decoded = BASE64Util.decryptBASE64(response);
						JSONObject jsonObject = new JSONObject(decoded);
						// On a decodable reply, the server's object text is shown and the screen
						// closes; a parse failure leaves the screen open.
						ToastUtils.show(Prepaid.this, jsonObject.getString("object"));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}

	}

}
