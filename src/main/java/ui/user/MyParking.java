/*
 * Activity that lists the signed-in user's parking spaces and lets the user edit, add or delete
 * them. Each time it starts, initDate sends request 1016 with the phone number, Base64-encoded. It
 * turns the returned "object" array into the mycar list that MyAdapter draws. A long press asks
 * for confirmation and sends request 1029 to delete a space whose rentalFlg is "0". A tap opens
 * ParkContent to edit the space, or opens PrivatePark from the footer to add one. Both requests
 * share requestJson, and every response is Base64-decoded before being parsed as JSON.
 */
package ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.ReturnMycar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.main.ParkContent;
import ui.main.PrivatePark;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

/**
 * 我的车位
 */
public class MyParking extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Pull-to-refresh list; its refresh header takes adapter position 0, so the data rows start at
	 * position 1.
	 */
	private XListView mListView;
	private MyAdapter adapter;
	private Gson gson;
	/**
	 * Encoded body of the request being built, overwritten by each initDate and setRequestData
	 * call.
	 */
	private String requestJson;
	/**
	 * Backing data for MyAdapter. initDate swaps in a new list object, and the adapter always
	 * reads this field, so the swap is seen after notifyDataSetChanged.
	 */
	private ArrayList<ReturnMycar> mycar = new ArrayList<ReturnMycar>();
	/**
	 * One dialog builder reused for every delete prompt; each long press sets its title and
	 * buttons again.
	 */
	private CustomDialogOblique.Builder builder;
	/**
	 * Root layout used as the anchor view when the progress indicator is shown.
	 */
	private View parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_parking);
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();
		initTitleBar();
		initView();
	}
	
	@Override
	protected void onStart() {
		// 加载
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				prog.show(parent);
				initDate();
			}
		}, 1);
		super.onStart();
	}

	/**
	 * 初始化内容
	 */
	private void initView() {
		parent = findViewById(R.id.layout_myparking);
		mListView = (XListView) findViewById(R.id.xListView1);
		// Paging is off: initDate only ever asks for page 1 with 25 rows.
		mListView.setPullLoadEnable(false);
		// The footer row is the "add parking space" entry; its position is mycar.size() + 1.
		View view = getLayoutInflater().inflate(R.layout.mycar_foot, null);
		view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		mListView.addFooterView(view);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);

		// 长点击
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 只有车位条目可删除，头部和底部不处理
				if (position < 1 || position > mycar.size()) {
					return false;
				}
				try {
					// The negative button is the one labelled confirm, and it performs the delete;
					// the positive button only cancels.
					builder.setTitle("是否删除该车位")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 车位被占用时不能删除
											ReturnMycar r = mycar
													.get(position - 1);
											String rentalFlg = r.getRentalFlg();
											// The position is shifted by one to undo the header
											// offset before it is used as a list index.
											if ("0".equals(rentalFlg))
												setRequestData(position - 1);
											else
												ToastUtils.show(MyParking.this,
														"车位正被租用中，不能删除！");
											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				} catch (Exception e) {
					return false;
				}
				return true;
			}
		});

		// 点击编辑车位信息
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions up to mycar.size() map to list index position - 1.
				if (position <= mycar.size()) {
					ReturnMycar r = mycar.get(position - 1);
					// 车位正被租用中不能编辑
					String rentalFlg = r.getRentalFlg();
					if ("0".equals(rentalFlg)) {
						Intent intent = new Intent(MyParking.this,
								ParkContent.class);
						intent.putExtra("plCode", r.getPlCode());
						intent.putExtra("releaseNo", r.getReleaseNo());
						intent.putExtra("rqCode", r.getRqCode());
						// Fixed extras tell ParkContent this is an edit of an existing space,
						// identified by plCode and releaseNo.
						intent.putExtra("rqType", "0");
						intent.putExtra("mark", "");
						intent.putExtra("propertyName", "");
						intent.putExtra("releaseFlag", r.getReleaseFlag());

						startActivity(intent);
					} else
						ToastUtils.show(MyParking.this, "车位正被租用中不能编辑！");
				} else if (position == mycar.size() + 1) {
					// 点击添加车位
					Intent intent = new Intent(MyParking.this,
							PrivatePark.class);
					intent.putExtra("title", "车位管理");
					intent.putExtra("mark", "MyParking");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化title
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("我的车位");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.include1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include1:
			// Tapping the title area scrolls the list back to the top.
			mListView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * xlistview加载
	 */
	private void onLoad() {
		// Stops both the refresh and load-more animations and stamps the refresh time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits 2 seconds, then reloads. onLoad runs right after the request is sent, so the
		// refresh animation ends before the response arrives.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				initDate();
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// 暂时没有分页功能
	}

	/**
	 * 我的车位列表适配器
	 */
	class MyAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return mycar.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.mypark_item, null);
				holder.carNum = (TextView) convertView
						.findViewById(R.id.mypark_tv_carnum);
				holder.parkNum = (TextView) convertView
						.findViewById(R.id.mypark_tv_parknum);
				holder.park = (TextView) convertView
						.findViewById(R.id.mypark_tv_park);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getCount is mycar.size(), so here position is a direct list index; the header offset
			// applies only to the click listeners.
			ReturnMycar r = mycar.get(position);
			holder.parkNum.setText(r.getPlNumber() + "号车位");
			// Type "0" means a standard space; any other value is shown as an irregular space.
			if (r.getParkingLotType().equals("0")) {
				holder.park.setText("标准车位");
			} else {
				holder.park.setText("异形车位");
			}
			holder.carNum.setText(r.getRqName());
			return convertView;
		}
	}

	/**
	 * Caches the three text views of one row so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView parkNum;
		TextView carNum;
		TextView park;
	}

	/**
	 * 删除车位
	 */
	private void setRequestData(final int position) {
		// The position here is already a zero-based mycar index.
		ReturnMycar r = mycar.get(position);
		try {
			JSONObject obj = new JSONObject();
			obj.put("plCode", r.getPlCode());
			requestJson = BASE64Util.encryptBASE64(obj.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1029");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener onRequestListener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int totalSize, int progressSize) {
				}

				@Override
				public void onFinish(String json) {
					JSONObject jsonObject;
					if (json == null) {
						ToastUtils.show(MyParking.this, "请连接网络");
					} else {
						Log.e("Response", json);
						// A response containing the "fen-ge-fu" marker splits into more than one
						// part and is treated as server maintenance, not as data.
						String[] str = json.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(MyParking.this, "服务器维护中");
						} else {
							try {
								json = BASE64Util.decryptBASE64(json);
								jsonObject = new JSONObject(json);
								Log.e("returnJson", jsonObject.toString());
								String code = jsonObject.getString("code");
								String message = jsonObject.getString("message");

								// Code "0" is a successful delete, and only then is the row
								// removed locally. Code "2" only shows the server's message, and
								// any other code shows nothing.
								if ("0".equals(code)) {
									ToastUtils.show(MyParking.this, message);
									// Removes by the index captured when the dialog was opened;
									// this relies on the list not being reloaded before the
									// response arrives.
									mycar.remove(position);
								} else if ("2".equals(code)) {
									ToastUtils.show(MyParking.this, message);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			// Request code 1029 selects the delete operation on the shared servlet endpoint.
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, onRequestListener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", getPhone());
			// Asks only for the first page of 25 spaces; load-more is disabled, so more spaces
			// than that are never fetched.
			obj.put("pageNum", "1");
			obj.put("numPerPage", "25");
			requestJson = BASE64Util.encryptBASE64(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1016");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener onRequestListener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int totalSize, int progressSize) {
				}

				@Override
				public void onFinish(String json) {
					JSONObject jsonObject;
					if (json == null) {
						ToastUtils.show(MyParking.this, "请连接网络");
						prog.dismiss();
					} else {
						String[] str = json.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(MyParking.this, "服务器维护中");
							prog.dismiss();
						} else {
							// The list is cleared before parsing, so a parse failure leaves an
							// empty list and shows "no data".
							mycar.clear();
							try {
								json = BASE64Util.decryptBASE64(json);
								jsonObject = new JSONObject(json);
								Log.e("Response+jsonObject",
										jsonObject.toString());
								// The "object" value is parsed with Gson as a JSON array of
								// ReturnMycar.
								Object object = jsonObject.get("object");
								mycar = gson.fromJson(object.toString(),
										new TypeToken<List<ReturnMycar>>() {
										}.getType());
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								ToastUtils.show(MyParking.this, "暂时没有数据。");
							}
							// The progress indicator is dismissed on every path: no response,
							// maintenance, parse success or failure, and no network.
							prog.dismiss();
						}

					}
				}
			};
			// Request code 1016 selects the parking-space list query on the same endpoint.
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, onRequestListener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}

	}
}
