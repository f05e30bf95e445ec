package com.library.directed.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.library.directed.android.R;

import java.util.Calendar;

/**
 * Date and time picker of the schedule dialog (date_time_dialog): a platform DatePicker and
 * TimePicker in a ViewSwitcher, with the SwitchToDate and SwitchToTime buttons flipping between
 * them. The date is shown first.
 */
public class DateTimePicker extends RelativeLayout implements View.OnClickListener {

	private final DatePicker datePicker;

	private final TimePicker timePicker;

	private final ViewSwitcher viewSwitcher;

	private final View switchToDate;

	private final View switchToTime;

	private final Calendar mCalendar = Calendar.getInstance();

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.datetimepicker, this, true);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);

		View datePickerLayout = inflater.inflate(R.layout.datepicker, viewSwitcher, false);
		View timePickerLayout = inflater.inflate(R.layout.timepicker, viewSwitcher, false);
		viewSwitcher.addView(datePickerLayout, 0);
		viewSwitcher.addView(timePickerLayout, 1);

		datePicker = (DatePicker) datePickerLayout.findViewById(R.id.DatePicker);
		timePicker = (TimePicker) timePickerLayout.findViewById(R.id.TimePicker);

		datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

		View switchButtons = findViewById(R.id.ViewSwitchButtons);
		switchToDate = switchButtons.findViewById(R.id.SwitchToDate);
		switchToTime = switchButtons.findViewById(R.id.SwitchToTime);
		switchToDate.setOnClickListener(this);
		switchToTime.setOnClickListener(this);

		viewSwitcher.setDisplayedChild(0);
		switchToDate.setEnabled(false);
		switchToTime.setEnabled(true);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.SwitchToDate) {
			viewSwitcher.setDisplayedChild(0);
			switchToDate.setEnabled(false);
			switchToTime.setEnabled(true);
		} else if (v.getId() == R.id.SwitchToTime) {
			viewSwitcher.setDisplayedChild(1);
			switchToDate.setEnabled(true);
			switchToTime.setEnabled(false);
		}
	}

	/**
	 * Returns a Calendar field (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, ...) of the
	 * date and time picked now.
	 */
	public int get(int field) {
		mCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return mCalendar.get(field);
	}

	/**
	 * Takes the focus off both pickers, so a value being typed in is committed.
	 */
	public void clearAllFocus() {
		datePicker.clearFocus();
		timePicker.clearFocus();
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	/**
	 * Shows the date and time of the given calendar in the pickers.
	 */
	public void updateDate(Calendar calendar) {
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
}
