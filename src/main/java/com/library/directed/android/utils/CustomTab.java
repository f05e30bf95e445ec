/*
 * Builds a tab indicator view by inflating tab_widget and setting its icon background to the
 * drawable at the given position of the icons array resource.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.library.directed.android.R;

public class CustomTab extends LinearLayout {
	public CustomTab(Context context, int postition) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.tab_widget, this);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		TypedArray icons = getResources().obtainTypedArray(R.array.icons);
		Drawable ico = icons.getDrawable(postition);
		// The drawable is already fetched, so the TypedArray can be recycled before the icon is
		// set.
		icons.recycle();
		tabIcon.setBackgroundDrawable(ico);
		
	}
}
