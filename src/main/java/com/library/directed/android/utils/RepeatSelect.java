package com.library.directed.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.library.directed.android.R;

import java.util.ArrayList;

/**
 * Picker started by the alert screens for a result. With booleanExtra true it offers the repeat
 * options and returns the one tapped as the result Intent's action ("Never" or "Weekly").
 * With booleanExtra false it offers the week days, Monday first, checked from the current
 * "d-d-d-d-d-d-d" value in stringArrayExtra; Save returns the new value in "stringExtra" and the
 * indexes (0 Monday to 6 Sunday) of the checked days in the Integer list "stringArrayExtra".
 */
public class RepeatSelect extends Activity implements View.OnClickListener {

	private static final String[] REPEAT_OPTIONS = { "Never", "Weekly" };

	private static final String[] DAYS = { "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday", "Sunday" };

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.repeat_select);

		boolean isRepeat = getIntent().getBooleanExtra("booleanExtra", true);
		String current = getIntent().getStringExtra("stringArrayExtra");

		listView = (ListView) findViewById(R.id.ListView01);
		Button saveButton = (Button) findViewById(R.id.save);

		if (isRepeat) {
			listView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.checkedtextview, REPEAT_OPTIONS));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			for (int index = 0; index < REPEAT_OPTIONS.length; index++) {
				if (REPEAT_OPTIONS[index].equals(current)) {
					listView.setItemChecked(index, true);
				}
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent result = new Intent();
					result.setAction(REPEAT_OPTIONS[position]);
					setResult(RESULT_OK, result);
					finish();
				}
			});
			saveButton.setVisibility(View.GONE);
		} else {
			listView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_list_item_multiple_choice, DAYS));
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			if (current != null) {
				String[] days = current.split("-");
				for (int index = 0; index < days.length && index < DAYS.length; index++) {
					listView.setItemChecked(index, days[index].equals("1"));
				}
			}
			saveButton.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			StringBuilder days = new StringBuilder();
			ArrayList<Integer> selectedDays = new ArrayList<Integer>();
			for (int index = 0; index < DAYS.length; index++) {
				boolean checked = listView.isItemChecked(index);
				if (checked) {
					selectedDays.add(index);
				}
				if (index > 0) {
					days.append("-");
				}
				days.append(checked ? "1" : "0");
			}
			Intent result = new Intent();
			result.putExtra("stringExtra", days.toString());
			result.putIntegerArrayListExtra("stringArrayExtra", selectedDays);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
