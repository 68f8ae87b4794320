/*
 * Shows the details of one parking space and the list of car plates attached to it. onCreate
 * builds the title bar, the fields and a list with an "add" footer. onStart reads the intent
 * extras, sets up the bottom button, then posts initData, which sends request 1070 and, on reply,
 * fills the fields, replaces list_teamCar and resizes the list. Tapping a row or the footer opens
 * AddCar to edit or add a plate. A long press asks for confirmation and sends request 1059, which
 * removes the row when the reply code is 0. Back navigation and the bottom button depend on mark:
 * "PrakManage" returns to Local, and any other value leads to Rent with the loaded fields.
 */
package ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.TeamCar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.user.Web;
import ui.user.mycar.AddCar;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.DensityUtil;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class ParkContent extends BaseActivity implements View.OnClickListener {
	private MyAdapter adapter;
	private TextView tv_success;
	private TextView tv_address, tv_plNumber, tv_name, tv_adName, tv_floor,
			tv_carNo, tv_idNo;
	private Button btn_check;
	private ListView mListView;
	/**
	 * mark is compared with "PrivatePark" and "PrakManage"; a releaseFlag of "0" disables the
	 * bottom button.
	 */
	private String mark, releaseFlag;// 用来区分是私人停车场跳转还是停车场管理跳转过来的
	/**
	 * rqCode, propertyName and plCode start from the extras and are then overwritten by the 1070
	 * reply.
	 */
	private String propertyName,rqCode, rqType, releaseNo, plCode;
	private String address, ad_name, plNumber, floor, carNo, name, idNo;
	private String requestJson = null;
	/**
	 * Indexed by the numeric floor value from the server, 0 to 6; for example, "4" maps to "B1".
	 */
	private String[] park = { "地面", "1F", "2F", "3F", "B1", "B2", "B3" };

	/**
	 * Replaced by a new list in initData, so the adapter and listeners always read this field,
	 * never a saved reference.
	 */
	private ArrayList<TeamCar> list_teamCar = new ArrayList<TeamCar>();

	private String url = "http://parking.example/familyCar.jsp";

	private CustomDialogOblique.Builder builder;
	private Gson gson;
	private View parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_content);

		// One builder is reused for every delete dialog.
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();

		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		Intent intent = getIntent();

		// Extras are read again on every start, so returning from AddCar resets rqCode and plCode
		// before initData reloads them.
		mark = intent.getStringExtra("mark");
		releaseFlag = intent.getStringExtra("releaseFlag");
		propertyName = intent.getStringExtra("propertyName");
		rqCode = intent.getStringExtra("rqCode");
		rqType = intent.getStringExtra("rqType");
		releaseNo = intent.getStringExtra("releaseNo");
		plCode = intent.getStringExtra("plCode");
		if ("0".equals(releaseFlag)) {
			btn_check.setBackgroundResource(R.drawable.btn_item_normal);
			btn_check.setEnabled(false);
		}

		if ("PrivatePark".equals(mark)) {
			tv_success.setVisibility(View.VISIBLE);
		} else if ("PrakManage".equals(mark)) {
			btn_check.setText("确定");
		}
		// Posting defers showing the progress view and sending the request until onStart has
		// returned.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				prog.show(parent);
				initData();
			}
		}, 1);
		super.onStart();
	}

	private AdapterView.OnItemLongClickListener Longlistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			try {
				// A long press on the footer has position equal to the list size; get then throws,
				// the empty catch swallows it, and no dialog appears.
				String carNo = list_teamCar.get(position).getCarNo();
				// The button labelled as confirm is attached as the negative button and runs the
				// delete; the one labelled as cancel only dismisses.
				builder.setTitle("是否删除"+"\t"+carNo+"\t"+"车牌号")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteCarNo(position);
										dialog.dismiss();
									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			} catch (Exception e) {
			}

			return true;
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ParkContent.this, AddCar.class);
			// Rows before the footer edit an existing plate by carId; the footer, at index size,
			// opens AddCar with an empty title and carId to add one.
			if (position < list_teamCar.size()) {
				intent.putExtra("carId", list_teamCar.get(position).getCarId());
				intent.putExtra("title", "修改亲情车号");
			} else if (position == list_teamCar.size()) {
				intent.putExtra("title", "");
				intent.putExtra("carId", "");
			}
			intent.putExtra("rqCode", rqCode);
			intent.putExtra("plCode", plCode);
			intent.putExtra("orderNo", "");
			startActivity(intent);
		}
	};

	/**
	 * 初始化视图
	 */
	private void initView() {
		parent = findViewById(R.id.layout_parkcontent);

		findViewById(R.id.tv_rentalCnt).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_carNo).setVisibility(View.GONE);
		findViewById(R.id.tv_whatCarNo).setOnClickListener(this);

		tv_success = (TextView) findViewById(R.id.tv_success);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_plNumber = (TextView) findViewById(R.id.tv_plNo);
		tv_name = (TextView) findViewById(R.id.tv_ownerName);
		tv_adName = (TextView) findViewById(R.id.tv_name);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_carNo = (TextView) findViewById(R.id.tv_carNo);
		tv_idNo = (TextView) findViewById(R.id.tv_idNo);
		btn_check = (Button) findViewById(R.id.btn_check);
		btn_check.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listView1);

		// The footer is the "add plate" row; it is not counted by the adapter.
		View view = getLayoutInflater().inflate(R.layout.mycar_foot, null);
		view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		mListView.addFooterView(view);

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(listener);
		mListView.setOnItemLongClickListener(Longlistener);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("车位详情");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is always consumed; for "PrakManage" it reopens Local first. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("PrakManage".equals(mark)) {
				startActivity(new Intent(this, Local.class));
			}
			finish();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_left:
			if ("PrakManage".equals(mark)) {
				startActivity(new Intent(this, Local.class));
			}
			finish();
			break;
		case R.id.btn_check:
			// For the Rent path, the extras are the values loaded by initData, and they are null
			// if the 1070 reply has not arrived yet.
			if ("PrakManage".equals(mark)) {
				intent = new Intent(this, Local.class);
			} else {
				intent = new Intent(this, Rent.class);
				intent.putExtra("name", ad_name);
				intent.putExtra("address", address);
				intent.putExtra("propertyName", propertyName);
				intent.putExtra("rqCode", rqCode);
				intent.putExtra("rqType", rqType);
				intent.putExtra("plNumber", plNumber);
				intent.putExtra("floor", floor);
				intent.putExtra("plCode", plCode);
				intent.putExtra("releaseNo", releaseNo);
			}
			// finish is called before startActivity below; the new screen still opens because the
			// intent is started afterwards.
			finish();
			break;
		case R.id.tv_whatCarNo:
			intent = new Intent(this, Web.class);
			intent.putExtra("title", "什么是亲情车牌号");
			intent.putExtra("url", url);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	class MyAdapter extends MyBaseAdapter {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.mycar_item,
						null);
				holder.num = (TextView) convertView
						.findViewById(R.id.mycar_tv_num);
				holder.carNum = (TextView) convertView
						.findViewById(R.id.mycar_tv_carnum);
				holder.right = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows hide the arrow that the footer shows.
			holder.right.setVisibility(View.GONE);
			// Numbering is 1-based: position 0 shows "1.".
			holder.num.setText(position + 1 + ".");
			String carNo = list_teamCar.get(position).getCarNo();
			holder.carNum.setText(carNo.substring(0, 2) + "　"
					+ carNo.substring(2, carNo.length()));

			return convertView;
		}

		@Override
		public int getCount() {
			// Counts only the plates; ListView adds the footer after them.
			return list_teamCar.size();
		}

	}

	public class ViewHolder {
		TextView num, carNum;
		ImageView right;
	}

	/**
	 * 更新UI
	 */
	private void updataListView() {
		adapter.notifyDataSetChanged();
		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		// Fixes the list height to 41.5 dp per row plus 44.5 dp. For example, 3 rows give 169 dp,
		// which is then converted to pixels.
		layoutParams.height = DensityUtil.dip2px(this,
				list_teamCar.size() * 41.5F + 44.5F);
		mListView.setLayoutParams(layoutParams);
	}

	/**
	 * 删除车牌号的网络请求
	 */
	private void deleteCarNo(final int i) {
		// 创建json对象
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("rqCode", rqCode);
			jsonObject.put("plCode", plCode);
			// Takes the plate at the long-pressed index; the same index i is removed from the list
			// on success.
			jsonObject.put("carNo", list_teamCar.get(i).getCarNo());

			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("ParkContent+requestJson", requestJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断网络状态
		if (NetUtils.isNetConnected(this)) {
			// 创建封装请求参数对象
			Map<String, String> httpParams = new HashMap<String, String>();
			httpParams.put("requestCode", "1059");
			httpParams.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int byteWritten, int totalSize) {
					ToastUtils.show(ParkContent.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						// 请求失败，并提示错误信息
						ToastUtils.show(ParkContent.this, "请连接网络");
						return;
					} else {
						String[] re = response.split("fen-ge-fu"); // 判断服务器返回的是正常的返回结果，还是错误信息：服务器请求错误时返回错误信息
						if (re != null && re.length > 1) {
							ToastUtils.show(ParkContent.this, "服务器维护中");
						} else {
							try {
								String json = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(json);
								String message = jsonObject
										.getString("message");
								Log.e("ParkContent+response", json.toString());

								int code = jsonObject.getInt("code");
								// For this request, code 0 means success. The row is removed and
								// the list resized, and the server message is shown whatever the
								// code.
								if (code == 0) {
									list_teamCar.remove(i);
									updataListView();
								}
								ToastUtils.show(ParkContent.this, message);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", httpParams, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}

	/**
	 * 获取车位信息的网络请求
	 */
	private void initData() {
		// 创建json对象
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("rqCode", rqCode);

			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断网络状态
		if (NetUtils.isNetConnected(this)) {
			// 创建封装请求参数对象
			Map<String, String> httpParams = new HashMap<String, String>();
			httpParams.put("requestCode", "1070");
			httpParams.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int byteWritten, int totalSize) {
					ToastUtils.show(ParkContent.this, "连接失败");
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						// 请求失败，并提示错误信息
						ToastUtils.show(ParkContent.this, "请连接网络");
						// The progress view is dismissed on every path: no reply, maintenance
						// marker, after parsing, and no network.
						prog.dismiss();
						return;
					} else {
						String[] re = response.split("fen-ge-fu"); // 判断服务器返回的是正常的返回结果，还是错误信息：服务器请求错误时返回错误信息
						if (re != null && re.length > 1) {
							ToastUtils.show(ParkContent.this, "服务器维护中");
							prog.dismiss();
						} else {
							try {
								String json = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(json);
								Log.e("ParkContent+jsonObject", "1070");

								// 成功后，保存返回解析数据
								Object teamCars = jsonObject.get("teamCars");
								// Gson builds a new List<TeamCar> from the "teamCars" JSON array;
								// the adapter sees it only after updataListView.
								list_teamCar = gson.fromJson(
										teamCars.toString(),
										new TypeToken<List<TeamCar>>() {
										}.getType());

								// 车位对应的物业公司服务区域
								JSONObject rqInfo = jsonObject
										.getJSONObject("rqInfo");
								address = rqInfo.getString("address");
								ad_name = rqInfo.getString("name");
								// Server values replace rqCode and plCode, which the Rent, AddCar
								// and delete requests then use.
								rqCode = rqInfo.getString("rqCode");
								propertyName = rqInfo.getString("propertyName");
								tv_adName.setText(ad_name);
								tv_address.setText("地址:" + address);

								// 车位信息
								JSONObject parkingLot = jsonObject
										.getJSONObject("parkingLot");
								plCode = parkingLot.getString("plCode");
								floor = parkingLot.getString("floor");
								plNumber = parkingLot.getString("plNumber");
								carNo = parkingLot.getString("carNo");
								name = parkingLot.getString("ownerName");
								idNo = parkingLot.getString("ownerNo");

								// 显示车位位置，超出范围时按地面处理
								if (!"".equals(floor)) {
									Integer floorIndex = Integer.valueOf(floor);
									if (floorIndex <= 6 && floorIndex >= 0)
										tv_floor.setText("车位位置："
												+ park[floorIndex]);
									else {
										tv_floor.setText("车位位置：" + park[0]);
										floor = "0";
									}
								}
								// 刷新UI
								tv_plNumber.setText("车位编号：" + plNumber);
								tv_carNo.setText("车牌编号：" + carNo);
								tv_name.setText("持有者姓名：" + name);
								tv_idNo.setText(idNo);
								updataListView();

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Placed after the try so the progress view also closes when parsing
							// fails.
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", httpParams, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}
}
