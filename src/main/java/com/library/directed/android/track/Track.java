/*
 * Shows a selected vehicle's last reported position and the phone's own position on a Google map,
 * and can fetch a fresh vehicle fix, draw a route to the vehicle and share its coordinates.
 * Markers come from the models map, keyed "carlocation" and "current location"; showOverlay and
 * placeCL fill it and addMarkers draws it. showOverlay posts its work to the main looper, so
 * background work can call it. Static fields such as locateData, mCurrentLoction, isRouteOn and
 * mSavedGeoPoints hold the car fix, the phone fix and route state across calls and instances.
 * onResume wires up the map and redraws it through setUpView or onPostExecute, while
 * ShowDerictionsAsync fetches route points off the UI thread and getDirections draws them and may
 * open the directions list.
 */
package com.library.directed.android.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.library.directed.android.TabHost;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.carfinder.DirectionsList;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.share.DialogError;
import com.library.directed.android.share.Facebook;
import com.library.directed.android.share.FacebookError;
import com.library.directed.android.share.SessionEvents;
import com.library.directed.android.share.SessionStore;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.DirectionMotionTimeStamp;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.MapUtils;
import com.library.directed.android.utils.MyLocation;
import com.library.directed.android.utils.OnInfoWindowElemTouchListener;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.TrackActivityGroup;
import com.library.directed.android.utils.ViperMapActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for providing Tack user's vehicles and provide
 * direction to their vehicles by calling web service.
 */
public class Track extends ViperMapActivity implements View.OnClickListener,
                                               CustomActivity
{

    /**
     * Info-window adapter that builds the bubble above a marker from the history_overlay layout;
     * getInfoContents takes the title and snippet straight from the marker itself.
     */
    public class MapBallonViewAdapter implements GoogleMap.InfoWindowAdapter
    {
        LayoutInflater inflater = null;

        HashMap<String, MapModel> models = null;

        public MapBallonViewAdapter(LayoutInflater inflater,
                HashMap<String, MapModel> models)
        {
            this.inflater = inflater;
            this.models = models;
        }

        /**
         * Returning null keeps the map's default window frame, so the map then asks
         * getInfoContents for the inner view.
         */
        @Override
        public View getInfoWindow(Marker marker)
        {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            // The views are inflated afresh for each marker and written to the activity's popup,
            // title, snippet and icon fields, so those fields always refer to the most recently
            // built bubble.
            popup = inflater.inflate(R.layout.history_overlay, null);
            title = (TextView)popup.findViewById(R.id.vehicle_name);
            snippet = (TextView)popup.findViewById(R.id.vehicle_location);
            infoIcon = (ImageView)popup.findViewById(R.id.info);
            shareIcon = (ImageView)popup.findViewById(R.id.share);
            alertIcon = (ImageView)popup.findViewById(R.id.alert);

            title.setText(marker.getTitle());
            snippet.setText(marker.getSnippet());

            // Only the car marker has a title starting with "Here's " (built in showOverlay for
            // DIRECTION), so only it gets the alert and share icons and the three touch handlers.
            // For the "current location" marker the info icon's visibility is not changed here and
            // no handler is attached to it.
            if (title.getText().toString().contains("Here's"))
            {
                alertIcon.setVisibility(View.VISIBLE);
                shareIcon.setVisibility(View.VISIBLE);

                infoIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(infoIcon, marker)
                {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker)
                    {
                        // Acts only once a car fix with a latitude exists, because the banner
                        // shows that fix's speed, heading and date.
                        if (locateData != null && locateData.latitude != null)
                        {
                            // Cancelling first means a tap restarts the 10 second hide countdown
                            // created in onResume, so an earlier countdown cannot close the banner
                            // early.
                            countDownTimer.cancel();

                            // Works as a toggle: a visible banner is animated out; a hidden one is
                            // filled with the fix data, animated in and hidden again by the timer
                            // after 10 seconds unless it is tapped sooner.
                            if (directionMotionTimeStamp.getVisibility() == View.VISIBLE)
                            {
                                PopDown = AnimationUtils.loadAnimation(ViperApplication.sAppContext, R.anim.popup_hide);
                                animaterInfoBanner(PopDown, View.GONE);
                            } else
                            {
                                directionMotionTimeStamp.setSpeedandHeading(locateData.speed, locateData.heading, locateData.date);

                                popUp = AnimationUtils.loadAnimation(ViperApplication.sAppContext, R.anim.popup_show);
                                animaterInfoBanner(popUp, View.VISIBLE);
                                countDownTimer.start();
                            }
                        }
                    }
                });
                alertIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(alertIcon, marker)
                {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker)
                    {
                        // Opening the alert screen needs both a network connection and an active
                        // server session; otherwise the offline message is stored and a dialog is
                        // shown.
                        if (AppUtils.checkNetworkStatus(Track.this.getParent())
                            && ServerCommunication.isActive())
                        {
                            Intent setAlertIntent = new Intent(Track.this.getParent(),
                                                               SetAlert.class);
                            setAlertIntent.putExtra("stringExtra", 1);
                            // The alert screen replaces the current one inside the activity group
                            // through AppUtils instead of being started directly.
                            AppUtils.getAppUtilsObject().replaceActivity("SetAlert",
                                                                         1,
                                                                         setAlertIntent);
                        } else
                        {
                            // Dialog id 0 is DIALOG_ACTIVATION_STATUS_OFFLINE, whose dialog in
                            // onCreateDialog builds its own fixed message.
                            sDialogMessage = getString(R.string.offline_message);
                            showDialog(0);
                        }
                    }
                });
                shareIcon.setOnTouchListener(new OnInfoWindowElemTouchListener(shareIcon, marker)
                {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker)
                    {
                        // type 1 marks the share path; the share dialog then reads the car
                        // coordinates through getLatLong.
                        type = 1;
                        showDialog(DIALOG_SHARE_LOC);
                    }
                });
            } else
            {
                alertIcon.setVisibility(View.GONE);
                shareIcon.setVisibility(View.GONE);
            }
            // Hands the marker and the view being returned to mapWrapperLayout, which onResume set
            // up with this map.
            mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
            return popup;
        }
    }

    /**
     * Start point of the last drawn route, shown as a green pin by onPostExecute. It is taken from
     * the phone fix only while a route is drawn and the refresh did not come from the phone
     * button, so later phone refreshes leave it in place.
     */
    private LatLng greenGeoPoint;

    /**
     * Typed as the nested CountDownTimer class below, not the platform one. onResume creates it
     * with a single 10 second period, and it serves only to hide the info banner.
     */
    private CountDownTimer countDownTimer;

    public TextView title;

    public TextView snippet;

    private Animation popUp;

    private Animation PopDown;

    /**
     * Banner showing the speed, heading and time of the car fix; the info icon toggles it and
     * animaterInfoBanner moves it.
     */
    private DirectionMotionTimeStamp directionMotionTimeStamp;

    private RelativeLayout relativeLayout;

    /**
     * Dialog ids for showDialog and onCreateDialog; the value 1 is not used as a dialog id in this
     * class.
     */
    private final static int DIALOG_ACTIVATION_STATUS_OFFLINE = 0;

    private final static int DIALOG_ACTIVATION_PRIVILEGE_OFFLINE = 2;

    private final static int DIALOG_SHARE_LOC = 3;

    /**
     * Overlay kinds for showOverlay: LOCATE draws the phone's position and DIRECTION draws the
     * car.
     */
    private final static int LOCATE = 1;

    private final static int DIRECTION = 2;

    /**
     * Last phone fix. It is static, so it is kept when the activity is created again. Most map
     * actions and the route request need it to be non-null.
     */
    public static Location mCurrentLoction;

    /**
     * Route points that MapUtils.loadData fills during a route request; cleared when a fresh car
     * locate starts.
     */
    public ArrayList<LatLng> mGeoPoints;

    /**
     * Copy kept for redrawing: getDirections stores the last point list it draws here and falls
     * back to it when a new request yields none, and onPostExecute redraws it while a route is
     * shown.
     */
    public static ArrayList<LatLng> mSavedGeoPoints;

    private GoogleMap map;

    public ImageView shareIcon;

    public ImageView alertIcon;

    public ImageView infoIcon;

    /**
     * Request kind passed to ShowDerictionsAsync and on to DirectionsList as the "parent" extra: 2
     * for a route request, 1 after a share tap, -1 before either.
     */
    private int type = -1;

    public static int sRouteBy = -1;// 1=car,2=walk,3=public transport

    private ImageView locateCar;

    private ImageView phone;

    /**
     * Set while a phone-button refresh is in flight, so onPostExecute neither moves the green
     * start pin nor adds its extra zoom; reset at the end of onPostExecute.
     */
    public boolean phoneClicked = false;

    /**
     * Set by the car button so the next showOverlay run adds an extra zoom to 13 and then clears
     * the flag.
     */
    public boolean carClicked = false;

    /**
     * True while no route is drawn, so the menu offers "Route On". getDirections sets it false
     * after drawing a path; turning the route off, a new car locate or setUpView sets it true
     * again.
     */
    public static boolean isRouteOn = true;

    /**
     * Becomes true only after getDirections draws a path, and is reset wherever the route is
     * cleared.
     */
    public static boolean drewRoute = false;

    public static double mLatitude = 0;

    public static double mLongitude = 0;

    private View popup;

    private MyLocation myLocation;

    private ImageButton car;

    private ImageButton public_transport;

    private ImageButton walk;

    /**
     * Running car-locate task, kept so onPause can cancel it while it is still running.
     */
    private GPSLocateAsyncTask gpsLocateAsyncTask;

    public LinearLayout layout_2;

    /**
     * When true, getDirections shows "Same Location" and draws nothing.
     */
    public static boolean isSameLocation = false;

    private final String[] FACEBOOK_PERMISSIONS = { "publish_stream" };

    /**
     * Directions popup built by showPopup and dismissed when Go is pressed.
     */
    private PopupWindow mDirectionDialogue;

    /**
     * Last car fix, static and shared with the info-window handlers. Its latitude and longitude
     * are strings, parsed with Double.parseDouble wherever a LatLng is built.
     */
    public static LocateHistoryData locateData = null;

    /**
     * Display density in dpi, read in onCreate; showPopup uses it to pick the popup's vertical
     * offset.
     */
    public int screenDensity;

    /**
     * These strings must equal the route menu item's titles: onPrepareOptionsMenu sets the title
     * to one of them, and onOptionsItemSelected and onResume choose their branch by comparing the
     * title text.
     */
    private final String ROUTE_ON = "Route On";

    private final String ROUTE_OFF = "Route Off";

    /**
     * Title of the last route menu choice; onResume uses it to redo a requested route, or to
     * redraw the plain car pin, when the activity comes back.
     */
    private String itemTitle;

    /**
     * Marker data keyed "carlocation" and "current location", so each kind has at most one entry;
     * a new put replaces the old point, and addMarkers draws every entry.
     */
    private HashMap<String, MapModel> models = new HashMap<String, MapModel>();

    /**
     * Checked by getDirections to hold back the directions list; reset to false after each route
     * task.
     */
    private boolean onBackPressed = false;

    /**
     * Bounds of the area setZoomLevel fits, in whole degrees. Each min starts above and each max
     * below any integer coordinate the code compares, so the first call replaces all four. Only
     * setZoomLevel writes them, so they keep widening over later calls.
     */
    int minLatitude = 81000000;

    int maxLatitude = -81000000;

    int minLongitude = 181000000;

    int maxLongitude = -181000000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track);

        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        // densityDpi is a bucket value such as DENSITY_HIGH or DENSITY_MEDIUM, which showPopup
        // compares against.
        screenDensity = d.densityDpi;

        appHeader = (AppHeader)findViewById(R.id.AppHeader);
        appHeader.changeHeaderBackground(getApplicationContext(),
                                         R.drawable.smart_start_gps);
        appHeader.thumbImageEnable(true);

        // These two buttons start a phone locate and a car locate; both go through onClick.
        locateCar = (ImageView)findViewById(R.id.car);
        phone = (ImageView)findViewById(R.id.phone);

        phone.setOnClickListener(this);

        locateCar.setOnClickListener(this);

        // Starts as an empty list so getDirections and the car button can use it before any route
        // request.
        mGeoPoints = new ArrayList<LatLng>();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.library.directed.android.R.menu.track_map_view,
                             menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // The route entry is expected at index 2; the id check keeps a different third item from
        // being retitled.
        MenuItem routeMenu = menu.getItem(2);
        if (routeMenu.getItemId() == R.id.route)
        {
            // The title shows the action the item will perform: "Route On" while no route is
            // drawn, "Route Off" once getDirections has drawn one.
            routeMenu.setTitle(isRouteOn ? ROUTE_ON : ROUTE_OFF);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final LatLng geoPoint;
        // Every menu action needs both a phone fix and a map. With a map but no fix only a toast
        // appears, and with no map the selection is ignored. The method returns true in all cases.
        if (mCurrentLoction != null && map != null)
        {
            if (item.getItemId() == R.id.map)
            {
                MapUtils.getMapUtilsObject(getParent()).showMapView(map);
            } else if (item.getItemId() == R.id.hybrid)
            {
                MapUtils.getMapUtilsObject(getParent()).showHybridView(map);
            } else if (item.getItemId() == R.id.list)
            {
                // The directions popup is offered only when a car fix exists, because it fills the
                // destination from locateData.
                if (locateData != null)
                {
                    clearOverlay(map);
                    showPopup();
                } else
                {
                    Toast.makeText(getParent(),
                                   "No Placemark found",
                                   Toast.LENGTH_SHORT).show();
                }
            } else if (item.getItemId() == R.id.route)
            {
                // The branch is chosen by the item's current title, which onPrepareOptionsMenu set
                // from isRouteOn.
                itemTitle = (String)item.getTitle();
                if (itemTitle.equals(ROUTE_ON)
                    && locateData != null
                    && !TextUtils.isEmpty(locateData.latitude))
                {
                    // Route on: clear the map, show the car as a red pin and fetch the route in
                    // the background; getDirections later sets isRouteOn to false, so the menu
                    // then reads "Route Off".
                    type = 2;
                    clearOverlay(map);
                    geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                          Double.parseDouble(locateData.longitude));
                    showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
                    ShowDerictionsAsync directions = new ShowDerictionsAsync(type);
                    directions.execute(new String[] {});
                } else if (itemTitle.equals(ROUTE_OFF))
                {
                    // Route off: mark the route as available again and redraw the car in purple
                    // without any path.
                    isRouteOn = true;
                    clearOverlay(map);
                    geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                          Double.parseDouble(locateData.longitude));
                    showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                    drewRoute = false;
                }
            }
        } else if (map != null)
        {
            Toast.makeText(getParent(),
                           "Please enable Location's Wireless networks",
                           Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void showPopup()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.direction_dialogue,
                                       (ViewGroup)findViewById(R.id.LinearLayout01));
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the popup spans the
        // width and wraps its height; true makes it focusable.
        mDirectionDialogue = new PopupWindow(layout, -1, -2, true);
        mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());

        car = (ImageButton)layout.findViewById(R.id.bycar);
        public_transport = (ImageButton)layout.findViewById(R.id.transport);
        walk = (ImageButton)layout.findViewById(R.id.walk);
        final TextView fromAddress = (TextView)layout.findViewById(R.id.TextView01);
        final TextView toAddress = (TextView)layout.findViewById(R.id.TextView02);

        // Both address fields stay disabled until the location callback writes their text.
        fromAddress.setEnabled(false);
        toAddress.setEnabled(false);

        ImageView startBookMarks = (ImageView)layout.findViewById(R.id.start_bookmarks);
        startBookMarks.setVisibility(View.GONE);
        ImageView destinationBookMarks = (ImageView)layout.findViewById(R.id.destination_bookmarks);
        destinationBookMarks.setVisibility(View.GONE);

        // Any earlier location request is cancelled so only the newest callback fills this popup.
        if (myLocation != null)
        {
            myLocation.cancelOperation();
        }
        MyLocation myLocatiohn = myLocation = new MyLocation();

        MyLocation.LocationResult result = new MyLocation.LocationResult()
        {

            @Override
            public void gotLocation(Location location)
            {
                if (location != null)
                {
                    mCurrentLoction = location;
                    // The reverse lookup of the phone fix runs in the callback itself, and only
                    // the text update moves to the UI thread; it shows the first address line, or
                    // the not-available string when there is none.
                    final ArrayList<String> currentAddress = MapUtils.getMapUtilsObject(ViperApplication.sAppContext).getAddress(location.getLatitude(),
                                                                                                                                 location.getLongitude());
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (currentAddress != null
                                && !currentAddress.isEmpty())
                            {
                                fromAddress.setText(currentAddress.get(0));
                            } else
                            {
                                fromAddress.setText(getString(R.string.not_available));
                            }
                            fromAddress.setEnabled(true);

                        }
                    });
                    // The destination is the car fix; its address is looked up and written on the
                    // UI thread, and the field is left unchanged when the lookup returns nothing.
                    final Double latitude = Double.parseDouble(locateData.latitude);
                    final Double longitude = Double.parseDouble(locateData.longitude);
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (latitude != null)
                            {
                                ArrayList<String> gpsAddress = MapUtils.getMapUtilsObject(ViperApplication.sAppContext).getAddress(latitude,
                                                                                                                                   longitude);
                                if (gpsAddress != null && !gpsAddress.isEmpty())
                                {
                                    toAddress.setText(gpsAddress.get(0));
                                }
                            } else
                            {
                                toAddress.setText(getString(R.string.not_available));
                            }
                            toAddress.setEnabled(true);
                        }
                    });
                } else
                {
                    // Without a fix the message is stored for a later dialog and both fields stay
                    // disabled.
                    sDialogMessage = getString(R.string.location_not_enabled);
                }
            }
        };
        myLocatiohn.getLocation(this, result);
        Button button = (Button)layout.findViewById(R.id.go);
        button.setOnClickListener(this);

        // Each opening of the popup resets the travel mode to car.
        car.setSelected(true);
        sRouteBy = 1;
        car.setOnClickListener(this);
        public_transport.setOnClickListener(this);
        walk.setOnClickListener(this);

        // Offset from the top by density: 120 px for high, 80 for medium and 75 for any other
        // density.
        if (screenDensity == DisplayMetrics.DENSITY_HIGH
            && mDirectionDialogue != null)
        {
            mDirectionDialogue.showAtLocation(layout,
                                              Gravity.TOP,
                                              0,
                                              120);
        } else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM
                   && mDirectionDialogue != null)
        {
            mDirectionDialogue.showAtLocation(layout,
                                              Gravity.TOP,
                                              0,
                                              80);
        } else
        {
            mDirectionDialogue.showAtLocation(layout,
                                              Gravity.TOP,
                                              0,
                                              75);
        }
    }

    /**
     * Shows the selected Locate pin on map
     */
    private void showOverlay(final int type, final LatLng geoPoint,
            final POSSIBLE_PIN_COLORS colorPin)
    {
        // Work is posted to the main looper so callers on a background thread, such as
        // startGettingGeoPoints inside ShowDerictionsAsync, can use this method. The marker and
        // camera changes run later, so on the main thread they come after everything else the
        // caller does in the same step.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CameraUpdate cameraUpdate;
                CameraUpdate zoom;
                if (type == DIRECTION)
                {
                    BitmapDescriptor carLocationMarker;
                    // For the car, RED_PIN and GREEN_PIN get their own icons, and every other
                    // colour, INVALID included, falls back to purple.
                    switch (colorPin)
                    {
                        case RED_PIN:
                            carLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                R.drawable.red_pin));
                            break;
                        case GREEN_PIN:
                            carLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                R.drawable.green_pin));
                            break;
                        default:
                            carLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                R.drawable.purple_pin));
                            break;
                    }
                    // An empty address becomes "N/A". Parts separated by three spaces are joined
                    // with single spaces and trimmed, so "12 Main St   Springfield" becomes "12
                    // Main St Springfield".
                    String addressData = TextUtils.isEmpty(locateData.address) ? "N/A"
                                                                              : locateData.address;
                    String[] strs = addressData.split("   ");
                    if (strs.length > 0)
                    {
                        String resultString = "";
                        for (int i = 0; i < strs.length; i++)
                        {
                            resultString = new StringBuilder(resultString).append(" ")
                                                                          .append(strs[i])
                                                                          .toString();
                        }
                        addressData = resultString.trim();
                    }
                    // The title is "Here's " followed by the selected device value at index 3;
                    // getInfoContents relies on that prefix to recognise the car marker.
                    MapModel model = new MapModel(ViperApplication.sAppContext,
                                                  geoPoint.latitude,
                                                  geoPoint.longitude,
                                                  "Here's "
                                                          + Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(3),
                                                  addressData,
                                                  carLocationMarker);
                    // Replacing the "carlocation" entry keeps a single car entry in models;
                    // addMarkers then adds markers for every entry, the current location included.
                    models.put("carlocation", model);
                    map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),
                                                                      models));
                    addMarkers(map);
                    // Centre on the point first, then animate to zoom 13.
                    cameraUpdate = CameraUpdateFactory.newLatLng(geoPoint);
                    zoom = CameraUpdateFactory.zoomTo(13);
                    map.moveCamera(cameraUpdate);
                    map.animateCamera(zoom);
                } else
                {
                    BitmapDescriptor currentLocationMarker;
                    switch (colorPin)
                    {
                        // For the phone, PURPLE also gets its own icon, and INVALID falls through
                        // to the default blue glowing dot.
                        case RED_PIN:
                            currentLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                    R.drawable.red_pin));
                            break;
                        case GREEN_PIN:
                            currentLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                    R.drawable.green_pin));
                            break;
                        case PURPLE:
                            currentLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                    R.drawable.purple_pin));
                            break;
                        default:
                            currentLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                    R.drawable.bluedot_glow));
                            break;
                    }
                    MapModel model = new MapModel(ViperApplication.sAppContext,
                                                  geoPoint.latitude,
                                                  geoPoint.longitude,
                                                  "current location",
                                                  "",
                                                  currentLocationMarker);
                    models.put("current location", model);
                    // Here markers are added before the adapter is replaced, the reverse of the
                    // car branch; both branches end with the same camera moves.
                    addMarkers(map);
                    map.setInfoWindowAdapter(new MapBallonViewAdapter(getLayoutInflater(),
                                                                      models));
                    cameraUpdate = CameraUpdateFactory.newLatLng(geoPoint);
                    zoom = CameraUpdateFactory.zoomTo(13);
                    map.moveCamera(cameraUpdate);
                    map.animateCamera(zoom);
                }
                // After a car-button locate, an extra zoom to 13 runs once and the flag is
                // cleared.
                if (carClicked)
                {
                    zoom = CameraUpdateFactory.zoomTo(13);
                    map.animateCamera(zoom);
                    carClicked = false;
                }
            }
        });
    }

    /**
     * Creates the alert and share location dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Item order fixes the indexes handled below: 0 email, 1 MMS, 2 Facebook post, 3 cancel.
        final CharSequence[] items = { "Send Email",
                                      "Send MMS",
                                      "Facebook",
                                      "Cancel" };
        final String sent = getString(R.string.Smartparkmail);
        switch (id)
        {
        // Show dialogue when Track page unable to locate current cars GPS
        // position
            case DIALOG_ACTIVATION_STATUS_OFFLINE:
                // Both alert dialogs show fixed messages. Their Ok button goes to this activity's
                // onClick(DialogInterface, int), which dismisses the dialog and then defers to the
                // superclass.
                dialog = new AlertDialog.Builder(getParent()).setMessage("Could not determine your location.")
                                                             .setPositiveButton("Ok",
                                                                                this)
                                                             .create();
                break;
            case DIALOG_ACTIVATION_PRIVILEGE_OFFLINE:
                dialog = new AlertDialog.Builder(getParent()).setMessage(getString(R.string.track_tab_privilege))
                                                             .setPositiveButton("Ok",
                                                                                this)
                                                             .create();
                break;
            case DIALOG_SHARE_LOC:
                dialog = new AlertDialog.Builder(getParent()).setTitle("Share Location")
                                                             .setItems(items,
                                                                       new DialogInterface.OnClickListener()
                                                                       {
                                                                           public void onClick(DialogInterface dialog,
                                                                                   int item)
                                                                           {
                                                                               String latLong;
                                                                               Intent share;
                                                                               // Items 0 to 2 each need the car coordinates;
                                                                               // getLatLong returns an empty string when there is
                                                                               // no car fix, and then nothing happens.
                                                                               switch (item)
                                                                               {
                                                                                   case 0:
                                                                                       latLong = getLatLong();
                                                                                       if (!latLong.equals(""))
                                                                                       {
                                                                                           // The %s is filled with the device value at index 3;
                                                                                           // the text adds a maps query for the coordinates and
                                                                                           // the Smartparkmail string.
                                                                                           String data = String.format("%s \n\nhttp://maps.google.com/maps?q="
                                                                                                                               + latLong
                                                                                                                               + "\n\n "
                                                                                                                               + sent,
                                                                                                                       Helper.getInstance(getParent()).getSelectedDevice(3));
                                                                                           // Goes through a chooser so the user picks the app
                                                                                           // that sends it.
                                                                                           share = new Intent(Intent.ACTION_SEND);
                                                                                           share.setType("plain/text");
                                                                                           share.putExtra(Intent.EXTRA_SUBJECT,
                                                                                                          "Dude, here's my car ");
                                                                                           share.putExtra(Intent.EXTRA_TEXT,
                                                                                                          data);

                                                                                           startActivity(Intent.createChooser(share,
                                                                                                                              null));
                                                                                       }
                                                                                       break;
                                                                                   case 1:
                                                                                       latLong = getLatLong();
                                                                                       if (!latLong.equals(""))
                                                                                       {
                                                                                           String data = String.format("Dude, here's my car \n\n%s \n \nhttp://maps.google.com/maps?q="
                                                                                                                               + latLong
                                                                                                                               + "\n \n"
                                                                                                                               + sent,
                                                                                                                       Helper.getInstance(getParent()).getSelectedDevice(3));
                                                                                           // An ACTION_VIEW intent with the sms_body extra and
                                                                                           // the mms-sms type opens the messaging app with the
                                                                                           // text filled in.
                                                                                           Intent iSMS = new Intent(android.content.Intent.ACTION_VIEW);
                                                                                           iSMS.putExtra("sms_body",
                                                                                                         data);
                                                                                           iSMS.setType("vnd.android-dir/mms-sms");
                                                                                           startActivity(iSMS);
                                                                                       }
                                                                                       break;
                                                                                   case 2:
                                                                                       latLong = getLatLong();
                                                                                       if (!latLong.equals(""))
                                                                                       {
                                                                                           // The saved session is restored before init decides
                                                                                           // whether a login is needed.
                                                                                           SessionStore.restore(Facebook.getInstance(getString(R.string.facebook_app_id)),
                                                                                                                Track.this.getParent());
                                                                                           init(Track.this.getParent(),
                                                                                                FACEBOOK_PERMISSIONS,
                                                                                                latLong);
                                                                                       }
                                                                                       break;
                                                                                   case 3:
                                                                                       // Cancel only dismisses; the activity keeps the
                                                                                       // managed dialog object for the next showDialog call
                                                                                       // with this id.
                                                                                       dismissDialog(DIALOG_SHARE_LOC);
                                                                               }
                                                                           }
                                                                       })
                                                             .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Joins the car's latitude and longitude with a comma, so "41.2" and "-73.5" give
     * "41.2,-73.5". Without a car fix it returns an empty string, which every share item treats as
     * nothing to share.
     */
    private String getLatLong()
    {
        String latLong = "";
        if (locateData != null)
        {
            latLong = new StringBuilder(String.valueOf(locateData.latitude)).append(",")
                                                                            .append(locateData.longitude)
                                                                            .toString();
        }
        return latLong;
    }

    /**
     * Check for user is logged in or not.
     */
    private boolean checkLogin()
    {
        boolean loggedIn;
        // The check is network connectivity plus an active server session. On success it recentres
        // on the car at zoom 2 while no route is drawn and makes the buttons fully opaque. On
        // failure it dims them to alpha 150, shows the privilege dialog and returns false.
        if (AppUtils.checkNetworkStatus(ViperApplication.sAppContext)
            && ServerCommunication.isActive())
        {
            // The camera moves only while isRouteOn is true, so a drawn route stays in view.
            if (locateData != null
                && (!TextUtils.isEmpty(locateData.latitude) || !TextUtils.isEmpty(locateData.longitude))
                && isRouteOn && map != null)
            {
                LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                             Double.parseDouble(locateData.longitude));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(geoPoint);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(2);
                map.moveCamera(cameraUpdate);
                map.animateCamera(zoom);
            }
            setTransparency(255);
            loggedIn = true;
        } else
        {
            setTransparency(150);
            sDialogMessage = getString(R.string.track_tab_privilege);
            showDialog(DIALOG_ACTIVATION_PRIVILEGE_OFFLINE);
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * On Click of button to locate current location or car check for service
     * plan and Iris active status
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.phone)
        {
            // The phone button checks the network and then calls checkLogin, which repeats that
            // check and updates the button alpha.
            if (AppUtils.checkNetworkStatus(ViperApplication.sAppContext)
                && ServerCommunication.isActive())
            {
                if (checkLogin())
                {
                    // Tells onPostExecute that this refresh came from the phone button.
                    phoneClicked = true;
                    ((ProgressBar)findViewById(R.id.retreivingLocation)).setVisibility(View.VISIBLE);
                    MyLocation myLocation = new MyLocation();
                    // A false return hides the spinner again at once; otherwise locationResult
                    // hides it when the fix arrives.
                    boolean const_iris_off_alert = myLocation.getLocation(getParent(),
                                                                          locationResult);

                    if (!const_iris_off_alert)
                    {
                        ((ProgressBar)findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
                    }
                }
            } else
            {
                sDialogMessage = getString(R.string.offline_message);
                showDialog(DIALOG_ACTIVATION_STATUS_OFFLINE);
            }
        } else if (id == R.id.car)
        {
            // carClicked is set even when the request is refused as offline, so the next
            // showOverlay still applies the extra zoom.
            carClicked = true;
            if (AppUtils.checkNetworkStatus(ViperApplication.sAppContext)
                && ServerCommunication.isActive())
            {
                // A fresh car locate drops any drawn-route state and the point list before the new
                // fix is requested.
                isRouteOn = true;
                drewRoute = false;
                if (mGeoPoints != null)
                {
                    mGeoPoints.clear();
                }
                // The car locate runs only under the GPS basic plan; otherwise the locate-history
                // privilege message is stored and the status dialog is shown.
                boolean checkForBasicService = AppUtils.getAppUtilsObject().checkForGPSBasicPlan("");
                if (checkForBasicService)
                {
                    // Device values at index 2 and 3 go to the task as its IMEI number and title;
                    // its onPostExecute below draws and saves the result.
                    gpsLocateAsyncTask = new GPSLocateAsyncTask(Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(2),
                                                                Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(3));
                    gpsLocateAsyncTask.execute();

                } else
                {
                    sDialogMessage = getString(R.string.locate_history_privilege);
                    showDialog(DIALOG_ACTIVATION_STATUS_OFFLINE);
                }
            } else
            {
                sDialogMessage = getString(R.string.offline_message);
                showDialog(DIALOG_ACTIVATION_STATUS_OFFLINE);
            }
        } else if (id == R.id.bycar)
        {
            // The three travel-mode buttons only swap backgrounds to show the choice and set
            // sRouteBy; nothing is requested until Go is pressed.
            car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
            walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
            public_transport.setBackgroundResource(R.drawable.direction_icon_selector);
            sRouteBy = 1;
        } else if (id == R.id.transport)
        {
            car.setSelected(false);
            public_transport.setBackgroundResource(R.drawable.direction_icon_on);
            walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
            car.setBackgroundResource(R.drawable.direction_endbutton_selector);
            sRouteBy = 3;
        } else if (id == R.id.walk)
        {
            car.setSelected(false);
            walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_on);
            car.setBackgroundResource(R.drawable.direction_endbutton_selector);
            public_transport.setBackgroundResource(R.drawable.direction_icon_selector);
            sRouteBy = 2;
        } else if (id == R.id.go)
        {
            if (AppUtils.checkNetworkStatus(ViperApplication.sAppContext)
                && ServerCommunication.isActive())
            {
                // Go draws the car as a red pin, closes the popup and empties the placemark list
                // before the route task, so getDirections opens the directions list only if the
                // list has been refilled since.
                type = 2;
                final LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                                   Double.parseDouble(locateData.longitude));
                showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
                if (mDirectionDialogue != null)
                {
                    mDirectionDialogue.dismiss();
                }
                if (MapUtils.sPlacemark != null)
                {
                    MapUtils.sPlacemark.clear();
                }
                ShowDerictionsAsync directions = new ShowDerictionsAsync(type);
                directions.execute(new String[] {});
            }

            else
            {
                sDialogMessage = getString(R.string.offline_message);
                showDialog(DIALOG_ACTIVATION_STATUS_OFFLINE);
            }
        }
    }

    /**
     * Runs on the UI thread from ShowDerictionsAsync.onPostExecute once the points are loaded. An
     * empty new list falls back to mSavedGeoPoints, so a request that yields no points draws the
     * previous route again. The drawn list is saved back, the path is drawn in blue and the flags
     * mark a route as drawn.
     */
    private void getDirections(int type)
    {
        if (isSameLocation)
        {
            Toast.makeText(getParent(), "Same Location", Toast.LENGTH_SHORT)
                 .show();
        } else
        {
            if (mGeoPoints == null)
            {
                mGeoPoints = new ArrayList<LatLng>();
            }
            if (mGeoPoints.size() == 0)
            {
                mGeoPoints = mSavedGeoPoints;
            }

            mSavedGeoPoints = mGeoPoints;
            MapUtils.getMapUtilsObject(ViperApplication.sAppContext).drawPath(Color.BLUE,
                                                                               mGeoPoints,
                                                                               models,
                                                                               map);
            drewRoute = true;
            isRouteOn = false;
        }

        // The directions list opens when placemarks were loaded and no back press is pending, with
        // type passed as "parent"; otherwise "No Route Available" is shown, except in the
        // same-location case, which was already reported above.
        if (MapUtils.sPlacemark != null && MapUtils.sPlacemark.size() > 0
            && !onBackPressed)
        {
            Intent directionListIntent = new Intent(this, DirectionsList.class);
            directionListIntent.putExtra("parent", type);
            AppUtils.getAppUtilsObject().replaceActivity("DirectionsList",
                                                         1,
                                                         directionListIntent);

        } else if (!isSameLocation)
        {
            Toast.makeText(getParent(), "No Route Available", Toast.LENGTH_SHORT)
                 .show();
        }
    }

    /**
     * Runs on the ShowDerictionsAsync worker thread. It builds the request URL from the phone fix,
     * the car fix and sRouteBy, downloads the KML and loads the points into mGeoPoints. A null URL
     * leaves everything unchanged.
     */
    private void startGettingGeoPoints()
    {
        // calculate and get driving directions and save
        MapUtils mapUtils = MapUtils.getMapUtilsObject(this);
        String kmlUrl = mapUtils.getURL(mCurrentLoction,
                                        locateData,
                                        sRouteBy);

        if (kmlUrl != null)
        {
            mapUtils.getKML(kmlUrl);
            mapUtils.loadData(mGeoPoints, this);

            // The phone marker is drawn through showOverlay, which posts to the main looper, so
            // this background call does not touch the map directly.
            if (mCurrentLoction != null)
            {
                LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(),
                                             mCurrentLoction.getLongitude());
                showOverlay(LOCATE, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
            }
        }
    }

    /**
     * Posts at once when the stored session is valid. Otherwise it starts authorisation with
     * request code -1, and LoginDialogListener carries the coordinates through to postmessage
     * after login.
     */
    public void init(Activity activity, String permissions[], String latLong)
    {

        if (!Facebook.getInstance(getString(R.string.facebook_app_id)).isSessionValid())
        {
            Facebook.getInstance(getString(R.string.facebook_app_id)).authorize(activity,
                                                                                permissions,
                                                                                -1,
                                                                                new LoginDialogListener(latLong));
        } else
        {
            postmessage(latLong);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Authorisation results come back here and are handed to the Facebook instance so its
        // listener can finish the login.
        Facebook.getInstance(getString(R.string.facebook_app_id)).authorizeCallback(requestCode,
                                                                                    resultCode,
                                                                                    data);
    }

    /**
     * On success the session is saved before posting. Errors and cancel are all passed to
     * SessionEvents.onLoginError, and nothing is posted.
     */
    private final class LoginDialogListener implements Facebook.DialogListener
    {
        String latLong = "";

        public LoginDialogListener(String latLong)
        {
            this.latLong = latLong;
        }

        @Override
        public void onComplete(Bundle values)
        {
            SessionStore.save(Facebook.getInstance(getString(R.string.facebook_app_id)),
                              ViperApplication.sAppContext);

            postmessage(latLong);
        }

        @Override
        public void onFacebookError(FacebookError error)
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        @Override
        public void onError(DialogError error)
        {
            SessionEvents.onLoginError(error.getMessage());

        }

        @Override
        public void onCancel()
        {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    /**
     * Builds the attachment JSON string by hand with name, link, caption and description, and
     * opens the stream.publish dialog. A toast confirms only when the result bundle holds a
     * post_id; errors and cancel show the same failure toast.
     */
    void postmessage(String latLong)
    {
        // Post a message to user's wall.
        Bundle params = new Bundle();
        String link = "http://maps.google.com/maps?q=" + latLong;
        // The caption reads "Car <device> located at <lat,lng>", using the device value at index
        // 3.
        String data = "Car " + Helper.getInstance(getParent()).getSelectedDevice(3)
                      + " located at " + latLong;
        // Here you can change the contents of your message, pictures and link
        // that you want to attach with message.
        params.putString("attachment",
                         "{\"name\":\"Dude, here's my car\","
                                 + "\"href\":\""
                                 + link
                                 + "\","
                                 + "\"caption\":\""
                                 + data
                                 + "\",\"description\":\"Sent from my Viper SmartStart GPS\"}");

        Facebook.getInstance(getString(R.string.facebook_app_id)).dialog(getParent(),
                                                                         "stream.publish",
                                                                         params,
                                                                         new Facebook.DialogListener()
                                                                         {

                                                                             @Override
                                                                             public void onFacebookError(FacebookError error)
                                                                             {
                                                                                 Toast.makeText(getParent(),
                                                                                                "There was an error while trying to post message to Facebook. Please try again later",
                                                                                                Toast.LENGTH_LONG)
                                                                                      .show();
                                                                             }

                                                                             @Override
                                                                             public void onError(DialogError error)
                                                                             {
                                                                                 Toast.makeText(getParent(),
                                                                                                "There was an error while trying to post message to Facebook. Please try again later",
                                                                                                Toast.LENGTH_LONG)
                                                                                      .show();

                                                                             }

                                                                             @Override
                                                                             public void onComplete(Bundle values)
                                                                             {
                                                                                 // Get the post id for confirmation
                                                                                 final String postId = values.getString("post_id");
                                                                                 if (postId != null)
                                                                                 {
                                                                                     Toast.makeText(getParent(),
                                                                                                    "Message Posted Successfully",
                                                                                                    Toast.LENGTH_LONG)
                                                                                          .show();

                                                                                 }
                                                                             }

                                                                             @Override
                                                                             public void onCancel()
                                                                             {
                                                                                 Toast.makeText(getParent(),
                                                                                                "There was an error while trying to post message to Facebook. Please try again later",
                                                                                                Toast.LENGTH_LONG)
                                                                                      .show();

                                                                             }
                                                                         });
    }

    @Override
    public void onCustomActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // With one entry in the group's history this activity is on top and handles the result
        // itself. Otherwise the result goes to the activity of the newest history entry, which
        // must implement CustomActivity.
        if (TrackActivityGroup.trackActivityGroup.historyArray.size() == 1)
        {
            onActivityResult(requestCode, resultCode, data);
        } else
        {
            CustomActivity activity = (CustomActivity)TrackActivityGroup.trackActivityGroup.localActivityManager.getActivity(TrackActivityGroup.trackActivityGroup.historyArray.get(TrackActivityGroup.trackActivityGroup.historyArray.size() - 1).id);
            activity.onCustomActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void doAction(String action)
    {

    }

    /**
     * Redraws from stored data while the server session is active. The map is cleared, the route
     * flags are reset, and the selected device's last saved fix is loaded from TrackDatabase and
     * shown as a purple car pin. With no saved record it falls back to the phone fix. While
     * inactive, both buttons are disabled.
     */
    @Override
    protected void setUpView()
    {
        if (ServerCommunication.isActive())
        {
            map.clear();
            drewRoute = false;
            isRouteOn = true;
            TrackDatabase trackDatabase = TrackDatabase.getInstance(ViperApplication.sAppContext);
            locateData = trackDatabase.getLastLocatedPosition(Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(2));
            if (locateData != null)
            {
                // A saved record is drawn only when it has a coordinate string.
                if (!TextUtils.isEmpty(locateData.latitude) || !TextUtils.isEmpty(locateData.longitude))
                {
                    LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                                 Double.parseDouble(locateData.longitude));
                    showOverlay(DIRECTION,
                                geoPoint,
                                POSSIBLE_PIN_COLORS.PURPLE);
                }
            } else
            {
                // No saved car: centre on the phone fix at zoom 13 and mark it with the blue dot.
                if (mCurrentLoction != null)
                {
                    LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(),
                                                 mCurrentLoction.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(geoPoint);
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                    map.moveCamera(cameraUpdate);
                    map.animateCamera(zoom);
                    map.animateCamera(cameraUpdate);
                    showOverlay(LOCATE, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
                }
            }
            appHeader.setThumbImage();
            phone.setEnabled(true);
            locateCar.setEnabled(true);
        } else
        {
            phone.setEnabled(false);
            locateCar.setEnabled(false);
        }
    }

    /**
     * alpha runs from 0 to 255. 255 is fully opaque, and 150, used when offline or logged out,
     * dims both buttons.
     */
    private void setTransparency(int alpha)
    {
        phone.getBackground().setAlpha(alpha);
        locateCar.getBackground().setAlpha(alpha);
    }

    /**
     * Positive-button handler for the two alert dialogs; the dialog is dismissed before the
     * superclass handles the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        super.onClick(dialog, which);
    }

    /**
     * Wraps a route request: a modal progress dialog on the UI thread, startGettingGeoPoints on
     * the worker thread, and getDirections with the stored type once it finishes.
     */
    private class ShowDerictionsAsync extends
            AsyncTask<String, Void, Boolean>
    {

        ProgressDialog progressDialog;

        int type;

        public ShowDerictionsAsync(int intype)
        {
            type = intype;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(getParent(),
                                                 null,
                                                 "Loading. Please wait...",
                                                 true);
        }

        @Override
        protected Boolean doInBackground(final String... args)
        {
            startGettingGeoPoints();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            getDirections(type);
            // Clears a pending back press so the next route may open the directions list again.
            if (onBackPressed)
            {
                onBackPressed = false;
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * The layout is raised above the map before the banner's animation and visibility change, so
     * the banner is drawn on top.
     */
    private void animaterInfoBanner(Animation animation, int visibleProperty)
    {
        relativeLayout.bringToFront();
        directionMotionTimeStamp.setAnimation(animation);
        directionMotionTimeStamp.setVisibility(visibleProperty);
    }

    /**
     * Shadows android.os.CountDownTimer inside Track, so the countDownTimer field uses this class;
     * only onFinish acts, hiding the banner when the time runs out.
     */
    private class CountDownTimer extends
            android.os.CountDownTimer
    {
        public CountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

        }

        @Override
        public void onFinish()
        {
            PopDown = AnimationUtils.loadAnimation(getParent(),
                                                   R.anim.popup_hide);
            animaterInfoBanner(PopDown, View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The map fragment and wrapper are looked up on every resume. getMap returns null when the
        // map is not available; then only the button visibility step and checkLogin run.
        mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.maptrack);
        mapWrapperLayout = (MapWrapperLayout)findViewById(R.id.map_relative_layout);
        map = mapFragment.getMap();

        if (map != null)
        {
            // The wrapper gets a 59 dp offset converted to pixels; at density 2.0 that is 118 +
            // 0.5, truncated to 118 px.
            mapWrapperLayout.init(map,
                                  getPixelsFromDp(Track.this,
                                                  20 + 39));

            map.getUiSettings().setMyLocationButtonEnabled(false);
            try
            {
                // Initialising the maps library lets showOverlay and placeCL use
                // BitmapDescriptorFactory; a missing Play services install is only logged.
                MapsInitializer.initialize(this);
            } catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
            // 10 second duration with a 10 second interval, so in practice the timer only calls
            // onFinish.
            countDownTimer = new CountDownTimer(10000, 10000);
            directionMotionTimeStamp = (DirectionMotionTimeStamp)findViewById(R.id.directionMotionTimeStamp);
            relativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout02);
            // Each resume gets a new empty placemark list, so getDirections never sees entries
            // from an earlier visit.
            MapUtils.sPlacemark = new ArrayList<>();
            registerListener();

            Bundle b = getIntent().getExtras();
            // Arriving from the track activity group only reloads the saved car fix and the header
            // image; any other start redraws the map through setUpView.
            if (b != null && b.getString("from").equals("trackactivitygroup"))
            {
                TrackDatabase trackDatabase = TrackDatabase.getInstance(ViperApplication.sAppContext);
                locateData = trackDatabase.getLastLocatedPosition(Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(2));
                appHeader.setThumbImage();
            } else
            {
                setUpView();
            }

            // Without a phone fix a new location request starts, cancelling any earlier one, and
            // locationResult redraws when the fix arrives; with a fix the map is redrawn now.
            if (mCurrentLoction == null)
            {
                if (myLocation != null)
                {
                    myLocation.cancelOperation();
                }
                ((ProgressBar)findViewById(R.id.retreivingLocation)).setVisibility(View.VISIBLE);
                myLocation = new MyLocation();
                myLocation.getLocation(ViperApplication.sAppContext,
                                       locationResult);
            } else
            {
                onPostExecute();
            }
        } else if (map == null)
        {
            locateCar.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }
        if (map != null)
        {
            locateCar.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            // Repeats the last route menu choice: "Route On" fetches the route again, and "Route
            // Off" redraws the purple car pin.
            if (itemTitle != null && itemTitle.equals(ROUTE_ON) && locateData != null
                && !TextUtils.isEmpty(locateData.latitude))
            {
                type = 2;
                clearOverlay(map);
                LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                             Double.parseDouble(locateData.longitude));
                showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
                ShowDerictionsAsync directions = new ShowDerictionsAsync(type);
                directions.execute(new String[] {});
            } else if (itemTitle != null && itemTitle.equals(ROUTE_OFF) && locateData != null)
            {
                isRouteOn = true;
                clearOverlay(map);
                LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                             Double.parseDouble(locateData.longitude));
                showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                drewRoute = false;
            }
        }
        // Runs last so the button alpha and any privilege dialog match the current connection.
        checkLogin();
    }

    @Override
    protected void onPause()
    {
        TabHost.drewTrackPage = true;
        // cancel(true) interrupts a running car locate, and the reference is dropped so the next
        // car tap creates a new task.
        if (gpsLocateAsyncTask != null
            && gpsLocateAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            gpsLocateAsyncTask.cancel(true);
            gpsLocateAsyncTask = null;
        }
        if (mapWrapperLayout != null)
        {
            // Views added to the wrapper layout are removed here; onResume sets the wrapper up
            // again.
            mapWrapperLayout.removeAllViews();
        }
        super.onPause();
    }

    /**
     * Disables and dims both buttons, then wipes the markers and the header thumbnail.
     */
    @Override
    protected void loggedOut()
    {
        phone.setEnabled(false);
        locateCar.setEnabled(false);
        setTransparency(150);

        if (map != null)
        {
            map.clear();
            clearOverlay(map);
        }
        if (appHeader != null)
        {
            appHeader.resetThumbImage();
        }
    }

    /**
     * Listener for current location.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
                                                    {

                                                        @Override
                                                        public void gotLocation(Location location)
                                                        {
                                                            // The fix is stored before the UI work;
                                                            // runOnUiThread runs the spinner change and the
                                                            // redraw on the UI thread, whichever thread delivers
                                                            // the result.
                                                            mCurrentLoction = location;

                                                            runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    ((ProgressBar)findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
                                                                    onPostExecute();
                                                                }
                                                            });
                                                        }
                                                    };

    /**
     * The car pin is red while a route is drawn and purple otherwise; a drawn route is drawn again
     * from mSavedGeoPoints. The current location is added through placeCL.
     */
    private void onPostExecute()
    {
        // Everything is redrawn from scratch. The showOverlay calls are posted and run after this
        // method returns, while clearOverlay, placeCL and setZoomLevel act at once.
        if (mCurrentLoction != null)
        {
            clearOverlay(map);
            if (locateData != null)
            {
                if (!TextUtils.isEmpty(locateData.latitude)
                    || !TextUtils.isEmpty(locateData.longitude))
                {
                    LatLng geoPoint = new LatLng(Double.parseDouble(locateData.latitude),
                                                 Double.parseDouble(locateData.longitude));

                    // isRouteOn false means a route was drawn, so its saved points are drawn
                    // again.
                    if (!isRouteOn)
                    {
                        showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.RED_PIN);
                        MapUtils.getMapUtilsObject(ViperApplication.sAppContext).drawPath(Color.BLUE,
                                                                                           mSavedGeoPoints,
                                                                                           models,
                                                                                           map);
                    } else
                    {
                        showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                    }

                    geoPoint = placeCL();
                    // The green start pin follows the phone fix only while a route is shown and
                    // the refresh did not come from the phone button; once set, it is drawn on
                    // every later redraw.
                    if (!isRouteOn && !phoneClicked)
                    {
                        greenGeoPoint = geoPoint;
                    }
                    if (greenGeoPoint != null)
                    {
                        showOverlay(LOCATE, greenGeoPoint, POSSIBLE_PIN_COLORS.GREEN_PIN);
                    }
                    // setZoomLevel centres between the phone and the car at zoom 13; without a
                    // route, and outside a phone refresh, a second zoom to 13 follows.
                    setZoomLevel();
                    if (isRouteOn && !phoneClicked)
                    {
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                        map.animateCamera(zoom);
                    }
                    phoneClicked = false;
                }
            } else
            {
                // No car fix: show the blue dot and centre on it at zoom 13.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(placeCL());
                CameraUpdate zoomlevel = CameraUpdateFactory.zoomTo(13);
                map.moveCamera(cameraUpdate);
                map.animateCamera(zoomlevel);
            }
        } else
        {
            // Without a phone fix, only a location-disabled toast is shown.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getParent(),
                                   getString(R.string.location_not_enabled),
                                   Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Adds one marker per models entry and opens its info window. The map keeps only one window
     * open at a time, so which one stays open depends on HashMap iteration order, which is not
     * defined.
     */
    private void addMarkers(GoogleMap googleMap)
    {
        for (MapModel model : models.values())
        {
            LatLng position = new LatLng(model.getLatitude(),
                                         model.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(position)
                                                   .title(model.getTitle())
                                                   .snippet(model.getSnippet())
                                                   .icon(model.getDrawable())).showInfoWindow();
        }

    }

    /**
     * Converts dp to pixels by the display density, rounding to nearest: 59 dp at density 1.5
     * gives 88.5 + 0.5 = 89.0, so 89.
     */
    public static int getPixelsFromDp(Track track, float dp)
    {
        final float scale = track.getResources()
                                 .getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Car locate built on LocateCarAsyncTask and seeded with the current locateData; unless
     * cancelled, after the superclass's onPostExecute it reads locateDataAsync and redraws.
     */
    class GPSLocateAsyncTask extends
            LocateCarAsyncTask
    {

        public GPSLocateAsyncTask(final String iMEINumber, final String title)
        {
            super(iMEINumber, title, locateData);
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            super.onPostExecute(result);
            if (!isCancelled())
            {

                if (mCurrentLoction != null)
                {
                    LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(),
                                                 mCurrentLoction.getLongitude());
                    showOverlay(LOCATE, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
                }
                // locateData is replaced even when the task returned null, so later code then sees
                // no car fix.
                locateData = locateDataAsync;
                if (locateDataAsync != null
                    && !TextUtils.isEmpty(locateDataAsync.latitude))
                {
                    clearOverlay(map);
                    // The redraw posted above runs after this clear: it must not draw the last car.
                    models.remove("carlocation");
                    // A fix with a latitude is saved for the selected device; setUpView and
                    // onResume read it back later.
                    TrackDatabase trackDatabase = TrackDatabase.getInstance(ViperApplication.sAppContext);
                    trackDatabase.saveLocatedPosition(Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(2),
                                                      locateDataAsync);
                    LatLng geoPoint;
                    try
                    {
                        // Unparseable coordinates fall back to 0,0, and the pin is still drawn.
                        geoPoint = new LatLng(Double.parseDouble(locateDataAsync.latitude),
                                              Double.parseDouble(locateDataAsync.longitude));
                    } catch (NumberFormatException e)
                    {
                        geoPoint = new LatLng(0, 0);
                        e.printStackTrace();
                    }
                    showOverlay(DIRECTION, geoPoint, POSSIBLE_PIN_COLORS.PURPLE);
                } else if (mCurrentLoction != null)
                {
                    LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(),
                                                 mCurrentLoction.getLongitude());
                    showOverlay(LOCATE, geoPoint, POSSIBLE_PIN_COLORS.INVALID);
                    map.moveCamera(CameraUpdateFactory.newLatLng(geoPoint));

                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                    map.animateCamera(zoom);
                }
            }
        }
    }

    /**
     * Pin choices for showOverlay: the car is red while a route is requested or drawn and purple
     * otherwise, green marks a route start, and INVALID gives the blue dot for the phone.
     */
    enum POSSIBLE_PIN_COLORS {
        RED_PIN, GREEN_PIN, PURPLE, INVALID
    }

    /**
     * Requires mCurrentLoction to be non-null. Unlike showOverlay, it replaces the "current
     * location" entry with the blue dot and adds markers at once, then returns the point for the
     * caller to reuse.
     */
    private LatLng placeCL()
    {
        LatLng geoPoint = new LatLng(mCurrentLoction.getLatitude(),
                                     mCurrentLoction.getLongitude());
        BitmapDescriptor currentLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ViperApplication.sAppContext.getResources(),
                                                                                                                 R.drawable.bluedot_glow));
        MapModel model = new MapModel(ViperApplication.sAppContext,
                                      geoPoint.latitude,
                                      geoPoint.longitude,
                                      "current location",
                                      "",
                                      currentLocationMarker);
        models.put("current location", model);
        addMarkers(map);
        return geoPoint;
    }

    /**
     * Needs both the phone fix and the locateData coordinates. Each coordinate is cut to whole
     * degrees toward zero before the bounds widen: phone (40.7, -74.2) and car (41.3, -73.6) give
     * latitudes 40 to 41 and longitudes -74 to -73, so the centre is (40.5, -73.5). The camera
     * then moves there and zooms to 13.
     */
    private void setZoomLevel()
    {
        maxLatitude = Math.max((int)mCurrentLoction.getLatitude(),
                               maxLatitude);
        minLatitude = Math.min((int)mCurrentLoction.getLatitude(),
                               minLatitude);
        maxLongitude = Math.max((int)mCurrentLoction.getLongitude(),
                                maxLongitude);
        minLongitude = Math.min((int)mCurrentLoction.getLongitude(),
                                minLongitude);
        maxLatitude = Math.max((int)Double.parseDouble(locateData.latitude),
                               maxLatitude);
        minLatitude = Math.min((int)Double.parseDouble(locateData.latitude),
                               minLatitude);
        maxLongitude = Math.max((int)Double.parseDouble(locateData.longitude),
                                maxLongitude);
        minLongitude = Math.min((int)Double.parseDouble(locateData.longitude),
                                minLongitude);

        // Calculate the center Lat Long
        LatLng center = new LatLng((maxLatitude + minLatitude) / 2.0, (maxLongitude
                                                              + minLongitude) / 2.0);

        // Calculate the Span based on the Lat and Long
        final double OVERVIEW_MAP_FIT_MULTIPLIER = 1.10;
        int spanLatDelta = (int)(Math.abs(maxLatitude - minLatitude) * OVERVIEW_MAP_FIT_MULTIPLIER);
        int spanLngDelta = (int)(Math.abs(maxLongitude - minLongitude) * OVERVIEW_MAP_FIT_MULTIPLIER);

        // The centre is applied twice before the zoom animation, and the zoom is fixed at 13
        // whatever the spread of the points.
        CameraUpdate cameraUp = CameraUpdateFactory.newLatLng(center);
        map.moveCamera(cameraUp);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(center);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
        map.moveCamera(cameraUpdate);
        map.animateCamera(zoom);
    }

}
