/*
 * An AlertDialog that hosts DatePicker and shows the chosen date, formatted with the year, in a
 * custom title view. Each picker change is written into mDate and the title is redrawn. The
 * confirm button passes mDate's millisecond value to the OnDateSetListener, if one is set.
 */
package util.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.example.sharedpraking.R;

import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private DatePicker mDatePicker;
	private Calendar mDate;
	private TextView title;
	private OnDateSetListener mOnDateSetListener;

	public DatePickerDialog(Context context, long date) {
		super(context);
		mDate = Calendar.getInstance();
		mDatePicker = new DatePicker(context, date);
		final View titleView = getLayoutInflater().inflate(
				R.layout.dialog_title_view, null);
		title = (TextView) titleView.findViewById(R.id.tv_dialog_title);
		this.setCustomTitle(titleView);
		setView(mDatePicker);
		mDatePicker
				.setOnDateTimeChangedListener(new DatePicker.OnDateTimeChangedListener() {
					@Override
					public void onDateTimeChanged(DatePicker view, int year,
							int month, int day) {
						// Setting the fields one at a time keeps the time of day from the starting
						// millis, so the value returned later carries that same time.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DATE, day);
						updateTitle(mDate.getTimeInMillis());
					}
				});
		setButton("确定", this);
		// With a null listener, the cancel button only closes the dialog and reports nothing.
		setButton2("取消", (DialogInterface.OnClickListener) null);
		// mDate is loaded only after the picker and title exist. Until this line it holds the
		// current time from getInstance.
		mDate.setTimeInMillis(date);
		updateTitle(mDate.getTimeInMillis());
	}

	private void updateTitle(long date) {
		int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		title.setText(DateUtils.formatDateTime(getContext(), date, flag));
	}

	public interface OnDateSetListener {

		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public void setOnDateSetListener(OnDateSetListener callBack) {
		mOnDateSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mOnDateSetListener != null) {
			// Reports mDate as it stands, which is the starting date if the user changed nothing.
			mOnDateSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
