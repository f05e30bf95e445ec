/*
 * Runs the app's one-screen shell, which holds a header, a bottom navigation bar, a side menu
 * panel and a sliding content panel, all sized from the screen width in onCreate. onCreate also
 * picks the first fragment from stored preferences and login state. Fragments are swapped into
 * main_fragment through add, usually after backStackRemoved, whether the trigger is a bottom tab
 * or menu row in onClick or a numbered item that RootTab and HomeTab pass to onSlideMenuItemClick.
 * SlideAnimation flips isExpanded to open or close the menu. Closing runs CollapseAnimation, whose
 * end callback may rotate the content and start RootTab or finish this activity. Preferences go
 * through getSharedPrefValue and writeSharedPrefValue, which share one file, and getLocationY
 * stores the menu rows' screen Y positions there.
 */
package com.norlera.viperconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.animation.ExpandAnimation;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.views.SlideMenuInterface;
import com.norlera.viperconnect.viperconnectutils.AppHeader;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper.dataTypes;
import com.norlera.viperconnect.viperconnectutils.NavigationBar;
import com.norlera.viperconnect.viperconnectutils.TextClickInterface;
import com.library.directed.android.HomeTab;
import com.library.directed.android.RootTab;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.utils.AppUtils;
import com.norlera.viperconnect.viperconnectutils.ConnectivityReceiver;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.SlideMenu;
import com.library.directed.android.utils.TouchInterface;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.HashSet;

/**
 * Listens to its own views' clicks, to numbered menu items and to touch events, both of which
 * RootTab and HomeTab pass back to this activity.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		SlideMenu.OnSlideMenuItemClickListener, TouchInterface.OnTouchInterfaceListener {
	private NavigationBar mNavigationBar;
	private ConnectivityReceiver connectivityReceiver = null;
	/**
	 * Read only by setAnimationDuration, which skips whichever of the two is null.
	 */
	private TranslateAnimation slideRightAnim, slideMenuLeftAnim;
	private View mContainerToAnimate;
	/**
	 * isExpanded is true while the menu panel is open, and SlideAnimation uses it to choose
	 * between opening and closing. homeControlClick and viperTab pick the branch that
	 * CollapseAnimation.onAnimationEnd takes once the menu has closed.
	 */
	private boolean isExpanded, homeControlClick = false, viperTab = false;
	/**
	 * Three quarters of the screen width; a 1080 px wide screen gives 810 px.
	 */
	private int panelWidth;
	private RelativeLayout menuPanel, slidingPanel;
	private FrameLayout mainFrameLayout;
	private FrameLayout.LayoutParams menuPanelParameters, slidingPanelParameters;
	private RelativeLayout.LayoutParams headerPanelParameters, fragmentparameters;
	private AppHeader headerPanel;
	private DisplayMetrics metrics;
	private ImageView headerImage;
	private ImageView refreshViewButton;
	private TextView filterTextView;
	private LinearLayout menuViewButton, appsLayout, homeLayout, carsLayout, personalLayout;
	/**
	 * Set by whichever fragment registers through setInterfaceListener; taps on the refresh image
	 * are forwarded to it by view id and are ignored while it is null.
	 */
	private SlideMenuInterface.OnSlideMenuItemClickListener clickInterfaceListener;
	/**
	 * Same pattern for taps on the filter text, registered through setTextInterfaceListener.
	 */
	private TextClickInterface.TextClickInterfaceClickListener textClickInterfaceClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slide_layout);

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation);
		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(this);
		ImageView video = (ImageView) findViewById(R.id.video);
		video.setOnClickListener(this);
		ImageView control = (ImageView) findViewById(R.id.control);
		control.setOnClickListener(this);
		ImageView history = (ImageView) findViewById(R.id.history);
		history.setOnClickListener(this);
		ImageView more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(this);

		appsLayout = (LinearLayout) findViewById(R.id.appstext);
		appsLayout.setOnClickListener(this);
		homeLayout = (LinearLayout) findViewById(R.id.hometext);
		homeLayout.setOnClickListener(this);
		carsLayout = (LinearLayout) findViewById(R.id.carstext);
		carsLayout.setOnClickListener(this);
		personalLayout = (LinearLayout) findViewById(R.id.personal);
		personalLayout.setOnClickListener(this);
		
		//Get the Y and set in preference from Apps,Home,Cars,personalLayout coordinates
		getLocationY();
		
		// getSharedPrefValue returns "" for a key that was never stored, so on first launch
		// panelID is empty rather than null.
		DataCache.panelID = (String) getSharedPrefValue("panelID", dataTypes.StringValue);
		
		// An empty panel id tags push registration with ANDROID_DEMO. Otherwise the push id from
		// the push library's preferences is copied into AppUtils.pushNotificationID.
		if (DataCache.panelID != null && TextUtils.isEmpty(DataCache.panelID)) {
			HashSet<String> tags = new HashSet<String>();
			tags.add("ANDROID_DEMO");
			PushManager.shared().setTags(tags);
		} 
		else {
			PushPreferences prefs = PushManager.shared().getPreferences();
			AppUtils.getAppUtilsObject();
			AppUtils.pushNotificationID = prefs.getPushId();
		}

		// Registering through these static setters is what routes menu item ids to
		// onSlideMenuItemClick and touch events to onTouchItem. The static context stored next is
		// the one CollapseAnimation later finishes.
		RootTab.setInterfaceListener(this);
		RootTab.setTouchInterfaceListener(this);
		HomeTab.setInterfaceListener(this);
		ViperHomeApplication.sBaseActivityContext = BaseActivity.this;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		panelWidth = (int) (metrics.widthPixels * 0.75);

		headerImage = (ImageView) findViewById(R.id.header);
		headerPanel = (AppHeader) findViewById(R.id.AppHeader);
		// The header, the sliding panel and the fragment frame take the full screen width, while
		// the menu panel takes panelWidth. The slide moves the panel by 0.75 of its own width, so
		// at 1080 px it moves 810 px and uncovers exactly the menu's width.
		headerPanelParameters = (android.widget.RelativeLayout.LayoutParams) headerPanel.getLayoutParams();
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);

		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);

		slidingPanel = (RelativeLayout) findViewById(R.id.slidingPanel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);

		mainFrameLayout = (FrameLayout) findViewById(R.id.main_fragment);
		fragmentparameters = (RelativeLayout.LayoutParams) mainFrameLayout.getLayoutParams();
		fragmentparameters.width = metrics.widthPixels;
		mainFrameLayout.setLayoutParams(fragmentparameters);
		
		filterTextView = (TextView) findViewById(R.id.filtertext);
		menuViewButton = (LinearLayout) findViewById(R.id.actionmenu);
		mContainerToAnimate = (RelativeLayout) findViewById(R.id.main_layout);
		refreshViewButton = (ImageView) findViewById(R.id.refreshimage);

		// When the app name matches this string, the content starts at -90 degrees about Y and
		// turns to 0 over 700 ms. When the turn starts, it stores DontShowAgain as true and the
		// home start screen, and hides the Apps row, the Personal row and their divider.
		if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
			ViewHelper.setRotationY(mContainerToAnimate, -90f);
			ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(700)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
							writeSharedPrefValue("DontShowAgain", true, dataTypes.booleanValue);
							writeSharedPrefValue("startscreen", getString(R.string.home), dataTypes.StringValue);
							// Hide APPS and personal TAB for SmartStart.
							personalLayout.setVisibility(View.GONE);
							appsLayout.setVisibility(View.GONE);
							findViewById(R.id.menu_item_divider_5).setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
						}
					}).start();
		}

		 // setOnClickListner onto action button.
		menuViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotate is false here, so closing the menu this way never launches RootTab.
				SlideAnimation(false, 700);
			}
		});

		refreshViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (clickInterfaceListener != null) {
					clickInterfaceListener.onSlideMenuItemClick(view.getId());
				}
			}
		});

		// Looks up the same view that was found above and attaches the forwarding listener that
		// goes with textClickInterfaceClickListener.
		filterTextView = (TextView) findViewById(R.id.filtertext);
		filterTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (textClickInterfaceClickListener != null) {
					textClickInterfaceClickListener.onTextItemClick(view.getId());
				}
			}
		});
		
		// Seeds defaults only when nothing is stored yet. After this point startscreen holds the
		// apps string unless another value was saved earlier.
		if (TextUtils.isEmpty((String) getSharedPrefValue("unitsofmeasurment", dataTypes.StringValue))) {
			writeSharedPrefValue("unitsofmeasurment", getString(R.string.fahrenhiet), dataTypes.StringValue);
		}

		if (TextUtils.isEmpty((String) getSharedPrefValue("startscreen", dataTypes.StringValue))) {
			writeSharedPrefValue("startscreen", getString(R.string.apps), dataTypes.StringValue);
		}
		
		//For checking if User is already logged in o not.
		SharedPreferences s = ViperHomeApplication.getAppContext().getSharedPreferences("credentials", MODE_PRIVATE);
		
		//Boolean value to tell whether user is already logged in or not.
		boolean isUserAlreadyLoggedIn = Helper.getInstance(getApplicationContext()).isUserAlreadyLoggedin(s.getString("username", ""));
		
		// getSharedPrefValue returns false when DontShowAgain was never written.
		boolean dontshowIntroScreen = (Boolean) getSharedPrefValue("DontShowAgain", dataTypes.booleanValue);
		String startscreen = (String) getSharedPrefValue("startscreen", dataTypes.StringValue);
		
		//PanelID is available and the intro screen is not to be shown
		if (!TextUtils.isEmpty(DataCache.panelID) && dontshowIntroScreen) {
			// The apps start screen opens DashBoard with the bottom bar hidden, home opens
			// HomeControl with the bar shown, and cars starts the RootTab activity without adding
			// any fragment.
			if (startscreen.equals(getString(R.string.apps))) {
				headerPanel.setImageHeader(R.drawable.topbar_viper);
				mNavigationBar.navigationVisibility(View.GONE);
				DashBoard dashBoard = new DashBoard();
				add(dashBoard);
			} else if (startscreen.equals(getString(R.string.home))) {
				headerPanel.setImageHeader(R.drawable.topbar_viper);
				mNavigationBar.navigationVisibility(View.VISIBLE);
				HomeControl homeControl = new HomeControl();
				add(homeControl);
			} else if (startscreen.equals(getString(R.string.cars))) {
				startCarsActivty();
			} else if (TextUtils.isEmpty(startscreen)) {
				writeSharedPrefValue("startscreen", getString(R.string.apps), dataTypes.StringValue);
				headerPanel.setImageHeader(R.drawable.topbar_viper);
				mNavigationBar.navigationVisibility(View.GONE);
				DashBoard dashBoard = new DashBoard();
				add(dashBoard);
			}
		} else { //Either Dont Show Again is set or user is already logged in
			// Either flag alone is enough to skip the intro screen, and the start-screen handling
			// matches the branch above.
			if (dontshowIntroScreen || isUserAlreadyLoggedIn) {
				if (startscreen.equals(getString(R.string.apps))) {
					headerPanel.setImageHeader(R.drawable.topbar_viper);
					mNavigationBar.navigationVisibility(View.GONE);
					DashBoard dashBoard = new DashBoard();
					add(dashBoard);
				} else if (startscreen.equals(getString(R.string.home))) {
					headerPanel.setImageHeader(R.drawable.topbar_viper);
					mNavigationBar.navigationVisibility(View.VISIBLE);
					HomeControl homeControl = new HomeControl();
					add(homeControl);
				} else if (startscreen.equals(getString(R.string.cars))) {
					startCarsActivty();
				} else if (TextUtils.isEmpty(startscreen)) {
					writeSharedPrefValue("startscreen", getString(R.string.apps), dataTypes.StringValue);
					headerPanel.setImageHeader(R.drawable.topbar_viper);
					mNavigationBar.navigationVisibility(View.GONE);
					DashBoard dashBoard = new DashBoard();
					add(dashBoard);
				}
			} else { //Neither Dont Show Again, not logged in
				// The header is hidden while the intro fragment fills the frame.
				setHeaderVisiblity(View.GONE);
    			ViperHomeIntroScreen viperHomeIntroScreen = new ViperHomeIntroScreen();
    			add(viperHomeIntroScreen);
			}
		}
				
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setHeaderVisiblity (int visiblity) {
		headerPanel.setVisibility(visiblity);
	}
	
	/**
	 * Holds one listener only; each call replaces the previous one.
	 */
	public void setInterfaceListener(SlideMenuInterface.OnSlideMenuItemClickListener cb) {
		clickInterfaceListener = cb;
	}

	public void setTextInterfaceListener(TextClickInterface.TextClickInterfaceClickListener textClickInterfaceClickListener) {
		this.textClickInterfaceClickListener = textClickInterfaceClickListener;
	}
	
	/**
	 * Copies the stored Y positions of the menu rows from the private file into default shared
	 * preferences under the ...Y keys, sets the page flags and starts RootTab. The listeners that
	 * getLocationY adds run only on a later layout pass, so the values copied here come from
	 * earlier passes, or are -1 if no row has been measured.
	 */
	private void startCarsActivty() {
		getLocationY();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor sharedPreference = preferences.edit();
		sharedPreference.putBoolean("isregisterpage", true);
		// "dashboard" is true on this path; the rotate path in CollapseAnimation writes false.
		sharedPreference.putBoolean("dashboard", true);
		sharedPreference.putBoolean("roaadsideassistance", false);
		sharedPreference.putInt("applocationY", (Integer) getSharedPrefValue("applocation", dataTypes.intValue));
		sharedPreference.putInt("homlocationY", (Integer) getSharedPrefValue("homelocation", dataTypes.intValue));
		sharedPreference.putInt("carlocationY", (Integer) getSharedPrefValue("carlocation", dataTypes.intValue));
		sharedPreference.putInt("personallocationY", (Integer) getSharedPrefValue("personallocation", dataTypes.intValue));
		sharedPreference.commit();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RootTab.class);
		startActivity(intent);
	}
	
	/**
	 * Non-empty text shows the text header on header_background_color and hides the image. Null or
	 * empty text shows the resource image on white and also hides the filter text. After either
	 * case, the refresh and menu visibilities are applied, and a visible refresh image is reset to
	 * refresh_selector.
	 */
	public void headerChange(String text, int refreshvisiblity, int actionmenuVisiblity, int resource) {
		TextView headerText = (TextView) findViewById(R.id.HeaderText);
		if (!TextUtils.isEmpty(text)) {
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(text);
			findViewById(R.id.RelativeLayout01).setBackgroundColor(
					getResources().getColor(R.color.header_background_color));
			headerImage.setVisibility(View.GONE);
		} else {
			filterTextView.setVisibility(View.GONE);
			headerText.setVisibility(View.GONE);
			headerImage.setVisibility(View.VISIBLE);
			findViewById(R.id.RelativeLayout01).setBackgroundColor(Color.WHITE);
			headerImage.setBackgroundResource(resource);
		}

		refreshViewButton.setVisibility(refreshvisiblity);
		if (refreshViewButton.getVisibility() == View.VISIBLE) {
			refreshViewButton.setBackgroundResource(R.drawable.refresh_selector);
		}
		menuViewButton.setVisibility(actionmenuVisiblity);
	}
	
	/**
	 * With AVAILABLE status, the given resource is shown unless filtertext equals the filters or
	 * clear string. In that case only the drawable goes back to refresh_selector and the
	 * visibility is left as it was. Any other status hides the image. Only the clear comparison
	 * below ignores case.
	 */
	public void RefreshImageChange(int resource, AppConstant.REFRESH_IMAGE_STATUS status, int filtertextVisiblity, String filtertext) {
		if (status == AppConstant.REFRESH_IMAGE_STATUS.AVAILABLE) {
			 if (!getString(R.string.filters).equals(filtertext) && !getString(R.string.clear).equals(filtertext)) {
				refreshViewButton.setBackgroundResource(resource);
				refreshViewButton.setVisibility(View.VISIBLE);
			} else {
				// Refresh Image in disabled state.
				refreshViewButton.setBackgroundResource(R.drawable.refresh_selector);
			}
		} else {
			refreshViewButton.setVisibility(View.GONE);
		}
		filterTextView.setVisibility(filtertextVisiblity);
		// Null or empty text leaves the current label and color as they are; "clear" text turns
		// black and any other text takes menu_selected.
		if (!TextUtils.isEmpty(filtertext)) {
			filterTextView.setText(filtertext);
			if (filtertext.equalsIgnoreCase(getString(R.string.clear))) {
				filterTextView.setTextColor(getResources().getColor(R.color.black));
			} 
			else {
				filterTextView.setTextColor(getResources().getColor(R.color.menu_selected));
			}
		}
	}
	
	public void navigationVisibility(int visibility) {
		mNavigationBar.navigationVisibility(visibility);
	}
	
	public void toogelNavigation(int id) {
		mNavigationBar.tooggleNavigationResource(id);
	}
	
	public String getHeaderText() {
		String filtertext;
		// 0 is View.VISIBLE; a hidden or invisible filter returns the literal "No String".
		if (filterTextView.getVisibility() == 0) {
			filtertext = filterTextView.getText().toString();
		} else {
			filtertext = "No String";
		}
		return filtertext;
	}
	
	/**
	 * The menu animation runs half again as long as the slide, so a slide of 700 ms gives 1050 ms.
	 */
	public void setAnimationDuration(long slideDuration) {
		if (slideRightAnim != null) {
			slideRightAnim.setDuration(slideDuration);
		}
		if (slideMenuLeftAnim != null) {
			slideMenuLeftAnim.setDuration(slideDuration * 3 / 2);
		}
	}
	
	/**
	 * The body is empty and never calls super, so nothing, including fragment state, is written to
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Empty and never calls super, so no saved view state is restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and unregistered in onPause, which keeps the
		// registrations paired one to one.
		connectivityReceiver = new ConnectivityReceiver();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Uses replace, so main_fragment holds one fragment at a time. The back stack entry is named
	 * by getTag, which is null for a fragment that has not been added yet. The commit runs
	 * asynchronously.
	 */
	public void add(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main_fragment, fragment);
		fragmentTransaction.addToBackStack(fragment.getTag());
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}
	
	/**
	 * Each listener waits for the next global layout and stores its row's on-screen Y, element 1
	 * of getLocationOnScreen, under its key. It then removes itself, so each call measures every
	 * row once; rows that are GONE are still measured.
	 */
	private void getLocationY() {
		ViewTreeObserver appsView = appsLayout.getViewTreeObserver();
		appsView.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] appsLayoutLocation = new int[2];
				appsLayout.getLocationOnScreen(appsLayoutLocation);
				writeSharedPrefValue("applocation", appsLayoutLocation[1], dataTypes.intValue);
				findViewById(R.id.appstext).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		

		ViewTreeObserver homeview = homeLayout.getViewTreeObserver();
		homeview.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] homeLayoutLocation = new int[2];
				homeLayout.getLocationOnScreen(homeLayoutLocation);
				writeSharedPrefValue("homelocation", homeLayoutLocation[1], dataTypes.intValue);
				findViewById(R.id.hometext).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		ViewTreeObserver carsview = carsLayout.getViewTreeObserver();
		carsview.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] carsLayoutLocation = new int[2];
				carsLayout.getLocationOnScreen(carsLayoutLocation);
				writeSharedPrefValue("carlocation", carsLayoutLocation[1], dataTypes.intValue);
				findViewById(R.id.carstext).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		ViewTreeObserver personalview = personalLayout.getViewTreeObserver();
		personalview.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] personalLayoutLocation = new int[2];
				personalLayout.getLocationOnScreen(personalLayoutLocation);
				writeSharedPrefValue("personallocation", personalLayoutLocation[1], dataTypes.intValue);
				findViewById(R.id.personal).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The class name of the fragment in main_fragment, if any, is compared with the
		// tab strings so that tapping the bottom tab already on screen does not reload it.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		String fragmentName = currentFragment == null ? "" : getFragmentname(currentFragment
				.toString());
		// The menu-row ids appear in none of these checks, so menu rows always get past this test.
		if (!(fragmentName.equalsIgnoreCase(getString(R.string.home)) && id == R.id.home)
				&& !(fragmentName.equalsIgnoreCase(getString(R.string.video)) && id == R.id.video)
				&& !(fragmentName.equalsIgnoreCase(getString(R.string.control)) && id == R.id.control)
				&& !(fragmentName.equalsIgnoreCase(getString(R.string.history)) && id == R.id.history)
				&& !(fragmentName.equalsIgnoreCase(getString(R.string.more)) && id == R.id.more)) {

			// Each bottom tab clears the back stack, highlights its icon and replaces the
			// fragment. Rows that hide the bar set it back to GONE below.
			mNavigationBar.navigationVisibility(View.VISIBLE);
			if (view.getId() == R.id.home) {
				backStackRemoved();
				mNavigationBar.tooggleNavigationResource(R.id.home);
				HomeControl mHomeControl = new HomeControl();
				add(mHomeControl);
			} else if (view.getId() == R.id.video) {
				backStackRemoved();
				mNavigationBar.tooggleNavigationResource(R.id.video);
				VideoList mVideoList = new VideoList();
				add(mVideoList);
			} else if (view.getId() == R.id.control) {
				backStackRemoved();
				mNavigationBar.tooggleNavigationResource(R.id.control);
				Control mControl = new Control();
				add(mControl);
			} else if (view.getId() == R.id.history) {
				backStackRemoved();
				mNavigationBar.tooggleNavigationResource(R.id.history);
				History mHistory = new History();
				add(mHistory);
			} else if (view.getId() == R.id.more) {
				backStackRemoved();
				mNavigationBar.tooggleNavigationResource(R.id.more);
				More mMore = new More();
				add(mMore);
			} else if (view.getId() == R.id.appstext) {
				backStackRemoved();
				mNavigationBar.navigationVisibility(View.GONE);
				SlideAnimation(false, 700);
				DashBoard dashBoard = new DashBoard();
				add(dashBoard);
			} else if (view.getId() == R.id.hometext) {
				backStackRemoved();
				mNavigationBar.navigationVisibility(View.VISIBLE);
				mNavigationBar.tooggleNavigationResource(R.id.home);
				SlideAnimation(false, 700);
				HomeControl homeControl = new HomeControl();
				add(homeControl);
			} else if (view.getId() == R.id.carstext) {
				mNavigationBar.navigationVisibility(View.GONE);
				if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
					viperTab = true;
					SlideAnimation(true, 700);
				} else {
					viperTab = false;
					SlideAnimation(true, 700);
				}
			} else if (view.getId() == R.id.personal) {
				backStackRemoved();
				mNavigationBar.navigationVisibility(View.GONE);
				SlideAnimation(false, 700);
				Personal personal = new Personal();
				add(personal);
			}
		}
	}
	
	/**
	 * Opening shows the menu, clears the selected state inside the content frame and slides the
	 * panel from 0 to 0.75 of its width; opening ignores both arguments. Closing reverses the
	 * slide and passes rotate and duration on to CollapseAnimation.
	 */
	public void SlideAnimation(boolean rotate, int duration) {
		if (!isExpanded) {
			isExpanded = true;
			menuPanel.setVisibility(View.VISIBLE);
			enableDisableViewGroup(mainFrameLayout, false);
			new ExpandAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.75f, 0, 0.0f, 0, 0.0f);
		} else {
			isExpanded = false;
			enableDisableViewGroup(mainFrameLayout, true);
			new CollapseAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 0, 0.0f, 0, 0.0f, rotate, duration);
		}
	}
	
	/**
	 * Fragment.toString gives the class's simple name followed by a brace, so the split just
	 * before the first "{" keeps the name, e.g. "HomeControl{41a2b3c8 #0}" becomes "HomeControl".
	 */
	public String getFragmentname(String fragment) {
		return fragment.split("(?=\\{)")[0];
	}
	
	/**
	 * Starts itself from its constructor, so creating one is enough to run it. Margins are reset
	 * to zero before it starts, and fillAfter keeps the panel at its end position.
	 */
	public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
		int panelWidth;
		boolean rotate = false;
		private RelativeLayout slidingLayout;
		
		public CollapseAnimation(RelativeLayout layout, int width, int fromXType, float fromXValue, int toXType,
				float toXValue, int fromYType, float fromYValue, int toYType, float toYValue, boolean rotate,
				int duration) {

			super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
			this.rotate = rotate;
			slidingLayout = layout;
			panelWidth = width;
			setDuration(duration);
			setFillAfter(true);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(this);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
			params.rightMargin = 0;
			params.leftMargin = 0;
			slidingLayout.setLayoutParams(params);
			slidingLayout.requestLayout();
			slidingLayout.startAnimation(this);
		}

		/**
		 * Hides the menu and measures the rows again, then takes at most one branch. rotate
		 * without viperTab rotates the content out and starts RootTab. homeControlClick, when the
		 * app name does not match, rotates the content back in. A matching app name with viperTab
		 * rotates out and finishes the stored activity.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			menuPanel.setVisibility(View.GONE);
			getLocationY();
			if (rotate && !viperTab) {
				ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(90).setDuration(700)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {
								if (mNavigationBar.getVisibility() == View.GONE) {
									mNavigationBar.setVisibility(View.GONE);
								}

								// Stores the row positions for RootTab with "dashboard" set to
								// false before the rotation finishes.
								SharedPreferences preferences = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								final SharedPreferences.Editor sharedPreference = preferences.edit();
								sharedPreference.putBoolean("isregisterpage", true);
								sharedPreference.putBoolean("dashboard", false);
								sharedPreference.putBoolean("roaadsideassistance", false);
								sharedPreference.putInt("applocationY", (Integer) getSharedPrefValue("applocation",
										dataTypes.intValue));
								sharedPreference.putInt("homlocationY", (Integer) getSharedPrefValue("homelocation",
										dataTypes.intValue));
								sharedPreference.putInt("carlocationY", (Integer) getSharedPrefValue("carlocation",
										dataTypes.intValue));
								sharedPreference.putInt("personallocationY", (Integer) getSharedPrefValue(
										"personallocation", dataTypes.intValue));
								sharedPreference.commit();
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								// RootTab starts with no transition. The content is then reset to
								// -90 degrees and turns back to 0 over 1200 ms, hidden while it
								// turns and shown again at the end.
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), RootTab.class);
								startActivity(intent);
								overridePendingTransition(0, 0);
								ViewHelper.setRotationY(mContainerToAnimate, -90f);
								ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(1200)
										.setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator arg0) {
												mContainerToAnimate.setVisibility(View.INVISIBLE);
											}

											@Override
											public void onAnimationRepeat(Animator arg0) {
											}

											@Override
											public void onAnimationEnd(Animator arg0) {
												mContainerToAnimate.setVisibility(View.VISIBLE);
											}

											@Override
											public void onAnimationCancel(Animator arg0) {
											}
										});
							}
						}).start();
			} else if (homeControlClick && !AppConstants.appName.equalsIgnoreCase("SmartStart")) {
				ViewHelper.setRotationY(mContainerToAnimate, -90f);
				// Turns the content in from -90 degrees over 700 ms after item 2 of
				// onSlideMenuItemClick.
				ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(700)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								homeControlClick = false; // to avoid rotating
														  // for other Tabs.
							}
						}).start();
			} else if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
				if (viperTab) {
					ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(90).setDuration(700)
							.setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator arg0) {
									if (mNavigationBar.getVisibility() == View.GONE) {
										mNavigationBar.setVisibility(View.GONE);
									}
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									// Finishes the activity stored in onCreate and clears the
									// static field, so a second run of this branch does not finish
									// it again.
									if (ViperHomeApplication.sBaseActivityContext != null) {
										((Activity) ViperHomeApplication.sBaseActivityContext).finish();
										ViperHomeApplication.sBaseActivityContext = null;
									}

									viperTab = false;
									overridePendingTransition(0, 0);
									ViewHelper.setRotationY(mContainerToAnimate, -90f);
									ViewPropertyAnimator.animate(mContainerToAnimate).rotationY(0).setDuration(1200)
											.setListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator arg0) {
													mContainerToAnimate.setVisibility(View.INVISIBLE);
												}

												@Override
												public void onAnimationRepeat(Animator arg0) {
												}

												@Override
												public void onAnimationEnd(Animator arg0) {
													mContainerToAnimate.setVisibility(View.VISIBLE);
												}

												@Override
												public void onAnimationCancel(Animator arg0) {
												}
											});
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
	 * Writes to the "viperhome_credentials" file. The cast follows dt, so a value of another type
	 * throws ClassCastException; for example, intValue with a String fails. commit writes
	 * synchronously before it returns.
	 */
	protected void writeSharedPrefValue(String key, Object value, dataTypes dt) {
		SharedPreferences s = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", MODE_PRIVATE);
		SharedPreferences.Editor spEditor = s.edit();
		switch (dt) {
		case booleanValue:
			spEditor.putBoolean(key, (Boolean) value);
			break;
		case StringValue:
			spEditor.putString(key, (String) value);
			break;
		case intValue:
			spEditor.putInt(key, (Integer) value);
			break;
		default:
			spEditor.putString(key, (String) value);
		}
		spEditor.commit();
	}
	
	/**
	 * popBackStack only queues a pop, so the count stays the same through the loop and one pop is
	 * queued per entry; three entries queue three pops. They run before the transaction that add
	 * commits next.
	 */
	public void backStackRemoved() {
		FragmentManager backstackfragment = getSupportFragmentManager();
		for (int i = 0; i < backstackfragment.getBackStackEntryCount(); i++) {
			backstackfragment.popBackStack();
		}
	}
	
	/**
	 * Reads the file that writeSharedPrefValue writes. Missing keys give false, "" or -1, and
	 * callers cast the result to the type that matches dt.
	 */
	protected Object getSharedPrefValue(String key, dataTypes dt) {
		SharedPreferences s = ViperHomeApplication.getAppContext().getSharedPreferences("viperhome_credentials", MODE_PRIVATE);
		Object o;
		switch (dt) {
		case booleanValue:
			o = s.getBoolean(key, false);
			break;
		case StringValue:
			o = s.getString(key, "");
			break;
		case intValue:
			o = s.getInt(key, -1);
			break;
		default:
			o = s.getString(key, "");
		}
		return o;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onBackPressed() {
		// super either pops one back stack entry at once or finishes. Finishing when the count
		// reaches zero keeps an empty frame from ever showing after the last fragment is popped.
		super.onBackPressed();
		FragmentManager backstackfragment = getSupportFragmentManager();
		if (backstackfragment.getBackStackEntryCount() <= 0) {
			finish();
		}

		if (isFinishing()) {
			// On the way out, a matching app name clears RootTab.fromViperconnect.
			if (AppConstants.appName.equalsIgnoreCase("SmartStart")) {
				RootTab.fromViperconnect = false;
			}
			finish();
		}
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Items 1 to 4 are Apps, Home, Cars and Personal. isExpanded is forced true first, so
		// SlideAnimation takes its closing branch with rotate false. Item 2 also sets
		// homeControlClick so that the content rotates in, and item 3 only closes, over 900 ms.
		if (itemId == 1) {
			isExpanded = true;
			backStackRemoved();
			mNavigationBar.navigationVisibility(View.GONE);
			SlideAnimation(false, 700);
			DashBoard dashBoard = new DashBoard();
			add(dashBoard);
		} else if (itemId == 2) {
			isExpanded = true;
			homeControlClick = true;
			backStackRemoved();
			mNavigationBar.navigationVisibility(View.VISIBLE);
			mNavigationBar.tooggleNavigationResource(R.id.home);
			SlideAnimation(false, 700);
			HomeControl homeControl = new HomeControl();
			add(homeControl);
			overridePendingTransition(0, 0);
		} else if (itemId == 3) { // Cars TAB.
			isExpanded = true;
			SlideAnimation(false, 900);
		} else if (itemId == 4) {
			isExpanded = true;
			backStackRemoved();
			mNavigationBar.navigationVisibility(View.GONE);
			SlideAnimation(false, 700);
			Personal personal = new Personal();
			add(personal);
		} else if (itemId == 5) {
			// Setting false makes the following SlideAnimation call take its opening branch.
			isExpanded = false;
			SlideAnimation(false, 700);
		}
	}
	
	@Override
	public void onTouchItem(int itemId, int action) {
		// On ACTION_DOWN, items 1 to 4 highlight the matching row and item 5 clears all rows; an
		// id outside 1 to 5 leaves the rows as they are. Any other action clears all four.
		if (action == MotionEvent.ACTION_DOWN) {
			if (itemId == 1) {
				//Click on Apps TAB
				appsLayout.setSelected(true);
				homeLayout.setSelected(false);
				carsLayout.setSelected(false);
				personalLayout.setSelected(false);
			} else if (itemId == 2) {
				//Click on Home TAB
				appsLayout.setSelected(false);
				homeLayout.setSelected(true);
				carsLayout.setSelected(false);
				personalLayout.setSelected(false);
			} else if (itemId == 3) {
				//Click on Cars TAB
				appsLayout.setSelected(false);
				homeLayout.setSelected(false);
				carsLayout.setSelected(true);
				personalLayout.setSelected(false);
			} else if (itemId == 4) {
				//Click on Personal TAB
				appsLayout.setSelected(false);
				homeLayout.setSelected(false);
				carsLayout.setSelected(false);
				personalLayout.setSelected(true);
			} else if (itemId == 5) {
				//Click outside menu panel, hide all.
				appsLayout.setSelected(false);
				homeLayout.setSelected(false);
				carsLayout.setSelected(false);
				personalLayout.setSelected(false);
			}
		} else {
			appsLayout.setSelected(false);
			homeLayout.setSelected(false);
			carsLayout.setSelected(false);
			personalLayout.setSelected(false);
		}
	}
	
	/**
	 * Walks every descendant depth first and sets its selected state, not its enabled state.
	 * SlideAnimation passes false when opening and true when closing.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setSelected(enabled);
			if (view instanceof ViewGroup)
				enableDisableViewGroup((ViewGroup) view, enabled);
		}
	}

}
