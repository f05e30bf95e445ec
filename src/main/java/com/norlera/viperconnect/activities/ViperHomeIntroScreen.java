/*
 * Shows seven intro images in a swipeable pager with a page indicator, and hides the app's
 * navigation and header while they are shown. Each time the pager asks the adapter to match views,
 * the adapter re-reads the indicator's current page. That page decides whether the swipe hint,
 * nothing, or the try-it and login buttons are visible. Tapping try-it opens the start screen
 * saved in shared preferences, login opens the Login fragment, and the checkbox saves the "don't
 * show again" choice.
 */
package com.norlera.viperconnect.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.views.CirclePageIndicator;
import com.norlera.viperconnect.views.DirectionalViewPager;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.library.directed.android.RootTab;

public class ViperHomeIntroScreen extends FragmentHelper implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * The array length sets the page count, and SetPageListener's thresholds of 0 and 5 assume
	 * exactly seven pages, so index 6 is the only one that shows the buttons.
	 */
	private Integer[] mThumbIds = { R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4,
			R.drawable.intro_5, R.drawable.intro_6, R.drawable.intro_7 };
	private ImageView tryit;
	private ImageView login;
	private CheckBox dontshow;
	private RelativeLayout buttonLayout;
	private DirectionalViewPager pager;
	private CirclePageIndicator titleIndicator;
	private ImageView swipe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.viperhome_introduction, container, false);
		((BaseActivity) getActivity()).navigationVisibility(View.GONE);
		((BaseActivity) getActivity()).setHeaderVisiblity(View.GONE);
		pager = (DirectionalViewPager) mView.findViewById(R.id.pager);
		swipe=(ImageView) mView.findViewById(R.id.swipeup);
		tryit = (ImageView) mView.findViewById(R.id.tryit);
		tryit.setOnClickListener(this);
		login = (ImageView) mView.findViewById(R.id.Login);
		login.setOnClickListener(this);
		buttonLayout = (RelativeLayout) mView.findViewById(R.id.buttonlayout);
		PagerAdapter adapter = new IntroPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOrientation(0);
		// An offscreen limit equal to the page count keeps every page's ImageView alive once
		// created, so pages are not destroyed and rebuilt while swiping.
		pager.setOffscreenPageLimit(adapter.getCount());
		titleIndicator = (CirclePageIndicator) mView.findViewById(R.id.titles);
		titleIndicator.setViewPager(pager);
		dontshow = (CheckBox) mView.findViewById(R.id.dontshow);
		dontshow.setOnCheckedChangeListener(this);
		((BaseActivity) getActivity()).headerChange("", View.GONE, 0, R.drawable.topbar_viper);
		return mView;
	}

	private class IntroPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView introImageView = new ImageView(getActivity());
			introImageView.setImageResource(mThumbIds[position]);
			introImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(introImageView);
			return (introImageView);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			SetPageListener(titleIndicator.getCurrentPage());
			return view == object;
		}
	}

	/**
	 * Page 0 shows only the swipe hint, pages 1 to 5 show neither, and page 6 shows only the
	 * buttons; a negative number matches no branch and changes nothing.
	 */
	public void SetPageListener(int pageNumber) {
		if (pageNumber == 0) {
			swipe.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		} else if (pageNumber > 5) {
			buttonLayout.setVisibility(View.VISIBLE);
			swipe.setVisibility(View.GONE);
		} else if (pageNumber > 0 && pageNumber <= 5) {
			swipe.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tryit) {
			// The saved start screen picks the destination. "apps" opens DashBoard without
			// navigation, and "home" opens HomeControl with navigation. "cars" copies flags and
			// locations into default preferences and starts RootTab. An empty value saves "apps"
			// and opens DashBoard, and any other value does nothing. startscreen must be non-null
			// because equals is called on it.
			String startscreen = (String) getSharedPrefValue(AppConstant.START_SCREEN, dataTypes.StringValue);
			if (startscreen.equals(getString(R.string.apps))) {
				backStackRemoved();
				((BaseActivity) getActivity()).headerChange("", View.VISIBLE, 0, R.drawable.topbar_viper);
				((BaseActivity) getActivity()).navigationVisibility(View.GONE);
				DashBoard dashBoard = new DashBoard();
				add(dashBoard);
			} else if (startscreen.equals(getString(R.string.home))) {
				backStackRemoved();
				((BaseActivity) getActivity()).headerChange("", View.VISIBLE, 0, R.drawable.topbar_viper);
				((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
				HomeControl homeControl = new HomeControl();
				add(homeControl);
			} else if (startscreen.equals(getString(R.string.cars))) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ViperHomeApplication.getAppContext());
				SharedPreferences.Editor sharedPreference = preferences.edit();
				sharedPreference.putBoolean("isregisterpage", true);
				sharedPreference.putBoolean("dashboard", true);
				sharedPreference.putBoolean("roaadsideassistance", false);
				// Each cast assumes getSharedPrefValue returns an Integer for intValue; the four
				// stored locations are copied under keys ending in Y.
				sharedPreference.putInt("applocationY", (Integer) getSharedPrefValue(AppConstant.APPLOCATION, dataTypes.intValue));
				sharedPreference.putInt("homlocationY", (Integer) getSharedPrefValue(AppConstant.HOMELOCATION, dataTypes.intValue));
				sharedPreference.putInt("carlocationY", (Integer) getSharedPrefValue(AppConstant.CARSLOCATION, dataTypes.intValue));
				sharedPreference.putInt("personallocationY",
						(Integer) getSharedPrefValue(AppConstant.PERSONALLOCATION, dataTypes.intValue));
				// commit writes synchronously, so all six values are saved before RootTab is
				// started.
				sharedPreference.commit();
				Intent intent = new Intent();
				intent.setClass(ViperHomeApplication.getAppContext(), RootTab.class);
				startActivity(intent);
			} else {
				if (TextUtils.isEmpty(startscreen)) {
					backStackRemoved();
					writeSharedPrefValue(AppConstant.START_SCREEN, getString(R.string.apps), dataTypes.StringValue);
					((BaseActivity) getActivity()).headerChange("", View.VISIBLE, 0, R.drawable.topbar_viper);
					((BaseActivity) getActivity()).navigationVisibility(View.GONE);
					DashBoard dashBoard = new DashBoard();
					add(dashBoard);
				}
			}
		} else if (v.getId() == R.id.Login) {
			Login login = new Login();
			add(login);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// setChecked on a box already in that state does not fire the listener again, so this
			// does not recurse; both branches store isChecked under the same key.
			dontshow.setChecked(true);
			writeSharedPrefValue(AppConstant.DONT_SHOW_AGAIN, isChecked, dataTypes.booleanValue);
		} else {
			dontshow.setChecked(false);
			writeSharedPrefValue(AppConstant.DONT_SHOW_AGAIN, isChecked, dataTypes.booleanValue);
		}
	}

}
