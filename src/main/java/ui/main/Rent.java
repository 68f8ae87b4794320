/*
 * Builds the screen for publishing a parking space for rent, as a private or public space, in
 * hourly, long-rent (daily) or weekly-cycle mode. onCreate wires the views and fills them from the
 * launching intent. When the intent names an existing space or release, it also fetches that
 * record from the server and fills the form from it. A text watcher on the start and end times
 * keeps the day and hour totals that check() later reads. check() validates the fields in a fixed
 * order and builds the RequestRent that uploadData() sends as Base64 JSON, while the week grid and
 * loopValue share the isSelect map.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;
import base.MyBaseAdapter;

import com.example.sharedpraking.R;
import com.google.gson.Gson;

import dao.RequestRent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

@SuppressLint("UseSparseArrays")
public class Rent extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate and used as the Context for toasts and network checks inside the request
	 * callbacks.
	 */
	public static Rent mInstace = null;
	private TextView titleBar; //标题名称
	private String plCode = "";//存储车位编号
	/**
	 * Release number from the intent; together with plCode it decides in initMode whether an
	 * existing record is loaded.
	 */
	private String releaseNo = "";
	private Gson gson;
	private View parent;// 整个布局
	private RadioGroup publishstyle, rentStyle, carportStyle;// 发布的方式，出租的方式，是否是异形车位
	private RadioButton privateport, publicport, rb_rhour, rb_rlong, rb_standard, rb_special;
	/**
	 * "0" means hourly pricing (hourly and cycle modes), "1" daily pricing in long-rent mode;
	 * check() applies the 50 per hour price cap only when it is "0".
	 */
	private String rentalType = "0"; //租金类型
	private String parkingLotType = "0";// 车位类型
	private LinearLayout layout_phone, layout_portnum, ly_special;//公共车位布局，私家车位布局，异形车位布局
	private EditText location, //车位位置:
					 area, //区域名称:
					 portnumber, //车位编号:
					 property, //物管公司:
					 countstyle, //计价金额:
					 shortesthour, //最短出租时间:
					 remarknor, //备注:
					 length, //车位长度:
					 width, //车位宽度
					 height, //车位高度:
					 ed_phone, //发布车位手机号:
					 ed_portnum, //发布车位数量
					 ed_verify; //验证码
	private TextView countunit, //计价单位（小时/天）
					 shortunit, //最短出租时间单位
					 starthour, //开始时间
					 endhour, //结束时间
					 sumhour; //总时间
	/**
	 * "0" for a private space, "1" for a public one; it comes from the intent, changes with the
	 * publish radio group, and decides which of the number or count fields check() validates.
	 */
	private String rqType = "0";//是公共还是个人
	private String plNumber;
	private RequestRent requestRent = null;
	private String requestJson;
	private Button verify, btn_release;
	/**
	 * Seconds shown on the verify button; it starts one above 60 because each tick decrements
	 * before displaying, so the first label shows 60.
	 */
	private int countdown = 60 + 1;
	/**
	 * Set by obtainVerify from the server response; check() compares the typed verification code
	 * against it.
	 */
	private String message;//服务器端返回的消息
	private String timeWeek;
	private Spinner mySpinner;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner index kept as a string, so "4" stands for B1 in the floor list.
	 */
	private String floor = "0";
	private MyAdapter grid_Adapter;
	/**
	 * Index 0 is a blank cell that MyAdapter disables, and indices 1 to 7 run Sunday to Saturday,
	 * so an index is exactly the digit written into loopValue.
	 */
	private String[] week = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/**
	 * Selected state for every grid position 0 to 7; MyAdapter unboxes an entry for each position,
	 * so all eight keys must be filled before the grid draws.
	 */
	private HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();
	private View layout_cycle;//周期布局
	private RadioButton cycle;// 周期出租
	/**
	 * Selected weekday indices written as digits, e.g. Monday and Wednesday give "24".
	 */
	private String loopValue = ""; //循环的星期
	private String rqCode; //区域编号
	private String loopType = "0";//循环出租
	// 发布车位的数量
	private String releaseCnt = "1";
	/**
	 * Whole days and leftover hours of the rental span as last computed by the watcher; check()
	 * reads these instead of recomputing the span.
	 */
	private Long day, hr;
	
	/**
	 * Attached to both the start and end labels, so a change to either one recomputes the
	 * displayed total.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//出租时间
			long startTime;
			long endTime;
			// Long-rent mode reads the span from the date pickers, the other modes from the time
			// pickers.
			if(rb_rlong.isChecked()){
				startTime = getStartDayDate();
				endTime = getEndDayDate();
			}else{
				startTime = getStartTimeDate();
				endTime = getEndTimeDate();
			}
			
			Log.e("afterTextChanged",getRequestTime(startTime));
			Log.e("afterTextChanged",getRequestTime(endTime));
			// Minutes between start and end; for example, a 25.5-hour span gives 1530.
			long deltaTime = ((endTime - startTime) / 1000 / 60);
			
			// Totals ending in 9 or 4 minutes get one minute added, so 59 shows as 1 hour 0
			// minutes and 44 as 45 minutes. A negative span cannot end in 9 or 4 under Java's
			// signed remainder, so it always reaches the clamp to 0.
			if (deltaTime % 10 == 9) {
				deltaTime = deltaTime + 1;
			} else if (deltaTime % 10 == 4) {
				deltaTime = deltaTime + 1;
			} else if (deltaTime < 0) {
				deltaTime = 0;
			}
			
			// Splits the minutes into parts; 1530 gives min 30, hr 1 and day 1.
			Long min = deltaTime % 60;
			hr = deltaTime % (24 * 60) / 60;
			day = deltaTime / 60 / 24;
			
			Log.e("watcher", "分差:"+min+",时差:"+String.valueOf(hr)+",日差:"+String.valueOf(day));
			
			// Uses the raw difference, so equal start and end times also trigger the warning even
			// though the total shows zero.
			if ((endTime - startTime) <= 0) {
				ToastUtils.show(mInstace, "开始时间大于等于结束时间，请选择出租结束时间。");
			}
			// Cycle mode shows only hours and minutes, leaving the day count out of the total.
			if (cycle.isChecked()) {
				sumhour.setText("共计：" + String.valueOf(hr) + "时" + min + "分");
			} else {
				sumhour.setText("共计：" + String.valueOf(day) + "天" + String.valueOf(hr) + "时" + min + "分");
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_new);
		
		mInstace = this;
		gson = new Gson();

		// initView must run before initData, which writes into the views it looks up. initData
		// must run before initMode, which reads the plCode and releaseNo that initData sets.
		initTitleBar();
		initTime();
		initView();
		initData();
		initMode();
	}
	
	private void initTitleBar() {
		
		titleBar = (TextView) findViewById(R.id.tv_title);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
	}
	
	private void initMode() {

		// Empty code and release number mean a new release: hourly mode is checked, which fires
		// onCheckedChanged, and today's weekday is preselected. Otherwise the existing record is
		// fetched.
		if ("".equals(plCode) && "".equals(releaseNo)) {
			rb_rhour.setChecked(true);
			getTimeWeek();
		} else {

			// Posted to the message queue, so the progress display and the fetch start only after
			// onCreate has returned.
			location.postDelayed(new Runnable() {
				@Override
				public void run() {
					prog.show(parent);
					initViewData();
				}
			}, 1);
		}
	}
	
	/**
	 * 周几 在选中状态
	 */
	private void getTimeWeek() {
		// 获取星期
		timeWeek = getWeek();
		// 设置默认选中的星期
		for (int i = 0; i < week.length; i++) {
			// Marks the matching weekday and appends its index to loopValue without clearing it
			// first, so callers that need a fresh value clear loopValue themselves.
			if (timeWeek.equals(week[i])) {
				isSelect.put(i, true);
				loopValue = loopValue + i;
			} else {
				isSelect.put(i, false);
			}
		}
	}
	
	/**
	 * 获取传递过来的车位信息
	 */
	private void initData() {
		
		Intent intent = getIntent();
		
		// getStringExtra returns null for an extra the intent does not carry.
		plCode = intent.getStringExtra("plCode"); // 车位编号
		releaseNo = intent.getStringExtra("releaseNo");
		String name = intent.getStringExtra("name"); // 区域名称
		String address = intent.getStringExtra("address"); // 地址
		String propertyName = intent.getStringExtra("propertyName"); // 物业公司
		rqCode = intent.getStringExtra("rqCode");
		rqType = intent.getStringExtra("rqType");
		plNumber = intent.getStringExtra("plNumber");
		floor = intent.getStringExtra("floor");
		// 个人和公众
		if ("0".equals(rqType)) {
			titleBar.setText("发布私家车位");
			privateport.setChecked(true);
		} else {
			titleBar.setText("发布公共车位");
			publicport.setChecked(true);
		}
		
		// 地址获取
		area.setText(name);
		location.setText(address);
		property.setText(propertyName);
		portnumber.setText(plNumber);
		// The floor string is used directly as a spinner index; for example, "5" selects B2.
		if (!"".equals(floor) && floor != null) {
			mySpinner.setSelection(Integer.valueOf(floor), true);
		}
	}
	
	/**
	 * RadioButton监听;
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// One switch serves all three radio groups because their button ids are distinct.
		switch (checkedId) {
		
		case R.id.privateport: // 私家车位
			// A private space always publishes one space and shows the space-number row instead of
			// the phone row.
			releaseCnt = "1";
			rqType = "0";
			layout_phone.setVisibility(View.GONE);
			layout_portnum.setVisibility(View.VISIBLE);
			break;
		case R.id.publicport:// 公共车位
			// A public space clears the count so that check() reads it from ed_portnum, and it
			// shows the phone and verification row.
			releaseCnt = "";
			rqType = "1";
			layout_portnum.setVisibility(View.GONE);
			layout_phone.setVisibility(View.VISIBLE);
			break;
		
		// Each rent mode sets the loopType and rentalType that go into RequestRent and switches
		// the price and minimum-time unit labels.
		case R.id.rhour: // 随停随租 时租模式 租车时间显示---小时/时
			setWeek(false);
			
			layout_cycle.setVisibility(View.GONE);
			loopType = "0";
			rentalType = "0"; // 租金类型
			countunit.setText(R.string.hmoneyunit);
			shortunit.setText(R.string.hunit);
			showDateTime(starthour, endhour, "time");
			break;
		case R.id.rlong:// 长租模式 按照天---天
			setWeek(false);
			layout_cycle.setVisibility(View.GONE);
			loopType = "0";
			rentalType = "1";
			countunit.setText(R.string.lmoneyunit);
			shortunit.setText(R.string.dayunit);
			// Only long-rent mode switches the start and end pickers to dates.
			showDateTime(starthour, endhour, "date");
			break;
		case R.id.cycle:// 周期模式
			setWeek(true);
			
			layout_cycle.setVisibility(View.VISIBLE);
			rentalType = "0";
			// Cycle mode keeps hourly pricing, but loopType "1" makes the selected weekdays in
			// loopValue part of the request.
			loopType = "1";
			countunit.setText(R.string.hmoneyunit);
			shortunit.setText(R.string.hunit);
			showDateTime(starthour, endhour, "week");
			break;
		
		case R.id.standard:// 标准车位
			parkingLotType = "0";
			ly_special.setVisibility(View.GONE);
			break;
		case R.id.special:// 异形车位
			parkingLotType = "1";
			ly_special.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
	
	private void initView() {
	
		// List order is the floor code: index 0 ground, 1 to 3 above ground, 4 to 6 basement.
		list.add("地面");
		list.add("1F");
		list.add("2F");
		list.add("3F");
		list.add("B1");
		list.add("B2");
		list.add("B3");
		
		parent = findViewById(R.id.layout_rent);// 获取整个布局
		
		publishstyle = (RadioGroup) findViewById(R.id.publishstyle);// 发布车位方式
		privateport = (RadioButton) findViewById(R.id.privateport);// 发布私家车位
		publicport = (RadioButton) findViewById(R.id.publicport);// 发布公共车位
		publishstyle.setOnCheckedChangeListener(this);
		
		rentStyle = (RadioGroup) findViewById(R.id.rstyle);// 租车模式
		rb_rhour = (RadioButton) findViewById(R.id.rhour);// 随停随租
		rb_rlong = (RadioButton) findViewById(R.id.rlong);// 长租模式
		cycle = (RadioButton) findViewById(R.id.cycle);// 周期模式
		layout_cycle = findViewById(R.id.layout_cycle);// 周期模式布局
		rentStyle.setOnCheckedChangeListener(this);
		
		carportStyle = (RadioGroup) findViewById(R.id.carportstyle);// 是否是异形车位
		rb_standard = (RadioButton) findViewById(R.id.standard);// 标准车位
		// The standard button is checked before the group's listener is attached, so no callback
		// fires and parkingLotType keeps its default of "0".
		rb_standard.setChecked(true);
		rb_special = (RadioButton) findViewById(R.id.special);// 异形车位
		carportStyle.setOnCheckedChangeListener(this);
		
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);// 手机号码
		layout_portnum = (LinearLayout) findViewById(R.id.layout_portnum);// 车位编号
		ly_special = (LinearLayout) findViewById(R.id.layout_special);// 异行车位布局
		
		location = (EditText) findViewById(R.id.location);// 车位位置
		area = (EditText) findViewById(R.id.area);// 区域名称
		portnumber = (EditText) findViewById(R.id.carportnum);// 车位编号
		property = (EditText) findViewById(R.id.property);// 物管公司
		
		ed_phone = (EditText) findViewById(R.id.ed_phone); // 手机号码
		ed_verify = (EditText) findViewById(R.id.ed_verify); // 验证码
		ed_portnum = (EditText) findViewById(R.id.ed_portnum);
		
		countstyle = (EditText) findViewById(R.id.countstyle);// 计价金额:
		countstyle.setOnClickListener(this); //编辑计价金额
		countunit = (TextView) findViewById(R.id.countunit);// 计价单位（小时/天）
		shortesthour = (EditText) findViewById(R.id.shortesthour);// 最短出租
		shortunit = (TextView) findViewById(R.id.shortunit);// 最短出租单位
		
		starthour = (TextView) findViewById(R.id.starthour);// 开始时间
		// Start and end labels begin in one text colour and switch to another once tapped for
		// picking.
		starthour.setTextColor(0xFF9D9D9D);
		starthour.addTextChangedListener(watcher);
		starthour.setOnClickListener(this);
		
		endhour = (TextView) findViewById(R.id.endhour);// 结束时间
		endhour.setTextColor(0xFF9D9D9D);
		endhour.setOnClickListener(this);
		endhour.addTextChangedListener(watcher);
		
		sumhour = (TextView) findViewById(R.id.sumhour);// 总时间
		
		length = (EditText) findViewById(R.id.length);// 长度
		width = (EditText) findViewById(R.id.width);// 宽度
		height = (EditText) findViewById(R.id.height);// 高度
		
		remarknor = (EditText) findViewById(R.id.remarkn);
		
		findViewById(R.id.cancel).setOnClickListener(this);// 取消按钮
		
		verify = (Button) findViewById(R.id.btn_verify);// 验证
		verify.setOnClickListener(this);
		
		btn_release = (Button) findViewById(R.id.release);// 发布车位
		btn_release.setOnClickListener(this);
		
		// 运营时间显示
		showDateTime(starthour, endhour, "time");
		
		/* ────────────────────────────────────────周期模式的周状态───────────────────────────────────── */
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		grid_Adapter = new MyAdapter();
		gridView.setAdapter(grid_Adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				hideKeyboard();// 隐藏输入键盘
				
				// 选择循环的周期/使用循环赋值方式。 每选择一个复选框就重新赋值
				loopValue = "";
				// Toggles the tapped day. Position 0 is disabled by MyAdapter.isEnabled, so it
				// never reaches here.
				if (isSelect.get(position) == false) {
					isSelect.remove(position);
					isSelect.put(position, true);
				} else {
					isSelect.remove(position);
					isSelect.put(position, false);
				}
				// Rebuilds loopValue by scanning indices in ascending order, so digits always come
				// out sorted whatever the tap order; tapping Wednesday then Monday still gives
				// "24".
				for (int i = 0; i < isSelect.size(); i++) {
					if (isSelect.get(i) == true) {
						loopValue = loopValue + i;
					}
				}
				grid_Adapter.notifyDataSetChanged();
			}
		});
		
		/* ────────────────────────────────────────选择 楼层────────────────────────────────────────── */
		mySpinner = (Spinner) findViewById(R.id.spinner1);
		/*
		 * 为Spinner准备适配器
		 */
		adapter = new ArrayAdapter<String>(this, R.layout.online_textview_white, list);
		adapter.setDropDownViewResource(R.layout.online_textview);
		mySpinner.setAdapter(adapter);
		
		/*
		 * Spinner事件响应
		 */
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 选中的下标即楼层
				floor = position + "";
				parent.setVisibility(View.VISIBLE);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		// The spinner is disabled, so the floor comes only from the intent or the server record.
		mySpinner.setEnabled(false);
		/* ────────────────────────────────────────选择 楼层────────────────────────────────────────── */
		
	}
	
	/**
	 * 按键监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_verify: // 验证
			String mobile = ed_phone.getText().toString().trim();

			// The pattern needs 11 digits starting with 1 and then 3 to 9; for example,
			// "13912345678" passes and the code request is sent.
			if(isTrue(mobile, "1[3-9][0-9]{9}") && !"".equals(mobile)) {
				obtainVerify(mobile, rqCode);
			}else {
				if ("".equals(mobile)) {
					ToastUtils.show(mInstace, "手机号码不能为空");
				} else if (!isTrue(mobile, "1[3-9][0-9]{9}")) {
					ToastUtils.show(mInstace, "请输入正确的手机号码");
				} 
			}
			
			break;
		
		case R.id.countstyle:// 编辑计价金额
			// Moves the cursor to the end of the existing amount when the field is tapped.
			countstyle.setSelection(countstyle.getText().toString().trim().length());
			break;
			
		case R.id.starthour:// 选择开始时间
			// The third argument tells the picker it is setting the start rather than the end.
			if (rb_rlong.isChecked()) {
				showDayDialog(starthour, mInstace, true);
			} else {
				showTimeDialog(starthour, mInstace, true);
			}
			starthour.setTextColor(0xFF008CD7);
			break;
			
		case R.id.endhour:// 选择结束时间
			if (rb_rlong.isChecked()) {
				showDayDialog(endhour, mInstace, false);
			} else {
				showTimeDialog(endhour, mInstace, false);
			}
			endhour.setTextColor(0xFF008CD7);
			break;
			
		case R.id.cancel:// 取消
			finish();
			break;
			
		case R.id.release:// 发布车位
			// check() builds requestRent, so uploadData only runs after a successful validation.
			if(check()){
				uploadData();
			}
			break;
			
		case R.id.btn_left: // 返回按钮
			this.finish();
			break;
		
		default:
			break;
		}
		
	}
	
	/**
	 * 校验输入的出租信息
	 */
	private boolean check() {
		hideKeyboard();// 隐藏输入键盘

		// Public spaces take their count from the input; private spaces keep the "1" set by the
		// radio handler.
		if (!"0".equals(rqType)) {
			releaseCnt = ed_portnum.getText().toString().trim();
		}
		String strPortnumber = portnumber.getText().toString().trim();
		String strCountstyle = countstyle.getText().toString().trim();
		String strShortesthour = shortesthour.getText().toString().trim();
		String strLength = length.getText().toString().trim();// 长度
		String strWidth = width.getText().toString().trim();// 宽度
		String strHeight = height.getText().toString().trim();// 高度
		String strRemarknor = remarknor.getText().toString().trim();// 备注
		String strStarthour = "";
		String strEndhour = "";

		int intPortnumber = -1;// 车位编号
		int intreleaseCnt = -1;// 发布车位数量
		// Parse errors are swallowed and leave -1, so only a value that parses to zero triggers
		// the "cannot be 0" messages below.
		try {
			if ("0".equals(rqType)) { // 私家车位
				intPortnumber = Integer.valueOf(strPortnumber);
			} else //公共车位
				intreleaseCnt = Integer.valueOf(releaseCnt);
		} catch (Exception e) {
		}

		// Rules run in order; the first one that fails shows its toast and returns false.
		if ("".equals(strPortnumber) && "0".equals(rqType)) { // 私家车位编号
			ToastUtils.show(mInstace, "请输入车位编号。");
			return false;
		} else if (intPortnumber==0 && "0".equals(rqType)) { //私家车位编号
			ToastUtils.show(mInstace, "车位编号不能为0。");
			return false;
		} else if ("".equals(releaseCnt) && "1".equals(rqType)) { //公共车位数量
			ToastUtils.show(mInstace, "请输入发布车位数量。");
			return false;
		} else if (intreleaseCnt==0 && "1".equals(rqType)) { //公共车位数量
			ToastUtils.show(mInstace, "发布车位数量不能为0。");
			return false;
		} else if ("1".equals(rqType) && !"1".equals(getIntent().getStringExtra("rqType"))
				&& !ed_verify.getText().toString().trim().equals(message)) { //改为公共车位须验证手机（PublicPark打开的已验证）
			ToastUtils.show(mInstace, "请输入正确的验证码。");
			return false;
		} else if ("".equals(strCountstyle)) { //计价金额
			ToastUtils.show(mInstace, "请输入计价金额。");
			return false;
		} else if ("0".equals(strCountstyle)||"00".equals(strCountstyle)) { //计价金额
			ToastUtils.show(mInstace, "计价金额不能为0元。");
			return false;
		} else if ("".equals(strShortesthour)) { //最短出租
			ToastUtils.show(mInstace, "请输入最短租时。");
			return false;
		} else {
			if(!"".equals(strShortesthour)){
				// dayHour is the number of whole days in the minimum, e.g. 30 gives 1.
				Long hour = Long.valueOf(strShortesthour);
				Long dayHour = hour / 24;
				
				if (rb_rlong.isChecked()) {// 长租模式
					
					Long startdaytTime = getStartDayDate();
					Long enddaytTime = getEndDayDate();
					strStarthour = getRequestTime(startdaytTime);
					strEndhour = getRequestTime(enddaytTime);
					
					// In long-rent mode the minimum is compared with whole days of the span: a
					// 3-day span with a minimum of 5 is rejected.
					if (day < hour) {
						ToastUtils.show(mInstace, "输入的租时大于您设置的出租时间，请重新设置出租时间。");
						return false;
					}
				} else {
					// 运营时间
					Long startTimeDate = getStartTimeDate();
					Long endTimeDate = getEndTimeDate();
					
					strStarthour = getRequestTime(startTimeDate);
					
					strEndhour = getRequestTime(endTimeDate);
					// Time modes reject only when the leftover hours are below the minimum and the
					// whole days do not exceed dayHour. A span of 1 day 2 hours with a minimum of
					// 5 passes (day 1 > 0), while 0 days 3 hours with a minimum of 5 fails.
					if (hr < hour) {
						// 最短租时与运营天数判断
						// 限制最短出租时间不超过运营时长！
						if(day <= dayHour)
						{
							ToastUtils.show(mInstace, "输入的租时大于您设置的出租时间，请重新设置出租时间。");
							return false;
						}
					}
					// Cycle mode needs at least one selected weekday.
					if (cycle.isChecked()) {
						if ("".equals(loopValue)) {
							ToastUtils.show(mInstace, "您还未选择循环的日期。");
							return false;
						}
					}
				}
			}
			// Hourly pricing is capped at 50, so "60" is rejected with rentalType "0" but accepted
			// in long-rent mode.
			if ("0".equals(rentalType) && !"".equals(strCountstyle)) { //计价金额
				Integer Count = Integer.valueOf(strCountstyle);
				if (Count > 50) {
					ToastUtils.show(mInstace, "时租金额不能超过50元/时");
					return false;
				}
			}
			
		}
		
		// 是否是标准车位
		if (rb_standard.isChecked()) {
			// Argument order must match the RequestRent constructor, since every value is a
			// String.
			requestRent = new RequestRent(getPhone(), rqCode, plCode, strPortnumber, rentalType, strCountstyle, strShortesthour, strStarthour, strEndhour,
					parkingLotType, strLength, strWidth, strHeight, "", strRemarknor, releaseNo, floor, loopType, loopValue, releaseCnt);
			return true;
		} else {// 是否是异形车位
			if ("".equals(strLength)) { //异形车位的长度
				ToastUtils.show(mInstace, "请输入异形车位的长度。");
			} else if ("".equals(strWidth)) { //异形车位的宽度
				ToastUtils.show(mInstace, "请输入异形车位的宽度。");
			} else if ("".equals(strHeight)) { //异形车位的高度
				ToastUtils.show(mInstace, "请输入异形车位的高度。");
			} else {
				requestRent = new RequestRent(getPhone(), rqCode, plCode, strPortnumber, rentalType, strCountstyle, strShortesthour, strStarthour,
						strEndhour, parkingLotType, strLength, strWidth, strHeight, "", strRemarknor, releaseNo, floor, loopType, loopValue, releaseCnt);
				return true;
			}
			return false;
		}
		
	}
	
	// 用正则校验输入的内容
	@Override
	public boolean isTrue(String mobiles, String regex) {
		Pattern check = Pattern.compile(regex);
		Matcher matcher = check.matcher(mobiles);

		return matcher.matches();
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// peekDecorView can return null before the window is set up, so the call is guarded.
		View v = getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/*
	 * 上传信息到服务器
	 */
	private void uploadData() {
		
		try {
			// If serialization or encoding throws, the error is only logged and requestJson keeps
			// its earlier value.
			String json = gson.toJson(requestRent);
			Log.e("requestJson", json);
			requestJson = BASE64Util.encryptBASE64(json.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(mInstace)) {
			
			Map<String, String> params = new HashMap<String, String>();
			// Request code 1007 publishes the space; the same endpoint serves every request here,
			// and the code selects the action.
			params.put("requestCode", "1007");
			params.put("requestJSON", requestJson);
			
			SharedPrakingApplication.requeste.startGetRequest("http://service.example/pAppServlet", params, new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int progress, int maxProgress) {
				}
				
				@Override
				public void onFinish(String result) {
					
					if (result == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						// A response that splits into more than one piece on the marker is treated
						// as a maintenance notice instead of Base64 data.
						String[] str = result.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {
							try {
								
								String val = BASE64Util.decryptBASE64(result);
								Log.e("response+base64", val.toString());
								
								JSONObject resObject = new JSONObject(val);
								String code = resObject.getString("code");
								String c_msg = resObject.getString("message");
								// Code "0" means success and closes the screen; any other code
								// only shows the server's message.
								if ("0".equals(code)) {
									ToastUtils.show(mInstace, c_msg);
									finish();
								} else {
									ToastUtils.show(mInstace, c_msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							prog.dismiss();
						}
					}
				}
			});
		} else {
			ToastUtils.show(mInstace, "请连接网络。");
			prog.dismiss();
		}
	}
	
	/**
	 * 获取车位信息
	 */
	private void initViewData() {
		
		// The record is identified by plCode and releaseNo.
		JSONObject json = new JSONObject();
		try {
			json.put("plCode", plCode);
			json.put("releaseNo", releaseNo);
			Log.e("requestJson", json.toString());
			requestJson = BASE64Util.encryptBASE64(json.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(mInstace)) {
			
			Map<String, String> params = new HashMap<String, String>();
			// Request code 1033 fetches the stored release for editing.
			params.put("requestCode", "1033");
			params.put("requestJSON", requestJson);
			
			SharedPrakingApplication.requeste.startGetRequest("http://service.example/pAppServlet", params, new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int progress, int maxProgress) {
				}
				
				@Override
				public void onFinish(String result) {
					
					if (result == null) {
						ToastUtils.show(mInstace, "请连接网络");
						prog.dismiss();
					} else {
						String[] str = result.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
							prog.dismiss();
						} else {
							try {
								
								String val = BASE64Util.decryptBASE64(result);
								Log.e("response+Json", val.toString());
								
								JSONObject rsObj = new JSONObject(val);
								String code = rsObj.getString("code");
								// 状态码，0：成功
								if ("0".equals(code)) {
									// getString throws for a missing key, and the catch below then
									// closes the screen, so every key read here must be present.
									String address = rsObj.getString("address");
									String rqName = rsObj.getString("rqName");
									// The server's rqCode replaces the intent's value and is what
									// obtainVerify and RequestRent later use.
									rqCode = rsObj.getString("rqCode");
									Log.e("rqCode", rqCode);
									String propertyName = rsObj.getString("propertyName");
									String plNumber = rsObj.getString("plNumber");
									rentalType = rsObj.getString("rentalType");
									loopType = rsObj.getString("loopType");
									loopValue = rsObj.getString("loopValue");
									String unitPrice = rsObj.getString("unitPrice");
									String shortestRent = rsObj.getString("shortestRent");
									String rentalStart = rsObj.getString("rentalStart");
									String rentalEnd = rsObj.getString("rentalEnd");
									String ParkingLotType = rsObj.getString("parkingLotType");
									String Length = rsObj.getString("length");
									String Width = rsObj.getString("width");
									String Height = rsObj.getString("height");
									String remark = rsObj.getString("remark");
									String floor = rsObj.getString("floor");
									
									location.setText(address);
									area.setText(rqName);
									portnumber.setText(plNumber);
									property.setText(propertyName);
									countstyle.setText(unitPrice);
									Integer f = Integer.valueOf(floor);
									
									// Values outside the seven floor entries fall back to ground.
									if(f <=6 && f >=0){
										mySpinner.setSelection(f, true);
									}else{
										mySpinner.setSelection(0, true);
									}
									
									
									shortesthour.setText(shortestRent);
									
									
									// rentalType "0" covers both hourly and cycle modes; loopType
									// tells them apart.
									if ("0".equals(rentalType)) {
										
										if (!"".equals(rentalStart) && !"".equals(rentalEnd)) {
											
											setDateTime(rentalStart, rentalEnd, "time");
											showDateTime(starthour, endhour, "time");
										}
										
										// Resets isSelect: an empty loopValue marks today,
										// otherwise all days are cleared before the saved days are
										// marked below.
										if("".equals(loopValue))
										{
											getTimeWeek();
										}else{
											for (int i = 0; i < week.length; i++) {
												isSelect.put(i, false);
											}
										} 
											
										
										if ("0".equals(loopType)) { 

											// Checking hourly mode fires the radio handler, which
											// also resets loopType and rentalType to "0".
											rb_rhour.setChecked(true);
									
											loopValue = "";
											getTimeWeek();

										} else {
											cycle.setChecked(true);
											layout_cycle.setVisibility(View.VISIBLE);

											// Each digit is turned back into a grid index, so "24"
											// marks Monday and Wednesday.
											char[] loopval = loopValue.toCharArray();
											for (int i = 0; i < loopval.length; i++) {
												int num = loopval[i]-'0';
												isSelect.remove(num);
												isSelect.put(num, true);

												 Log.e("response+isSelect", isSelect.toString());
												grid_Adapter.notifyDataSetChanged();
											}
										}
										
										
									} else {
										// Checking long-rent mode fires the handler, setting
										// rentalType "1". loopValue is cleared after getTimeWeek,
										// so no weekday is sent even though today stays marked.
										rb_rlong.setChecked(true);
										
										if (!"".equals(rentalStart) && !"".equals(rentalEnd)) {
											
											setDateTime(rentalStart, rentalEnd, "date");
											showDateTime(starthour, endhour, "date");
										}
										getTimeWeek();
										loopValue = "";
									}
									
									if ("0".equals(ParkingLotType)) {
										rb_standard.setChecked(true);
									} else {
										// Special spaces also reveal the size fields filled just
										// below.
										rb_special.setChecked(true);
										ly_special.setVisibility(View.VISIBLE);
									}
									
									length.setText(Length);
									width.setText(Width);
									height.setText(Height);
									remarknor.setText(remark);
								} else {
									String c_msg = rsObj.getString("message");
									ToastUtils.show(mInstace, c_msg);
								}
							} catch (Exception e) {
								// Any failure while decoding, parsing or filling, such as a
								// missing key or a non-numeric floor, closes the screen.
								ToastUtils.show(mInstace, "车位信息出错！");
								finish();
							}
							prog.dismiss();
						}
					}
				}
			});
		} else {
			ToastUtils.show(mInstace, "请连接网络。");
			prog.dismiss();
		}
	}

	/**
	 * 获取 手机验证码的网络请求
	 * 
	 * @param rqCode
	 */
	public void obtainVerify(String mobile, String rqCode) {
		
		// This local variable hides the field, so requesting a code never overwrites the publish
		// payload.
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("rqCode", rqCode);
			
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (NetUtils.isNetConnected(this)) {
			
			Map<String, String> params = new HashMap<String, String>();
			// Request code 1055 asks the server to send a code for this mobile and area.
			params.put("requestCode", "1055");
			params.put("requestJSON", requestJson);
			
			SharedPrakingApplication.requeste.startGetRequest("http://service.example/pAppServlet", params, new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int downloaded, int totalSize) {
					ToastUtils.show(mInstace, "连接失败");
				}
				
				@Override
				public void onFinish(String result) {
					
					if (result == null) {
						ToastUtils.show(mInstace, "请连接网络");
					} else {
						String[] str = result.split("fen-ge-fu");
						if (str != null && str.length > 1) {
							ToastUtils.show(mInstace, "服务器维护中");
						} else {
							try {
								
								String decode = null;
								try {
									decode = BASE64Util.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								JSONObject jsonObject = new JSONObject(decode);
								// message is stored whatever the code; on success it is the value
								// check() compares against the typed code.
								message = jsonObject.getString("message");
								if (jsonObject.getInt("code") == 0) {
									ToastUtils.show(mInstace, "验证码已经发送");
								} else {
									ToastUtils.show(mInstace, message);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			
			// The button is disabled as soon as the request starts, not when it answers, and only
			// the countdown enables it again.
			verify.setClickable(false);
			// 倒计时结束前禁止再次获取验证码
			verify.postDelayed(new Runnable() {
				public void run() {

					// Runs once per second: 61 becomes 60 after the first second and reaches 0
					// after 61 seconds, which restores the label and resets the counter.
					countdown--;
					verify.setText("还剩" + countdown + "秒");
					if (countdown == 0) {
						verify.setClickable(true);
						verify.setText("验证");
						countdown = 60 + 1;
					} else {
						verify.postDelayed(this, 1000);
					}

				}
			}, 1000);
		} else {
			ToastUtils.show(mInstace, "请连接网络。");
		}
	}


	// 周期模式的 周adapter
	class MyAdapter extends MyBaseAdapter {
		
		@Override
		public boolean isEnabled(int position) {// 不能点击的条目
			// The blank first cell cannot be tapped, so it never enters loopValue.
			return position == 0 ? false : true;
		}
		
		@Override
		public View getView(int position, View cview, ViewGroup parent) {
			ViewHolder holder;
			if (cview == null) {
				holder = new ViewHolder();
				cview = getLayoutInflater().inflate(R.layout.rent_gridview_item, null);
				holder.week = (TextView) cview.findViewById(R.id.tv_week);
				holder.view = (ImageView) cview.findViewById(R.id.v_view);
				cview.setTag(holder);
			} else {
				holder = (ViewHolder) cview.getTag();
			}
			// The text and image both take the day's selected state so their drawables reflect it.
			holder.week.setSelected(isSelect.get(position));
			holder.view.setSelected(isSelect.get(position));
			holder.week.setText(week[position]);
			
			return cview;
		}
		
		@Override
		public int getCount() {
			// One cell per week entry, blank cell included, giving eight.
			return week.length;
		}
		
		
	}
	
	/**
	 * Holds a grid cell's two views; it is stored as the view tag so recycled cells skip
	 * findViewById.
	 */
	public class ViewHolder {
		TextView week;
		ImageView view;
	}
}
