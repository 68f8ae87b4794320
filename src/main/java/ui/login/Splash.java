/*
 * Shows a full-screen splash layout and, on a background thread, waits about a second, calls
 * setApps, then picks the next screen. On first launch it clears the "isFirst" flag and opens
 * Guide; on later launches it opens Login or SelectPage depending on getPhone. Separately, onStart
 * sends two GET requests to the same servlet, with request codes 1038 and 1039, each carrying the
 * version as BASE64-encoded JSON. Successful replies are stored in shared preferences under
 * "share" and "updata". onCreate first seeds "updata" with the local version and empty text, and
 * the 1039 reply overwrites it only when its code is 1.
 */
package ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

public class Splash extends BaseActivity {

	/**
	 * Copied from SharedPrakingApplication.Version in onCreate and sent by both requests.
	 */
	private String version = null;
	/**
	 * Holds only the encoded body of the 1038 request; upDate builds its own in a local of the
	 * same name.
	 */
	private String requestJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//--------  设置全屏
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activitysplash1);
		//获取版本号
		version = SharedPrakingApplication.Version;
		// 开启线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first sleep keeps the splash visible for at least one second; a first launch
				// sleeps once more, about two seconds in all.
				try {
					// 休眠
					Thread.sleep(1000);

					setApps();

					// getPreferences is scoped to this activity, so "isFirst" is separate from the
					// files that SharePerefenceUtils writes.
					SharedPreferences sp = getPreferences(MODE_PRIVATE);
					// A missing key defaults to true, so a fresh install counts as a first launch.
					boolean tip = sp.getBoolean("isFirst", true);

					if (tip) {
						Thread.sleep(1000);
						// 修改标记
						runningFirstTime(sp);

						Intent intent = new Intent(Splash.this, Guide.class);
						startActivity(intent);
						// Finishing removes the splash from the back stack, so Back from Guide
						// does not return here.
						finish();
					} else {
						testGetCurrentUser();
					}
				} catch (Exception e) {
					// Any failure, including an interrupted sleep, is only printed and no screen
					// is opened.
					e.printStackTrace();
				}
			}
		}).start();

		/**
		 * 初始化版本更新信息
		 */
		Map<String, String> headFlag = new HashMap<String, String>();
		// Default update record: the current version with empty content and download URL, replaced
		// only by a 1039 reply with code 1.
		headFlag.put("versionNo", SharedPrakingApplication.Version);
		headFlag.put("content", "");
		headFlag.put("downUrl", "");
		SharePerefenceUtils.saveBySp(getApplicationContext(), "updata", headFlag);
	}

	private void runningFirstTime(SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirst", false);
		// commit writes synchronously, which suits the background thread it is called from.
		editor.commit();
	}

	/**
	 * 如果现在有用户登录
	 * */
	private void testGetCurrentUser() {
		String phone = getPhone();
		// 未登录状态
		Intent intent = null;
		// Only an empty string means logged out; any other value, null included, leads to
		// SelectPage.
		if ("".equals(phone)) {
			intent = new Intent(Splash.this, Login.class);

		} else {
			// 已登录状态
			intent = new Intent(Splash.this, SelectPage.class);
		}

		if (intent != null) {
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onStart() {
		// http请求，得到分享消息
		initDate();
		// 版本更新
		upDate();
		// onStart runs each time the activity becomes visible, so both requests are sent again
		// after every restart.
		super.onStart();
	}

	/**
	 * 获得分享消息
	 */
	private void initDate() {
		// 创建json对象
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("versionNo", version);
			// If encoding throws, requestJson keeps its previous value, null on the first call,
			// and that value is still sent.
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断网络状态
		if (NetUtils.isNetConnected(this)) {
			// 创建封装请求参数对象
			Map<String, String> httpParams = new HashMap<String, String>();
			httpParams.put("requestCode", "1038");
			httpParams.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int byteWritten, int totalSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						// 请求失败，并提示错误信息
						ToastUtils.show(Splash.this, "请连接网络");
						return;
					} else {
						Log.e("Response", response);// 输出执行后返回结果
						// A reply containing the marker splits into two or more parts and is shown
						// as maintenance; for example, "errfen-ge-fudetail" gives 2 parts. A reply
						// without the marker gives 1 part and is decoded as BASE64.
						String[] re = response.split("fen-ge-fu");
						// 判断服务器返回的是正常的返回结果，还是错误信息：服务器请求错误时返回错误信息
						if (re != null && re.length > 1) {
							ToastUtils.show(Splash.this, "服务器维护中");
						} else {
							try {
								// A decode or parse failure, or a missing "message", is only
								// printed and leaves the "share" record unchanged.
								String json = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(json);
								String message = jsonObject.getString("message");

								Log.e("message", message);

								/**
								 * 保存到sp中
								 */
								Map<String, String> headFlag = new HashMap<String, String>();
								headFlag.put("shareMessage", message);
								SharePerefenceUtils.saveBySp(Splash.this, "share", headFlag);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", httpParams, listener);
		} else {
			ToastUtils.show(Splash.this, "请连接网络。");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ignored, so the user cannot leave while the routing thread is still
		// waiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 版本更新
	 */
	private void upDate() {
		String requestJson = null;
		// 创建json对象
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("versionNo", version);
			// Sent along with the version in the 1039 request body.
			jsonObject.put("type", "0");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断网络状态
		if (NetUtils.isNetConnected(this)) {
			// 创建封装请求参数对象
			Map<String, String> httpParams = new HashMap<String, String>();
			httpParams.put("requestCode", "1039");
			httpParams.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int byteWritten, int totalSize) {
				}

				@Override
				public void onFinish(String response) {
					if (response == null) {
						// 请求失败，并提示错误信息
						ToastUtils.show(Splash.this, "请连接网络");
						return;
					} else {
						String[] re = response.split("fen-ge-fu"); // 判断服务器返回的是正常的返回结果，还是错误信息：服务器请求错误时返回错误信息
						if (re != null && re.length > 1) {
							ToastUtils.show(Splash.this, "服务器维护中");
						} else {
							try {
								String json = BASE64Util.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(json);

								boolean flag = false;

								// Only code 1 saves the reply; any other code keeps the default
								// record seeded in onCreate.
								if (jsonObject.getInt("code") == 1) {
									flag = true;
								}

								if (flag) {
									// 成功后，保存返回解析数据
									String versionNo = jsonObject.getString("versionNo");
									String content = jsonObject.getString("content");
									String downUrl = jsonObject.getString("downUrl");
									/**
									 * 保存到sp中
									 */
									content = content.replace("#", "\n");
									Map<String, String> headFlag = new HashMap<String, String>();
									headFlag.put("versionNo", versionNo);
									headFlag.put("content", content);
									headFlag.put("downUrl", downUrl);
									SharePerefenceUtils.saveBySp(getApplicationContext(), "updata", headFlag);

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", httpParams, listener);
		} else {
			ToastUtils.show(Splash.this, "请连接网络。");
		}
	}
}
