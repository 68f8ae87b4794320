/*
 * Shows the user's recharge records in a paged, pull-to-refresh list. A long press deletes a
 * record, and a tap pays for an unpaid one. Every server call builds a JSON object, Base64-encodes
 * it with BASE64Util, and sends it with a numeric requestCode to the same servlet. The Base64
 * reply is then decoded, except that a reply containing "fen-ge-fu" is shown as server
 * maintenance. A tap starts the UnionPay plugin for payType "1" or WeChat Pay for payType "2". A
 * UnionPay result returns through onActivityResult, which reports it using the orderNo saved at
 * tap time.
 */
package ui.user.mywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import dao.ReturnInOutMoney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.listview.XListView;

/**
 * Acts as its own listener for title-bar clicks and for XListView refresh and load-more events.
 */
public class Chongzrecord extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Holds only the page parsed from the latest reply; its rows are then appended to
	 * list_MyCharge.
	 */
	private ArrayList<ReturnInOutMoney> myCharge = new ArrayList<ReturnInOutMoney>();
	/**
	 * Backs MyAdapter. The click handlers subtract one from the list-view position to index it, so
	 * position 1 is treated as the first record.
	 */
	private ArrayList<ReturnInOutMoney> list_MyCharge = new ArrayList<ReturnInOutMoney>();
	private ProgressDialog popup_Dialog;
	private PayReq req;
	/**
	 * Created with a null app id; sendPayReq registers the id taken from the prepay reply before
	 * each send.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * The 1-based pageNum sent by initDate. It is reset to 1 on start and refresh, incremented on
	 * load-more, and set to 0 by a successful delete.
	 */
	private int page=1;
	/**
	 * Shared by deleteRecord and initOrderDate; initDate and initMoneyDate declare their own local
	 * requestJson instead.
	 */
	private String requestJson = null;
	private Gson gson;
	private CustomDialogOblique.Builder builder;
	private View parent;
	private String orderNo;
	public static final String LOG_TAG = "PayDemo";
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;
    Map<String,String> resultunifiedorder;
	/**
	 * Passed unchanged as the last argument to UPPayAssistEx.startPayByJAR in initOrderDate.
	 */
	private String mMode = "00";
	/**
	 * Receives the UnionPay plugin result. "success" reports backCode 1 and "fail" reports
	 * backCode 2 via initMoneyDate, while "cancel" reports nothing. A dialog with the message
	 * follows in each case; a value matching none of the three shows an empty message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String result = data.getExtras().getString("pay_result");
		if (result.equalsIgnoreCase("success")) {
			// 结果result表明用户已经在应用内完成支付
			msg = "支付成功！";
			initMoneyDate(1);
		} else if (result.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			initMoneyDate(2);
		} else if (result.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}
	/**
	 * Creates builder, req and gson before initView, whose handlers use them; the list itself is
	 * loaded in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzrecord);
		builder = new CustomDialogOblique.Builder(this);
		req = new PayReq();
		gson = new Gson();
		initTitleBar();
		initView();
	}
	
	@Override
	protected void onStart() {
		// The 1 ms post runs the first-page load after onStart returns, on every start, so coming
		// back from a payment screen reloads page 1. initDate dismisses prog on each of its reply
		// branches.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				prog.show(parent);
				initDate();
			}
		}, 1);
		super.onStart();
		
	}

	private void initView() {
		parent = findViewById(com.example.sharedpraking.R.id.layout_chongzrecord);
		mListView = (XListView) findViewById(com.example.sharedpraking.R.id.xListView1);
		// Enables the footer so scrolling to the end calls onLoadMore.
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				initOrderDate(position-1);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// The shared builder is reused on each long press. Its negative button, labeled
				// confirm, performs the delete; the positive one, labeled cancel, only dismisses.
				builder.setTitle("是否删除该充值记录？").setNegativeButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The record id is read when confirm is pressed, using the
								// position captured at the long press.
								deleteRecord(position-1,list_MyCharge.get(position-1).getId());
								dialog.dismiss();
							}

						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				// consume the long press so the item click does not start a payment as well
				return true;
			}
		});
	}
	private void initTitleBar() {
		((TextView)findViewById(com.example.sharedpraking.R.id.tv_title)).setText("充值记录");
		// btn_left closes the screen, and a click on include1 scrolls the list back to the top.
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.include1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.include1:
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
	 * Reads list_MyCharge directly, so every change to that list is followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends MyBaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						com.example.sharedpraking.R.layout.chongzhi_item, null);
				holder.time = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.chongzhi_time);
				holder.source = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.chongzhi_source);
				holder.price = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.chongzhi_price);
				holder.state = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.chongzhi_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This position is the adapter's own index into list_MyCharge, with no offset applied.
			ReturnInOutMoney returnMyMoney = list_MyCharge.get(position);
			holder.time.setText(returnMyMoney.getRechargeTime());
			holder.source.setText(returnMyMoney.getPayTypeName());
			holder.price.setText(returnMyMoney.getAmount()+"元");
			holder.state.setText(returnMyMoney.getStatus());
			return convertView;
		}
		@Override
		public int getCount() {
			return list_MyCharge.size();
		}
	}
	public class ViewHolder {
		TextView time;
		TextView source;
		TextView price;
		TextView state;
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and stamps the refresh time as "just
	 * now". initDate calls it right after handing its request to startGetRequest, not from the
	 * reply.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// Waits 2 seconds, then reloads from page 1, and initDate clears the list when page is 1.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				initDate();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Page is advanced before the fetch and not rolled back if that page comes back
				// empty. For example, an empty page 3 leaves page at 3, so the next load-more asks
				// for 4.
				page++;
				initDate();
			}
		}, 2000);
	}
	/**
	 * Sends requestCode 1064 with the record id. On code "0" it removes the row at position and
	 * shows the server's message; a reply that fails to decode or parse shows the "no data" toast.
	 */
	private void deleteRecord(final int position, String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(this)) {
			Map<String,String> params=new HashMap<String, String>();
			params.put("requestCode", "1064");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int progress, int all) {
				}
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Chongzrecord.this, "请连接网络");  
					}else{
						Log.e("Response", response);
						// A reply that contains the marker splits into more than one part and is
						// treated as maintenance. Otherwise the whole reply is parsed as
						// Base64-encoded JSON.
						String[] split = response.split("fen-ge-fu");
						if ((split != null)&&split.length>1) {
							ToastUtils.show(Chongzrecord.this, "服务器维护中"); 
						}else{
							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								Log.e("base64", jsonObject.toString());
								String code = jsonObject.getString("code");
								String message = jsonObject.getString("message");
								if ("0".equals(code)) {
									// With page at 0, the next load-more increments it to 1, which
									// clears the list and reloads the first page.
									page=0;
									list_MyCharge.remove(position);
									adapter.notifyDataSetChanged();
								}
								ToastUtils.show(Chongzrecord.this, message);								
							} catch (Exception e) {
								ToastUtils.show(Chongzrecord.this, "暂时没有数据。"); 
							} 
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(Chongzrecord.this, "请连接网络。"); 
		}
	}

	/**
	 * Records whose status is the paid or the expired text only show a toast. Any other status
	 * fetches prepay data with requestCode 1051, sending the record's orderNo and payType.
	 */
	private void initOrderDate(int position) {
		final ReturnInOutMoney returnMyMoney = list_MyCharge.get(position);
		if("已支付".equals(returnMyMoney.getStatus())){
			ToastUtils.show(Chongzrecord.this, "此订单已支付过，无需重复支付。");
		}else if("已失效".equals(returnMyMoney.getStatus())){
			ToastUtils.show(Chongzrecord.this, "此订单已失效，请重新充值。");			
		}else{
			// remembered so the payment result can be reported for this order
			orderNo = returnMyMoney.getOrderNo();
			// This dialog is dismissed on each failure branch and before UnionPay starts. For
			// WeChat it is dismissed 1.5 s after sendPayReq.
			popup_Dialog = ProgressDialog.show(Chongzrecord.this, getString(R.string.app_tip),
							 getString(R.string.getting_prepayid));
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderNo", returnMyMoney.getOrderNo());
				jsonObject.put("payType", returnMyMoney.getPayType());
				requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (NetUtils.isNetConnected(this)) {
				Map<String,String> params=new HashMap<String, String>();
				params.put("requestCode", "1051");
				params.put("requestJSON", requestJson);
				HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
					@Override
					public void onProgressing(int progress, int all) {
					}
					@Override
					public void onFinish(String response) {
						if (response == null) {
							ToastUtils.show(Chongzrecord.this, "请连接网络");  
							popup_Dialog.dismiss();
						}else{
							Log.e("Response", response);
							String[] split = response.split("fen-ge-fu");
							if ((split != null)&&split.length>1) {
								ToastUtils.show(Chongzrecord.this, "服务器维护中"); 
								popup_Dialog.dismiss();
							}else{
								try {
									String decoded = BASE64Util.decryptBASE64(response);
									Log.e("returnJson", decoded);
									JSONObject jsonObject = new JSONObject(decoded);
									String code = jsonObject.getString("code");
									if ("0".equals(code)) {
										JSONObject json = jsonObject.getJSONObject("object");
										// For payType "1", the reply object's "tn" is handed to
										// the UnionPay plugin, and an empty tn shows an error
										// dialog instead.
										if("1".equals(returnMyMoney.getPayType())){
											String qyOrderNO = json.getString("tn");
											Log.e("qyOrderNO0000000000", qyOrderNO);
											if (qyOrderNO == null || qyOrderNO.length() == 0) {
												popup_Dialog.dismiss();
												AlertDialog.Builder builder = new AlertDialog.Builder(Chongzrecord.this);
												builder.setTitle("错误提示");
												builder.setMessage("网络连接失败,请重试!");
												builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												builder.create().show();
											} else {
												/*************************************************	
												 * 通过银联工具类启动支付插件
												 ************************************************/
												// mMode参数解释：
												// 0 - 启动银联正式环境
												// 1 - 连接银联测试环境
												popup_Dialog.dismiss();
												// Launches the plugin's PayActivity with the tn and
												// mMode; its outcome comes back in onActivityResult
												// as the "pay_result" extra.
												UPPayAssistEx.startPayByJAR(Chongzrecord.this, PayActivity.class, null, null,
														qyOrderNO, mMode);
											}
										}else if("2".equals(returnMyMoney.getPayType())){
											// For payType "2", every field is read with getString,
											// so a missing field throws JSONException and the
											// catch below dismisses the dialog.
											String appid = json.getString("appid");
											String partnerid = json.getString("partnerid");
											String prepayid = json.getString("prepayid");
											String noncestr = json.getString("noncestr");
											Log.e("noncestr", noncestr);
											String timeStamp = json.getString("timeStamp");
											String sign = json.getString("sign");
											Map<String,String> params=new HashMap<String, String>();
											params.put("noncestr", noncestr);
											String amount = returnMyMoney.getAmount();
											// Drops the last three characters of the amount before
											// storing it with noncestr in the "parkinglogin"
											// preferences. For example, "50.00" is stored as "50".
											params.put("money", amount.substring(0, amount.length()-3));
											SharePerefenceUtils.saveBySp(Chongzrecord.this,"parkinglogin", params);
											req.appId = appid;//应用ID
											req.partnerId = partnerid;//商户号
											req.prepayId = prepayid;//预支付交易会话ID
											// The package value is the fixed string "Sign=WXPay";
											// the other PayReq fields are copied from the prepay
											// reply.
											req.packageValue = "Sign=WXPay";
											req.nonceStr = noncestr;//随机字符串
											req.timeStamp = timeStamp;//时间戳
											req.sign = sign;//签名
											sendPayReq(appid);
										}
									}else {
										String  message = jsonObject.getString("message");
										ToastUtils.show(Chongzrecord.this, message);
										popup_Dialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									popup_Dialog.dismiss();
								} 
							}
						}
					}
				};
				SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
			}else{
				ToastUtils.show(Chongzrecord.this, "请连接网络。"); 
				popup_Dialog.dismiss();
			}
		}
	}
	
	/**
	 * Requests one page of 15 records with requestCode 1044, using the mobile number from
	 * getPhone. When page is 1 and the network is up, the list is cleared before the request is
	 * sent, so it stays empty until the reply arrives.
	 */
	private void initDate() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("pageNum", page+"");
			jsonObject.put("numPerPage", "15");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(this)) {
			if (page==1) {
				list_MyCharge.clear();
			}
			Map<String,String> params=new HashMap<String, String>();
			params.put("requestCode", "1044");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int progress, int all) {
				}
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Chongzrecord.this, "请连接网络");  
						prog.dismiss();
					}else{
						String[] split = response.split("fen-ge-fu");
						if ((split != null)&&split.length>1) {
							ToastUtils.show(Chongzrecord.this, "服务器维护中"); 
							prog.dismiss();
						}else{
							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								String code = jsonObject.getString("code");
								if ("0".equals(code)) {
									Object object = jsonObject.get("object");
									// Gson converts the "object" value's JSON text into a list of
									// ReturnInOutMoney rows.
									myCharge = gson.fromJson(
											object.toString(), new TypeToken<List<ReturnInOutMoney>>() {}.getType());								
									// An empty page shows the "no more data" toast and leaves the
									// current rows in place.
									if (myCharge.size() == 0) {
										ToastUtils.show(Chongzrecord.this, "已经没有数据了。"); 
										prog.dismiss();
										return;
									}
									list_MyCharge.addAll(myCharge);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							} 
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(Chongzrecord.this, "请连接网络。"); 
			prog.dismiss();
		}
		onLoad();
	}
	
	/**
	 * Reports the UnionPay outcome for the saved orderNo with requestCode 1050, sending backCode
	 * (1 success, 2 failure) and orderType "1".
	 */
	private void initMoneyDate(int backCode) {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("orderNo", orderNo);
			jsonObject.put("backCode", backCode);
			jsonObject.put("orderType", "1");
			Log.e("yinlianjsonObject", jsonObject.toString());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("yinlianjsonObject", requestJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(this)) {
			Map<String,String> params=new HashMap<String, String>();
			params.put("requestCode", "1050");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int progress, int all) {
					ToastUtils.show(Chongzrecord.this, "连接失败");
				}
				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Chongzrecord.this, "请连接网络");  
					}else{
						Log.e("yinlianResponse", response);
						String[] split = response.split("fen-ge-fu");
						if ((split != null)&&split.length>1) {
							ToastUtils.show(Chongzrecord.this, "服务器维护中"); 
						}else{
							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								ToastUtils.show(Chongzrecord.this, jsonObject.getString("object"));
								// Closes the records screen once a reply decodes; a reply that
								// cannot be decoded leaves the screen open.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(Chongzrecord.this, "请连接网络。"); 
		}
	}
	/**
	 * 调起微信支付
	 */
	private void sendPayReq(String appid) {
		// Registers the app id from the prepay reply and then sends the req that initOrderDate
		// filled in.
		msgApi.registerApp(appid);
		msgApi.sendReq(req);
		// The prepay progress dialog is closed on a 1.5 s timer rather than by any pay callback.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				popup_Dialog.dismiss();
			}
		}, 1500);
	}
}
