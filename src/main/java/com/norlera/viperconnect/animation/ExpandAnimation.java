package com.norlera.viperconnect.animation;

import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Slides the panel open and starts itself from the constructor; the counterpart of
 * BaseActivity.CollapseAnimation. fillAfter is false, so when the slide ends the panel is kept
 * open by giving it a left margin of the panel width (the collapse resets that margin to 0). The
 * panel's layout params must be FrameLayout.LayoutParams.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private int panelWidth;
	private RelativeLayout slidingLayout;

	public ExpandAnimation(RelativeLayout layout, int width, int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		slidingLayout = layout;
		panelWidth = width;
		setDuration(1000);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		slidingLayout.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
		params.leftMargin = panelWidth;
		params.gravity = Gravity.LEFT;
		slidingLayout.clearAnimation();
		slidingLayout.setLayoutParams(params);
		slidingLayout.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
