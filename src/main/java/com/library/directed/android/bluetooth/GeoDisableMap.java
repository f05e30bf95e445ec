/*
 * Shows a map with one draggable marker and a blue circle outline at a chosen point, and saves
 * that point with its address as a geofence location through Helper once the user confirms from
 * the marker's info window. onResume picks the starting point: first the static
 * chosenAddressPoint, then locateData, then the intent's latitude/longitude, and otherwise a
 * device location lookup. The search text (positionPin), the "getGeoPointFromMap" receiver, the
 * two location callbacks and the locate task each redraw the same way. They replace the single
 * "carlocation" entry in models, install a MapBallonViewAdapter, build a SitesOverlay and center
 * the camera at zoom 13. These paths share latitude, longitude, geoPoint and sitesOverlay.
 */
package com.library.directed.android.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.library.directed.android.CarTab;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.modelclass.ResetViewsVisibility;
import com.library.directed.android.track.HotSpotSmartFenceAsyncTask;
import com.library.directed.android.track.MapWrapperLayout;
import com.library.directed.android.track.PreviousHistory;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.GeoTagAsync;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MyLocation;
import com.library.directed.android.utils.OnInfoWindowElemTouchListener;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ViperMapActivity;

import java.util.ArrayList;
import java.util.HashMap;

//@formatter:off
/**
 * <h3>
 * GeoFence Disable Map</h3>
 * <p>
 * This class is used to display the positioning of Vehicle on the map and allow
 * the user to add a Location Disable GeoFence.
 * 
 */

@SuppressLint("UseValueOf")
public class GeoDisableMap extends ViperMapActivity implements View.OnClickListener,
		GoogleMap.OnMarkerDragListener {

	public static MarkerOptions inDrag = null;
	public ImageView infoIcon;
	public GoogleMap map = null;

	/**
	 * Boxed so that null means no point is known yet; onResume draws only when at least one of
	 * them is set.
	 */
	public Double latitude = null, longitude = null;
	private LatLng geoPoint = null;
	public SitesOverlay sitesOverlay;
	public TextView title, snippet;
	public static boolean isEqualAddress = true;

	public boolean mProcessBackEvent = true;
	/**
	 * True shows the map menu in onPrepareOptionsMenu; false, set while the history list is shown,
	 * swaps it for the single clear item.
	 */
	public boolean menuOption = false;

	private SetGeoPKE setGeoPKE;

	/**
	 * Static last fix from MyLocation; while it is non-null, onResume does not start another
	 * location lookup.
	 */
	public static Location mCurrentLoction;

	private View popup;
	/**
	 * Every drawing path stores under the one key "carlocation", so the map holds a single model
	 * and addMarkers adds one marker per call.
	 */
	private HashMap<String, MapModel> models = new HashMap<String, MapModel>();
	private MyLocation myLocation;
	/**
	 * Circle radius in meters passed to every SitesOverlay; set to 20 in onCreate and again on
	 * each resume.
	 */
	private float CIRCLERADIUS;


	EditText searchEditText;
	private RelativeLayout mSearchEditFrame;
	private GPSLocateAsyncTask gpsLocateAsyncTask;
	private String deviceId;
	private String vehicleName;
	private String geoFence;
	private String assetId;
	public AppHeader appHeader;
	LocateHistoryData locateData;
	PreviousHistory mPreviousHistory;
	private GetChosenAddress getChosenAddress;
	/**
	 * Static, so it outlives this instance; GetAddress sets it, onResume gives it first priority,
	 * and CountDownTimer.onFinish clears it.
	 */
	public static LatLng chosenAddressPoint;
	/**
	 * Last looked-up address; positionOverlay reuses it when told not to look the address up
	 * again.
	 */
	private String address = "";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_fence_map);
		menuOption = true;
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("getGeoPointFromMap");
		getChosenAddress = new GetChosenAddress();
		// The receiver is unregistered in onPause when finishing, or in onDestroy; nulling the
		// field there keeps it from being unregistered twice.
		registerReceiver(getChosenAddress, intentFilter);
		deviceId = getIntent().getStringExtra("deviceId");
		vehicleName = getIntent().getStringExtra("carName");
		assetId = getIntent().getStringExtra("assetId");
		geoFence = getIntent().getStringExtra("geowhich");
		// Both extras must be present; Double.valueOf throws NumberFormatException if either is
		// not a number.
		if ((getIntent().getStringExtra("latitude") != null)
				&& (getIntent().getStringExtra("longitude") != null)) {
			latitude = Double
					.valueOf(getIntent().getStringExtra("latitude"));
			longitude = Double.valueOf(getIntent()
					.getStringExtra("longitude"));

		}
		findViewById(R.id.car).setVisibility(View.GONE);
		appHeader.setBackgroundResource(R.drawable.header_tab);
		appHeader.setHeaderText(getString(R.string.geo_disable));
		CIRCLERADIUS = 20;
	}
	/**
	 * Handling key press action.
	 * 
	 * @param event
	 *            for key action.
	 * @return TRUE for Back and Enter, otherwise the default dispatch result.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Enter and Back are handled here; every other key goes to the normal dispatch.
		if ((event.getKeyCode() != KeyEvent.KEYCODE_ENTER)
				&& (event.getKeyCode() != KeyEvent.KEYCODE_BACK)) {
			return super.dispatchKeyEvent(event);
		}
		// The down event is consumed so the action below runs once, on key up.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			// Enter geocodes the search text in the background, as the search icon does.
			new positionPin(searchEditText.getText().toString()).execute();

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back moves back inside the activity group instead of finishing this activity.
			CarTabActivityGroup.carTabActivityGroup.back();
		}
		return true;

	}
	/**
	 * Adds one draggable marker per model without clearing the map, then opens its info window so
	 * the confirm icon is on screen.
	 */
	private void addMarkers(GoogleMap map) {

		for (MapModel m : models.values()) {

			// google map markers
			LatLng carLatLng = new LatLng(m.getLatitude(), m.getLongitude());
			Marker carMarker = map.addMarker(new MarkerOptions()
					.position(carLatLng).title(m.getTitle())
					.snippet(m.getSnippet()).icon(m.getDrawable())
					.draggable(true));
			carMarker.showInfoWindow();

		}
	}

	/**
	 * This method returns the map zoom level matching the given radius, one
	 * level lower when the units preference is miles.
	 * 
	 * @param radius
	 *            radius
	 */
	public int getKiloMeterZoomLevel(String radius) {

		// Only seven exact radii have a level; any other value leaves -1, which becomes -2 under
		// mph. Example: "1" gives 15, or 14 when the units preference is "mph".
		boolean flag = false;
		int rvalue = -1;

		// Throws NumberFormatException if the text is not a number.
		Float radiusfloat = new Float(radius);

		// The boxed Float is unboxed, so each test is an exact float comparison.
		if (radiusfloat == 0.25f)
			rvalue = 17;
		if (radiusfloat == 0.5f)
			rvalue = 16;
		if (radiusfloat == 1.0f)
			rvalue = 15;
		if (radiusfloat == 2.0f)
			rvalue = 14;
		if (radiusfloat == 5.0f)
			rvalue = 13;
		if (radiusfloat == 10f)
			rvalue = 12;
		if (radiusfloat == 25f)
			rvalue = 10;

		if (AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")) {
			flag = true;
		}

		if (flag) {
			rvalue = rvalue - 1;
		}

		return rvalue;
	}

	/**
	 * Multiplies by meters per mile under "mph", otherwise by 1000. Example: "2" gives 3218.688 in
	 * miles mode and 2000 in km mode.
	 */
	public float converToMeter(String radius) {
		boolean flag = false;
		float rvalue = -1;

		Float radiusfloat = new Float(radius);
		if (AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")) {
			flag = true;
		}

		// setting all conversion factors
		if (flag) {
			rvalue = (float) (radiusfloat * 1609.344);
		} else {
			rvalue = (radiusfloat * 1000);
		}

		return rvalue;
	}

	/**
	 * Place an overlay to a particular postion based on latitude and longitude
	 * given
	 * 
	 * @param latitude
	 *            -> Lat corresponding to a particular position
	 * @param longitude
	 *            -> long corresponding to a particular position
	 * @param findAddress
	 */

	private void positionOverlay(double latitude, double longitude,
			boolean findAddress) {
		BitmapDescriptor bicon = BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(
						ViperApplication.sAppContext.getResources(),
						R.drawable.marker));

		String carName = "GeoFence";

		// With findAddress, the address is looked up twice: once in the background by GetAddress,
		// which also broadcasts and sets chosenAddressPoint, and once synchronously below for the
		// snippet. Without it, locateData must be non-null; onResume passes false only in its
		// locateData branch.
		if (findAddress) {
			new GetAddress(new LatLng(latitude, longitude)).execute();
		} else {
			address = locateData.address;
		}
		MapModel m = new MapModel(
				ViperApplication.sAppContext,
				latitude,
				longitude,
				carName,
				findAddress ? getAddressFromLatLng(new LatLng(latitude,
						longitude)) : address, bicon);
		// Replaces any earlier model, so the adapter and addMarkers see only this point.
		models.put("carlocation", m);
		map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),
				models));
		addMarkers(map);
		// The camera centers first and then animates to zoom 13, which every drawing path uses.
		CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(
				latitude, longitude));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
		map.moveCamera(center);
		map.animateCamera(zoom);

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// The fragment and wrapper are looked up on every resume; when getMap returns null, the
		// search frame is hidden and nothing is drawn.
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fence_fragment);
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout_smart);

		map = mapFragment.getMap();
		if (map != null) {
			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.VISIBLE);

			// The wrapper gets the map and a 59 dp offset converted to pixels by getPixelsFromDp.
			mapWrapperLayout.init(map, getPixelsFromDp(this, 59));

			map.getUiSettings().setMyLocationButtonEnabled(false);

			try {
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}

			CIRCLERADIUS = 20;
			map.setOnMarkerDragListener(this);
			boolean isFindAddress = false;

			// A broadcast-chosen point wins and needs an address lookup. A located car with
			// coordinates reuses its stored address. Without coordinates, an asynchronous geotag
			// lookup draws later. Otherwise the intent coordinates from onCreate, if any, are used
			// with a fresh lookup.
			if (chosenAddressPoint != null) {
				latitude = chosenAddressPoint.latitude;
				longitude = chosenAddressPoint.longitude;
				isFindAddress = true;
			} else if (locateData != null) {
				if (!TextUtils.isEmpty(locateData.latitude)) {
					latitude = Double.valueOf(locateData.latitude);
					longitude = Double.valueOf(locateData.longitude);
				} else {
					GetGeoLocation geo = new GetGeoLocation(GeoDisableMap.this);
					geo.execute();
				}
			} else {
				isFindAddress = true;
			}

			// Either coordinate being non-null is enough to draw; when neither is set, a device
			// location lookup starts instead.
			if ((latitude != null) || (longitude != null)) {

				// Clears earlier markers and polylines before the new circle and marker are added.
				map.clear();
				geoPoint = getPoint(latitude, longitude);
				sitesOverlay = new SitesOverlay(geoPoint, map, CIRCLERADIUS);

				positionOverlay(latitude, longitude, isFindAddress);
				CameraUpdate center = CameraUpdateFactory.newLatLng(geoPoint);
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
				map.moveCamera(center);
				map.animateCamera(zoom);

			} else {
				// A cached fix skips the lookup. Otherwise any pending lookup is cancelled, and a
				// progress bar shows until locationResult hides it.
				if (mCurrentLoction == null) {
					if (myLocation != null) {
						myLocation.cancelOperation();
					}
					((ProgressBar) findViewById(R.id.retreivingLocation))
							.setVisibility(View.VISIBLE);
					myLocation = new MyLocation();
					myLocation.getLocation(ViperApplication.sAppContext,
							locationResult);
				}

			}
		} else {
			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.GONE);
		}
		searchEditText = (EditText) findViewById(R.id.searchText);
		((ImageView) findViewById(R.id.previousHistory))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.search_app_icon))
				.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// History hides the map and search frame and lists earlier entries; the onReset callback
		// brings both back.
		if (v.getId() == R.id.previousHistory) {
			// Switches the options menu to the clear item while the list is shown.
			menuOption = false;
			mapFragment.getView().setVisibility(View.GONE);
			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.GONE);
			appHeader.changeHeaderBackground(this, R.drawable.header_tab);
			appHeader.setHeaderText(getString(R.string.geo_disable));
			ListView displayEq = (ListView) findViewById(R.id.ListView01);
			mPreviousHistory = new PreviousHistory(GeoDisableMap.this, displayEq,
					new ResetViewsVisibility() {

						@Override
						public void onReset() {
							mapFragment.getView().setVisibility(View.VISIBLE);
							mSearchEditFrame.setVisibility(View.VISIBLE);
							appHeader.changeHeaderBackground(GeoDisableMap.this,
									R.drawable.header_tab);
							appHeader.setHeaderText(getString(R.string.geo_disable));
						}
					});
			mPreviousHistory.showHistery();
		} else if (v.getId() == R.id.search_app_icon) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			new positionPin(searchEditText.getText().toString()).execute();

		}
	}
	private void displayDialogue() {
		// The dialog is built on the parent activity, as SetGeoPKE's progress dialog is.
		AlertDialog ad = new AlertDialog.Builder(GeoDisableMap.this.getParent())
				.setMessage("Can't determine your location")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				}).create();
		ad.show();
	}

	@Override
	public void doAction(String data) {
		// "0" empties the history list and deletes smart fence records on a worker thread. "2"
		// opens ParseResponse. Any other value, null included, locks the tabs for two seconds and
		// then goes back.
		if (data != null && data.equals("0")) {
			// Relies on mPreviousHistory having been created by the history button.
			if (mPreviousHistory.locateHistoryAdapter != null) {
				mPreviousHistory.locateHistoryData.clear();
				mPreviousHistory.locateHistoryAdapter.notifyDataSetChanged();
				Thread del = new Thread(new Runnable() {

					@Override
					public void run() {
						TrackDatabase.getInstance(GeoDisableMap.this)
								.deleteSmartFence();

					}
				});
				del.start();

			}
		} else if (data != null && data.equals("2")) {
			Intent responeIntent = new Intent(GeoDisableMap.this,
					ParseResponse.class);
			startActivity(responeIntent);

		} else {
			RootTab.tabHost.getTabWidget().setEnabled(false);
			new CountDownTimer(2000, 1000).start();
		}
	}

	@Override
	protected void setUpView() {
	}

	/**
	 * Shares the simple name of android.os.CountDownTimer, so new CountDownTimer in doAction
	 * builds this subclass.
	 */
	private class CountDownTimer extends android.os.CountDownTimer {
		public CountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * After two seconds, re-enables the tabs, leaves the screen and clears chosenAddressPoint,
		 * so a later visit does not reopen on the old point.
		 */
		@Override
		public void onFinish() {
			RootTab.tabHost.getTabWidget().setEnabled(true);
			CarTabActivityGroup.carTabActivityGroup.back();
			chosenAddressPoint = null;

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void onPause() {

		// Running tasks are cancelled with interruption; a cancelled AsyncTask skips
		// onPostExecute, so it does not redraw after the pause.
		if ((gpsLocateAsyncTask != null)
				&& (gpsLocateAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
			gpsLocateAsyncTask.cancel(true);
			gpsLocateAsyncTask = null;
		}
		if ((setGeoPKE != null)
				&& (setGeoPKE.getStatus() == AsyncTask.Status.RUNNING)) {
			setGeoPKE.cancel(true);
			setGeoPKE = null;
		}
		// The receiver is dropped here only when the activity is finishing, so it keeps receiving
		// while merely paused.
		if (isFinishing()) {
			if (getChosenAddress != null) {
				unregisterReceiver(getChosenAddress);
				getChosenAddress = null;
			}
		}

		TabHost.drewTrackPage = true;
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		if (getChosenAddress != null) {
			unregisterReceiver(getChosenAddress);
			getChosenAddress = null;
		}
		super.onDestroy();
	}

	/**
	 * Views and the map are touched only inside runOnUiThread; a null location hides the progress
	 * bar and leaves the map as it was.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			mCurrentLoction = location;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ProgressBar) findViewById(R.id.retreivingLocation))
							.setVisibility(View.GONE);
					if (mCurrentLoction != null) {
						latitude = mCurrentLoction.getLatitude();
						longitude = mCurrentLoction.getLongitude();
						geoPoint = getPoint(latitude, longitude);
						sitesOverlay = new SitesOverlay(geoPoint, map,
								CIRCLERADIUS);
						positionOverlay(latitude, longitude, true);
						CameraUpdate center = CameraUpdateFactory
								.newLatLng(geoPoint);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
						map.moveCamera(center);
						map.animateCamera(zoom);
					}
				}
			});
		}
	};

	public class GetChosenAddress extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Expects the "address" extra as "lat,lng", e.g. "12.5,77.6"; a non-numeric part is
			// caught and printed, and nothing is drawn.
			if (intent.getAction().equals("getGeoPointFromMap")) {
				String geoPointSelected = intent.getStringExtra("address");
				try {
					if (!TextUtils.isEmpty(geoPointSelected)) {
						LatLng point = getPoint(
								Double.valueOf(geoPointSelected.split(",")[0]),
								Double.valueOf(geoPointSelected.split(",")[1]));

						latitude = point.latitude;
						longitude = point.longitude;
						BitmapDescriptor bicon = BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										ViperApplication.sAppContext.getResources(),
										R.drawable.marker));

						String carName = "GeoFence";

						MapModel m = new MapModel(
								ViperApplication.sAppContext,
								point.latitude,
								point.longitude,
								carName,
								getAddressFromLatLng(new LatLng(point.latitude,
										point.longitude)), bicon);
						models.put("carlocation", m);
						map.setInfoWindowAdapter(new MapBallonViewAdapter(
								getLayoutInflater(), models));
						sitesOverlay = new SitesOverlay(point, map,
								CIRCLERADIUS);
						addMarkers(map);
						CameraUpdate center = CameraUpdateFactory
								.newLatLng(point);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
						map.moveCamera(center);
						map.animateCamera(zoom);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This overlay is used to draw a circle over the postion specified by the
	 * lat &amp; long.
	 * 
	 */
	public class SitesOverlay {
		/**
		 * Mean Earth radius in kilometers, matching radius / 1000 in drawCircle.
		 */
		private static final double EARTH_MEAN_RADIUS = 6371.0D;
		private LatLng latLng;
		private double radius = 10000.0; // in meters
		private float strokeWidth = 2;
		private GoogleMap map;

		/**
		 * Drawing starts in the constructor, so each new overlay adds its own polylines at once.
		 */
		public SitesOverlay(LatLng gp, GoogleMap mapview, double dRad) {
			super();
			latLng = gp;
			map = mapview;
			radius = dRad;
			drawCircle();
		}

		/**
		 * Moves the circle; only the polylines this instance drew are removed first.
		 */
		public void redraw(LatLng gp) {
			latLng = gp;
			drawCircle();
		}

		/**
		 * Lines drawn by this instance, kept so drawCircle can remove them before drawing again.
		 */
		ArrayList<Polyline> polylines = new ArrayList<Polyline>();
		private PolylineOptions options;

		/**
		 * For each bearing from 1 to 360 degrees, computes the point that lies radius meters away
		 * on a sphere. Example: 20 m gives an angular distance of 20 / 1000 / 6371 ≈ 3.14e-6
		 * radians.
		 */
		private void drawCircle() {
			for (Polyline polyline : polylines) {
				polyline.remove();
			}
			double d2r = Math.PI / 180;
			double r2d = 180 / Math.PI;

			double dlat1rad = latLng.latitude * d2r;
			double dlong1rad = latLng.longitude * d2r;

			// Angular distance in radians: meters to kilometers, divided by the Earth radius.
			double dphi = radius / 1000 / EARTH_MEAN_RADIUS;
			double dphi2 = Math.sin(dphi);
			double dphi3 = Math.cos(dlat1rad);

			options = new PolylineOptions();

			// one point per degree of bearing, flushed as a polyline every 5 points
			for (int idir = 1; idir <= 360; idir = idir + 1) {
				double dbear_rad = idir * d2r;
				// Destination latitude from the start latitude, angular distance and bearing.
				double dy = Math
						.asin(Math.sin(dlat1rad) * Math.cos(dphi) + dphi3
								* dphi2 * Math.cos(dbear_rad));
				// Destination longitude offset via atan2, using the new latitude dy.
				double dx = dlong1rad
						+ Math.atan2(Math.sin(dbear_rad) * dphi2 * dphi3,
								Math.cos(dphi) - Math.sin(dlat1rad)
										* Math.sin(dy));

				LatLng gp2 = new LatLng(dy * r2d, dx * r2d);
				options.add(gp2);
				// Every 5 points become a separate polyline: 72 dashes, with no segment joining
				// one dash's last point to the next dash's first.
				if ((idir % 5) == 0) {
					polylines.add(map.addPolyline(options.color(Color.BLUE)
							.width(strokeWidth)));
					options = new PolylineOptions();
				}
			}
		}
	}

	@Override
	protected void loggedOut() {
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}
	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The clear item has no id, so onOptionsItemSelected matches it by title.
		if (!menuOption) {
			menu.clear();
			menu.add(getString(R.string.clear)).setIcon(R.drawable.clear);
		} else {
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.map_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.map) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (item.getItemId() == R.id.hybrid) {
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (item.getTitle().equals(getString(R.string.clear))) {
			sDialogMessage = getString(R.string.alert_clear_dialog);
			showDialog(33);

		}
		return true;
	}

	/**
	 * 
	 * This method converts a value in dp to pixels using the display density.
	 * 
	 */
	public static int getPixelsFromDp(GeoDisableMap geoDisableMap, float dp) {
		// Rounds to the nearest pixel. Example: 59 dp at density 1.5 gives (int)(88.5 + 0.5) = 89.
		final float scale = geoDisableMap.getResources()
				.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	public class GetGeoLocation extends GeoTagAsync {
		public GetGeoLocation(Context context) {
			super(context);
		}
		/**
		 * A null result draws nothing. Otherwise the circle and marker go at the found point with
		 * a fresh address lookup, and any exception is printed.
		 */
		@Override
		protected void onPostExecute(Location result) {
			if (result != null) {
				try {
					latitude = result.getLatitude();
					longitude = result.getLongitude();
					LatLng g = new LatLng(latitude, longitude);

					sitesOverlay = new SitesOverlay(g, map, CIRCLERADIUS);
					positionOverlay(latitude, longitude, true);
					isEqualAddress = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	class GPSLocateAsyncTask extends LocateCarAsyncTask {
		public GPSLocateAsyncTask(String deviceId, String vehicleName,
				LocateHistoryData locateData) {
			super(deviceId, vehicleName, locateData);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a finished, uncancelled task with a latitude draws. The result becomes
			// locateData and is saved for the device before the marker is rebuilt.
			if (!isCancelled()) {
				if ((locateDataAsync != null)
						&& (locateDataAsync.latitude != null)) {
					locateData = locateDataAsync;
					TrackDatabase trackDatabase = TrackDatabase
							.getInstance(ViperApplication.sAppContext);
					trackDatabase.saveLocatedPosition(deviceId,
							locateDataAsync);
					LatLng locateGeoPoint = new LatLng(
							Double.parseDouble(locateDataAsync.latitude),
							Double.parseDouble(locateDataAsync.longitude));

					BitmapDescriptor bicon = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									ViperApplication.sAppContext
											.getResources(),
									R.drawable.marker));

					String carName = "GeoFence";

					MapModel m = new MapModel(ViperApplication.sAppContext,
							locateGeoPoint.latitude, locateGeoPoint.longitude,
							carName, getAddressFromLatLng(locateGeoPoint),
							bicon);
					models.put("carlocation", m);
					map.setInfoWindowAdapter(new MapBallonViewAdapter(
							getLayoutInflater(), models));
					sitesOverlay = new SitesOverlay(locateGeoPoint, map,
							CIRCLERADIUS);

					addMarkers(map);
					CameraUpdate center = CameraUpdateFactory
							.newLatLng(locateGeoPoint);
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
					map.moveCamera(center);
					map.animateCamera(zoom);
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Geocodes a place name in the background and, on success, clears the map and redraws marker
	 * and circle there.
	 */
	public class positionPin extends AsyncTask<Void, Void, LatLng> {
		String mLocationName;

		public positionPin(String src) {
			mLocationName = src;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected LatLng doInBackground(Void... params) {
			return getLatLng(mLocationName);
		}
		@Override
		protected void onPostExecute(LatLng result) {
			// A null geocode result leaves the map untouched.
			if (result != null) {
				map.clear();

				String carName = "GeoFence";

				BitmapDescriptor bicon = BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								ViperApplication.sAppContext.getResources(),
								R.drawable.marker));

				MapModel m = new MapModel(ViperApplication.sAppContext,
						result.latitude, result.longitude, carName,
						getAddressFromLatLng(new LatLng(result.latitude,
								result.longitude)), bicon);
				models.put("carlocation", m);
				map.setInfoWindowAdapter(new MapBallonViewAdapter(
						getLayoutInflater(), models));
				sitesOverlay = new SitesOverlay(result, map, CIRCLERADIUS);

				addMarkers(map);
				CameraUpdate center = CameraUpdateFactory
						.newLatLng(new LatLng(result.latitude, result.longitude));
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(13f);
				map.moveCamera(center);
				map.animateCamera(zoom);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Returning null from getInfoWindow keeps the default frame, filled by getInfoContents.
	 */
	public class MapBallonViewAdapter implements GoogleMap.InfoWindowAdapter {
		LayoutInflater inflater = null;
		HashMap<String, MapModel> models = null;

		public MapBallonViewAdapter(LayoutInflater inflater,
				HashMap<String, MapModel> models) {
			this.inflater = inflater;
			this.models = models;
		}

		@Override
		public View getInfoContents(final Marker marker) {

			// A new view is inflated for each display, and title and snippet are kept in activity
			// fields so onMarkerDragEnd can update the shown address.
			popup = inflater.inflate(R.layout.history_overlay, null);
			title = ((TextView) popup.findViewById(R.id.vehicle_name));
			snippet = (TextView) popup.findViewById(R.id.vehicle_location);

			infoIcon = (ImageView) popup.findViewById(R.id.info);

			infoIcon.setBackgroundResource(R.drawable.set_button_selector);

			title.setText(marker.getTitle());
			snippet.setText(marker.getSnippet());
			// The info icon's touches go through OnInfoWindowElemTouchListener with the marker,
			// which calls onClickConfirmed.
			infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(
					infoIcon, marker) {
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					menuOption = true;
					AppUtils.getAppUtilsObject().showConfirmation = false;

					// Saving needs a drawn circle; without one, the "Can't determine your
					// location" dialog is shown instead.
					if (GeoDisableMap.this.sitesOverlay != null) {
						// Saves the marker's current position together with the address text the
						// popup shows.
						setGeoPKE = new SetGeoPKE(new LatLng(marker
								.getPosition().latitude, marker.getPosition().longitude), snippet.getText().toString(), GeoDisableMap.this);
						setGeoPKE.execute();
					} else {
						displayDialogue();
					}

				}
			});

			// Hands the marker and its popup to the wrapper layout set up in onResume.
			mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
			return popup;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}
	public class GetAddress extends AsyncTask<Void, Void, String> {
		/**
		 * Writes the point into the activity's geoPoint field, which doInBackground and
		 * onPostExecute read back.
		 */
		public GetAddress(LatLng geoPoint) {
			super();
			GeoDisableMap.this.geoPoint = geoPoint;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {

			return getAddressFromLatLng(geoPoint);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stores the address, broadcasts it with the point as text, and sets
			// chosenAddressPoint so the next onResume reopens here.
			address = result;

			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("address", result);
			broadcastIntent.putExtra("geoPoint",
					HotSpotSmartFenceAsyncTask.getGeoPointAsString(geoPoint));
			broadcastIntent.setAction("getGeoPointFromMap");
			sendBroadcast(broadcastIntent);

			chosenAddressPoint = geoPoint;
			super.onPostExecute(result);
		}

	}
	public class SetGeoPKE extends AsyncTask<Void, Void, Long> {

		ProgressDialog progressDialog;

		LatLng geoPoint;

		String address;

		Activity activity;

		public SetGeoPKE(LatLng geoPoint, String address, Activity activity) {
			this.geoPoint = geoPoint;
			this.address = address;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String currentAlert = getString(R.string.geo_disable);
			String displayDialog = String.format(
					getString(R.string.setAlertEnablingDialog), currentAlert);
			// A non-cancelable spinner is shown on the parent activity until onPostExecute.
			progressDialog = ProgressDialog
					.show(activity.getParent(), displayDialog,
							getString(R.string.pleaseWait), true);
		}

		@Override
		protected void onPostExecute(Long value) {
			super.onPostExecute(value);
			progressDialog.dismiss();
			// Goes back after saving, whatever value the write returned.
			CarTabActivityGroup.carTabActivityGroup.back();

		}

		@Override
		protected Long doInBackground(Void... params) {

			long value = -1;
			// Value is "lat,lng$address", e.g. "12.5,77.6$Main St".
			String geoValue = new StringBuilder()
					.append(String.valueOf(geoPoint.latitude)).append(",")
					.append(String.valueOf(geoPoint.longitude)).append("$")
					.append(address).toString();
			// The geowhich extra picks the slot. Only a value equal to GEOFENCE1_LOCATION writes
			// "geofence1location"; anything else, null included, writes "geofence2location".
			if (String.valueOf(ViperMapActivity.GeoFenceDetails.GEOFENCE1_LOCATION)
					.equals(geoFence)) {
				value = Helper
						.getInstance(getApplicationContext())
						.writeGeoFenceDetails(CarTab.deviceInfo.deviceId,
								geoValue, "geofence1location");
				// A result other than -1 sets the success message, and only for the first slot.
				if (value != -1) {

					sDialogMessage = getString(R.string.geo_disabled);

				}
			} else {
				value = Helper
						.getInstance(getApplicationContext())
						.writeGeoFenceDetails(CarTab.deviceInfo.deviceId,
								geoValue, "geofence2location");
			}
			return value;
		}

	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// Creates the overlay on first drag if none exists, then keeps it centered on the marker.
		if (sitesOverlay == null) {
			sitesOverlay = new SitesOverlay(marker.getPosition(), map,
					CIRCLERADIUS);
		}
		sitesOverlay.redraw(marker.getPosition());
	}
	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Looks up the address of the drop point on the UI thread and shows it in the marker and
		// the open popup.
		marker.setSnippet(getAddressFromLatLng((new LatLng(marker.getPosition().latitude, marker.getPosition().longitude))));
		snippet.setText(marker.getSnippet());
		marker.showInfoWindow();
	}
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

}
//@formatter:on
