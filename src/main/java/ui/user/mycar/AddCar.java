/*
 * Collects a licence plate, made of a province character picked from a grid plus a typed
 * remainder, checks its format and sends it to the parking server. Intent extras read in onStart
 * pick the request. With empty rqCode and plCode, setCarNo adds a car (1009) or, when orderNo is
 * set, changes an order's car (1053); otherwise setTeamCarNo adds a team car (1057) or, when carId
 * is set, updates one (1058). Each request body is JSON encoded with BASE64Util and sent through
 * the application's shared HttpRequester; the response is decoded the same way, its message is
 * shown and the screen closes.
 */
package ui.user.mycar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import util.AllCapTransformationMethod;
import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

@SuppressLint("DefaultLocale")
public class AddCar extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, addcarnumber, tv_content;
	private LinearLayout ly_gridView;
	// 输入车牌号码
	private EditText carnumber;
	// 选择省份
	private TextView tv_provinces;
	/**
	 * The 31 province abbreviations offered in the grid; onCreate copies them into al_provinces in
	 * the same order, so a grid position indexes that list.
	 */
	private final String[] provinces = { "京", "津", "沪", "渝", "冀", "豫", "云",
			"辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘",
			"晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
	private ArrayList<String> al_provinces = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		for (String i : provinces) {
			al_provinces.add(i);
		}
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// initDate runs on every start, not only on creation, so the extras are re-read and the
		// title mode reapplied each time the screen returns.
		initDate();
		super.onStart();
	}

	private void initDate() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		orderNo = intent.getStringExtra("orderNo");
		rqCode = intent.getStringExtra("rqCode");
		plCode = intent.getStringExtra("plCode");
		carId = intent.getStringExtra("carId");
		// Any title other than an empty string switches to edit mode: the supplied heading
		// replaces the default one, the explanatory text appears and the button reads submit.
		if (!"".equals(title)) {
			tv_title.setText(title);
			tv_content.setVisibility(View.VISIBLE);
			addcarnumber.setText("提交");
		}
	}

	private void initView() {
		ly_gridView = (LinearLayout) findViewById(com.example.sharedpraking.R.id.ly_gridView);
		carnumber = (EditText) findViewById(com.example.sharedpraking.R.id.carnumber);
		carnumber.setTransformationMethod(new AllCapTransformationMethod());
		tv_content = (TextView) findViewById(com.example.sharedpraking.R.id.tv_car_content);
		tv_provinces = (TextView) findViewById(com.example.sharedpraking.R.id.tv_provinces);
		addcarnumber = (TextView) findViewById(com.example.sharedpraking.R.id.btn_right);
		addcarnumber.setOnClickListener(this);
		tv_provinces.setOnClickListener(this);
		GridView gv_provinces = (GridView) findViewById(com.example.sharedpraking.R.id.gridView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				com.example.sharedpraking.R.layout.simple_list_item,
				com.example.sharedpraking.R.id.textView1, al_provinces);
		gv_provinces.setAdapter(adapter);
		gv_provinces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a province fills the prefix, moves focus and the soft keyboard to the
				// number field and closes the grid.
				tv_provinces.setText(al_provinces.get(position));
				carnumber.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) carnumber
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(carnumber, 0);
				ly_gridView.setVisibility(View.GONE);
			}
		});

	}

	private void initTitleBar() {
		tv_title = ((TextView) findViewById(com.example.sharedpraking.R.id.tv_title));
		tv_title.setText("添加车辆");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);

	}

	// 修改停车订单车辆使用
	private String orderNo;
	// 团队停车添加车辆使用
	private String rqCode, plCode, carId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.tv_provinces:
			// The province label toggles the grid between shown and hidden.
			if (ly_gridView.getVisibility() == View.GONE) {
				ly_gridView.setVisibility(View.VISIBLE);
			} else {
				ly_gridView.setVisibility(View.GONE);
			}
			break;
		case com.example.sharedpraking.R.id.btn_right:
			String province = tv_provinces.getText().toString().trim();
			String number = carnumber.getText().toString().trim();
			// The plate is the chosen province plus the trimmed number; it is empty only when
			// neither has been given.
			String carNo = province + number;
			if (!"".equals(carNo)) {
				if (isTrue(carNo)) {
					// Only when both team codes are empty strings is the personal path taken; any
					// other value goes to the team request.
					if ("".equals(rqCode) && "".equals(plCode)) {
						// The pattern also accepts lower-case letters, so the plate is upper-cased
						// before sending.
						setCarNo(carNo.toUpperCase());
					} else {
						setTeamCarNo(carNo.toUpperCase());
					}
				} else {
					ToastUtils.show(this, "您输入的格式不对，请重新输入。");
				}
			} else {
				ToastUtils.show(this, "请输入车牌号码。");
			}
			break;
		}
	}

	public boolean isTrue(String str) {
		// One character in the range U+4E00 to U+9FA5, one letter or underscore, then exactly five
		// letters, digits or underscores: seven characters in all. For example 京A12345 matches,
		// while 京123456 fails because its second character is a digit.
		String s = "[\u4e00-\u9fa5]{1}[A-Z_a-z]{1}[A-Z_0-9_a-z]{5}";
		Pattern p = Pattern.compile(s);
		Matcher m = p.matcher(str);
		boolean b = m.matches();
		return b;
	}

	private void setTeamCarNo(String carNo) {// 添加团队车辆中需要的w1057
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", getPhone());
			jsonObject.put("rqCode", rqCode);// 区域编码
			jsonObject.put("plCode", plCode);
			jsonObject.put("carNo", carNo);
			jsonObject.put("color", "");

			// A non-empty carId marks an existing team car, so it is sent and request code 1058 is
			// used instead of 1057.
			if (!"".equals(carId)) {
				jsonObject.put("carId", carId);
			}
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("AddCar+requestJson", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			if (!"".equals(carId)) {
				params.put("requestCode", "1058");
			} else {
				params.put("requestCode", "1057");
			}
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int progress, int code) {
					ToastUtils.show(AddCar.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(AddCar.this, "请连接网络");
					} else {
						// A response containing the fen-ge-fu marker splits into more than one
						// part and is treated as server maintenance; only an unmarked response is
						// BASE64-decoded and parsed as JSON.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(AddCar.this, "服务器维护中");
						} else {
							String data;
							try {
								data = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(data);
								String message = jsonObject.getString("message");
								Log.e("AddCar+response", data);
								ToastUtils.show(AddCar.this, message);
								// The screen closes after the server's message is shown; a
								// decoding or parsing error is only printed and the screen stays
								// open.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.carport.example/pAppServlet", params,
					listener);
		}
	}

	/**
	 * Encoded body of the latest request, shared by both senders and written just before each
	 * send.
	 */
	String requestJson = null;

	private void setCarNo(String carNo) {// 添加车辆，修改停车订单车辆中需要的w1053
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("carNo", carNo);

			// An empty orderNo means adding a car to the user's account with mobile, type and
			// colour; otherwise only the order number goes with the plate, to change that order's
			// car.
			if ("".equals(orderNo)) {// 添加车辆
				jsonObject.put("mobile", getPhone());
				jsonObject.put("carType", "");
				jsonObject.put("color", "");

			} else {// 修改订单车辆信息需要
				jsonObject.put("orderNo", orderNo);
			}
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			// The submit button stays disabled while the request runs and is re-enabled on
			// failure, on maintenance or after the response is handled, which blocks a second
			// submission.
			addcarnumber.setClickable(false);
			Map<String, String> params = new HashMap<String, String>();
			if ("".equals(orderNo)) {
				params.put("requestCode", "1009");
			} else {
				params.put("requestCode", "1053");
			}
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int progress, int code) {
					addcarnumber.setClickable(true);
					ToastUtils.show(AddCar.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(AddCar.this, "请连接网络");
						addcarnumber.setClickable(true);
					} else {
						Log.e("Response", response);
						String[] s = response.split("fen-ge-fu");
						if (s != null && s.length > 1) {
							ToastUtils.show(AddCar.this, "服务器维护中");
							addcarnumber.setClickable(true);
						} else {
							try {
								String data = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(data);
								if (jsonObject.getInt("code") == 0) {
									ToastUtils.show(AddCar.this,
											jsonObject.getString("message"));
								} else {
									ToastUtils.show(AddCar.this,
											jsonObject.getString("message"));
								}
								// Both result codes show the server's message and close the
								// screen.
								finish();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							addcarnumber.setClickable(true);
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.carport.example/pAppServlet", params,
					listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}
}
