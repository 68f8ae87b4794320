/*
 * Shows the user's parking orders in a pull-to-refresh list with two tabs: the left tab shows
 * rental orders and the right tab shows release orders. Each load posts one request and gets back
 * both a "rental" and a "release" array. Both arrays are appended to their own accumulated lists,
 * and the list for the selected tab is copied into the adapter. The current page number is shared
 * by the tab switches, refresh, load-more and delete paths. Tapping a row opens OrderContent, and
 * a long press asks the server to delete that order.
 */
package ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.ReturnMyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

/**
 * Selection state of the left and right tab views decides which accumulated list is shown and
 * which type initDate passes.
 */
public class Order extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * One dialog builder is reused for every long-press; each press overwrites its title and
	 * buttons before create().
	 */
	private CustomDialogOblique.Builder builder;
	/**
	 * Holds only the release items from the latest response; list_Release accumulates them across
	 * pages.
	 */
	private ArrayList<ReturnMyOrder> release = new ArrayList<ReturnMyOrder>();
	private ArrayList<ReturnMyOrder> list_Release = new ArrayList<ReturnMyOrder>();
	/**
	 * Holds only the rental items from the latest response; list_Rental accumulates them across
	 * pages.
	 */
	private ArrayList<ReturnMyOrder> rental = new ArrayList<ReturnMyOrder>();
	private ArrayList<ReturnMyOrder> list_Rental = new ArrayList<ReturnMyOrder>();
	/**
	 * Shared by initDate and deleteOrderNo, each of which overwrites it just before building its
	 * own request.
	 */
	private String requestJson = null;
	/**
	 * Page number sent as pageNum; 1 means a fresh load that clears both accumulated lists first.
	 */
	private int page = 1;
	private XListView mListView;
	private MyAdapter adapter;
	private View parent, left, right;
	private Gson gson;
	/**
	 * Scratch value used only while trimming a list in onClick.
	 */
	private int size = 0;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();
		initTitleBar();
		initView();

	}

	/**
	 * Runs each time the activity becomes visible, including on return from OrderContent, so the
	 * selected tab is reloaded from page 1 with the progress indicator shown.
	 */
	@Override
	protected void onStart() {
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				prog.show(parent);
				if (left.isSelected()) {
					initDate(1);
				} else {
					initDate(2);
				}
			}
		}, 1);
		super.onStart();
	}

	private void initView() {
		parent = findViewById(R.id.layout_myorder);
		left = findViewById(R.id.layout_left);
		left.setOnClickListener(this);
		right = findViewById(R.id.layout_right);
		right.setOnClickListener(this);
		left.setSelected(true);
		mListView = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("我的订单");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.include1).setOnClickListener(this);
	}

	/**
	 * Switching tabs sends no request; it shows the list already loaded for that tab and resets
	 * page so the next load-more asks for page 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			page = 1;
			left.setSelected(true);
			right.setSelected(false);
			// Keep only the first page of results
			size = list_Rental.size();
			if (size > 15) {
				// Each pass with i >= 15 removes whatever sits at index 15, so the list shrinks to
				// exactly 15 items; for example, a size of 40 gives 25 removals.
				for (int i = 0; i < size; i++) {
					if (i >= 15) {
						list_Rental.remove(15);
					}
				}
			}
			adapter.setlistdata(list_Rental);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			break;
		case R.id.layout_right:
			page = 1;
			right.setSelected(true);
			left.setSelected(false);
			size = list_Release.size();
			if (size > 15) {
				for (int i = 0; i < size; i++) {
					if (i >= 15) {
						list_Release.remove(15);
					}
				}
			}
			adapter.setlistdata(list_Release);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.include1:
			mListView.setSelection(0);
			break;
		}

	}

	/**
	 * Called right after a request is started, not when its response arrives, so the refresh and
	 * load-more indicators stop before new data shows up.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * The 2000 ms delay keeps the pull-to-refresh header on screen before page 1 is requested
	 * again for the selected tab.
	 */
	public void onRefresh() {
		mListView.postDelayed(new Runnable() {
			public void run() {
				page = 1;
				if (left.isSelected()) {
					initDate(1);
				} else {
					initDate(2);
				}

				onLoad();
			}
		}, 2000);
	}

	/**
	 * Advances page before requesting, so new items are appended to the selected tab's accumulated
	 * list, for example page 2 after a fresh load.
	 */
	public void onLoadMore() {
		mListView.postDelayed(new Runnable() {
			public void run() {
				page = page + 1;
				if (left.isSelected()) {
					initDate(1);
				} else {
					initDate(2);
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * position is the row index in the adapter's copy, which matches the selected tab's list
	 * because setlistdata copies that list in order.
	 */
	private void deleteOrderNo(final int position, ReturnMyOrder returnMyorder) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderNo", returnMyorder.getOrderNo());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1062");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int size, int allSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Order.this, "请连接网络");
					} else {
						Log.e("Response", response);

						// A separator in the response marks server maintenance
						String[] split = response.split("fen-ge-fu");
						// split gives more than one piece only when the marker is followed by more
						// text, and that case is reported as maintenance.
						if (split != null && split.length > 1) {
							ToastUtils.show(Order.this, "服务器维护中");
						} else {
							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								Log.e("base64", jsonObject.toString());
								String code = jsonObject.getString("code");
								String message = jsonObject.getString("message");
								// Only code "0" removes the row locally; for every code the
								// server's message is shown.
								if ("0".equals(code)) {
									page = 0;
									if (left.isSelected()) {
										list_Rental.remove(position);
										adapter.setlistdata(list_Rental);
									} else {
										list_Release.remove(position);
										adapter.setlistdata(list_Release);
									}
									adapter.notifyDataSetChanged();
								}
								ToastUtils.show(Order.this, message);
							} catch (Exception e) {
								ToastUtils.show(Order.this, "暂时没有数据。");
							}
						}

					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Order.this, "请连接网络。");
		}

	}

	/**
	 * Keeps its own copy of the rows, so changes to list_Rental or list_Release appear only after
	 * setlistdata and notifyDataSetChanged.
	 */
	class MyAdapter extends MyBaseAdapter {

		private ArrayList<ReturnMyOrder> myorder = new ArrayList<ReturnMyOrder>();

		/**
		 * Replaces the contents rather than keeping the reference, so later changes to the source
		 * list do not reach the adapter.
		 */
		public void setlistdata(ArrayList<ReturnMyOrder> myorder) {
			this.myorder.clear();
			this.myorder.addAll(myorder);
		}

		@Override
		public int getCount() {
			return myorder.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; recycled views carry their
			// ViewHolder in the tag, so the findViewById lookups are skipped.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.order_item,
						null);
				holder.orderContent = (LinearLayout) convertView
						.findViewById(R.id.layout_orderContent);
				holder.time = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.name = (TextView) convertView
						.findViewById(R.id.order_name);
				holder.num = (TextView) convertView.findViewById(R.id.order_num);
				holder.data = (TextView) convertView.findViewById(R.id.order_data);
				holder.tpye = (ImageView) convertView.findViewById(R.id.img_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReturnMyOrder returnMyorder = myorder.get(position);
			holder.time.setText(returnMyorder.getOrderTime());
			holder.name.setText(returnMyorder.getRqName());
			holder.num.setText(returnMyorder.getPlNumber() + "号车位");
			holder.data.setText(returnMyorder.getRentalStart() + " - "
					+ returnMyorder.getRentalEnd());
			String rentalType = returnMyorder.getRentalType();
			// rentalType "0" gets the short-term icon, and any other value, including null, gets
			// the long-term icon.
			if("0".equals(rentalType)){
				holder.tpye.setImageResource(R.drawable.order_short);
			}else{
				holder.tpye.setImageResource(R.drawable.order_long);
			}
			// The detail screen is told which tab the order came from, and it uses this to choose
			// between its paid and income layouts.
			holder.orderContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Order.this, OrderContent.class);
					if (left.isSelected()) {
						intent.putExtra("mark", "left");
					} else {
						intent.putExtra("mark", "right");
					}
					Log.e("OrderNo", returnMyorder.getOrderNo());
					intent.putExtra("orderNo", returnMyorder.getOrderNo());
					startActivity(intent);
				}
			});
			// The "确定" label sits on the negative button and runs the delete; the "取消" label on
			// the positive button only dismisses. Returning true consumes the long press so no
			// click follows it.
			holder.orderContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					builder.setTitle(
							"是否删除\t" + returnMyorder.getRqName() + " "
									+ returnMyorder.getPlNumber() + "号车位 的订单？")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											deleteOrderNo(position, returnMyorder);
											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the child views of one inflated order_item row so getView can rebind them without
	 * looking them up again.
	 */
	public class ViewHolder {
		LinearLayout titletime;
		LinearLayout orderContent;
		ImageView tpye;
		TextView time;
		TextView name;
		TextView num;
		TextView data;
		TextView title;
		TextView money;
	}

	/**
	 * type 1 shows the rental list and 2 the release list, but both lists are filled from every
	 * response whatever the type.
	 */
	private void initDate(final int type) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("pageNum", page + "");
			jsonObject.put("numPerPage", "15");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(this)) {
			// The lists are cleared before the response arrives; the adapter keeps showing its own
			// copy until new data is set.
			if (page == 1) {
				list_Release.clear();
				list_Rental.clear();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1019");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int size, int allSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Order.this, "请连接网络");
						prog.dismiss();
					} else {
						Log.e("Response", response);

						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Order.this, "服务器维护中");
							prog.dismiss();
						} else {

							try {
								String decoded = BASE64Util.decryptBASE64(response);
								Log.e("returnJson", decoded);
								JSONObject jsonObject = new JSONObject(decoded);

								// Each array is turned into ReturnMyOrder objects with Gson; a
								// missing key makes get throw, which falls into the catch below.
								Object jsonArrayRental = jsonObject
										.get("rental");
								rental = gson
										.fromJson(
												jsonArrayRental.toString(),
												new TypeToken<List<ReturnMyOrder>>() {
												}.getType());
								list_Rental.addAll(rental);
								Object jsonArrayRelease = jsonObject
										.get("release");
								release = gson
										.fromJson(
												jsonArrayRelease.toString(),
												new TypeToken<List<ReturnMyOrder>>() {
												}.getType());
								list_Release.addAll(release);
								Log.e("myorderyizu", rental.toString());
								Log.e("myorder", release.toString());
								// If the selected type got no new items, the adapter keeps its
								// previous rows and notify is skipped, but the progress indicator
								// is still dismissed.
								if (type == 1) {
									if (rental.size() == 0) {
										ToastUtils.show(Order.this, "已经没有数据了。");
										prog.dismiss();
										return;
									} else {
										adapter.setlistdata(list_Rental);
									}
								} else {
									if (release.size() == 0) {
										ToastUtils.show(Order.this, "已经没有数据了。");
										prog.dismiss();
										return;
									} else {
										adapter.setlistdata(list_Release);
									}
								}

								adapter.notifyDataSetChanged();

							} catch (Exception e) {
								// Any decode or parse failure is reported as no more data, and the
								// indicator is then dismissed below.
								ToastUtils.show(Order.this, "已经没有数据了。");
							}
							prog.dismiss();
						}

					}
				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Order.this, "请连接网络。");
			prog.dismiss();
		}

	}

}
