/*
 * Handles the WeChat SDK callback after a payment. The activity hands its launch intent to the
 * SDK, which calls back onResp; for pay responses, onResp reports success, failure or cancellation
 * to the user. On success with a known amount, or on failure, initMoneyDate sends a Base64-encoded
 * JSON status report to the server and shows the server's message. After any response the saved
 * noncestr and money values are blanked, so the branch that reads them has to run first.
 */
package com.example.sharedpraking.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import dao.Const;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// The SDK handle is created with the WeChat app id from Const and dispatches the intent to
		// onReq or onResp on this instance.
		api = WXAPIFactory.createWXAPI(this, Const.AppId.WEIXIN);
        api.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when this activity is reused
        // rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			// errCode is compared as text: 0 is success, -1 failure and -2 user cancel; any other
			// code only closes the screen.
			if ("0".equals(String.valueOf(resp.errCode))) {//支付成功回调
				//更新余额
				if("".equals(getMoney())||getMoney() == null){
					// With no amount known, no server report is made; only a marker entry is saved
					// under wechatpay.
					Map<String, String> wechat = new HashMap<String, String>();
					wechat.put("wechat", "wechat");
					SharePerefenceUtils.saveBySp(this, "wechatpay", wechat);
				}else{
					initMoneyDate(1);
					ToastUtils.show(this, "您已成功充值" + getMoney() + "元。");
				}
			} else if("-1".equals(String.valueOf(resp.errCode))){//订单失败回调
				//更新余额
				initMoneyDate(2);
				ToastUtils.show(this, "订单已失效，请重新充值。");
			}else if("-2".equals(String.valueOf(resp.errCode))){
				ToastUtils.show(this, "您已取消了订单支付。");
			}
			finish();
		}
		// Runs for every response type, but only after the branch above has read the amount and
		// built any request, so blanking the values here does not affect them.
		Map<String, String> wechat = new HashMap<String, String>();
		wechat.put("noncestr", "");
		wechat.put("money", "");
		SharePerefenceUtils.saveBySp(this, "parkinglogin", wechat);
	}

	/**
	 * backCode is 1 for a successful payment and 2 for a failed one; orderNo is taken from the
	 * stored nonce string.
	 */
	private void initMoneyDate(final int backCode) {
		//json 封装
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile",getPhone());
			jsonObject.put("orderNo", getNoncestr());
			jsonObject.put("backCode", backCode);
			jsonObject.put("orderType","1");
			Log.e("WXjsonObject", jsonObject.toString());
			// If building or encoding throws, requestJson stays null and is still put into the
			// parameters as requestJSON.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("WXrequestJson", requestJson);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(NetUtils.isNetConnected(WXPayEntryActivity.this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1050");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener paymoneyListener = new HttpRequester.OnRequestListener() {
		
				@Override
				public void onProgressing(int total, int current) {
					ToastUtils.show(WXPayEntryActivity.this,"连接失败");
				}
		
				@Override
				public void onFinish(String result) {
					if(result == null){
						ToastUtils.show(WXPayEntryActivity.this, "请连接网络");
					}else{
						Log.e("WXResponse", result);
						String[] split = result.split(Const.RESPONSE.SEPARATOR);
						// A reply containing Const.RESPONSE.SEPARATOR splits into two or more
						// parts and is taken as a maintenance notice rather than an encoded
						// result.
						if (split != null && split.length > 1) {
							ToastUtils.show(WXPayEntryActivity.this, "服务器维护中");
								return;
						}
						try {
							// Otherwise the whole reply is Base64 JSON whose object field is the
							// message shown before the screen closes; decode or parse errors are
							// only printed and leave the screen open.
							String rechargeStatus = BASE64Util.decryptBASE64(result);
							JSONObject jsonObject = new JSONObject(rechargeStatus);
								ToastUtils.show(WXPayEntryActivity.this, jsonObject.getString("object"));
								WXPayEntryActivity.this.finish();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(Const.URL.HOST, params, paymoneyListener);
		}else{
			ToastUtils.show(WXPayEntryActivity.this, "请连接网络。");
		}
		
	}
}
