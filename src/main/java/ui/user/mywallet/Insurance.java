/*
 * Shows the user's insurance products in a pull-to-refresh XListView. Each onStart posts a task
 * that shows the progress indicator prog over the layout and sends request 1018 for page 1 at 15
 * items per page. The reply is Base64-decoded and its "object" field looked up, and prog is
 * dismissed on every outcome. The adapter reports one row inflated from insurance_item, so what is
 * shown does not come from the response. Refresh and load-more only stop their indicators after
 * two seconds and toast.
 */
package ui.user.mywallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

public class Insurance extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView mListView;
	private MyAdapter adapter;
	private Gson gson;
	/**
	 * Sent as the pageNum string, so 1 becomes "1".
	 */
	private int page = 1;
	private String requestJson;
	/**
	 * The root layout view, used as the anchor when prog is shown.
	 */
	private View parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		gson = new Gson();
		initTitleBar();
		initView();
	}
	@Override
	protected void onStart() {
		// The posted runnable runs on the UI thread after onStart returns. It runs again on every
		// onStart, so returning to the screen requests the data again.
		mListView.postDelayed(new Runnable() {
			public void run(){
				prog.show(parent);
				initDate();
			}
		},1);
		super.onStart();
	}
	private void initView() {
		parent = findViewById(com.example.sharedpraking.R.id.layout_insurance);
		mListView = (XListView) findViewById(com.example.sharedpraking.R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		tv_title.setText("我的保险产品");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.include1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.include1:
			// Tapping the include1 view scrolls the list back to its first row.
			mListView.setSelection(0);
			break;
		}
	}
	private void onLoad() {
		// Both indicators are stopped because onLoad is shared by refresh and load-more, and
		// either one may be active.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// No request is made here; the two-second delay only keeps the pull header visible before
		// it is reset.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				ToastUtils.show(Insurance.this, "已经没有数据了。");
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				ToastUtils.show(Insurance.this, "已经没有数据了。");
			}
		}, 2000);
	}
	/**
	 * Builds the mobile, pageNum and numPerPage body, Base64-encodes it into requestJson, and
	 * sends it with code 1018 if the device is online.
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
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1018");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int current, int max) {
					
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Insurance.this, "请连接网络");
						prog.dismiss();
					} else {
						Log.e("Response", response);
						// A separator in the response means the server is under maintenance
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(Insurance.this, "服务器维护中");
							prog.dismiss();
						} else {

							try {
								String returnJson = BASE64Util.decryptBASE64(response);
								Log.e("returnJson", returnJson);

								JSONObject jsonObject = new JSONObject(returnJson);
								// JSONObject.get throws if "object" is absent, so a reply without
								// it goes to the catch and shows the no-data toast.
								jsonObject.get("object");
								
							} catch (Exception e) {
								ToastUtils.show(Insurance.this, "已经没有数据了。");
							}
							// The indicator is dismissed after either the parse or the catch, so a
							// failed parse cannot leave it on screen.
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet",
					params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}
	class MyAdapter extends MyBaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no convertView to recycle. A recycled row
			// gets its holder back from the tag, and none of the holder's views are set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(com.example.sharedpraking.R.layout.insurance_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// One row is always reported, whatever the response contains.
			return 1;
		}
	}

	public class ViewHolder {
		ImageView img_title;
		TextView title;
		TextView content;
		ImageView img_content;
	}
}
