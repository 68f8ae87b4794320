/*
 * Shows the signed-in user's wallet summary and acts as a hub to the balance, bank card, invoice,
 * security and insurance screens. onCreate builds the title bar and views, and every onStart sends
 * a BASE64-encoded request (code 1011) for the user's phone. The asynchronous callback then fills
 * the balance, bank card count and safety level, or shows a toast. A separate popup asks the user
 * to set a payment password; the window is dimmed while it shows and restored when it is
 * dismissed.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.user.Web;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
 * Description：我的钱包
 */
public class MyWallet extends BaseActivity implements View.OnClickListener {

	private TextView bankCarNo;
	private TextView overagemoney;
	private TextView level;

	/**
	 * Safety level string from the server's safeLevel field, copied verbatim into the level view.
	 */
	private String levelFlag = "";

	/**
	 * popupwindow使用
	 */
	private int width;
	/**
	 * Screen size captured in initView; pop() uses it to size the password popup.
	 */
	private int height;
	/**
	 * Root layout that the popup is centred on.
	 */
	private View parent;

	/** 网络请求JSON、接收数据字符串 */
	private String overage;// 余额字段
	/**
	 * Encoded request body, rebuilt on every initDate call; if encoding throws, it keeps its
	 * previous value, which is null on the first run.
	 */
	private String requestJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// 初始化数据
		initDate();
		super.onStart();
	}

	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		parent = findViewById(R.id.LinearLayout1);

		findViewById(R.id.layout_balance).setOnClickListener(this);
		findViewById(R.id.layout_bankcar).setOnClickListener(this);
		findViewById(R.id.layout_invoice).setOnClickListener(this);
		findViewById(R.id.layout_security).setOnClickListener(this);
		findViewById(R.id.layout_insurance).setOnClickListener(this);
		bankCarNo = (TextView) findViewById(R.id.tv_bankCarNo);
		overagemoney = (TextView) findViewById(R.id.overagemoney);
		level = (TextView) findViewById(R.id.tvlevel);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("我的钱包");
		findViewById(R.id.btn_left).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Stays null for the back button and for unknown ids, so startActivity below runs only for
		// the navigation rows.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_balance:
			intent = new Intent(this, Balance.class);
			break;
		case R.id.layout_bankcar:
			intent = new Intent(this, MyBankCard.class);
			break;
		case R.id.layout_security:
			intent = new Intent(this, Security.class);
			break;
		case R.id.layout_insurance:
			intent = new Intent(this, Web.class);
			intent.putExtra("title", "我的保险产品");
			// The user's phone from getPhone() is appended as the mobile query parameter of the
			// page opened in Web.
			intent.putExtra("url", "http://app.example/wechat/policy/myPolicy?mobile=" + getPhone());
			break;
		case R.id.layout_invoice:
			intent = new Intent(this, Invoice.class);
			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Undoes the 0.3 dimming set in pop() whenever the popup closes, whether by cancel, confirm or
	 * touching outside.
	 */
	private PopupWindow.OnDismissListener PpoDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// 设置背景亮度
			setDimAmount(1.0f);
		}
	};

	/**
	 * 弹出提示先设置支付密码的对话框
	 */
	public void pop() {

		View photoView = getLayoutInflater().inflate(R.layout.popupwallett,
				null);

		TextView title = (TextView) photoView.findViewById(R.id.wallett_title);
		title.setText("请先设置支付密码");

		final PopupWindow rentalWindow = new PopupWindow(photoView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		rentalWindow.setBackgroundDrawable(new BitmapDrawable());
		rentalWindow.setAnimationStyle(R.style.anim_dialog);
		rentalWindow.setOnDismissListener(PpoDismissListener);

		// Resizes the popup to two thirds of the screen width and 13/96 of its height; on a
		// 1080x1920 screen that is 720x260 px.
		rentalWindow.update(0, 0, width / 3 * 2, height * 13 / 96);
		rentalWindow.setFocusable(true);

		// 设置背景亮度
		setDimAmount(0.3f);

		if (!rentalWindow.isShowing()) {
			rentalWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		photoView.findViewById(R.id.tv_quxiao).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rentalWindow.dismiss();
					}
				});
		// Opens Setpassword and then dismisses the popup, which triggers PpoDismissListener and
		// restores full brightness.
		photoView.findViewById(R.id.tv_queding).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyWallet.this,
								Setpassword.class);
						startActivity(intent);
						rentalWindow.dismiss();
					}
				});

	}

	/** 设置添加屏幕的背景透明度 */
	private void setDimAmount(float dimAmount) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the alpha of the whole activity window: 0.3 dims it behind the popup, 1.0 restores
		// it.
		lp.alpha = dimAmount; // 0.0-1.0
		getWindow().setAttributes(lp);

	}

	/**
	 * 网络请求或数据展示
	 */
	private void initDate() {
		// 加密业务JSON数据，网络请求
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			// The JSON {"mobile": phone} is sent BASE64-encoded, and the reply is decoded with the
			// matching decryptBASE64.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			// 网络请求
			Map<String, String> params = new HashMap<String, String>();
			// Request code 1011 selects the account-summary query on the shared servlet.
			params.put("requestCode", "1011");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int total, int current) {
				}

				// 获取账户相关信息
				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(MyWallet.this, "请连接网络");

					} else {
						Log.e("Response", result);

						// A reply containing this marker splits into more than one piece and is
						// treated as a maintenance notice, not as encoded JSON.
						String[] str = result.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(MyWallet.this, "服务器维护中");
						} else {

							try {
								// A decoding failure, invalid JSON or a missing field all land in
								// the catch below, which leaves the views unchanged.
								String jsonStr = BASE64Util.decryptBASE64(result);

								JSONObject jsonObject = new JSONObject(jsonStr);

								Log.e("JsonResponse", jsonObject.toString());

								int code = jsonObject.getInt("code");

								if (code == 0) {
									// 全部信息
									JSONObject json = jsonObject
											.getJSONObject("object");
									// 余额数据
									overage = json.getString("overage");
									// 安全等级
									levelFlag = json.getString("safeLevel");

									// 银行卡张数
									String bankCardCnt = json
											.getString("bankCardCnt");

									// 显示余额
									overagemoney.setText("￥" + overage);

									// The count arrives as a string; "0" shows "未设置", and any
									// other value, e.g. "2", shows "绑定2张".
									if ("0".equals(bankCardCnt)) {
										bankCarNo.setText("未设置");
									} else {
										bankCarNo.setText("绑定" + bankCardCnt
												+ "张");
									}
									level.setText(levelFlag);

								} else {
									String message = jsonObject
											.getString("message");
									ToastUtils.show(MyWallet.this, message);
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
			ToastUtils.show(this, "请连接网络");
		}

	}

}
