/*
 * Shows the user's saved parking-space favourites in a pull-to-refresh, paged list and lets them
 * open or delete each one. initDate sends a page request whose JSON body is Base64-encoded,
 * decodes the reply, and appends the entries to list_Collection, which MyAdapter renders. A long
 * press confirms and then calls setRequestData to remove an entry on the server, and a tap opens
 * Local with that entry's coordinates. The field page is shared by every fetch, and each refresh
 * path resets it to 1.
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

import dao.ReturnCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.main.Local;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

public class Collection extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private View parent;
	private XListView mListView;
	/**
	 * Holds the encoded body of the most recent request; both the page fetch and the delete
	 * overwrite it before sending.
	 */
	private String requestJson;
	private CustomDialogOblique.Builder builder;

	/**
	 * Receives only the page just parsed; list_Collection is what the adapter shows.
	 */
	private ArrayList<ReturnCollection> collection = new ArrayList<ReturnCollection>();
	/**
	 * Accumulates every loaded page in server order; the adapter's rows, tap handling and delete
	 * all index into it.
	 */
	private ArrayList<ReturnCollection> list_Collection = new ArrayList<ReturnCollection>();

	private MyAdapter adapter;
	/**
	 * One-based page number sent as pageNum; at 15 per page, page 3 asks for entries 31 to 45.
	 */
	private int page = 1;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Posting defers the reset and request until after onStart returns, so the list reloads
		// from page 1 each time the activity becomes visible, including on return from Local.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				prog.show(parent);
				initDate();
			}
		}, 1);
		super.onStart();
	}

	private void initView() {
		parent = findViewById(com.example.sharedpraking.R.id.layout_collection);
		mListView = (XListView) findViewById(com.example.sharedpraking.R.id.xListView1);
		// Enables the load-more footer, which drives onLoadMore.
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// 长按事件监听
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				builder.setTitle("是否删除收藏的车位")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The list-view position is one ahead of list_Collection,
										// so position 1 deletes index 0.
										setRequestData(position - 1);
										dialog.dismiss();
									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
				// consume the long press so the item click does not fire as well
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same one-row offset as the long press.
				ReturnCollection rentalRelease = list_Collection
						.get(position - 1);
				String longitude = rentalRelease.getLongitude();
				String latitude = rentalRelease.getLatitude();
				String rqCode = rentalRelease.getRqCode();
				Intent intent = new Intent(Collection.this, Local.class);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("rqCode", rqCode);
				startActivity(intent);
			}
		});
	}

	// 初始化标题栏
	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("收藏夹");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.include1).setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.include1:
			// Tapping the included title area scrolls the list back to its first row.
			mListView.setSelection(0);
			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Ends both the refresh and load-more animations, whichever one started the load.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 so initDate clears the list before the new first page arrives.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				onLoad();
				initDate();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Advances page before fetching, so the reply is appended after the rows already shown.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				initDate();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * With no network, or when the reply is null, flagged or unparsable, it shows a toast and
	 * dismisses the progress dialog. Otherwise it appends the page to list_Collection.
	 */
	private void initDate() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("pageNum", "" + page);
			jsonObject.put("numPerPage", "15");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			// The first page replaces the list, and later pages add to it.
			if (page == 1) {
				list_Collection.clear();
				adapter.notifyDataSetChanged();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1018");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int total, int current) {
				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(Collection.this, "请连接网络");
						prog.dismiss();
					} else {
						Log.e("Response", result);
						// A reply containing the marker "fen-ge-fu" splits into more than one part
						// and is reported as server maintenance instead of being decoded.
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Collection.this, "服务器维护中");
							prog.dismiss();
						} else {
							try {
								String returnJson = BASE64Util
										.decryptBASE64(result);
								Log.e("returnJson", returnJson);
								JSONObject jsonObject = new JSONObject(
										returnJson);
								// The entries sit in the "object" field of the decoded JSON, and
								// Gson maps them to a list of ReturnCollection.
								Object object = jsonObject.get("object");
								collection = gson.fromJson(object.toString(),
										new TypeToken<List<ReturnCollection>>() {
										}.getType());
								// An empty page ends paging with a notice. The progress dialog is
								// dismissed here because the return skips the dismiss below.
								if (collection.size() == 0) {
									ToastUtils.show(Collection.this, "已经没有数据了。");
									prog.dismiss();
									return;
								}
								list_Collection.addAll(collection);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {

								// A decode or parse failure shows the same end-of-data notice as
								// an empty page.
								ToastUtils.show(Collection.this, "已经没有数据了。");
							}
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://app-server.example/pAppServlet", params,
					listener);

		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}

	/**
	 * Takes the index into list_Collection, already adjusted by the caller. It sends request code
	 * 1023 with the entry's plCode, and the row is removed locally only after the server replies.
	 */
	private void setRequestData(final int position) {
		ReturnCollection returnCollection = list_Collection.get(position);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("plCode", returnCollection.getPlCode());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1023");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int total, int current) {
				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(Collection.this, "请连接网络");
					} else {
						Log.e("Response", result);
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Collection.this, "服务器维护中");
						} else {
							try {
								String returnJson = BASE64Util
										.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(
										returnJson);
								Log.e("returnJson", jsonObject.toString());
								String code = jsonObject.getString("code");
								String message = jsonObject
										.getString("message");
								// Only code "0" removes the row, and the server's message is shown
								// as the toast. Any other code leaves the list unchanged.
								if ("0".equals(code)) {
									ToastUtils.show(Collection.this, message);
									// position was fixed when the dialog opened, so it still
									// points at the tapped row only if the list has not changed in
									// the meantime.
									list_Collection.remove(position);
								}
								// Refreshes the list after either outcome so the adapter matches
								// list_Collection.
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://app-server.example/pAppServlet", params,
					listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}
	}

	/**
	 * Reads list_Collection directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends MyBaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates and caches the row views only when there is no recycled row to reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(com.example.sharedpraking.R.layout.mycar_item,
						null);
				viewHolder.num = (TextView) convertView
						.findViewById(com.example.sharedpraking.R.id.mycar_tv_num);
				viewHolder.address = (TextView) convertView
						.findViewById(com.example.sharedpraking.R.id.mycar_tv_carnum);
				viewHolder.plNumber = (TextView) convertView
						.findViewById(com.example.sharedpraking.R.id.mycar_tv_parknum);
				viewHolder.plNumber.setVisibility(View.VISIBLE);
				viewHolder.parkingLotType = (TextView) convertView
						.findViewById(com.example.sharedpraking.R.id.mycar_tv_park);
				viewHolder.parkingLotType.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ReturnCollection returnCollection = list_Collection.get(position);
			// The running number is one-based, so adapter position 0 shows "1.".
			viewHolder.num.setText(position + 1 + ".");
			viewHolder.address.setText(returnCollection.getRqName() + "停车场");
			viewHolder.plNumber.setText(returnCollection.getPlNumber() + "号");
			// Parking-lot type "0" is shown as a standard space and "1" as an irregular one.
			if ("0".equals(returnCollection.getParkingLotType())) {
				viewHolder.parkingLotType.setText("标准车位");
			} else if ("1".equals(returnCollection.getParkingLotType())) {
				viewHolder.parkingLotType.setText("异形车位");
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return list_Collection.size();
		}
	}

	/**
	 * Caches a row's four TextViews in its tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		TextView plNumber;
		TextView address;
		TextView parkingLotType;
		TextView num;
	}

}
