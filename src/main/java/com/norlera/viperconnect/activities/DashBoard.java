/*
 * Shows the dashboard: six image tiles, each routed by onClick to a destination. Two tiles call
 * the inherited backStackRemoved and then add a new fragment in place. The other four write flags
 * and copied location values into default SharedPreferences, committed before anything else
 * happens. Then, depending on the app name constant, they either finish the activity held in
 * ViperHomeApplication.sBaseActivityContext or start RootTab. The flags differ per tile, and
 * dashboard is always set to true. onDetach walks the same six tiles to clear their background
 * drawable callbacks.
 */
package com.norlera.viperconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.library.directed.android.RootTab;
import com.library.directed.android.constants.AppConstants;

public class DashBoard extends FragmentHelper implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the inherited mView field so onDetach can find the tiles
		// again after this method returns.
		mView = inflater.inflate(R.layout.dashboard, container, false);
		ImageView homecontrol = (ImageView) mView.findViewById(R.id.homecontrol);
		// All six tiles share this fragment as their listener, and onClick tells them apart by
		// view id.
		homecontrol.setOnClickListener(this);
		ImageView personalsafety = (ImageView) mView.findViewById(R.id.personalsafety);
		personalsafety.setOnClickListener(this);
		ImageView smartstart = (ImageView) mView.findViewById(R.id.smartstart);
		smartstart.setOnClickListener(this);
		ImageView vehiclesecurity = (ImageView) mView.findViewById(R.id.vehiclesecurity);
		vehiclesecurity.setOnClickListener(this);
		ImageView driversafety = (ImageView) mView.findViewById(R.id.driversafety);
		driversafety.setOnClickListener(this);
		ImageView roadsideassistance = (ImageView) mView.findViewById(R.id.roadsideassistance);
		roadsideassistance.setOnClickListener(this);
		((BaseActivity) getActivity()).headerChange("", View.GONE,
				View.VISIBLE, R.drawable.topbar_viper);
		((BaseActivity) getActivity()).navigationVisibility(View.GONE);
		((BaseActivity) getActivity()).setHeaderVisiblity(View.VISIBLE);	
		return mView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// mView is a field, so the tiles are still reachable here even though super.onDetach has
		// already run.
		unbindDrawables(mView.findViewById(R.id.homecontrol));
		unbindDrawables(mView.findViewById(R.id.personalsafety));
		unbindDrawables(mView.findViewById(R.id.smartstart));
		unbindDrawables(mView.findViewById(R.id.vehiclesecurity));
		unbindDrawables(mView.findViewById(R.id.driversafety));
		unbindDrawables(mView.findViewById(R.id.roadsideassistance));
	}
	/**
	 * Clears the callback of the view's background drawable if there is one. For a ViewGroup it
	 * also recurses into each child and then removes all children. The tiles are ImageViews, not
	 * ViewGroups, so for them only the background callback is cleared.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are removed only after this loop finishes, so getChildCount and getChildAt
			// stay valid while the recursion runs.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.homecontrol) {
			// The inherited back-stack call comes before add, so the new screen is added only
			// after that step.
			backStackRemoved();
			HomeControl homecontrol = new HomeControl();
			add(homecontrol);
		}else if(view.getId() == R.id.personalsafety){
			backStackRemoved();
			Personal personal = new Personal();
			add(personal);
		}else if(view.getId() == R.id.smartstart  ||  view.getId() == R.id.vehiclesecurity ){				
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			SharedPreferences.Editor spe = prefs.edit();
			spe.putBoolean("isregisterpage", true);
			spe.putBoolean("dashboard", true);
			spe.putBoolean("driversafety", false);
			spe.putBoolean("roaadsideassistance", false);
			// Each of the four stored ints is read as an int through getSharedPrefValue and stored
			// again under a key ending in Y. For example, an applocation of 120 is written as
			// applocationY = 120.
			spe.putInt("applocationY", (Integer) getSharedPrefValue("applocation",
					dataTypes.intValue));
			spe.putInt("homlocationY", (Integer) getSharedPrefValue("homelocation",
					dataTypes.intValue));
			spe.putInt("carlocationY", (Integer) getSharedPrefValue("carlocation",
					dataTypes.intValue));
			spe.putInt("personallocationY", (Integer) getSharedPrefValue("personallocation",
					dataTypes.intValue));
			// commit writes synchronously, so the values are already stored before the activity is
			// finished or RootTab is started below.
			spe.commit();
			
			// When the app name constant matches, ignoring case, no activity is started. The
			// static flag on RootTab is cleared, and the activity held by the application is
			// finished and its static reference set to null so it is not finished again. For any
			// other name, RootTab is started.
			if (AppConstants.appName
					.equalsIgnoreCase("SmartStart")) {
				RootTab.fromViperconnect = false;
				if (ViperHomeApplication.sBaseActivityContext != null) {
					((Activity) ViperHomeApplication.sBaseActivityContext)
							.finish();
					ViperHomeApplication.sBaseActivityContext = null;
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity().getApplicationContext(),
						RootTab.class);
				startActivity(intent);
			}
		}else if(view.getId() == R.id.driversafety){
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			SharedPreferences.Editor spe = prefs.edit();
			// Same sequence as the branch above, but driversafety is true and isregisterpage is
			// not written, so whatever value it had before stays in place.
			spe.putBoolean("driversafety", true);
			spe.putBoolean("roaadsideassistance", false);
			spe.putBoolean("dashboard", true);
			spe.putInt("applocationY", (Integer) getSharedPrefValue("applocation",
					dataTypes.intValue));
			spe.putInt("homlocationY", (Integer) getSharedPrefValue("homelocation",
					dataTypes.intValue));
			spe.putInt("carlocationY", (Integer) getSharedPrefValue("carlocation",
					dataTypes.intValue));
			spe.putInt("personallocationY", (Integer) getSharedPrefValue("personallocation",
					dataTypes.intValue));
			spe.commit();
			
			if (AppConstants.appName
					.equalsIgnoreCase("SmartStart")) {
				RootTab.fromViperconnect = false;
				if (ViperHomeApplication.sBaseActivityContext != null) {
					((Activity) ViperHomeApplication.sBaseActivityContext)
							.finish();
					ViperHomeApplication.sBaseActivityContext = null;
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity().getApplicationContext(),
						RootTab.class);
				startActivity(intent);
			}
		}else if(view.getId() == R.id.roadsideassistance){	
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			SharedPreferences.Editor spe = prefs.edit();
			// Mirror of the driver-safety branch with the two flags swapped: roaadsideassistance
			// is true and driversafety is false.
			spe.putBoolean("roaadsideassistance", true);
			spe.putBoolean("driversafety", false);
			spe.putBoolean("dashboard", true);
			spe.putInt("applocationY", (Integer) getSharedPrefValue("applocation",
					dataTypes.intValue));
			spe.putInt("homlocationY", (Integer) getSharedPrefValue("homelocation",
					dataTypes.intValue));
			spe.putInt("carlocationY", (Integer) getSharedPrefValue("carlocation",
					dataTypes.intValue));
			spe.putInt("personallocationY", (Integer) getSharedPrefValue("personallocation",
					dataTypes.intValue));
			spe.commit();
			
			if (AppConstants.appName
					.equalsIgnoreCase("SmartStart")) {
				RootTab.fromViperconnect = false;
				if (ViperHomeApplication.sBaseActivityContext != null) {
					((Activity) ViperHomeApplication.sBaseActivityContext)
							.finish();
					ViperHomeApplication.sBaseActivityContext = null;
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity().getApplicationContext(),
						RootTab.class);
				startActivity(intent);
			}
		}
	}
}
