/*
 * Runs the payment screen for a parking-space rental order, letting the user pay from the wallet
 * balance, through the UnionPay plugin, or through WeChat. onStart reads the order from the
 * launching Intent and calls initData, which asks the server (request code 1011) for the balance
 * and the payment-password flag. The confirm button then branches on payType: wallet payments pass
 * a Base64 order payload to IncomeSpending, while online payments go through initMoneyDate, which
 * fetches payment parameters (code 1052), saves the order payload with the coordinates under
 * "payrequestjson", and launches the payment. A UnionPay result comes back through
 * onActivityResult, and a WeChat result is checked in onStart; either one leads to carPay, which
 * submits the order (code 1008) and offers navigation on success.
 */
package ui.main;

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
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import dao.RequestPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.user.mywallet.Balance;
import ui.user.mywallet.IncomeSpending;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

/**
 * 说明：直接付款页面
 *
 */
public class PayOnline extends BaseActivity implements View.OnClickListener {
	// 银联支付模式
	private String mMode = "00";

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final String LOG_TAG = "PayDemo";
	// 充值方式：(0:支付宝、1:银联、2:微信、3：余额)
	private int payType = 3;
	/**
	 * Holds the online payment methods; it is shown only while rb_online is selected and hidden
	 * again when the wallet is chosen.
	 */
	private View rg_pay;
	private RadioButton rb_wallet, rb_wechat, rb_alipay, rb_bankcard,
			rb_online;
	private TextView order_title, order_price, order_balance;
	private CustomDialogOblique dialog, navigationDialog;
	private CustomDialogOblique.Builder builder;
	/**
	 * Order fields are copied from the Intent in onStart; overage is filled only by the balance
	 * response in initData and stays null until that reply arrives.
	 */
	private String amount, releaseNo, rentalStart, rentalEnd, carNo, overage,
			longitude, latitude;
	/**
	 * Only "1" lets a wallet payment go ahead; any other value from the server sends the user to
	 * setPassword.
	 */
	String payPwdFlag;
	private ProgressDialog popup_Dialog;
	private Gson gson;
	/**
	 * Filled by getApps() when the online option is clicked, and searched by isPackages before a
	 * WeChat payment.
	 */
	private ArrayList<String> appPackages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();
		// req must exist before initMoneyDate fills its fields for a WeChat payment.
		req = new PayReq();
		initTitleBar();
		initView();
		initDialog();
	}

	/**
	 * 读取订单信息并查询余额
	 */
	@Override
	protected void onStart() {
		// Posting queues setApps on the UI thread, so it runs after onStart has returned.
		order_title.post(new Runnable() {
			@Override
			public void run() {
				setApps();
			}
		});
		// Called on every onStart, so the balance is fetched again when the user returns from the
		// recharge screen.
		initData();
		Intent intent = getIntent();
		releaseNo = intent.getStringExtra("releaseNo");
		rentalStart = intent.getStringExtra("rentalStart");
		rentalEnd = intent.getStringExtra("rentalEnd");
		amount = intent.getStringExtra("amount");
		carNo = intent.getStringExtra("carNo");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		order_price.setText(amount + "元");
		order_title.setText(intent.getStringExtra("title") + "车位租赁支付");
		// A WeChat payment finishes outside this activity, so its result is checked when the
		// screen comes back. The "wechat" entry under "wechatpay" is stored empty before carPay
		// submits the saved order.
		if ("wechat".equals(getPayResults())) {
			Map<String, String> params = new HashMap<>();
			params.put("wechat", "");
			SharePerefenceUtils.saveBySp(PayOnline.this, "wechatpay", params);
			carPay();
		}

		super.onStart();
	}

	private void initView() {
		order_title = (TextView) findViewById(R.id.tv_order_title);
		order_price = (TextView) findViewById(R.id.tv_order_price);
		order_balance = (TextView) findViewById(R.id.tv_balance);
		rg_pay = findViewById(R.id.rg_pay);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		rb_wallet = (RadioButton) findViewById(R.id.rb_wallet);
		rb_online = (RadioButton) findViewById(R.id.rb_online);
		rb_bankcard = (RadioButton) findViewById(R.id.rb_bankcard);
		rb_wechat = (RadioButton) findViewById(R.id.rb_wechat);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);
		rb_wallet.setOnClickListener(this);
		rb_online.setOnClickListener(this);
		rb_bankcard.setOnClickListener(this);
		rb_wechat.setOnClickListener(this);
		rb_alipay.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("支付订单");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	/**
	 * Both dialogs come from one shared builder, so the balance dialog has to be created before
	 * the builder is set up again for the navigation dialog.
	 */
	private void initDialog() {

		// The "确定" button is wired as the negative button and opens the Balance recharge screen;
		// "取消" only dismisses.
		builder.setTitle("您的账户余额不足支付\n是否进行充值？")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(PayOnline.this,
										Balance.class));
								dialog.dismiss();
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialog = builder.create();

		builder.setTitle("是否立即导航")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The coordinates are looked up with the same "longitude" and
								// "latitude" keys that initMoneyDate saves with the order payload.
								Intent intent = new Intent(PayOnline.this,
										Local.class);
								intent.putExtra("longitude",
										getPayRequestJson("longitude"));
								intent.putExtra("latitude",
										getPayRequestJson("latitude"));
								intent.putExtra("rqCode", "");
								startActivity(intent);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining navigation closes the payment screen, because the
								// order has already been paid.
								finish();
							}
						});
		navigationDialog = builder.create();
	}

	@Override
	public void onClick(View v) {
		// The radio buttons get no automatic grouping here, so every click goes through setChecked
		// and sets payType by hand (0 Alipay, 1 bank card, 2 WeChat, 3 wallet).
		switch (v.getId()) {
		case R.id.rb_wallet:
			setChecked(rb_wallet, rb_online, null);
			rg_pay.setVisibility(View.GONE);
			payType = 3;
			break;
		case R.id.rb_online:
			//应用程序里
			appPackages = getApps();
			setChecked(rb_online, rb_wallet, null);
			rg_pay.setVisibility(View.VISIBLE);
			// Switching to online payment keeps whichever sub-option was last checked, and Alipay
			// (0) is the fallback.
			if (rb_bankcard.isChecked()) {
				payType = 1;
			} else if (rb_wechat.isChecked()) {
				payType = 2;
			} else {
				payType = 0;
			}
			break;
		case R.id.rb_bankcard:
			setChecked(rb_bankcard, rb_wechat, rb_alipay);
			payType = 1;
			break;
		case R.id.rb_wechat:
			setChecked(rb_wechat, rb_bankcard, rb_alipay);
			payType = 2;
			break;
		case R.id.rb_alipay:
			setChecked(rb_alipay, rb_bankcard, rb_wechat);
			payType = 0;
			break;
		case R.id.btn_confirm:
			if (NetUtils.isNetConnected(PayOnline.this)) {
				try {
					// If the balance has not arrived yet, overage is null and Double.valueOf
					// throws; the catch below then fetches the balance again and asks the user to
					// wait.
					Double ove = Double.valueOf(overage);
					Double amo = Double.valueOf(amount);
					// Example: overage "20.5" and amount "15" with payPwdFlag "1" goes on to
					// IncomeSpending; with amount "30" the recharge dialog is shown; overage "-3"
					// blocks every method and opens Balance.
					if (ove >= 0) {
						if (payType == 3) {
							if (ove >= amo) {
								if ("1".equals(payPwdFlag)) {
									RequestPay requestPay = new RequestPay(
											getPhone(), releaseNo, "0",
											rentalStart, rentalEnd, amount,
											carNo, payType + "", "", "", "3");
									// setRequestJson replaces requestJson with the encoded order,
									// which is then passed on as "requestJson2".
									setRequestJson(requestPay);
									Intent intent = new Intent(this,
											IncomeSpending.class);
									intent.putExtra("longitude", longitude);
									intent.putExtra("latitude", latitude);
									intent.putExtra("requestJson2", requestJson);
									startActivity(intent);
								} else {
									setPassword(PayOnline.this);
								}
							} else {
								dialog.show();
							}
						} else if (payType == 2) {
							// WeChat payment is offered only when the package list gathered when
							// the online option was clicked contains the WeChat app.
							if (isPackages("com.tencent.mm")) {
								initMoneyDate(amount, "2");
							}else{
								ToastUtils.show(this,"请先安装微信,才能进行微信支付。");
							}
						} else if (payType == 1) {
							initMoneyDate(amount, "1");
						} else if (payType == 0) {
							ToastUtils.show(this, "暂未开通支付宝支付，敬请期待。");
						}
					} else {
						ToastUtils.show(this, "您的账户余额为负数，请先充值。");
						startActivity(new Intent(this, Balance.class));
					}
				} catch (Exception e) {
					initData();
					ToastUtils.show(this, "正在获取数据，请稍等");
				}
			} else {
				ToastUtils.show(PayOnline.this, "请连接网络才能进行支付");
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 判断应用程序里是否有指定包名的应用
	private boolean isPackages(String pack) {
		boolean b = false;
		for (int i = 0; i < appPackages.size(); i++) {
			if (pack.equals(appPackages.get(i))) {
				b = true;
				break ;
			}
		}
		return b;
	}

	/**
	 * Checks rb1 and unchecks the others; rb3 is null for the two-button wallet/online pair.
	 */
	private void setChecked(RadioButton rb1, RadioButton rb2, RadioButton rb3) {
		rb1.setChecked(true);
		rb2.setChecked(false);
		if (rb3 != null) {
			rb3.setChecked(false);
		}

	}

	/**
	 * Serializes the order with Gson and stores its Base64 form in the shared requestJson field;
	 * if encoding fails, the field keeps its earlier value.
	 */
	private void setRequestJson(RequestPay requestPay) {
		String json = gson.toJson(requestPay);
		try {
			requestJson = BASE64Util.encryptBASE64(json.toString());
			Log.e("setRequestJson", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The app id returned by the server is registered before the request is sent. The progress
	 * dialog is closed 1.5 seconds later instead of right away.
	 */
	private void sendPayReq(String appid) {
		msgApi.registerApp(appid);
		msgApi.sendReq(req);
		order_title.postDelayed(new Runnable() {
			@Override
			public void run() {
				popup_Dialog.dismiss();
			}
		}, 1500);
	}

	/**
	 * Sends {"mobile": phone} as Base64 under request code 1011. If encoding fails, requestJson
	 * stays null and the request still goes out with it.
	 */
	private void initData() {
		final String url = "http://parking.example/pAppServlet";
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(PayOnline.this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1011");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int current, int total) {

				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(PayOnline.this, "请连接网络");
					} else {
						Log.e("Response", response);
						// A reply containing the "fen-ge-fu" marker splits into two or more parts
						// (for example "afen-ge-fub" gives two) and is treated as a maintenance
						// notice rather than Base64 data.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(PayOnline.this, "服务器维护中,未能获余额");
						} else {
							try {
								String decoded = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								// Only code 0 updates the flag and balance; other codes are
								// ignored silently, so overage can stay null.
								if (jsonObject.getInt("code") == 0) {
									JSONObject json = jsonObject
											.getJSONObject("object");
									payPwdFlag = json.getString("payPwdFlag");
									overage = json.getString("overage");
									order_balance.setText("（余额：" + overage
											+ "元）");
									if (!"1".equals(payPwdFlag)) {
										setPassword(PayOnline.this);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(url, params,
					listener);
		} else {
			ToastUtils.show(PayOnline.this, "请连接网络");
		}
	}

	/**
	 * Resubmits the encoded order under request code 1008, using the payload stored under
	 * "requestjson" before the payment was launched.
	 */
	private void carPay() {
		final String url = "http://parking.example/pAppServlet";
		if (NetUtils.isNetConnected(PayOnline.this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1008");
			params.put("requestJSON", getPayRequestJson("requestjson"));
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int current, int total) {

				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(PayOnline.this, "请连接网络");
					} else {
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(PayOnline.this, "服务器维护中");
						} else {
							try {
								String decoded = BASE64Util
										.decryptBASE64(response);
								Log.e("response+base64", decoded);
								JSONObject jsonObject = new JSONObject(decoded);
								String code = jsonObject.getString("code");
								String message = jsonObject
										.getString("message");
								ToastUtils.show(PayOnline.this, message);
								// Code "0" offers navigation to the space and "2" closes the
								// screen; any other code only shows the server message.
								if ("0".equals(code)) {
									navigationDialog.show();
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
			SharedPrakingApplication.requeste.startGetRequest(url, params,
					listener);
		} else {
			ToastUtils.show(PayOnline.this, "请连接网络。");
		}

	}

	/**
	 * The progress dialog is shown first, and every branch below ends by dismissing it, either
	 * directly or through sendPayReq. The type argument picks the branch: "1" takes the UnionPay
	 * path and any other value takes the WeChat path.
	 */
	private void initMoneyDate(String price, final String type) {

		popup_Dialog = ProgressDialog.show(PayOnline.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("amount", price);
			jsonObject.put("payType", type);
			Log.e("PayOnlineActivity+requestJson", jsonObject.toString());
			// This first requestJson carries only the amount and method for code 1052. It is
			// replaced later by the full order payload that is saved for carPay.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (NetUtils.isNetConnected(PayOnline.this)) {
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1052");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int current, int total) {
					ToastUtils.show(PayOnline.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(PayOnline.this, "请连接网络");
						popup_Dialog.dismiss();
					} else {
						Log.e("Response", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(PayOnline.this, "服务器维护中");
							popup_Dialog.dismiss();
						} else {
							try {
								String decoded = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								Log.e("JsonResponse", jsonObject.toString());
								String code = jsonObject.getString("code");
								if ("0".equals(code)) {
									if (type.equals("1")) {
										JSONObject json = jsonObject
												.getJSONObject("object");
										final String qyOrderNO = json
												.getString("tn");
										final String orderNo = json
												.getString("orderNo");
										Log.e("qyOrderNO0000000000", qyOrderNO);
										// An empty transaction number ("tn") cannot start the
										// UnionPay plugin, so an error dialog is shown instead.
										if (qyOrderNO == null
												|| qyOrderNO.length() == 0) {
											AlertDialog.Builder builder = new AlertDialog.Builder(PayOnline.this);
											builder.setTitle("错误提示");
											builder.setMessage("网络连接失败,请重试!");
											builder.setNegativeButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											builder.create().show();
											popup_Dialog.dismiss();
										} else {
											// For UnionPay, the order payload records the server
											// order number and the tn, and it is saved with the
											// coordinates before the plugin starts, so carPay and
											// navigation can read it once onActivityResult reports
											// success.
											RequestPay requestPay = new RequestPay(
													getPhone(), releaseNo, "0",
													rentalStart, rentalEnd,
													amount, carNo, payType + "",
													orderNo, qyOrderNO, "3");
											setRequestJson(requestPay);
											Map<String, String> params = new HashMap<>();
											params.put("latitude", latitude);
											params.put("longitude", longitude);
											params.put("requestjson",
													requestJson);
											SharePerefenceUtils.saveBySp(
													PayOnline.this,
													"payrequestjson",
													params);
											popup_Dialog.dismiss();
											UPPayAssistEx.startPayByJAR(
													PayOnline.this,
													PayActivity.class, null,
													null, qyOrderNO, mMode);
										}
									} else {
										JSONObject json = jsonObject
												.getJSONObject("object");
										String appid = json
												.getString("appid");
										String partnerid = json
												.getString("partnerid");
										String prepayid = json
												.getString("prepayid");
										String noncestr = json
												.getString("noncestr");
										String timeStamp = json
												.getString("timeStamp");
										String sign = json.getString("sign");
										req.appId = appid;
										req.partnerId = partnerid;
										req.prepayId = prepayid;
										// The WeChat SDK expects this fixed package value for app
										// payments.
										req.packageValue = "Sign=WXPay";
										req.nonceStr = noncestr;
										req.timeStamp = timeStamp;
										req.sign = sign;
										sendPayReq(appid);
										// For WeChat, the saved payload records noncestr and
										// prepayid in the positions where UnionPay stores orderNo
										// and tn.
										RequestPay requestPay = new RequestPay(
												getPhone(), releaseNo, "0",
												rentalStart, rentalEnd, amount,
												carNo, payType + "", noncestr,
												prepayid, "3");
										setRequestJson(requestPay);
										Map<String, String> params = new HashMap<>();
										params.put("latitude", latitude);
										params.put("longitude", longitude);
										params.put("requestjson", requestJson);
										SharePerefenceUtils.saveBySp(
												PayOnline.this,
												"payrequestjson", params);
									}
								} else {
									ToastUtils.show(PayOnline.this, "获取订单出错，请重新充值。");
									popup_Dialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								popup_Dialog.dismiss();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			popup_Dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result Intent returns without showing any result dialog.
		if (data == null) {
			return;
		}

		String str;
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		str = data.getExtras().getString("pay_result");
		// Only "success" submits the order through carPay. Any unrecognized value leaves msg
		// empty, but the dialog is still shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			carPay();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {

			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 下面开始定义一些支付需要的变量
	private String requestJson;
	/**
	 * Created in onCreate and filled in initMoneyDate before sendPayReq sends it.
	 */
	private PayReq req;
	/**
	 * Created when the activity object is constructed, with a null app id; sendPayReq registers
	 * the server-supplied id before each send.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}
}
