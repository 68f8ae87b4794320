/*
 * Runs a personal-center screen that shows the user's masked phone number, nickname, balance,
 * message count and avatar, plus two lists: spaces the user has rented out (releases) and spaces
 * the user is renting (rentals). On each start it fetches a Base64-encoded JSON payload from the
 * server (request 1031), rebuilds both adapter-backed lists, caches the avatar URL in shared
 * preferences and downloads the avatar image. Tapping a list row fills one of two detail popups
 * and records the row index in the shared field pos. Popup buttons then read that index from the
 * matching list to navigate, return a result to the caller, open another screen, or post an
 * end-rental request (1025) that reloads the lists. A third popup lets the user take a photo or
 * pick one from the gallery for the avatar, and every popup dims the window while it is open.
 */
package ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.ParkAdapter;

import com.example.sharedpraking.R;

import dao.Const;
import dao.Releasedata;
import dao.RentalRelease;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

import ui.user.Collection;
import ui.user.MessageCenter;
import ui.user.MyParking;
import ui.user.Order;
import ui.user.Share;
import ui.user.Userdata;
import ui.user.mycar.AddCar;
import ui.user.mycar.MyCar;
import ui.user.mywallet.IncomeSpending;
import ui.user.mywallet.MyWallet;
import ui.user.setting.Setting;

import util.BASE64Util;
import util.HttpRequester;
import util.ListViewForScrollView;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.datalisteber;
import util.headportrait.CircularImage;
import util.post;

public class Person extends BaseActivity implements OnClickListener {

	/**
	 * Avatar source picker (camera or gallery), built once in popupWindow and dismissed in onStop.
	 */
	private PopupWindow headWindow;
	/**
	 * Screen size in pixels, set in initView and again in popupWindow, and used to size all three
	 * popups.
	 */
	private int width;
	private int height;

	private TextView restmoney;
	private TextView restMoney;
	private TextView resthour;
	private TextView endhour;
	private TextView starthour;
	private TextView portcar;
	private TextView address;
	private TextView priceRent;
	private TextView numrent;
	private TextView shortestRent;
	private TextView sumhourRent;
	private TextView personRent;
	private Button btnEditPort;
	private Button btnEndRent;
	private TextView count;
	private TextView portcarRent;
	private TextView addressRent;
	private TextView starthourRent;
	private TextView endhourRent;

	private Button btn_goonRent;
	/**
	 * Root layout that every popup and the progress display are shown over; it is assigned after
	 * the two detail windows are built, which only use it later when they are shown.
	 */
	private View parent;
	private CircularImage iv;
	private LinearLayout rental;
	private Bitmap bitmap;
	/**
	 * Avatar bitmap written by the imageurl background task and read in its onPostExecute; it
	 * stays null if the download fails.
	 */
	Bitmap bm = null;
	private LinearLayout release;
	HttpClient httpclient;
	HttpPost httppost;
	Handler h = new Handler();

	private TextView phone;
	private TextView normalper;
	private TextView uploadtv;
	private TextView phototv;
	private TextView picturetv;

	private LinearLayout order;
	/**
	 * Static handle to the running screen, used as Context and click listener by the popups and
	 * callbacks, and finished by setFinish.
	 */
	public static Person mInstace;

	private View list_view;
	private ListViewForScrollView lvrent;
	private ListViewForScrollView lvrental;
	String plcode;
	/**
	 * Index of the last tapped row; the rental popup reads rentals.get(pos) and the release popup
	 * reads releases.get(pos), so it must come from a click on the list the open popup belongs to.
	 */
	private int pos;
	private ParkAdapter adapter;
	private String photoPath;
	private ParkAdapter adapterRent;

	/**
	 * Camera photos are written here, so userSelectPath always points to the file hi.jpg inside
	 * this folder.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/PhotoPic");
	private PopupWindow rentalWindow;
	private PopupWindow rentWindow;
	/**
	 * Account balance string from the last 1031 response, parsed as a double when the renew button
	 * compares it to the unit price.
	 */
	private String overage;
	/**
	 * Avatar URL shared by hendimage, initListView and the imageurl task, which downloads whatever
	 * value it holds when it runs.
	 */
	String strImage = "";
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * Base64 image text sent by the no-argument initDate upload; it starts empty and nothing in
	 * this class assigns it again.
	 */
	private String photoBase64 = "";
	String picName = "hi.jpg";
	/**
	 * Path of the camera output file; hendimage decodes this path when the stored upload flag is
	 * "1".
	 */
	String userSelectPath = PHOTO_DIR + "/" + picName;
	/**
	 * Both lists are the same objects the two ParkAdapters hold, so clearing, filling and then
	 * calling notifyDataSetChanged refreshes the list views.
	 */
	private List<Object> rentals = new ArrayList<Object>();
	private List<Object> releases = new ArrayList<Object>();

	/**判断地址的单行和换行状态*/
	private boolean SingleLine = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// Set before the popups are built, because their buttons register mInstace as the click
		// listener and would otherwise get null.
		mInstace = this;
		initTitleBar();
		// Must run before initRentalWindow and initRentWindow, because it sets width and height,
		// which those methods use to size their popups.
		initView();

		initRentalWindow();
		initRentWindow();
		
		parent = findViewById(R.id.LinearLayout1);
		iv = (CircularImage) findViewById(R.id.circularImage1);
		// Builds the avatar picker and sets width and height again from the display metrics.
		popupWindow();
	}

	/**
	 * 从sp读取头像图片的url地址和上传标识符，判断是否已经上传头像并显示
	 */
	private void hendimage() {
		// The "hdimage" preference holds the avatar URL that initListView saved; an empty value
		// means no avatar is known, so nothing is shown or downloaded.
		Map<String, String> bySp = SharePerefenceUtils.getBySp(
				getApplicationContext(), "hdimage",
				"image");
		strImage = bySp.get("image");
		if (!"".equals(strImage)) {
			// 将标识符从sp读取到内存引用
			Map<String, String> flagsp = SharePerefenceUtils.getBySp(
					getApplicationContext(), "headimage",
					"num");
			// "1" means the last avatar upload returned code 0 and "2" means it failed; initDate
			// writes this value.
			final String flag = flagsp.get("num");
			Map<String, String> photopic = SharePerefenceUtils.getBySp(
					getApplicationContext(), "headimage",
					"image");
			photoPath = photopic.get("image");
			Log.e("PersonActivity", "strImage:" + strImage + ",flag:" + flag
					+ ",photoPath:" + photoPath);

			// The stored path is only checked for existence; the bitmap itself is decoded from
			// userSelectPath.
			final File filetemp = new File(photoPath);
			// Posting to a view queues the choice on the UI thread, so decodeFile and the
			// AsyncTask start happen there.
			count.post(new Runnable() {

				@Override
				public void run() {
					// Uses the local file only when the upload succeeded and the file is still on
					// disk; otherwise it downloads from strImage.
					if ("1".equals(flag) && filetemp.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(userSelectPath);
						iv.setImageBitmap(bitmap);
					} else {
						// 从网络下载头像
						new imageurl().execute("");
					}
				}
			});

		}
	}

	/**
	 * 已出租车位的详情窗口
	 */
	private void initRentWindow() {
		View photoView = this.getLayoutInflater().inflate(
				R.layout.popupsellporth, null);
		btnEditPort = (Button) photoView.findViewById(R.id.change_car_location);
		// The popup's buttons all go through this class's onClick, which tells them apart by view
		// id.
		btnEditPort.setOnClickListener(mInstace);

		btnEndRent = (Button) photoView.findViewById(R.id.endrent);
		btnEndRent.setOnClickListener(mInstace);
		photoView.findViewById(R.id.closerent).setOnClickListener(mInstace);

		portcarRent = (TextView) photoView.findViewById(R.id.areamessrent);
		addressRent = (TextView) photoView.findViewById(R.id.locationmessrent);
		addressRent.setOnClickListener(this);

		starthourRent = (TextView) photoView.findViewById(R.id.starhourrent);
		endhourRent = (TextView) photoView.findViewById(R.id.enhourrent);
		sumhourRent = (TextView) photoView.findViewById(R.id.daynumrent);

		numrent = (TextView) photoView.findViewById(R.id.numrent);

		priceRent = (TextView) photoView.findViewById(R.id.pricerent);
		shortestRent = (TextView) photoView.findViewById(R.id.shorthour);

		personRent = (TextView) photoView.findViewById(R.id.person);

		// It is created non-focusable and made focusable at the end, so like the other popups it
		// takes focus when shown.
		rentWindow = new PopupWindow(photoView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);

		rentWindow.setBackgroundDrawable(new BitmapDrawable());
		rentWindow.setAnimationStyle(R.style.anim_dialog);
		rentWindow.setOnDismissListener(PpoDismissListener);
		// Integer division comes first: with a 1080 by 1920 screen the size is 1080/9*8 = 960 by
		// 1920*23/48 = 920 pixels.
		rentWindow.update(0, 0, width / 9 * 8, height * 23 / 48);
		rentWindow.setFocusable(true);
	}

	/**
	 * 已租车位的详情窗口
	 */
	private void initRentalWindow() {
		View photoView = this.getLayoutInflater().inflate(R.layout.popupbuyport,
				null);
		portcar = (TextView) photoView.findViewById(R.id.areamess);
		address = (TextView) photoView.findViewById(R.id.locationmess);
		address.setOnClickListener(this);
		starthour = (TextView) photoView.findViewById(R.id.starthour);
		endhour = (TextView) photoView.findViewById(R.id.endhour);
		resthour = (TextView) photoView.findViewById(R.id.resthour);
		restmoney = (TextView) photoView.findViewById(R.id.summoney);
		photoView.findViewById(R.id.close).setOnClickListener(mInstace);
		btn_goonRent = (Button) photoView.findViewById(R.id.goonRent);
		btn_goonRent.setOnClickListener(this);
		photoView.findViewById(R.id.leaveRent).setOnClickListener(mInstace);
		photoView.findViewById(R.id.guide).setOnClickListener(mInstace);
		// Rental detail popup; close, renew, navigate and change-plate buttons all route through
		// onClick, which reads rentals.get(pos).
		rentalWindow = new PopupWindow(photoView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		rentalWindow.setBackgroundDrawable(new BitmapDrawable());
		rentalWindow.setAnimationStyle(R.style.anim_dialog);
		rentalWindow.setOnDismissListener(PpoDismissListener);
		rentalWindow.update(0, 0, width / 9 * 8, height * 23 / 48);
		rentalWindow.setFocusable(true);


	}

	@Override
	protected void onStart() {
		// The 1 ms delay runs the progress display and the list request as a later message on the
		// UI queue, after onStart has returned.
		iv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				prog.show(parent);
				initListView();
			}
		}, 1);
		// Shows a cached or locally stored avatar right away, before the list response arrives.
		hendimage();
		super.onStart();
	}


	@Override
	protected void onStop() {
		// Dismisses all three popups so none stays attached after the screen stops; dismiss on a
		// popup that is not showing has no effect.
		rentWindow.dismiss();
		rentalWindow.dismiss();
		headWindow.dismiss();
		super.onStop();
	}

	/**
	 * Finishes the screen held in the static mInstace, if one has been set.
	 */
	public void setFinish() {
		if (mInstace != null)
			mInstace.finish();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("个人中心");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	/**初始化布局，控件和相关操作*/
	public void initView() {
		count = (TextView) findViewById(R.id.mess);
		findViewById(R.id.user_data).setOnClickListener(this);
		list_view = findViewById(R.id.list_view);

		restMoney = (TextView) findViewById(R.id.wamoney);

		lvrent = (ListViewForScrollView) findViewById(R.id.lvsellport);
		lvrent.setOnItemClickListener(new ItemClickListenerRent());
		lvrental = (ListViewForScrollView) findViewById(R.id.lvbuyport);
		lvrental.setOnItemClickListener(new ItemClickListenerRental());

		// The last argument picks the row layout mode inside ParkAdapter: 1 for the rentals list
		// and 2 for the releases list.
		adapterRent = new ParkAdapter(mInstace, rentals,
				R.layout.personitembuy, 1);
		lvrental.setAdapter(adapterRent);

		// Both adapters wrap the same list objects that initListView clears and refills.
		adapter = new ParkAdapter(mInstace, releases, R.layout.personitemsell,
				2);
		lvrent.setAdapter(adapter);

		order = (LinearLayout) findViewById(R.id.order);
		order.setFocusable(true);
		order.setOnClickListener(this);

		findViewById(R.id.carmanage).setOnClickListener(this);
		findViewById(R.id.portmanage).setOnClickListener(this);
		findViewById(R.id.accept).setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
		findViewById(R.id.wallet).setOnClickListener(this);
		findViewById(R.id.setcar).setOnClickListener(this);
		findViewById(R.id.friend).setOnClickListener(this);

		phone = (TextView) findViewById(R.id.phone);
		normalper = (TextView) findViewById(R.id.normalper);

		// Display size is read here, before the detail popups are built in onCreate.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;

		// 电话显示处理
		Map<String, String> bySp = new HashMap<String, String>();
		bySp = SharePerefenceUtils.getBySp(getApplicationContext(),
				"parkinglogin", "phone");

		String telephone = bySp.get("phone");
		// Masks the middle of the stored phone number: for "12345678901" the loop copies indices 3
		// to 6, giving "4567", and replace turns the text into "123****8901".
		char[] phone1 = telephone.toCharArray();
		char[] phonetemp = new char[] { '0', '0', '0', '0' };
		int j = 0;
		// The loop runs phone1.length - 7 times and fills phonetemp from index 0.
		for (int i = 3; i < phone1.length - 4; i++) {
			phonetemp[j++] = phone1[i];
		}

		String stphone = new String(phonetemp);
		// String.replace swaps every match of the four copied digits, not only the one at index 3.
		telephone = telephone.replace(stphone, "****");
		phone.setText(telephone);

	}

	/**选择头像图片的窗口*/
	private void popupWindow() {
		// Reads the display size again because this picker is sized from it.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;

		View photoView = this.getLayoutInflater().inflate(R.layout.personpic,
				null);
		phototv = (TextView) photoView.findViewById(R.id.tv);
		picturetv = (TextView) photoView.findViewById(R.id.tvpic);
		phototv.setOnClickListener(new btn_OnClick());
		picturetv.setOnClickListener(new btnpic_OnClick());
		headWindow = new PopupWindow(photoView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		headWindow.setBackgroundDrawable(new BitmapDrawable());
		headWindow.setAnimationStyle(R.style.anim_dialog);
		headWindow.setOnDismissListener(PpoDismissListener);
		// With a 1080 by 1920 screen this gives 1080/5*4 = 864 by 1920/4 = 480 pixels.
		headWindow.update(0, 0, width / 5 * 4, height / 4);
		headWindow.setFocusable(true);

	}

	/**上传头像到服务器*/
	private void initDate() {
		// Builds the avatar upload request; if building it throws, the stack trace is printed and
		// the call continues.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			Log.e("pic", userSelectPath);
			jsonObject.put("photoimage", photoBase64);
			jsonObject.put("photoimageName", "exchange.png");
			Log.e("photojsonObject", jsonObject.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Without a network it only shows a toast and sends nothing.
		if (NetUtils.isNetConnected(this)) {
			ToastUtils.show(mInstace, "正在上传头像，请稍等。。。");
			post.postjson("1049", jsonObject, new datalisteber() {

				@Override
				public void onResponse(String result) {
					if (result == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						Log.e("Responseimage", result);
						// A response holding the "fen-ge-fu" marker splits into more than one
						// part, and that case is shown as server maintenance instead of being
						// parsed.
						String[] split = result.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								Map<String, String> headhp = new HashMap<String, String>();
								// The server's message is shown either way; only the flag saved
								// under "headimage" differs, and hendimage reads it back.
								if (jsonObject.getInt("code") == 0) {
									ToastUtils.show(mInstace,
											jsonObject.getString("message"));
									headhp.put("num", "1");
								} else {
									ToastUtils.show(mInstace,
											jsonObject.getString("message"));
									headhp.put("num", "2");
								}
								// Parse errors are swallowed, so on a bad response no flag is
								// written and the previous one stays.
								SharePerefenceUtils.saveBySp(
										getApplicationContext(), "headimage",
										headhp);
							} catch (Exception e) {
							}
						}
					}
				}
			});
		} else {
			ToastUtils.show(mInstace, "请连接网络。");
		}

	}

	/**
	 * Sets the activity window's alpha, not a dim amount: 0.3f when a popup opens and 1f again on
	 * dismiss, with the blur-behind flag added each time.
	 */
	private void setDimAmount(float dim) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = dim;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * Shared by all three popups, so dismissing any of them restores full window opacity.
	 */
	private PopupWindow.OnDismissListener PpoDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setDimAmount(1f);

		}
	};

	/**
	 * Fills the rental popup from the tapped RentalRelease and shows it; any exception while
	 * filling is swallowed and the popup is not shown.
	 */
	private final class ItemClickListenerRental implements
			android.widget.AdapterView.OnItemClickListener {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			try {

				RentalRelease rentalRelease = (RentalRelease) parent
						.getItemAtPosition(position);
				// Stored in plcode; nothing else in this class reads it.
				plcode = rentalRelease.getPlCode();
				portcar.setText(rentalRelease.getRqName() + "  "
						+ rentalRelease.getPlNumber() + "号车位");

				address.setText("地址: " + rentalRelease.getAddress());

				starthour.setText(rentalRelease.getRentalStart());
				endhour.setText(rentalRelease.getRentalEnd());

				String amount = rentalRelease.getAmount();
				// Drops the last character of the amount, so "12.50" is shown as "12.5".
				restmoney.setText(amount.substring(0, amount.length() - 1));
				// Rental type "0" is shown in hours and type "1" in days; the renew button text
				// follows the same choice.
				if ("0".equals(rentalRelease.getRentalType())) {
					btn_goonRent.setText("续租一小时");
					resthour.setText(rentalRelease.getSurplusTime() + " 小时");
				} else if ("1".equals(rentalRelease.getRentalType())) {
					resthour.setText(rentalRelease.getSurplusTime() + " 天");
					btn_goonRent.setText("续租一天");
				}

				// Records the row for the popup buttons, which look the item up again in rentals.
				pos = position;
				setDimAmount(0.3f);

				//设置该对话框的管理地址的状态
				SingleLine = true;
				// Shown over the list view that was tapped, centered.
				rentalWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills the release popup from the tapped Releasedata; as in the rental handler, exceptions
	 * are swallowed.
	 */
	private final class ItemClickListenerRent implements
			android.widget.AdapterView.OnItemClickListener {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			try {

				Releasedata release = (Releasedata) parent
						.getItemAtPosition(position);

				portcarRent.setText(release.getRqName() + "  "
						+ release.getPlNumber() + "号车位");
				addressRent.setText("地址: " + release.getAddress());
				starthourRent.setText(release.getRentalStart());
				endhourRent.setText(release.getRentalEnd());
				personRent.setText(release.getRentalCnt());
				// A rental count of "0" enables the change-location and end-rental buttons; any
				// other value disables both and sets the inactive background.
				if ("0".equals(release.getRentalCnt())) {
					btnEndRent.setClickable(true);
					btnEditPort.setClickable(true);
					btnEditPort
							.setBackgroundResource(R.drawable.btn_item_sell);
					btnEndRent
							.setBackgroundResource(R.drawable.btn_item_sell);
				} else {
					btnEditPort.setClickable(false);
					btnEndRent.setClickable(false);
					btnEditPort
							.setBackgroundResource(R.drawable.nobutton);
					btnEndRent
							.setBackgroundResource(R.drawable.nobutton);
				}

				String unitPrice = release.getUnitPrice();
				if ("0".equals(release.getRentalType())) {
					numrent.setText("出租时长：");

					sumhourRent.setText(release.getRentalWhenLong() + " 时");
					// Drops the last three characters of the price, so "15.00" is shown as "15"
					// before the unit is added.
					priceRent.setText(unitPrice.substring(0,
							unitPrice.length() - 3) + " 元/时");
					shortestRent.setText(release.getShortestRent() + " 时");

				} else if ("1".equals(release.getRentalType())) {
					numrent.setText("出租天数：");

					sumhourRent.setText(release.getRentalWhenLong() + " 天");
					priceRent.setText(unitPrice.substring(0,
							unitPrice.length() - 3) + " 元/天");
					shortestRent.setText(release.getShortestRent() + " 天");
				}

				// Records the row for change_car_location and endrent, which read
				// releases.get(pos).
				pos = position;
				setDimAmount(0.3f);
				//设置地址行是否隐藏
				SingleLine = true;
				rentWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Handles both the main screen and popup buttons; cases that only set intent are started once
	 * at the end, while the others start, finish or post a request themselves.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 资料
		case R.id.user_data:
			intent = new Intent(this, Userdata.class);
			break;
		// 钱包 我的钱包
		case R.id.wallet:
			intent = new Intent(mInstace, MyWallet.class);
			break;
		// 车位消息
		case R.id.message:
			intent = new Intent(mInstace, MessageCenter.class);
			break;
		// 我的订单
		case R.id.order:
			intent = new Intent(mInstace, Order.class);
			break;
		// 车牌管理
		case R.id.carmanage:
			intent = new Intent(mInstace, MyCar.class);
			break;
		// 停车场管理
		case R.id.portmanage:
			intent = new Intent(mInstace, MyParking.class);
			break;
		// 收藏
		case R.id.accept:
			intent = new Intent(mInstace, Collection.class);
			break;
		// 设置
		case R.id.setcar:
			intent = new Intent(mInstace, Setting.class);
			break;
		// 分享给朋友
		case R.id.friend:
			// Starts Share with the cached share text directly, so intent stays null and nothing
			// more is started after the switch.
			HashMap<String, String> bySp = (HashMap<String, String>) SharePerefenceUtils
					.getBySp(mInstace, "share", "shareMessage");
			String share = bySp.get("shareMessage");
			Intent intentShare = new Intent(mInstace, Share.class);
			intentShare.putExtra("content", share);
			startActivity(intentShare);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.close:
			rentalWindow.dismiss();
			break;
		// Both address labels share one SingleLine flag; each tap switches both between one line
		// and wrapped text.
		case R.id.locationmess:
		case R.id.locationmessrent:
			if(SingleLine)
			{
				addressRent.setSingleLine(false);	
				address.setSingleLine(false);
			}else
			{
				addressRent.setSingleLine(true);
				address.setSingleLine(true);
			}
			SingleLine = !SingleLine;
			break;
		// Renew and navigate both read the rental at pos and put its longitude, latitude and
		// rqCode into the result Intent.
		case R.id.goonRent:
		case R.id.guide:
			RentalRelease rentalRelease = (RentalRelease) rentals.get(pos);

			String longitude = rentalRelease.getLongitude();
			String latitude = rentalRelease.getLatitude();
			String rqCode = rentalRelease.getRqCode();
			Intent data = new Intent();
			data.putExtra("longitude", longitude);
			data.putExtra("latitude", latitude);
			data.putExtra("rqCode", rqCode);
			// Navigation hands the coordinates back to the calling activity through the result and
			// closes this screen.
			if (v.getId() == R.id.guide) {

				setResult(Const.ResultCode.Navigation, data);
				finish();
			} else {
				// Rentable "0" opens the payment screen when the balance covers the price;
				// rentable "1" returns a Relet result and finishes.
				if ("0".equals(rentalRelease.getRentalAble())) {
					Double ove = Double.valueOf(overage);
					Double pri = Double.valueOf(rentalRelease.getUnitPrice());
					// With an overage of "20.00" and a unit price of "15.00", 15.0 <= 20.0 is
					// true, so the payment screen opens with requestJson3 set from getJson.
					if (pri <= ove) {
						 intent = new Intent(mInstace,
								 IncomeSpending.class);
						 intent.putExtra("requestJson2", "");
				         intent.putExtra("requestJson3",
				        		 getJson(rentalRelease.getReleaseNo(),
				        				 rentalRelease.getOrderNo()));
					} else {
						ToastUtils.show(mInstace, "您的余额不足支付车位费用，请充值！");
					}

				} else if ("1".equals(rentalRelease.getRentalAble())) {
					setResult(Const.ResultCode.Relet, data);
				    finish();
				}
			}

			break;
			//修改车牌号
		case R.id.leaveRent:

			// Opens AddCar for the order at pos, with the other keys passed as empty strings.
			RentalRelease leaverental = (RentalRelease) rentals.get(pos);
			intent = new Intent(mInstace, AddCar.class);
			intent.putExtra("title", "修改车牌号");
			intent.putExtra("orderNo", leaverental.getOrderNo());
			intent.putExtra("rqCode", "");
			intent.putExtra("plCode", "");
			intent.putExtra("carId", "");
			break;
			//取消窗口
		case R.id.closerent:
			rentWindow.dismiss();
			break;
			//跟换停车场
		case R.id.change_car_location:

			// Opens Rent with the plCode and releaseNo of the selected release and rqType "0".
			Releasedata releasedata = (Releasedata) releases.get(pos);

			String releaseNo = releasedata.getReleaseNo();
			String plCode = releasedata.getPlCode();

			intent = new Intent(mInstace, Rent.class);
			intent.putExtra("plCode", plCode);
			intent.putExtra("releaseNo", releaseNo);
			intent.putExtra("rqType", "0");
			break;
			//结束出租
		case R.id.endrent:

			// Posts request 1025 with the release number; the response handler dismisses the popup
			// and reloads the lists.
			Releasedata endrent = (Releasedata) releases.get(pos);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("releaseNo", endrent.getReleaseNo());
				initDate("1025", jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		// Only the cases that assigned intent reach this start; the friend, close, toggle,
		// navigate and end-rental cases do not.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Builds the payment request body with empty amount and rentalEnd fields and returns it
	 * Base64-encoded; it returns null if building or encoding throws.
	 */
	private String getJson(String releaseno, String orderno) {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("releaseNo", releaseno);
			jsonObject.put("orderNo", orderno);
			jsonObject.put("amount", "");
			jsonObject.put("rentalEnd", "");
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	/**
	 * 
	 * @param requestCode
	 *            请求码
	 * @param json
	 *            请求参数
	 * @throws Exception
	 */
	private void initDate(final String requestCode, JSONObject json)
			throws Exception {
		String requestJson;
		// The JSON body travels Base64-encoded in the requestJSON parameter, next to the
		// requestCode.
		requestJson = BASE64Util.encryptBASE64(json.toString());
		Log.e("11111111111111", json.toString());
		if (NetUtils.isNetConnected(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", requestCode);
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int progress, int max) {
				}

				@Override
				public void onFinish(String response) {

					if (response == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						Log.e("Response", response);
						// Same maintenance marker check as in the other requests before the body
						// is decoded.
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {
							try {

								// The response body is also Base64 and is decoded before JSON
								// parsing.
								String decoded = BASE64Util
										.decryptBASE64(response);
								JSONObject json = new JSONObject(decoded);

								// For 1025 the message is shown and the release popup closed
								// whatever the code is; for other request codes only code 0 closes
								// the rental popup.
								if (requestCode.equals("1025")) {
									ToastUtils.show(mInstace,
											json.getString("message"));
									rentWindow.dismiss();
								} else if (json.getInt("code") == 0) {
									ToastUtils.show(mInstace,
											json.getString("message"));
									rentalWindow.dismiss();
								} else {
									ToastUtils.show(mInstace,
											json.getString("message"));
								}
								// After a parsed response both lists are fetched again and both
								// popups are dismissed.
								initListView();
								rentWindow.dismiss();
								rentalWindow.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			};

			// Sent as a GET request through the application-wide requester; onFinish receives the
			// body, or null when there is no response.
			SharedPrakingApplication.requeste.startGetRequest("http://service.example/pAppServlet", params,
					listener);

		} else {
			// Without a network both popups are closed and nothing is sent.
			ToastUtils.show(mInstace, "请连接网络。");
			rentWindow.dismiss();
			rentalWindow.dismiss();
		}

	}

	/**初始化数据,连接网络*/
	private void initListView() {
		// Request 1031 sends only the stored mobile number, Base64-encoded.
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// 读取存储的电话号码
			jsonObject.put("mobile", getPhone());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a network a toast is shown and the progress display is dismissed.
		if (NetUtils.isNetConnected(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1031");
			params.put("requestJSON", requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				// Shows a toast on each progress callback.
				@Override
				public void onProgressing(int progress, int max) {
					ToastUtils.show(mInstace, "连接失败");
				}

				@Override
				public void onFinish(String response) {

					if (response == null) {
						ToastUtils.show(mInstace, "请连接网络");
						prog.dismiss();
					} else {
						String[] split = response.split("fen-ge-fu");
						if (split != null && split.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
							prog.dismiss();
						} else {
							// Both lists are emptied before parsing, so a parse error or a
							// non-zero code leaves them empty.
							releases.clear();
							rentals.clear();
							try {

								String decoded = BASE64Util
										.decryptBASE64(response);
								JSONObject jsonObject = new JSONObject(decoded);

								// Only code 0 updates the balance, counts, avatar and lists; other
								// codes just dismiss the progress display.
								if (jsonObject.getInt("code") == 0) {

									String strRelease;
									String strRental;

									JSONObject json = jsonObject
											.getJSONObject("object");

									Log.e("json", json.toString());

									// Kept in overage for the balance check of the renew button.
									overage = json.getString("overage");
									restMoney.setText(overage);
									count.setText(json.getString("msgCnt"));
									String nickName = json.getString("nickName");
									// org.json returns the text "null" for a JSON null, so that
									// value leaves the current nickname in place.
									if(!"null".equals(nickName))
									{
									normalper.setText(nickName);
									}
								
									Map<String, String> bySp = new HashMap<String, String>();
									bySp = SharePerefenceUtils.getBySp(
											getApplicationContext(), "hdimage",
											"image");

									strImage = bySp.get("image");
									// When no avatar URL is cached yet, it takes the server's URL
									// and downloads it on the UI queue.
									if ("".equals(strImage)) {
										strImage = json
												.getString("photoImage");
										if (!"".equals(strImage)) {
											parent.post(new Runnable() {

												@Override
												public void run() {
													new imageurl()
															.execute("");
												}
											});
										}
									}
									
								// The server URL then replaces strImage in every case and is
								// cached when it is not empty.
								strImage	=json
											.getString("photoImage");
									if (!"".equals(strImage)) {
										Map<String, String> hdImage = new HashMap<String, String>();
										hdImage.put("image", strImage);
										SharePerefenceUtils.saveBySp(getApplicationContext(), "hdimage", hdImage);

										
										Log.e("image", strImage);
									}
									
									
									strRelease = json
											.getString("release");

									// The release field is a JSON array string; each entry becomes
									// one Releasedata, and a missing key throws and stops the
									// parse.
									JSONArray array = new JSONArray(strRelease);
									Log.e("length", array.length() + "");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonData = array
												.getJSONObject(i);

										Releasedata release = new Releasedata(
												jsonData.getString("rqName"),
												jsonData.getString("plNumber"),
												jsonData.getString("rentalStart"),
												jsonData.getString("rentalEnd"),
												jsonData.getString("plCode"),
												jsonData.getString("releaseNo"),
												jsonData.getString("unitPrice"),
												jsonData.getString("rentalType"),
												jsonData.getString("address"),
												jsonData.getString("rentalWhenLong"),
												jsonData.getString("shortestRent"),
												jsonData.getString("rentalCnt")
                                              );
										releases.add(release);
									}
									// The list views are only made visible here, never hidden
									// again by this method.
									adapter.notifyDataSetChanged();

									if (releases.size() > 0) {
										lvrent.setVisibility(View.VISIBLE);
									}

									strRental = json
											.getString("rental");
									JSONArray arrayRent = new JSONArray(
											strRental);
									for (int i = 0; i < arrayRent.length(); i++) {
										JSONObject jsonDataRent = arrayRent
												.getJSONObject(i);
										RentalRelease rental = new RentalRelease(
												jsonDataRent.getString("rqName"),
												jsonDataRent.getString("plNumber"),
												jsonDataRent.getString("rentalStart"),
												jsonDataRent.getString("rentalEnd"),
												jsonDataRent.getString("plCode"),
												jsonDataRent.getString("releaseNo"),
												jsonDataRent.getString("amount"),
												jsonDataRent.getString("rentalType"),
												jsonDataRent.getString("surplusTime"),
												jsonDataRent.getString("address"),
												jsonDataRent.getString("orderNo"),
												jsonDataRent.getString("longitude"),
												jsonDataRent.getString("latitude"),
												jsonDataRent.getString("rqCode"),
												jsonDataRent.getString("unitPrice"),
												jsonDataRent.getString("rentalAble"));
										rentals.add(rental);

									}
									adapterRent.notifyDataSetChanged();

									if (rentals.size() > 0) {
										lvrental.setVisibility(View.VISIBLE);
									}
									Log.e("rentals", rentals.toString());

									// The whole list area is hidden only when both lists are
									// empty.
									if (rentals.size() == 0
											&& releases.size() == 0) {
										list_view.setVisibility(View.GONE);
									} else {
										list_view.setVisibility(View.VISIBLE);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs after both the success path and a caught parse error.
							prog.dismiss();
						}
					}
				}
			};

			SharedPrakingApplication.requeste.startGetRequest("http://service.example/pAppServlet", params,
					listener);

		} else {
			ToastUtils.show(mInstace, "请连接网络。");
			prog.dismiss();
		}

	}

	/**
	 * 后台下载头像图片并显示
	 */
	class imageurl extends AsyncTask<String, String, String> {

		/**
		 * Downloads strImage on a background thread and decodes the stream into bm; URL and IO
		 * errors are printed and leave bm unchanged.
		 */
		@Override
		protected String doInBackground(String... args) {

			try {
				URL url = new URL(strImage);
				// form connection
				URLConnection conn = url.openConnection();
				// try to get the input stream
				InputStream iS = conn.getInputStream();

				// parse stream into bitmap
				bm = BitmapFactory.decodeStream(iS);

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// The result is unused; onPostExecute reads bm instead.
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			// setting downloaded into image view
			super.onPostExecute(url);
			// Runs on the UI thread and sets the avatar, even when bm is null.
			iv.setImageBitmap(bm);

		}

	}

	/** 显示选择头像的窗口 */
	private class img_OnClick implements OnClickListener {

		public void onClick(View v) {
			// Dims the window and shows the avatar picker centered over the root layout.
			setDimAmount(0.3f);
			headWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	/** 拍照上传头像 */
	private class btn_OnClick implements OnClickListener {

		/**
		 * Creates PHOTO_DIR if needed and asks the camera to write a full-size image to
		 * PHOTO_DIR/hi.jpg, the same file as userSelectPath.
		 */
		public void onClick(View v) {

			PHOTO_DIR.mkdirs();// 创建照片的存储目录

			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			picName = "hi.jpg";

			File out = new File(PHOTO_DIR, picName);

			Uri uri = Uri.fromFile(out);
			// 指定存储路径，这样就可以保存原图了
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Request code 1 marks a camera result; the gallery picker uses 2.
			startActivityForResult(imageCaptureIntent, 1);

		}
	}

	/** 从相册上传头像 */
	private class btnpic_OnClick implements OnClickListener {

		public void onClick(View v) {

			// Opens any app that can return an image with ACTION_GET_CONTENT, using request code
			// 2.
			Intent intent = new Intent();

			/*
			 * 开启Pictures画面Type设定为image
			 */

			intent.setType("image/*");

			/* 使用Intent.ACTION_GET_CONTENT这个Action */

			intent.setAction(Intent.ACTION_GET_CONTENT);

			/* 取得相片后返回本画面 */
			
			startActivityForResult(intent, 2);
		}
	}

}
