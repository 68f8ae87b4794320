/*
 * Shows the user's profile screen and lets the user edit the nickname, gender and avatar, keeping
 * the server and local storage in step. Each onStart posts action "1072" to load the profile into
 * the labels and sets inituserdata, which later allows gender changes to be posted with action
 * "1071". A new avatar comes from the camera (request 1) or the gallery (request 2). It is cropped
 * and scaled by improveImage, written to userSelectPath, Base64-encoded into photoBase64 and
 * uploaded with action "1049". The upload result is stored as a "num" flag under "headimage",
 * which hendimage reads to choose between the local file and downloading from the stored URL.
 */
package ui.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import base.BaseActivity;

import com.example.sharedpraking.R;

import dao.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.main.PrivatePark;

import util.BASE64Util;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.datalisteber;
import util.post;

public class Userdata extends BaseActivity implements OnClickListener {
	private View parent;
	private int width;
	private int height;
	private PopupWindow headpopWindow;
	private String[] genders = { "男", "女" };
	private PopupWindow genterpopWindow;
	private String mgenger = "男";
	/**
	 * Stays 0 until inituserDate has parsed a full profile response, then becomes 1; gender
	 * confirmation only posts an update once it is 1.
	 */
	private int inituserdata;
	/**
	 * Static reference to the current instance, used as the context for toasts and network checks
	 * inside callbacks.
	 */
	public static Userdata	mInstace;
	private  static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/PhotoPic");
	private String picName = "hi.jpg";
	private String photoPath;
	/**
	 * Fixed target file for both the camera output and the cropped avatar, so every new avatar
	 * overwrites the previous one.
	 */
	private String userSelectPath = PHOTO_DIR + "/" +picName;
	private ImageView now_image;
	private TextView now_name;
	private TextView  now_gender;
	private TextView now_phone;
	private TextView now_yz_name;
	private TextView now_yz_car;
	private String strImage;
	private String photoBase64="";
	private String idno;
	private String phone;
	private String realname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdata);
		// Set before the helpers below, since their callbacks use mInstace as a context.
		mInstace=this;
		initTitleBar();
		initView();
		popwindow();
		// Runs after initView because it needs now_image to post to.
		hendimage();

	}
	private void initTitleBar(){
		((TextView)findViewById(R.id.tv_title)).setText("个人信息");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		// Posting defers the progress display and the profile request until onStart has returned.
		// Because it runs on every onStart, returning from Changedata or PrivatePark reloads the
		// profile.
		now_image.postDelayed(new Runnable() {

			@Override
			public void run() {
				prog.show(parent);
				inituserDate();
			}
		}, 1);
		// Both popups exist from onCreate, so dismissing here makes the screen reappear with no
		// popup open.
		genterpopWindow.dismiss();
		headpopWindow.dismiss();
		super.onStart();
	}

	private void hendimage() {

		 // An empty stored URL means there is no avatar to show, so nothing is loaded.
		 strImage = (String) SharePerefenceUtils.getBySp(getApplicationContext(), "hdimage", "image").get("image");

		if (!"".equals(strImage)) {
			final   String flag = (String) SharePerefenceUtils.getBySp(getApplicationContext(), "headimage","num").get("num");
			photoPath = (String) SharePerefenceUtils.getBySp(getApplicationContext(), "headimage","image").get("image");
			final  File filetemp =new File(photoPath);

			now_image.post(new Runnable() {
				@Override
				public void run() {

					// Flag "1" is written by initDate after a successful upload. With that flag
					// and an existing stored path, the local file is decoded. Otherwise the image
					// is fetched from strImage in the background.
					if ("1".equals(flag) && filetemp.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(userSelectPath);
						now_image.setImageBitmap(bitmap);
					}
					else {
						if (NetUtils.isNetConnected(mInstace)) {
							new imageurl().execute("");
						}else {
							ToastUtils.show(mInstace,"请连接网络。");
						}
					}
				}
			});

		}

	}
	private void popwindow() {
		DisplayMetrics metric = new DisplayMetrics();
		// The screen size must be known before the popups are built, because the gender popup is
		// resized to it.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		changegenterpop();
		changeheadpop();
	}

	private void initView() {
		parent = findViewById(R.id.layout_userdata);
		findViewById(R.id.change_image).setOnClickListener(this);
		findViewById(R.id.change_name).setOnClickListener(this);
		findViewById(R.id.change_gender).setOnClickListener(this);
		findViewById(R.id.change_yz_name).setOnClickListener(this);
		findViewById(R.id.change_yz_car).setOnClickListener(this);
		now_image = ((ImageView) findViewById(R.id.now_image));
		now_name = ((TextView) findViewById(R.id.now_name));
		now_gender = ((TextView) findViewById(R.id.now_gender));
		now_phone = ((TextView) findViewById(R.id.now_phone));
		now_yz_name = ((TextView) findViewById(R.id.now_yz_name));
		now_yz_car = ((TextView) findViewById(R.id.now_yz_car));
		phone=getPhone();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userdata, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_image:
			headpopWindow.showAtLocation(now_name, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			setDimAmount(0.3f);
			break;
		case R.id.change_name:
			Intent intent=new Intent(this,Changedata.class);
			intent.putExtra("tag", 1);
			intent.putExtra("messge", now_name.getText().toString().trim());
			// The reply carries the new nickname under "newdata" and is handled in
			// onActivityResult.
			startActivityForResult(intent,Const.RequestCode.now_name);
			break;
		case R.id.change_gender:
			genterpopWindow.showAtLocation(now_name, Gravity.CENTER, 0, 0);
			setDimAmount(0.3f);
			break;
		case R.id.change_yz_name:
			Intent intent1 =new Intent(this,Changedata.class);
			intent1.putExtra("tag", 3);
			// Passes the raw phone, not the masked text shown in now_phone.
			intent1.putExtra("messge", phone);
			startActivityForResult(intent1,5);
			break;
		case R.id.change_yz_car:
			Intent intent2 = new Intent(this, PrivatePark.class);
			intent2.putExtra("title", "车位管理");
			intent2.putExtra("mark", "Userdata");
			startActivity(intent2);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null) {
			// Only a result matching both the name request code and the changedata result code
			// updates the nickname label.
			if (resultCode == Const.ResultCode.changedata && requestCode == Const.RequestCode.now_name) {
				String newname = data.getStringExtra("newdata");
				now_name.setText(newname);
			}
		}
		// Camera result: the camera was told to write the photo into PHOTO_DIR/picName, so it is
		// decoded from that file rather than from the returned intent.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bitmap bm;
			// Without mounted external storage the photo file cannot be read, so the handler
			// returns before touching the popup or the dim level.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Log.i("内存卡错误", "请检查您的内存卡");
				return;
			}
			userSelectPath=PHOTO_DIR + "/" +picName;
			Bitmap bitMap = BitmapFactory.decodeFile(userSelectPath);

			// 调用处理图片的方法
             bm = improveImage(bitMap);
			Map<String, String> head = new HashMap<>();
			head.put("image", userSelectPath);
			SharePerefenceUtils.saveBySp(getApplicationContext(), "headimage", head);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Re-encodes the scaled bitmap at quality 100 as Base64 for the upload. If decoding
			// failed, photoBase64 keeps its previous value.
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] appicons = bos.toByteArray();
				try {
					photoBase64 = BASE64Util.encryptBASE64Byte(appicons);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			headpopWindow.dismiss();
			initDate();

		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Gallery result: the picked image is read through the content resolver, and
			// improveImage then writes its cropped copy to userSelectPath.
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();

			String externalStorageState = Environment.getExternalStorageState();
			try {
				if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
					Log.i("内存卡错误", "请检查您的内存卡");
				} else {
					InputStream is = cr.openInputStream(uri);
					// 通过输入流创建一个bitmap对象
					Bitmap bitmap = BitmapFactory.decodeStream(is);
                     Bitmap bmPic = improveImage(bitmap);
					Map<String, String> head = new HashMap<>();
					head.put("image", userSelectPath);
					SharePerefenceUtils.saveBySp(getApplicationContext(), "headimage", head);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (bmPic != null) {
						bmPic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] appicons = bos.toByteArray();
						photoBase64 = BASE64Util.encryptBASE64Byte(appicons);
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (Exception e) {
				e.printStackTrace();
			}

			headpopWindow.dismiss();
			initDate();
		}
		// Restores full opacity after any result, including a cancelled picker.
		setDimAmount(1.0f);
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void changegenterpop() {
		View genderView = getLayoutInflater().inflate(R.layout.change_gender, null);
		genderView.findViewById(R.id.exit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genterpopWindow.dismiss();
				setDimAmount(1.0f);
			}
		});
		genderView.findViewById(R.id.determine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				now_gender.setText(mgenger);
				// Before the profile has loaded, confirming only changes the label; upDate would
				// otherwise send empty name and ID fields.
				if (inituserdata == 1) {
					upDate();
				}
				genterpopWindow.dismiss();
				setDimAmount(1.0f);
			}
		});

		// Blocking descendant focus stops the keyboard from editing the picker text. The range
		// 0..genders.length-1 indexes genders, and the start value 0 matches the default mgenger.
		NumberPicker numberPicker = (NumberPicker) genderView.findViewById(R.id.numberPicker1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setDisplayedValues(genders);
		numberPicker.setMaxValue(genders.length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setValue(0);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The picker value is an index into genders, so mgenger always holds one of its
				// entries.
				mgenger = genders[newVal];

			}
		});

		genterpopWindow = new PopupWindow(genderView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		genterpopWindow.setBackgroundDrawable(new BitmapDrawable());
		genterpopWindow.setAnimationStyle(R.style.anim_dialog);
		// Resizes the popup to the full screen size read in popwindow.
		genterpopWindow.update(0, 0, width, height);
		genterpopWindow.setFocusable(true);

	}

	/**
	 * Despite the name, this sets the alpha of the whole activity window: 0.3 fades the screen
	 * while a popup is open and 1.0 restores it.
	 */
	private void setDimAmount(float dim) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = dim;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

	}

	private void changeheadpop() {
		View photoView = getLayoutInflater().inflate(R.layout.change_head, null);
		TextView phototv = (TextView) photoView.findViewById(R.id.tv);
		TextView picturetv = (TextView) photoView.findViewById(R.id.tvpic);

		phototv.setOnClickListener(new btn_OnClick());
		picturetv.setOnClickListener(new btnpic_OnClick());
		photoView.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				headpopWindow.dismiss();
				setDimAmount(1.0f);
			}
		});

		headpopWindow = new PopupWindow(photoView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		headpopWindow.setBackgroundDrawable(new BitmapDrawable());
		headpopWindow.setAnimationStyle(R.style.anim_dialog);
		headpopWindow.setFocusable(true);
		// Restoring opacity on dismiss also covers dismissals that do not pass through the cancel
		// button.
		headpopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				setDimAmount(1.0f);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the avatar popup is showing, Back only restores opacity; the event still goes
			// to super.
			if (headpopWindow.isShowing()) {
				setDimAmount(1.0f);
			}else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Crops the centred square on the shorter side and scales it by the smaller of 360/width and
	 * 640/height. For example, a 1080x1920 photo gives scale 1/3 and a crop starting at
	 * y=(1920-1080)/2=420, so the result is 360x360. A 1200x900 photo gives scale 0.3 and a crop
	 * starting at x=150, so the result is 270x270. The input must not be null, since its size is
	 * read first.
	 */
	public Bitmap improveImage(Bitmap bitMap) {
		Bitmap bm;
		// 获取这个图片的宽和高
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 定义预转换成的图片的宽度和高度
		int newWidth = 360;
		int newHeight = 640;
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		float scale = Math.min(scaleWidth, scaleHeight);
		// 创建操作图片是用的Matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scale, scale);
		// 创建新的图片，按短边居中裁剪为正方形
		if (height > width) {
			bm = Bitmap.createBitmap(bitMap, 0, (height - width) / 2, width, width, matrix, true);
		} else {
			bm = Bitmap.createBitmap(bitMap, (width - height) / 2,0, height, height, matrix, true);
		}
		// 将图片存入默认路径，/PhotoPic/hi.jpg
		try {
			// Ensures the directory exists before writing. The saved JPEG uses quality 60, while
			// the uploaded copy is re-encoded at 100 by the caller.
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(userSelectPath);
			bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shows the new avatar immediately, before the upload finishes.
		now_image.setImageBitmap(bm);
		return bm;

	}
	private void initDate() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The request sends the phone from getPhone together with whatever photoBase64 holds
			// at this moment.
			jsonObject.put("mobile", getPhone() );
			Log.e("pic", userSelectPath);
			jsonObject.put("photoimage", photoBase64);
			jsonObject.put("photoimageName", "exchange.png");
			Log.e("photojsonObject", jsonObject.toString());

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			ToastUtils.show(mInstace, "正在上传头像，请稍等。。。");
			post.postjson("1049",jsonObject , new datalisteber() {
				
				@Override
				public void onResponse(String result) {
					if (result==null) {
						ToastUtils.show(mInstace, "请连接网络");

					}else {
						Log.e("Responseimage", result);
						// A response containing the "fen-ge-fu" marker splits into more than one
						// part and is treated as server maintenance instead of JSON.
						String[] split = result.split("fen-ge-fu");
						if (split!=null && split.length>1) {
							ToastUtils.show(mInstace, "服务器维护中");

						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Map<String, String> headFlag=new HashMap<>();
								
								// Code 0 stores flag "1", so hendimage will use the local file
								// next time. Any other code stores "2", so it downloads instead.
								if (jsonObject.getInt("code") == 0) {
									ToastUtils.show(mInstace, jsonObject.getString("message"));
									headFlag.put("num","1");
								} else {
									ToastUtils.show(mInstace, jsonObject.getString("message"));
									headFlag.put("num","2");
								} 
								SharePerefenceUtils.saveBySp(getApplicationContext(), "headimage", headFlag);

							} catch (Exception e) {

							}
						}
				} 
					
				}
			});
		}else {
			ToastUtils.show(mInstace, "请连接网络。");
		}

	}
	/**
	 * Loads the profile into the labels and the idno, realname and phone fields that upDate later
	 * sends back. The progress display started in onStart is dismissed on every path, including
	 * parse failures, since the dismiss call follows the try block.
	 */
	private  void inituserDate() {
		JSONObject jsonObject = null;
		 try {
		  jsonObject = new JSONObject();
		  jsonObject.put("mobile", getPhone() );

	 } catch (Exception e1) {
		 e1.printStackTrace();
	 }
     if (NetUtils.isNetConnected(this)) {
		 
		 post.postjson("1072",jsonObject, new datalisteber() {
			
			@Override
			public void onResponse(String result) {
				
				if (result==null) {
					ToastUtils.show(mInstace, "请连接网络");
					prog.dismiss();
				}else {
					Log.e("Responseimage", result);
					String[] split = result.split("fen-ge-fu");
					if (split!=null && split.length>1) {
						ToastUtils.show(mInstace, "服务器维护中");
						prog.dismiss();
					}  else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							
							String nickname = jsonObject.getString("nickname");
							now_name.setText(nickname);
							now_gender.setText(jsonObject.getString("sex"));
							// The raw number is kept for later requests, and only the masked form
							// is displayed.
							phone = jsonObject.getString("mobile");
							now_phone.setText(jiamiphone(phone));
							idno = jsonObject.getString("idNo");
							realname=jsonObject.getString("name");
							Log.e("1111", idno);
							// An empty ID number shows the "not verified" text; any other value
							// shows "verified".
							if (idno.equals("")) {
								now_yz_name.setText("认证未通过");
							} else {
								now_yz_name.setText("认证通过");
							}

								// Reached only if every field above was present, so a partial
								// response leaves gender updates local-only.
								inituserdata = 1;
						 } catch (Exception e) {

						   }
						prog.dismiss();
					}
				}
			}
		});
     }else {
    	 ToastUtils.show(mInstace, "请连接网络。");
    	 prog.dismiss();
 	}
	}
	// 将手机号中间四位替换为****
	private String jiamiphone(String telephone) {
		
		char[] phone1= telephone.toCharArray();
		char[] phonetemp={'0','0','0','0'};
		int j = 0;
		for (int i = 3; i <phone1.length-4; i++,j++) {
			phonetemp[j]=phone1[i];
		}
		String sphone=new String(phonetemp);
		
		return telephone.replace(sphone,"****");
	}
   /**
    * Sends the whole profile, not just the changed field, so it depends on the values loaded by
    * inituserDate.
    */
   private void upDate() {
	  JSONObject jsonObject = null;
	   try {
		   jsonObject = new JSONObject();
		   jsonObject.put("mobile", phone);
		   jsonObject.put("name", realname);
		   jsonObject.put("idNo", idno);
		   jsonObject.put("nickname",now_name.getText().toString() );
		   jsonObject.put("sex",now_gender.getText().toString() );
		   
	   } catch (Exception e1) {
		
		   e1.printStackTrace();
	   }
	   if (NetUtils.isNetConnected(this)) {
		   
		   post.postjson("1071", jsonObject, new datalisteber() {
			   
			   @Override
			   public void onResponse(String result) {
				   if (result==null) {
					   ToastUtils.show(mInstace, "请连接网络");
					   
				   }else {
					   Log.e("Responseimage", result);
					   String[] split = result.split("fen-ge-fu");
					   if (split!=null && split.length>1) {
						   ToastUtils.show(mInstace, "服务器维护中");
					   } else{
						   try {
							   JSONObject jsonObject = new JSONObject(result);
							   ToastUtils.show(mInstace, jsonObject.getString("message"));
							  
						   } catch (Exception e) {
							   
						   }
					   }
				   }
               }
		   });
	     }else {
		     ToastUtils.show(mInstace, "请连接网络。");
	 	}
   }
   /**
    * Opens the camera with EXTRA_OUTPUT pointing at PHOTO_DIR/picName; onActivityResult handles
    * request 1 by decoding that file.
    */
   private class btn_OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File out = new File(PHOTO_DIR, picName); // 给新照的照片文件命名
			Uri uri = Uri.fromFile(out);

			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(imageCaptureIntent, 1);// 采用ForResult打开

		}
	}

	/**
	 * Opens any image picker with ACTION_GET_CONTENT; onActivityResult handles request 2 by
	 * reading the returned Uri.
	 */
	private class btnpic_OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
		}
	}
	/**
	 * Downloads the avatar from strImage off the main thread, then sets it on the main thread in
	 * onPostExecute. If the URL or connection fails, bm stays null and the image view is cleared.
	 */
	class imageurl extends AsyncTask<String, String, String> {
		private Bitmap bm;
		@Override
		protected String doInBackground(String... params) {
			try {
				
				URL url=new URL(strImage);
				URLConnection openConnection = url.openConnection();
				InputStream iS = openConnection.getInputStream();
				 bm= BitmapFactory.decodeStream(iS);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			now_image.setImageBitmap(bm);
		}
	}


}
