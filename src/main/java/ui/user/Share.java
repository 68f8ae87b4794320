/*
 * Shows a grid of six share targets and sends the text from the "content" intent extra through the
 * WeChat, Weibo or QQ SDK clients, or the SMS app. onCreate registers the three SDK clients and
 * builds the grid. onStart refreshes the installed-package list that isPackages checks.
 * onItemClick picks a sender by grid position. Weibo results return through onNewIntent and
 * onResponse as toasts. WeChat responses reaching onResp are only logged, and BaseUiListener
 * ignores every QQ callback.
 */
package ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.NetUtils;
import util.ThreadManager;
import util.ToastUtils;

public class Share extends BaseActivity implements IWXAPIEventHandler,
		IWeiboHandler.Response, AdapterView.OnItemClickListener {
	private IWXAPI api;
	String content;
	/**
	 * 微博分享
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private IWeiboShareAPI mWeiboShareAPI;
	final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

	/**
	 * QQ的分享类
	 */
	private Tencent mTencent;

	private SimpleAdapter adapter;
	private GridView gridView;
	private List<Map<String, Object>> dataList;

	/**
	 * Parallel to iconName: index i of both arrays forms grid item i, and that index is the
	 * position onItemClick switches on.
	 */
	private int[] icon = { R.drawable.wechat,
			R.drawable.wxcircle,
			R.drawable.sina,
			R.drawable.qq,
			R.drawable.qzone,
			R.drawable.sms };

	private String[] iconName = { "微信", "朋友圈", "新浪微博", "QQ", "QQ空间", "短信" };
	/**
	 * 用户手机上已安装应用的包名列表
	 */
	private ArrayList<String> appPackages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.example.sharedpraking.R.layout.activity_share);
		initTitleBar();
		// Every sender reads this field, so it must be set before any share runs.
		content = getIntent().getStringExtra("content");
		/**
		 * 微信分享
		 */
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		/**
		 * QQ分享
		 */
		mTencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID",
				this.getApplicationContext());
		/**
		 * 微博分享
		 */
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(Share.this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		weiboMessage.textObject = getTextObj();
		
		// On recreation, the original intent may still carry a Weibo response, so it is passed on
		// and reaches onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		gridView = (GridView) findViewById(com.example.sharedpraking.R.id.gv);
		dataList = new ArrayList<Map<String, Object>>();
		// getData fills dataList, so dataList must be created first; the "image" and "text" keys
		// map onto the item's image and text views.
		adapter = new SimpleAdapter(this, getData(), com.example.sharedpraking.R.layout.shareitem,
				new String[] { "image", "text" }, new int[] { com.example.sharedpraking.R.id.image,
						com.example.sharedpraking.R.id.tv });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	@Override
	protected void onStart() {
		// Only warns; sharing stays possible without a network.
		if(!NetUtils.isNetConnected(this)){
			ToastUtils.show(this, "请连接网络,再进行分享。");
		}
		// Refreshed on every start, so apps installed while the activity was in the background are
		// found on return; isPackages depends on this having run before any click.
		appPackages = getApps();
		super.onStart();
	}
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = content;
		return textObject;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the Weibo client returns to this activity, its result arrives in the new intent and
		// is passed to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 produce a toast; any other code is silently ignored.
		switch (baseResp.errCode) {
		case 0:
			ToastUtils.show(this, "分享成功");
			break;
		case 1:
			ToastUtils.show(this, "分享取消");
			break;
		case 2:
			ToastUtils.show(this,
					"分享失败" + "Error Message: " + baseResp.errMsg);
			break;
		}
	}

	/**
	 * 设置titleBar的布局
	 */
	private void initTitleBar() {
		((TextView) findViewById(com.example.sharedpraking.R.id.tv_title)).setText("邀请好友");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置gridView的data
	 * 
	 * @return 返回gridView的data列表
	 */
	private List<Map<String, Object>> getData() {
		// Called once from onCreate; a second call would append six more items, because dataList
		// is not cleared.
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			dataList.add(map);
		}
		return dataList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			// Both WeChat targets need the same installed package and differ only in the scene
			// flag passed to sendMessage.
			if (isPackages("com.tencent.mm")) {
				sendMessage(0); // 发送给微信好友
				ToastUtils.show(Share.this, "正在获取分享内容，请稍等...");
			} else {
				ToastUtils.show(Share.this, "您还未安装微信，请先安装微信。");
			}

		} else if (position == 1) {
			if (isPackages("com.tencent.mm")) {
				sendMessage(1);
				ToastUtils.show(Share.this, "正在获取分享内容，请稍等...");
			} else {
				ToastUtils.show(Share.this, "您还未安装微信，请先安装微信。");
			}

		} else if (position == 2) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				// Clients at or above 10351 get the multi-message request; older ones get the
				// single-message form. Both carry the same text object.
				if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
					sendMultiMessage();
				} else {
					sendSingleMessage();
				}
				ToastUtils.show(Share.this, "正在获取分享内容，请稍等...");
			} else {
				ToastUtils
						.show(Share.this,
								"微博客户端不支持 SDK分享或微博客户端未安装或微博客户端是非官方版本。");
			}
		} else if (position == 3) {
			// Unlike the other SDK targets, this one checks no installed package before calling
			// the QQ SDK.
			share(view);
			ToastUtils.show(Share.this, "正在获取分享内容，请稍等...");
		}
		else if(position == 4){
			// Either package is enough to attempt the Qzone share.
			if(isPackages("com.tencent.mobileqq")||isPackages("com.qzone")){
				QQshare();
				ToastUtils.show(Share.this, "正在获取分享内容，请稍等...");
			}else {
				ToastUtils.show(Share.this, "您还未安装QQ，请先安装QQ。");
			}
		}
		
		
		else if (position == 5) {
			// Hands the text to an SMS app through the sms_body extra; no package check is made
			// first.
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.putExtra("sms_body", content);
			it.setType("vnd.android-dir/mms-sms");
			startActivity(it);
		}
	}

	private void sendMultiMessage() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		weiboMessage.textObject = getTextObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id, so requests made in
		// different milliseconds get distinct ids.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(Share.this, request);
	}

	private void sendSingleMessage() {
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getTextObj();

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();

		request.transaction = String.valueOf(System.currentTimeMillis());

		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(Share.this, request);
	}

	public void share(View view) {
		final Bundle bundle = new Bundle();
		// Everything from the first "http" to the end becomes the target. For content "see httpX",
		// n_pos is 4 and targetUrl is "httpX".
		int n_pos = content.indexOf("http");
		String targetUrl = "http://app.example/downLoad/app.apk";
		// 从内容中截取链接作为分享目标，失败时使用默认下载地址
		try {
			// With no "http", n_pos is -1 and substring throws, so the catch keeps the default
			// download address.
			targetUrl = content.substring(n_pos, content.length());
		} catch (Exception e) {

		}
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("title", content);
		mTencent.shareToQQ(Share.this, bundle, new BaseUiListener());
	}

	/**
	 * QQ空间分享
	 */
	public void QQshare() {
		final Bundle params = new Bundle();
		// Only the summary and an empty image list are sent alongside this request type.
		params.putInt("req_type", 6);
		params.putString("summary", content);// 邀请内容

		ArrayList<String> imageUrls = new ArrayList<String>();
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}

	/**
	 * QQ空间分享的执行方法
	 * 
	 * @param params
	 *            分享参数
	 */
	private void doShareToQzone(final Bundle params) {
		// The SDK call is posted as a Runnable to the handler from ThreadManager.getMainHandler(),
		// and it is skipped if mTencent is null.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQzone(Share.this, params,
							new BaseUiListener());
				}
			}
		});
	}

	/**
	 * All three callbacks are empty, so the user never hears whether a QQ or Qzone share
	 * succeeded, failed or was cancelled.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * 发送到微信--(朋友圈和好友的分享形式一样，只不过自己在设置一下就OK)
	 * 
	 * @param flag
	 *            分享场景，0为好友，1为朋友圈
	 */
	private void sendMessage(int flag) {
		EditText mediaNameEditText = new EditText(this);
		mediaNameEditText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Routing the text through an EditText turns null content into an empty string. The check
		// below then returns without sending, so null or empty content never reaches WeChat.
		mediaNameEditText.setText(content);
		String mediaName = mediaNameEditText.getText().toString();
		if (mediaName == null || mediaName.length() == 0) {
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = mediaName;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same text is used as both the message body and its description.
		msg.description = mediaName;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// The flag passes straight through as the scene, so the values documented above must match
		// the SDK's scene values.
		req.scene = flag;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// With a non-null type the id is the type followed by the current milliseconds, such as
		// "text" plus the time; here the type is always "text".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {

	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {

		// WeChat results are only logged at error level and are never shown to the user.
		Log.e("onResp", "resp.errCode:" + resp.errCode + ",resp.errStr:"
				+ resp.errStr);
	}

	/**
	 * 判断程序是否安装
	 * 
	 * @param pack
	 *            需要匹配的包名
	 */
	private boolean isPackages(String pack) {
		boolean result;
		// A linear, exact-match scan of the list built in onStart; any package not in that list
		// counts as not installed.
		for (int i = 0; i < appPackages.size(); i++) {
			if (pack.equals(appPackages.get(i))) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}
}
