/*
 * An Android screen that collects a car plate, floor, parking-space number and owner name and ID
 * for one parking space, and submits them to a server. It runs in one of two modes, chosen by the
 * "title" intent extra. With an empty title, initData loads an existing record for a fixed
 * community. With any other title, the user finds a community by typing: getHint fills a
 * suggestion list, and setData prefills the owner's profile. Every request builds JSON, passes it
 * through BASE64Util.encryptBASE64, sends it as requestJSON with a requestCode through the shared
 * HttpRequester, and decodes the reply. The check button runs check() and then updata(), which
 * opens ParkContent if the reply code is 0. The callbacks share rqCode, numRole, numExample,
 * al_park and isFuzzy.
 */
package ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dao.RequestParkMessage;
import dao.ReturnParkName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import util.AllCapTransformationMethod;
import util.BASE64Util;
import util.CustomDialogLeft;
import util.DensityUtil;
import util.HttpRequester;
import util.IdNumberValidator;
import util.NetUtils;
import util.ToastUtils;

/**
 * The class is its own click listener, so the back button, the province label and the check button
 * all go through onClick; prog, getPhone() and the overridden isTrue come from BaseActivity.
 */
public class PrivatePark extends BaseActivity implements View.OnClickListener{

	/**
	 * view is the decor view, used only for its window token when hiding the keyboard; parent is
	 * where the progress display is anchored; layout_other is assigned only in search mode.
	 */
	private View  view, parent, layout_other;
	private TextView tv_title, tv_provinces,tv_name,tv_address;
	private EditText ed_carNo, ed_plNumber, ed_name, ed_idNO,ed_parkName;
	private LinearLayout ly_gridView;
	private Spinner mySpinner;
	/**
	 * The grid shows these single characters, and the one picked becomes the first character of
	 * the submitted plate.
	 */
	private String[] provinces = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", 
			"皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
	private String[] park={"地面", "1F", "2F", "3F", "B1", "B2", "B3"};

	private ArrayList<String> al_provinces = new ArrayList<String>();

	/**
	 * The spinner's labels; a label's index is the floor code that gets sent, so "2F" at index 2
	 * is sent as "2".
	 */
	private List<String> list = new ArrayList<String>(); 
	/**
	 * rqType and floor start at "0"; in edit mode they are replaced from the intent and from the
	 * server reply.
	 */
	private String title, carNo, plNumber, name, idNo, ad_name, address,rqCode,rqType="0",numRole,
	propertyName,	releaseFlag, mark, plCode,floor="0",numExample;
	private Gson gson;
	private CustomDialogLeft.Builder builder;
	
	/**
	 * Each of the four request methods overwrites this just before putting it into its params map.
	 */
	private String requestJson = null;
	
	private ListView mListView;
	/**
	 * Results of the last name search; getHint adds names to sugAdapter in the same order, so a
	 * list position indexes both.
	 */
	private ArrayList<ReturnParkName> al_park = new ArrayList<ReturnParkName>();
	private ArrayAdapter<String> sugAdapter;
	/**
	 * Set to true just before code calls setText on ed_parkName, so the next onTextChanged clears
	 * it and hides the list instead of searching again.
	 */
	private boolean isFuzzy;//判断是不是下拉选择的栏目
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_park);

		builder=new CustomDialogLeft.Builder(this);
		// Taken after setContentView so that the decor view already exists.
		view = getWindow().peekDecorView();
		
		for (String i : provinces) {
			al_provinces.add(i);
		}
		gson = new Gson();
		// initView must run before initIntent, because initIntent writes to the EditTexts and to
		// ly_gridView that initView looks up.
		initTitleBar();
		initView();
		initIntent();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		mark = intent.getStringExtra("mark");
		
		// Only an explicit empty title selects edit mode; a null title (no extra) falls to the
		// search branch.
		if("".equals(title)){
			releaseFlag = intent.getStringExtra("releaseFlag");
			rqCode = intent.getStringExtra("rqCode");
			ad_name = intent.getStringExtra("ad_name");
			address = intent.getStringExtra("address");
			propertyName = intent.getStringExtra("propertyName");
			rqType = intent.getStringExtra("rqType");
			
			// Posting with a 1 ms delay moves the progress display and the request until after
			// onCreate returns, so the view tree is attached when prog.show(parent) runs.
			ly_gridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					prog.show(parent);
					initData();// 拼装json数据并从服务器上获取信息。
				}
			},1);
		}else{
			// Prefills identity when the caller passed its own profile; exceptions here are
			// ignored and the fields stay empty.
			if("Userdata".equals(mark)){
				try {
					ed_name.setText(intent.getStringExtra("realname"));
					ed_idNO.setText(intent.getStringExtra("idno"));
				} catch (Exception e) {
				}
			}
			
			layout_other = findViewById(R.id.layout_other);
			
			//模糊查询数据初始化
			findViewById(R.id.layout_parkName).setVisibility(View.VISIBLE);
			
			findViewById(R.id.tv_hint).setVisibility(View.GONE);
			findViewById(R.id.il_hint).setVisibility(View.GONE);
			
			mListView = (ListView) findViewById(R.id.listView1);
			sugAdapter = new ArrayAdapter<String>(this, R.layout.online_textview);
			mListView.setAdapter(sugAdapter);
			// Any scroll change in the suggestion list hides the soft keyboard.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					disappearingKeyboard();
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						mListView.setVisibility(View.GONE);
						layout_other.setVisibility(View.VISIBLE);
						
						//隐藏键盘
						disappearingKeyboard();
					
						isFuzzy = true;//设置标记，防止setText()触发模糊查询
						// A position outside al_park, or a non-numeric numLength in
						// Integer.valueOf, throws; the catch shows a toast and restores the form.
						ReturnParkName parkName = al_park.get(position);
						rqCode = parkName.getRqCode();
						// The chosen community's numLength, numAuto, numRole and numExample set up
						// the space-number field and the rule that check() applies later.
						ed_plNumber.setMaxLines(Integer.valueOf(parkName.getNumLength()));
						ed_plNumber.setText(parkName.getNumAuto());
						numRole = parkName.getNumRole();
						numExample  = parkName.getNumExample();
						
						String sub = sugAdapter.getItem(position).toString();
						ed_parkName.setText(sub);
						// Puts the cursor at the end of the filled-in name.
						Selection.setSelection(ed_parkName.getText(), sub.length());//光标移到末尾
					} catch (Exception e) {
						ToastUtils.show(PrivatePark.this, "获取数据失败，请重新搜索！");
						mListView.setVisibility(View.GONE);
						layout_other.setVisibility(View.VISIBLE);
					}
				}
			});

			// In search mode name and ID are optional; check() enforces both-or-neither when the
			// title is not empty.
			ed_name.setHint("请输入您的姓名（选填）");
			ed_idNO.setHint("请输入您的身份证号（选填）");
			tv_title.setText(title);
			mListView.setVisibility(View.GONE);
			layout_other.setVisibility(View.VISIBLE);
			// Deferred in the same way as initData; loads the profile to prefill name and ID.
			ly_gridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					prog.show(parent);
					setData();// 获取用户个人信息
				}
			}, 1);
		}
	}

	private void initView() {
		// This order fixes the floor codes: ground floor is 0, and B3 is 6.
		list.add("地面");
		list.add("1F");list.add("2F");list.add("3F");
		list.add("B1");list.add("B2");list.add("B3");
		
		parent=findViewById(R.id.layout_privatepark);
		findViewById(R.id.layout_carNo).setVisibility(View.GONE);
		findViewById(R.id.tv_rentalCnt).setVisibility(View.INVISIBLE);
		
		ed_parkName = (EditText) findViewById(R.id.ed_parkName);
		// The text watcher runs a search on each edit, and the editor action takes the first
		// result.
		ed_parkName.addTextChangedListener(watcher);
		ed_parkName.setOnEditorActionListener(editorAction);
		ly_gridView = (LinearLayout) findViewById(R.id.ly_gridView);
		tv_provinces = (TextView) findViewById(R.id.tv_provinces);
		tv_address = (TextView) findViewById(R.id.tv_address);
		findViewById(R.id.btn_check).setOnClickListener(this);
		ed_carNo = (EditText) findViewById(R.id.ed_carNo);
		// The transformation only changes what is displayed, so getText still returns the letters
		// as typed; the plate pattern in check accepts either case.
		ed_carNo.setTransformationMethod(new AllCapTransformationMethod ());
		ed_plNumber = (EditText) findViewById(R.id.ed_plNumber);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_idNO = (EditText) findViewById(R.id.ed_idNO);
		tv_name = (TextView) findViewById(R.id.tv_name);
		
		tv_provinces.setOnClickListener(this);
		
		//初始化spinner
		mySpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.online_textview_white, list);
		adapter.setDropDownViewResource(R.layout.online_textview);
		mySpinner.setAdapter(adapter);
		mySpinner
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The parameter parent here is the spinner, not the parent field; the
						// floor is stored as the index text.
						floor=position+"";
						parent.setVisibility(View.VISIBLE);
					}
			
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
		
		GridView gv_provinces = (GridView) findViewById(R.id.gridView1);
		gv_provinces.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_list_item, R.id.textView1, al_provinces));
		// Picking a province sets the plate prefix, moves focus to ed_carNo, opens the keyboard
		// there and closes the grid.
		gv_provinces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_provinces.setText(al_provinces.get(position));
				ed_carNo.requestFocus();
				InputMethodManager inputManager = 
		                 (InputMethodManager)ed_carNo.getContext().getSystemService(
		                         Context.INPUT_METHOD_SERVICE);
		         inputManager.showSoftInput(ed_carNo, 0);
				ly_gridView.setVisibility(View.GONE);
			}
		});
	}

	private void initTitleBar() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		// A placeholder title; in search mode initIntent replaces it with the intent title.
		tv_title.setText("发布资格验证");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// In edit mode or the Userdata flow, back just finishes; otherwise it opens Local
			// first. onKeyDown repeats this rule.
			if ("".equals(title)||"Userdata".equals(mark)) {
				finish();
			}else{
				startActivity(new Intent(this, Local.class));
				finish();
			}
			break;
		case R.id.tv_provinces:
			disappearingKeyboard();//隐藏软键盘
			// Toggles the province grid; the keyboard is hidden first so it does not cover the
			// grid.
			if (ly_gridView.getVisibility() == View.GONE) {
				ly_gridView.setVisibility(View.VISIBLE);
			} else {
				ly_gridView.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_check:
			// When check() shows the confirmation dialog it returns false, and the dialog's own
			// button calls updata, so the data is submitted only once.
			if(check()){
				updata();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the fields into carNo, plNumber, name and idNo, which updata then sends. Rules are
	 * tested in order and the first failure shows its toast; edit mode (empty title) requires a
	 * name and a valid ID.
	 */
	private boolean check(){
		carNo = ed_carNo.getText().toString().trim();
		plNumber = ed_plNumber.getText().toString().trim();
		name = ed_name.getText().toString().trim();
		idNo = ed_idNO.getText().toString().trim();
		
		if ("".equals(carNo)) {
			ToastUtils.show(this, "请输入车牌号码");
			return false;
		} else if (!isTrue(carNo, "[A-Z_a-z]{1}[A-Z_0-9_a-z]{5}")) {
			ToastUtils.show(this, "请输入正确的车牌号码");
			return false;
		} else if ("".equals(plNumber)) {
			ToastUtils.show(this, "请输入车位编号");
			return false;
		}else if ("".equals(name)&&"".equals(title)) {
			ToastUtils.show(this, "请输入姓名");
			return false;
		} else if ("".equals(idNo)&&"".equals(title)) {
			ToastUtils.show(this, "请输入身份证号");
			return false;
		} else if (!IdNumberValidator.verify(idNo)&&"".equals(title)) {
			ToastUtils.show(this, "您输入的身份证号码有误，请重新输入");
			return false;
		} else if (rqCode==null) {
			ToastUtils.show(this, "您所输入的小区不符合，请重新选择小区");
			return false;
		}else if ("".equals(name)&&"".equals(idNo)&&!"".equals(title)) {
			builder.setTitle("您确定不提交身份信息？若不提交真实的身份信息，" +
						"您的车位收益将无法提现。点击“取消”返回填写，点击“确认”继续")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							updata();
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				builder.create().show();
			return false;
		} else if ("".equals(name)&&!"".equals(idNo)&&!"".equals(title)) {
			ToastUtils.show(this, "请输入姓名");
			return false;
		} else if (!"".equals(name)&&"".equals(idNo)&&!"".equals(title)) {
			ToastUtils.show(this, "请输入身份证号");
			return false;
		} else if (!IdNumberValidator.verify(idNo)&&!"".equals(title)) {
			ToastUtils.show(this, "您输入的身份证号码有误，请重新输入");
			return false;
		}else{
			// numRole holds an encoded pattern; it is decoded and must match the whole space
			// number, and numExample is shown as a hint when it doesn't. A decoding error rejects
			// the input without a toast, and if there is no rule any non-empty number passes.
			if(!"".equals(numRole)&&!"".equals(numExample)&&numRole!=null&&numExample!=null&&!"".equals(plNumber)){
				try {
					Log.e("privatePark+numRole", BASE64Util.decryptBASE64(numRole));
					if(isTrue(plNumber,BASE64Util.decryptBASE64(numRole))){
						return true;	
					}else{
						ToastUtils.show(this, "您输入的车位编号格式错误，请重新输入。例如："+numExample);
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}

	// 判断是否符合正则表达式
	@Override
	public boolean isTrue(String str, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open province grid first, and only otherwise leaves the screen; it always
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ly_gridView.getVisibility() == View.VISIBLE) {
				ly_gridView.setVisibility(View.GONE);
			} else {
				if ("".equals(title)||"Userdata".equals(mark)) {
					finish();
				}else{
					startActivity(new Intent(this, Local.class));
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 隐藏键盘
	 */
	public void disappearingKeyboard(){
		// Hides the keyboard through the window token of the decor view captured in onCreate.
		if(view != null){
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 拼装json数据
	 */
	private void initData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("rqCode", rqCode);
		
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1070");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int count, int current) {
					ToastUtils.show(PrivatePark.this, "连接失败");
				}

				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(PrivatePark.this, "请连接网络");
						prog.dismiss();
					} else {
						// A reply that contains the separator splits into two or more pieces and
						// is reported as maintenance; otherwise the whole reply is decoded as
						// JSON.
						String[] split = result.split("fen-ge-fu");
						if (split==null||split.length<=1) {
							try {
								String decryptBASE64 = BASE64Util
										.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(
										decryptBASE64);
								Log.e("PrivatePark+jsonObject", "1070");
								int code = jsonObject.getInt("code");
								if (0 == code) {
									JSONObject rqInfo = jsonObject
											.getJSONObject("rqInfo");
									
									address = rqInfo.getString("address");
									ad_name = rqInfo.getString("name");
									rqCode = rqInfo.getString("rqCode");
									propertyName = rqInfo
											.getString("propertyName");
									numRole = rqInfo.getString("numRole");
									numExample = rqInfo.getString("numExample");
									
									try {
										// numLength and numAuto have their own catch, so if either
										// is missing the rest of the form is still filled.
										ed_plNumber.setMaxLines(rqInfo.getInt("numLength"));
										ed_plNumber.setText(rqInfo.getString("numAuto"));
									} catch (Exception e) {
									}
									
									tv_name.setText(ad_name);
									tv_address.setText("地址:" + address);

									JSONObject parkingLot = jsonObject.getJSONObject("parkingLot");
									plCode = parkingLot.getString("plCode");
									// The server's floor string is used as the spinner index: "2"
									// selects "2F". A non-numeric value throws into the outer
									// catch, leaving the later fields unset.
									floor=parkingLot.getString("floor");
									plNumber=parkingLot.getString("plNumber");
									carNo=parkingLot.getString("carNo");
									name=parkingLot.getString("ownerName");
									idNo=parkingLot.getString("ownerNo");
									if (!"".equals(floor)) {
										mySpinner.setSelection(Integer.valueOf(floor), true);
									}
									if(!"".equals(carNo)){
										// Splits the stored plate: "京A12345" puts "京" in the
										// province label and "A12345" in the plate field.
										tv_provinces.setText(carNo.subSequence(0, 1));
										ed_carNo.setText(carNo.subSequence(1, carNo.length()));
									}
									// Replaces the numAuto default written above with the stored
									// space number.
									ed_plNumber.setText(plNumber);
									ed_name.setText(name);
									ed_idNO.setText(idNo);
								} else {
									// On a non-zero code the labels come from the intent values,
									// and the server message is shown.
									tv_name.setText(ad_name);
									tv_address.setText("地址:" + address);
									String message = jsonObject.getString("message");
									ToastUtils.show(PrivatePark.this, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The progress display is dismissed whether parsing succeeded or
							// threw.
							prog.dismiss();
						} else {
							ToastUtils.show(PrivatePark.this, "服务器维护中");
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://app-server.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}
	
	/**
	 * 停车场名称模糊查询
	 */
	private void getHint(String name){
		al_park.clear();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", name);
			
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
			Log.e("PrivatePark+requestJson", requestJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1074");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int count, int current) {
					ToastUtils.show(PrivatePark.this, "连接失败");
				}
				
				@Override
				public void onFinish(String result) {
					if (result == null) {
						ToastUtils.show(PrivatePark.this, "请连接网络");
					} else {
						String[] split = result.split("fen-ge-fu");
						if (split == null || split.length <= 1) {
							try {
								String decryptBASE64 = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject = new JSONObject(decryptBASE64);
								Log.e("PrivatePark+response", decryptBASE64.toString());
								if (0 == jsonObject.getInt("code")) {
									Object rqs = jsonObject.get("rqs");
									al_park = gson.fromJson(
											rqs.toString(), 
											new TypeToken<List<ReturnParkName>>() {
											}.getType());
									
									sugAdapter.clear();
									for (int i = 0; i < al_park.size(); i++) {
										sugAdapter.add(al_park.get(i).getRqName());
										sugAdapter.notifyDataSetChanged();
									}
									
									//设置listview的高度
									ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
			                        // Each row gets 30 dp, so four results make a 120 dp list,
			                        // converted to pixels by DensityUtil.
			                        layoutParams.height = DensityUtil.dip2px(PrivatePark.this, 30 * al_park.size());
			                        mListView.setLayoutParams(layoutParams);
									
									// The suggestion list and the rest of the form take turns on
									// screen.
									mListView.setVisibility(View.VISIBLE);
									layout_other.setVisibility(View.GONE);
								} else {
									String message = jsonObject.getString("message");
									ToastUtils.show(PrivatePark.this, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.show(PrivatePark.this, "服务器维护中");
						}
					}
				}
			};
			// There is no offline branch here, so a search while disconnected does nothing
			// visible.
			SharedPrakingApplication.requeste.startGetRequest("http://app-server.example/pAppServlet", params, listener);
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A non-empty change either clears a pending isFuzzy flag and hides the list, or
			// starts a new search, one per edit.
			if(ed_parkName.getText().length()>=1){
				if(isFuzzy){
					isFuzzy = false;
					mListView.setVisibility(View.GONE);
					layout_other.setVisibility(View.VISIBLE);
				}else{
					Log.e("onTextChanged", "onTextChanged");
					getHint(s.toString());
				}
			}else{
				mListView.setVisibility(View.GONE);
				layout_other.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, int start,
				int count, int after) {
			// After 500 ms the list is hidden and the form shown if s is empty at that moment.
			mListView.postDelayed(new Runnable() {
				public void run() {
					if (s.length() == 0) {
						mListView.setVisibility(View.GONE);
						layout_other.setVisibility(View.VISIBLE);
					}
				}
			}, 500);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME "next" or the Enter key takes the first suggestion as the community; isFuzzy
			// keeps the following setText from searching again.
			if (actionId == EditorInfo.IME_ACTION_NEXT|| 
					(event!= null&& event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
				isFuzzy = true;
				if(al_park.size()>0){
					rqCode = al_park.get(0).getRqCode();
					ed_parkName.setText(al_park.get(0).getRqName());
				}
				mListView.setVisibility(View.GONE);
				layout_other.setVisibility(View.VISIBLE);
			}
			// Returning false lets the default editor action, such as moving focus, go ahead.
			return false;
		}
	};
	
	// 获取用户个人信息
	private void setData(){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("mobile", getPhone());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1072");
			params.put("requestJSON", requestJson);
			
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int count, int current) {
					ToastUtils.show(PrivatePark.this, "连接失败");
				}
				
				@Override
				public void onFinish(String result) {
					if(result==null){
						ToastUtils.show(PrivatePark.this, "请连接网络");
						prog.dismiss();
					}else{
						String[] split = result.split("fen-ge-fu");
						if (split==null||split.length<=1) {
							try {
								String decryptBASE64 = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject=new JSONObject(decryptBASE64);
								String idNo=jsonObject.getString("idNo");
								String realName=jsonObject.getString("name");
								ed_name.setText(realName);
								ed_idNO.setText(idNo);
							} catch (Exception e) {
								e.printStackTrace();
							}
							prog.dismiss();
						} else {
							ToastUtils.show(PrivatePark.this, "服务器维护中");
							prog.dismiss();
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app-server.example/pAppServlet", params, listener);
		}else{
			ToastUtils.show(this, "请连接网络。");
			prog.dismiss();
		}
	}

	//停车场更新
	private void updata() {
		try {
			String sub = tv_provinces.getText().toString().trim();
			carNo=sub+carNo;
			RequestParkMessage requestParkMessage=new RequestParkMessage(getPhone(), 
					carNo, 
					floor, 
					plNumber, 
					name, 
					idNo,
					rqCode);
			String json = gson.toJson(requestParkMessage);
			Log.e("PrivatePark+updata", "1073");
			requestJson = BASE64Util.encryptBASE64(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1073");
			params.put("requestJSON", requestJson);
			
			HttpRequester.OnRequestListener listener=new HttpRequester.OnRequestListener() {
				@Override
				public void onProgressing(int count, int current) {
					ToastUtils.show(PrivatePark.this, "连接失败");
				}
				
				@Override
				public void onFinish(String result) {
					if(result==null){
						ToastUtils.show(PrivatePark.this, "请连接网络");
					}else{
						String[] split = result.split("fen-ge-fu");
						if (split==null||split.length<=1) {
							try {
								String decryptBASE64 = BASE64Util.decryptBASE64(result);
								JSONObject jsonObject=new JSONObject(decryptBASE64);
								
								String message = jsonObject.getString("message");
								if(0==jsonObject.getInt("code")){
									// On success, ParkContent receives the community, type and
									// plCode; plCode is set only by initData, so in search mode it
									// is passed as null.
									Intent intent=new Intent(PrivatePark.this, ParkContent.class);
									intent.putExtra("releaseFlag", releaseFlag);
									intent.putExtra("propertyName", propertyName);
									intent.putExtra("rqCode", rqCode);
									intent.putExtra("rqType", rqType);
									intent.putExtra("plCode", plCode);
									intent.putExtra("releaseNo", "");
									
									// mark tells ParkContent which mode started it: edit mode
									// sends "PrivatePark", search mode sends "PrakManage".
									if("".equals(title)){
										intent.putExtra("mark", "PrivatePark");
									}else{
										intent.putExtra("mark", "PrakManage");
									}
									startActivity(intent);
									finish();
								}
								// The server message is shown whatever the reply code, after any
								// switch to ParkContent.
								ToastUtils.show(PrivatePark.this, message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.show(PrivatePark.this, "服务器维护中");
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://app-server.example/pAppServlet", params, listener);
		}
	}
	
}
