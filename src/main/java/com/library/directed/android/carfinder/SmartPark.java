/*
 * Shows the most recently stored parking record on a map, saves a new parking spot from the device
 * location, and draws routes between the car, the current location and typed or bookmarked
 * addresses. onResume gets the map, registers a broadcast receiver and the orientation sensor, and
 * loads the parked record into carFinder. It then requests a location fix and calls the
 * no-argument onPostExecute, which places markers according to possibleAction and any saved route.
 * Route work runs in two AsyncTasks, ShowDerictionsAsync (current location to car) and
 * DrawDirections (geocoded address to or from the car), which download route data through MapUtils
 * off the UI thread and draw it afterwards. Markers are rebuilt from the models map, and static
 * fields such as mCurrentLoction, mSavedGeoPoints, drewRoute, possibleAction and
 * destinationGeoPoint carry state between these callbacks.
 */
package com.library.directed.android.carfinder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.CarFinder;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.track.MapWrapperLayout;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MyLocation;
import com.library.directed.android.utils.OnInfoWindowElemTouchListener;
import com.library.directed.android.utils.PossibleActionEnum;
import com.library.directed.android.utils.ViperMapActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is the click listener for every button it wires up, dispatching on view id or,
 * failing that, on the view's String tag. It is also the orientation SensorEventListener whose
 * readings rotate the arrow drawn by DirectionView.
 */
public class SmartPark extends ViperMapActivity implements View.OnClickListener, CustomActivity, SensorEventListener {

    /**
     * Last fix delivered by any location callback here, shared statically; it stays null until a
     * fix arrives and is read by calculateAngle, startGettingGeoPoints and onPostExecute to place
     * the current-location marker.
     */
    public static Location mCurrentLoction;
    /**
     * Addresses carried from the bookmark/contact broadcasts into showPopup(null); the receiver
     * writes the incoming address into directionPopUpFromAddress, and the car branch of the
     * to-here popup stores its looked-up car address in directionPopUpToAddress.
     */
    private static String directionPopUpFromAddress, directionPopUpToAddress;
	/**
	 * Set by the start-bookmark click and cleared by the destination-bookmark click;
	 * showPopup(null) reads it to decide whether the stored addresses go into the from and to
	 * fields as they are or swapped.
	 */
	private static boolean isStartbookmarksClicked = false;
	/**
	 * Progress dialog shown while a street view check runs in the WebView; it is cancelled by the
	 * WebViewClient or by JavascriptCheck.hasStreetview, whichever reports first.
	 */
	public ProgressDialog dialog;
	/**
	 * Screen densityDpi from onCreate; the two popups use it to pick a top offset of 120 px at 240
	 * dpi, 80 px at 160 dpi and 75 px otherwise.
	 */
	public int screenDensity;
	private String destinationAddressData;
	private String sourceAddressData;
	String addressData;
	/**
	 * Coordinates used to build the street view link and the HTML check; showOverlay and the info
	 * window adapter overwrite them with the point of the marker last handled.
	 */
	public double streetViewLatitude, streetViewLongitude;
	public TextView title, snippet;
	public ImageView streetViewIcon, alertIcon, shareIcon, infoIcon;
    int minLatitude = (int) (81 * 1E6), maxLatitude = (int) (-81 * 1E6), minLongitude = (int) (181 * 1E6), maxLongitude = (int) (-181 * 1E6);
	public boolean isSameLocation = false;
    /**
     * Travel mode passed to MapUtils.constructDirectionAPI: onClick sets 1 for car, 2 for walking
     * and 3 for public transport, and each popup resets it to 1 when shown; it stays -1 until a
     * popup has been opened.
     */
    public static int sRouteBy = -1;
	private PopupWindow mDirectionDialogue;
	/**
	 * Route points parsed from the downloaded route data; after a load it is the same list object
	 * as mSavedGeoPoints, so clearing either empties both.
	 */
	public ArrayList<LatLng> mGeoPoints;
	/**
	 * True once a route has been loaded or drawn; the no-argument onPostExecute redraws the saved
	 * route only while this is true and mSavedGeoPoints is non-empty, and the go, route_go and
	 * back handlers reset it to false.
	 */
	public static boolean drewRoute = false;
	private Button route_go, go;
	private View directionDialogueLayout, directionTogglelayout;
	
	/**
	 * Arrow view recreated on every resume and added to mArrow; the previous instance is removed
	 * first so only one arrow is attached.
	 */
	private DirectionView mRealityTool;
	private SensorManager mRealityToolManager;
	/**
	 * Latest orientation sensor values; index 0 is the azimuth in degrees that calculateAngle
	 * subtracts from the bearing to the car.
	 */
	private float[] mValues;
	/**
	 * Destination coordinates recorded by getURL and by the snakeeyes menu item before
	 * AugmentedFeature is started.
	 */
	public static double mLatitude = 0;
	public static double mLongitude = 0;
	private LinearLayout mArrow;
	/**
	 * Marks that a route or step view is showing; set whenever a route is drawn and cleared in
	 * onPause.
	 */
	public static boolean back = false;
	private ImageView findcar, parkcar, history;
	/**
	 * Route kept across tasks and redraws; getDirections falls back to it when mGeoPoints is
	 * empty, and the go, route_go and back_clicked paths clear it.
	 */
	public static ArrayList<LatLng> mSavedGeoPoints;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is not touched here; it is fetched from the fragment in onResume, which also
        // does the rest of the view setup.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi is a bucket value such as 160 or 240, compared exactly in showPopup and
        // showPop.
        screenDensity = metrics.densityDpi;
       
        appHeader = (AppHeader) findViewById(R.id.AppHeader);
        appHeader.setBackgroundResource(R.drawable.smartpark);
        appHeader.thumbImageEnable(false);
        mArrow = (LinearLayout) findViewById(R.id.Arrow);
        findcar = (ImageView) findViewById(R.id.find);
        parkcar = (ImageView) findViewById(R.id.park);
        history = (ImageView) findViewById(R.id.history);
        parkcar.setOnClickListener(this);
        findcar.setOnClickListener(this);
        history.setOnClickListener(this);
      
        // Starts with an empty step list so the next/previous buttons have nothing to page through
        // until a route supplies placemarks.
        MapUtils.sPlacemark = new ArrayList<>();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeView() {
    	
    	webView = (WebView) findViewById(R.id.webViewJavaScript);
	    // JavaScript is needed because the street view check is an HTML page that reports back
	    // either through the "Android" interface or by navigating to a marker URL.
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebViewClient(new WebViewClient() {
	             // The check page signals its result by loading a URL: the exact marker URL,
	             // compared without case, means no street view, and any other URL opens the street
	             // view link at streetViewLatitude/streetViewLongitude. Returning true stops the
	             // WebView from actually loading that URL.
	             public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            
	            	 // The loading dialog is cancelled before either outcome so it does not stay
	            	 // on screen over the toast or the launched activity.
	            	 dialog.cancel();
	            	 	if (url.equalsIgnoreCase("http://streetNotAvailable/")) {
	            	 	 Toast.makeText(getApplicationContext(), "Sorry Streetview not available for this address", Toast.LENGTH_SHORT).show();
	            	 } else {
				    	    String googleStreetViewDeeplink = "google.streetview:cbll=" + streetViewLatitude + "," + streetViewLongitude + "&cbp=1,99.56,,1,-5.27&mz=21";
				    		Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleStreetViewDeeplink));
							startActivity(streetView);
	            	 }
	               return true; 

	          }
	    });
       
        // The find, park and history buttons and the arrow are hidden by onResume when no map is
        // available, so they are shown again here once the map exists.
        findcar.setVisibility(View.VISIBLE);
		parkcar.setVisibility(View.VISIBLE);
		history.setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.VISIBLE);
		
		directionSteps = (LinearLayout) findViewById(R.id.direction_steps);
        ImageButton previosDirectionStep = (ImageButton) findViewById(R.id.previous);
        previosDirectionStep.setOnClickListener(this);
        ImageButton nextDirectionStep = (ImageButton) findViewById(R.id.next);
        nextDirectionStep.setOnClickListener(this);
        // The same steps_count view serves as a click target here and as stepsText below, where
        // updateAddressRoute writes "n of total".
        TextView stepsCount = (TextView) findViewById(R.id.steps_count);
        stepsCount.setOnClickListener(this);
        stepsText = (TextView) findViewById(R.id.steps_count);
        addressText = (TextView) findViewById(R.id.address_text);
        // These four actions are the ones GetDirectionRoute.onReceive handles; any other action
        // would not reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getGeoPoint");
        intentFilter.addAction("view_contact");
        intentFilter.addAction("view_bookmark");
        intentFilter.addAction("back_clicked");

        // A new receiver is created per registration because onPause unregisters the old one and
        // sets the field to null.
        getDirectionRoute = new GetDirectionRoute();
        registerReceiver(getDirectionRoute, intentFilter);
    }
	private GetDirectionRoute getDirectionRoute;
	private ImageButton walk, car, publicTransport;
	private LinearLayout directionSteps;
	private TextView stepsText;
	private TextView addressText;
	/**
	 * Comma-joined parked address built by showOverlay for the car marker, or "Not Available";
	 * passed to the details screen from the info button and the car marker's info icon.
	 */
	private String parkedAddress=null;
	/**
	 * Marker models keyed "carlocation", "me" and "currentlocation"; each showOverlay call
	 * replaces one key and addMarkers then adds markers for every entry.
	 */
	private HashMap<String, MapModel> models = new HashMap<String, MapModel>();
	private GoogleMap map;
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if(id == R.id.park) {
			MyLocation myLocation = new MyLocation();
			boolean updateTime = myLocation.getLocation(getApplicationContext(), parkingLocationResult);
			// The park button stays disabled while the location request is pending;
			// parkingLocationResult re-enables it when the result arrives.
			v.setEnabled(false);
			// getLocation returning false means no fix can be requested, so the button is
			// re-enabled at once and dialog 0 reports that location is not enabled.
			if (!updateTime) {
				v.setEnabled(true);
                sDialogMessage = getString(R.string.location_not_enabled);
				showDialog(0);
			}
		} else if(id == R.id.history) {
			Intent intent = new Intent(getApplicationContext(), ShowHistory.class);
            AppUtils.getAppUtilsObject().replaceActivity("history", DO_NOT_LOAD_URL, intent);
		} else if(id == R.id.info) {
			// The record is reloaded first so the details screen gets the latest coordinates,
			// notes and date.
			fetchParkedLocationDetails();
			showMyCarDetails("" + carFinder.mLatitude, "" + carFinder.mLongitude, true, parkedAddress);
		} else if(id == R.id.find) {
			v.setEnabled(false);
            // Set before the fix arrives so that a later redraw through onPostExecute pins the car
            // in red and the current location in green.
            possibleAction = PossibleActionEnum.FIND_MY_CAR;
			MyLocation myLocation = new MyLocation();
			boolean updateTime = myLocation.getLocation(getApplicationContext(), new MyLocation.LocationResult() {
				
				@Override
				public void gotLocation(final Location location) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The fix, possibly null, is stored before the null check so
							// calculateAngle and later redraws use the newest value.
							mCurrentLoction = location;
							 v.setEnabled(true);
				                if (location != null) {
				                	clearOverlay(map);
				                	try {
										// The "isParking" tag tells ShowDerictionsAsync not to
										// open the step panel but still to draw fallback markers
										// when no route could be drawn.
										ShowDerictionsAsync directions = new ShowDerictionsAsync();
										directions.execute(new String[] {
										        "isParking"
										});
									} catch (WindowManager.BadTokenException e) {
										e.printStackTrace();
									}
								
				                } else {
				                	runOnUiThread(new Runnable() {

										@Override
										public void run() {
											AppUtils.ToastUtils(getString(R.string.location_not_enabled));

										}
									});
				                }
						}
					});
				}
			});
			
			if (!updateTime) {
				v.setEnabled(true);
                sDialogMessage = getString(R.string.location_not_enabled);
				showDialog(0);
			}
		} else if(id == R.id.next) {
			updateAddressRoute(true);
		} else if(id == R.id.previous) {
			updateAddressRoute(false);
		} else if(id == R.id.start_bookmarks) {
			isStartbookmarksClicked = true;
			// The SDK string is parsed as an integer: level 4 and below open Bookmark_API_4, later
			// levels open Bookmarks_API_ABV_4.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) <= 4) {
				Intent intent = new Intent(getApplicationContext(), Bookmark_API_4.class);
                AppUtils.getAppUtilsObject().replaceActivity(ACTION_FROM_DIRECTIONS_HERE, DO_NOT_LOAD_URL, intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), Bookmarks_API_ABV_4.class);
                AppUtils.getAppUtilsObject().replaceActivity(ACTION_FROM_DIRECTIONS_HERE, DO_NOT_LOAD_URL, intent);
			}
			// The direction popup is dismissed because the bookmarks screen replaces the current
			// content.
			mDirectionDialogue.dismiss();
		} else if(id == R.id.destination_bookmarks) {
			isStartbookmarksClicked = false;
			if (Integer.parseInt(android.os.Build.VERSION.SDK) <= 4) {
				Intent intent = new Intent(getApplicationContext(), Bookmark_API_4.class);
                AppUtils.getAppUtilsObject().replaceActivity(ACTION_FROM_DIRECTIONS_HERE, DO_NOT_LOAD_URL, intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), Bookmarks_API_ABV_4.class);
                AppUtils.getAppUtilsObject().replaceActivity(ACTION_FROM_DIRECTIONS_HERE, DO_NOT_LOAD_URL, intent);
			}
			mDirectionDialogue.dismiss();
			AppUtils.writeLog("destination bookmarks clicked");
		} else {
			// The tags "car", "walk" and "public_transport" select a travel mode and highlight its
			// button, while "go" and "route_go" start a route request.
			String clickedOn = (String) v.getTag();
			if (clickedOn.equals("car")) {
				// The selected mode gets its "on" drawable and the other two revert to their
				// selector drawables, so exactly one mode looks active.
				car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
				publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
				sRouteBy = 1;
			} else if (clickedOn.equals("walk")) {
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_on);
				car.setBackgroundResource(R.drawable.direction_endbutton_selector);
				publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
				sRouteBy = 2;
			} else if (clickedOn.equals("public_transport")) {
				publicTransport.setBackgroundResource(R.drawable.direction_icon_on);
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
				car.setBackgroundResource(R.drawable.direction_endbutton_selector);
				sRouteBy = 3;
			} else if (clickedOn.equals("go")) {
				// The old route is emptied and drewRoute reset so that a redraw during the request
				// cannot show the previous path.
				if (mSavedGeoPoints != null) {
					mSavedGeoPoints.clear();
				}
				drewRoute = false;
				clearOverlay(map);
				mDirectionDialogue.dismiss();
				// DrawDirections geocodes the address typed in the popup and routes between it and
				// the parked car.
				new DrawDirections().execute();
			} else if (clickedOn.equals("route_go")) {
				if (mSavedGeoPoints != null) {
					mSavedGeoPoints.clear();
				}
				drewRoute = false;
				// The "isRouteGo" tag makes ShowDerictionsAsync open the step panel once the route
				// from the current location to the car is drawn.
				new ShowDerictionsAsync().execute("isRouteGo");
				mDirectionDialogue.dismiss();
			}
		}
	}
	
	
    /**
     * Passed to replaceActivity as its second argument for every screen started from here.
     */
    private static final int DO_NOT_LOAD_URL = 0;
	private static final String ACTION_FROM_DIRECTIONS_HERE = "directions_from_here";

    @Override
    public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // picture taken for the parked location
            if (resultCode == RESULT_OK) {
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                Helper.getInstance(getApplicationContext()).updatePictureForParkedLocation(thumbnail);
            }
        } else if (requestCode == 4) {
            // notes for the parked location
            if (resultCode == RESULT_OK) {
                String notes = data.getAction();
                Helper.getInstance(getApplicationContext()).updateNotesForParkedLocation(notes);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void doAction(String data) {

    }

    /**
     * Decides which pin colours the no-argument onPostExecute uses when it redraws a saved route;
     * the back_clicked broadcast resets it to INVALID.
     */
    public static PossibleActionEnum possibleAction = PossibleActionEnum.INVALID;

	/**
	 * Point geocoded from the address typed in the direction popup; it is the far end of the route
	 * drawn by DrawDirections and is reset to null on back_clicked.
	 */
	public static LatLng destinationGeoPoint = null;
	/**
	 * True when the car is the route's start and the typed address its end, false for the reverse;
	 * set by the getGeoPoint broadcast and read by DrawDirections.
	 */
	private boolean isDirectionFromHere = false;
	public WebSettings webSettings;
	public WebView webView;
    /**
     * Callback for the park button: it reverse-geocodes the fix, stores a new parking record
     * through Helper and then updates the UI on the main thread.
     */
    public MyLocation.LocationResult parkingLocationResult = new MyLocation.LocationResult() {
    	long result=-1;
		@Override
        public void gotLocation(Location location) {
            // Reset on every call so a null location, or an insert returning zero or less, takes
            // the failure branch.
            result = -1;
            if (location != null) {
            	ArrayList<String> currentAddress = MapUtils.getMapUtilsObject(getApplicationContext()).getAddress(
                        location.getLatitude(),
                        location.getLongitude());
            	 result = Helper.getInstance(getApplicationContext()).insertParkingDetail(getApplicationContext(), currentAddress,
                        location);
            }
            // A value above zero is treated as a successful insert; anything else, including a
            // null location, leads to dialog 9.
            if (result>0) {
            
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The new record is reloaded so the car pin and the dialog use the row
                        // just inserted.
                        fetchParkedLocationDetails();
                        clearOverlay(map);
                        if (carFinder != null && carFinder.mLatitude != null) {
                            if (mCurrentLoction != null) {
                            	mArrow.setVisibility(View.VISIBLE);
                            	 LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
                                 // Type 1 with INVALID falls through to the blue-dot marker in
                                 // showOverlay.
                                 showOverlay(1, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
                            }
                           
                           LatLng geoPoint = new LatLng(carFinder.mLatitude, carFinder.mLongitude);
                           showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                           CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
							map.animateCamera(zoom);
                         
                        }
                        sDialogTitle =  Helper.getInstance(getApplicationContext()).getSelectedDevice(3);
            		    AppUtils.writeLog("Noteeees inside parking Location result"+ carFinder.mNotes);
            		    sDialogMessage =getString(R.string.parking_spot);
		            	// Dialog 13 is shown with the title taken from Helper and the parking-spot
		            	// message.
		            	showDialog(13);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            sDialogMessage = getString(R.string.location_not_enabled);
                            showDialog(9);
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Runs in both outcomes so the park button, disabled in onClick, becomes usable again.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    parkcar.setEnabled(true);
                }
            });

        }
    };
    /**
     * Callback for the initial fix requested in onResume; it stores the result, hides the progress
     * bar and renders the map state on the UI thread.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(final Location location) {
            mCurrentLoction = location;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
                	onPostExecute();
                }
            });
        }
    };
	/**
	 * Most recent parking record, reloaded by fetchParkedLocationDetails before most uses; it is
	 * null when no record is stored.
	 */
	public CarFinder carFinder;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every prepare, so items do not pile up;
        // onCreateOptionsMenu only returns true.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_view, menu);
        return true;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Every item requires a known current location; without one, a toast asks the user to enable
     * network location. The method returns true for every item.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mCurrentLoction != null) {
			if (item.getItemId() == R.id.map) {
			  	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				
			} else if (item.getItemId() == R.id.hybrid) {
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			} else if (item.getItemId() == R.id.snakeeyes) {
			 	  // Both branches do the same thing, passing the car's coordinates through
			 	  // mLatitude/mLongitude and its notes as an extra to AugmentedFeature; only the
			 	  // first also writes a log line.
			 	  if (AppConstants.appName.equals(getString(R.string.app_name))) {
				   		 fetchParkedLocationDetails();
					    if (carFinder != null) {
				     		mLatitude = carFinder.mLatitude;
				     		mLongitude = carFinder.mLongitude;
				     		Intent cameraIntent = new Intent(this, AugmentedFeature.class);
				     		AppUtils.writeLog("Noteeees in smart patk"+carFinder.mNotes);
					        cameraIntent.putExtra("notes", carFinder.mNotes);
						    startActivity(cameraIntent);
					    } else {
						    	 Toast.makeText(getApplicationContext(), "No parking detail found",
									Toast.LENGTH_SHORT).show();
					    }
			  	   } else
			  		    {
			  		       fetchParkedLocationDetails();
					      if (carFinder != null) {
				         	 mLatitude = carFinder.mLatitude;
				             mLongitude = carFinder.mLongitude;
				         	 Intent cameraIntent = new Intent(this, AugmentedFeature.class);
				        	 cameraIntent.putExtra("notes", carFinder.mNotes);
					    	 startActivity(cameraIntent);
					      } else {
						    	Toast.makeText(getApplicationContext(), "No parking detail found",
									Toast.LENGTH_SHORT).show();
					      }
			  }
		} else if (item.getItemId() == R.id.directions) {
			mArrow.setVisibility(View.VISIBLE);
			fetchParkedLocationDetails();
			if (carFinder != null) {
				 // showPop opens the travel-mode popup whose route_go button draws the route from
				 // the current location to the car.
				 showPop();
			} else {
				Toast.makeText(getApplicationContext(), "No parking detail found",
						Toast.LENGTH_SHORT).show();
			}
		}
       } else {
		   Toast.makeText(getApplicationContext(), "Please enable Location's Wireless networks", Toast.LENGTH_SHORT).show();
	   }
		return true;
	}

    /**
     * Runs inside ShowDerictionsAsync.doInBackground, so every UI change is posted with
     * runOnUiThread. With isParking true it returns false if there is no car position or no
     * current fix, and true otherwise, even when the two points coincide and no route is fetched.
     */
    private boolean startGettingGeoPoints(boolean isParking) {
		boolean result = false;

		String url = null;
		MapUtils mapUtils = MapUtils.getMapUtilsObject(SmartPark.this);
		if (isParking) {
			// this is for finding the last parked car
			fetchParkedLocationDetails();
			// A missing car coordinate ends the attempt here with a toast, before any network
			// access.
			if (carFinder != null && carFinder.mLatitude != null && carFinder.mLongitude != null) {
				final LatLng geoPoint = new LatLng(carFinder.mLatitude, carFinder.mLongitude);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
						
					}
				});
				
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "No Parking detail found",
								Toast.LENGTH_SHORT).show();

					}
				});
				return result;
			}

			if (mCurrentLoction == null) { 
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Current Location not Available.",
								Toast.LENGTH_SHORT).show();

					}
				});
				return result;
			} else {
				// getURL returns null and sets isSameLocation when both points are equal, which
				// sends control to the else branch below.
				url = getURL(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude(), carFinder.mLatitude, carFinder.mLongitude);
			}
		}
           
		if (url != null) {
			// Downloads and parses the route, then keeps the parsed list as the saved route and
			// marks it drawn so later redraws in onPostExecute can reuse it.
			mapUtils.getKML(url);
			mGeoPoints = mapUtils.loadData(mGeoPoints, getParent());
			mSavedGeoPoints = mGeoPoints;
			drewRoute = true;
			if (mCurrentLoction != null) {
				final LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Type 22 records the point as the "me" model and as the street view
						// position, shown with a green pin.
						showOverlay(22, geoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
						
					}
				});
				
			}
		} else {
			// Reached when no URL was built; the car is shown with the purple pin under the
			// current-location model key, since type 1 uses that key.
			final LatLng geoPoint = new LatLng(carFinder.mLatitude, carFinder.mLongitude);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showOverlay(1, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
				}
			});
		}
		return true;
    }

    /**
     * Failure results of DrawDirections; its onPostExecute maps each value to a toast, and a null
     * result stands for success.
     */
    enum STATUS {
		INVALID_LOCATION, EMPTY_DATA, SOURCE_MISSING, DESTINATION_MISSING
    }

    public void fetchParkedLocationDetails() {
        // Replaces carFinder with the latest stored record, so carFinder becomes null when none
        // exists.
        carFinder = Helper.getInstance(getApplicationContext()).getRecentParkedData();
    }

    /**
     * Returns false only when the last getURL call found both ends equal; otherwise it draws the
     * route in blue, hides the find/park/history buttons and returns true. The integer argument
     * does not change the outcome.
     */
    private boolean getDirections(int type) {
		boolean result = false;
		if (isSameLocation) {
			mArrow.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "Same Location", Toast.LENGTH_SHORT).show(); 
		  } else {
          if (mGeoPoints == null) {
          mGeoPoints = new ArrayList<LatLng>();
		  }
		 // An empty list falls back to the saved route, so a redraw after a fresh download and a
		 // redraw of an earlier route take the same path.
		 if (mGeoPoints.size() == 0) {
			 mGeoPoints = mSavedGeoPoints;
			
		 }
		mSavedGeoPoints = mGeoPoints;
    	mArrow.setVisibility(View.VISIBLE);
		// drawPath receives models and the map so it can draw the polyline together with the
		// current markers.
		MapUtils.getMapUtilsObject(ViperApplication.sAppContext).drawPath(Color.BLUE, mGeoPoints, models, map);
            toggleFindMyCarVisibility(View.GONE);
            back = true;
            drewRoute = true;
            if (MapUtils.sPlacemark != null && MapUtils.sPlacemark.size() > 0) {
                if (!isSameLocation) {
                    return true;
                }
            } else {
                // With no placemark steps the route is still drawn and reported as success; only
                // the toast signals that step text is missing.
                Toast.makeText(ViperApplication.sAppContext, "Coming soon", Toast.LENGTH_LONG).show();
            }
           result = true;
		  }
		return result;
    }

    private void toggleFindMyCarVisibility(int viewVisibility) {
		parkcar.setVisibility(viewVisibility);
		findcar.setVisibility(viewVisibility);
		history.setVisibility(viewVisibility);
    }

    /**
     * Redraws the map for the current state. With a saved drawn route it pins both ends according
     * to possibleAction and draws the route again. Otherwise it shows the car and the current
     * location as far as each is known. The first branch needs carFinder, and FIND_MY_CAR also
     * needs mCurrentLoction, to be non-null.
     */
    private void onPostExecute() {
    		
    		if ((mSavedGeoPoints != null && !mSavedGeoPoints.isEmpty()) && drewRoute) {
            LatLng geoPoint = new LatLng(carFinder.mLatitude,carFinder.mLongitude);
            drewRoute = true;
            back = true;
            toggleFindMyCarVisibility(View.GONE);
            BitmapDescriptor currentLocationMarker;
    		switch (possibleAction) {
			case FIND_MY_CAR:
				 // Car in red and the current position in green, then a blue-dot current-location
				 // model is added and the camera centred on the user at zoom 13.
				 showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
				 geoPoint = new LatLng(mCurrentLoction.getLatitude(),mCurrentLoction.getLongitude());
				 showOverlay(22, geoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
				
				 currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.bluedot_glow));
				 	mArrow.setVisibility(View.VISIBLE);
                    geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
    				MapModel model = new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, "Current location",null,currentLocationMarker);
    		        models.put("currentlocation",model);
    		        map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"currentlocation",geoPoint));
    				addMarkers(map);
    				CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
    				CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
    		        map.moveCamera(cameraUpdate);
    		        map.animateCamera(zoom);
			break;
			case DIRECTION_FROM_HERE:
				// From here: the car is the start in green and the geocoded destination is the end
				// in red; the to-here case below swaps the colours.
				showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
			   if (destinationGeoPoint != null) {
				    possibleAction=PossibleActionEnum.DIRECTION_FROM_HERE;
					showOverlay(22, destinationGeoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
				 }
			break;
			case DIRECTION_TO_HERE:
				showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
				 if (destinationGeoPoint != null) {
					 possibleAction=PossibleActionEnum.DIRECTION_TO_HERE;
			        	showOverlay(22, destinationGeoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
				 }
			break;
			default:
			break;
			}
		    // The saved route is drawn after the pins so the path and markers reflect the same
		    // state.
		    MapUtils.getMapUtilsObject(ViperApplication.sAppContext).drawPath(Color.BLUE, mSavedGeoPoints, models, map);
		  } else {
            if (mCurrentLoction != null) {
			// Clearing first keeps markers from an earlier state from staying next to the new
			// ones.
			clearOverlay(map);
			if (carFinder != null) {
               LatLng geoPoint = new LatLng(carFinder.mLatitude, carFinder.mLongitude);
			   showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
			   geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
			   BitmapDescriptor currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.bluedot_glow));
				MapModel model = new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, "current location",null,currentLocationMarker);
				models.put("currentlocation",model);
				map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"currentlocation",geoPoint));
				addMarkers(map);
				CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
				CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
		        map.moveCamera(cameraUpdate);
		        map.animateCamera(zoom);
		        mArrow.setVisibility(View.VISIBLE);
			 } else {
				// With a fix but no parking record there is no bearing to show, so the arrow is
				// hidden and only the blue dot is drawn.
				mArrow.setVisibility(View.GONE);
                LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
                showOverlay(1, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                map.animateCamera(zoom);
			}
		  } else {
			  	// Without a fix the arrow cannot point anywhere, so it is hidden; the car is still
			  	// pinned if a record exists.
			  	mArrow.setVisibility(View.GONE);
			    if (carFinder != null) {
		           LatLng geoPoint = new LatLng(carFinder.mLatitude, carFinder.mLongitude);
			 	   showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
			 	   CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                   map.animateCamera(zoom);
			    }
				Toast.makeText(getApplicationContext(), getString(R.string.location_not_enabled), Toast.LENGTH_SHORT).show();
		 }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map and wrapper are looked up on every resume; getMap returns null when the map
        // cannot be created, and then the map controls are hidden instead.
        mapFragment =( (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map));
        mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_wraper);
        map=mapFragment.getMap();
        if (map != null) {
        	// The wrapper receives the map and 59 dp converted to pixels by getPixelsFromDp.
        	mapWrapperLayout.init(map,getPixelsFromDp(this, 59));
            map.getUiSettings().setMyLocationButtonEnabled(false);
            try {
    			MapsInitializer.initialize(this);
    		} catch (GooglePlayServicesNotAvailableException e) {
    			e.printStackTrace();
    		}
            initializeView();
            fetchParkedLocationDetails();
            // Without a stored fix the progress bar is shown and rendering waits for
            // locationResult; if the request cannot be made, the screen is rendered at once
            // without a location.
            if (mCurrentLoction == null) {
               ((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.VISIBLE);
               MyLocation myLocation = new MyLocation();
               boolean updateTime = myLocation.getLocation(getApplicationContext(), locationResult);
               if (!updateTime) {
					 ((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
                onPostExecute();
			 }
		    } else {
				onPostExecute();
			}
            registerListener();
        } else {
             findcar.setVisibility(View.GONE);
			parkcar.setVisibility(View.GONE);
			history.setVisibility(View.GONE);
			mArrow.setVisibility(View.GONE);
        }
        registerListener();
        // The old arrow view is removed before a new one is added, so repeated resumes leave a
        // single arrow in mArrow.
        if (mRealityTool != null) {
            mArrow.removeView(mRealityTool);
        }
        mRealityTool = new DirectionView(getApplicationContext());
        mRealityToolManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Orientation updates at normal delay feed mValues and trigger arrow redraws; onPause
        // unregisters this listener.
        mRealityToolManager.registerListener(this, mRealityToolManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
        mArrow.addView(mRealityTool);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {
    	// The wrapper's child views are removed when the activity pauses.
    	if(mapWrapperLayout!=null) {
        mapWrapperLayout.removeAllViews();
    	}
        if (mRealityToolManager != null) { 
            mRealityToolManager.unregisterListener(this);
        }
        // The receiver exists only if initializeView ran on this resume; nulling the field
        // afterwards lets a later pause skip unregistering.
        if (getDirectionRoute != null) {
            unregisterReceiver(getDirectionRoute);
        }
        getDirectionRoute = null;
        unRegisterReceicer();
        AppUtils.writeLog("onPause of SmartPark");
        // Cleared so a fresh resume does not treat a route as still showing.
        back = false;
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            mValues = event.values;
            if (mRealityTool != null) {
                mRealityTool.invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws a filled yellow arrow that points along the positive x axis, which is screen right,
     * before rotation.
     */
    private class DirectionView extends View {

        private Paint mPaint = new Paint();
        private Path mPath = new Path();

        public DirectionView(Context context) {
            super(context);
            // Tip at (20,0), back corners at (-20,-15) and (-20,15) and a notch at (-12,0) form a
            // dart about 40 px long centred near the origin.
            mPath.moveTo(20, 0);
            mPath.lineTo(-20, -15);
            mPath.lineTo(-12, 0);
            mPath.lineTo(-20, 15);
            mPath.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = mPaint;
            canvas.drawColor(Color.TRANSPARENT);
            paint.setAntiAlias(true);
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);

            // Moving the origin to (25,25) makes the arrow turn about that point.
            canvas.translate(25, 25);
            // Until the first sensor event arrives the arrow is drawn unrotated, pointing right.
            if (mValues != null) {
                double angle = calculateAngle();
                canvas.rotate((float) angle);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Returns the canvas rotation in degrees: the bearing to the car measured anticlockwise from
     * east, negated for the canvas, minus the azimuth. It is 0 when there is no fix, and with no
     * parking record the car is taken to be at 0,0. Latitude and longitude differences are treated
     * as equal lengths.
     */
    private double calculateAngle() {
        double rotation = 0;
        if (mCurrentLoction != null) {
            double latitude = 0.0;
            double longitude = 0.0;
            if (carFinder != null) {

                latitude = carFinder.mLatitude;
                longitude = carFinder.mLongitude;
            }
            double opposite = latitude - mCurrentLoction.getLatitude();
            double closest = longitude - mCurrentLoction.getLongitude();
            // Example with the car 0.001° north and 0.001° east of the user: opposite 0.001,
            // closest 0.001, atan(1) = 45°. No quadrant change applies, the angle becomes -45, and
            // with azimuth 0 the arrow turns 45° anticlockwise to point north-east.
            double direction = opposite / closest;
            double angle = Math.atan(direction);
            angle = Math.toDegrees(angle);
            // adjust the arctangent to the quadrant of the car relative to the current location
            if ((closest < 0) && (opposite > 0)) {
            	angle = 180 + angle;
            } else if ((closest < 0) && opposite < 0) {
            	angle=180 + angle;
            } else if ((closest > 0) && opposite < 0) {
            	angle = 360 + angle;
            }
            // Canvas rotation is clockwise positive while the bearing is anticlockwise, hence the
            // sign flip before subtracting the azimuth.
            angle = -angle;
            rotation = angle - mValues[0];

        }
        return rotation;
    }

    /**
     * The argument has three meanings: null refills both fields from the stored bookmark/contact
     * addresses, false fills "from" with the current address and locks "to" on the car, and true
     * locks "from" on the car and leaves "to" editable. The layout is inflated once and reused.
     */
    private void showPopup(Boolean isDirectionsFromHere) {
        if (directionDialogueLayout == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            directionDialogueLayout = inflater.inflate(R.layout.direction_dialogue, (ViewGroup) findViewById(R.id.LinearLayout01));
            mDirectionDialogue = new PopupWindow(directionDialogueLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());
            car = (ImageButton) directionDialogueLayout.findViewById(R.id.bycar);
            publicTransport = (ImageButton) directionDialogueLayout.findViewById(R.id.transport);
            walk = (ImageButton) directionDialogueLayout.findViewById(R.id.walk);

            ImageView start_bookmark = (ImageView) directionDialogueLayout.findViewById(R.id.start_bookmarks);
            start_bookmark.setOnClickListener(this);

            ImageView destination_bookmark = (ImageView) directionDialogueLayout.findViewById(R.id.destination_bookmarks);
            destination_bookmark.setOnClickListener(this);
        }
        final EditText fromAddress = (EditText) directionDialogueLayout.findViewById(R.id.TextView01);
        final EditText toAddress = (EditText) directionDialogueLayout.findViewById(R.id.TextView02);
        // A null argument comes from the bookmark and contact broadcasts; without a start-bookmark
        // click the incoming address, kept in directionPopUpFromAddress, goes into the "to" field.
        if (isDirectionsFromHere == null) {
            if (isStartbookmarksClicked) {
                fromAddress.setText(directionPopUpFromAddress);
                toAddress.setText(directionPopUpToAddress);
            } else {
                fromAddress.setText(directionPopUpToAddress);
                toAddress.setText(directionPopUpFromAddress);
            }
        } else if (!isDirectionsFromHere) {
            // from current location
            MyLocation myLocation = new MyLocation();
            // The current address is looked up in the location callback and written to the field
            // on the UI thread.
            myLocation.getLocation(this, new MyLocation.LocationResult() {

                @Override
                public void gotLocation(Location location) {
                    if (location != null) {
                        mCurrentLoction = location;
                        final ArrayList<String> currentAddress = MapUtils.getMapUtilsObject(getApplicationContext()).getAddress(
                                location.getLatitude(),
                                location.getLongitude());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (currentAddress != null && !currentAddress.isEmpty()) {
                                    fromAddress.setText(currentAddress.get(0));
                                } else {
                                    fromAddress.setText(getString(R.string.not_available));
                                }
                            }
                        });
                        // The car coordinates are read here, which needs a non-null carFinder.
                        final Double latitude = carFinder.mLatitude;
                        final Double longitude = carFinder.mLongitude;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (latitude != null) {
                                    ArrayList<String> gpsAddress = MapUtils.getMapUtilsObject(ViperApplication.sAppContext).getAddress(
                                            latitude,
                                            longitude);
                                    if(gpsAddress!=null) {
                                    	toAddress.setText(gpsAddress.get(0));
                                    	// The car's address is remembered so a later bookmark
                                    	// refill can put it back in the field the user did not
                                    	// choose.
                                    	directionPopUpToAddress = toAddress.getText().toString();
                                    }
                                   
                                } else {
                                    toAddress.setText(getString(R.string.not_available));
                                }
                                // The car end is made non-editable so the user only types the
                                // other address, which DrawDirections geocodes.
                                toAddress.setClickable(false);
                                toAddress.setFocusable(false);
                                toAddress.setEnabled(false);
                                AppUtils.getAppUtilsObject().setNonEditableProperty(toAddress);
                                fromAddress.requestFocus();
                            }
                        });
                    } else {
                        // Without a fix only the dialog message is set; nothing is shown from this
                        // branch.
                        sDialogMessage = getString(R.string.not_available);
                    }
                }
            });
        } else {
            // from the parked car
            final Double latitude = carFinder.mLatitude;
            final Double longitude = carFinder.mLongitude;
            if (latitude != null) {
                ArrayList<String> gpsAddress = MapUtils.getMapUtilsObject(SmartPark.this).getAddress(latitude,
                        longitude);
                if (gpsAddress != null) {
                    fromAddress.setText(gpsAddress.get(0));
                }
                fromAddress.setClickable(false);
                fromAddress.setFocusable(false);
                fromAddress.setEnabled(false);
                AppUtils.getAppUtilsObject().setNonEditableProperty(fromAddress);
                toAddress.requestFocus();
            } else {
                fromAddress.setText(getString(R.string.not_available));
            }
        }
        go = (Button) directionDialogueLayout.findViewById(R.id.go);
        go.setOnClickListener(this);
        // The mode buttons are looked up again because showPop points the same fields at the
        // toggle layout's buttons.
        car = (ImageButton) directionDialogueLayout.findViewById(R.id.bycar);
        publicTransport = (ImageButton) directionDialogueLayout.findViewById(R.id.transport);
        walk = (ImageButton) directionDialogueLayout.findViewById(R.id.walk);
        // Each opening starts in car mode, matching the highlighted car button.
        sRouteBy = 1;
        car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
        walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
        publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
        car.setOnClickListener(this);
        publicTransport.setOnClickListener(this);
        walk.setOnClickListener(this);
        // mDirectionDialogue is shared with showPop, so it is rebuilt when it currently holds the
        // toggle layout.
        if (mDirectionDialogue == null || mDirectionDialogue.getContentView() != directionDialogueLayout) {
            mDirectionDialogue = new PopupWindow(directionDialogueLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());
        }
        if (screenDensity == 240 && mDirectionDialogue != null) {
            mDirectionDialogue.showAtLocation(directionDialogueLayout, Gravity.TOP, 0, 120);
        } else if (screenDensity == 160 && mDirectionDialogue != null) {
            mDirectionDialogue.showAtLocation(directionDialogueLayout, Gravity.TOP, 0, 80);
        } else {
            mDirectionDialogue.showAtLocation(directionDialogueLayout, Gravity.TOP, 0, 75);
        }
    }

    /**
     * Fetches the route from the current location to the car off the UI thread and draws it
     * afterwards; the String argument ("isParking" or "isRouteGo") decides whether the step panel
     * opens.
     */
    private class ShowDerictionsAsync extends AsyncTask<String, Void, Boolean> {
        String data = null;

        @Override
        protected void onPreExecute() {
        	 clearOverlay(map);
             // A modal dialog on the parent window covers the download; onPostExecute dismisses
             // it.
             progressDialog = ProgressDialog.show(getParent(), null, "Loading. Please wait...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (params != null && params.length > 0) {
                data = params[0];
            }
            // The route is always requested in parking mode, whatever tag was passed.
            return startGettingGeoPoints(true);

        }

        @Override
        protected void onPostExecute(Boolean result) {
              boolean isDirectionLayout = false;
              if (result) {
        		    // The route is drawn only when the background step succeeded; getDirections
        		    // returns false for coinciding points.
        		    isDirectionLayout = getDirections(2);}
             // The step panel is hidden first and reopened only for a successful "isRouteGo"
             // request.
             directionSteps.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data)) {
                if (data.equals("isRouteGo") && isDirectionLayout) {
                    toggleDirectionStepsLayout();
                    
                }
                // no route drawn: show the parked car and the current location instead
                if(!isDirectionLayout ) {
                	if(carFinder != null  && carFinder.mLatitude != null && carFinder.mLongitude != null) {
                		LatLng geoPoint = new LatLng(carFinder.mLatitude,carFinder.mLongitude);
                		showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                		
                		geoPoint = new LatLng(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
        				BitmapDescriptor currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.bluedot_glow));
        				MapModel model = new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, "current location",null,currentLocationMarker);
        				models.put("currentlocation",model);
        				map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"currentlocation",geoPoint));
        				addMarkers(map);
        				CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
        				CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
        		        map.moveCamera(cameraUpdate);
        		        map.animateCamera(zoom);
                		mArrow.setVisibility(View.VISIBLE);
                	}
                	
                }
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the travel-mode popup for the current-location-to-car route, whose route_go button
     * starts ShowDerictionsAsync; like showPopup it inflates once and shares mDirectionDialogue.
     */
    private void showPop() {
        if (directionTogglelayout == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            directionTogglelayout = inflater.inflate(R.layout.direction_toggle, (ViewGroup) findViewById(R.id.LinearLayout01));
            mDirectionDialogue = new PopupWindow(directionTogglelayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());
            car = (ImageButton) directionTogglelayout.findViewById(R.id.bycar);
            publicTransport = (ImageButton) directionTogglelayout.findViewById(R.id.transport);
            walk = (ImageButton) directionTogglelayout.findViewById(R.id.walk);
        }

        route_go = (Button) directionTogglelayout.findViewById(R.id.route_go);
        route_go.setOnClickListener(this);
        // Rebinding the mode buttons to this layout makes the mode clicks in onClick update this
        // popup rather than the address popup.
        car = (ImageButton) directionTogglelayout.findViewById(R.id.bycar);
        publicTransport = (ImageButton) directionTogglelayout.findViewById(R.id.transport);
        walk = (ImageButton) directionTogglelayout.findViewById(R.id.walk);
        sRouteBy = 1;
        car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
        walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
        publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
        car.setOnClickListener(this);
        publicTransport.setOnClickListener(this);
        walk.setOnClickListener(this);
        // Rebuilt when the shared popup currently holds the address layout from showPopup.
        if (mDirectionDialogue == null || mDirectionDialogue.getContentView() != directionTogglelayout) {
            mDirectionDialogue = new PopupWindow(directionTogglelayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());
        }
        if (screenDensity == 240 && mDirectionDialogue != null) {
            mDirectionDialogue.showAtLocation(directionTogglelayout, Gravity.TOP, 0, 120);
        } else if (screenDensity == 160 && mDirectionDialogue != null) {
            mDirectionDialogue.showAtLocation(directionTogglelayout, Gravity.TOP, 0, 80);
        } else {
            mDirectionDialogue.showAtLocation(directionTogglelayout, Gravity.TOP, 0, 75);
        }
    }

    /**
     * Builds the direction request URL for sRouteBy and records the destination in
     * mLatitude/mLongitude. It returns null, with isSameLocation set, when both points are exactly
     * equal, and null with a toast when the destination is missing.
     */
    private String getURL(double sourceLatitude, double sourceLongitude, Double destinationLatitude, Double destinationlongitude) {
      new String();
      String url = null;
        Double destLatitude = destinationLatitude;
        Double destLongitude = destinationlongitude;
        Double srcLatitude = sourceLatitude;
        Double srctLongitude = sourceLongitude;
      if (destLatitude != null && destLongitude != null) {
      // Boxed Double.equals compares exact values, so only identical coordinates count: source
      // (12.5, 77.6) with destination (12.5, 77.6) gives null, while 77.6000001 builds a URL.
      if (destLatitude.equals(srcLatitude) && destLongitude.equals(srctLongitude)) {
    	 isSameLocation = true;
      } else {
      isSameLocation = false;
      url = MapUtils.constructDirectionAPI(srcLatitude, srctLongitude, destLatitude, destLongitude, sRouteBy);
      mLatitude = destLatitude;
      mLongitude = destLongitude;
      }
      } else {
          Toast.makeText(getApplicationContext(), "No recent parking history", Toast.LENGTH_SHORT).show(); 
      }
        return url;
	}

	/**
	 * Adds or replaces one marker model and moves the camera to it at zoom 13. Type 20 is the car,
	 * stored under "carlocation" and titled with the car's name; type 22 is stored under "me",
	 * titled "Me", and sets the street view point. Any other type is stored under
	 * "currentlocation".
	 */
	private void showOverlay(int type, LatLng geoPoint, POSSIBLE_PIN_COLORS colorPin) {
		if(type == 20) {
		BitmapDescriptor carLocationMarker;
		// For the car and "me" markers any colour other than red or green, including INVALID,
		// gives the purple pin.
		switch (colorPin) {
		case RED_PIN:
			carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.red_pin));
			break;
		case GREEN_PIN:
			carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.green_pin));
			break;
		default:
			carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.purple_pin));
			break;
		}
		sourceAddressData=TextUtils.isEmpty(carFinder.mAddressLine1)?"N/A":carFinder.mAddressLine1+"\n"+carFinder.mAddressLine2;
		if((TextUtils.isEmpty(carFinder.mAddressLine1) && (TextUtils.isEmpty(carFinder.mAddressLine2) || TextUtils.isEmpty(carFinder.mAddressLine2.replace(",", "")))) && TextUtils.isEmpty(carFinder.mAddressLine3)) {
		parkedAddress = "Not Available" ;
		}else
		parkedAddress = carFinder.mAddressLine1+","+carFinder.mAddressLine2+","+carFinder.mAddressLine3;
		String deviceName = "My Car";
        if(!TextUtils.isEmpty(carFinder.mAirId)) {
            // A record with a non-empty mAirId shows that car's stored name instead of "My Car".
            deviceName = Helper.getInstance(getApplicationContext()).getCarName(carFinder.mAirId);
        }
		 MapModel model = new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, deviceName,sourceAddressData,carLocationMarker);
	     models.put("carlocation",model);
		 // The map holds one adapter, so each call replaces it, and the point of the last overlay
		 // drawn becomes the geoPoint used by every info window.
		 map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"parkedaddress",geoPoint));
		 addMarkers(map);
		 CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
		 CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
	        map.moveCamera(cameraUpdate);
	        map.animateCamera(zoom);
		  } else if(type == 22) {
	    	  BitmapDescriptor carLocationMarker;
	  		switch (colorPin) {
			case RED_PIN:
				carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.red_pin));
				break;
			case GREEN_PIN:
				carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.green_pin));
				break;
			default:
				carLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.purple_pin));
				break;
			}
			// The address of this point is kept for the details screen opened from the "Me"
			// marker's info icon.
			destinationAddressData = getAddressFromLatLng(geoPoint);
			MapModel model =new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, "Me",null,carLocationMarker);
			models.put("me",model);
			streetViewLongitude=geoPoint.longitude;
			streetViewLatitude=geoPoint.latitude;
			map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"destinationaddress",geoPoint));
			addMarkers(map);
			CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
			CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
		    map.moveCamera(cameraUpdate);
		    map.animateCamera(zoom);
		  } else {
			BitmapDescriptor currentLocationMarker;
			switch (colorPin) {
			case RED_PIN:
				currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.red_pin));
				break;
			case GREEN_PIN:
				currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.green_pin));
				break;
			case PURPLE:
				currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.purple_pin));
				break;
			default:
				// Current-location markers default to the blue dot; purple, red and green are used
				// only when asked for explicitly.
				currentLocationMarker=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(), R.drawable.bluedot_glow));
				break;
			}
	       MapModel model =new MapModel(ViperApplication.sAppContext, geoPoint.latitude, geoPoint.longitude, "current location", null,currentLocationMarker);
	       models.put("currentlocation",model);
		   map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),models,"currentlocation",geoPoint));
		   addMarkers(map);
		   CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLng(geoPoint);
		   CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
			map.moveCamera(cameraUpdate);
			map.animateCamera(zoom);
		  } 
	}

	/**
	 * Handles the four actions registered in initializeView: opening the address popup, refilling
	 * it from a bookmark or contact, and resetting the map when the user goes back.
	 */
	public class GetDirectionRoute extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("getGeoPoint")) {
                // The extra "directions_from_here" opens the popup with the car as the start; any
                // other value opens it with the car as the destination.
                if (intent.getStringExtra("stringExtra").equals("directions_from_here")) {
                    // from here layout
                    isDirectionFromHere = true;
                    showPopup(isDirectionFromHere);
                } else {
                    // to here layout
                    isDirectionFromHere = false;
                    showPopup(isDirectionFromHere);
                }
            } else if (intent.getAction().equals("view_bookmark")) {
                String clickedOn = intent.getStringExtra("stringExtra");
                directionPopUpFromAddress = clickedOn;
                showPopup(null);
            } else if (intent.getAction().equals("view_contact")) {
                String clickedOn = intent.getStringExtra("stringExtra");
                directionPopUpFromAddress = clickedOn;
                // A contact without an address gives a toast instead of an empty popup.
                if (directionPopUpFromAddress != null) {
                    showPopup(null);
                } else {
                    Toast.makeText(getApplicationContext(), "No Address Detail Found ", Toast.LENGTH_LONG).show();
                }
            } else if(intent.getAction().equals("back_clicked")) {
                // Back clears every trace of the route, step panel and direction mode, then shows
                // the parked car alone in purple if a record exists.
                if (mSavedGeoPoints != null) {
                    mSavedGeoPoints.clear();
                }
                drewRoute = false;
                possibleAction=PossibleActionEnum.INVALID;
                destinationGeoPoint = null;
                toggleFindMyCarVisibility(View.VISIBLE);
                directionSteps.setVisibility(View.GONE);
                clearOverlay(map);
                fetchParkedLocationDetails();
                
                if (carFinder != null) {
		           LatLng geoPoint = new LatLng(carFinder.mLatitude,carFinder.mLongitude);
		           showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                }
            }
        }

    }

    @Override
    protected void setUpView() {

        fetchParkedLocationDetails();
        onPostExecute();

    }

    @Override
    protected void loggedOut() {
        clearOverlay(map);
    }
	
	/**
	 * Count of steps shown so far, so it is 1-based for the step currently displayed. With 3
	 * placemarks, next moves 0→1 showing index 0 ("1 of 3"), then "2 of 3" and "3 of 3"; a further
	 * next does nothing, and previous stops at "1 of 3".
	 */
	private int positionOfDirection = 0;
	private void updateAddressRoute(boolean isNext) {
		if (isNext) {
			if (positionOfDirection < MapUtils.sPlacemark.size()) {
				addressText.setText(MapUtils.sPlacemark.get(positionOfDirection).mName + "\n" + MapUtils.sPlacemark.get(positionOfDirection).mDescription);
				positionOfDirection++;
				stepsText.setText(positionOfDirection + " of " + MapUtils.sPlacemark.size());
			}
		} else {
			// Stepping back decrements first and then shows index position-1, so from "3 of 3" it
			// shows index 1 as "2 of 3".
			if (positionOfDirection > 1) {
				positionOfDirection--;
				addressText.setText(MapUtils.sPlacemark.get(positionOfDirection - 1).mName + "\n" + MapUtils.sPlacemark.get(positionOfDirection - 1).mDescription);
				stepsText.setText(positionOfDirection + " of " + MapUtils.sPlacemark.size());
			}
		}
	}
	private void toggleDirectionStepsLayout() {
		directionSteps.setVisibility(View.VISIBLE);
		back = true;
		((RelativeLayout) findViewById(R.id.descritption_text)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.descritption_text)).setBackgroundColor(Color.argb(150, 0, 0, 0));

		// Resets to before the first step and advances once, so the panel opens on step 1.
		positionOfDirection = 0;
		updateAddressRoute(true);
	}
	
	/**
	 * Geocodes the address typed in the popup and fetches the route between it and the parked car.
	 * The result is null on success or a STATUS value describing why no route was fetched.
	 */
	public class DrawDirections extends AsyncTask<Void, Void, STATUS> {
		@Override
		protected void onPreExecute() {
			((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.VISIBLE);
			progressDialog = ProgressDialog.show(getParent(), null, "Loading. Please wait...", true);
			super.onPreExecute();
		}

		@Override
		protected STATUS doInBackground(Void... params) {
                   String fromLocationName;
                   Double sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;
				// From here: the "to" field is geocoded as the destination and the car is the
				// source. Otherwise the "from" field is the source and the car the destination.
				if (isDirectionFromHere) {
					fromLocationName = ((TextView) directionDialogueLayout.findViewById(R.id.TextView02)).getText().toString();
									// An empty field returns EMPTY_DATA and a failed geocode
									// returns INVALID_LOCATION; both skip the network request.
									if (TextUtils.isEmpty(fromLocationName)) {
									return STATUS.EMPTY_DATA;
									}
									destinationGeoPoint = getLatLng(fromLocationName);
									if (destinationGeoPoint != null) {
										 sourceLatitude = carFinder.mLatitude;
										 sourceLongitude = carFinder.mLongitude;
										 destinationLatitude = destinationGeoPoint.latitude;
										 destinationLongitude = destinationGeoPoint.longitude;
									}else {
										return STATUS.INVALID_LOCATION;
									}
				} else {
					fromLocationName =((TextView) directionDialogueLayout.findViewById(R.id.TextView01)).getText().toString();
					if (TextUtils.isEmpty(fromLocationName)) {
						return STATUS.EMPTY_DATA;
					}
					destinationGeoPoint = getLatLng(fromLocationName);
				    if (destinationGeoPoint != null) {
								 destinationLatitude = carFinder.mLatitude;
								 destinationLongitude = carFinder.mLongitude;
								 sourceLatitude = destinationGeoPoint.latitude;
								 sourceLongitude = destinationGeoPoint.longitude;
				  } else {
								return STATUS.INVALID_LOCATION;
							}
				}
				// When the car has no latitude no route is fetched, yet null is still returned as
				// success.
				if (sourceLatitude != null && destinationLatitude != null) {
					String url = getURL(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude);
					MapUtils mapUtils = MapUtils.getMapUtilsObject(getApplicationContext());
					mapUtils.getKML(url);
					mGeoPoints = mapUtils.loadData(mGeoPoints, getParent());
					mSavedGeoPoints = mGeoPoints;
					drewRoute = true;
					return null;
				}
             return null;
		}

	
		@Override
		protected void onPostExecute(STATUS result) {
			((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
			progressDialog.dismiss();
			// The car's coordinates are used for the pins in both outcomes, so carFinder must hold
			// a record here.
			LatLng geoPoint = new LatLng(carFinder.mLatitude,carFinder.mLongitude);
			if (result == null) {
			if (isDirectionFromHere) {
					// possibleAction is recorded so later redraws through onPostExecute colour the
					// pins the same way.
					possibleAction=PossibleActionEnum.DIRECTION_FROM_HERE;
					showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
					showOverlay(22, destinationGeoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
			} else {
		        	possibleAction=PossibleActionEnum.DIRECTION_TO_HERE;
		        	showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
		        	showOverlay(22, destinationGeoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
			}
			getDirections(0);
			((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
			toggleFindMyCarVisibility(View.GONE);
			back = true;
			// The step counter is reset and advanced once so the first step text is ready.
			positionOfDirection=0;
			updateAddressRoute(true);
			} else {
				switch (result) {
				case INVALID_LOCATION:
					Toast.makeText(getApplicationContext(), "Invalid Location", Toast.LENGTH_SHORT).show();
					break;
				case EMPTY_DATA:
					Toast.makeText(getApplicationContext(), "Please provide details", Toast.LENGTH_SHORT).show();
					break;
				case SOURCE_MISSING:
					Toast.makeText(getApplicationContext(), "Source not Found", Toast.LENGTH_SHORT).show();
					break;
				case DESTINATION_MISSING:
					Toast.makeText(getApplicationContext(), "Destionation not Found", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// After any failure only the car is pinned, in purple.
				showOverlay(20, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
			}
			super.onPostExecute(result);
		}
	}
	
    /**
     * Opens the MyCarDetails screen with coordinates passed as strings, the address, whether to
     * offer directions, and the record's notes, date and car name. It reads carFinder, so a record
     * must exist.
     */
    private void showMyCarDetails(String latitude, String longitude, boolean showDirectionOptions, String addressData) {
		Intent intent = new Intent(getApplicationContext(), MyCarDetails.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("show_direction_option", showDirectionOptions);
		intent.putExtra("address", addressData);
		AppUtils.writeLog("Noteeees" + carFinder.mNotes);
	    intent.putExtra("notes", carFinder.mNotes);
        intent.putExtra("date", carFinder.mDate);
        String deviceName = "My Car";
        if(!TextUtils.isEmpty(carFinder.mAirId)) {
            deviceName = Helper.getInstance(getApplicationContext()).getCarName(carFinder.mAirId);
        }
        intent.putExtra("carName", deviceName);
		AppUtils.getAppUtilsObject().replaceActivity("cardetails", DO_NOT_LOAD_URL, intent);
    }
     
    /**
     * Builds info-window contents from the history_overlay layout and binds the street view and
     * info icons according to the marker's title.
     */
    public class MapBallonViewAdapter implements GoogleMap.InfoWindowAdapter {
		LayoutInflater inflater=null;
		HashMap<String, MapModel> models = null;
		String type;
	    LatLng geoPoint;
	    public MapBallonViewAdapter (LayoutInflater li,HashMap<String, MapModel> models,String type,LatLng geoPoint)
	    {
	    	this.inflater=li;
	    	this.models=models;
	    	this.type=type;
	    	this.geoPoint = geoPoint;
	    }
		@Override
		public View getInfoWindow(Marker marker) 
		{
			// Returning null keeps the default window frame and asks getInfoContents for the inner
			// view.
			return null;
		}
		
		@Override
		public View getInfoContents(Marker marker) 
		{	View popup = inflater.inflate(R.layout.history_overlay, null);
		    // The views are stored in activity fields, so they refer to the window built most
		    // recently.
		    title=(TextView)popup.findViewById(R.id.vehicle_name);
		    snippet = (TextView)popup.findViewById(R.id.vehicle_location);
		    infoIcon = (ImageView)popup.findViewById(R.id.info);
			shareIcon = (ImageView)popup.findViewById(R.id.share);
			alertIcon = (ImageView)popup.findViewById(R.id.alert);
			streetViewIcon = (ImageView)popup.findViewById(R.id.street_view);
			title.setText(marker.getTitle());
			snippet.setText(marker.getSnippet());
			infoIcon.setBackgroundResource(R.drawable.arrow);
			// A "Me" marker gets street view and an info button that opens details for this point
			// without direction options.
			if(title.getText().toString().equals("Me")){
			streetViewIcon.setVisibility(View.VISIBLE);
			infoIcon.setVisibility(View.VISIBLE);
		    streetViewLatitude=geoPoint.latitude;
			streetViewLongitude=geoPoint.longitude;
			infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(infoIcon ,marker) 
			{	 
			    @Override 
			    protected void onClickConfirmed(View v, Marker marker) {
			    	fetchParkedLocationDetails();
			             
		             if (carFinder != null && carFinder.mLatitude != null) {
		            	 showMyCarDetails("" + geoPoint.latitude, "" + geoPoint.longitude, false,destinationAddressData);
		             }
			    } 
			});
			streetViewIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(streetViewIcon,marker) 
			 {	 
			    @Override 
			    protected void onClickConfirmed(View v, Marker marker) {
			        Toast.makeText(getParent(), marker.getTitle() + "'s alerticon onibutton clicked!", Toast.LENGTH_SHORT).show();
			        // The loading dialog stays up until the page reports through JavascriptCheck
			        // or by navigating; a bridge named "Android" is added and the HTML resource is
			        // filled with the street view coordinates.
			        dialog = ProgressDialog.show(getParent(), "", "Loading. Please wait...", true);
			        // API levels above 14 get the html_streetview resource and lower ones
			        // html_streetview1.
			        if (Build.VERSION.SDK_INT > 14) {
			        	webView.addJavascriptInterface(new JavascriptCheck(getApplicationContext()) , "Android");
			        	webView.loadDataWithBaseURL(null , getString(R.string.html_streetview , streetViewLatitude , streetViewLongitude ) ,"text/html", "UTF-8", null);
			    	} else { 
			    		webView.addJavascriptInterface(new JavascriptCheck(getApplicationContext()) , "Android");
			    		webView.loadDataWithBaseURL(null , getString(R.string.html_streetview1 , streetViewLatitude , streetViewLongitude) , "text/html", "UTF-8", null );
			    	}
			    } 
			}); 
		  	   } else if(title.getText().toString().equals("current location")) {
		  		 // The user's own position has no details or street view, so both icons are
		  		 // hidden.
		  		 streetViewIcon.setVisibility(View.GONE);
				 infoIcon.setVisibility(View.GONE);
		  	   } else {
		  	   // Any other title, which is the car marker, gets an info button opening the parked
		  	   // car's details with direction options and the parked address.
		  	   streetViewIcon.setVisibility(View.VISIBLE);
			   infoIcon.setVisibility(View.VISIBLE);
		  	   streetViewLongitude=geoPoint.longitude;
			   streetViewLatitude=geoPoint.latitude;
			   infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(infoIcon ,marker) 
				{	 
				    @Override 
				    protected void onClickConfirmed(View v, Marker marker) {
				    	 fetchParkedLocationDetails();
				             
			             if (carFinder != null && carFinder.mLatitude != null) {
			               
			                   showMyCarDetails("" + carFinder.mLatitude, "" + carFinder.mLongitude, true,parkedAddress);
			             }
				    } 
				}); 
			   
		  	 streetViewIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(streetViewIcon,marker) 
				 {	 
				    @Override 
				    protected void onClickConfirmed(View v, Marker marker) {
				       
				        dialog = ProgressDialog.show(getParent(), "", "Loading. Please wait...", true);
				        if (Build.VERSION.SDK_INT > 14) {
				        	webView.loadDataWithBaseURL(null , getString(R.string.html_streetview ,streetViewLatitude , streetViewLongitude ) , "text/html", "UTF-8", null);
				    	} else { 
				    	webView.addJavascriptInterface(new JavascriptCheck(getApplicationContext()) , "Android");
				    	 webView.loadDataWithBaseURL(null ,getString(R.string.html_streetview1 ,streetViewLatitude , streetViewLongitude) ,"text/html", "UTF-8", null );
				    	}
				    } 
				}); 
		  	   }
			// The marker and its view go to the wrapper layout set up in onResume, which takes the
			// touches for the icon listeners.
			mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
			return popup;  
		}

	}
   
    /**
     * Adds a new marker for every model, including those added by earlier calls, and opens each
     * one's info window. The map shows one info window at a time, so the one left open depends on
     * HashMap order.
     */
    private void addMarkers(GoogleMap map) 
    {
    	for(MapModel model:models.values())
    	{
    		LatLng position=new LatLng(model.getLatitude(), model.getLongitude());
    		MarkerOptions options=new MarkerOptions().position(position).title(model.getTitle()).snippet(model.getSnippet())
		    	.icon(model.getDrawable());
    		Marker marker = map.addMarker(options);
    		marker.showInfoWindow();
    	}
    }
    
    /**
     * Rounds dp times density to the nearest pixel: 59 dp at density 1.5 gives 88.5 + 0.5 = 89 px,
     * and at density 2 gives 118.5 truncated to 118.
     */
    public static int getPixelsFromDp(SmartPark activity, float dp) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int)(dp * metrics.density + 0.5f);
    }
    /**
     * Object exposed to the street view check page under the name "Android"; the page calls
     * hasStreetview with its result or toast with a message.
     */
    public class JavascriptCheck
    {
        private final Context context;
        public JavascriptCheck(Context context) {
            this.context = context;
        }
        /**
         * Cancels the loading dialog, then opens the street view link for the stored coordinates
         * when street view exists, or shows a long toast when it does not.
         */
        public void hasStreetview(boolean hasStreetview) {
        	
        dialog.cancel();
		if (hasStreetview) {
        String googleStreetViewDeeplink = "google.streetview:cbll=" + streetViewLatitude + "," + streetViewLongitude + "&cbp=1,99.56,,1,-5.27&mz=21";
		Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleStreetViewDeeplink));
		startActivity(streetView);
		} else {
			Toast.makeText(context, "Sorry Streetview not available for this address", Toast.LENGTH_LONG).show();
		}
        }
        public void toast(String part) {
            Toast.makeText(context, part, Toast.LENGTH_SHORT).show();
        }
    }

}
