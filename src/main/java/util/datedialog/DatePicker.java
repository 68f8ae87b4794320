/*
 * A compound date picker made of three NumberPickers for year, month and day, started from a time
 * in milliseconds. The fields mYear, mMonth (1-based) and mDay mirror the spinners. Whenever any
 * spinner changes, the day range is worked out again from the month and year, the fields are
 * re-read, and the optional listener is told the date with a 0-based month, as Calendar uses.
 */
package util.datedialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.example.sharedpraking.R;

import java.util.Calendar;

public class DatePicker extends FrameLayout {

	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mDateSpinner;
	private Calendar mDate;
	/**
	 * mMonth is 1-based, from 1 to 12, to match the month spinner. It is converted back to 0-based
	 * only when the listener is notified.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public interface OnDateTimeChangedListener {

		void onDateTimeChanged(DatePicker view, int year, int month, int day);
	}

	@SuppressLint("NewApi")
	public DatePicker(Context context, long date) {
		super(context);
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(date);
		mYear = mDate.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so March (2) is stored as 3 for display.
		mMonth = mDate.get(Calendar.MONTH) + 1;
		mDay = mDate.get(Calendar.DATE);
		Log.e("DateFragment", mDay + "");
		inflate(context, R.layout.datedialog, this);
		mYearSpinner = (NumberPicker) findViewById(R.id.np_year);
		mYearSpinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// The year spinner only offers 2014 through 2037.
		mYearSpinner.setMinValue(2014);
		mYearSpinner.setMaxValue(2037);
		mYearSpinner.setValue(mYear);
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

		mMonthSpinner = (NumberPicker) findViewById(R.id.np_month);
		mMonthSpinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setValue(mMonth);
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		mDateSpinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// The day range has to be set before setValue(mDay), so that mDay already falls inside the
		// spinner's bounds when it is assigned.
		setDateMaxValue();
		mDateSpinner.setValue(mDay);
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

	}

	/**
	 * Gregorian leap rule: 2024 is divisible by 4 and not by 100, so February gets 29 days, while
	 * 2023 gets 28. Only February depends on the year.
	 */
	private void setDateMaxValue() {
		if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7
				|| mMonth == 8 || mMonth == 10 || mMonth == 12) {
			mDateSpinner.setMaxValue(31);
			mDateSpinner.setMinValue(1);
		} else if (mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11) {
			mDateSpinner.setMaxValue(30);
			mDateSpinner.setMinValue(1);
		} else if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0) {
			mDateSpinner.setMaxValue(29);
			mDateSpinner.setMinValue(1);
		} else {
			mDateSpinner.setMaxValue(28);
			mDateSpinner.setMinValue(1);
		}
	}

	private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Works out the same day maximum as setDateMaxValue from the new year and the current
			// month. In practice only February's count can differ between years.
			mYear = mYearSpinner.getValue();
			if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0) {
				if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7
						|| mMonth == 8 || mMonth == 10 || mMonth == 12) {
					mDateSpinner.setMaxValue(31);
					mDateSpinner.setMinValue(1);
				} else if (mMonth == 4 || mMonth == 6 || mMonth == 9
						|| mMonth == 11) {
					mDateSpinner.setMaxValue(30);
					mDateSpinner.setMinValue(1);
				} else {
					mDateSpinner.setMaxValue(29);
					mDateSpinner.setMinValue(1);
				}
			} else {
				if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7
						|| mMonth == 8 || mMonth == 10 || mMonth == 12) {
					mDateSpinner.setMaxValue(31);
					mDateSpinner.setMinValue(1);
				} else if (mMonth == 4 || mMonth == 6 || mMonth == 9
						|| mMonth == 11) {
					mDateSpinner.setMaxValue(30);
					mDateSpinner.setMinValue(1);
				} else {

					mDateSpinner.setMaxValue(28);
					mDateSpinner.setMinValue(1);
				}
			}
			// the day spinner clamps its value when the maximum shrinks
			mDay = mDateSpinner.getValue();
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// After the range shrinks, the day is re-read, because the spinner may have moved it.
			// For example, moving from March 31 to April leaves the day at 30.
			mMonth = mMonthSpinner.getValue();
			setDateMaxValue();
			mDay = mDateSpinner.getValue();
			onDateTimeChanged();

		}
	};
	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mDay = mDateSpinner.getValue();
			onDateTimeChanged();
		}
	};

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	/**
	 * Converts back to a 0-based month: with mMonth 3 (March), the listener receives 2.
	 */
	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, mYear,
					mMonth - 1, mDay);
		}
	}
}
