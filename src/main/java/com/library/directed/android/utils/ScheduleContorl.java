package com.library.directed.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.library.directed.android.R;

/**
 *		ScheduleContorl <- Used for referencing the corresponding layout file which will be added
 *		to the main or respective body of the Activity screen.
 *		Example ref:
 *					<com.library.directed.android.utils.ScheduleContorl
			android:layout_width = "fill_parent"
			android:layout_height = "fill_parent"/>
 */

public class ScheduleContorl extends RelativeLayout{

	/**
	 * Inflates R.layout.schedule and attaches it to this view, so the layout's children become
	 * direct children of this RelativeLayout. Only the XML constructor exists.
	 */
	public ScheduleContorl(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
								   (Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.schedule, this, true);

	}

}
