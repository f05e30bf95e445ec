package com.library.directed.android.smartschedule;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.library.directed.android.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lets the user tick the days of a schedule. The extra "selecteddays" holds the days already
 * chosen as "0,3,5" (0 is Sunday, 6 Saturday). Save returns RESULT_OK with the ticked days, in
 * week order, as the Integer list "stringArrayExtra"; Back returns RESULT_CANCELED.
 */
public class WeekListActivity extends ListActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weeklist);

		// Day names of the device locale, Sunday first, to match the day numbers.
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		String[] days = new String[7];
		for (int day = 0; day < 7; day++) {
			days[day] = weekdays[Calendar.SUNDAY + day];
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.week_days_pattern, days));

		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		String selectedDays = getIntent().getStringExtra("selecteddays");
		if (!TextUtils.isEmpty(selectedDays)) {
			for (String day : selectedDays.split(",")) {
				listView.setItemChecked(Integer.parseInt(day.trim()), true);
			}
		}

		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			for (int day = 0; day < 7; day++) {
				if (checked.get(day)) {
					selected.add(day);
				}
			}
			Intent result = new Intent();
			result.putIntegerArrayListExtra("stringArrayExtra", selected);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
