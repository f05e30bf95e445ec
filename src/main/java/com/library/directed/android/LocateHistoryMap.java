/*
 * Shows one car position from a history entry on a Google map, with a pin, an info window and a
 * sliding banner of speed, heading and time. The entry arrives as the "bundleExtra" bundle of the
 * starting intent. On each resume, once the map is available, initializeView reads the bundle,
 * stores one MapModel under "carlocation", places its marker and moves the camera. Tapping the
 * info icon in the window toggles the banner, and showing it starts a ten-second timer whose
 * onFinish hides it again. A click routed to onClick, or onPause, cancels that timer.
 */
package com.library.directed.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.track.MapWrapperLayout;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.DirectionMotionTimeStamp;
import com.library.directed.android.utils.OnInfoWindowElemTouchListener;
import com.library.directed.android.utils.ViperMapActivity;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;

public class LocateHistoryMap extends ViperMapActivity implements View.OnClickListener{

	private GoogleMap mMap;
	private MapView mMapView;
	/**
	 * initializeView always writes the key "carlocation", so each resume replaces the entry and
	 * the map holds at most one model. The info window adapter receives this same map instance.
	 */
	private HashMap<String, MapModel> models = new HashMap<String, MapModel>();
	private Animation PopDown;
	private Animation popUp;
	/**
	 * Like snippet below, this public field is repointed each time getInfoContents builds a
	 * window, so it refers to the latest window's view.
	 */
	public ImageView infoIcon;
	private RelativeLayout relativeLayout;
	private DirectionMotionTimeStamp directionMotionTimeStamp;
	private TextView title;
	public TextView snippet;
	/**
	 * Created in initializeView, so it stays null until a map has been obtained on some resume;
	 * onPause checks for that.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.locate_history_map);
	}

	/**
	 * Converts dp to whole pixels, rounding to the nearest. At density 2.0, 59 dp gives 59*2+0.5 =
	 * 118.5, cast to 118. At density 1.5 it gives 88.5+0.5 = 89.0, so 89.
	 */
	public static int getPixelsFromDp(LocateHistoryMap activity, float dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The map is looked up on every resume rather than once in onCreate. As a result
		// initializeView reruns and rebuilds the marker, camera and timer each time the screen
		// returns.
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout_locate);
		// Everything below needs a map. If getMap returns null, this resume adds no marker and
		// sets up no banner or timer.
		mMap = mapFragment.getMap();
		if (mMap != null) {
			mapWrapperLayout.init(mMap,getPixelsFromDp(this, 59));
			try {
				// Initializes the maps library so that BitmapDescriptorFactory can be used in
				// initializeView. A GooglePlayServicesNotAvailableException is only logged.
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			initializeView();
		}    	 
	}

	private void initializeView() {
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		// The header depends on the "fromTab" extra. A value of 3, which is also the default when
		// the extra is absent, gives the alert messages header; any other value gives the locate
		// history one.
		int COMPOSE_REPLY_ACTIVITY = getIntent().getIntExtra("fromTab",3);
		if(COMPOSE_REPLY_ACTIVITY == 3)
			appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.alertmessages);
		else
			appHeader.changeHeaderBackground(getApplicationContext(), R.drawable.locate_history);

		// The intent must carry this bundle. Speed, heading, date and address pass through
		// hasText, so a missing or empty value shows as "N/A".
		Bundle carInfobundle=getIntent().getBundleExtra("bundleExtra");

		String speed=carInfobundle.getString("speed");
		speed=hasText(speed);
		String heading=carInfobundle.getString("heading");
		heading=hasText(heading);
		String date=carInfobundle.getString("date");
		date=hasText(date);
		try {
			// The time zone conversion runs after the N/A substitution. If it throws
			// ParseException, the exception is logged and the text from hasText is kept.
			date = ( AppUtils.getAppUtilsObject()).setUserTimeZone(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Missing coordinates default to 0, which puts the pin at latitude 0, longitude 0.
		Double latitude=carInfobundle.getDouble("latitude", 0);
		Double longitude=carInfobundle.getDouble("longitude",0);
		String shortName=carInfobundle.getString("shortName");
		String address=carInfobundle.getString("address");

		address=hasText(address);

		LatLng point=new LatLng(latitude,longitude);
		BitmapDescriptor carLocationMarker = BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext
						.getResources(), R.drawable.purple_pin));

		MapModel model = new MapModel(ViperApplication.sAppContext,
				point.latitude, point.longitude, String.format(getString(R.string.vehicle_location), shortName), address,
				carLocationMarker);
		models.put("carlocation", model);
		// The adapter is installed before the markers are added, so the showInfoWindow call in
		// addMarkers already builds its window through getInfoContents.
		mMap.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(), models));

		// Clearing first removes any marker left from an earlier resume before addMarkers draws
		// the current one.
		mMap.clear();
		addMarkers(mMap);


		// The camera jumps to the point at once and then animates to zoom level 13.
		CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
		CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(point);
		mMap.moveCamera(cameraUpdate);
		mMap.animateCamera(zoom);

		directionMotionTimeStamp=(DirectionMotionTimeStamp) findViewById(R.id.directionMotionTimeStamp);
		relativeLayout=(RelativeLayout) findViewById(R.id.RelativeLayout02);
		directionMotionTimeStamp.setSpeedandHeading(speed, heading,date);
		// The timer runs 10 seconds with 5-second ticks. onTick is empty, so only onFinish, which
		// hides the banner, has any effect.
		countDownTimer = new CountDownTimer(10000, 5000);
	}
	/**
	 * Returns "N/A" for null or empty text, and the text itself otherwise.
	 */
	private String hasText(String string) {
		if(TextUtils.isEmpty(string))
			return "N/A";
		return string;


	}

	@Override
	public void onClick(View v) {
		// A click here stops a pending auto-hide and leaves the banner in its current state.
		countDownTimer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu1);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;

	}

	@Override
	public void doAction(String info) {

	}

	private void addMarkers(GoogleMap map)
	{
		Collection<MapModel> mapobject = models.values();
		for (MapModel mapmodel : mapobject) {
			LatLng latLng = new LatLng(mapmodel.getLatitude(),mapmodel.getLongitude());
			map.addMarker(new MarkerOptions()
			.position(latLng)
			.title(mapmodel.getTitle())
			.snippet(mapmodel.getSnippet())
			.icon(mapmodel.getDrawable())
			).showInfoWindow();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The "hybrid" item sets MAP_TYPE_SATELLITE. Any other item leaves the map type unchanged,
		// and every item is reported as handled.
		if (item.getItemId()==R.id.map) { 
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} 
		else if (item.getItemId()==R.id.hybrid) { 
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);                
		}
		return true;
	}

	/**
	 * Brings the banner's container above the map before changing visibility. setAnimation only
	 * attaches the animation, which plays when the banner is next drawn.
	 */
	private void animaterInfoBanner(Animation banner, int visibilty) {
		relativeLayout.bringToFront();
		directionMotionTimeStamp.setAnimation(banner);
		directionMotionTimeStamp.setVisibility(visibilty);
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default window frame and asks
	 * getInfoContents for the inner view.
	 */
	public class MapBallonViewAdapter implements GoogleMap.InfoWindowAdapter {

		LayoutInflater inflater = null;
		HashMap<String, MapModel> models = null;

		public MapBallonViewAdapter(LayoutInflater inflater, HashMap<String, MapModel> models) {
			this.inflater = inflater;
			this.models = models;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {

			// A new view is inflated every time the window opens.
			View popup = inflater.inflate(R.layout.history_overlay, null);
			title = (TextView) popup.findViewById(R.id.vehicle_name);
			title.setText(marker.getTitle());
			snippet = (TextView) popup.findViewById(R.id.vehicle_location);			
			snippet.setText(marker.getSnippet());
			infoIcon = (ImageView)popup. findViewById(R.id.info);
			// The map renders info windows as a static image, so a normal click listener on the
			// icon would not fire. This touch listener is used together with the wrapper call
			// below.
			infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(infoIcon,
					marker) {
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					// Showing the banner starts the timer, but hiding it by tap does not cancel
					// the timer. A running timer's onFinish then plays the hide animation again.
					if (directionMotionTimeStamp.getVisibility() == View.VISIBLE) {
						PopDown = AnimationUtils.loadAnimation(ViperApplication.sAppContext,
								R.anim.popup_hide);
						animaterInfoBanner(PopDown, View.GONE);
					} else {
						popUp = AnimationUtils.loadAnimation(ViperApplication.sAppContext,
								R.anim.popup_show);
						animaterInfoBanner(popUp, View.VISIBLE);
						countDownTimer.start();
					}

				}
			});

			mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);

			return popup;
		}
	}

	@Override
	protected void setUpView() {
		
	}

	@Override
	protected void loggedOut() {
		
	}
	

	/**
	 * This class shares its name with the platform class it extends, so inside this activity the
	 * unqualified name CountDownTimer means this subclass.
	 */
	private class CountDownTimer extends android.os.CountDownTimer{

		public CountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			PopDown = AnimationUtils.loadAnimation(ViperApplication.sAppContext,
					R.anim.popup_hide);
			animaterInfoBanner(PopDown, View.GONE);

		}
		@Override
		public void onTick(long millisUntilFinished) {

		}

	}
	@Override
	public void onPause() {
		// Cancelling here keeps onFinish from animating the banner while the screen is paused.
		if(countDownTimer!=null)
			countDownTimer.cancel();
		if(mapWrapperLayout!=null){
			mapWrapperLayout.removeAllViews();
		}
		// Sets the public static TabHost.drewTrackPage flag on every pause of this screen.
		TabHost.drewTrackPage=true;
		super.onPause();
	}
}
