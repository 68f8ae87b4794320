/*
 * Shows the user's withdrawal records in a paged pull-to-refresh list and lets a long press delete
 * one record. Each load sends a Base64-encoded JSON request with code 1045 to the shared servlet,
 * appends the returned page to list_MyCarry, then copies that list into the adapter. A deletion
 * sends code 1065 and removes the row locally once the server reports success. The page field
 * drives paging: 1 clears the list before loading, load-more increments it, and onStart and
 * refresh reset it to 1. requestJson is a field shared by both request builders and is rewritten
 * just before each send.
 */
package ui.user.mywallet;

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

import dao.ReturnCarryMoney;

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
 * 提现记录
 * 
 */
public class Tixianrecord extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView mListView;
	private MyAdapter adapter;
	private CustomDialogOblique.Builder builder;
	private Gson gson;
	private View parent;
	/**
	 * Holds only the page most recently parsed from the server; list_MyCarry accumulates every
	 * page loaded since the last page-1 load and is what positions and deletions refer to.
	 */
	private ArrayList<ReturnCarryMoney> myCarry = new ArrayList<ReturnCarryMoney>();
	private ArrayList<ReturnCarryMoney> list_MyCarry = new ArrayList<ReturnCarryMoney>();

	/**
	 * Page number sent as pageNum; initDate treats the value 1 as a fresh load and empties
	 * list_MyCarry first.
	 */
	private int page = 1;
	private String requestJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianrecord);
		builder = new CustomDialogOblique.Builder(Tixianrecord.this);
		gson = new Gson();
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, including a return from another screen, so the list is reloaded
		// from page 1 each time; the 1 ms post moves the load off the start-up call itself.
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
		parent = findViewById(R.id.layout_tixianrecord);

		mListView = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		mListView.setXListViewListener(this);

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// The button labelled 确定 is attached through setNegativeButton and
						// performs the delete, while 取消 only closes the dialog.
						builder.setTitle("是否删除该提现记录？")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The list position is one higher than the index
												// into list_MyCarry, so position 1 deletes element
												// 0; the index is passed along so the row can be
												// removed after the server answers.
												deleteRecord(position - 1,list_MyCarry.get(
														position-1).getId());
												dialog.dismiss();
											}
										})
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

						builder.create().show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("提现记录");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.include1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.include1:
			// Tapping the include1 view scrolls the list back to its first row.
			mListView.setSelection(0);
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
	 * Stops both the refresh and the load-more indicators and labels the last refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

		// After a 2 second delay the list is reloaded from page 1, which clears the rows already
		// held.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				initDate();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next page; initDate appends its rows rather than replacing them.
				page++;
				initDate();
			}
		}, 2000);
	}

	// 删除记录
	private void deleteRecord(final int position, String id) {

		try {
			JSONObject object = new JSONObject();
			object.put("id", id);

			// If building or encoding the body throws, requestJson keeps whatever the last request
			// left in it.
			requestJson = BASE64Util.encryptBASE64(object.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(Tixianrecord.this)) {

			final Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1065");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int loaded, int totalsize) {
				}

				@Override
				public void onFinish(String jsonStr) {
					if (jsonStr == null) {
						ToastUtils.show(Tixianrecord.this, "请连接网络");
						return;
					}
					Log.e("Response", jsonStr);
					// A body containing the fen-ge-fu marker is treated as the server-maintenance
					// reply; anything else is expected to be Base64-encoded JSON.
					String[] str = jsonStr.split("fen-ge-fu");
					if (str != null && str.length > 1) {

						ToastUtils.show(Tixianrecord.this, "服务器维护中");

					} else {
						try {
							String returnjson = BASE64Util
									.decryptBASE64(jsonStr);
							JSONObject root = new JSONObject(returnjson);
							Log.e("base64", root.toString());
							String code = root.getString("code");
							String message = root.getString("message");
							// On code 0 page becomes 0, so the next load-more raises it to 1,
							// which clears the list and reloads from the first page.
							if ("0".equals(code)) {
								//重新刷新
								page = 0;
								// The row is removed from list_MyCarry first, then copied into the
								// adapter, because the adapter renders its own copy.
								list_MyCarry.remove(position);
								adapter.setlistdata(list_MyCarry);
								adapter.notifyDataSetChanged();
								
							}
							// The server's message is shown whatever the code is.
							ToastUtils.show(Tixianrecord.this, message);

						} catch (Exception e) {

							ToastUtils.show(Tixianrecord.this, "暂时没有数据。");
						}

					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Tixianrecord.this, "请连接网络。");
		}
	}

	

	// 请求网络数据
	private void initDate() {

		try {
			JSONObject object = new JSONObject();
			// The body carries the user's phone, the page number as a string and a fixed page size
			// of 15.
			object.put("mobile", getPhone());
			object.put("pageNum", page + "");
			object.put("numPerPage", "15");

			requestJson = BASE64Util.encryptBASE64(object.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetUtils.isNetConnected(Tixianrecord.this)) {
			// Clearing happens before the request is sent; the adapter keeps showing its own copy
			// of the old rows until setlistdata runs.
			if(page==1)
			{
				list_MyCarry.clear();
			}

			final Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1045");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int loaded, int totalsize) {
				}

				@Override
				public void onFinish(String jsonStr) {
					if (jsonStr == null) {
						ToastUtils.show(Tixianrecord.this, "请连接网络");
						prog.dismiss();
						return;
					}
					Log.e("Response", jsonStr);
					String[] str = jsonStr.split("fen-ge-fu");
					if (str != null && str.length > 1) {

						ToastUtils.show(Tixianrecord.this, "服务器维护中");
						prog.dismiss();

					} else {
						try {
							String returnjson = BASE64Util
									.decryptBASE64(jsonStr);
							Log.e("returnJson", returnjson);
							JSONObject root = new JSONObject(returnjson);
							String code = root.getString("code");
							if ("0".equals(code)) {
								Object list = root.get("object");
								myCarry = gson.fromJson(list.toString(),
										new TypeToken<List<ReturnCarryMoney>>() {
										}.getType());

								// An empty page returns without touching the adapter, so on a
								// page-1 reload the previously displayed rows stay on screen.
								if (myCarry.size() == 0) {
									ToastUtils.show(Tixianrecord.this,
											"已经没有数据了。");
									prog.dismiss();
									return;
								}
								
								list_MyCarry.addAll(myCarry);
								Log.e("return", myCarry.toString());

								adapter.setlistdata(list_MyCarry);
								adapter.notifyDataSetChanged();
								
							}
						} catch (Exception e) {

							// Any decoding, parsing or Gson failure is reported with the same
							// no-more-data message.
							ToastUtils.show(Tixianrecord.this, "已经没有数据了。");
						}
						prog.dismiss();
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Tixianrecord.this, "请连接网络。");
			prog.dismiss();
		}
		// Called right after the request is handed off, whatever the network state, so the
		// indicators stop without waiting for the response.
		onLoad();
	}

	/**
	 * Renders ReturnCarryMoney rows from a private list that is refilled only through setlistdata.
	 */
	class MyAdapter extends MyBaseAdapter {
		private ArrayList<ReturnCarryMoney> mymoney = new ArrayList<ReturnCarryMoney>();

		/**
		 * Replaces the whole contents with a copy of the given list, so later edits to the
		 * caller's list do not show until this is called again.
		 */
		public void setlistdata(ArrayList<ReturnCarryMoney> mymoney) {
			this.mymoney.clear();
			this.mymoney.addAll(mymoney);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.chongzhi_item, null);
				holder.account = (TextView) convertView
						.findViewById(R.id.chongzhi_time);
				holder.time = (TextView) convertView
						.findViewById(R.id.chongzhi_source);
				holder.price = (TextView) convertView
						.findViewById(R.id.chongzhi_price);
				holder.state = (TextView) convertView
						.findViewById(R.id.chongzhi_state);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			ReturnCarryMoney returnMyMoney = mymoney.get(position);
			try {
				String str = returnMyMoney.getCardNo();
				// Keeps the last six characters of the card number, e.g. 6222021234567890 becomes
				// ...567890; a null or shorter number throws and the catch leaves the account text
				// unchanged.
				String	accountStr = str.substring(str.length()-6, str.length());
						String account = "..." + accountStr;
				holder.account.setText(account);
			} catch (Exception e) {
				
			}
			holder.time.setText(returnMyMoney.getWithdrawCashTime());
			holder.price.setText(returnMyMoney.getAmount() + "元");
			holder.state.setText(returnMyMoney.getStatus());
			return convertView;
		}

		@Override
		public int getCount() {
			return mymoney.size();
		}
	}

	/**
	 * Caches the four row TextViews in the row view's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView account, time, price, state;
	}

}
