/*
 * Loads and shows the details of one order, whose number arrives in the starting intent, by
 * sending a request each time the screen becomes visible. The "mark" extra picks the paid layout
 * or the income layout, and the income layout hides the rating button. plCode, orderNo and
 * collectionFlag filled from the response are passed on to Score. When Score returns its result
 * code, the rating button switches to the rated state.
 */
package ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import dao.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.main.Local;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class OrderContent extends BaseActivity implements View.OnClickListener {

	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_plNumber;
	private TextView tv_address;
	private TextView tv_startTime;
	private TextView tv_surplusTime;
	private TextView tv_unitPrice;
	private TextView tv_amount;
	private String requestJson;
	private Button btn_score;
	private String orderNo;
	private String plCode;
	private String collectionFlag;
	private ImageView img_type;
	private RatingBar rb_portbar;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_content_new);
		initTitleBar();
		initView();
	}

	/**
	 * Detail data is fetched again on every start, so it is refreshed after returning from Score
	 * or Local.
	 */
	@Override
	protected void onStart() {
		initData();
		super.onStart();
	}

	private void initView() {
		rb_portbar = (RatingBar) findViewById(R.id.portbar);
		img_type = (ImageView) findViewById(R.id.img_type);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_plNumber = (TextView) findViewById(R.id.tv_plNumber);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_surplusTime = (TextView) findViewById(R.id.tv_surplusTime);
		tv_unitPrice = (TextView) findViewById(R.id.tv_unitPrice);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		findViewById(R.id.btn_home).setOnClickListener(this);
		button = (Button) findViewById(R.id.button07);
		btn_score = (Button) findViewById(R.id.btn_score);
		btn_score.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_home:
			startActivity(new Intent(this, Local.class));
			break;
		case R.id.btn_score:
			Intent intent = new Intent(this, Score.class);
			intent.putExtra("plCode", plCode);
			intent.putExtra("orderNo", orderNo);
			intent.putExtra("collectionFlag", collectionFlag);
			startActivityForResult(intent, Const.RequestCode.Order);
			break;
		}
	}

	/**
	 * data must not be null and both codes must match; the button is then put into the same rated
	 * state the detail response gives when commentFlag is not "0".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == Const.RequestCode.Order && resultCode == Const.ResultCode.Score) {
			btn_score.setClickable(false);
			btn_score.setOnClickListener(null);
			btn_score.setText("已评价");
			btn_score.setBackgroundResource(R.drawable.nobutton);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {

		Intent intent = getIntent();
		String mark = intent.getStringExtra("mark");
		// Only "left" counts as the paid view; any other value, or no extra, gives the income view
		// with the rating and button07 controls hidden.
		if ("left".equals(mark)) {
			tv_content.setText("成功支付");
		} else {
			tv_content.setText("车位收入");
			btn_score.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
		}

		orderNo = intent.getStringExtra("orderNo");
		// If building or encoding the JSON throws, requestJson stays at its previous value and the
		// request is still sent.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderNo", orderNo);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1054");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int size, int allSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(OrderContent.this, "请连接网络");
					} else {
						Log.e("Response", response);

						// A separator in the response marks server maintenance
						String[] split = response.split("fen-ge-fu");
						// split gives more than one piece only when the marker is followed by more
						// text, and that case is reported as maintenance.
						if (split != null && split.length > 1) {
							ToastUtils.show(OrderContent.this, "服务器维护中");
						} else {

							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								Log.e("getOrderContent+json",
										jsonObject.toString());
								// plCode and collectionFlag are kept in fields because the rating
								// button passes them to Score.
								plCode = jsonObject.getString("plCode");
								String rqName = jsonObject.getString("rqName");
								String plNumber = jsonObject
										.getString("plNumber");
								String unitPrice = jsonObject
										.getString("unitPrice");
								String rentalLength = jsonObject
										.getString("rentalLength");
								String rentalType = jsonObject
										.getString("rentalType");
								String rentalStart = jsonObject
										.getString("rentalStart");
								String rentalEnd = jsonObject
										.getString("rentalEnd");
								String amount = jsonObject.getString("amount");
								String commentFlag = jsonObject
										.getString("commentFlag");
								collectionFlag = jsonObject
										.getString("collectionFlag");
								String orderTime = jsonObject
										.getString("orderTime");
								String score = jsonObject
										.getString("score");
								// Float.valueOf throws for a non-numeric score, which ends in the
								// catch below and closes the screen.
								if(score!=null){
									rb_portbar.setRating(Float.valueOf(score));	
								}
								
								tv_time.setText(orderTime);
								tv_plNumber.setText(plNumber + "号车位");
								tv_address.setText(rqName);
								tv_startTime.setText(rentalStart + " - "
										+ rentalEnd);
								tv_surplusTime.setText("共计" + rentalLength);
								// The price string carries three trailing characters that are cut off
								if ("0".equals(rentalType)) {
									// For example, a value of "8.00" shows as "8"; a value shorter
									// than three characters makes substring throw, which reaches
									// the catch and closes the screen.
									tv_unitPrice.setText(unitPrice.substring(0,unitPrice.length()-3) + "元/时");
									img_type.setImageResource(R.drawable.order_short);
								}else{
									tv_unitPrice.setText(unitPrice.substring(0,unitPrice.length()-3) + "元/天");
									img_type.setImageResource(R.drawable.order_long);
								}
								tv_amount.setText(amount);
								// commentFlag "0" means not yet rated, and the button stays
								// usable; any other value shows the rated state.
								if ("0".equals(commentFlag)) {
									btn_score.setClickable(true);
								} else {
									btn_score.setClickable(false);
									btn_score.setText("已评价");
									btn_score.setBackgroundResource(R.drawable.nobutton);
								}

							} catch (Exception e) {
								// A missing key, a bad score or a short price all end here, so any
								// malformed response closes the screen.
								ToastUtils.show(OrderContent.this, "订单不存在");
								finish();
							}

						}

					}
				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(OrderContent.this, "请连接网络。");
		}
	}
}
