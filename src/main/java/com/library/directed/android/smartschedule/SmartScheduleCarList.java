package com.library.directed.android.smartschedule;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.library.directed.android.R;
import com.library.directed.android.modelclass.Cars;

import java.util.ArrayList;

/**
 * Lists the cars of SmartScheduling.scheduleCarlist by name. Picking one returns RESULT_OK with
 * its name in "stringExtra" and its asset id in "assetid"; Back returns RESULT_CANCELED.
 */
public class SmartScheduleCarList extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_car);

		ArrayList<String> carNames = new ArrayList<String>();
		if (SmartScheduling.scheduleCarlist != null) {
			for (Cars car : SmartScheduling.scheduleCarlist) {
				carNames.add(car.carName);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				carNames));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cars car = SmartScheduling.scheduleCarlist.get(position);
		Intent result = new Intent();
		result.putExtra("stringExtra", car.carName);
		result.putExtra("assetid", car.assetId);
		setResult(RESULT_OK, result);
		finish();
	}
}
