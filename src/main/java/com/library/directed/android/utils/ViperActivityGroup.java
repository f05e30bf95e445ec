/*
 * Base class for tab activity groups that keep a stack of History entries. Each entry pairs a
 * child activity id from the LocalActivityManager with that activity's window view, and the top
 * entry is the one on screen. A subclass must set historyArray, localActivityManager, group and
 * TAB_POSISTION in onCreate, because every method here reads them. replaceView pushes an entry,
 * back() pops and destroys one, and tapping the group's own tab again clears the stack down to its
 * root. Menu calls, Back presses and activity results are forwarded to the activity on top of the
 * stack.
 */
package com.library.directed.android.utils;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.library.directed.android.CarTab;
import com.library.directed.android.MyVehicle;
import com.library.directed.android.bluetooth.BluetoothPKE;
import com.library.directed.android.bluetooth.GeoDisable;
import com.library.directed.android.carfinder.SmartPark;
import com.library.directed.android.homealarm.HomeAlarm;
import com.library.directed.android.modelclass.History;
import com.library.directed.android.status.StatusTab;
import com.library.directed.android.track.Track;
import com.library.directed.android.track.TrackAlerts;

import java.util.ArrayList;

/**
 * ActivityGroup and LocalActivityManager are deprecated in the Android SDK, so the warning is
 * suppressed.
 */
@SuppressWarnings("deprecation")
public class ViperActivityGroup extends ActivityGroup implements View.OnTouchListener
{
	
	/** Keep track of the view history */
	public ArrayList<History> historyArray;
  
    /**
     * Hosts the child activities, and its current id becomes the id of each pushed entry.
     */
    public LocalActivityManager localActivityManager;
	/**
	 * The group whose back() handles the Back key; each subclass points it at itself.
	 */
	protected ViperActivityGroup group;
	/**
	 * Index of this group's tab in the tab widget, which onTouch compares with the id of the
	 * tapped view.
	 */
	protected int TAB_POSISTION;
	
	@Override
	protected void onPause()
	{
		// When finishing, every pushed child is paused and destroyed and the stack is emptied.
		// Otherwise the children are only paused, so they resume together with this group.
		if(isFinishing())
		{
			for(int index=0;index<historyArray.size();index++)
			{
				historyArray.get(index).view = null;
				localActivityManager.dispatchPause(true);
				localActivityManager.destroyActivity(historyArray.get(index).id,true);
			}
			historyArray.clear();
			localActivityManager = null;
			group = null;
		}
		else
		{
			localActivityManager.dispatchPause(false);
		}
		super.onPause();
	}
	
	/**
	 * This method returns the current activity id in the activitystack
	 * 
	 * @return - contains the current activity id in the activitystack
	 */
	public String getActivityId()
	{
		// Throws if the stack is empty, so it relies on onCreate having already pushed the root
		// view.
		return historyArray.get(historyArray.size() - 1).id;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		 // Only a finger-up on this group's own tab counts, and only when more than the root is on
		 // the stack. Every path returns false, so the tab widget still handles the touch itself.
		 if(event.getAction() == MotionEvent.ACTION_UP)
	        {
	        	int size = historyArray.size();
	        	if(v.getId() == TAB_POSISTION && size>1)
	        	{
	        		// If the track or car group is showing an alert or a map, only a flag on
	        		// TrackAlerts is set and the stack is kept.
	        		if((TrackActivityGroup.trackActivityGroup!= null && (TrackActivityGroup.trackActivityGroup.getActivityId().equals("Alert") || TrackActivityGroup.trackActivityGroup.getActivityId().equals("mapView"))) || (CarTabActivityGroup.carTabActivityGroup != null && (CarTabActivityGroup.carTabActivityGroup.getActivityId().equals("Alert")||CarTabActivityGroup.carTabActivityGroup.getActivityId().equals("mapView"))))
	        		{        			
	        			TrackAlerts.clearHistry = true;
	        		}
					else
					{
	        			// While the more group shows smart scheduling, the tap changes nothing.
	        			if(MoreActivityGroup.moreActivityGroup != null && (MoreActivityGroup.moreActivityGroup.getActivityId().equals("smartscheduling")))
						{
						}
	        			else
						{
							if (TAB_POSISTION == 3 && TrackActivityGroup.trackActivityGroup!= null) 
							{
								// Pops from the top down to, but not including, the root. With 4
								// entries the loop destroys indexes 3, 2 and 1 and stops when
								// index reaches 1, leaving entry 0.
								for (int index = historyArray.size(); index > 0 && index != 1; index--) {
								
									localActivityManager.destroyActivity(historyArray.get(index - 1).id, true);
									historyArray.remove(index - 1);

								}
								// The track root is restarted instead of being shown from its
								// stored view, and the early return keeps ClearHistry from running
								// as well.
								reCreateTrackPage();
								return false;							
							}							
							ClearHistry();
						}
					}
	        	}
	        }
		return false;
	}

	public void ClearHistry()
	{
		try
		{
			int size = historyArray.size();
			int index;
			// This is the same pop loop, and afterwards index is 1 for any non-empty list, so
			// entry 0 is shown. With an empty list index stays 0, get(-1) throws, and the catch
			// only prints the trace.
			for (index = size; index > 0 && index != 1; index--) 
			{
				localActivityManager.destroyActivity(historyArray.get(index - 1).id, true);
				historyArray.remove(index - 1);
			}
			setContentView(historyArray.get(index - 1).view);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// For the car (1) and status (2) tabs the root activity is then restarted with CLEAR_TOP,
		// and its new window replaces the stored root view on screen.
		if(TAB_POSISTION == 1 && CarTabActivityGroup.carTabActivityGroup != null)
		{
			View view = localActivityManager.startActivity("CarActivity", new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			setContentView(view);
		}
		else if(TAB_POSISTION == 2 && StatusTabActivityGroup.statusTabActivityGroup != null)
		{
			View view = localActivityManager.startActivity("StatusActivity", new Intent(getApplicationContext(), StatusTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			setContentView(view);
		}
	}
	/**
	 * This method is used to replace new view to the activity stack
	 * 
	 * @param v
	 *            -contains the view to be added in the activitystack
	 */
	public void replaceView(View v)
	{
		History hr = new History();
		/* Add the View parameter to the Stack */
		hr.view = v;
		// The id is the manager's current id, so this call must come right after starting the
		// activity whose view is passed in.
		hr.id = localActivityManager.getCurrentId();
		historyArray.add(hr);
		setContentView(v);
	}

	/** GO Back in the history */
	public void back()
	{
		/*
		 * If the Stack has more than one View i.e. the current view plus more,
		 * then dump the current view and display the next consecutive view
		 */
		if (historyArray.size() > 1)
		{
			// On smart park with SmartPark.back set, Back becomes a broadcast and the flag is
			// reset; nothing is popped.
			if(historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("smartpark") && SmartPark.back)
			{
				AppUtils.getAppUtilsObject().sendLoginBroadCast("back_clicked");
				SmartPark.back=false;
			}
			else
			{
				// Removes the top entry, destroys its activity by id, and then shows the stored
				// view of the new top entry.
				localActivityManager.destroyActivity(historyArray.remove(historyArray.size() - 1).id, true);
				
				setContentView(historyArray.get(historyArray.size() - 1).view);
				// A view tagged trackview is replaced by a freshly started track page.
				if (historyArray.get(historyArray.size() - 1).view.getTag() != null && historyArray.get(historyArray.size() - 1).view.getTag().equals("trackview")){
					reCreateTrackPage();
				}
				// For these ids the stored view is not reused. The activity is restarted with
				// CLEAR_TOP and its new window is shown, while the history entry keeps the old
				// view.
				if (historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("CarActivity")) {
					
					View view = localActivityManager.startActivity("CarActivity", new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					setContentView(view);
				} 
				
				else if (historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("smartpark")) 
				{
					View view = localActivityManager.startActivity("smartpark", new Intent(getApplicationContext(), SmartPark.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "moreactivitygroup")).getDecorView();
					setContentView(view);
				}				
				else if (historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("homeAlarm")) 
				{
					View view = localActivityManager.startActivity("homeAlarm", new Intent(getApplicationContext(), HomeAlarm.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "moreactivitygroup")).getDecorView();
					setContentView(view);
				}
				
				else if(historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("geodisable"))
				{
					View view = localActivityManager.startActivity("geodisable", new Intent(getApplicationContext(), GeoDisable.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from",2)).getDecorView();
					setContentView(view);
				}
				
				else if(historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("MyVehicle"))
				{
					View view = localActivityManager.startActivity("MyVehicle", new Intent(getApplicationContext(), MyVehicle.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from",2)).getDecorView();
					setContentView(view);
				}
				
				else if(historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("bluetoothpke"))
				{
					View view = localActivityManager.startActivity("bluetoothpke", new Intent(getApplicationContext(), BluetoothPKE.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from",2)).getDecorView();
					setContentView(view);
				}
			}
		} else
		{
			// With only the root left, Back finishes the whole group.
			finish();
		}
	}
	
	public void reCreateTrackPage() {
		
		// Passes from=trackactivitygroup to Track. The tag lets back() recognise this view later,
		// and no history entry is pushed.
		View view = localActivityManager.startActivity("TrackActivity", new Intent(getApplicationContext(), Track.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "trackactivitygroup")).getDecorView();
		view.setTag("trackview");
		setContentView(view);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		int size = historyArray.size();
		String activityid = historyArray.get(size-1).id;
		// Menus reach the top activity only when its id is in this list, and any other id gets
		// false. onOptionsItemSelected and onCreateOptionsMenu list the same twelve ids, so a new
		// screen needs adding to all three.
		if(activityid.equals("ViperMapActivity") || activityid.equals("TrackActivity") || activityid.equals("StatusActivity")
				|| activityid.equals("Alerts") || activityid.equals("AlertsActivity")
				|| activityid.equals("mapView")|| activityid.equals("smartpark")
				|| activityid.equals("dtcHistory")|| activityid.equals("qrlink")
				|| activityid.equals("dtcAlertDetail")|| activityid.equals("directions_from_here")
				|| activityid.equals("BluetoothDevices"))
		{
			// getActivity looks up the running child by id, so a listed screen must have been
			// started through localActivityManager.
			return localActivityManager.getActivity(activityid).onPrepareOptionsMenu(menu);
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int size = historyArray.size();
		String activityid = historyArray.get(size-1).id;
		if(activityid.equals("ViperMapActivity") || activityid.equals("TrackActivity") || activityid.equals("StatusActivity")
				|| activityid.equals("Alerts") || activityid.equals("AlertsActivity")
				|| activityid.equals("mapView")||	activityid.equals("dtcHistory")
				||	activityid.equals("directions_from_here")|| activityid.equals("dtcAlertDetail")
				|| activityid.equals("qrlink") || activityid.equals("smartpark")
				|| activityid.equals("BluetoothDevices"))
		{
			return localActivityManager.getActivity(activityid).onOptionsItemSelected(item);
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		int size = historyArray.size();
		String activityid = historyArray.get(size-1).id;
		if(activityid.equals("ViperMapActivity") || activityid.equals("TrackActivity") || activityid.equals("StatusActivity")
				|| activityid.equals("Alerts") || activityid.equals("AlertsActivity")
				|| activityid.equals("mapView") || activityid.equals("dtcHistory")
				|| activityid.equals("smartpark") 	|| activityid.equals("dtcAlertDetail")
				|| activityid.equals("qrlink") 	|| activityid.equals("directions_from_here")
				|| activityid.equals("BluetoothDevices"))
		{
			return localActivityManager.getActivity(activityid).onCreateOptionsMenu(menu);
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	        // Back is always consumed by returning true, even when group or the history is null
	        // and nothing happens.
	        if(group != null && historyArray != null)
	            group.back();
	        return true;
	    }
	    else
	        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Forwards the result to the top child of group, which must be a CustomActivity or the cast
	 * throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((CustomActivity)group.localActivityManager.getActivity(group.historyArray.get(group.historyArray.size() - 1).id)).onCustomActivityResult(requestCode, resultCode, data);
	
	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
