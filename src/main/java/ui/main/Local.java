/*
 * Drives the home screen. It loads the region list from the server, lets the user pick a region
 * and then a free spot for the chosen hour or day range, and passes the booking and its price to
 * the payment screen; it can also open a release screen for the region. Every server call goes
 * through request(), which checks connectivity, Base64-decodes the reply and calls the Result
 * callback only when the JSON code is 0. Callbacks share the selection state: rqCode is a region
 * still waiting to be selected, marker is the selected region, spot is the selected spot. Any
 * change to either time label queries the spots again.
 */
package ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.Const;
import dao.RequestMarkerContent;
import dao.ReturnMarker;
import dao.ReturnMarkerContent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.user.mycar.MyCar;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
 * 首页：选择区域、租用时段、车辆和车位，去支付；也可发布车位出租
 */
public class Local extends BaseActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Holds the most recently created instance; setFinish() finishes the screen through it.
	 */
	public static Local mInstace;
	private static final String URL = "http://parking.example/pAppServlet";

	private Gson gson = new Gson();
	/**
	 * This is the region list from the last 1002 reply. Rows in lv_area map to it by position, so
	 * it is replaced at the same moment as the adapter.
	 */
	private List<ReturnMarker> markers = new ArrayList<ReturnMarker>();
	/**
	 * These are the spots returned for the selected region and time range. Rows in lv_spot map to
	 * it by position.
	 */
	private List<ReturnMarkerContent> spots = new ArrayList<ReturnMarkerContent>();
	private ListView lv_area;
	private ListView lv_spot;
	private TextView tv_starttime;
	private TextView tv_endtime;
	private TextView tv_carNum;
	// 选中的区域和车位
	private ReturnMarker marker;
	private ReturnMarkerContent spot;
	// 收到区域列表之前要选中的区域
	private String rqCode;
	/**
	 * This is the plate chosen on the car picker screen. While it is null, pay() opens the picker
	 * instead of paying.
	 */
	private String carNo;
	// 0 按小时，1 按天
	private String rentalType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		mInstace = this;
		initView();
		initTime();
		showDateTime(tv_starttime, tv_endtime, "time");
		// The watchers are added after showDateTime has filled both labels, so any text set by
		// that first fill does not start a spot query.
		tv_starttime.addTextChangedListener(this);
		tv_endtime.addTextChangedListener(this);
		readExtras(getIntent());
	}

	// 支付或收藏后回到首页
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this intent instead of the one that first
		// started the activity.
		setIntent(intent);
		readExtras(intent);
	}

	// 每次回到首页都重新查询区域，保留所选区域
	@Override
	protected void onStart() {
		super.onStart();
		initMarkers();
	}

	/**
	 * Finishes whichever instance mInstace points to, which may not be this one.
	 */
	public void setFinish() {
		if (mInstace != null)
			mInstace.finish();
	}

	private void initView() {
		lv_area = (ListView) findViewById(R.id.lv_area);
		lv_spot = (ListView) findViewById(R.id.lv_spot);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_carNum = (TextView) findViewById(R.id.tv_carNum);
		int[] ids = { R.id.user_data111, R.id.layout_time, R.id.layout_day, R.id.tv_starttime, R.id.tv_endtime,
				R.id.tv_carNum, R.id.btn_navigation, R.id.btn_release, R.id.btn_pay };
		// Every id in the array must exist in activity_local. Otherwise findViewById returns null
		// and this line throws.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes markers directly because this list has no header rows.
				selectMarker(markers.get(position));
			}
		});
		lv_spot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a spot only records it. Nothing is sent until pay() runs.
				spot = spots.get(position);
			}
		});
	}

	/** 支付和收藏带来的经纬度去导航，rqCode在区域列表到达后选中 */
	private void readExtras(Intent intent) {
		String longitude = intent.getStringExtra("longitude");
		String latitude = intent.getStringExtra("latitude");
		// Navigation starts only when both coordinates are present; an intent carrying just one of
		// them does not navigate.
		if (longitude != null && latitude != null) {
			navigate(longitude, latitude);
		}
		String code = intent.getStringExtra("rqCode");
		// A missing or empty rqCode leaves any pending code untouched.
		if (code != null && !"".equals(code)) {
			rqCode = code;
		}
	}

	private void navigate(String longitude, String latitude) {
		// A geo URI puts latitude first, so the order is swapped relative to this method's
		// parameters. For example, longitude 116.3 and latitude 39.9 give geo:39.9,116.3.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude)));
	}

	/** 选中区域；marker为null时选中rqCode的区域 */
	private void selectMarker(ReturnMarker selected) {
		// The search runs only when no marker is passed in, and it stops at the first region whose
		// rqCode matches. A fresh region list holds new objects, so an earlier choice is found
		// again by its code, not by reference.
		for (int i = 0; selected == null && i < markers.size(); i++) {
			if (markers.get(i).getRqCode().equals(rqCode)) {
				selected = markers.get(i);
			}
		}
		// With no match, rqCode stays pending for the next region list.
		if (selected == null) {
			return;
		}
		marker = selected;
		// Clearing rqCode marks the pending selection as done. Later reloads then keep the user's
		// choice through marker instead.
		rqCode = null;
		lv_area.setItemChecked(markers.indexOf(marker), true);
		// Selecting a region always reloads its spots.
		initSpots();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_data111:
			startActivityForResult(new Intent(this, Person.class), Const.RequestCode.Person);
			break;
		case R.id.layout_time:
			// rentalType is set before showDateTime, so the labels, getStart/getEnd and any later
			// spot query all use the new mode.
			rentalType = "0";
			showDateTime(tv_starttime, tv_endtime, "time");
			break;
		case R.id.layout_day:
			rentalType = "1";
			showDateTime(tv_starttime, tv_endtime, "date");
			break;
		case R.id.tv_starttime:
		case R.id.tv_endtime:
			// The picker follows the current mode. The last argument tells it whether the start
			// label or the end label was tapped.
			if ("0".equals(rentalType)) {
				showTimeDialog((TextView) v, this, v.getId() == R.id.tv_starttime);
			} else {
				showDayDialog((TextView) v, this, v.getId() == R.id.tv_starttime);
			}
			break;
		case R.id.tv_carNum:
			chooseCar();
			break;
		case R.id.btn_navigation:
			if (marker == null) {
				ToastUtils.show(this, "请先选择区域。");
			} else {
				navigate(marker.getLongitude(), marker.getLatitude());
			}
			break;
		case R.id.btn_release:
			if (marker == null) {
				ToastUtils.show(this, "请先选择区域。");
			} else if ("0".equals(marker.getRqType())) {
				intent = new Intent(this, PrivatePark.class);
				intent.putExtra("title", "");
				intent.putExtra("releaseFlag", marker.getAuthFlag());
			} else {
				intent = new Intent(this, PublicPark.class);
			}
			// intent stays null when no region is selected, so the shared extras below are
			// skipped.
			if (intent != null) {
				intent.putExtra("rqCode", marker.getRqCode());
				intent.putExtra("ad_name", marker.getName());
				intent.putExtra("address", marker.getAddress());
				intent.putExtra("propertyName", marker.getPropertyName());
				intent.putExtra("rqType", marker.getRqType());
				startActivity(intent);
			}
			break;
		case R.id.btn_pay:
			pay();
			break;
		}
	}

	private void chooseCar() {
		Intent intent = new Intent(this, MyCar.class);
		// The picked plate comes back in onActivityResult under Const.RequestCode.CarNum, in the
		// "result" extra.
		intent.putExtra("mark", "Loacal");
		startActivityForResult(intent, Const.RequestCode.CarNum);
	}

	private void pay() {
		if (spot == null) {
			ToastUtils.show(this, "请先选择车位。");
			return;
		}
		// Without a plate, the picker opens and payment waits until the user taps pay again.
		if (carNo == null) {
			chooseCar();
			return;
		}
		// 金额 = 单价 × 租用的小时数或天数
		long span = getEnd() - getStart();
		// The number of units is rounded to 2 places, half up, before the price is applied. For
		// example, 100 minutes in hourly mode is 6,000,000 / 3,600,000 = 1.666…, which becomes
		// 1.67; with a unit price of 10 the amount is 16.70. A 36-hour range in daily mode gives
		// 1.50 days.
		BigDecimal units = new BigDecimal(span).divide(
				new BigDecimal("0".equals(rentalType) ? DateUtils.HOUR_IN_MILLIS : DateUtils.DAY_IN_MILLIS), 2,
				RoundingMode.HALF_UP);
		Intent intent = new Intent(this, PayOnline.class);
		intent.putExtra("releaseNo", spot.getReleaseNo());
		intent.putExtra("rentalStart", getRequestTime(getStart()));
		intent.putExtra("rentalEnd", getRequestTime(getEnd()));
		// A unit price that is not a decimal string makes the BigDecimal constructor throw
		// NumberFormatException.
		intent.putExtra("amount", new BigDecimal(spot.getUnitPrice()).multiply(units).setScale(2,
				RoundingMode.HALF_UP).toString());
		intent.putExtra("carNo", carNo);
		// marker is non-null here, because spot can only be set from rows that initSpots builds
		// after a region has been selected.
		intent.putExtra("longitude", marker.getLongitude());
		intent.putExtra("latitude", marker.getLatitude());
		intent.putExtra("title", marker.getName());
		startActivity(intent);
	}

	/**
	 * Hourly mode reads the inherited time-of-day values and daily mode reads the inherited day
	 * values, so start and end always use the same mode.
	 */
	private long getStart() {
		return "0".equals(rentalType) ? getStartTimeDate() : getStartDayDate();
	}

	private long getEnd() {
		return "0".equals(rentalType) ? getEndTimeDate() : getEndDayDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen that returns no data changes nothing.
		if (data == null) {
			return;
		}
		if (requestCode == Const.RequestCode.CarNum) {
			carNo = data.getStringExtra("result");
			tv_carNum.setText(carNo);
		} else if (requestCode == Const.RequestCode.Person) {
			// For the Person screen, the result code picks the action. Navigation opens a map at
			// the returned coordinates. Relet queues rqCode, and selectMarker applies it once a
			// region list arrives that contains that code.
			if (resultCode == Const.ResultCode.Navigation) {
				navigate(data.getStringExtra("longitude"), data.getStringExtra("latitude"));
			} else if (resultCode == Const.ResultCode.Relet) {
				rqCode = data.getStringExtra("rqCode");
			}
		}
	}

	// 时间改变后重新查询空闲车位
	@Override
	public void afterTextChanged(Editable s) {
		// Before a region is chosen, a time change has nothing to query again.
		if (marker != null) {
			initSpots();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/** 区域列表 */
	private void initMarkers() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject();
			// If building the JSON fails, requestJSON is simply left out and the request still
			// goes out with its code.
			jsonObject.put("mobile", getPhone());
			params.put("requestJSON", BASE64Util.encryptBASE64(jsonObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("requestCode", "1002");
		request(params, new Result() {
			@Override
			public void onResult(JSONObject jsonObject) throws Exception {
				// The current region is remembered by code before markers is replaced, so
				// selectMarker(null) selects the same region in the new list. A code already
				// pending from an intent or a result takes precedence.
				if (rqCode == null && marker != null) {
					rqCode = marker.getRqCode();
				}
				markers = gson.fromJson(jsonObject.get("object").toString(), new TypeToken<List<ReturnMarker>>() {
				}.getType());
				List<String> names = new ArrayList<String>();
				for (ReturnMarker m : markers) {
					// Each row shows the region name followed by its count of spots for rent.
					names.add(m.getName() + "（出租车位 " + m.getRentalCnt() + "）");
				}
				lv_area.setAdapter(new ArrayAdapter<String>(Local.this,
						android.R.layout.simple_list_item_single_choice, names));
				if (rqCode != null) {
					selectMarker(null);
				}
			}
		});
	}

	/** 选中区域在所选时段的空闲车位 */
	private void initSpots() {
		// 重新查询后，仍空闲的所选车位保持选中
		final String picked = spot == null ? null : spot.getReleaseNo();
		// The spot, the list and the rows are cleared before the reply arrives, so pay() cannot
		// use a spot from the old time range while the query is still running.
		spot = null;
		spots = new ArrayList<ReturnMarkerContent>();
		lv_spot.setAdapter(null);
		// Only regions whose releaseFlag is "1" are queried. For any other region, the spot list
		// stays empty.
		if (!"1".equals(marker.getReleaseFlag())) {
			ToastUtils.show(this, "该区域暂无车位出租。");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The request sends the region code, the mode and both formatted time bounds, so the
			// spots returned match the range currently shown.
			String json = gson.toJson(new RequestMarkerContent(marker.getRqCode(), rentalType,
					getRequestTime(getStart()), getRequestTime(getEnd())));
			params.put("requestJSON", BASE64Util.encryptBASE64(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("requestCode", "1004");
		request(params, new Result() {
			@Override
			public void onResult(JSONObject jsonObject) throws Exception {
				spots = gson.fromJson(jsonObject.get("object").toString(),
						new TypeToken<List<ReturnMarkerContent>>() {
						}.getType());
				List<String> names = new ArrayList<String>();
				for (ReturnMarkerContent c : spots) {
					// picked is null when nothing was chosen. equals(null) is then false, so no
					// spot is selected again.
					if (c.getReleaseNo().equals(picked)) {
						spot = c;
					}
					names.add(c.getPlNumber() + "  " + c.getUnitPrice()
							+ ("0".equals(rentalType) ? "元/小时" : "元/天") + "  评分 " + c.getScore());
				}
				lv_spot.setAdapter(new ArrayAdapter<String>(Local.this,
						android.R.layout.simple_list_item_single_choice, names));
				if (spot != null) {
					// indexOf finds the object that was selected again, so its row is checked once
					// more.
					lv_spot.setItemChecked(spots.indexOf(spot), true);
				}
			}
		});
	}

	/**
	 * Called only for replies whose code is 0. Any exception it throws is caught and printed in
	 * request().
	 */
	private interface Result {
		void onResult(JSONObject jsonObject) throws Exception;
	}

	private void request(Map<String, String> params, final Result result) {
		// Without a connection nothing is sent and no callback runs.
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络。");
			return;
		}
		SharedPrakingApplication.requeste.startGetRequest(URL, params, new HttpRequester.OnRequestListener() {
			@Override
			public void onProgressing(int byteWritten, int totalSize) {
			}

			@Override
			public void onFinish(String response) {
				// A null response means HttpRequester hit a non-200 status or a connection or read
				// failure.
				if (response == null) {
					ToastUtils.show(Local.this, "请连接网络");
				} else if (response.split("fen-ge-fu").length > 1) {
					ToastUtils.show(Local.this, "服务器维护中");
				} else {
					try {
						// A reply is the Base64 text of a JSON object with code and message
						// fields, plus an object field on success.
						JSONObject jsonObject = new JSONObject(BASE64Util.decryptBASE64(response));
						if (jsonObject.getInt("code") == 0) {
							result.onResult(jsonObject);
						} else {
							ToastUtils.show(Local.this, jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
