/*
 * Lets the user pick a moment with number pickers that all edit one Calendar, mDate, seeded from
 * the given milliseconds. Each picker writes its field into mDate as it turns and refreshes the
 * custom title with the formatted time. The month picker also clamps the day and resizes the day
 * picker. The positive button passes mDate's milliseconds to the listener set through
 * setOnDateTimeSetListener. With isWeek the month and day pickers are hidden, and the title shows
 * only the time.
 */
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
		final View titleView = getLayoutInflater().inflate(
				R.layout.dialog_title_view, null);
		title = (TextView) titleView.findViewById(R.id.tv_dialog_title);
		this.setCustomTitle(titleView);

		View view = getLayoutInflater().inflate(R.layout.timedialog, null);
		NumberPicker monthSpinner = picker(view, R.id.np_month, 1, 12, Calendar.MONTH);
		// picker() seeded this with the 0-based Calendar.MONTH, but the picker shows 1 to 12, so
		// January is set to 1 here.
		monthSpinner.setValue(mDate.get(Calendar.MONTH) + 1);
		// Replaces the listener picker() installed, which would store the 1-based value straight
		// into the 0-based field.
		monthSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 换月时日期不超过该月的天数
				int day = mDate.get(Calendar.DATE);
				// The day goes to 1 before the month changes so the lenient Calendar cannot roll
				// over. From 31 January to February this gives day 1 and month 1, a maximum of 28
				// (29 in a leap year), then day min(31, 28) = 28.
				mDate.set(Calendar.DATE, 1);
				mDate.set(Calendar.MONTH, newVal - 1);
				int max = mDate.getActualMaximum(Calendar.DATE);
				mDate.set(Calendar.DATE, Math.min(day, max));
				// mDateSpinner is assigned further down, but this only runs on user changes, after
				// the constructor has finished.
				mDateSpinner.setMaxValue(max);
				mDateSpinner.setValue(mDate.get(Calendar.DATE));
				updateTitle();
			}
		});
		// The range starts at the first month's length and is reset whenever the month changes.
		mDateSpinner = picker(view, R.id.np_date, 1, mDate.getActualMaximum(Calendar.DATE), Calendar.DATE);
		picker(view, R.id.np_hour, 0, 23, Calendar.HOUR_OF_DAY);
		picker(view, R.id.np_minute, 0, 59, Calendar.MINUTE);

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

	/** 选择mDate的一个字段 */
	private NumberPicker picker(View view, int id, int min, int max, final int field) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		// Keeps the inner text field from taking focus, so values change by scrolling rather than
		// by typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(mDate.get(field));
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// For the month picker this listener is replaced, since that field is 0-based.
				mDate.set(field, newVal);
				updateTitle();
			}
		});
		return picker;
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
	public void onClick(DialogInterface dialog, int which) {
		if (mOnDateTimeSetListener != null) {
			// Only the positive button registers this dialog, so a call here is a confirmation.
			// Nothing is sent when no listener has been set.
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
