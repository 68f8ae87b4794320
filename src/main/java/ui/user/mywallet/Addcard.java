/*
 * Collects a bank card number and reformats the field as the user types, grouping the digits in
 * fours separated by spaces while keeping the cursor in place. Once the formatted text reaches 19
 * characters, which is at least 16 digits, the watcher stores it in bankNum and looks up bankName
 * from its first seven digits through BankInfo. The Next button forwards both values to
 * Perfectcard, or shows a toast while bankNum is still null.
 */
package ui.user.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.example.sharedpraking.R;

import util.BankInfo;
import util.ToastUtils;

public class Addcard extends BaseActivity implements View.OnClickListener{
	private EditText ed_number;
	/**
	 * Both are written by the text watcher and read by onClick; bankNum stays null until at least
	 * 16 digits are entered.
	 */
	String bankName=null;
	String bankNum=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcard);
		initTitleBar();
		initView();
	}
	private void initView() {
	}
	private void initTitleBar() {
		((TextView)findViewById(com.example.sharedpraking.R.id.tv_title)).setText("新增银行卡");
		findViewById(com.example.sharedpraking.R.id.btn_left).setOnClickListener(this);
		findViewById(com.example.sharedpraking.R.id.next).setOnClickListener(this);
		ed_number = (EditText) findViewById(com.example.sharedpraking.R.id.ed_number);
		bankCardNumAddSpace(ed_number);
	}
	protected void bankCardNumAddSpace(EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			// Spaces counted before the edit, compared with the count after regrouping to decide
			// how far to move the cursor.
			int konggeNumberB = 0;
			// Receives the first seven digits; with at least 19 characters, the first eight
			// formatted characters are always four digits, a space and three digits.
			char[] cardNumber=new char[7];
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("beforeTextChanged", "CharSequence"+buffer.length()+",start"+start+",count"+count+",after"+after);
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformatting is skipped when the length is unchanged or is three or less; the
				// flag also absorbs the nested callback that setText fires below, which resets it
				// and returns.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// Strips every space so the digits can be regrouped from scratch.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					// regroup the digits in blocks of four separated by spaces
					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Indices 4, 9, 14 and 19 are the gaps after each four-digit block once
						// the earlier spaces are in place, so "12345678" becomes "1234 5678".
						if ((index == 4 || index == 9 || index == 14 || index == 19)) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					// The cursor moves right by each added space so it stays after the digit just
					// typed, then it is clamped to the text bounds.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					// setText re-enters this watcher while isChanged is still true, which is why
					// the flag is cleared only afterwards.
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
					// Nineteen characters means four full blocks, such as "1234 5678 9012 3456".
					if(buffer.length()>=19){
						int j=0;
						for (int i = 0; i < 8; i++) {
							if(buffer.charAt(i)!=' '){
								cardNumber[j]=buffer.charAt(i);
								j++;
							}
						}
						bankName=BankInfo.getNameOfBank(cardNumber, 0);
					}
					if(buffer.length()>=19){
						bankNum=buffer.toString();
					}else{
						// Falling below 19 characters clears bankNum so Next refuses the shorter
						// number, while bankName keeps its last value.
						bankNum=null;
					}

				}
			}
		});
	}
	public void isFinish(){
		finish();
	}
	@Override
	public void onClick(View v) {
		Intent intent= null;
		switch (v.getId()) {
		case com.example.sharedpraking.R.id.btn_left:
			finish();
			break;
		case com.example.sharedpraking.R.id.next:
				if(bankNum!=null){
					intent= new Intent(Addcard.this,Perfectcard.class);
					intent.putExtra("bankName", bankName);
					intent.putExtra("bankNum", bankNum);
				}else{
					ToastUtils.show(this, "您输入的银行卡小于16位,请重新输入。");
				}
			break;
		}
		if(intent!=null){
			startActivity(intent);
		}
	}
}
