/*
 * Hosts the app's main screen as an activity group. On creation it reads stored preferences and
 * local database tables to pick a start route: it either hands off to a security lock or launch
 * screen and finishes, or builds five intent-backed tabs through updateView. A full-screen touch
 * overlay maps vertical touch positions against stored menu item offsets. When the slide menu is
 * expanded, a release picks an item, slides the tab host back with CollapseAnimation, and then
 * either finishes this activity or runs a flip animation. Static listeners set through the setter
 * methods receive the touch, menu and flip callbacks, while static flags such as isExpanded,
 * isVisible and fromViperconnect carry state across instances and to other classes; finishing or
 * destroying the activity releases tab activities, shared singletons and car state in
 * cleanUpMemory.
 */
package com.library.directed.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.library.directed.android.carfinder.SmartPark;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.homealarm.HomeControls;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.newreader.QRLink;
import com.library.directed.android.track.Track;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppParser;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ConnectivityReceiver;
import com.library.directed.android.utils.CustomTab;
import com.library.directed.android.utils.GeoTagAsync;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.SlideMenu;
import com.library.directed.android.utils.SlideMenuViper;
import com.library.directed.android.utils.StatusTabActivityGroup;
import com.library.directed.android.utils.TouchInterface;
import com.library.directed.android.utils.TrackActivityGroup;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class RootTab extends ActivityGroup implements View.OnClickListener {

	/**
	 * Notification IDs cancelled in updateView; value 2 is also matched against the powerUserMode
	 * intent extra in checkForLocalNotification.
	 */
	public static final int PARKING_METER_NOTIFICATION = 1;
	public static final int POWER_USER_MODE_NOTIFICATION = 2;

	private FrameLayout touchHandling;
	/**
	 * Vertical offsets of the four slide menu items are read from default preferences in onCreate,
	 * with -1 when never stored, and handleTouch and handleClicks compare touch y against them in
	 * the order app, home, cars, personal. panelWidth is 75% of the screen width, and
	 * titleBarHeight is recomputed on every touch.
	 */
	private int appLocY, carsLocY, homeLocY, personalLocY, panelWidth,titleBarHeight;
	private String[] mDemoString;
	/**
	 * Counts demo dialog showings; onPrepareDialog takes it modulo 3 to rotate the message.
	 */
	private int mDemoCount = 0;
	public static TabHost tabHost;
	private LocalActivityManager mLocalActivityManager;
	/**
	 * Set true in onResume and false in onStop.
	 */
	public static Boolean isVisible = false;
	public static boolean launchScreen = false;
	public static Boolean shouldLogin = false;
	public static String sDialogTitle, sDialogMessage;
	/**
	 * Read in handleClicks and onPause; a release only selects a menu item while this is true, and
	 * both methods clear it when they act.
	 */
	public static boolean isExpanded;
	public static RelativeLayout menupanel;
	private static SlideMenu.OnSlideMenuItemClickListener clickInterfaceListener;
	private static SlideMenuViper.OnSlideViperMenuItemClickListener slideViperMenuItemClickListener;
	private static TouchInterface.OnTouchInterfaceListener	onTouchInterfaceListener;
	private ConnectivityReceiver mConnectivityReceiver = null;
	private Boolean isVisited = false;
	private String login;

	/**
	 * Set true when the two-stage flip in CollapseAnimation finishes; onResume in SmartStart then
	 * turns the main layout in from -90 degrees, and a tap on the cars text clears it.
	 */
	public static boolean fromViperconnect = false;

	private View mContainerToAnimate;

	/**
	 * True when the cars text was tapped, which makes the item 6 collapse skip the flip animation.
	 */
	private boolean carClicked = false;

	/**
	 * Captured in updateView from the IS_FROM_SECURITY_LOCK extra; when set, the Viper entry flip
	 * of the touch overlay is skipped.
	 */
	private boolean fromPasscode; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requesting no title must happen before any setContentView; content is only set later in
		// updateView, which doWhileFinish calls at the end of this method.
		super.onCreate(savedInstanceState);
		/* Hide the title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Stored so animation and CollapseAnimation can finish this activity later and then clear
		// the reference.
		ViperApplication.sRootTabActivityContext = this;
		/* Get the points of tab, */
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// -1 marks an offset that was never saved; with all four at -1, only a y of exactly -1
		// matches a band, so nearly every touch maps to no item.
		appLocY = spf.getInt("applocationY", -1);
		homeLocY = spf.getInt("homlocationY", -1);
		carsLocY = spf.getInt("carlocationY", -1);
		personalLocY = spf.getInt("personallocationY", -1);
		// Without a recorded successful login the device is tagged for demo pushes; otherwise the
		// push registration ID is copied into AppUtils.
		boolean preferences = getSharedPreferences("IS_SUCCESSFULL_LOGIN", 0).getBoolean("IS_SUCCESSFULL_LOGIN", false);

		if (!preferences) {
			final HashSet<String> tags = new HashSet<String>();
			tags.add("ANDROID_DEMO");
			PushManager.shared().setTags(tags);
		} else {
			AppUtils.getAppUtilsObject();
			AppUtils.pushNotificationID = PushManager.shared().getAPID();
		}

		AppConstants.ANDROID_ID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The first path segment of a launch URI is stored in AppUtils as the asset ID; a URI with
		// no segments leaves it unchanged.
		Uri data = getIntent().getData();
		if (data != null) {
			List<String> par = data.getPathSegments();
			if (par != null) {
				if (par.size() > 0) {
					AppUtils.getAppUtilsObject().assetID = par.get(0);
				}
			}
		}

		SharedPreferences preferences1 = getSharedPreferences("credentials",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences1.edit();
		// Reset on every creation so the flag starts as not shown for this run.
		editor.putString("flagshow", "notshown");
		editor.commit();
		/* Remove session values while opening the application */
		HomeTab.sessionid = null;
		HomeControls.sSessionToken = null;

		//get data from local database
		Databaseconstants dbHelper = new Databaseconstants(
				ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns = new String[] {
				"loginflag"
		};
		// Only the first row's loginflag is read; an empty table leaves login null, which
		// doWhileFinish treats as no login.
		Cursor cur = db.query("login", columns, null, null, null, null, null);
		if (cur.moveToFirst()) {
			cur.moveToFirst();
			login = cur.getString(cur.getColumnIndex("loginflag"));
		}
		cur.close();
		db.close();
		dbHelper.close();



		// Picks the start route and may finish this activity before any view exists.
		doWhileFinish();


	}

	/**
	 * The three setters store static listeners shared by every RootTab instance, so the last
	 * caller wins and passing null removes the callback.
	 */
	public static void setInterfaceListener(SlideMenu.OnSlideMenuItemClickListener cb) {
		clickInterfaceListener = cb;
	}

	public static void setViperInterfaceListener(SlideMenuViper.OnSlideViperMenuItemClickListener svc) {
		slideViperMenuItemClickListener = svc;
	}
	public static void setTouchInterfaceListener(TouchInterface.OnTouchInterfaceListener listener) {
		onTouchInterfaceListener = listener;
	}

	/**
	 * Divides by densityDpi / 160; at 480 dpi the factor is 3.0, so 300 px becomes 100 dp.
	 */
	public float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		AppUtils.writeLog("tab_dp value="+dp);
		return dp;
	}


	/**
	 * Builds the visible screen. doWhileFinish calls it on every route that keeps this activity,
	 * and it must run before any tabHost.setCurrentTab call because tabHost is assigned here.
	 */
	public void updateView(){
		setContentView(R.layout.root_tab);

		/* Sets current acivity context */
		AppUtils.sRootActivityContext = this;

		if (ViperApplication.sAppContext == null)
			ViperApplication.sAppContext = getApplicationContext();

		// The dashboard flag suppresses the Viper entry flip; in SmartStart, onResume clears it
		// later.
		boolean preferences = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("dashboard", false);

		fromPasscode = getIntent().getBooleanExtra("IS_FROM_SECURITY_LOCK",
				false);
		menupanel = (RelativeLayout) findViewById(R.id.menuPanel);
		mContainerToAnimate = (RelativeLayout) findViewById(R.id.main_layout);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Example: a display 1080 px wide gives 810.
		panelWidth = (int) ((displayMetrics.widthPixels * 0.75));

        /* Check network */

		ViperApplication.sHasNetwork = hasNetwork();

        /* Geo frence dialog text */
		mDemoString = getResources().getStringArray(R.array.demo_string);
		mLocalActivityManager = getLocalActivityManager();

		touchHandling = (FrameLayout) findViewById(R.id.touchHandling);
		// Down events report the item under the finger through handleTouch without selecting it,
		// and up events go to handleClicks. Returning true consumes every event, so the matching
		// up event reaches this listener.
		touchHandling.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int itemID = handleTouch(event.getY());
					if (onTouchInterfaceListener != null)
						onTouchInterfaceListener.onTouchItem(itemID,MotionEvent.ACTION_DOWN);
				}else if (event.getAction() == MotionEvent.ACTION_UP)
					handleClicks(event.getY(),MotionEvent.ACTION_UP);
				return true;
			}
		});


		// Viper only, and not when coming back from the security lock or a dashboard shortcut: the
		// overlay starts turned to -90 degrees and rotates to face the user over 700 ms.
		if(!preferences) {
			if (AppConstants.appName.equals("Viper")) {
				if(!fromPasscode){
					ViewHelper.setRotationY(touchHandling, -90); // rotation value -90
					ViewPropertyAnimator.animate(touchHandling).rotationY(0).setDuration(700).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).start();
				}
			}
		}

		/* Get the tabhost reference */
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// The tab host receives this group's activity manager before tabs are added, and any power
		// user notification flag in the launch intent is recorded.
		tabHost.setup(mLocalActivityManager);
		checkForLocalNotification(getIntent());


		/* 1. Home Tab */
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HomeTab.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("HomeTab").setIndicator(new CustomTab(ViperApplication.sAppContext, 0)).setContent(intent);
		tabHost.addTab(spec);

		/* 2. Cars Tab */
		Intent intent1 = new Intent();

		intent1.setClass(getApplicationContext(), CarTabActivityGroup.class);
		spec = tabHost.newTabSpec("CarTab").setIndicator(new CustomTab(ViperApplication.sAppContext, 1)).setContent(intent1);
		tabHost.addTab(spec);

		/* 3.Status Tab */
		Intent intent2 = new Intent()
				.setClass(getApplicationContext(), StatusTabActivityGroup.class);
		spec = tabHost.newTabSpec("StatusTab")
				.setIndicator(new CustomTab(ViperApplication.sAppContext, 2))
				.setContent(intent2);
		tabHost.addTab(spec);

		/* 4.Track */
		Intent intent3 = new Intent();
		intent3.setAction("trackTab");
		intent3.setClass(getApplicationContext(), TrackActivityGroup.class);
		spec = tabHost.newTabSpec("Track")
				.setIndicator(new CustomTab(ViperApplication.sAppContext, 3))
				.setContent(intent3);
		tabHost.addTab(spec);

		/* 5. More */
		Intent PBS = new Intent().setClass(getApplicationContext(),
				MoreActivityGroup.class);
		spec = tabHost.newTabSpec("More")
				.setIndicator(new CustomTab(ViperApplication.sAppContext, 4))
				.setContent(PBS);
		tabHost.addTab(spec);

		// Opening the main screen cancels the parking meter, power user mode and id 99
		// notifications.
		NotificationManager manager = (NotificationManager) RootTab.this
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		manager.cancel(PARKING_METER_NOTIFICATION);
		manager.cancel(POWER_USER_MODE_NOTIFICATION);
		manager.cancel(99);
	}
	/**
	 * Maps a touch y to a menu item without changing any state. The title bar height is 25 dp
	 * rounded up plus 15, so at density 2.0 it is 65 and a touch at 300 becomes 235. Bands are
	 * checked top down: up to appLocY gives 1, then up to homeLocY gives 2, carsLocY 3,
	 * personalLocY 4, and anything else -1. A y on a boundary matches the earlier band.
	 */
	private int handleTouch(float y) {
		titleBarHeight = (int) Math.ceil(25.f
				* ViperApplication.sAppContext.getResources()
				.getDisplayMetrics().density) + 15;
		int itemID = -1;
		y = y - titleBarHeight;
		if (y <= appLocY)
			itemID = 1;
		else if (y >= appLocY && y <= homeLocY)
			itemID = 2;
		else if (y >= homeLocY && y <= carsLocY)
			itemID = 3;
		else if (y >= carsLocY && y <= personalLocY)
			itemID = 4;
		return itemID;
	}
	/**
	 * Uses the same banding as handleTouch, but only while the menu is expanded; a matched item
	 * clears the expanded flag and runs animation. The listener is always told the action, with
	 * item -1 when the menu is collapsed or the touch is outside every band.
	 */
	private void handleClicks(float y,int action) {
		titleBarHeight = (int) Math.ceil(25.f
				* ViperApplication.sAppContext.getResources()
				.getDisplayMetrics().density) + 15;
		int itemID = -1;
		y = y - titleBarHeight;
		if (isExpanded) {
			if (y <= appLocY) {
				isExpanded = false;
				itemID = 1;
				animation(itemID);
			} else if (y >= appLocY && y <= homeLocY) {
				isExpanded = false;
				itemID = 2;
				animation(itemID);
			} else if (y >= homeLocY && y <= carsLocY) {
				isExpanded = false;
				itemID = 3;
				animation(itemID);
			} else if (y >= carsLocY && y <= personalLocY) {
				isExpanded = false;
				itemID = 4;
				animation(itemID);
			}
		}
		if (onTouchInterfaceListener != null)
			onTouchInterfaceListener.onTouchItem(itemID, action);
	}
	/**
	 * Item 2 delays the menu click until CollapseAnimation's flip starts. Items 1 and 4 notify the
	 * listener and then finish this activity at once. Item 3 notifies and slides the tab host back
	 * without finishing. If the root context was already cleared, items 1 and 4 only notify.
	 */
	public void animation(int itemId) {
		if (clickInterfaceListener != null) {
			if(itemId != 2)
				clickInterfaceListener.onSlideMenuItemClick(itemId);
		}

		if (itemId != 3 && ViperApplication.sRootTabActivityContext != null && itemId != 2){
			((Activity) ViperApplication.sRootTabActivityContext).finish();
			ViperApplication.sRootTabActivityContext = null;
		}else if(itemId == 3 || itemId == 2){
			new CollapseAnimation(tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,
					0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f, itemId);
		}
	}

	/**
	 * Slides the tab host from 75% of its own width back to 0 over 700 ms. Building it resets the
	 * host's margins and starts the animation at once, so callers construct it without keeping the
	 * object; onAnimationEnd continues only for items 2 and 6.
	 */
	public class CollapseAnimation extends TranslateAnimation implements
	TranslateAnimation.AnimationListener {

		private TabHost slidingLayout = null;
		int panelWidth, itemId;

		public CollapseAnimation(TabHost layout, int width, int fromXType,
				float fromXValue, int toXType, float toXValue, int fromYType,
				float fromYValue, int toYType, float toYValue, int itemId) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType,
					fromYValue, toYType, toYValue);
			slidingLayout = layout;
			this.itemId = itemId;
			this.panelWidth = width;
			setDuration(700);
			// Keeps the tab host at its end position after the animation stops.
			setFillAfter(true);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(this);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slidingLayout
					.getLayoutParams();
			layoutParams.rightMargin = 0;
			layoutParams.leftMargin = 0;
			slidingLayout.setLayoutParams(layoutParams);
			slidingLayout.requestLayout();

			/* Lets start the animation */
			slidingLayout.startAnimation(this);
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// For item 2 the parent is painted white behind the main layout, which then turns 90
			// degrees away. The menu click fires when this turn starts, and this activity is
			// finished when it ends.
			if (itemId == 2) {
				final RelativeLayout v = (RelativeLayout) RootTab.this.findViewById(R.id.main_layout);
				View parent = (View) v.getParent() ;
				parent.setBackgroundColor(Color.WHITE);

				ViewPropertyAnimator.animate(v).rotationY(90).setDuration(700).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						if (clickInterfaceListener != null)
							clickInterfaceListener.onSlideMenuItemClick(itemId);
					} 
					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (ViperApplication.sRootTabActivityContext != null){
							((Activity) ViperApplication.sRootTabActivityContext).finish();
							ViperApplication.sRootTabActivityContext = null;
						}
					}
				}).start();
			} else if(itemId == 6) {
				menupanel.setVisibility(View.GONE);
				if (!carClicked) {
					carClicked = false;
					ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(90).setDuration(700).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (slideViperMenuItemClickListener != null)
								slideViperMenuItemClickListener.onSlidVipereMenuItemClick();

							RootTab.this.overridePendingTransition(0, 0);
							// Rotation is pinned at 90 again before the return turn so that turn
							// starts edge-on.
							ViewHelper.setRotationY(mContainerToAnimate, 90);
							ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(800).setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
									mContainerToAnimate.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									mContainerToAnimate.setVisibility(View.VISIBLE);
									fromViperconnect = true;
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).start();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	/**
	 * Records a power user mode notification in the credentials preferences as isNotify, but only
	 * when the intent carries powerUserMode 2 and did not come from the security lock; other
	 * values leave the stored flag as it was.
	 */
	public void checkForLocalNotification(Intent intent) {
		/* Remember the power user mode notification for the user */
		int powerUserMode = intent.getIntExtra("powerUserMode", 0);
		boolean isFromPasscode = intent.getBooleanExtra(
				"IS_FROM_SECURITY_LOCK", false);
		AppUtils.writeLog("CheckForLocalnotification -condition" +  (powerUserMode== POWER_USER_MODE_NOTIFICATION));
		if (powerUserMode == POWER_USER_MODE_NOTIFICATION && !isFromPasscode) {
			SharedPreferences.Editor editor = getSharedPreferences("credentials",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("isNotify", true);
			editor.commit();
		}
	}

	@Override
	protected void onResume() {

		// The home and cars text listeners, the dashboard shortcut handling and the return flip
		// apply only to SmartStart.
		if (AppConstants.appName.equals("SmartStart")) {
			findViewById(R.id.hometext).setOnClickListener(this);
			findViewById(R.id.carstext).setOnClickListener(this);

			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preference.edit();

			boolean preferences = preference.getBoolean("dashboard", false);

			// A dashboard shortcut is consumed once: its flag is cleared, then driver safety opens
			// the Track tab and clears its own flag, or roadside assistance opens More and sets
			// launchScreen while leaving its own flag stored.
			if(preferences) {
				editor.putBoolean("dashboard", false);
				editor.commit();
				Boolean driverSafty = preference.getBoolean("driversafety", false);
				if(driverSafty) {
					tabHost.setCurrentTab(3);
					editor.putBoolean("driversafety", false);
					editor.commit();
				} else if(preference.getBoolean("roaadsideassistance", false)) {
					launchScreen = true;
					tabHost.setCurrentTab(4);
				}
			}

			if (fromViperconnect) {

				ViewHelper.setRotationY(mContainerToAnimate, -90); // rotation value -90
				ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(700).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						RootTab.this.overridePendingTransition(0, 0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).start();
			}
		}
		/* Registered here and unregistered in onPause() */
		mConnectivityReceiver = new ConnectivityReceiver();
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		isVisible = true;
		super.onResume();
	} 



	/* Find the network status */
	private Boolean hasNetwork() {
		// Any active network info counts as having a network, whether or not it reports connected;
		// only no active network gives false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null)
			return false;
		return true;
	}

	@Override
	protected void onPause() {
		// An expanded menu is collapsed through animation(3), which notifies the listener and
		// slides the tab host back without finishing.
		if (isExpanded){
			isExpanded = false;
			animation(3);
		}
		AppUtils.writeLog("on pause called in root tab");
		// Pairs with the registration in onResume, which creates a new receiver each time.
		unregisterReceiver(mConnectivityReceiver);
		// Cleanup runs here only when finishing. onDestroy runs it again, and several of its steps
		// are guarded by null checks.
		if (isFinishing()) {
			AppUtils.writeLog("clean up memory called");
			cleanUpMemory();
		}
		super.onPause();
	}
	/**
	 *  Releases the activity manager, cached objects and static references held by the tabs.
	 *  Called from onPause() when finishing and from onDestroy().
	 */
	private void cleanUpMemory() {
		// Tab activities are paused and destroyed through the manager before the tabs are cleared
		// below.
		if(mLocalActivityManager != null)  {
			mLocalActivityManager.dispatchPause(true);
			mLocalActivityManager.dispatchDestroy(true);
			mLocalActivityManager = null;
		}


		if(ViperApplication.getScheduleResponseList != null)
			ViperApplication.getScheduleResponseList.clear();
		TrackDatabase.destroyTrackDatabase(getApplicationContext());
		Track.mCurrentLoction = null;
		if (tabHost != null) {
			tabHost.clearAllTabs();
		}

		/* Clean up parser object */
		AppParser.destroyAppParser();
		AppUtils.destroyAppUtils();
		ServerCommunication.destroyServerCommnuication();
		Helper.destroyHelper();

		// Each car's bluetooth service is stopped and its per-asset preference value removed
		// before the list is cleared and dropped.
		if (ViperApplication.cars != null) {
			for (Cars cars : ViperApplication.cars) {
				if(cars.bluetoothService != null) {
					cars.bluetoothService.stop();
				}
				if (cars.assetId != null)
					AppUtils.getAppUtilsObject().removeSharedPrefValue(cars.assetId);
			}
		}


		if (ViperApplication.cars != null) {
			ViperApplication.cars.clear();
		}

		CarTab.deviceInfo = null;
		ViperApplication.cars = null;


		AppUtils.sRootActivityContext = null;
		tabHost = null;


		HomeControls.sGlobalInstance = null;
		HomeTab.mContainer = null;

		// Static tab selection state is reset here because it outlives this instance.
		TabHost.lastTabpressed = 0;
		TabHost.currentTabPressed = 0;
		TabHost.HomeTapClicked = true;
		HomeTab.mCarControls = null;
		CarTab.deviceListAdapater = null;

		SmartPark.mCurrentLoction = null;
		Track.locateData = null;

	}

	@Override
	protected void onDestroy() {
		cleanUpMemory();
		super.onDestroy();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				// Dialog 0 shows the demo messages in turn: counts 0, 1, 2, 3 pick entries 0, 1,
				// 2, 0. Each showing also starts a location lookup that fills the postal code
				// fields.
				int a = mDemoCount++ % 3;
				GetGeoLocation getGeoLocation = new GetGeoLocation(getApplicationContext());
				getGeoLocation.execute();
				((AlertDialog) dialog).setMessage(mDemoString[a]);
				break;
			// onCreateDialog runs once per id and the dialog is reused, so the static title and
			// message are reapplied on each showing.
			case 1:
				((AlertDialog) dialog).setTitle(sDialogTitle);
				((AlertDialog) dialog).setMessage(sDialogMessage);
				break;
		}
		super.onPrepareDialog(id, dialog);
	}
	/**
	 * Filled by GetGeoLocation: postalCode from the reverse-geocoded address, replacer as ZIP or
	 * Postal, and posttal as the address itself.
	 */
	String postalCode;
	String replacer;
	Address posttal;
	private String getBody() {

		String temp = String.format(
				"Email me more info about Alarm.com-powered home security and control systems. Since programs and features can be area-specific, I am also providing my %s Code:"
						+ "\n\nName: <Please insert your name here>",
				replacer);
		if (TextUtils.isEmpty(postalCode))
			temp = String.format(temp
					+ "\n%s Code: <Please insert your %s Code here>"
					+ "\n\nThank you!", replacer, replacer);
		else
			temp = String.format(temp + "\n%s Code: %s" + "\n\nThank you!",
					replacer, postalCode);
		return temp;
	}
	/**
	 * Location lookup started from onPrepareDialog; its result is reverse-geocoded into a postal
	 * code and country.
	 */
	public class GetGeoLocation extends GeoTagAsync {

		public GetGeoLocation(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Location result) {
			// The label starts as ZIP on every result and becomes Postal only when the address
			// country is Canada. When there is no location or the lookup throws, posttal keeps any
			// address from an earlier lookup, and that country still decides the label.
			replacer = "ZIP";
			if (result != null) {
				try {
					posttal = AppUtils.getAppUtilsObject().getPostalCode(
							result.getLatitude(), result.getLongitude());
					if (posttal != null)
						postalCode = posttal.getPostalCode();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (posttal != null) {
				String coutry = posttal.getCountryName();
				if (coutry != null && coutry.trim().equalsIgnoreCase("Canada")) {
					replacer = "Postal";
				}
			}
			super.onPostExecute(result);
		}
	}



	@Override
	protected Dialog onCreateDialog(int id) {
		getString(R.string.homecontrolsubject);
		Dialog dialog = null;
		switch (id) {
			case 0:
				// Created with an empty message because onPrepareDialog sets the demo text before
				// each showing.
				dialog = new AlertDialog.Builder(this)
						.setMessage("")
						.setPositiveButton("Tell me more",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int which) {
										// Tell me more opens QRLink with the custom dialog source
										// and the tell-me-more URL as extras; if no matching
										// activity exists, the error is only logged.
										try {
											Intent tellmeMorelink = new Intent(
													getApplicationContext(),
													QRLink.class);
											tellmeMorelink
													.putExtra(
															"fromactivity",
															getString(R.string.custom_dialog));
											tellmeMorelink
													.putExtra(
															"tellmeMoreURI",
															getString(R.string.url_tell_me_more));
											startActivity(tellmeMorelink);

										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}

									}
								})
						.setNegativeButton("Maybe later",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).create();
				break;

			case 1:
				dialog = new AlertDialog.Builder(this)
						.setTitle(sDialogTitle)
						.setMessage(sDialogMessage)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).create();
				break;

			default:
				// Other ids fall back to ActivityGroup handling.
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onStop() {
		// Leaving the screen stops each car's bluetooth service but keeps the car list, unlike
		// onNewIntent and cleanUpMemory.
		isVisible = false;


		if (ViperApplication.cars != null) {
			for (Cars cars : ViperApplication.cars) {
				if(cars.bluetoothService != null) {
					cars.bluetoothService.stop();
				}
			}
		}
		super.onStop();
	}
	/**
	 * Chooses the start route in priority order. A stored passcode, unless arriving from the
	 * security lock, goes to SecurityLock. Otherwise a login flag, the register page flag, the
	 * launch extra, bluetooth, driver safety, roadside assistance, or any login or bluetooth-only
	 * state each build the tabs through updateView. With none of these, the launch screen opens
	 * and this activity finishes.
	 */
	public  void doWhileFinish(){
		//get data from local data base

		Databaseconstants dbHelper = new Databaseconstants(
				ViperApplication.sAppContext, "db", null, 0);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns1 = new String[] {
				"device_id"
		};
		// Any row in cars marks the app as bluetooth-vehicle-only, which later counts as enough to
		// skip the launch screen.
		Cursor cur1 = db.query("cars", columns1, null, null, null, null, null);
		if (cur1.moveToFirst()) {
			cur1.moveToFirst();
			AppConstants.BLUETOOTHVEHICLE_ONLY = true;
		} else {
			AppConstants.BLUETOOTHVEHICLE_ONLY = false;
		}
		cur1.close();
		db.close();
		dbHelper.close();


		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();

		String sp = preferences.getString("password", "nopass");
		boolean preferencess = preferences.getBoolean("IS_LOGIN", false);
		boolean preferencesss = preferences.getBoolean("launch", false);
		boolean isRegister = preferences.getBoolean("isregisterpage", false);

		Boolean driverSafty = preferences.getBoolean("driversafety", false);
		boolean viperVipperLogin = preferences.getBoolean("viperhomelogin", false);
		boolean roadsideassistance = preferences.getBoolean("roaadsideassistance", false);
		Boolean Bluetooth = preferences.getBoolean("IS_BLUETOOTH", false);
		// nopass is the default returned when no password is stored.
		if (!sp.equalsIgnoreCase("nopass") && !getIntent().getBooleanExtra("IS_FROM_SECURITY_LOCK",false)) {
			checkForLocalNotification(getIntent());
			updatePasscodeView(sp);
		} else if (!TextUtils.isEmpty(login)) {
			if (!AppConstants.appName.equalsIgnoreCase("Viper")) {
				isVisited = false;
				launchScreen = true;
				updateView();
			} else {
				// Viper opens Track for driver safety and clears that flag, or More for roadside
				// assistance. setCurrentTab must follow updateView, which creates tabHost.
				if (driverSafty) {
					updateView();
					tabHost.setCurrentTab(3);
					editor.putBoolean("driversafety", false);
					editor.commit();
				} else if(roadsideassistance) {
					updateView();
					launchScreen = true;
					tabHost.setCurrentTab(4);
				} else {
					isVisited = false;
					launchScreen = true;
					updateView();
				}
			}
		} else if (isRegister) {
			isVisited = false;
			launchScreen = true;
			updateView();
			editor.putBoolean("isregisterpage", false);
			editor.commit();
		} else if (getIntent().getBooleanExtra("launch", false)) {
			isVisited = false;
			launchScreen = false;
			updateView();
			tabHost.setCurrentTab(4);
		} else if (Bluetooth) {
			isVisited = false;
			launchScreen = true;
			updateView();
		} else if (driverSafty) {
			updateView();
			tabHost.setCurrentTab(3);
			editor.putBoolean("driversafety", false);
			editor.commit();
		}else if(roadsideassistance) {
			updateView();
			launchScreen = true;
			tabHost.setCurrentTab(4);
		}else if(preferencess || preferencesss || viperVipperLogin ||AppConstants.BLUETOOTHVEHICLE_ONLY) {
			isVisited = false;
			launchScreen = true;
			updateView();
		} else {

			// On a first run with no recorded bluetooth check change, bluetoothCheck is set true
			// before the launch screen opens. No history and single top keep that screen off the
			// back stack.
			SharedPreferences preferencesBluetooth = getSharedPreferences("credentials", MODE_PRIVATE);
			SharedPreferences.Editor editorBluetooth = preferencesBluetooth.edit();
			String CheckBluetooth=preferencesBluetooth.getString("bluetoothCheckchanged", "");

			if(TextUtils.isEmpty(CheckBluetooth)) {
				editorBluetooth.putBoolean("bluetoothCheck", true);
				editorBluetooth.commit();
			}
			Intent welcomeMat = new Intent(this, LaunchScreen.class)
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(welcomeMat);
			finish();
		}
	}
	/**
	 * Opens SecurityLock with the stored password and a fromscreen1 site value, wrapped in a
	 * bundle under EXTRA_INTENT, marks isVisited, and finishes this activity so the tabs are never
	 * built.
	 */
	private void updatePasscodeView(String pass) {
		isVisited = true;
		/*
		 * Launches a Security lock screen instead of launch screen if security
         * lock is set by user
         */
		Intent act2 = new Intent(this, SecurityLock.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		b.putString("siteURL", "fromscreen1");
		b.putString("pwd", pass);
		act2.putExtra(
				android.content.Intent.EXTRA_INTENT, b);
		startActivity(act2);
		finish();

	}

	/**
	 * A new intent to the running instance forces a fresh login. makeLogin is stored, each car's
	 * bluetooth service is stopped and the list cleared, session values are dropped and Home is
	 * selected. A stored passcode sends the user back through SecurityLock, which finishes this
	 * activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shouldLogin = true;
		SharedPreferences preferences = getSharedPreferences("credentials", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("makeLogin", shouldLogin);
		editor.commit();
		/* Stop the bluetooth services and clear the cars list */
		if (ViperApplication.cars != null) {

			for (Cars car : ViperApplication.cars) {
				if (car.bluetoothService != null) {
					car.bluetoothService.stop();
				}

			}
			ViperApplication.cars.clear();
		}
		HomeTab.sessionid = null;
		HomeControls.sSessionToken = null;
		// tabHost is null before updateView runs and after cleanUpMemory.
		if (tabHost != null)
			tabHost.setCurrentTab(0);
		checkForLocalNotification(intent);
		String sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "nopass");
		if (!sp.equalsIgnoreCase("nopass")) {
			updatePasscodeView(sp);
		}

	}

	@Override
	public void onClick(View v) {
		// Both texts collapse the tab host with item 6. The home text leaves carClicked false, so
		// the flip and viper callback run. The cars text skips them, clears fromViperconnect and
		// selects the Home tab.
		if (v.getId() == R.id.hometext) {
			isExpanded = false;
			carClicked = false;
			new CollapseAnimation(tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,
					0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f, 6);
		} else if (v.getId() == R.id.carstext) {
			isExpanded = false;
			carClicked = true;
			fromViperconnect = false;
			new CollapseAnimation(tabHost, panelWidth, TranslateAnimation.RELATIVE_TO_SELF,
					0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f, 6);
			tabHost.setCurrentTab(0);
		}
	}


}
