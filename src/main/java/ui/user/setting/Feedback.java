/*
 * Collects a feedback message of at most 140 characters plus a contact phone number and submits
 * them to the shared servlet with request code 1047. A text watcher cuts input past the limit and
 * keeps a character counter up to date. Pressing submit hides the keyboard, rejects blank text,
 * disables the button and sends a Base64-encoded JSON body. The button is enabled again when a
 * response arrives or when there is no network, and a code 0 reply closes the screen.
 */
package ui.user.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import application.SharedPrakingApplication;

import base.BaseActivity;

import com.example.sharedpraking.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.BASE64Util;
import util.HttpRequester;
import util.NetUtils;
import util.ToastUtils;

/**
 * 用户意见反馈页面
 * 
 */
public class Feedback extends BaseActivity implements View.OnClickListener {

	private Button combtn;
	private EditText commentbtn,phone;
	private TextView countbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adviseback);
		initTitleBar();
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		// Pre-filled with the logged-in phone but editable; its text is sent as feedbackMobile,
		// separate from the account mobile.
		phone.setText(getPhone());
		countbtn = (TextView) findViewById(R.id.countbtn);
		combtn = (Button) findViewById(R.id.combtn);
		combtn.setOnClickListener(this);
		commentbtn = (EditText) findViewById(R.id.hostsaybtn);

		commentbtn.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			// 输入字符前回调
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 输入字符中回调
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so afterTextChanged can check its length.
				temp = s;
			}

			// 输入字符后回调
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = commentbtn.getSelectionStart();
				selectionEnd = commentbtn.getSelectionEnd();
				if (temp.length() > 140) {
					ToastUtils.show(Feedback.this, "只能输入140个字。");
					// Removes the character just before the cursor; typing a 141st character at
					// the end gives start and end 141, so range 140 to 141 is deleted and the text
					// is back to 140 with the cursor placed at 140.
					s.delete(selectionStart - 1, selectionEnd);
					commentbtn.setText(s);
					commentbtn.setSelection(140);
				} else {
					// The counter shows the current length, e.g. 37 after typing 37 characters.
					countbtn.setText(s.length() + "");
				}
			}
		});
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.combtn:

			// peekDecorView returns null if the window has no decor view yet, in which case hiding
			// the keyboard is skipped.
			View decorView = getWindow().peekDecorView();
			if (decorView != null) {
				InputMethodManager inputmanger =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			}
			String comment = commentbtn.getText().toString().trim();

			if ("".equals(comment)) {
				ToastUtils.show(this, "请输入您要反馈的意见。");
				return;
			}
			
				// The button stays unclickable until onFinish runs, so repeated taps cannot send
				// the same feedback twice.
				ToastUtils.show(this, "正在提交您的反馈意见，请稍等。");
				// 提交内容到服务器
				combtn.setClickable(false);
				uploadData(comment);

			break;
		}
	}

	private void uploadData(String comment) {

		String requestJson = null;
		try {
			JSONObject object = new JSONObject();
		String phoneStr = phone.getText().toString();
			object.put("mobile",getPhone());
			// The account mobile comes from getPhone while feedbackMobile is whatever the user
			// left in the phone field.
			object.put("feedbackMobile",phoneStr);
			object.put("content", comment);
			Log.e("uploadData", object.toString());

			requestJson = BASE64Util.encryptBASE64(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.isNetConnected(this)) {

			final Map<String, String> params = new HashMap<String, String>();
			params.put("requestCode", "1047");
			params.put("requestJSON", requestJson);

			HttpRequester.OnRequestListener listener = new HttpRequester.OnRequestListener() {

				@Override
				public void onProgressing(int loaded, int totalsize) {
					ToastUtils.show(Feedback.this, "连接失败");
				}

				@Override
				public void onFinish(String jsonStr) {
					// Enabled again on every response, including a null one, before any other
					// handling.
					combtn.setClickable(true);
					if (jsonStr == null) {
						ToastUtils.show(Feedback.this, "请连接网络");
						return;
					}
					// A body containing the fen-ge-fu marker is shown as the server-maintenance
					// reply.
					String[] str = jsonStr.split("fen-ge-fu");
					if (str != null && str.length > 1) {

						ToastUtils.show(Feedback.this, "服务器维护中");
					} else {
						try {
							String returnJson = null;
							try {
								returnJson = BASE64Util.decryptBASE64(jsonStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// If decoding failed, returnJson is still null here, so this
							// construction throws and the outer catch handles it.
							JSONObject returnData = new JSONObject(returnJson);
							int code = returnData.getInt("code");
							// Only code 0 closes the screen, after showing the server's message;
							// any other code keeps the text so the user can try again.
							if (code == 0) {
								ToastUtils.show(getApplicationContext(), returnData.getString("message"));
								finish();
							} else {
								ToastUtils.show(getApplicationContext(), "提交失败");
							}
						} catch (Exception e) {
							// Parsing errors are only printed; the user gets no toast, though the
							// button is already usable again.
							e.printStackTrace();
						}

					}
				}
			};
			SharedPrakingApplication.requeste.startGetRequest(
					"http://parking.example/pAppServlet", params, listener);
		} else {
			ToastUtils.show(Feedback.this, "请连接网络。");
			// No request was sent, so the button must be enabled again here or it would stay
			// disabled.
			combtn.setClickable(true);
		}

	}
}
