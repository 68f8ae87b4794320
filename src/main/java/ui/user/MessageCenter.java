/*
 * Shows the user's messages and complaints in a two-tab list that can be pulled down to refresh or
 * scrolled to load more, with data fetched page by page from a servlet. Every request builds a
 * JSON body, base64-encodes it into requestJSON next to a requestCode, and base64-decodes the
 * reply before parsing it. Request 1034 returns one page holding both messages and complaints, and
 * the results are appended to list_Msg and list_Complaint. The selected state of the left and
 * right tabs decides which list MyAdapter draws. On the messages tab, tapping a row toggles how
 * its title is shown and marks it read with request 1035, and a long press can delete it with
 * request 1063; all of these share the page counter.
 */
package ui.user;

import android.content.DialogInterface;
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

import dao.ReturnComplaint;
import dao.ReturnMsg;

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
 * 消息中心
 * 
 */
public class MessageCenter extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Root layout, used as the anchor when the inherited progress indicator is shown.
	 */
	private View parent;
	private View left;
	/**
	 * right.isSelected() decides the list type throughout: true means complaints (type 2),
	 * otherwise messages (type 1).
	 */
	private View right;
	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Set by initDate or deleteMessage immediately before it is put into the request parameters.
	 */
	private String requestJson;
	/**
	 * Holds only the most recently parsed page; list_Msg holds every page loaded so far.
	 */
	private ArrayList<ReturnMsg> msg = new ArrayList<ReturnMsg>();
	private ArrayList<ReturnMsg> list_Msg = new ArrayList<ReturnMsg>();
	private ArrayList<ReturnComplaint> complaint = new ArrayList<ReturnComplaint>();
	private ArrayList<ReturnComplaint> list_Complaint = new ArrayList<ReturnComplaint>();
	/**
	 * One-based page number sent as pageNum. onStart and onRefresh reset it to 1, and onLoadMore
	 * increments it.
	 */
	private int page = 1;
	private Gson gson;
	/**
	 * Maps a message row index to whether its title is drawn on a single line; each loaded page
	 * sets its 15 indices to true.
	 */
	private HashMap<Integer, Boolean> isPoint = new HashMap<Integer, Boolean>();
	private CustomDialogOblique.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		builder = new CustomDialogOblique.Builder(this);
		gson = new Gson();
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Posted to the list so the reload runs after onStart returns. It reloads page 1 of
		// whichever tab is selected each time the activity starts.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				prog.show(parent);
				initDate(right.isSelected() ? 2 : 1, "1034", "");
			}
		}, 1);
		super.onStart();
	}

	private void initView() {

		parent = findViewById(com.example.sharedpraking.R.id.layout_messagecenter);
		left = findViewById(com.example.sharedpraking.R.id.layout_left);
		left.setOnClickListener(this);
		right = findViewById(com.example.sharedpraking.R.id.layout_right);
		right.setOnClickListener(this);
		left.setSelected(true);
		mListView = (XListView) findViewById(com.example.sharedpraking.R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (right.isSelected())
					return;
				// The list position is one above the list_Msg index, so position - 1 is used for
				// isPoint and list_Msg alike. Each tap flips the row between single-line and full
				// display.
				if (isPoint.get(position - 1)) {
					isPoint.remove(position - 1);
					isPoint.put(position - 1, false);
				} else {
					isPoint.remove(position - 1);
					isPoint.put(position - 1, true);
				}
				// Unread messages ("0") are reported read with request 1035 and set to "1" locally
				// straight away, so the unread mark disappears on this redraw without waiting for
				// the reply.
				String status=list_Msg.get(position - 1).getStatus();
				if("0".equals(status)){
					initDate(1,"1035",list_Msg.get(position - 1).getMessagId());
					list_Msg.get(position - 1).setStatus("1");
				}
				adapter.notifyDataSetChanged();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning false on the complaints tab leaves the long press unhandled, so
				// complaints offer no delete dialog.
				if (right.isSelected())
					return false;
				builder.setTitle("是否删除该消息？").setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is removed from list_Msg only after the server reports
								// success for this message id.
								deleteMessage(position-1,list_Msg.get(position-1).getMessagId());
								dialog.dismiss();
							}
						}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
	}

	private void initTitleBar() {
		TextView title_name = (TextView) findViewById(com.example.sharedpraking.R.id.tv_title);
		title_name.setText("消息中心");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.include1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.layout_left:
			left.setSelected(true);
			right.setSelected(false);
			// Switching tabs sends no request, because one 1034 response fills both lists; only
			// the adapter's type changes.
			adapter.setlistdata(1);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			break;
		case com.example.sharedpraking.R.id.layout_right:
			right.setSelected(true);
			left.setSelected(false);
			adapter.setlistdata(2);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			break;
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.include1:
			mListView.setSelection(0);
			break;
		default:
			break;
		}

	}

	/**
	 * Stops both the pull-to-refresh header and the load-more footer.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				// onLoad runs as soon as initDate returns, not when the reply arrives.
				initDate(right.isSelected() ? 2 : 1, "1034", "");
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, page 1 becomes 2, so pageNum "2" is requested and a successful
				// reply sets isPoint indices 15 to 29.
				page++;
				initDate(right.isSelected() ? 2 : 1, "1034", "");
				onLoad();
			}
		}, 2000);
	}

	/****
	 * 删除指定消息
	 */
	private void deleteMessage(final int position,String messagId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("messagId", messagId);
			this.requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1063");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int allSize, int loadSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(MessageCenter.this, "请连接网络");
						return;
					} else {
						Log.e("Response", response);
						// A reply containing the marker text splits into more than one piece and
						// is treated as server maintenance rather than data.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(MessageCenter.this, "服务器维护中");
							return;
						} else {

							try {
								String decoded = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);
								Log.e("base64", jsonObject.toString());
								String code=jsonObject.getString("code");
								String message=jsonObject.getString("message");
								// Code "0" means the delete succeeded, so the row is dropped and
								// redrawn. The server's message is shown either way.
								if("0".equals(code)){
									page = 0;
									list_Msg.remove(position);
									adapter.notifyDataSetChanged();
								}
								ToastUtils.show(MessageCenter.this, message);
							} catch (Exception e2) {
								ToastUtils.show(MessageCenter.this, "暂时没有数据。");
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
		}

	}
	
	
	/****
	 * 给服务器提交json数据
	 */
	private void initDate(final int type, final String requestCode, String messagId) {
		try {
			JSONObject jsonObject = new JSONObject();
			// List requests send the phone number and page data with a fixed page size of 15; any
			// other code (1035 here) sends only the message id.
			if (requestCode.equals("1034")) {
				jsonObject.put("mobile", getPhone());
				jsonObject.put("pageNum", page+"");
				jsonObject.put("numPerPage", "15");
			}else{
				jsonObject.put("messagId", messagId);
			}
			this.requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			// Clearing happens only for page 1, so load-more appends. It is done before sending,
			// which leaves the list empty while the reply is awaited.
			if ("1034".equals(requestCode) && page==1) {
				list_Msg.clear();
				list_Complaint.clear();
				adapter.notifyDataSetChanged();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", requestCode);
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int allSize, int loadSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(MessageCenter.this, "请连接网络");
						prog.dismiss();
						return;
					} else {
						Log.e("Response", response);
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(MessageCenter.this, "服务器维护中");
							prog.dismiss();
							return;
						} else {

							try {
								String decoded = BASE64Util.decryptBASE64(response);
								Log.e("returnJson", decoded);

								JSONObject jsonObject = new JSONObject(decoded);
								if (requestCode.equals("1034")) {
									Object obj = jsonObject.get("msg");
									// Gson needs the TypeToken to turn the "msg" JSON array into a
									// list of ReturnMsg objects.
									msg = gson.fromJson(obj.toString(), new TypeToken<List<ReturnMsg>>() {
									}.getType());
									Log.e("returnMsg", msg.toString());
									list_Msg.addAll(msg);
									
									// Covers this page's index range; for page 3 that is i = 30 to
									// 44, whatever the number of rows returned.
									for (int i =(page-1)*15; i < page*15; i++) {
										isPoint.put(i, true);
									}
									
									
									Object obj2 = jsonObject.get("complaint");
									complaint = gson.fromJson(obj2.toString(), new TypeToken<List<ReturnComplaint>>() {
									}.getType());
									Log.e("returnComplaint", complaint.toString());
									list_Complaint.addAll(complaint);
									// type is the tab selected when the request was made. An empty
									// page for that tab shows a no-more-data toast and returns
									// without redrawing, although the other list has already been
									// appended.
									if (type == 1) {
										if (msg.size() == 0) {
											ToastUtils.show(MessageCenter.this, "已经没有数据了。");
											prog.dismiss();
											return;
										}
										adapter.setlistdata(1);
									} else {
										if (complaint.size() == 0) {
											ToastUtils.show(MessageCenter.this, "已经没有数据了。");
											prog.dismiss();
											return;
										}
										adapter.setlistdata(2);
									}
									adapter.notifyDataSetChanged();
									
								}else{
									// Replies to non-list requests are not parsed; only their
									// message text is shown.
									ToastUtils.show(MessageCenter.this, jsonObject.getString("message"));
								}
							} catch (Exception e2) {
								// Any decoding or parsing failure, including a missing "msg" or
								// "complaint" key, ends here with the no-more-data toast.
								ToastUtils.show(MessageCenter.this, "已经没有数据了。");
							}
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}

	}

	/**
	 * Draws straight from the activity's lists; any type other than 1, including the initial 0,
	 * selects complaints.
	 */
	class MyAdapter extends MyBaseAdapter {
		private int type;

		public void setlistdata(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			return type == 1 ? list_Msg.size() : list_Complaint.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and keep their TextViews in a ViewHolder tag, so
			// recycled views skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(com.example.sharedpraking.R.layout.message_item, null);
				holder.title = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.tv_message_title);
				holder.time = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.tv_message_time);
				holder.mark = (TextView) convertView.findViewById(com.example.sharedpraking.R.id.tv_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				if (type == 1) {
					ReturnMsg returnMsg = list_Msg.get(position);
					holder.title.setText(returnMsg.getContent());
					holder.time.setText(returnMsg.getSendTime());
					// Null for rows whose page never set an entry; the line mode is then left
					// unchanged.
					Boolean point = isPoint.get(position);
					if (point != null)
						holder.title.setSingleLine(point);
					// The unread mark appears only for status "0", matching the check made in the
					// item click handler.
					if ("0".equals(returnMsg.getStatus())) {
						holder.mark.setVisibility(View.VISIBLE);
					} else {
						holder.mark.setVisibility(View.GONE);
					}
				} else {
					ReturnComplaint returnComplaint = list_Complaint.get(position);
					holder.title.setText(returnComplaint.getContent());
					// Complaints have no time, and the mark is hidden so a row recycled from the
					// messages tab does not keep it.
					holder.time.setText("");
					holder.mark.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's title, time and unread-mark views, stored as the row view's tag.
	 */
	public class ViewHolder {
		TextView title;
		TextView time;
		TextView mark;
	}
}
