package com.library.directed.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.library.directed.android.MoreTab;

/**
 * Root frame of the More tab springboard. While the icons are being rearranged
 * (MoreTab.shouldScroll) it takes every touch from its children, so the touch listener MoreTab
 * sets on it sees the whole drag; otherwise touches go to the children as usual.
 */
public class RootLayout extends FrameLayout {

	public RootLayout(Context context) {
		super(context);
	}

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return MoreTab.shouldScroll;
	}
}
