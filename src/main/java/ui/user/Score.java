/*
 * Runs a screen with two tabs: one rates a parking lot and its property with two star bars plus a
 * comment, the other sends a complaint text; a separate button sends a save request for the lot.
 * onCreate wires the views, then reads plCode, orderNo and collectionFlag from the launching
 * Intent, and onClick routes every tap. receivePort and uploadData build a JSON body carrying the
 * phone number and plCode, Base64-encode it and send it through the application-wide
 * HttpRequester. Their listeners decode the reply and act on its code. The rating listeners keep
 * scoreCar and scorePro current for uploadData to read at send time.
 */
package ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import dao.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.main.Local;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

public class Score extends BaseActivity implements View.OnClickListener{
	private RatingBar ratingBarport = null,ratingBar = null;
	private TextView portScore,propertyScore;
	private EditText comment;
	private TextView count;
	private Button com;
	private Button receive;
	/**
	 * Only "0" leaves the receive button clickable; any other value, including null when the extra
	 * is missing, disables it and shows the success background.
	 */
	private String collectionFlag;
	/**
	 * Both scores start at 5, so a rating sent without touching the bars reports 5 and 5.
	 */
	int scoreCar = 5;
	int scorePro =  5;
	private LinearLayout liScorenum;
	private LinearLayout liScore;
	String say;
	/**
	 * "0" while the rating tab is shown, "1" while the complaint tab is shown; set in initView and
	 * onClick.
	 */
	String flag = "";
	private TextView scoreCom;
	private EditText commentbtn;
	private TextView countbtn;
	private Button combtn;
	private LinearLayout liScorebtn;
	String saybtn;
	private View left;
	private View right;
	/**
	 * Decor view captured once in initView; disappearingKeyboard takes its window token from it.
	 */
	private View view;
	String plcode;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		initTitleBar();
		initView();
		// The extras are read after initView because the receive button must already be looked up
		// before its clickable state is set.
		Intent intent = getIntent();
		plcode = intent.getStringExtra("plCode");
		orderNo = intent.getStringExtra("orderNo");
		collectionFlag = intent.getStringExtra("collectionFlag");
		if("0".equals(collectionFlag)){
			receive.setClickable(true);
		}else{
			receive.setClickable(false);
			receive.setBackgroundResource(R.drawable.shape_sucess);
		}
		
	}
	
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("评分与投诉");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	private void initView() {
		// setContentView has already run, so the decor view normally exists here;
		// disappearingKeyboard still guards against null.
		view=this.getWindow().peekDecorView();
		findViewById(R.id.home).setOnClickListener(this);
		receive = (Button) findViewById(R.id.receive);
		receive.setOnClickListener(this);
		//顶部布局中的banner
		left = findViewById(R.id.layout_left);
		left.setOnClickListener(this);
		right = findViewById(R.id.layout_right);
		right.setOnClickListener(this);
		// The left tab starts selected to match flag "0" and the rating rows visible by default.
		left.setSelected(true);
		flag = "0";
		ratingBarport = (RatingBar) findViewById(R.id.portbar);
		ratingBar = (RatingBar) findViewById(R.id.propertybar);
		ratingBar.setOnRatingBarChangeListener(new RatingBarListener());
		ratingBarport.setOnRatingBarChangeListener(new RatingBarListenerPort());
		portScore = (TextView) findViewById(R.id.portscore);
		propertyScore = (TextView) findViewById(R.id.propertyscore);
		comment = (EditText) findViewById(R.id.hostsay);
		comment.setOnClickListener(this);
		count = (TextView) findViewById(R.id.count);
		com = (Button) findViewById(R.id.com);
		com.setOnClickListener(this);
		liScorenum = (LinearLayout) findViewById(R.id.linearLayout2);
		liScore = (LinearLayout) findViewById(R.id.liLayout3);
		scoreCom = (TextView) findViewById(R.id.score);
		
		commentbtn = (EditText) findViewById(R.id.hostsaybtn);
		commentbtn.setOnClickListener(this);
		countbtn = (TextView) findViewById(R.id.countbtn);
		combtn = (Button) findViewById(R.id.combtn);
		combtn.setOnClickListener(this);
		liScorebtn = (LinearLayout) findViewById(R.id.liLayout4);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			flag = "0";
			liScorenum.setVisibility(View.VISIBLE);
			liScore.setVisibility(View.VISIBLE);
			liScorebtn.setVisibility(View.GONE);
			left.setSelected(true);
			right.setSelected(false);
			
			break;
		// The complaint tab hides both rating rows and shows only the complaint input block.
		case R.id.layout_right:
			flag = "1";
			right.setSelected(true);
			left.setSelected(false);
			liScorenum.setVisibility(View.GONE);
			liScore.setVisibility(View.GONE);
			liScorebtn.setVisibility(View.VISIBLE);
			
			break;
		// The count is refreshed when the field is tapped, not while typing. At 140 characters or
		// more the field stops taking focus; for example 141 characters shows "141" and makes it
		// non-focusable.
		case R.id.hostsay:
			say = comment.getText().toString();
			count.setText(say.length()+"");
			if(say.length()==140){
				comment.setFocusable(false);
			}else if(say.length()>140){
				comment.setFocusable(false);
			}else{
				comment.setFocusable(true);
			}
			break;
		case R.id.home:
			Intent intent = new Intent(this, Local.class);
			startActivity(intent);
			break;
		// The button is disabled right after sending so repeated taps send no duplicate requests;
		// the reply handler decides whether it comes back.
		case R.id.receive:
			disappearingKeyboard();
			if(NetUtils.isNetConnected(this))
			{
				receivePort();
				receive.setClickable(false);
			}else
			{
				ToastUtils.show(getApplicationContext(), "请连接网络");
			}
			break;
		
		case R.id.com:
			disappearingKeyboard();
			if(NetUtils.isNetConnected(this))
			{
				// Rating submission uses request code "1020"; the button stays disabled until a
				// reply or the offline path re-enables it.
				uploadData("1020");
				com.setClickable(false);
			}else
			{
				ToastUtils.show(getApplicationContext(), "请连接网络");
			}
			break;
		case R.id.hostsaybtn:
			saybtn = commentbtn.getText().toString();
			countbtn.setText(saybtn.length()+"");
			if(saybtn.length()==140){
				commentbtn.setFocusable(false);
			}else if(saybtn.length()>140){
				commentbtn.setFocusable(false);
			}else{
				commentbtn.setFocusable(true);
			}
			break;
		case R.id.combtn:
			disappearingKeyboard();
			if(NetUtils.isNetConnected(this))
			{
				
				// Complaint submission uses request code "1021" with the complaint tab's text.
				uploadData("1021");
				combtn.setClickable(false);
			}else
			{
				ToastUtils.show(getApplicationContext(), "请连接网络");
			}
			
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	/**
	 * Listens to the property bar. The float rating is truncated to an int, so 3.5 shows "3分" and
	 * stores 3 in scorePro.
	 */
	private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			propertyScore.setText((int) rating+"分");
			
			scorePro = (int) rating;
		}
	}
	/**
	 * Listens to the parking-lot bar and stores the truncated rating in scoreCar.
	 */
	private class RatingBarListenerPort implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			
			portScore.setText((int) rating +"分");
			
			scoreCar = (int) rating;
		}
	}

	/**
	 * Sends request code "1017" with mobile and plCode only; no score or text is included.
	 */
	private void receivePort() {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("plCode", plcode);
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Connectivity is checked again here, so a caller that skips the onClick check still gets
		// the offline toast.
		if(NetUtils.isNetConnected(this))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode","1017");
			params.put("requestJSON",requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int size, int allSize) {
					// Any progress callback is treated as a connection failure and shows a toast.
					ToastUtils.show(Score.this, "连接失败");
				}
				@Override
				public void onFinish(String result) {
					if(result==null)
					{
						ToastUtils.show(Score.this, "请连接网络");
					}else
					{	
						// A reply containing the marker string, which splits into more than one
						// part, is shown as the maintenance message and is not decoded.
						String[] str = result.split("fen-ge-fu");
						if(null!=str&&str.length>1)
						{	
							ToastUtils.show(Score.this, "服务器维护中");
						}else
						{
							try {
								String resultJsonString = null;
								try {
									// If decoding throws, resultJsonString stays null, the
									// JSONObject constructor below throws, and the outer catch
									// swallows it, so no toast appears and the button stays as it
									// was.
									resultJsonString = BASE64Util.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								JSONObject resultJson = new JSONObject(resultJsonString);  
								int code = resultJson.getInt("code");  
								// On code 0 the listener is removed as well, so the button stays
								// inert for the rest of this screen; any other code makes it
								// tappable again.
								if(code == 0){
									ToastUtils.show(getApplicationContext(), resultJson.getString("message"));
									receive.setClickable(false);
									receive.setOnClickListener(null);
									receive.setBackgroundResource(R.drawable.shape_sucess);
								}else{
									ToastUtils.show(getApplicationContext(), "收藏失败");
									receive.setClickable(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			// Both parameters travel in a GET request; requestJSON holds the Base64 text.
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		}
		else
		{
			ToastUtils.show(this, "请连接网络。");
			receive.setClickable(true);
		}
	}
	
	/**
	 * port is the request code. "1020" sends both scores as strings, for example bars at 4 and 3
	 * give parkingLotScore "4" and propertyScore "3"; "1021" sends both as empty strings. orderNo
	 * and the trimmed text go with either.
	 */
	private void uploadData(final String port) {
		String requestJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", getPhone());
			jsonObject.put("plCode", plcode);
			jsonObject.put("orderNo", orderNo);
			// 投诉使用投诉页的输入框内容
			EditText contentView = "1021".equals(port) ? commentbtn : comment;
			jsonObject.put("content", contentView.getText().toString().trim());
			if("1020".equals(port)){
				jsonObject.put("parkingLotScore", scoreCar+"");
				jsonObject.put("propertyScore", scorePro+"");
			}else if("1021".equals(port)){
				jsonObject.put("parkingLotScore", "");
				jsonObject.put("propertyScore", "");
			}
			// Logs the JSON before encoding, so the content appears readable in logcat.
			Log.e("uploadData"+port, jsonObject.toString());
			requestJson = BASE64Util.encryptBASE64(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(NetUtils.isNetConnected(this))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode",port);
			params.put("requestJSON",requestJson);
			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {
				
				@Override
				public void onProgressing(int size, int allSize) {
					ToastUtils.show(Score.this, "连接失败");
				}
				@Override
				public void onFinish(String result) {
					if(result==null)
					{
						ToastUtils.show(Score.this, "请连接网络");
					}else
					{	
						String[] str = result.split("fen-ge-fu");
						if(null!=str&&str.length>1)
						{	
							ToastUtils.show(Score.this, "服务器维护中");
						}else
						{
							try {
								String resultJsonString = null;
								try {
									resultJsonString = BASE64Util.decryptBASE64(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								JSONObject resultJson = new JSONObject(resultJsonString);  
								// The reply is handled by the same port that was sent, captured as
								// a final parameter of uploadData.
								if("1020".equals(port)){
									int code = resultJson.getInt("code");
									if(code == 0){
										ToastUtils.show(getApplicationContext(), resultJson.getString("message"));
										com.setClickable(true);
										Intent data = new Intent();
										// The result is set before finish so the calling activity
										// receives Const.ResultCode.Score with an empty Intent.
										setResult(Const.ResultCode.Score, data);
										Score.this.finish();
									}else{
										ToastUtils.show(getApplicationContext(), "评论失败");
										com.setClickable(true);
									}
								}else if("1021".equals(port)){
									int code = resultJson.getInt("code");  
									if(code == 0){
										ToastUtils.show(getApplicationContext(), resultJson.getString("message"));
										combtn.setClickable(true);
										Intent data = new Intent();
										setResult(Const.ResultCode.Score, data);
										Score.this.finish();
									}else{
										ToastUtils.show(getApplicationContext(), "投诉失败");
										combtn.setClickable(true);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest("http://parking.example/pAppServlet", params, listener);
		}
		else
		{
			ToastUtils.show(this, "请连接网络。");
			// The offline path re-enables both submit buttons whichever port was requested.
			com.setClickable(true);
			combtn.setClickable(true);
		}
	}

	/**隐藏软键盘*/
	public void disappearingKeyboard(){
		// Flags 0 hides the keyboard without any extra hide conditions.
		if (view !=null){  
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        }				
	}
}
