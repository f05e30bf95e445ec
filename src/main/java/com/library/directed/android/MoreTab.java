/*
 * Shows a paged grid of shortcut icons, three pages of 3×3 cells, where each cell's look and tap
 * action come from a numeric code read from a comma-separated order string. loadViews builds the
 * screen, initializeView picks the default order strings, and loginsetupdublicate decides
 * shouldHide from the cars' plans before placeIcons binds codes to cells. A long press enters edit
 * mode, onTouch drags an icon and swaps two codes, and each drop writes the new order to the
 * "credentials" preferences. The Save button only ends the animation. Request code 0 brings back
 * QR scan results; other results go to the activity on top of MoreActivityGroup's history.
 */
package com.library.directed.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import com.library.directed.android.carfinder.ParkingMeter;
import com.library.directed.android.carfinder.SmartPark;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.homealarm.HomeAlarm;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.PlanPurchase;
import com.library.directed.android.motorclub.MotorClubMain;
import com.library.directed.android.motorclub.MotorClubMenu;
import com.library.directed.android.newreader.CaptureActivity;
import com.library.directed.android.newreader.CaptureActivityHandler;
import com.library.directed.android.newreader.QRLink;
import com.library.directed.android.smartschedule.SmartScheduling;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.CustomOnResume;
import com.library.directed.android.utils.DragableSpace;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.NewMoreMenu;
import com.library.directed.android.utils.PossibleActionEnum;
import com.library.directed.android.utils.RootLayout;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;

/**
 * Also acts as its own touch, long-click, page-move and reload listener, so all drag and edit-mode
 * state lives in the fields below.
 */
public class MoreTab extends ViperActivity implements CustomActivity,
		View.OnTouchListener, View.OnLongClickListener, DragableSpace.PageMove,
		CustomOnResume {

	/**
	 * rowCount and colCount give calculatePosition 9 cells per page, which is the stride between
	 * pages.
	 */
	private int rowCount = 3;

	private int colCount = 3;

	/**
	 * When true, placeIcons uses the international order key and hides codes 8 and 1. It is
	 * recomputed on each loadViews.
	 */
	public boolean shouldHide = false;

	/**
	 * Store the order of the menu icons in comma separated string format when
	 * the car is international type
	 */
	public String moreMenuInternationalPlan;

	/**
	 * Store the order of the menu icons in comma separated string format when
	 * the car is non international type
	 */
	public String moreMenuNonInternationPlan;

	/**
	 * Store the ids of the menu icons for international plan
	 */
	public int[] mInternationalId = new int[] { R.id.moremenu1, R.id.moremenu2,
			R.id.moremenu3, R.id.moremenu4, R.id.moremenu5, R.id.moremenu6,
			R.id.moremenu7, R.id.moremenu8, R.id.moremenu9, R.id.moremenu10 };

	/**
	 * Store the ids of the menu icons for non international plan
	 */
	public int[] mNonInternationalId = new int[] { R.id.moremenu1,
			R.id.moremenu2, R.id.moremenu3, R.id.moremenu4, R.id.moremenu5,
			R.id.moremenu6, R.id.moremenu7, R.id.moremenu8, R.id.moremenu9,
			R.id.moremenu10, R.id.moremenu11, R.id.moremenu12,
			R.id.moremenu13, R.id.moremenu14 };

	/**
	 * Used whenever HomeTab.sessionid is empty, whatever the plan, so demo users get the same 12
	 * cells in both layouts.
	 */
	public int[] mDemoNonInternationalId = new int[] { R.id.moremenu1,
			R.id.moremenu2, R.id.moremenu3, R.id.moremenu4, R.id.moremenu5,
			R.id.moremenu6, R.id.moremenu7, R.id.moremenu8, R.id.moremenu9,
			R.id.moremenu10, R.id.moremenu11, R.id.moremenu12 };

	/**
	 * Each of these fields holds the view that placeIcons last bound to the matching code.
	 * myAccount is reused by PlanPurchaseDetails to repeat the tap.
	 */
	NewMoreMenu alert;

	NewMoreMenu faceBook;

	NewMoreMenu findDealer;

	NewMoreMenu tellFriend;

	NewMoreMenu settings;

	NewMoreMenu about;

	NewMoreMenu help;

	NewMoreMenu smartPark;

	NewMoreMenu homeButton;

	NewMoreMenu referenceMoreMenu;

	NewMoreMenu buyService;

	NewMoreMenu smartSchedule;

	NewMoreMenu qrReader;

	NewMoreMenu viperMotorClub;

	NewMoreMenu parkingMeter;

	NewMoreMenu myAccount;

	NewMoreMenu referaFriend;

	/**
	 * Plan name of the car that loginsetupdublicate last examined.
	 */
	private String planName;

	private PlanPurchaseDetails mPlanPurchaseDetails;

	/**
	 * Receives every drag touch and hosts the floating icon copy while it is being dragged.
	 */
	private RootLayout rootFrameLayout;

	/**
	 * Grid index where the current drag began, compared against the drop cell on ACTION_UP. A
	 * value of -1 blocks the swap.
	 */
	private int previousPosition = -1;

	private DragableSpace dragableSpace;

	/**
	 * Floating copy of the dragged icon, built from its drawing cache. Non-null only between
	 * pickup and ACTION_UP, which removes it and sets it back to null.
	 */
	private ImageView image;

	/**
	 * The three dots map to layout ids pageindicator1, 3 and 5, in that order.
	 */
	public ImageView pageIndicator1;

	public ImageView pageIndicator2;

	public ImageView pageIndicator3;

	/**
	 * Visible only in edit mode. stopAnimationIfAnimating treats its visibility as the edit-mode
	 * flag.
	 */
	public Button saveButton;

	public static final int PAGE_COUNT = 3;

	public static final int START_DRAGGING = 0;

	/**
	 * Set to true by onLongClick and cleared on resume, on drop and when editing stops.
	 */
	public static boolean shouldScroll = false;

	/**
	 * While true, every icon's tap handler returns without acting, so taps during editing don't
	 * open screens.
	 */
	boolean isAnimating = false;

	/**
	 * The cell views in grid order, rebuilt by placeIcons, so an index from calculatePosition
	 * addresses the icon under the finger.
	 */
	public static ArrayList<NewMoreMenu> morePageIcons;

	LocationManager locationmanager;

	/**
	 * Codes in grid order, parsed from preferences by placeIcons and again on each drop.
	 */
	public String[] iconsOrder;

	/**
	 * leftAnimation and rightAnimation are applied to even and odd icons in turn, so neighbouring
	 * icons rock in opposite directions.
	 */
	public Animation leftAnimation;

	public Animation rightAnimation;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All view setup is done in loadViews so that customOnResume can repeat it.
		super.onCreate(savedInstanceState);
		loadViews();
	}

	/**
	 * Rebuilds the whole screen, replacing every cached view reference and the static
	 * morePageIcons list.
	 */
	public void loadViews() {
		// Must come first because every findViewById below looks up the views of this fresh
		// layout.
		setContentView(R.layout.more_menu_new);
		((DragableSpace) (findViewById(R.id.space))).setPageMove(this);

		pageIndicator1 = (ImageView) findViewById(R.id.pageindicator1);
		pageIndicator2 = (ImageView) findViewById(R.id.pageindicator3);
		pageIndicator3 = (ImageView) findViewById(R.id.pageindicator5);
		// Must run before loginsetupdublicate, since placeIcons falls back to the order strings
		// set here.
		initializeView();

		dragableSpace = (DragableSpace) findViewById(R.id.space);
		// Copies the current field value. loginsetupdublicate recomputes shouldHide afterwards.
		dragableSpace.shouldHide = shouldHide;

		// save button initialization and action
		saveButton = (Button) findViewById(R.id.savebtn);
		// The order is already committed on each drop, so saving only leaves edit mode.
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				stopAnimationIfAnimating();

			}
		});

		// animation initialization
		leftAnimation = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.left_rotation);
		rightAnimation = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.right_rotation);

		// The first cell's size is used as the icon size when centring the floating copy on the
		// finger.
		referenceMoreMenu = (NewMoreMenu) findViewById(R.id.moremenu1);
		rootFrameLayout = (RootLayout) findViewById(R.id.rootLayout);
		// Drags are handled on the root layout rather than on the icons, so a finger can travel
		// across cells and pages.
		rootFrameLayout.setOnTouchListener(this);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setBackgroundResource(R.drawable.more);
		appHeader.thumbImageEnable(true);
		// Must exist before loginsetupdublicate, because placeIcons clears and refills it.
		morePageIcons = new ArrayList<NewMoreMenu>();
		locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		referenceMoreMenu = (NewMoreMenu) findViewById(R.id.moremenu1);
		// Runs last because it needs appHeader and dragableSpace, which are assigned above.
		loginsetupdublicate();
	}

	/**
	 * Chooses default orders by login state, where an empty HomeTab.sessionid means demo. It then
	 * drops any stored order whose code count differs from the default and loads the stored order
	 * or the default. For example, a stored 11-code demo order meets the 13-code logged-in
	 * default, fails the count check and is removed, so the default is used.
	 */
	private void initializeView() {

		// Default order of the non international menu, demo or logged in
		if (TextUtils.isEmpty(HomeTab.sessionid)) {
			moreMenuNonInternationPlan = "12,6,7,2,3,11,8,5,9,4,13";
		} else if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			// The logged-in list is the demo list with codes 10 and 14 added.
			moreMenuNonInternationPlan = "12,6,7,2,3,11,10,14,8,5,9,4,13";
		}

		// Default order of the international menu, demo or logged in
		if (TextUtils.isEmpty(HomeTab.sessionid)) {
			moreMenuInternationalPlan = "12,6,7,2,3,11,8,5,9,4,13";
		} else if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			// Compared with the logged-in non-international list, this one lacks codes 2, 8 and
			// 10, leaving 10 codes for the 10 international ids.
			moreMenuInternationalPlan = "12,6,7,3,11,9,14,5,4,13";
		}

		// Mode 0 opens the file privately. The same "credentials" file also holds alert_size and
		// webportalUrl.
		SharedPreferences icons_order_pref = getSharedPreferences(
				"credentials", 0);
		// A saved order from the other login state has a different number of codes and is dropped.
		if (!hasSameIconCount(icons_order_pref.getString(
				"non_international_icon_order", moreMenuNonInternationPlan),
				moreMenuNonInternationPlan)) {
			icons_order_pref.edit().remove("non_international_icon_order")
					.commit();
		}
		if (!hasSameIconCount(icons_order_pref.getString(
				"international_icon_order", moreMenuInternationalPlan),
				moreMenuInternationalPlan)) {
			icons_order_pref.edit().remove("international_icon_order")
					.commit();
		}
		moreMenuNonInternationPlan = icons_order_pref.getString(
				"non_international_icon_order", moreMenuNonInternationPlan);

		moreMenuInternationalPlan = icons_order_pref.getString(
				"international_icon_order", moreMenuInternationalPlan);

	}

	/**
	 * Compares only how many comma-separated entries there are, not which codes. "1,2,3" and
	 * "3,2,1" match, but "1,2" and "1,2,3" do not.
	 */
	private static boolean hasSameIconCount(String order, String defaultOrder) {
		return TextUtils.split(order, ",").length == TextUtils.split(
				defaultOrder, ",").length;
	}

	/**
	 * The scan text is read from the static fields CaptureActivityHandler.result and
	 * CaptureActivity.format, not from data. A valid URL opens QRLink inside the group, other text
	 * is shown in dialog 96, and a null result shows the scan-failed dialog 0. Any other request
	 * code is passed to the activity whose id is last in MoreActivityGroup's historyArray.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From QR Reader
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String readerresult = CaptureActivityHandler.result;
				String format = CaptureActivity.format;
				if (readerresult != null) {
					if (URLUtil.isValidUrl(readerresult)) {

						// "fromactivity" tells QRLink that it was opened from this tab.
						Intent qrlink = new Intent(this, QRLink.class);
						qrlink.putExtra("fromactivity",
								getString(R.string.more_tab));
						qrlink.putExtra("codeReaderURI", readerresult);
						AppUtils.getAppUtilsObject().replaceActivity("qrlink",
								0, qrlink);

					} else {

						sDialogTitle = getString(R.string.reader_alert);
						sDialogMessage = readerresult;
						showDialog(96);
					}
				} else {
					sDialogTitle = getString(R.string.reader_alert);
					sDialogMessage = getString(R.string.scan_failed);
					showDialog(0);
				}
			} else if (resultCode == RESULT_CANCELED) {
				AppUtils.writeLog("Result cancelled in QR");
			}
		} else {
			((CustomActivity) MoreActivityGroup.moreActivityGroup
					.localActivityManager.getActivity(
							MoreActivityGroup.moreActivityGroup.historyArray
									.get(MoreActivityGroup.moreActivityGroup.historyArray
											.size() - 1).id))
					.onCustomActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Entry point the group uses to pass results to this screen; it routes them through the same
	 * logic as onActivityResult.
	 */
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts clName inside MoreActivityGroup under the given id with
	 * FLAG_ACTIVITY_CLEAR_TOP. flag chooses whether the new view is recorded in the group's
	 * history.
	 */
	public static void replaceActivity(String id, Context c, Class<?> clName,
			boolean flag) {
		Intent intent = new Intent(c, clName);
		// The started window's decor view is what gets swapped into the group, so the child
		// activity renders inside the More tab rather than as its own screen.
		Window window = MoreActivityGroup.moreActivityGroup
				.getLocalActivityManager().startActivity(id,
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = window.getDecorView();
		if (flag) {
			MoreActivityGroup.moreActivityGroup.replaceView(view);
		} else {
			MoreActivityGroup.moreActivityGroup.replaceViewWithoutHistory(view);
		}
	}

	/**
	 * Pops the group's current view by delegating to MoreActivityGroup.
	 */
	public static void removeView() {
		MoreActivityGroup.moreActivityGroup.removeView();
	}

	public void doAction(String action) {

	}

	/**
	 * Intentionally empty; login-dependent setup is done by loginsetupdublicate, which loadViews
	 * calls.
	 */
	@Override
	protected void loginSetUp() {

	}

	/**
	 * The header thumbnail follows ServerCommunication.isActive. shouldHide becomes true at the
	 * first car whose plan checkForInternationalPlan accepts. For example, plans [basic, intl]
	 * stop the loop at the second car. If the server is inactive, shouldHide is forced back to
	 * false, so the non-international layout is shown.
	 */
	private synchronized void loginsetupdublicate() {

		if (ServerCommunication.isActive()) {
			appHeader.setThumbImage();
		} else {
			appHeader.resetThumbImage();
		}
		if (ViperApplication.cars != null) {
			shouldHide = false;
			dragableSpace.shouldHide = false;
			for (Cars cars : ViperApplication.cars) {
				planName = cars.planName;
				if (AppUtils.getAppUtilsObject().checkForInternationalPlan(
						planName)) {
					shouldHide = true;
					dragableSpace.shouldHide = false;
					break;
				}
			}
		}

		// Without an active server connection the international layout is never chosen.
		if (!ServerCommunication.isActive()) {
			shouldHide = false;
			dragableSpace.shouldHide = false;
		}

		// Icons are bound only after shouldHide is final, because placeIcons reads it to choose
		// order and ids.
		placeIcons();
	}

	@Override
	protected void notifyCars() {
		appHeader.setThumbImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Before the launch screen has run, the login screen is pushed into the group instead.
		if (!RootTab.launchScreen) {
			Intent intent = new Intent(this.getApplicationContext(),
					SmartStartLogin.class);
			AppUtils.getAppUtilsObject().replaceActivity("SmartStart", 0,
					intent);
		} else {
			// A pending flag opens the motor club menu once; it is cleared at once so later
			// resumes don't repeat it.
			if (prefs.getBoolean("roaadsideassistance", false)) {
				Intent t = new Intent(this, MotorClubMenu.class);
				AppUtils.getAppUtilsObject().replaceActivity("motorClubMenu",
						0, t);
				SharedPreferences.Editor spe = prefs.edit();
				spe.putBoolean("roaadsideassistance", false);
				spe.commit();
			}
		}
		// Resuming always leaves scroll mode and re-attaches this activity as the page listener of
		// the current space view.
		shouldScroll = false;
		((DragableSpace) (findViewById(R.id.space))).setPageMove(this);

	}

	/**
	 * Launch Motor club on click
	 */
	private void launchMotorClub() {
		if (AppUtils.getAppUtilsObject().isUserRegisteredForMotorClub()) {
			Intent t = new Intent(this, MotorClubMenu.class);
			AppUtils.getAppUtilsObject().replaceActivity("motorClubMenu", 0, t);
		} else {
			Intent t = new Intent(this, MotorClubMain.class);
			AppUtils.getAppUtilsObject().replaceActivity("motorClubMain", 0, t);
		}
	}

	/**
	 * Handles only touches on rootLayout and always returns true, consuming them. ACTION_DOWN
	 * picks up the icon under the finger. ACTION_MOVE pages at screen edges and moves the floating
	 * copy. ACTION_UP swaps the two codes, saves them and redraws.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int viewId = view.getId();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		int postion;
		if (viewId == R.id.rootLayout) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int width = this.getWindowManager().getDefaultDisplay()
						.getWidth();
				int height = dragableSpace.getHeight();
				// A finger within 12 px of the right edge flips to the next page, unless this is
				// the last page. Each move event in that strip calls snapToScreen again.
				if (X > width - 12
						&& DragableSpace.mCurrentScreen < (dragableSpace
								.getChildCount() - 1)) {
					dragableSpace.snapToScreen(DragableSpace.mCurrentScreen + 1);
				}
				// The same 12 px rule on the left edge, stopping at page 0.
				if (X < 12 && DragableSpace.mCurrentScreen > 0) {
					dragableSpace.snapToScreen(DragableSpace.mCurrentScreen - 1);
				}
				if (image != null) {
					// Centres the copy on the finger but clamps it inside the area. With width 480
					// and a cell 160 wide, X=450 is past 400 and gets left padding 320, while
					// X=200 gets 120. Y is clamped the same way against the space's height.
					image.setPadding(
							(X > width - referenceMoreMenu.getWidth() / 2) ? width
									- referenceMoreMenu.getWidth()
									: X - referenceMoreMenu.getWidth() / 2,
							(Y > height - referenceMoreMenu.getHeight() / 2) ? height
									- referenceMoreMenu.getHeight()
									: Y - referenceMoreMenu.getHeight() / 2,
							0, 0);
					image.invalidate();
				} else {
					// When ACTION_DOWN did not create a floating copy, the first move retries the
					// pickup at the current point.
					postion = calculatePosition(X, Y);
					previousPosition = postion;
					// Points past the last bound icon, such as empty cells, start no drag.
					if (postion < morePageIcons.size()) {
						if (image == null)
							image = new ImageView(this);
						image.setImageBitmap(morePageIcons.get(postion)
								.getDrawingCache());
						image
								.setPadding(
										(X > width
												- ((NewMoreMenu) findViewById(R.id.moremenu1))
														.getWidth() / 2) ? width
												- ((NewMoreMenu) findViewById(R.id.moremenu1))
														.getWidth()
												: X
														- ((NewMoreMenu) findViewById(R.id.moremenu1))
																.getWidth() / 2,
										(Y > height
												- ((NewMoreMenu) findViewById(R.id.moremenu1))
														.getHeight() / 2) ? height
												- ((NewMoreMenu) findViewById(R.id.moremenu1))
														.getHeight()
												: Y
														- ((NewMoreMenu) findViewById(R.id.moremenu1))
																.getHeight() / 2,
										0, 0);
						rootFrameLayout.addView(image, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));

						// Hides the original cell's content, so only the floating copy is seen
						// moving.
						morePageIcons.get(postion).setMoreMenuVisiblity(
								View.INVISIBLE);
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				postion = calculatePosition(X, Y);
				previousPosition = postion;
				if (postion < morePageIcons.size()) {
					if (image == null)
						image = new ImageView(this);
					image.setImageBitmap(morePageIcons.get(postion)
							.getDrawingCache());
					image.setPadding(X - referenceMoreMenu.getWidth() / 2, Y
							- referenceMoreMenu.getHeight() / 2, 0, 0);
					rootFrameLayout.addView(image, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					morePageIcons.get(postion).setMoreMenuVisiblity(
							View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The swap happens only when both the drop cell and the start cell address bound
				// icons.
				int currentPosition = calculatePosition(X, Y);
				if (currentPosition < morePageIcons.size()
						&& previousPosition < morePageIcons.size()
						&& previousPosition > -1) {
					// The order is re-read from preferences, with the loaded field as fallback,
					// under the key matching the current layout.
					if (shouldHide) {
						SharedPreferences icons_order_pref = getSharedPreferences(
								"credentials", 0);
						iconsOrder = TextUtils.split(icons_order_pref
								.getString("international_icon_order",
										moreMenuInternationalPlan), ",");
					} else {
						SharedPreferences icons_order_pref = getSharedPreferences(
								"credentials", 0);
						iconsOrder = TextUtils.split(icons_order_pref
								.getString("non_international_icon_order",
										moreMenuNonInternationPlan), ",");
					}
					// The codes and the views are swapped at the same indexes. For example, order
					// "12,6,7" with a drag from 0 to 2 becomes "7,6,12".
					String temp = iconsOrder[previousPosition];
					iconsOrder[previousPosition] = iconsOrder[currentPosition];
					iconsOrder[currentPosition] = temp;
					NewMoreMenu newMoreMenuTemp;
					newMoreMenuTemp = morePageIcons.get(previousPosition);
					morePageIcons.set(previousPosition, morePageIcons
							.get(currentPosition));
					morePageIcons.set(currentPosition, newMoreMenuTemp);
					// The codes are joined with a trailing comma, which substring then cuts off.
					// For example, ["7","6","12"] gives "7,6,12," and then "7,6,12".
					String tempString = "";
					for (String icon : iconsOrder) {
						tempString += icon + ",";
					}
					SharedPreferences icons_order_pref = getSharedPreferences(
							"credentials", 0);
					SharedPreferences.Editor icons_order_pref_editor = icons_order_pref.edit();
					if (shouldHide) {
						icons_order_pref_editor.putString(
								"international_icon_order", tempString
										.substring(0, tempString.length() - 1));
					} else {
						icons_order_pref_editor.putString(
								"non_international_icon_order", tempString
										.substring(0, tempString.length() - 1));
					}
					icons_order_pref_editor.commit();
				}
				// placeIcons rebinds every cell from the stored order, which draws the swap. It
				// runs even when no swap happened, restoring the hidden original.
				placeIcons();

				shouldScroll = false;
				rootFrameLayout.removeView(image);
				image = null;
				break;
			}
		}
		return true;
	}

	/**
	 * To calculate the position of the menu icon when drag the icon from one
	 * position to another position
	 */
	private int calculatePosition(int cordinateX, int cordinateY) {
		// Columns are numbered 1 to 3 and rows 0 to 2, and each page adds 9. The final minus one
		// makes the result 0-based. With width 480, height 600 and page 1, X=200 gives column 2
		// and Y=450 gives row 2, so 2+6+9-1=16. A point exactly on a boundary, or at 0, falls to
		// the last branch. For example, X=160 gives column 3.
		int rowIndex = 1, colIndex = 1;
		if (cordinateX > 0 && cordinateX < dragableSpace.getWidth() / 3)
			colIndex = 1;
		else if (dragableSpace.getWidth() / 3 < cordinateX
				&& cordinateX < dragableSpace.getWidth() / 3 * 2)
			colIndex = 2;
		else
			colIndex = 3;
		if (cordinateY > 0 && cordinateY < dragableSpace.getHeight() / 3)
			rowIndex = 0;
		else if (dragableSpace.getHeight() / 3 < cordinateY
				&& cordinateY < dragableSpace.getHeight() / 3 * 2)
			rowIndex = 1;
		else
			rowIndex = 2;
		int position = colIndex + colCount * rowIndex + rowCount * colCount
				* DragableSpace.mCurrentScreen;

		return position - 1;
	}

	/**
	 * Enters edit mode. The tab bar is disabled so the user can't leave mid-edit, Save is shown,
	 * and each icon starts rocking.
	 */
	public boolean onLongClick(View v) {
		RootTab.tabHost.getTabWidget().setEnabled(false);
		saveButton.setVisibility(View.VISIBLE);
		shouldScroll = true;
		isAnimating = true;
		if (isAnimating) {
			for (int i = 0; i < morePageIcons.size(); i++) {
				if (i % 2 == 0)
					morePageIcons.get(i).startAnimation(leftAnimation);
				else
					morePageIcons.get(i).startAnimation(rightAnimation);
			}
		}
		return true;
	}

	@Override
	public void pageMoved(int page) {
		switch (page) {
		case 0:
			pageIndicator1.setBackgroundResource(R.drawable.whitedot);
			pageIndicator2.setBackgroundResource(R.drawable.greydot);
			pageIndicator3.setBackgroundResource(R.drawable.greydot);
			break;
		case 1:
			pageIndicator1.setBackgroundResource(R.drawable.greydot);
			pageIndicator2.setBackgroundResource(R.drawable.whitedot);
			pageIndicator3.setBackgroundResource(R.drawable.greydot);
			break;
		case 2:
			pageIndicator1.setBackgroundResource(R.drawable.greydot);
			pageIndicator2.setBackgroundResource(R.drawable.greydot);
			pageIndicator3.setBackgroundResource(R.drawable.whitedot);
			break;
		}
	}

	/**
	 * To arrange the menu icons based on the car's plan and the login state
	 */
	private void placeIcons() {
		SharedPreferences icons_order_prefs;
		int[] mThumbId;
		if (shouldHide) {
			AppUtils.writeLog("Inside place icon-8" + shouldHide);
			icons_order_prefs = getSharedPreferences("credentials",
					0);
			iconsOrder = TextUtils.split(icons_order_prefs.getString(
					"international_icon_order", moreMenuInternationalPlan), ",");
			// Demo users get the demo id array even in the international layout.
			if (TextUtils.isEmpty(HomeTab.sessionid)) {
				mThumbId = mDemoNonInternationalId;
			} else {
				mThumbId = mInternationalId;
			}
			pageIndicator1.setVisibility(View.VISIBLE);
			pageIndicator2.setVisibility(View.VISIBLE);
			findViewById(R.id.second_screen).setVisibility(View.VISIBLE);
		} else {
			icons_order_prefs = getSharedPreferences("credentials",
					0);
			iconsOrder = TextUtils.split(icons_order_prefs.getString(
					"non_international_icon_order", moreMenuNonInternationPlan),
					",");
			if (TextUtils.isEmpty(HomeTab.sessionid)) {
				mThumbId = mDemoNonInternationalId;
			} else {
				mThumbId = mNonInternationalId;
			}
			findViewById(R.id.second_screen).setVisibility(View.VISIBLE);
			pageIndicator1.setVisibility(View.VISIBLE);
			pageIndicator2.setVisibility(View.VISIBLE);
		}

		// Identity comparison of the arrays tells which of the three id sets was chosen.
		if (mThumbId == mNonInternationalId) {
			findViewById(R.id.moremenu10).setVisibility(View.VISIBLE);
			findViewById(R.id.moremenu11).setVisibility(View.VISIBLE);
			findViewById(R.id.moremenu12).setVisibility(View.VISIBLE);
			findViewById(R.id.moremenu13).setVisibility(View.VISIBLE);
			// In the logged-in non-international layout the 14th cell is kept hidden.
			findViewById(R.id.moremenu14).setVisibility(View.INVISIBLE);
		} else if (mThumbId == mInternationalId) {
			AppUtils.writeLog("IPlan in inter" + mThumbId);
			findViewById(R.id.moremenu10).setVisibility(View.VISIBLE);
		} else if (mThumbId == mDemoNonInternationalId) {
			findViewById(R.id.moremenu10).setVisibility(View.VISIBLE);
			findViewById(R.id.moremenu11).setVisibility(View.VISIBLE);
			// In the demo layout the 12th cell is kept hidden.
			findViewById(R.id.moremenu12).setVisibility(View.INVISIBLE);
		}

		int position = 0;
		// The list is rebuilt from scratch so its indexes match this binding.
		if (!morePageIcons.isEmpty()) {
			morePageIcons.clear();
		}
		// A non-numeric code, or an order shorter than the id array, throws here. The catch logs
		// it and binding stops at that cell; earlier cells keep their binding.
		try {
			for (int i : mThumbId) {
				NewMoreMenu moreIcon = (NewMoreMenu) findViewById(i);

				// A code with no case leaves the cell's earlier content but still adds it to
				// morePageIcons.
				switch (Integer.valueOf(iconsOrder[position++])) {
				case 12:
					moreIcon
							.setMoreImage(R.drawable.more_alert_control_selector);
					moreIcon.setMoreText("Alerts");
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					SharedPreferences alert_size = getSharedPreferences(
							"credentials", 0);
					// onPause resets alert_size to 0, so a count badge shows only until the tab is
					// next paused.
					int size = alert_size.getInt("alert_size", 0);
					if (size != 0) {
						AppUtils.writeLog("Inside more tab-alerts" + size);
						moreIcon.morebadgeView.setText(String.valueOf(size));
						moreIcon.morebadgeView.setVisibility(View.VISIBLE);
					} else
						moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										// Tapping clears the badge before opening the alerts
										// screen.
										moreIcon.morebadgeView
												.setVisibility(View.GONE);
										Intent parkingMeterIntent = new Intent(
												getApplicationContext(),
												AlertsTab.class);
										parkingMeterIntent.putExtra(
												"stringExtra", 0);
										AppUtils
												.getAppUtilsObject()
												.replaceActivity("Alerts", 0,
														parkingMeterIntent);
									}

								}
							});
					alert = moreIcon;

					break;
				case 2:
					moreIcon
							.setMoreImage(R.drawable.more_viper_motor_club_selector);
					// The label depends on which app build is running.
					if (AppConstants.appName.equals("SmartStart")
							|| AppConstants.appName.equals("Viper"))
						moreIcon.setMoreText("Viper Motor Club");
					else
						moreIcon.setMoreText("SmartStart Motor Club");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										// Demo users and users failing checkForField8 go through
										// launchMotorClub's registration check; the others go
										// straight to the club menu.
										if (TextUtils.isEmpty(HomeTab.sessionid)) {
											launchMotorClub();
										} else if (AppUtils
												.getAppUtilsObject()
												.checkForField8()) {
											Intent t = new Intent(MoreTab.this,
													MotorClubMenu.class);
											AppUtils.getAppUtilsObject()
													.replaceActivity(
															"motorClubMenu", 0,
															t);
										} else {
											launchMotorClub();
										}
									}
								}
							});
					viperMotorClub = moreIcon;
					break;
				case 3:
					moreIcon.setMoreImage(R.drawable.more_smart_park_selector);
					moreIcon.setMoreText("SmartPark");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										// Resets SmartPark's static location and route state so
										// the screen starts without a previous route.
										SmartPark.mCurrentLoction = null;
										SmartPark.mLatitude = 0;
										SmartPark.mLongitude = 0;
										Intent smartParkIntent = new Intent(
												getApplicationContext(),
												SmartPark.class);
										AppUtils.getAppUtilsObject()
												.replaceActivity("smartpark",
														0, smartParkIntent);
										if (null != SmartPark.mSavedGeoPoints) {
											SmartPark.mSavedGeoPoints.clear();
										}
										SmartPark.drewRoute = false;
										SmartPark.possibleAction = PossibleActionEnum.INVALID;
										SmartPark.destinationGeoPoint = null;
									}
								}
							});
					smartPark = moreIcon;
					break;
				case 4:
					moreIcon.setMoreImage(R.drawable.more_about_selector);
					moreIcon.setMoreText("About");
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent parkingMeterIntent = new Intent(
												getApplicationContext(),
												About.class);
										AppUtils.getAppUtilsObject()
												.replaceActivity("about", 0,
														parkingMeterIntent);
									}
								}
							});
					about = moreIcon;
					break;
				case 5:
					moreIcon.setMoreImage(R.drawable.more_help_selector);
					moreIcon.setMoreText("Help");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Help needs network; it opens DealerBuy with an empty
									// "dealerbuy" extra as its own activity rather than inside the
									// group. Offline, dialog 0 shows the offline message.
									if (!isAnimating) {
										if (AppUtils
												.checkNetworkStatus(MoreTab.this)) {
											Intent web = new Intent(
													MoreTab.this,
													DealerBuy.class);
											web.putExtra("dealerbuy", "");
											startActivity(web);
										} else {
											sDialogMessage = getString(R.string.offline_message);
											showDialog(0);
										}
									}
								}
							});
					help = moreIcon;
					break;
				case 6:
					moreIcon.setMoreImage(R.drawable.more_settings_selector);
					moreIcon.setMoreText("Settings");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent parkingMeterIntent = new Intent(
												getApplicationContext(),
												SettingsNew.class);
										AppUtils.getAppUtilsObject()
												.replaceActivity("settings", 0,
														parkingMeterIntent);
									}
								}
							});
					settings = moreIcon;
					break;

				case 7:
					moreIcon
							.setMoreImage(R.drawable.more_smartschedule_selector);
					moreIcon.setMoreText("SmartSchedule");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent smartScheduleIntent = new Intent(
												getApplicationContext(),
												SmartScheduling.class);

										AppUtils
												.getAppUtilsObject()
												.replaceActivity(
														"smartscheduling", 0,
														smartScheduleIntent);
									}
								}
							});
					smartSchedule = moreIcon;
					break;

				case 8:
					moreIcon
							.setMoreImage(R.drawable.more_find_a_dealer_selector);
					moreIcon.setMoreText("Find a Dealer");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										if (AppUtils
												.checkNetworkStatus(MoreTab.this)) {
											AppUtils
													.getAppUtilsObject()
													.howToBuy(
															MoreTab.this,
															getString(R.string.find_a_dealer));
										} else {
											sDialogMessage = getString(R.string.offline_message);
											showDialog(0);
										}

									}
								}
							});
					// Hidden in the international layout; code 1 below follows the same rule.
					if (shouldHide) {
						moreIcon.setVisibility(View.GONE);
					} else {
						moreIcon.setVisibility(View.VISIBLE);
					}
					findDealer = moreIcon;
					break;
				case 13:
					moreIcon.setMoreImage(R.drawable.more_reader_selector);
					moreIcon.setMoreText("Code Reader");
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent qrIntent = new Intent(
												"com.library.directed.android.newreader.SCAN");
										qrIntent.putExtra("SCAN_MODE",
												"SCAN_MODE");
										// The scan is started from the parent activity with
										// request code 0, the code that onActivityResult treats as
										// a scan result.
										getParent().startActivityForResult(
												qrIntent, 0);
									}
								}
							});
					qrReader = moreIcon;
					break;
				case 14:
					moreIcon.setMoreImage(R.drawable.myaccount_selector);
					moreIcon.setMoreText("My Account");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										// With no stored portal URL, the account fetch is started.
										// It saves the URL in onPostExecute, which then opens the
										// page or tells of the failure.
										if (TextUtils.isEmpty(getSharedPrefValue(
												"webportalUrl",
												dataTypes.StringValue)
												.toString())) {
											// A new task is made on each tap, because an AsyncTask
											// instance can be executed only once.
											mPlanPurchaseDetails = new PlanPurchaseDetails();
											mPlanPurchaseDetails
													.execute(new Void[0]);
											return;
										}
										String url = getSharedPrefValue(
												"webportalUrl",
												dataTypes.StringValue)
												.toString();
										// Checked again after reading the same preference; an
										// empty value shows the generic error dialog.
										if (!TextUtils.isEmpty(url)) {
											Intent web = new Intent(
													MoreTab.this,
													DealerBuy.class);
											web.putExtra("fromactivity",
													getString(R.string.more_tab));
											web.putExtra("dealerbuy", url);
											startActivity(web);
										} else {
											sDialogMessage = getString(R.string.default_bad_error_code);
											showDialog(0);
										}
									}
								}
							});
					myAccount = moreIcon;
					break;
				case 9:
					moreIcon.setMoreImage(R.drawable.more_tell_a_friend_selector);
					moreIcon.setMoreText("Tell a Friend");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										showDialog(3);
									}
								}
							});
					tellFriend = moreIcon;
					break;
				case 11:

					moreIcon
							.setMoreImage(R.drawable.more_parking_meter_selector);
					moreIcon.setMoreText("Parking Meter");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.setDrawingCacheEnabled(true);

					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent parkingMeterIntent = new Intent(
												getApplicationContext(),
												ParkingMeter.class);
										AppUtils.getAppUtilsObject()
												.replaceActivity(
														"parkingMeter", 0,
														parkingMeterIntent);
									}
								}
							});
					parkingMeter = moreIcon;
					break;

				case 10:
					moreIcon.setMoreImage(R.drawable.refer_a_friend_selector);
					moreIcon.setMoreText("Refer a Friend");
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent aboutIntent = new Intent(
												getApplicationContext(),
												ReferFriend.class);
										// "fromactivity" set to "More" tells ReferFriend where it
										// was opened from.
										aboutIntent.putExtra("fromactivity",
												"More");
										AppUtils.getAppUtilsObject()
												.replaceActivity(
														"referafriend", 0,
														aboutIntent);
									}
								}
							});
					referaFriend = moreIcon;
					break;
				case 1:
					moreIcon
							.setMoreImage(R.drawable.more_home_control_selector);
					moreIcon.setMoreText("Home Control");
					moreIcon.setDrawingCacheEnabled(false);
					moreIcon.setDrawingCacheEnabled(true);
					moreIcon.setMoreMenuVisiblity(View.VISIBLE);
					moreIcon.morebadgeView.setVisibility(View.GONE);
					moreIcon.moreImageView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (!isAnimating) {
										Intent parkingMeterIntent = new Intent(
												getApplicationContext(),
												HomeAlarm.class);
										AppUtils.getAppUtilsObject()
												.replaceActivity("homeAlarm", 0,
														parkingMeterIntent);
									}
								}
							});
					if (shouldHide) {
						moreIcon.setVisibility(View.GONE);
					} else {
						moreIcon.setVisibility(View.VISIBLE);
					}
					homeButton = moreIcon;
					break;

				}
				// Every bound cell is added in id-array order, keeping list index equal to grid
				// position.
				morePageIcons.add(moreIcon);
				// A long press on any icon image enters edit mode through onLongClick.
				moreIcon.moreImageView.setOnLongClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// Ends edit mode first, so the tab bar is never left disabled, then resets the alert badge
		// count.
		AppUtils.writeLog("on pause in more tab");
		stopAnimationIfAnimating();
		SharedPreferences alert_size = getSharedPreferences(
				"credentials", 0);
		SharedPreferences.Editor editor = alert_size.edit();
		editor.putInt("alert_size", 0);
		editor.commit();
		super.onPause();
	}

	/**
	 * Does nothing unless Save is visible. Otherwise it re-enables the tab bar, hides Save, clears
	 * both flags and stops every icon's animation.
	 */
	private void stopAnimationIfAnimating() {
		if (saveButton.getVisibility() == View.VISIBLE) {
			RootTab.tabHost.getTabWidget().setEnabled(true);
			saveButton.setVisibility(View.INVISIBLE);
			isAnimating = false;
			shouldScroll = false;
			for (int i = 0; i < morePageIcons.size(); i++) {
				morePageIcons.get(i).clearAnimation();
			}
		}
	}

	/**
	 * Get the payment details asynchronially
	 */
	private class PlanPurchaseDetails extends
			AsyncTask<Void, PlanPurchase, PlanPurchase> {

		@Override
		protected PlanPurchase doInBackground(Void... params) {
			PlanPurchase errorResponse = ServerCommunication.getInstance()
					.getAccountService();
			return errorResponse;
		}

		@Override
		protected void onPostExecute(PlanPurchase result) {
			super.onPostExecute(result);
			if (result != null
					&& !TextUtils.isEmpty(result.webportalurl)) {
				writeSharedPrefValue("webportalUrl",
						result.webportalurl + "?SessionID="
								+ HomeTab.sessionid + "&email="
								+ String.valueOf(getSharedPrefValue("username",
										dataTypes.StringValue)),
						dataTypes.StringValue);
				// The repeated tap is ignored if edit mode started in the meantime, because the
				// handler checks isAnimating.
				myAccount.moreImageView.performClick();
			} else {
				sDialogMessage = getString(R.string.default_bad_error_code);
				showDialog(0);
			}

		}
	}

	/**
	 * Reloads the menu views
	 */
	public void customOnResume() {
		// Rebuilding re-reads the login state, the stored orders and the car plans, so the layout
		// matches the current session.
		loadViews();
	}
}
