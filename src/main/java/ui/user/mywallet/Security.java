/*
 * Shows the account's security status (a masked safety phone, the security level, and whether a
 * pay password is set), fetched with requestCode 1040 on every onStart. The flags codeFlag,
 * levelFlag and phoneFlag are filled only by that reply; until it arrives they are empty, so a tap
 * on either row starts another fetch instead of acting. Once the reply says a pay password exists,
 * the rows offer changing the phone or recovering the password; if it says none is set, they call
 * setPassword. pop shows a centered popup that dims the window and undims it when dismissed.
 */
package ui.user.mywallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.CustomDialogOblique;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
 * 安全中心界面
 *
 */
public class Security extends BaseActivity implements View.OnClickListener {
	/**
	 * Screen size in pixels, read in initView and used to size the popup in pop.
	 */
	private int width;
	private int height;
	private View parent;
	private TextView payCode;
	private TextView level;
	private TextView tvPhone;
	private String requestJson;
	/**
	 * One builder is shared by both rows; each click sets the title and buttons again before
	 * create().
	 */
	private CustomDialogOblique.Builder builder;
	/**
	 * codeFlag holds the server's "0" (no pay password) or "1" (set); empty means no reply yet.
	 */
	String codeFlag = "";
	String levelFlag="";
	String phoneFlag="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_security);
		builder=new CustomDialogOblique.Builder(this);
		initTitleBar();
		initView();
	}

	@Override
	protected void onStart() {
		// Fetching in onStart refreshes the status after returning from the change-phone or
		// change-password screens.
		initCode();
		super.onStart();
	}

	// 初始化view
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		parent = findViewById(R.id.LinearLayout1);

		findViewById(R.id.layout_pay_mima).setOnClickListener(this);
		findViewById(R.id.layout_security).setOnClickListener(this);
		payCode = (TextView) findViewById(R.id.tvcodeset);
		level = (TextView) findViewById(R.id.overagemoney);
		tvPhone = (TextView) findViewById(R.id.tvphone);
	}

	private void initTitleBar() {

		((TextView) findViewById(R.id.tv_title)).setText("安全中心");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_security:
			if(util.NetUtils.isNetConnected(this)){
				// Changing the phone needs both a known safety phone and a pay password already
				// set.
				if(!"".equals(phoneFlag)&&"1".equals(codeFlag)){
					builder.setTitle("修改安全验证手机").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(Security.this,Changephone.class);
							startActivity(intent);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					// "0" means no password yet, so the user is sent to set one; an empty flag
					// means the data hasn't arrived, so it is fetched again.
					if("0".equals(codeFlag)){
						setPassword(this);
					}else{
						initCode();
						ToastUtils.show(Security.this, "正在获取数据，请稍等");
					}
				}
			}else{
				ToastUtils.show(Security.this, "请连接网络");
			}
			break;

		case R.id.layout_pay_mima:
			if(util.NetUtils.isNetConnected(this)){
				// Recovering the pay password only needs codeFlag "1", without the phone check.
				if("1".equals(codeFlag)){
					builder.setTitle("找回支付密码").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(Security.this,Changepassword.class);
							startActivity(intent);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					if("0".equals(codeFlag)){
						setPassword(this);
					}else{
						initCode();
						ToastUtils.show(Security.this, "正在获取数据，请稍等");
					}
				}
			}else{
				ToastUtils.show(Security.this, "请连接网络");
			}
			
			
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * Callback run by pop when the confirm button is tapped.
	 */
	public interface Confirmlisteber {
		void onResponse();
	}

	/**
	 * Sized to two thirds of the screen width by 13/96 of its height; for example 1080×1920 gives
	 * 720×260 pixels.
	 */
	public void pop(String title,final Confirmlisteber confirm) {
		final View photoView = getLayoutInflater().inflate(R.layout.popupwallett, null);
		TextView wallett_title=(TextView) photoView.findViewById(R.id.wallett_title);
		wallett_title.setText(title);
		final PopupWindow rentalWindow = new PopupWindow(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rentalWindow.setBackgroundDrawable(new BitmapDrawable());
		rentalWindow.setAnimationStyle(R.style.anim_dialog);
		rentalWindow.setOnDismissListener(PpoDismissListener);
		rentalWindow.update(0, 0, width / 3 * 2, height * 13 / 96);
		rentalWindow.setFocusable(true);
		// Dims the whole activity window to 0.3 alpha; PpoDismissListener restores 1.0 on any
		// dismiss, whether by cancel, confirm or outside touch.
		setDimAmount(0.3f);
		rentalWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		photoView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rentalWindow.dismiss();
			}
		});
		photoView.findViewById(R.id.tv_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm callback runs before the popup is dismissed.
				confirm.onResponse();
				rentalWindow.dismiss();
			}
		});
	}

	/**
	 * 设置activity的透明度
	 * 
	 * @param dim
	 */
	private void setDimAmount(float dim) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = dim;
		getWindow().setAttributes(lp);
	}
	private PopupWindow.OnDismissListener PpoDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setDimAmount(1.0f);
		}
	};

	/**安全信息查询
	 *  请求受理代码:1040
	 *  字段说明:mobile 手机号码 requestJSON参数内容将使用BASE64编码
	 */
	private void initCode() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1040");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int readByteLen, int totalByteLen) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						ToastUtils.show(Security.this, "请连接网络");
						return;
					}
					Log.e("Response", response);
					// A body containing the marker is taken as a maintenance notice and is not
					// decoded.
					String[] split = response.split("fen-ge-fu");
					if (split != null && split.length > 1) {
						ToastUtils.show(Security.this, "服务器维护中");
						return;
					}
					try {
						String decoded = BASE64Util.decryptBASE64(response);
						JSONObject jsonObject = new JSONObject(decoded);
						// getString throws on a missing key, and the catch below then leaves the
						// views unchanged.
						codeFlag = jsonObject.getString("payPwdFlag");
						levelFlag = jsonObject.getString("safeLevel");
						phoneFlag=jsonObject.getString("safeMobile");
						String strPhone=phoneFlag;
						// Copies the characters from index 3 up to length minus 4 into a
						// four-character buffer, then replaces that substring with "****".
						// Example: for "13800001111", indices 3 to 6 give "0000", so the view
						// shows "138****1111".
						char[] phone1 = strPhone.toCharArray();
						char[] phonetemp = { '0', '0', '0', '0' };
						int j = 0;
						// 取出手机号中间的数字，用于以****遮盖
						for (int i = 3; i < phone1.length - 4; i++) {
							phonetemp[j++] = phone1[i];
						}
						String stphone = new String(phonetemp);
						strPhone = strPhone.replace(stphone, "****");
						tvPhone.setText(strPhone);
						level.setText(levelFlag);
						// Any value other than "0" or "1" leaves the pay-password label as it was.
						if ("0".equals(codeFlag)) {
							payCode.setText("未设置");
						} else if ("1".equals(codeFlag)) {
							payCode.setText("已设置");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络");

		}
	}
}
