package com.norlera.viperconnect.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that also takes the paging orientation asked for by its screen (0 = horizontal). The
 * paging itself is the ViewPager's own, which is horizontal.
 */
public class DirectionalViewPager extends ViewPager {

	private int mOrientation = 0;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}
}
