/*
 * Shows the account's income and expenditure records in a paged pull-to-refresh list with two
 * tabs. initDate sends request code 1046 for one page of 15 rows. Each reply holds both an income
 * and an expenditure array; these are appended to list_Income and list_Spending, and the list for
 * the current type is copied into the adapter. onStart and onRefresh set page to 1, which clears
 * the accumulated lists, and onLoadMore increments page. The tab clicks switch type, trim the
 * chosen list back to its first page and reset page.
 */
package ui.user.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.ReturnIncomeSpend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

public class Shouzhirecord extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private Gson gson;
	private XListView mListView;
	private MyAdapter adapter;
	private View left, right;
	/**
	 * income and spending hold only the last page received, while the list_ fields accumulate
	 * every page loaded since page 1.
	 */
	private ArrayList<ReturnIncomeSpend> income = new ArrayList<ReturnIncomeSpend>();
	private ArrayList<ReturnIncomeSpend> list_Income = new ArrayList<ReturnIncomeSpend>();// 已加载的全部收入数据

	private ArrayList<ReturnIncomeSpend> spending = new ArrayList<ReturnIncomeSpend>();
	private ArrayList<ReturnIncomeSpend> list_Spending = new ArrayList<ReturnIncomeSpend>();// 已加载的全部支出数据

	/**
	 * 0 shows income and 1 shows expenditure; the value chooses which accumulated list feeds the
	 * adapter.
	 */
	private int type = 0;// 类型，默认收入
	/**
	 * One-based page number sent as pageNum; when it is 1, initDate clears both accumulated lists
	 * before requesting.
	 */
	private int page = 1;// 页数
	private int size = 0;

	private View parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shouzhirecord);

		gson = new Gson();
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {

		// Every start reloads page 1 of the current tab, shown after the progress view appears.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				prog.show(parent);
				initDate(type);
			}
		}, 1);
		super.onStart();
	}

	/**
	 * The type parameter shadows the field with the value captured when the request starts.
	 */
	private void initDate(final int type) {

		String requestJson = null;
		try {
			JSONObject object = new JSONObject();
			String phone = getPhone();

			object.put("mobile", phone);
			object.put("pageNum", page + "");
			object.put("numPerPage", "15");
			requestJson = BASE64Util.encryptBASE64(object.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}

		// 网络判断
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		} else { // 有网络，联网请求服务器
			// The lists are cleared only when online, so an offline refresh keeps the rows already
			// shown.
			if (page == 1) {
				list_Income.clear();
				list_Spending.clear();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1046");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int bytePerSecond, int totalBytes) {

				}

				@Override
				public void onFinish(String response) {
					// 数据返回
					if (null == response) {
						ToastUtils.show(Shouzhirecord.this, "请连接网络");
						prog.dismiss();
					} else {
						Log.e("Response", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Shouzhirecord.this, "服务器维护中");
							prog.dismiss();
						} else {
							String returnJson = null;

							try {
								returnJson = BASE64Util.decryptBASE64(response);

								Log.e("returnJson", returnJson);

								JSONObject jsonObject = new JSONObject(
										returnJson);

								// get throws if a key is missing; the catch below then shows the
								// no-more-data toast.
								Object object = jsonObject.get("income");

								income = gson
										.fromJson(
												object.toString(),
												new TypeToken<List<ReturnIncomeSpend>>() {
												}.getType());

								list_Income.addAll(income);

								object = jsonObject.get("expenditure");

								spending = gson
										.fromJson(
												object.toString(),
												new TypeToken<List<ReturnIncomeSpend>>() {
												}.getType());
								list_Spending.addAll(spending);

								// An empty page returns early with a toast. The adapter keeps its
								// previous rows, and the progress view is dismissed here because
								// the return skips the dismiss at the end.
								if (type == 1) {

									if (spending.size() == 0) {
										ToastUtils.show(Shouzhirecord.this,
												"已经没有数据了。");
										prog.dismiss();
										return;
									}
									adapter.setlistdata(list_Spending);
								} else {
									if (income.size() == 0) {
										ToastUtils.show(Shouzhirecord.this,
												"已经没有数据了。");
										prog.dismiss();
										return;
									}
									adapter.setlistdata(list_Income);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {

								ToastUtils.show(Shouzhirecord.this, "已经没有数据了。");

							}
							prog.dismiss();

						}

					}

				}

			};
			SharedPrakingApplication.requeste.startGetRequest("http://api.example/pAppServlet", params,
					listener);

		}
		// Runs as soon as the request is queued, or after the offline toast, so the list's refresh
		// and load-more indicators stop without waiting for the reply.
		onLoad();
	}

	private void initView() {
		parent = findViewById(R.id.layout_shouzhirecord);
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
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("收支明细");
		findViewById(R.id.btn_left).setOnClickListener(this);

		// 点击后列表回到顶部
		findViewById(R.id.include1).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean flag = false;
		switch (v.getId()) {
		case R.id.include1:// 回到列表顶部
			mListView.setSelection(0);
			break;
		case R.id.layout_left:

			type = 0;
			page = 1;

			left.setSelected(true);
			right.setSelected(false);

			size = list_Income.size();

			// Trims back to one page. With 40 rows, index 15 is removed for i = 15 to 39, which is
			// 25 removals and leaves the first 15. That matches page 1, so the next load-more
			// fetches page 2.
			if (size > 15) {
				for (int i = 0; i < size; i++) {
					if (i >= 15) {
						list_Income.remove(15);
					}
				}
			}

			adapter.setlistdata(list_Income);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			break;
		case R.id.layout_right:

			type = 1;
			page = 1;

			right.setSelected(true);
			left.setSelected(false);

			size = list_Spending.size();
			if (size > 15) {
				for (int i = 0; i < size; i++) {
					if (i >= 15) {
						list_Spending.remove(15);
					}
				}
			}

			adapter.setlistdata(list_Spending);
			adapter.notifyDataSetChanged();

			mListView.setSelection(0);

			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
		if (flag) {
			startActivity(intent);
		}
	}

	/**
	 * 刷新结束
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 of the current tab two seconds after the pull.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;

				initDate(type);

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {

		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// page is incremented before the request, and it stays incremented even if that
				// page comes back empty.
				page++;

				initDate(type);

			}
		}, 2000);

	}

	/**
	 * setlistdata copies the rows into the adapter's own list, so later changes to the accumulated
	 * lists show only after the next setlistdata and notifyDataSetChanged.
	 */
	class MyAdapter extends MyBaseAdapter {
		private ArrayList<ReturnIncomeSpend> mymoney = new ArrayList<ReturnIncomeSpend>();

		public void setlistdata(ArrayList<ReturnIncomeSpend> mymoney) {
			this.mymoney.clear();
			this.mymoney.addAll(mymoney);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the first row is disabled, which is why areAllItemsEnabled returns false.
			if (position == 0) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and its tagged ViewHolder instead of inflating and
			// looking up the views again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.income_spending_item, null);

				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.price = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReturnIncomeSpend returnMyMoney = mymoney.get(position);

			holder.time.setText(returnMyMoney.getIncomeTime());
			holder.price.setText(returnMyMoney.getAmount() + "元");
			return convertView;
		}

		@Override
		public int getCount() {
			return mymoney.size();
		}
	}

	public class ViewHolder {
		TextView time;
		TextView price;
	}

}
