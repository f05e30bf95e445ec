/*
 * Shows a splash image, then replaces it with the about screen once a short timer finishes.
 * onCreate starts a 500 ms timer whose onFinish calls doWhileTimerFinished. That method inflates
 * the about layout, fills its text from an HTML string resource and prepares a banner-hide
 * animation. The animation's end listener starts a one-second timer, whose onFinish loads the
 * banner-show animation and hands it to animaterInfoBanner.
 */
package com.library.directed.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.directed.android.utils.AppHeader;

public class About extends Activity{
	private AppHeader appHeader; 
	private Animation PopDown;
	/**
	 * Inside About the name CountDownTimer resolves to the private inner class below, not to
	 * android.os.CountDownTimer.
	 */
	private CountDownTimer countDownTimer;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView im = new ImageView(getApplicationContext());
		im.setBackgroundResource(R.drawable.vipersplashscreen);
		setContentView(im);
		// Both arguments are 500 ms, so the splash stays for about half a second before onFinish
		// swaps the layout.
		new TimerToShowSplashScreen(500,500).start();	
	}
	/*
	 * This method used to setContentView after Splash screen timer was finished.
	 */
	public void doWhileTimerFinished(){
		// Replaces the splash ImageView, so the views looked up below exist only from this point
		// on.
		setContentView(R.layout.about);
		appHeader=(AppHeader)findViewById(R.id.AppHeader);
		appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.about_title);
		((TextView) findViewById(R.id.TextView01)).setText(Html
				.fromHtml(getString(R.string.about)));
		((TextView) findViewById(R.id.TextView01))
				.setMovementMethod(new ScrollingMovementMethod());
		PopDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.banner_hide);
		// The listener only reacts when the animation ends, by starting a one-second timer that
		// leads to the banner-show step.
		PopDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countDownTimer = new CountDownTimer(1000, 1000);
				countDownTimer.start();
			}
		});
	}
	/**
	 * Extends the inner CountDownTimer class, and overriding onFinish replaces its banner-show
	 * behaviour with the switch to the about layout.
	 */
	class TimerToShowSplashScreen extends CountDownTimer{
		public TimerToShowSplashScreen(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			doWhileTimerFinished();
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
	/**
	 * Shadows the platform class of the same name; the constructor passes total duration and tick
	 * interval straight to android.os.CountDownTimer.
	 */
	private class CountDownTimer extends android.os.CountDownTimer {
		public CountDownTimer(long countDownInterval, long countDownInterval2) {
			super(countDownInterval, countDownInterval2);

		}

		@Override
		public void onFinish() {
			// Overwrites PopDown, so the field now holds the show animation instead of the hide
			// one.
			PopDown = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.banner_show);
			animaterInfoBanner(PopDown, View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	private void animaterInfoBanner(Animation animation, final int visibleProperty) {
		
	}
}
