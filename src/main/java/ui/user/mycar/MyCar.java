/*
 * Shows the car plate numbers registered to the phone number from getPhone in a pull-to-refresh
 * list, and lets the user pick, delete or add a car. initDate sends request code 1010 and refills
 * carNum, which MyAdapter renders. deleteCarNo sends request code 1048 and removes the plate
 * locally only when the reply code is "0". Both requests send Base64-encoded JSON and decode a
 * Base64 reply; a null reply is treated as no network, and a reply containing "fen-ge-fu" as
 * server maintenance. When started with the extra mark "Loacal", tapping a car returns its plate
 * to the caller.
 */
package ui.user.mycar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;
import util.listview.XListView;

public class MyCar extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Reused for every delete confirmation; its title and buttons are overwritten on each long
	 * press.
	 */
	private CustomDialogOblique.Builder builder;
	/**
	 * Plate numbers in server order; the adapter reads this list directly, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<String> carNum=new ArrayList<String>();
	private XListView mListView;
	private MyAdapter adapter;
	private View parent;
	/**
	 * Base64 payload of the most recent request, overwritten by each initDate and deleteCarNo call
	 * before it is sent.
	 */
	private String requestJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		 builder = new CustomDialogOblique.Builder(this);
		 initTitleBar();
		 initView();
	}
	@Override
	protected void onStart() {
		// Posting the work lets onStart finish before the progress popup is shown over parent;
		// since this runs on every start, returning from AddCar reloads the list.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				prog.show(parent);
				initDate();
			}
		}, 1l);
		super.onStart();
	}
	private void initView() {
		parent = findViewById(R.id.layout_mycar);
		mListView=(XListView) findViewById(R.id.xListView1);
		 // Only one page is ever requested, so load-more stays off and onLoadMore is empty.
		 mListView.setPullLoadEnable(false);
		 // The footer is the add-car row and sits at list position carNum.size()+1, which the
		 // click handler relies on.
		 View footView=getLayoutInflater().inflate(R.layout.mycar_foot, null);
		 footView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		 mListView.addFooterView(footView);
		 adapter=new MyAdapter();
		 mListView.setAdapter(adapter);
		 mListView.setXListViewListener(this);
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String mark=getIntent().getStringExtra("mark");
				// List positions are one ahead of carNum indexes, so position 1 is carNum[0]; with
				// three cars, positions 1 to 3 are cars and position 4 is the footer.
				if(position<=carNum.size()){
					if("Loacal".equals(mark)){
						Intent intent = new Intent();
						intent.putExtra("result", carNum.get(position-1));
						// Result code 0 equals RESULT_CANCELED, so the caller has to look for the
						// "result" extra rather than checking for RESULT_OK.
						setResult(0, intent);
						finish();
					}
				}else if(position==carNum.size()+1){
					// the footer row after the last car opens the add-car screen
					Intent intent= new Intent(MyCar.this, AddCar.class);
					// The add-car screen receives an empty string for every extra here.
					intent.putExtra("title", "");
					intent.putExtra("orderNo", "");
					intent.putExtra("rqCode", "");
					intent.putExtra("plCode", "");
					intent.putExtra("carId", "");
					startActivity(intent);
				}
			}
		});
		 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// Long-pressing the footer makes this index equal carNum.size(), so get
					// throws, the empty catch swallows it and no dialog appears; returning true
					// still consumes the press.
					final String carNo = carNum.get(position-1);
					// The button labelled 确定 is set as the negative button and performs the
					// delete, while 取消 is the positive button and only closes the dialog.
					builder.setTitle("是否删除"+"\t"+carNo+"\t"+"车牌号")
					.setNegativeButton("确定",
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							deleteCarNo(position - 1);
							dialog.dismiss();
						}
					})
					.setPositiveButton("取消",
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});	
					builder.create().show();
				} catch (Exception e) {}
				return true;
			}
		});
	}
	private void initTitleBar() {
		((TextView)findViewById(R.id.tv_title)).setText("我的车辆");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.include1).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include1:
			// Tapping the title area scrolls the list back to its first row.
			mListView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// After a two-second pause the list is requested again; onLoad stops the refresh indicator
		// as soon as the request is started, not when the reply arrives.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				initDate();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {}
	class MyAdapter extends MyBaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView= getLayoutInflater().inflate(R.layout.mycar_item, null);
				holder.num=(TextView) convertView.findViewById(R.id.mycar_tv_num);
				holder.carNum=(TextView) convertView.findViewById(R.id.mycar_tv_carnum);
				holder.right=(ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.right.setVisibility(View.GONE);
			// Row numbers start at 1, so position 0 shows "1.".
			holder.num.setText(position+1+".");
			String str=carNum.get(position);
			holder.carNum.setText(str.substring(0,2)+"　"+str.substring(2,str.length()));
			return convertView;
		}
		@Override
		public int getCount() {
			return carNum.size();
		}
	}
	/**
	 * Cached on the recycled convertView, so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder{
		TextView num;
		TextView carNum;
		ImageView right;
	}
	/**
	 * pos is the carNum index captured when the dialog was shown; the plate is read from it before
	 * the request and removed at the same index on success.
	 */
	private void deleteCarNo(final int pos){
		String carNo = carNum.get(pos);
		try {
			JSONObject js=new JSONObject();
			js.put("mobile", getPhone());
			js.put("carNo", carNo);
			requestJson =BASE64Util.encryptBASE64(js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params=new HashMap<String, String>();
			params.put("requestCode", "1048");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int size, int allSize) {}
				@Override
				public void onFinish(String result) {
					if(result==null){
						ToastUtils.show(MyCar.this, "请连接网络");
					}else{
						Log.e("Response", result);
						String str[]=result.split("fen-ge-fu");
						if(str!=null && str.length>1){
							ToastUtils.show(MyCar.this, "服务器维护中");
						}else{
							try {
								String string=BASE64Util.decryptBASE64(result);
								JSONObject jso=new JSONObject(string);
								Log.e("base64", jso.toString());
								String code=jso.getString("code");
								String message=jso.getString("message");
								// Only code "0" removes the plate, but the server's message is
								// shown and the list is redrawn for every reply that parses.
								if("0".equals(code)){
									carNum.remove(pos);
								}
								ToastUtils.show(MyCar.this, message);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								ToastUtils.show(MyCar.this, "暂时没有数据。");
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(this, "请连接网络。");
		}
		prog.dismiss();
	}
	private void initDate(){
		try {
			JSONObject js=new JSONObject();
			js.put("mobile", getPhone());
			// Only the first page of 25 cars is ever requested.
			js.put("pageNum", "1");
			js.put("numPerPage", "25");//数量
			requestJson =BASE64Util.encryptBASE64(js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params=new HashMap<String, String>();
			params.put("requestCode", "1010");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int size, int allSize) {}
				@Override
				public void onFinish(String result) {
					if(result==null){
						ToastUtils.show(MyCar.this, "请连接网络");
						prog.dismiss();
					}else{
						Log.e("Response", result);
						// A reply that the literal "fen-ge-fu" splits into more than one part is
						// read as a maintenance notice instead of Base64 data.
						String str[]=result.split("fen-ge-fu");
						if(str!=null && str.length>1){
							ToastUtils.show(MyCar.this, "服务器维护中");
							prog.dismiss();
						}else{
							try {
								String json=BASE64Util.decryptBASE64(result);
								JSONObject jso=new JSONObject(json);
								JSONArray ar=jso.getJSONArray("object");
								// The clear happens only after the "object" array is found, so a
								// reply without it leaves the previous plates on screen.
								carNum.clear();
								for(int i=0;i<ar.length();i++){
									String carno=ar.getJSONObject(i).getString("carNo");
									carNum.add(carno);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								ToastUtils.show(MyCar.this, "暂时没有数据。");
							}
							// The progress popup is dismissed here whether or not parsing
							// succeeded.
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
		
	}
}
