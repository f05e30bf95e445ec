/*
 * Wraps the inflated history_overlay layout in a padded frame for display on the map, with extra
 * bottom space for alert type 4.
 */
package com.library.directed.android.track;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppUtils;

public class LocationOverlayView extends FrameLayout {

	/**
	 * Holds the inflated overlay content and is the only child added to this frame.
	 */
	private LinearLayout layout;

	/***
	 * Frame layout holding the history overlay shown on the map.
	 ****/
	public LocationOverlayView(Context context, int alertType) {
		super(context);

		layout = new LinearLayout(context);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Adding Space around overlay
		this.setPadding(5, 0, 5, (int) ((alertType != 4 ? 15 : 38) * AppUtils.density));

		inflater.inflate(R.layout.history_overlay, layout);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.NO_GRAVITY;
		addView(layout, layoutParams);
	}
}
