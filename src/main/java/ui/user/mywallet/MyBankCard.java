/*
 * Shows the user's bank cards in a pull-to-refresh list and lets the user add or unbind cards.
 * Shortly after each start, initDate shows prog, clears the list and sends request code 1013 for
 * the first page of up to 15 cards. A zero-code reply is parsed with Gson into mybankcard, which
 * MyAdapter reads to draw masked card numbers. Long-pressing a row asks for confirmation and calls
 * deleteDate, which sends request code 1030 and removes the card locally when the code is zero.
 * When started with the extra mark set to balance, tapping a card passes its number to Balance and
 * closes this screen.
 */
package ui.user.mywallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.ReturnMybankcard;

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
 * 我的钱袋->我的银行卡页面类
 * 
 */
public class MyBankCard extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	/**
	 * Backs the adapter: getCount and getView read this field on each call, so initDate may
	 * replace the whole list and notifyDataSetChanged is enough to show the new one.
	 */
	private ArrayList<ReturnMybankcard> mybankcard = new ArrayList<ReturnMybankcard>();
	private CustomDialogOblique.Builder builder;
	/**
	 * Shared by initDate and deleteDate; each call overwrites it with its own encoded request just
	 * before sending.
	 */
	private String requestJson = null;
	private Gson gson;
	private MyAdapter adapter;
	private XListView mListView;
	private View parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		builder = new CustomDialogOblique.Builder(this);
		gson =new Gson();
		initTitleBar();// 初始化标题栏
		initView();// 初始化界面
	}

	@Override
	protected void onStart() {
		// Posting on the list view runs prog.show and the request after onStart returns, about one
		// millisecond later on the UI thread; since this runs on every start, coming back from
		// Addcard reloads the list.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				prog.show(parent);
				initDate();
			}
			},1 );
		super.onStart();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		parent= findViewById(com.example.sharedpraking.R.id.layout_mybankcard);
		mListView = (XListView) findViewById(com.example.sharedpraking.R.id.xListView1);
        // Load-more is switched off and onLoadMore is empty, so only the first page requested by
        // initDate is ever shown.
        mListView.setPullLoadEnable(false);
        
        // The add-card row is a footer rather than a data item, so it stays below the cards and
        // its clicks reach onClick through layout_addbankcard.
        View v= getLayoutInflater().inflate(com.example.sharedpraking.R.layout.mycar_foot, null);
        LinearLayout linearLayout =(LinearLayout) v.findViewById(com.example.sharedpraking.R.id.layout_addbankcard);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.setOnClickListener(this);
        mListView.addFooterView(v);
        
        adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String str = getIntent().getStringExtra("mark");
				if("balance".equals(str)){
					Intent intent = new Intent(MyBankCard.this,Balance.class);
					// The listener position is one higher than the mybankcard index, so position 1
					// reads index 0; the long-press handler applies the same offset before
					// deleteDate.
					String cardNo =mybankcard.get(position-1).getCardNo();
					intent.putExtra("cardNo", cardNo);
					startActivity(intent);
					finish();
				}
			}
		});
		
		//长按
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				try {
					// The one builder is reused, so each long press sets its title and buttons
					// again before creating a new dialog; here the negative button confirms the
					// unbinding and the positive one only closes the dialog.
					builder.setTitle("是否解绑银行卡")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									deleteDate(position-1);
									dialog.dismiss();
								}
							})
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} catch (Exception e) {
				}
				return true;
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		tv_title.setText("我的银行卡");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
	}

	/**
	 * 按钮点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.layout_addbankcard:
			startActivity(new Intent(this,Addcard.class));
			break;
		}
	}
	
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // onRefresh calls this right after initDate sends its request, so the refresh indicator
        // stops before the reply arrives.
        mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Waits two seconds before reloading; prog is not shown on this path, but initDate still
		// dismisses it on every outcome.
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
		
	}
	
	/**
	 * Takes an index into mybankcard that the caller has already adjusted; the card is read now,
	 * while removing it from the list waits for the reply.
	 */
	private void deleteDate(final int position){
		ReturnMybankcard returnMybankcard =mybankcard.get(position);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("cardNo", returnMybankcard.getCardNo());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1030");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int completeSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String result) {
					if(result == null){
						ToastUtils.show(MyBankCard.this, "请连接网络");
					}else{
						Log.e("Response", result);
						String[] split = result.split("fen-ge-fu");
						if(split !=null && split.length>1){
							ToastUtils.show(MyBankCard.this, "服务器维护中");
						}else{
							try {
								String jsonStr = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(jsonStr);
								String code = jsonObject.getString("code");//响应码
								String message = jsonObject.getString("message");//响应码说明
								// The code is read as a string here, so a numeric 0 from the
								// server compares equal to "0"; on any other code the card stays
								// and no message is shown, though the adapter is still refreshed.
								if("0".equals(code)){
									ToastUtils.show(MyBankCard.this,message);
									mybankcard.remove(position);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params,listener);
		}else{
			ToastUtils.show(this, "请连接网络。");
		}
	}
	
	private void initDate() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());// 手机号
			jsonObject.put("pageNum", "1");// 页数
			jsonObject.put("numPerPage", "15");// 一页多少条
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			// The list is emptied only when a request will actually be sent, so when offline the
			// cards already shown stay.
			mybankcard.clear();
			adapter.notifyDataSetChanged();

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1013");// 查询银行卡
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int completeSize, int totalSize) {
				}

				@Override
				public void onFinish(String result) {
					if(result == null){
						ToastUtils.show(MyBankCard.this, "请连接网络");
						prog.dismiss();
					}else{
						Log.e("Response", result);
						String[] split = result.split("fen-ge-fu");
						// A reply that the marker splits into more than one piece is treated as a
						// maintenance notice, not as Base64 data.
						if(split !=null && split.length>1){
							ToastUtils.show(MyBankCard.this, "服务器维护中");
							prog.dismiss();
						}else{
							try {
								String jsonStr = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(jsonStr);
								if(jsonObject.getInt("code")==0){
									Object object = jsonObject.get("object");
									// Replaces the list object rather than filling it. A non-zero
									// code leaves the list empty from the earlier clear, and a
									// parse failure is swallowed with the same result; prog is
									// dismissed afterwards in every case.
									mybankcard=gson.fromJson(object.toString(),
											new TypeToken<List<ReturnMybankcard>>() {
											}.getType());
									Log.e("mybankcard", mybankcard.toString());
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params,listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}

	class MyAdapter extends MyBaseAdapter {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no view is handed back for reuse; the ViewHolder stored
			// as its tag saves repeating the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(com.example.sharedpraking.R.layout.mycar_item,null);
				holder.num = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.mycar_tv_num);
				holder.carNum = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.mycar_tv_carnum);
				holder.parkNum = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.mycar_tv_parknum);
				holder.park = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.mycar_tv_park);
				holder.img = (ImageView) convertView.findViewById(com.example.sharedpraking.R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				ReturnMybankcard returnMybankcard =mybankcard.get(position);
				// The mycar_item layout has more fields than a card needs, so the image and the
				// two park fields are hidden and only the row number and the masked card number
				// are filled.
				holder.img.setVisibility(View.GONE);
				holder.parkNum.setVisibility(View.GONE);
				holder.park.setVisibility(View.GONE);
				holder.num.setText((position + 1) + ".");			
				
				// Masks the number as its first four characters, eleven stars and its last four,
				// so 1234567890123456 becomes 1234***********3456; a number shorter than four
				// characters throws, and the catch returns the row with its card text left as it
				// was.
				int length = returnMybankcard.getCardNo().length();
				// 只显示卡号前四位和后四位，中间以固定长度的星号遮盖
				String str ="***********";
				
				String bankCard=returnMybankcard.getCardNo().substring(0, 4);
				bankCard +=str;
				bankCard +=returnMybankcard.getCardNo().substring(length-4, length);
				
				holder.carNum.setText(bankCard);
			} catch (Exception e) {
			}

			return convertView;
		}

		/**
		 * Counts only cards; the footer added in initView is not part of this count.
		 */
		public int getCount() {
			return mybankcard.size();
		}
	}
	/**
	 * Caches one row's views; getView only hides parkNum, park and img and never fills them.
	 */
	public class ViewHolder {
		TextView num, carNum, parkNum, park;
		ImageView img;
	}
}
