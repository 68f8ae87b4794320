/*
 * Lets a user who has just logged in choose to manage a parking space or go to the main screen.
 * Each time the screen becomes visible, initDate fetches the first two of the user's spaces. The
 * parking option stays disabled until that list is parsed. onClick then sends a user without
 * spaces to PrivatePark and one with spaces on to MyParking, with Local opened first.
 */
package ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.ReturnMycar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.main.Local;
import ui.main.PrivatePark;
import ui.user.MyParking;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class SelectPage extends BaseActivity implements View.OnClickListener {

	private String requestJson;
	/**
	 * Stays empty until a fetch succeeds, so an offline start routes the parking option as if the
	 * user has no spaces.
	 */
	private ArrayList<ReturnMycar> mycar = new ArrayList<ReturnMycar>();
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_page);
		gson = new Gson();
		
		initView();
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, so returning to this screen refetches and replaces the list.
		initDate();
		super.onStart();
	}

	private void initView() {
		findViewById(R.id.tv_parking).setOnClickListener(this);
		findViewById(R.id.tv_car).setOnClickListener(this);
		findViewById(R.id.btn_come).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_parking:
			// An empty list leads to PrivatePark with title and mark extras; a non-empty list
			// opens Local and then MyParking.
			if (mycar.size() == 0) {
				// 没有自己的车位
				intent = new Intent(this, PrivatePark.class);
				intent.putExtra("title", "车位管理");
				intent.putExtra("mark", "SelectPage");
			} else {
				// 有车位
				startActivity(new Intent(this, Local.class));
				intent = new Intent(this, MyParking.class);
			}
			break;
		case R.id.tv_car:
		case R.id.btn_come:
			intent = new Intent(this, Local.class);
			break;
		default:
			findViewById(R.id.tv_parking).setEnabled(false);
			findViewById(R.id.tv_car).setEnabled(false);
			break;
		}
		// Any choice that set an intent also closes this screen, so back navigation does not
		// return here.
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	private void initDate() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			// Page 1 with 2 entries per page is enough, because only whether the list is empty is
			// used.
			jsonObject.put("pageNum", "1");
			jsonObject.put("numPerPage", "2");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			// Disabled until the response is parsed; if parsing throws, the catch leaves it
			// disabled.
			findViewById(R.id.tv_parking).setEnabled(false);
			Map<String, String> params = new HashMap<>();
			params.put("requestCode", "1016");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int current, int total) {
				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(SelectPage.this, "请连接网络");
					} else {
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(SelectPage.this, "服务器维护中");
						} else {
							try {
								String json = BASE64Util
										.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(
										json);
								Log.e("Response+jsonObject", jsonObject.toString());
								Object object = jsonObject.get("object");
								// Replaces the list with the entries parsed from the response's
								// "object" field.
								mycar = gson.fromJson(object.toString(),
										new TypeToken<List<ReturnMycar>>() {
										}.getType());
								findViewById(R.id.tv_parking).setEnabled(true);
							} catch (Exception e) {
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://server.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}
}
