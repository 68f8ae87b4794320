package util.timedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.sharedpraking.R;

import java.util.Calendar;

/**
 * 选择月、日、时、分的对话框；isWeek 时只选时、分
 */
public class DateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private Calendar mDate;
	private boolean isWeek;
	private TextView title;
	private NumberPicker mDateSpinner;
	private OnDateTimeSetListener mOnDateTimeSetListener;

	public DateTimePickerDialog(Context context, long date, boolean isWeek) {
		super(context);
		this.isWeek = isWeek;
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(date);
		final View inflate = getLayoutInflater().inflate(
				R.layout.dialog_title_view, null);
		title = (TextView) inflate.findViewById(R.id.tv_dialog_title);
		this.setCustomTitle(inflate);

		View view = getLayoutInflater().inflate(R.layout.timedialog, null);
		NumberPicker monthSpinner = (NumberPicker) view.findViewById(R.id.np_month);
		monthSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthSpinner.setMinValue(1);
		monthSpinner.setMaxValue(12);
		monthSpinner.setValue(mDate.get(Calendar.MONTH) + 1);
		monthSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 换月时日期不超过该月的天数
				int day = mDate.get(Calendar.DATE);
				mDate.set(Calendar.DATE, 1);
				mDate.set(Calendar.MONTH, newVal - 1);
				int max = mDate.getActualMaximum(Calendar.DATE);
				mDate.set(Calendar.DATE, Math.min(day, max));
				mDateSpinner.setMaxValue(max);
				mDateSpinner.setValue(mDate.get(Calendar.DATE));
				updateTitle();
			}
		});

		mDateSpinner = (NumberPicker) view.findViewById(R.id.np_date);
		mDateSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mDateSpinner.setMinValue(1);
		mDateSpinner.setMaxValue(mDate.getActualMaximum(Calendar.DATE));
		mDateSpinner.setValue(mDate.get(Calendar.DATE));
		mDateSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDate.set(Calendar.DATE, newVal);
				updateTitle();
			}
		});

		NumberPicker hourSpinner = (NumberPicker) view.findViewById(R.id.np_hour);
		hourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourSpinner.setMinValue(0);
		hourSpinner.setMaxValue(23);
		hourSpinner.setValue(mDate.get(Calendar.HOUR_OF_DAY));
		hourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDate.set(Calendar.HOUR_OF_DAY, newVal);
				updateTitle();
			}
		});

		NumberPicker minuteSpinner = (NumberPicker) view.findViewById(R.id.np_minute);
		minuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minuteSpinner.setMinValue(0);
		minuteSpinner.setMaxValue(59);
		minuteSpinner.setValue(mDate.get(Calendar.MINUTE));
		minuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDate.set(Calendar.MINUTE, newVal);
				updateTitle();
			}
		});

		// 按周循环时只选时、分
		if (isWeek) {
			monthSpinner.setVisibility(View.GONE);
			mDateSpinner.setVisibility(View.GONE);
		}
		setView(view);
		setButton("确定", this);
		setButton2("取消", (DialogInterface.OnClickListener) null);
		updateTitle();
	}

	private void updateTitle() {
		int flag = DateUtils.FORMAT_SHOW_TIME;
		if (!isWeek) {
			flag |= DateUtils.FORMAT_SHOW_DATE;
		}
		title.setText(DateUtils.formatDateTime(getContext(), mDate.getTimeInMillis(), flag));
	}

	public interface OnDateTimeSetListener {

		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
