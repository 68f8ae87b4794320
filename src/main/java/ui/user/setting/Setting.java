/*
 * Shows a settings list whose rows run an update check, open other screens, dial a hotline or open
 * usage guides, with one disabled separator row drawn from a second layout. The logout button
 * removes the phone tag from push, blanks the stored avatar and login preferences and returns to
 * the splash screen. An update check sends the current version to the server. When the server
 * reports code 1, a dialog starts UpgradeTask, which downloads the APK to external storage. The
 * APK is offered for install through the notification only if its package name and signatures
 * match the running app.
 */
package ui.user.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.baidu.android.pushservice.PushManager;
import com.example.sharedpraking.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.login.Splash;
import ui.main.Local;
import ui.main.Person;
import ui.user.Web;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.NotifyUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;

public class Setting extends BaseActivity implements View.OnClickListener{
	private ListView mListView;
	private ListView mListView1;
	/**
	 * Row labels in display order; the entry "1" is not shown as text but marks the separator row,
	 * whose index 5 falls to the click switch's default and is disabled by the adapter.
	 */
	private String[] Title = { "版本更新", "关于我们", "服务协议", "意见反馈","热线帮助","1","使用指南-车位管理","使用指南-错时停车","使用指南-出租方" };
	private String url="http://api.example/protocol.jsp";
	private String version;
	/**
	 * Fixed path of the downloaded APK; UpgradeTask writes it in the background and reads it back
	 * in onPostExecute, so both steps depend on this one constant.
	 */
	private static final String UPGRADE_FILE = Environment
			.getExternalStorageDirectory() + "/SharePark/upgrade/"
			+ "ShareParking" + ".apk";

	/**
	 * Server-reported content length, set on the background thread, used as the divisor of the
	 * progress percentage and read again in onPostExecute to mark the notification complete.
	 */
	private int mApkLen;
	// index of the item just above the separator row
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleBar();
		initView();
		// Cached version string that initDate sends as versionNo when the update row is tapped.
		version=SharedPrakingApplication.Version;
	}

	private void initView() {
		findViewById(R.id.button1).setOnClickListener(this);		// 退出登录
		mListView = (ListView) findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =null;
				// Position is the Title index; rows that only run an action (0) or the separator
				// (5) leave intent null, so nothing is started for them.
				switch (position) {
				case 0:
					initDate();
					break;
				case 1:
					intent = new Intent(Setting.this,About.class);
					break;
				case 2:
					intent = new Intent(Setting.this,Web.class);
					intent.putExtra("title", "享车位服务协议");
					intent.putExtra("url", url);
					break;
				case 3:
					intent = new Intent(Setting.this,Feedback.class);
					break;
				case 4:
					// ACTION_DIAL only fills in the number in the dialer; the user still places
					// the call.
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					break;
				case 6:
					intent = new Intent(Setting.this, UseguideActivity.class);
					intent.putExtra("title", "使用指南-车位管理");
					intent.putExtra("subtitle1", "绑定我的车位");
					intent.putExtra("subtitle2", "添加亲情车号");
					// The url extra is a code rather than an address: UseguideActivity maps "1",
					// "2" and "3" to its own pair of guide pages.
					intent.putExtra("url", "1");
					break;
				case 7:
					intent = new Intent(Setting.this, UseguideActivity.class);
					intent.putExtra("title", "使用指南-错时停车");
					intent.putExtra("subtitle1", "错时停车-使用方法介绍");
					intent.putExtra("subtitle2", "错时停车-使用规则介绍");
					intent.putExtra("url", "2");
					break;
				case 8:
					intent = new Intent(Setting.this, UseguideActivity.class);
					intent.putExtra("title", "使用指南-出租方");
					intent.putExtra("subtitle1", "出租方-使用方法介绍");
					intent.putExtra("subtitle2", "出租方-使用规则介绍");
					intent.putExtra("url", "3");
					break;
				default:
					break;
				}
				if(intent!=null){
					startActivity(intent);
				}
			}
		});
	}

	private void initTitleBar() {
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.button1:
			// 关闭push
			List<String> tags = new ArrayList<String>();  
			tags.add(getPhone());  
			PushManager.delTags(getApplicationContext(), tags);  
			PushManager.stopWork(getApplicationContext());
			List<String> deletags = new ArrayList<String>();  
			deletags.add(getPhone());  
			PushManager.delTags(getApplicationContext(), deletags); 
			PushManager.stopWork(getApplicationContext());
			// 清除个人头像和车主头像信息
			Map< String, String> hdImage = new HashMap<String, String>();
			hdImage.put("image", "");
			SharePerefenceUtils.saveBySp(getApplicationContext(), "hdimage",hdImage);
			Map< String, String> head = new HashMap<String, String>();
			head.put("image", "");
			head.put("num", "");
			SharePerefenceUtils.saveBySp(getApplicationContext(), "headimage",head);
			// 清除登陆标志
			Map<String, String> codeMap = new HashMap<String, String>(); 
			codeMap.put("message", "");
			codeMap.put("phone", "");
			SharePerefenceUtils.saveBySp(getApplicationContext(), "parkinglogin",codeMap);
			// 关闭人和车位页面
			new Person().setFinish();
			new Local().setFinish();
			// 跳转至登录页面
			Intent intent = new Intent(this, Splash.class);
			startActivity(intent);
			// Finishing removes the settings screen, so back navigation from the splash screen
			// does not lead back to it.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查更新
	 */
	private void initDate(){
		// The request body is {versionNo, type:"0"}, serialized and Base64-encoded before it is
		// placed in the parameters.
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("versionNo", version);
			jsonObject.put("type", "0");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			// Only two fields go to the server, through the application-wide requester as a GET:
			// requestCode 1039 and the encoded JSON.
			params.put("requestCode", "1039");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int curLen, int countLen) {}
				@Override
				public void onFinish(String responseStr) {
					// A null response is reported to the user as a missing network connection.
					if (responseStr == null) {
						ToastUtils.show(Setting.this, "请连接网络");
					} else {
						Log.e("Response", responseStr);
						// A body containing the marker "fen-ge-fu" splits into two or more parts
						// and is read as a maintenance notice; any other body is Base64-decoded
						// and parsed as JSON.
						String[] split = responseStr.split("fen-ge-fu");
						if (split!=null&&split.length>1) {
							ToastUtils.show(Setting.this, "服务器维护中");
						}else {
							try {
								String decoded = BASE64Util.decryptBASE64(responseStr);
								JSONObject jsonObject = new JSONObject(decoded);
								int code = jsonObject.getInt("code");
								// Code 1 offers an update whose address is downUrl with
								// "ShareParking.apk" appended, e.g. a downUrl ending in "/" yields
								// ".../ShareParking.apk"; any other code shows the server's
								// message.
								if (code==1) {
									final String downUrl = jsonObject.getString("downUrl");
									new AlertDialog.Builder(Setting.this)
									.setMessage("是否更新版本")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												UpgradeTask task = new UpgradeTask();
												task.execute(downUrl + "ShareParking" + ".apk");
											}
										}).setNegativeButton("取消", null).show();
								}else {
									String message = jsonObject.getString("message");
									ToastUtils.show(Setting.this, message);
								}
							} catch (Exception e) {
								// Decoding or parsing errors are only logged, so the user sees no
								// feedback.
								e.printStackTrace();
							} 
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://api.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this,"请连接网络。");
		}
	}
	
	
	/**
	 * Adapter over Title with two row layouts, the separator layout for the "1" entry and the
	 * standard row for the rest; it reports that entry as disabled so it cannot be clicked.
	 */
	class MyAdapter extends MyBaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// The reference comparison matches because both "1" values are compile-time literals,
			// which Java interns to a single object; an equal string built at runtime would not
			// match.
			return Title[position]!="1";
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 for the separator and 1 for normal rows, matching getViewTypeCount's 2, so a
			// recycled view is only handed back for its own layout and the tag cast in getView
			// fits.
			return Title[position]=="1" ? 0 : 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The separator's holder keeps null fields; the separator branch below never reads
				// them.
				if (Title[position]=="1") {
					convertView = getLayoutInflater().inflate(R.layout.mycar_item1, null);
				}else {
					convertView = getLayoutInflater().inflate(R.layout.mycar_item, null);
					holder.num = (TextView) convertView.findViewById(R.id.mycar_tv_carnum);
					holder.title = (TextView) convertView.findViewById(R.id.mycar_tv_num);
					holder.view = convertView.findViewById(R.id.view1);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (Title[position]=="1") {
				// Records the row above the separator (5 - 1 = 4, the hotline row) so its divider
				// is hidden like the last row's; this takes effect only once the separator has
				// been drawn.
				pos=position-1;
			}else {
				if (position==Title.length-1||position==pos) {
					holder.view.setVisibility(View.INVISIBLE);
				}else{
					holder.view.setVisibility(View.VISIBLE);
				}
				// The number view of the shared row layout is hidden because these rows show only
				// a label.
				holder.num.setVisibility(View.INVISIBLE);
				holder.title.setText(Title[position]);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return Title.length;
		}
	}

	public class ViewHolder {
		TextView num, title;
		View view;
	}

	/**
	 * True only if the file parses as a package, carries at least one signature, declares this
	 * app's package name, and its signature array equals the installed one element by element in
	 * order; a failed package lookup yields false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	class UpgradeTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Shows the download notification before any bytes arrive; NotifyUtils.update advances
			// it later.
			NotifyUtils.show(Setting.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// params[0] is the full APK URL built in initDate.
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				mApkLen = conn.getContentLength();

				if (!NetUtils.isNetConnected(Setting.this)
						|| conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}

				is = conn.getInputStream();

				File upgradeFile = new File(UPGRADE_FILE);
				// Creates the SharePark/upgrade folder when it is missing; the stream below
				// overwrites any file already at the path.
				if (!upgradeFile.getParentFile().exists()) {
					upgradeFile.getParentFile().mkdirs();
				}

				fos = new FileOutputStream(UPGRADE_FILE);

				byte[] buffer = new byte[1024];
				int len = 0;
				int loadedLen = 0;
				int times = 0;
				// report progress at every 10 percent
				while (-1 != (len = is.read(buffer))) {
					fos.write(buffer, 0, len);
					loadedLen += len;
					// Example: with mApkLen 1,000,000 the first read reports (0 >= 0) and sets
					// times to 1, so the next report waits until loadedLen reaches 100,000; a
					// large jump advances times by only one, so later reads catch up one step at a
					// time.
					if (loadedLen * 100 / mApkLen >= times * 10) {
						++times;
						NotifyUtils.update(loadedLen, mApkLen);
					}
				}
				fos.flush();
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			File apkFile = new File(UPGRADE_FILE);
			// A missing or mismatching file is deleted and reported; only a verified APK becomes
			// the notification's install intent.
			if (!apkFile.exists() || !isSignedLikeThisApp(apkFile)) {
				apkFile.delete();
				ToastUtils.show(Setting.this, "更新包校验失败");
				return;
			}
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type makes this ACTION_VIEW intent open the system
			// installer when the notification is tapped, as the toast below asks.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			NotifyUtils.updateIntent(Setting.this, intent);
			// Forces the notification to 100%, since the loop's last report may have been below
			// it.
			NotifyUtils.update(mApkLen, mApkLen);
			ToastUtils.show(Setting.this, "下载完成，请点击通知栏完成升级");
		}
	}
}
