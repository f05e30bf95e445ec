/*
 * Lets the user choose the centre of a SmartFence or Hotspot alert on a map, drawing a circle of
 * the selected radius around it and sending that centre to the server. onCreate reads the alert
 * state and radius from the intent and registers a receiver for points picked elsewhere. onResume
 * then picks a starting centre and draws the circle and one draggable marker. Dragging the marker,
 * searching, receiving a "getGeoPoint" broadcast or locating the car moves the centre. Each path
 * writes the shared geoPoint, the single "carlocation" entry in models and sitesOverlay.
 * GetAddress reverse-geocodes the centre and broadcasts it, and the info-window button starts
 * SetAlertAsync, which sends geoPoint and records the saved alert so the circle's colour reflects
 * it.
 */
package com.library.directed.android.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.modelclass.ResetViewsVisibility;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.GeoTagAsync;
import com.library.directed.android.utils.OnInfoWindowElemTouchListener;
import com.library.directed.android.utils.ParseResponse;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.TrackActivityGroup;
import com.library.directed.android.utils.ViperMapActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>This class shows the current location of the vehicle/user
 * and radius for the smart fence</p>
 */
@SuppressLint("UseValueOf")
public class SmartFenceMap extends ViperMapActivity implements View.OnClickListener, 
														GoogleMap.OnMarkerDragListener{

	/**
	 * Taken from the map fragment in onResume; stays null when the fragment yields no map, in
	 * which case the search bar and car button are hidden.
	 */
	public GoogleMap map = null;
	/**
	 * Boxed so null can mean that no centre is known yet; onResume draws nothing while both are
	 * null.
	 */
	public Double latitude = null;
	public Double longitude = null;
	/**
	 * Current centre of the circle and the point SetAlertAsync sends. Constructing a GetAddress
	 * overwrites it, so every path that builds one also moves the centre.
	 */
	private LatLng geoPoint = null;
	/**
	 * Circle radius in metres from converToMeter: for example "5" gives 5000 in kilometre units or
	 * 8046.72 when the units preference is "mph".
	 */
	private float CIRCLERADIUS;
	private Button carLocate;

	public AppHeader appHeader;

	private GetChosenAddress getChosenAddress;
	private RelativeLayout mSearchEditFrame;
	private ScheduleDataSet dataSet;
	private String deviceId,vehicleName, assetId;
	/**
	 * Cleared when Back closes the history list, so that the next Back event falls through to the
	 * default handling instead of leaving the screen.
	 */
	public boolean mProcessBackEvent = true;
	/**
	 * Saved alert state, first from the intent and later from a successful SetAlertAsync;
	 * isRedCircle compares the current centre and radius against these.
	 */
	private boolean isAlertOn;
	private float alertRadius;
	/**
	 * Static, so its value is shared by every instance; isSameAddress rewrites it on each circle
	 * draw.
	 */
	public static boolean isEqualAddress = true;
	/**
	 * Saved alert centre as a "lat,lon" string in the same format getGeoPointAsString produces,
	 * because isRedCircle compares the two textually.
	 */
	private String alertGeoPoint;
	private SetAlertAsync setAlertAsync;
	private GPSLocateAsyncTask gpsLocateAsyncTask;
	/**
	 * Read from the "fromTab" extra, defaulting to 1; 1 sends Back navigation through
	 * TrackActivityGroup, and any other value goes through CarTabActivityGroup.
	 */
	private int tabId;
	private View popup;
	public ImageView infoIcon;
	public TextView title;
	public TextView snippet;
	/**
	 * False while the history list covers the map; onPrepareOptionsMenu then offers only the Clear
	 * item.
	 */
	public boolean menuOption = false;
	/**
	 * Only the key "carlocation" is ever written, so each put replaces the previous centre and
	 * addMarkers draws at most one marker.
	 */
	private HashMap<String, MapModel> models = new HashMap<String, MapModel>();

	private String address = "";
	/**
	 * Created when the history icon is tapped; doAction reads its adapter when clearing.
	 */
	PreviousHistory mPreviousHistory;
	LocateHistoryData locateData;
	/**
	 * Static, so it outlives this activity: GetAddress sets it after each lookup, onResume prefers
	 * it over every other source, and the CountDownTimer clears it when the screen is left.
	 */
	public static LatLng chosenAddressPoint = null;

	/**
	 * GPSLocateAsyncTask class extends LocateCarAsyncTask
	 * class in ViperMapActivity class
	 *
	 */
	class GPSLocateAsyncTask extends LocateCarAsyncTask{
	
		/**
		 * Locates the vehicle through the inherited LocateCarAsyncTask and, on success, makes its
		 * position the new centre.
		 */
		public GPSLocateAsyncTask(String deviceID, String vehicleName,
				LocateHistoryData locateData) {
			super(deviceID, vehicleName, locateData);	
		}

		/*
		 * The class extends onPostExecute method of LocateCarAsyncTask
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			// onPause cancels this task, so the map is only touched while the screen is still
			// active.
			if(!isCancelled()){
				
				// A response without a latitude leaves the map as it was.
				if (locateDataAsync != null && locateDataAsync.latitude != null) {
					
					// Stored in Track.locateData so that a later onResume without a chosen or
					// saved point centres on this fix, and persisted per device.
					Track.locateData = locateDataAsync;

					final TrackDatabase trackDatabase = TrackDatabase
							.getInstance(ViperApplication.sAppContext);
					trackDatabase.saveLocatedPosition(SmartFenceMap.this.deviceId, locateDataAsync);
					String latitudeString = locateDataAsync.latitude;
					String longitudeString = locateDataAsync.longitude;

					LatLng locateGeoPoint = new LatLng(
							Double.parseDouble(latitudeString),
							Double.parseDouble(longitudeString));

					BitmapDescriptor drawable = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									ViperApplication.sAppContext.getResources(),
									R.drawable.marker));
					String title = "";
					if (dataSet.alertType == 2) {
						title = "SmartFence Center";
					} else {
						title = "Hotspot Center";
					}

					MapModel tempModel = new MapModel(
							ViperApplication.sAppContext, locateGeoPoint.latitude,
							locateGeoPoint.longitude, title,
							getAddressFromLatLng(locateGeoPoint),
							drawable);
					models.put("carlocation", tempModel);

					map.setInfoWindowAdapter(new MapBallonViewAdapter(
							getLayoutInflater(), models));
					// clear() removes the old marker and circle; without it the previous polylines
					// would stay beside the new circle.
					map.clear();
					sitesOverlay = new SitesOverlay(locateGeoPoint, map, CIRCLERADIUS,isRedCircle(getGeoPointAsString(locateGeoPoint)));
					addMarkers(map);

					CameraUpdate center = CameraUpdateFactory
							.newLatLng(locateGeoPoint);
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
					map.moveCamera(center);
					map.animateCamera(zoom);
					// The located point becomes the centre Set sends, as a dropped one does.
					new GetAddress(locateGeoPoint).execute();
				}
			}
			// The inherited handler runs after the map update whether or not the task was
			// cancelled.
			super.onPostExecute(result);
		}
	}
	
	/**
	 * This class extends GoogleMap.InfoWindowAdapter for MapBallonViewAdapter
	 */
	public class MapBallonViewAdapter implements GoogleMap.InfoWindowAdapter {

		LayoutInflater inflater = null;
		HashMap<String, MapModel> models = null;

		/**
		 * Holds the same models map the activity keeps updating, so a new adapter is installed
		 * after each change mostly to refresh the reference.
		 */
		public MapBallonViewAdapter(LayoutInflater inflater,
				HashMap<String, MapModel> models) {
			this.inflater = inflater;
			this.models = models;
		};

		/*
		 * Overridden method from Google Map API
		 */
		@Override
		public View getInfoWindow(Marker marker) {

			// Returning null makes the map draw its default window frame and ask getInfoContents
			// for the inner view.
			return null;
		}

		/*
		 * Overridden method from Google Map API
		 */
		@Override
		public View getInfoContents(Marker marker) {

			// A fresh popup is inflated each time, and its views are stored in the activity's
			// title, snippet and infoIcon fields so that onMarkerDragStart can update the shown
			// address.
			popup = inflater.inflate(R.layout.history_overlay, null);
			title = (TextView) popup.findViewById(R.id.vehicle_name);
			snippet = (TextView) popup.findViewById(R.id.vehicle_location);
			infoIcon = (ImageView) popup.findViewById(R.id.info);
			infoIcon.setBackgroundResource(R.drawable.set_button_selector);
			title.setText(marker.getTitle());
			snippet.setText(marker.getSnippet());
			
			// Setting onTouchListener for the info icon
			infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(infoIcon, marker){

				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					
					// Sending needs both network connectivity and an active server session;
					// otherwise the offline dialog is shown.
					menuOption = true;
					if(AppUtils.checkNetworkStatus(ViperApplication.sAppContext)
							&& ServerCommunication.isActive()){
						
						AppUtils.getAppUtilsObject().showConfirmation = false;
						// A null sitesOverlay means that no centre has been drawn yet, so the
						// alert is not sent. The snippet text, the shown address, becomes
						// currentAlert and fills the success message.
						if(sitesOverlay != null){
							setAlertAsync = new SetAlertAsync(dataSet, SmartFenceMap.this, snippet.getText().toString());
							setAlertAsync.execute();
						} else {
							displayDialogue();
						}
					} else {
						sDialogMessage = getString(R.string.offline_message);
						showDialog(0);
					}
				}
			});

			// The popup and its marker are handed to mapWrapperLayout, the layout wrapping the
			// map, whose init in onResume received the map and a pixel offset.
			mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
			return popup;
		}
	}

	/**
	 * Returns false only when the alert is on with the same radius and the same center point.
	 */
	private boolean isRedCircle(String geoPointStr) {
		// Called first for its side effect on the static isEqualAddress. Example: alertRadius 5.0,
		// selected entry "5" and centre "12.5,77.6" equal to alertGeoPoint with the alert on gives
		// false; moving the centre by any amount gives true, because only an exact string match
		// counts.
		isSameAddress(geoPointStr) ;
		if (isAlertOn
				&& alertRadius == Float.valueOf(dataSet.wheelArray[dataSet.position])
				&& !TextUtils.isEmpty(alertGeoPoint)
				&& geoPointStr.equals(alertGeoPoint))
			return false;
		else
			return true;

	}
	
	/**
	 * This method checks address is same or not
	 * 
	 */
	public void isSameAddress(String geoPointStr) {
		
		// An empty saved centre counts as different from any point.
		if (!TextUtils.isEmpty(alertGeoPoint)) {
			if (geoPointStr.equals(alertGeoPoint))
				isEqualAddress = true;
			else
				isEqualAddress = false;
		} else {
			isEqualAddress = false;
		}
	}
	/**
	 * Site overlay class used to display radius circle on maps
	 */
	public class SitesOverlay {

		/**
		 * Draws the circle as 72 separate five-point polylines, one for each 5 degrees of bearing.
		 * The one-degree gaps between them give a dashed look for both colours.
		 */
		private GoogleMap map;
		private LatLng latLng;

		/**
		 * The default is replaced by the constructor argument, which is in metres.
		 */
		private double radius = 10000;// 10Km
		private float strokeWidth = 2;
		private boolean isDotted = true;
		private static final double EARTH_MEAN_RADIUS = 6371;// km
		ArrayList<Polyline> polylines=new ArrayList<Polyline>();

		/**
		 * Draws immediately, so creating an instance is enough to put a circle on the map.
		 * isRedCircle true selects blue and false selects red.
		 */
		public SitesOverlay(LatLng latLng, GoogleMap map, double radius, boolean isRedCircle) {
				
			this.latLng = latLng;
			this.map = map;
			this.radius = radius;
			this.isDotted = isRedCircle;
			drawCircle();
		}

		/**
		 * calls drawCircle method
		 * @param latLng
		 */
		public void redraw(LatLng latLng) {
				
			// Used while the marker is dragged: it moves the centre and repeats the drawing with
			// the colour fixed at construction.
			this.latLng = latLng;
			drawCircle();
		}
				
		private PolylineOptions options;

		/**
		 * This method is used to draw circle/ dotted circle
		 */
		private void drawCircle() {
			
			// Lines from the previous draw are removed from the map before the new ones are added,
			// so a redraw does not leave a trail.
			for(Polyline line : polylines){
			  line.remove();
			}
			
			// Angular distance on a sphere of mean radius 6371 km: a 5000 m radius gives 5 / 6371,
			// about 0.000785 radians, or roughly 0.045 degrees of latitude.
			double dist = radius/1000 / EARTH_MEAN_RADIUS;
			double lat1 = Math.toRadians(latLng.latitude);
			double lon1 = Math.toRadians(latLng.longitude);

			options = new PolylineOptions();

			// Bearings 1 through 360 in one-degree steps, each producing one point at the given
			// distance from the centre.
			for (int x = 1; x <= 360; x++) {

				double tempx = Math.toRadians(x);
				// Spherical destination-point formula: y1 is the point's latitude for bearing
				// tempx, and x1 adds the longitude offset to lon1. At bearing 360 the latitude
				// grows by exactly the angular distance.
				double y1 = Math.asin((Math.sin(lat1) * Math.cos(dist))
						+ (Math.cos(lat1) * Math.sin(dist) * Math.cos(tempx)));
				double x1 = lon1 + Math.atan2(Math.sin(tempx) * Math.sin(dist)
						* Math.cos(lat1), Math.cos(dist) - Math.sin(lat1)
						* Math.sin(y1));
				options.add(new LatLng(Math.toDegrees(y1), Math.toDegrees(x1)));

				// Every fifth point closes a segment: points 1 to 5 form one polyline, and the
				// next starts fresh at 6, leaving a gap. Bearing 360 and bearing 1 are not joined.
				if (x % 5 == 0) {

					if (isDotted) {
						polylines.add(map.addPolyline(options.color(Color.BLUE).width(
								strokeWidth)));
					} else {
						polylines.add(map.addPolyline(options.color(Color.RED).width(
								strokeWidth)));
					}
					options = new PolylineOptions();
				}
			}

		}

	}
	
	/**
	 * This class extends Broadcast Receiver it used to get choosen address.
	 *
	 */
	public class GetChosenAddress extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the "getGeoPoint" action registered in onCreate is handled; its "stringExtra"
			// must be a "lat,lon" string.
			if (intent.getAction().equals("getGeoPoint")) {

				String geoPointSelected = intent.getStringExtra("stringExtra");

				// Non-numeric parts raise NumberFormatException, which is logged, and the map
				// stays unchanged.
				try {
					if (!TextUtils.isEmpty(geoPointSelected)) {

						LatLng pt = getPoint(Double.valueOf(geoPointSelected
								.split(",")[0]), Double.valueOf(geoPointSelected
								.split(",")[1]));
						BitmapDescriptor drawable = BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										ViperApplication.sAppContext.getResources(),
										R.drawable.marker));

						String title = "";
						if (dataSet.alertType == 2) {
							title = "SmartFence Center";
						} else {
							title = "Hotspot Center";
						}
						MapModel tempModel = new MapModel(
								ViperApplication.sAppContext, pt.latitude,
								pt.longitude, title, getAddressFromLatLng(pt),
								drawable);
						models.put("carlocation", tempModel);
						map.setInfoWindowAdapter(new MapBallonViewAdapter(
								getLayoutInflater(), models));

						// The chosen point becomes the centre: circle, marker, camera and Set use it.
						geoPoint = pt;
						// The new overlay has its own line list, and map.clear() is not called
						// here first.
						sitesOverlay = new SitesOverlay(geoPoint, map,
								CIRCLERADIUS, isRedCircle(getGeoPointAsString(pt)));
						addMarkers(map);

						CameraUpdate center = CameraUpdateFactory.newLatLng(pt);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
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
	 * Builds "lat,lon" from the full double text, for example 12.5 and 77.6 give "12.5,77.6".
	 * alertGeoPoint is compared against strings from this method, so both must use this format.
	 */
	private String getGeoPointAsString(LatLng geoPointToBeString) {

		String geoPointStr = new StringBuilder(
				String.valueOf(geoPointToBeString.latitude)).append(",")
				.append(geoPointToBeString.longitude).toString();
		return geoPointStr;
	}

	/**
	 * This class extends AsyncTask, looks up the address of the point and broadcasts it.
	 *
	 */
	public class GetAddress extends AsyncTask<Void, Void, String> {
		/**
		 * The shared geoPoint is set when the task is created, before it runs, so the centre
		 * changes even before the address arrives.
		 */
		public GetAddress(LatLng pt) {

			geoPoint = pt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Reverse geocoding runs on the background thread.
			String address = getAddressFromLatLng(geoPoint);
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			// The address goes into dataSet as well as the "getGeoPointFromMap" broadcast. The
			// outer geoPoint is read at completion, so a newer GetAddress created meanwhile
			// decides the point that is sent.
			dataSet.address = result;
			address = result;
			Intent intent = new Intent();
			intent.putExtra("address", result);
			intent.putExtra("geoPoint", HotSpotSmartFenceAsyncTask.getGeoPointAsString(geoPoint));
			intent.setAction("getGeoPointFromMap");
			sendBroadcast(intent);
			// Remembered statically so that returning to this screen recentres on the last
			// looked-up point.
			chosenAddressPoint = geoPoint;
			super.onPostExecute(result);
		}
	}

	
	/**
	 * This class extends HotSpotSmartFenceAsyncTask and set the alert for vehicles.
	 *
	 */
	public class SetAlertAsync extends HotSpotSmartFenceAsyncTask {

		public SetAlertAsync(ScheduleDataSet dataSet, Activity smartfence, String currentAlert) {

			// The centre is captured from geoPoint when the task is constructed; later moves do
			// not change what this task sends.
			super(dataSet, smartfence, SmartFenceMap.this.geoPoint, currentAlert);
		}

		@Override
		protected void onPostExecute(ResponseSummary summary) {
			// The inherited handler runs first; the progress dialog is dismissed only when the
			// task was not cancelled, because onPause dismisses it itself.
			super.onPostExecute(summary);
			if (!isCancelled()) {
				progressDialog.dismiss();
				switch (summary.mStatusCode) {

				// Status 0 is success: the message chooses the enabled or disabled text by
				// speedAlertToggleValue and inserts currentAlert.
				case 0: {
					sDialogMessage = String
							.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnableSuccessDialog)
									: getString(R.string.setAlertDisableSuccessDialog),
									currentAlert);
					showDialog(34);
					
					map.clear();
					BitmapDescriptor drawable = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									ViperApplication.sAppContext.getResources(),
									R.drawable.marker));

					String title = "";
					if (dataSet.alertType == 2) {
						title = "SmartFence Center";
					} else {
						title = "Hotspot Center";
					}
					// The marker is rebuilt without an address snippet.
					MapModel tempModel = new MapModel(
							ViperApplication.sAppContext, geoPoint.latitude,
							geoPoint.longitude, title,
							null,drawable);
					models.put("carlocation", tempModel);

					map.setInfoWindowAdapter(new MapBallonViewAdapter(
							getLayoutInflater(), models));
					// Recording the sent state before drawing makes isRedCircle return false for
					// this centre and radius when the alert is on, so the circle is drawn red;
					// when it is off the circle stays blue.
					isAlertOn = dataSet.speedAlertToggleValue;
					alertRadius = Float.valueOf(dataSet.wheelArray[dataSet.position]);
					alertGeoPoint = getGeoPointAsString(geoPoint);
					sitesOverlay = new SitesOverlay(geoPoint, map, CIRCLERADIUS,isRedCircle(getGeoPointAsString(geoPoint)));
					addMarkers(map);
					
				}
					break;

				// Any non-zero status shows the code-specific dialog and then broadcasts
				// "updateOnOrOff" through the check below.
				default:
					showCustomDialog(summary.mStatusCode, vehicleName,
							sDialogMessage);
					break;
				}
				if(summary.mStatusCode != 0){
					AppUtils.getAppUtilsObject().sendLoginBroadCast("updateOnOrOff");
				}
			}
		}
	}

	/**
	 * This class extends GeoTagAsync and gets the current location of the device.
	 *
	 */
	
	public class GetGeoLocation extends GeoTagAsync {

		public GetGeoLocation(Context context) {
			super(context);

		}

		@Override
		protected void onPostExecute(Location result) {

			// A null location leaves the map untouched.
			if (result != null) {

				try {
					latitude = result.getLatitude();
					longitude = result.getLongitude();

					LatLng geoPoint = new LatLng(latitude, longitude);
					// positionOverlay with true starts a GetAddress, which also makes this point
					// the shared centre.
					sitesOverlay = new SitesOverlay(geoPoint, map,
							CIRCLERADIUS, isRedCircle(getGeoPointAsString(geoPoint)));
					positionOverlay(latitude, longitude, true);
					// Set after isRedCircle, which has just rewritten the same static.
					isEqualAddress = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * This class extends AsyncTask and used to position the pin
	 *
	 */
	public class positionPin extends AsyncTask<Void, Void, LatLng> {

		String mLocationName;

		/**
		 * src is the text typed in the search field, resolved to a point by getLatLng in the
		 * background.
		 */
		public positionPin(String src) {
			mLocationName = src;
		}

		@Override
		protected void onPostExecute(LatLng result) {
			// A null result, such as no match for the text, changes nothing.
			if (result != null) {
				map.clear();
				String title = "";
				if (dataSet.alertType == 2) {
					title = "SmartFence Center";
				} else {
					title = "Hotspot Center";
				}
				BitmapDescriptor drawable = BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								ViperApplication.sAppContext.getResources(),
								R.drawable.marker));
				MapModel tempModel = new MapModel(
						ViperApplication.sAppContext, result.latitude,
						result.longitude, title,
						getAddressFromLatLng(new LatLng(result.latitude,
								result.longitude)), drawable);
				models.put("carlocation", tempModel);
				map.setInfoWindowAdapter(new MapBallonViewAdapter(
						getLayoutInflater(), models));

				sitesOverlay = new SitesOverlay(result, map, CIRCLERADIUS,
						isRedCircle(getGeoPointAsString(result)));
				addMarkers(map);

				CameraUpdate center = CameraUpdateFactory
						.newLatLng(new LatLng(result.latitude, result.longitude));
				// The zoom follows the selected radius through getKiloMeterZoomLevel, unlike the
				// fixed level 13 used for car and broadcast points.
				CameraUpdate zoom = CameraUpdateFactory
						.zoomTo(getKiloMeterZoomLevel(dataSet.wheelArray[dataSet.position]));
				map.moveCamera(center);
				map.animateCamera(zoom);
				// The found point becomes the centre Set sends, as a dropped one does.
				new GetAddress(result).execute();
			}
			super.onPostExecute(result);
		}

		@Override
		protected LatLng doInBackground(Void... params) {

			return getLatLng(mLocationName);
		}
	}

	/**
	 * This method initializes the data sites
	 */
	public void initializeSitesOverlay(Double latitude, Double longitude,
			LatLng geoPointStr) {

		String title = "";
		if (dataSet.alertType == 2) {
			title = "SmartFence Center";
		} else {
			title = "Hotspot Center";
		}
		LatLng pt = new LatLng(latitude, longitude);

		BitmapDescriptor drawable = BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(
						ViperApplication.sAppContext.getResources(),
						R.drawable.marker));
		MapModel tempModel = new MapModel(ViperApplication.sAppContext,
				latitude, longitude, title, getAddressFromLatLng(new LatLng(
						latitude, longitude)), drawable);
		models.put("carlocation", tempModel);
		map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),
				models));
		
		sitesOverlay = new SitesOverlay(pt, map, CIRCLERADIUS,
				isRedCircle(getGeoPointAsString(geoPointStr)));
		positionOverlay(latitude, longitude, true);
	}

	/**
	 * This method plots markers on map
	 */
	private void addMarkers(GoogleMap map) {
		// Each model becomes a draggable marker with its info window opened, which lets
		// onMarkerDrag and the info button act on it.
		for (MapModel mapModel : models.values()) {
			LatLng tempGeoPoint = new LatLng(mapModel.getLatitude(),
					mapModel.getLongitude());
			map.addMarker(new MarkerOptions().position(tempGeoPoint)
					.title(mapModel.getTitle()).snippet(mapModel.getSnippet())
					.icon(mapModel.getDrawable()).draggable(true)).showInfoWindow();
		}
	}

	/**
	 * @param latitude Latitude (Parameter)
	 * @param longitude Longitude (Parameter)
	 * @param position whether the address is looked up for the point
	 * This method set the location to plot the overlay on map
	 */
	private void positionOverlay(double latitude, double longitude, boolean position) {
	
		// With position true the address is looked up twice: asynchronously through GetAddress,
		// which also sets the centre and broadcasts it, and directly for the snippet. With false
		// the cached Track.locateData address is used.
		BitmapDescriptor drawable = BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(
						ViperApplication.sAppContext.getResources(),
						R.drawable.marker));
		String title = "";
		if (dataSet.alertType == 2) {
			title = "SmartFence Center";
		} else {
			title = "Hotspot Center";
		}

		if (position) {
			new GetAddress(new LatLng(latitude, longitude)).execute();
		} else {
			// onResume passes false only after reading the point from a non-null Track.locateData,
			// so the address read here comes from the same fix.
			address = Track.locateData.address;
		}
		MapModel tempModel = new MapModel(
				ViperApplication.sAppContext, latitude,
				longitude, title, position ? getAddressFromLatLng(new LatLng(
						latitude, longitude)) : address, drawable);
		models.put("carlocation", tempModel);
		map.setInfoWindowAdapter(new MapBallonViewAdapter(
				getLayoutInflater(), models));

		addMarkers(map);

		CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng( latitude, longitude));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(getKiloMeterZoomLevel(dataSet.wheelArray[dataSet.position]));
		map.moveCamera(center);
		map.animateCamera(zoom);			
	}

	/**
	 * @param currentRadius radius in the chosen distance unit.
	 * @return the integer value for the KiloMeter for Zoom Level 
	 * This method returns the the corresponding zoom in level equivalented to KiloMeter
	 */
	public int getKiloMeterZoomLevel(String currentRadius) {

		// Only the listed radii are matched; any other value leaves -1, or -2 in mph units.
		int zoomLevel = -1;
		int flag = 1;
		Float km = Float.valueOf(currentRadius);
		// These values are exact in binary floating point, so == matches strings such as "0.25" or
		// "5".
		if(km.floatValue() == 0.25f) {
			zoomLevel = 17;
		}
		else if(km.floatValue() == 0.5f) {
			zoomLevel = 16;
		}
		else if(km.floatValue() == 1.0f) {
			zoomLevel = 15;
		}
		else if(km.floatValue() == 2.0f) {
			zoomLevel = 14;
		}
		else if(km.floatValue() == 5.0f) {
			zoomLevel = 13;
		}
		else if(km.floatValue() == 10.0f) {
			zoomLevel = 12;
		}
		else if(km.floatValue() == 25.0f) {
			zoomLevel = 10;
		}
		// In mph the same number covers about 1.6 times the distance, so one zoom level is taken
		// away: "5" gives 13 in km and 12 in mph.
		flag = AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph") ? 1 : 0;
		if(flag == 1) {
			zoomLevel--;
		}
		return zoomLevel;
	}
	
	/**
	 * This class extends CountDownTimer
	 */
	private class CountDownTimer extends android.os.CountDownTimer {

		/**
		 * Started by doAction for 2000 ms; the per-second ticks do nothing.
		 */
		public CountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		/* (non-Javadoc)
		 * @see android.os.CountDownTimer#onFinish()
		 */
		@Override
		public void onFinish() {
			// Re-enables the tab widget that doAction disabled, then steps back twice in the
			// activity group chosen by tabId.
			RootTab.tabHost.getTabWidget().setEnabled(true);
			if (tabId == 1) {
				TrackActivityGroup.trackActivityGroup.back();
				TrackActivityGroup.trackActivityGroup.back();
			} else {
				CarTabActivityGroup.carTabActivityGroup.back();
				CarTabActivityGroup.carTabActivityGroup.back();
			}
			// Cleared so that a later visit does not start on the previously chosen point.
			chosenAddressPoint = null;
		}
	
		/* (non-Javadoc)
		 * @see android.os.CountDownTimer#onTick(long)
		 */
		@Override
		public void onTick(long millisUntilFinished) {	
		}
	}

	/**
	 * This methods get the Address on dispatch key events
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Holds the key code, not the event action, so both the press and the release of a key
		// reach these branches.
		int action = event.getKeyCode();
		if (action == KeyEvent.KEYCODE_ENTER) {
			final InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			new positionPin(searchEditText.getText().toString()).execute();
		}
		if (action == KeyEvent.KEYCODE_BACK) {
			// A hidden map means the history list is open. Back restores the map views and returns
			// true without leaving. The flag set here makes the next Back event, the release of
			// the same press, reset it and fall through.
			if (mapFragment.getView().getVisibility() == View.GONE) {

				mProcessBackEvent = false;
				mapFragment.getView().setVisibility(View.VISIBLE);
				mSearchEditFrame.setVisibility(View.VISIBLE);
				menuOption = true;
				carLocate.setVisibility(View.VISIBLE);
				if(dataSet.alertType == 2){
					appHeader.changeHeaderBackground(this , R.drawable.smartfence);
				} else {
					appHeader.changeHeaderBackground(this , R.drawable.hotspot);
				}
				return true;
			}
			if (mProcessBackEvent) {
				if(tabId == 1){
					TrackActivityGroup.trackActivityGroup.back();
				} else {
					CarTabActivityGroup.carTabActivityGroup.back();
				}
				return true;
			} else {
				mProcessBackEvent = true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Found in onResume; read by the Enter key handler and the search icon.
	 */
	EditText searchEditText;

	/**
	 * @param radius (Parameter)
	 * @return radius in meters (Return value)
	 *  
	 */
	public float converToMeter(String radius) {
		
		// Treats radius as miles when the units preference is "mph" and as kilometres otherwise:
		// "0.25" gives 402.336 or 250 metres.
		boolean flag = true;
		Float eachRadius = new Float(radius);
		flag = AppUtils.getAppUtilsObject().getUnitsPref(1)
				.equals("mph") ? true : false;
		Float convertedRadius = flag ? (float) (eachRadius * 1609.344)
				: eachRadius * 1000;	
		return convertedRadius;
	}

	/**
	 * @param savedInstanceState
	 * This methods is called when the activity is called first time.	
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_fence_map);
		menuOption = true;
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		IntentFilter filter = new IntentFilter();
		filter.addAction("getGeoPoint");
		getChosenAddress = new GetChosenAddress();
		// Registered once here and unregistered in onPause when finishing or else in onDestroy, so
		// it stays active across pause and resume.
		registerReceiver(getChosenAddress, filter);
		// The "stringExtra" value must parse as a float; it is the radius of the alert already
		// saved.
		isAlertOn = getIntent().getBooleanExtra("booleanExtra", false);
		alertRadius = Float.valueOf(getIntent().getStringExtra("stringExtra"));
		deviceId = getIntent().getStringExtra("deviceId");
		vehicleName = getIntent().getStringExtra("carName");
		assetId = getIntent().getStringExtra("assetId");
		tabId = getIntent().getIntExtra("fromTab", 1);
		if(getIntent() != null){
			dataSet = (ScheduleDataSet) getIntent()
					.getBundleExtra("bundleExtra")
					.getSerializable("serializableExtra");
		} else {
			dataSet = new ScheduleDataSet();
		}
		carLocate = (Button)findViewById(R.id.car);
		// alertType 2 is the SmartFence mode, which shows the car-locate button; every other value
		// uses the Hotspot header.
		switch (dataSet.alertType) {

		case 2:
			appHeader.setBackgroundResource(R.drawable.smartfence);
			carLocate.setVisibility(View.VISIBLE);
			carLocate.setOnClickListener(this);
			break;

		default:
			appHeader.setBackgroundResource(R.drawable.hotspot);
			break;
		}
		if (dataSet.geoPoint != null)
			alertGeoPoint = dataSet.geoPoint;
		
		// wheelArray[position] is the selected radius string, shared by the circle, the zoom level
		// and isRedCircle.
		CIRCLERADIUS = Float.valueOf(converToMeter(dataSet.wheelArray[dataSet.position]));
		
	}

	public SitesOverlay sitesOverlay;

	@Override
	protected void onResume() {
		super.onResume();

		// The map is obtained in onResume rather than onCreate, so each resume rebuilds the circle
		// and marker from the current sources.
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fence_fragment);
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout_smart);
		map = mapFragment.getMap();
		if (map != null) {
			
			carLocate.setVisibility(View.VISIBLE);
			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.VISIBLE);
			mapWrapperLayout.init(map,
					getPixelsFromDp(SmartFenceMap.this, 59 + 0));

			map.getUiSettings().setMyLocationButtonEnabled(false);
			try {
				// Initialises the Maps library so BitmapDescriptorFactory can be used; a missing
				// Play Services only logs.
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			
			// Recomputed because the units preference may have changed while paused.
			CIRCLERADIUS = Float.valueOf(converToMeter(dataSet.wheelArray[dataSet.position]));
			map.setOnMarkerDragListener(this);
			
			// Center on the chosen address, else the saved alert point, else the last located or current position.
			boolean position = false;
			if (chosenAddressPoint != null) {
				latitude = chosenAddressPoint.latitude;
				longitude = chosenAddressPoint.longitude;
				position =true;
			} else {
				if(TextUtils.isEmpty(dataSet.geoPoint)) {
					if(Track.locateData != null) {
						if(!TextUtils.isEmpty(Track.locateData.latitude)){
							latitude = Double.valueOf(Track.locateData.latitude);
							longitude = Double.valueOf(Track.locateData.longitude);
						}
					} else {
						GetGeoLocation geo = new GetGeoLocation(SmartFenceMap.this);
						geo.execute();
					}
				}else {
					latitude = Double.valueOf(dataSet.geoPoint.split(",")[0]);
					longitude = Double.valueOf(dataSet.geoPoint.split(",")[1]);
					position = true;
				}
				
			}
			// Both stay null when Track.locateData is null and the device fix is still pending;
			// GetGeoLocation then draws the centre when it completes.
			if (latitude != null || longitude != null) {
				geoPoint = getPoint(latitude, longitude);
				
				// Clearing first removes markers and lines from an earlier resume before the new
				// circle is drawn.
				map.clear();
				sitesOverlay = new SitesOverlay(geoPoint, map, CIRCLERADIUS, isRedCircle(getGeoPointAsString(geoPoint)));
						
				positionOverlay(latitude, longitude, position);
							
				CameraUpdate center=CameraUpdateFactory.newLatLng(geoPoint);
				CameraUpdate zoom=CameraUpdateFactory.zoomTo(getKiloMeterZoomLevel(dataSet.wheelArray[dataSet.position]));
				map.moveCamera(center);
				map.animateCamera(zoom);
				
			}
		} else {

			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.GONE);
			carLocate.setVisibility(View.GONE);
		}
		searchEditText = (EditText) findViewById(R.id.searchText);
		ImageView history = (ImageView) findViewById(R.id.previousHistory);
		history.setOnClickListener(this);
		ImageView search = (ImageView) findViewById(R.id.search_app_icon);
		search.setOnClickListener(this);
		if (map != null) {
			carLocate.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Method is used to UI setup
	 */
	@Override
	protected void setUpView() {
	}

	/*
	 * Method is used to call when app goes to background
	 */
	@Override
	protected void onPause() {
		// Cancelling stops a running task from updating the map after the screen is left.
		if (gpsLocateAsyncTask != null
				&& gpsLocateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			gpsLocateAsyncTask.cancel(true);
			gpsLocateAsyncTask = null;
		}
		if (setAlertAsync != null
				&& setAlertAsync.getStatus() == AsyncTask.Status.RUNNING) {
			// The dialog is dismissed here because a cancelled task does not reach the
			// onPostExecute that would dismiss it.
			setAlertAsync.progressDialog.dismiss();
			setAlertAsync.cancel(true);
			setAlertAsync = null;
		}
		// Unregistered here when finishing, else in onDestroy, to match the single registration in onCreate.
		if(isFinishing() && getChosenAddress != null){
			unregisterReceiver(getChosenAddress);
			getChosenAddress = null;
		}
		if(mapWrapperLayout != null){
			mapWrapperLayout.removeAllViews();
		}
		TabHost.drewTrackPage = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only unregistered if onPause did not already do so; nulling the field prevents a second
		// unregister.
		if(getChosenAddress != null){
			unregisterReceiver(getChosenAddress);
			getChosenAddress = null;
		}
		super.onDestroy();
	}

	/*
	 * Nothing to do on logout
	 */
	@Override
	protected void loggedOut() {
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While the history list is shown the menu holds only Clear; otherwise the map-type menu
		// is rebuilt.
		if (!menuOption) {
			menu.clear();
			menu.add(getString(R.string.clear)).setIcon(R.drawable.clear);
		} else {
			menu.clear();
			MenuInflater mylnflater = getMenuInflater();
			mylnflater.inflate(R.menu.map_menu, menu);
		}
		return true;
	}

	/**
	 * @param item (Parameter)
	 * @return true (as return value.)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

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
	 * Converts density-independent pixels to pixels for the given activity.
	 * @param context
	 * @param dp
	 */
	public static int getPixelsFromDp(SmartFenceMap context, float dp) {
		// Adds 0.5 before truncating to round: 59 dp at density 1.5 gives 89 px, and at 2.0 gives
		// 118.5, which truncates to 118.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * This methods with calls timer count for specific time
	 */
	@Override
	public void doAction(String parameter) {
		
		// "0" with an open history list empties the list at once and deletes the stored
		// smart-fence records on a separate thread so the UI is not blocked.
		if (parameter != null
				&& parameter.equals("0")
				&& mPreviousHistory.locateHistoryAdapter != null) {

			mPreviousHistory.locateHistoryData.clear();
			mPreviousHistory.locateHistoryAdapter.notifyDataSetChanged();
			Thread delete = new Thread(new Runnable() {
				@Override
				public void run() {

					final TrackDatabase trackDatabase = TrackDatabase
							.getInstance(SmartFenceMap.this);
					trackDatabase.deleteSmartFence();
				}
			});
			delete.start();
		}
		// "2" opens ParseResponse; every other value, including "0" and null, disables the tabs
		// and leaves this screen through the timer.
		if (parameter != null
				&& parameter.equals("2")) {

			Intent subscribeScreen = new Intent(this, ParseResponse.class);
			startActivity(subscribeScreen);
			
		}else {
			CountDownTimer cdt = new CountDownTimer(2000, 1000);
			RootTab.tabHost.getTabWidget().setEnabled(false);
			cdt.start();
		}
	}

	/**
	 * This method show the Map history's data and update history.
	 */
	@Override
	public void onClick(View v) {

		// The history view hides the map, search bar and car button. Its reset callback restores
		// them, showing the car button only in SmartFence mode.
		if (v.getId() == R.id.previousHistory) {
			menuOption = false;
			mapFragment.getView().setVisibility(View.GONE);
			mSearchEditFrame = (RelativeLayout) findViewById(R.id.search_edit_frame);
			mSearchEditFrame.setVisibility(View.GONE);
			carLocate.setVisibility(View.GONE);
			if(dataSet.alertType == 2){
				appHeader.changeHeaderBackground(this , R.drawable.smartfence);
			} else {
				appHeader.changeHeaderBackground(this , R.drawable.hotspot);
			}
			ListView lv = (ListView) findViewById(R.id.ListView01);
			mPreviousHistory = new PreviousHistory(this, lv,
					new ResetViewsVisibility() {
						
						@Override
						public void onReset() {
							
							mapFragment.getView().setVisibility(View.VISIBLE);
							mSearchEditFrame.setVisibility(View.VISIBLE);
							if(dataSet.alertType == 2){
								carLocate.setVisibility(View.VISIBLE);
								appHeader.changeHeaderBackground(SmartFenceMap.this , R.drawable.smartfence);
							} else {
								carLocate.setVisibility(View.GONE);
								appHeader.changeHeaderBackground(SmartFenceMap.this , R.drawable.hotspot);
							}
						}
					});
			mPreviousHistory.alertType = dataSet.alertType;
			mPreviousHistory.showHistery();
		} else if (v.getId() == R.id.car) {
			
			menuOption = true;
			// if connectivity then search
			if (AppUtils.checkNetworkStatus(SmartFenceMap.this)
					&& ServerCommunication.isActive()) {
				
				// Locating the car needs a centre already drawn; without one the tap does nothing.
				if(sitesOverlay != null){
					gpsLocateAsyncTask = new GPSLocateAsyncTask(deviceId,
							vehicleName, locateData);
					gpsLocateAsyncTask.execute();
				}
							
			} else { // No internet connection
				sDialogMessage = getString(R.string.offline_message);
				showDialog(0);
			}
		}
		 else if (v.getId() == R.id.search_app_icon) {

			// The search icon does the same as Enter: hide the keyboard and geocode the typed
			// text.
			final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			new positionPin(searchEditText.getText().toString()).execute();
		}
	}

	/**
	 * This methods displays the alert dialog .
	 */
	private void displayDialogue() {
		// The dialog is built on the parent activity, because this screen runs inside an activity
		// group.
		AlertDialog ad = new AlertDialog.Builder(
				SmartFenceMap.this.getParent())
				.setMessage("Can't determine your location")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
		ad.show();

	}
	@Override
	public void onMarkerDrag(Marker marker) {
		// The overlay is created lazily when nothing was drawn yet, then redrawn at each drag
		// position; only the circle moves until the drag ends.
		if (sitesOverlay == null) {
			sitesOverlay = new SitesOverlay(marker.getPosition(), map,
					CIRCLERADIUS, isRedCircle(getGeoPointAsString(marker
							.getPosition())));
		}
		sitesOverlay.redraw(marker.getPosition());

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The dropped point becomes the centre Set sends, and its address is looked up and passed on.
		new GetAddress(marker.getPosition()).execute();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragStart(com.google.android.gms.maps.model.Marker)
	 * Overrides the markerdrag methods
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
		// Reverse-geocodes the marker's current point and writes it both to the marker and to the
		// snippet view of the last inflated info window.
		marker.setSnippet(getAddressFromLatLng(new LatLng(
				marker.getPosition().latitude, marker.getPosition().longitude)));
		snippet.setText(marker.getSnippet());
		marker.showInfoWindow();
	}
}
