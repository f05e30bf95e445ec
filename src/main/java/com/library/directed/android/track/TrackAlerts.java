/*
 * Shows and submits one car alert setting inside a tab's activity group: speed (type 0), lockdown
 * (1), SmartFence (2) or HotSpot (3), chosen by the "Alert" intent extra. onCreate reads the
 * intent, loads the stored alert into dataSet, builds the view for that type and finds a map
 * centre. Button taps then move a value wheel, edit the schedule or send the setting. Speed and
 * lockdown go through SetAlertAsync, which deletes the current server alert, sets the new one, may
 * create a schedule and saves locally; fence types go through SmartFencesync. Leaving by back key
 * or tab change passes through checkConfigurationChange, which compares a snapshot taken at load,
 * may ask first, and then calls doAction to unwind the tab's history.
 */
package com.library.directed.android.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.ScheduleDataSet;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ConfigurationChange;
import com.library.directed.android.utils.CustomActivity;
import com.library.directed.android.utils.GeoTagAsync;
import com.library.directed.android.utils.RepeatSelect;
import com.library.directed.android.utils.ScheduleActivity;
import com.library.directed.android.utils.ScheduleContorl;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.TrackActivityGroup;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TrackAlerts extends ScheduleActivity implements View.OnClickListener, CustomActivity, ConfigurationChange {

    /**
     * Dialog ids passed to showDialog; 0 is reused for every plain message, with the text put in
     * sDialogMessage first.
     */
    private static final int OFFLINE_MESSAGE = 0;
    /**
     * The only id this class builds itself in onCreateDialog; every other id goes to the
     * superclass.
     */
    private static final int CONFIRMATION_DIALOG = 14;

    /**
     * Kept so that onPause can cancel a submit that is still running and dismiss its progress
     * dialog.
     */
    private SetAlertAsync setAlertAsync;
    private UpdateOnOrOff updateOnOrOff;
    private GetChosenAddress getChosenAddressReceiver;
    /**
     * Holds the length of the current wheel array, not an index; the plus button stops at
     * lowerBound - 1.
     */
    private int lowerBound;
    /**
     * Radius choices for SmartFence, in the user's distance unit; dataSet.position indexes into
     * whichever array is picked as wheelArray.
     */
    private String[] smartFenceArray = new String[] {
            "1", "2", "5", "10", "25"
    };
    /**
     * HotSpot radius choices when the unit preference is "mph"; the kilometre array has no 0.25
     * entry, so the same position can point to a different value in each unit.
     */
    private String[] hotSpotMilesArray = new String[] {
            "0.25", "0.5", "1", "2", "5", "10", "25"
    };
    private String[] hotSpotKiloMetersArray = new String[] {
            "0.5", "1", "2", "5", "10", "25"
    };

    /**
     * Lowest allowed wheel index; the minus button stops here.
     */
    private int upperBound = 0;
    private TextView distanceUnit, address, title;
    private Button speedWheel;
    /**
     * Tab that a pending tab change should go to once the user confirms leaving; -1 means none, as
     * for the back key.
     */
    private int tabIndex = -1;
    private boolean clicked = false;
    private boolean speedAlertToggleValue = false;
    String carName = "N/A";
    String assetId = "N/A";
    /**
     * Centre for the fence types. It stays null until it is filled from the stored alert, the
     * located car, the device location or the map. While it is null, the Set button does nothing
     * for types 2 and 3.
     */
    private LatLng geoPoint=null;
    /**
     * Static, so it is shared by every instance. When it is true, doAction clears the tab's
     * activity history instead of just going back. Submitting a fence and the confirmation
     * dialog's "No" both reset it.
     */
    public static boolean clearHistry = false;
    String planName;
    int tabId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the intent data must be read before the stored alert is loaded.
        // initializeView must assign the toggles and the address label before displayAlertData
        // writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_alerts);
        appHeader = (AppHeader)findViewById(R.id.AppHeader);
        appHeader.changeHeaderBackground(getApplicationContext(),R.drawable.speed);
        // Turns the leave-confirmation check on until a submit turns it off.
        AppUtils.getAppUtilsObject().showConfirmation = true;
        alertType = getIntentData();
        getAlertDataFromDatabase();
        // The weekly-days row only matters for a repeating schedule, so it is hidden when nothing
        // is loaded or the repeat is "Never".
        if (dataSet == null || dataSet.repeat.trim().equalsIgnoreCase("Never"))
            findViewById(R.id.weekly).setVisibility(View.GONE);
        initializeView(alertType);

        // Marks the loaded record with this screen's type and car, so that saving and the map
        // screen send it for the right asset.
        dataSet.alertType = alertType;
        dataSet.assetId = assetId;
        try {
            displayAlertData(alertType);
            loadScheduleData();
            // Snapshot of the editable state. checkConfigurationChange compares it with a fresh
            // one to decide whether to ask before leaving.
            verificationData = getVerificationData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Two local receivers: one takes the centre picked on the map screen, the other flips the
        // enable toggle. onPause unregisters both only when the activity is finishing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getGeoPointFromMap");
        getChosenAddressReceiver = new GetChosenAddress();
        registerAppReceiver(getChosenAddressReceiver, intentFilter);
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("updateOnOrOff");
        updateOnOrOff = new UpdateOnOrOff();
        registerAppReceiver(updateOnOrOff, updateIntentFilter);

        // The centre comes from the first source available: the stored "lat,lon" text (e.g.
        // "37.5,-122.1" splits into 37.5 and -122.1), then the last located car position, and
        // otherwise a device location fetched in the background.
        if (dataSet != null && !TextUtils.isEmpty(dataSet.geoPoint)) {
            double latitude = Double.valueOf(dataSet.geoPoint.split(",")[0]);
            double longitude = Double.valueOf(dataSet.geoPoint.split(",")[1]);
            geoPoint = getPoint(latitude, longitude);
        } else if(Track.locateData!=null){
            // A located car without a latitude leaves geoPoint null, and no device lookup is
            // started in that case.
            if(!TextUtils.isEmpty(Track.locateData.latitude)){
                double latitude = Double.valueOf(Track.locateData.latitude);
                double longitude = Double.valueOf(Track.locateData.longitude);
                geoPoint = getPoint(latitude, longitude);
            }
        }else{
            GetGeoLocation geo=  new GetGeoLocation(getApplicationContext());
            geo.execute();
        }
    }
    protected LatLng getPoint(double lat, double lon) {
        // Plain degrees, as the map, the stored "lat,lon" text and the server use.
        return new LatLng(lat, lon);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later the receiver is registered as not exported. On older versions a
        // sender must hold this package's INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    /**
     * Reads the extras into fields and returns the alert type, defaulting to 0 (speed).
     * SetAlertAsync calls it again before running, so the type is always taken from the intent.
     * The "fromTab" extra defaults to 1.
     */
    private int getIntentData() {
        alertType = getIntent().getIntExtra("Alert", 0);
        deviceId = getIntent().getStringExtra("deviceId");
        carName = getIntent().getStringExtra("carName");
        assetId = getIntent().getStringExtra("assetId");
        planName = getIntent().getStringExtra("planName");
        tabId = getIntent().getIntExtra("fromTab", 1);
        return alertType;
    }

    /**
     * Sets up the widgets for each type and picks the wheel array. For types 2 and 3, radius is
     * read at dataSet.position, so the loaded record must have a position inside the chosen array.
     */
    private void initializeView(int alertType) {
        switch (alertType) {
            case 0:
                initializeSpeedWheel();
                // The speed wheel uses the mile or kilometre speed list according to the unit
                // preference.
                wheelArray = AppUtils.getAppUtilsObject().getUnitsPref(1).equals(
                        "mph") ? AppConstants.speedMilesArray
                        : AppConstants.speedKiloMetersArray;
                lowerBound = wheelArray.length;
                ((Button)findViewById(R.id.set)).setOnClickListener(this);
                break;

            case 1:
                // Lockdown has no wheel, so the speed section and its divider are hidden, and
                // speedWheel and distanceUnit stay unset.
                setAlertTitle(R.drawable.lockdown);
                appHeader.changeHeaderBackground(getApplicationContext(),R.drawable.lockdown);
                ((TextView)findViewById(R.id.alertName)).setText("Lockdown Alert");
                ((RelativeLayout)findViewById(R.id.speedWatchLayout)).setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.middleLine)).setVisibility(View.GONE);
                ((Button)findViewById(R.id.set)).setOnClickListener(this);
                break;

            case 2:
                ((TextView)findViewById(R.id.alertName)).setText("SmartFence Alert");
                setAlertTitle(R.drawable.smartfence);
                appHeader.changeHeaderBackground(getApplicationContext(),R.drawable.smartfence);
                initializeSpeedWheel();
                // Only the fence types show the address row and the pick-centre button, so address
                // stays null for types 0 and 1.
                initializeContols();

                wheelArray = smartFenceArray;
                lowerBound = smartFenceArray.length;
                ((Button)findViewById(R.id.set)).setOnClickListener(this);
                radius = wheelArray[dataSet.position];
                break;

            case 3:
                ((TextView)findViewById(R.id.alertName)).setText("HotSpot Alert");
                setAlertTitle(R.drawable.hotspot);
                appHeader.changeHeaderBackground(getApplicationContext(),R.drawable.hotspot);
                initializeSpeedWheel();

                initializeContols();
                wheelArray = AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph") ? hotSpotMilesArray
                        : hotSpotKiloMetersArray;
                lowerBound = wheelArray.length;
                ((Button)findViewById(R.id.set)).setOnClickListener(this);
                radius = wheelArray[dataSet.position];
                break;
        }
        ((ScrollView)findViewById(R.id.ScrollView)).setVerticalScrollBarEnabled(false);
        title = (TextView)findViewById(R.id.title);
        speedAlertToggle = (ToggleButton)findViewById(R.id.speedAlertToggle);
        scheduleAlertToggle = (ToggleButton)findViewById(R.id.scheduleToggle);
        speedAlertToggle.setOnClickListener(this);
        scheduleAlertToggle.setOnClickListener(this);

        startDateView = (TextView)findViewById(R.id.startDate);
        endDateView = (TextView)findViewById(R.id.endDate);
        repeatView = (TextView)findViewById(R.id.repeatOptions);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.repeat)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.weekly)).setOnClickListener(this);

        // Shows the car name in the title unless it is the literal "error".
        if (!carName.equals("error")) {
            title.setText(carName);
        }

    }

    private void setAlertTitle(int alertTitle) {
        ((RelativeLayout)findViewById(R.id.titleLayout)).setBackgroundResource(alertTitle);
    }

    private void initializeSpeedWheel() {
        speedWheel = (Button)findViewById(R.id.mph);
        distanceUnit = (TextView)findViewById(R.id.distanceUnit);
        speedWheel.setOnClickListener(this);
        ((Button)findViewById(R.id.plus)).setOnClickListener(this);
        ((Button)findViewById(R.id.minus)).setOnClickListener(this);
    }

    private void initializeContols() {
        ((LinearLayout)findViewById(R.id.addressLayout)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextView04)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.pickCenter)).setVisibility(View.VISIBLE);
        address = (TextView)findViewById(R.id.address);
        ((Button)findViewById(R.id.pickCenter)).setOnClickListener(this);
    }

    /**
     * Fills the toggles and labels from the loaded record and remembers the enable value. A failed
     * submit later restores that value on the toggle.
     */
    private void displayAlertData(int alertType) throws ParseException {
        speedAlertToggle.setChecked(dataSet.speedAlertToggleValue);
        speedAlertToggleValue = dataSet.speedAlertToggleValue;
        scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
        // Only the fence types have an address label. "N/A" is shown when nothing is stored.
        if (alertType != 1
                && alertType != 0) {
            String addressCenter = "N/A";
            if(!TextUtils.isEmpty(dataSet.address))
                addressCenter = dataSet.address;
            // For fence types with no stored centre, the located car's address is shown.
            if (alertType != 0 && Track.locateData != null && TextUtils.isEmpty(dataSet.geoPoint)) {
                addressCenter = Track.locateData.address;
            }
            address.setText(addressCenter);
        }
        // Lockdown has no wheel value to display.
        if (alertType != 1) {
            displaySpeedwithUnits(dataSet.position);
        }
        // Decides whether the schedule panel is shown; it shows only for a premium plan.
        initializeScheduleControl(dataSet.scheduleToggleValue);
    }

    /**
     * Shows the value at position with its unit and writes both the array and the position back
     * into dataSet. Every wheel move goes through here, so the record stays in step with the
     * display.
     */
    private void displaySpeedwithUnits(int position) {
        String units = "";
        switch (alertType) {
            case 0:
                units = AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph") ? "mph"
                        : "km/h";
                break;

            case 2:
            case 3:
                // Fence units take an "s" only above 1: "0.5" gives "mile", "1" gives "mile" and
                // "2" gives "miles".
                units = AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph") ? "mile"
                        : "km";
                units += Double.parseDouble(wheelArray[position]) > 1 ? "s" : "";
                break;
        }
        distanceUnit.setText(units);
        dataSet.wheelArray = wheelArray;
        dataSet.position = position;
        speedWheel.setText(wheelArray[position]);
    }

    /**
     * Creates the schedule only when asked and when the plan is premium. It writes that call's
     * status into the given summary, which is the object SetAlertAsync later returns, so a
     * schedule failure reaches onPostExecute even though a non-zero status already passed the save
     * check.
     */
    private int saveDataAndCreateSchedule(ResponseSummary responseSummary, ScheduleDataSet scheduledDataSet, boolean createSchedule)
            throws ClientProtocolException, ParseException, IOException, JSONException {
        if(createSchedule && checkPremium(planName)){
            responseSummary.mStatusCode=TrackAlertUtils.getObject(getApplicationContext()).scheduleToggle(scheduledDataSet);
        }
        return responseSummary.mStatusCode;
    }

    private void saveAlertDataInDatabase() throws ParseException {
        TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
        trackDatabase.saveAlertData(dataSet);
    }

    /**
     * Wraps the plan check in AppUtils for the plan name from the intent.
     */
    private boolean checkPremium(String planame) {
        return AppUtils.getAppUtilsObject().checkForPremiumPlan(planame);
    }

    public void onClick(View v) {

        // Plus and minus step dataSet.position within 0 to lowerBound - 1. For example, with the
        // five SmartFence values at position 4, plus does nothing, and minus goes to 3 and shows
        // "10".
        if (v.getId() == R.id.plus) {

            if(dataSet.position < lowerBound - 1) {
                displaySpeedwithUnits(++dataSet.position);
            }
        } else if (v.getId() == R.id.minus) {

            if(dataSet.position > upperBound) {
                displaySpeedwithUnits(--dataSet.position);
            }
        }
        else if (v.getId() == R.id.startDate) {
            // startOrEndDate records which date the date dialog (id 17) should fill: 2 for start,
            // 3 for end.
            startOrEndDate = 2;
            showDialog(17);
        } else if (v.getId() == R.id.endDate) {
            startOrEndDate = 3;
            showDialog(17);
        } else if (v.getId() == R.id.speedAlertToggle) {
            // Only the record changes here. The saved speedAlertToggleValue field keeps the value
            // from load, so a failed submit can restore it.
            dataSet.speedAlertToggleValue = ((ToggleButton)v).isChecked() ? true
                    : false;
        } else if (v.getId() == R.id.scheduleToggle) {
            try {
                // A user without a premium plan is sent back to "off" with a privilege message,
                // whichever way the toggle was pressed.
                if(AppUtils.getAppUtilsObject().checkForPremiumPlan(planName)) {
                    initializeScheduleControl(((ToggleButton) v).isChecked());
                }else{
                    toggleScheduleAlert(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.set) {
            // Logs whether this submit is a fence type.
            AppUtils.writeLog("(alertType==AppConstants.SET_SMARTFENCE_ALERT||alertType==AppConstants.SET_HOTSPOT_ALERT): "+(alertType==2 || alertType==3));
            if (alertType==2 || alertType==3) {
                clearHistry = false;
                // Fence types are sent only once a centre is known; with no geoPoint the tap has
                // no effect.
                if(geoPoint !=null){
                    SmartFencesync temp=new SmartFencesync(dataSet, this, geoPoint, assetId);
                    temp.execute();
                }
            } else {
                // Speed and lockdown need a network connection and an active server session;
                // otherwise the offline message is shown.
                if (AppUtils.checkNetworkStatus(getApplicationContext())
                        && ServerCommunication.isActive()) {
                    // When both enable and schedule are on, the start date must pass
                    // compareTwoDates against now, or a toast asks for a future date. Without a
                    // schedule, no date is checked.
                    if (dataSet.speedAlertToggleValue
                            && dataSet.scheduleToggleValue) {
                        try {
                            Date calendar = (getDateInDisplayFormat(
                                    dataSet.startDate, dataSet.repeat));
                            if (AppUtils.getAppUtilsObject().compareTwoDates(
                                    calendar, new Date())) {
                                // Turning the confirmation off stops checkConfigurationChange from
                                // asking about the unsaved changes once a submit has begun.
                                AppUtils.getAppUtilsObject().showConfirmation = false;
                                setAlertAsync = new SetAlertAsync();
                                setAlertAsync.execute();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Please set start date in future",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.getAppUtilsObject().showConfirmation = false;
                        setAlertAsync = new SetAlertAsync();
                        setAlertAsync.execute();
                    }
                } else {
                    sDialogMessage = getString(R.string.offline_message);
                    showDialog(OFFLINE_MESSAGE);
                }
            }
        } else if (v.getId() == R.id.repeat) {
            startRepeatSelect(true, 2);
        } else if (v.getId() == R.id.weekly) {
            startRepeatSelect(false, 1);
        } else if (v.getId() == R.id.pickCenter) {
            // The map is opened only when the repeat is "Never" or is "Weekly" with at least one
            // day set. "0-0-0-0-0-0-0" means no day is selected.
            if(dataSet.repeat.equals("Never") || (dataSet.repeat.equals("Weekly") && !dataSet.days.equals("0-0-0-0-0-0-0"))) {
                Intent mapIntent = new Intent(this, SmartFenceMap.class);
                Bundle bundle = new Bundle();
                dataSet.alertType = alertType;
                bundle.putSerializable("serializableExtra", dataSet);
                mapIntent.putExtra("bundleExtra", bundle);
                // The map screen gets the record, isAlertOn, the current radius and the car
                // identity. It replaces this screen inside tab 2 when tabId is 2, and inside tab 1
                // otherwise.
                mapIntent.putExtra("booleanExtra", isAlertOn);
                mapIntent.putExtra("stringExtra", radius);
                mapIntent.putExtra("deviceId", deviceId);
                mapIntent.putExtra("carName", carName);
                mapIntent.putExtra("assetId", assetId);
                mapIntent.putExtra("fromTab", tabId);
                if (tabId == 2) {
                    AppUtils.appUtilsObject.replaceActivity("mapView", 2, mapIntent);
                } else {
                    AppUtils.appUtilsObject.replaceActivity("mapView", 1, mapIntent);
                }
            }else{
                sDialogMessage = getString(R.string.no_week_selected);
                showDialog(OFFLINE_MESSAGE);
            }
        }

    }

    /**
     * Opens the repeat picker, with request code 2 for the repeat choice or 1 for the weekly days.
     * It passes the current value as a string despite the extra's name. The parent group starts
     * it, so the result comes back through onCustomActivityResult.
     */
    private void startRepeatSelect(boolean repeat, int requestCode) {
        Intent repeatIntent = new Intent(this, RepeatSelect.class);
        repeatIntent.putExtra("booleanExtra", repeat);
        if (repeat)
            repeatIntent.putExtra("stringArrayExtra", dataSet.repeat);
        else
            repeatIntent.putExtra("stringArrayExtra", dataSet.days);
        repeatIntent.putExtra("stringExtra", alertType);
        getParent().startActivityForResult(repeatIntent, requestCode);
    }

    /**
     * Turning off also unchecks the toggle and shows the tracking-privilege message; onClick uses
     * this path for users without a premium plan.
     */
    private void toggleScheduleAlert(boolean toggle) throws ParseException {
        if(toggle) {

                dataSet.scheduleToggleValue = true;
                ((ScheduleContorl)findViewById(R.id.scheduleControl)).setVisibility(View.VISIBLE);
                loadScheduleData();
        } else {
            dataSet.scheduleToggleValue = false;
            ((ScheduleContorl)findViewById(R.id.scheduleControl)).setVisibility(View.GONE);
            scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
            sDialogMessage = getString(R.string.tracking_privilege);
            showDialog(OFFLINE_MESSAGE);
        }
    }
    /**
     * Shows and loads the schedule panel only when it is requested and the plan is premium. In
     * every other case it forces the record and the toggle to off without any message.
     */
    private void initializeScheduleControl(boolean displayScheduleContol) throws ParseException {

        if (displayScheduleContol && AppUtils.getAppUtilsObject().checkForPremiumPlan(planName)) {
            dataSet.scheduleToggleValue = true;
            ((ScheduleContorl)findViewById(R.id.scheduleControl)).setVisibility(View.VISIBLE);
            loadScheduleData();
        } else {
            dataSet.scheduleToggleValue = false;
            ((ScheduleContorl)findViewById(R.id.scheduleControl)).setVisibility(View.GONE);
            scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
        }
    }

    /**
     * Results from the parent group are passed to this activity's own onActivityResult.
     */
    public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a speed or lockdown setting. onPreExecute shows a progress dialog, doInBackground
     * talks to the server and writes the local database, and onPostExecute reports the status and
     * resets the toggle on failure.
     */
    class SetAlertAsync extends AsyncTask<Void, Void, ResponseSummary> {

        /**
         * Label of the alert being set. onPreExecute fills it, and onPostExecute reuses it in the
         * success text.
         */
        String currentAlert = "";

        protected void onPreExecute() {
            super.onPreExecute();
            alertType = getIntentData();

            String displayDialog = "";
            switch (alertType) {

                case 0:
                    currentAlert = getString(R.string.speedAlert);
                    // The title says enabling or disabling according to the new toggle value in
                    // the record, formatted with the alert label.
                    displayDialog = String.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog) : getString(R.string.setAlertDisablingDialog), currentAlert);
                    break;

                case 1:
                    currentAlert = getString(R.string.lockdownAlert);
                    displayDialog = String.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog) : getString(R.string.setAlertDisablingDialog), currentAlert);
                    break;

                case 2:
                    currentAlert = getString(R.string.smartFenceAlert);
                    displayDialog = String.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog) : getString(R.string.setAlertDisablingDialog), currentAlert);
                    break;

                case 3:
                    currentAlert = getString(R.string.hotSpotAlert);
                    displayDialog = String.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog) : getString(R.string.setAlertDisablingDialog), currentAlert);
                    break;
            }
            // The dialog is attached to the parent activity because this screen runs inside an
            // activity group.
            progressDialog = ProgressDialog.show(getParent(), displayDialog, getString(R.string.pleaseWait), true);

        }

        @Override
        protected ResponseSummary doInBackground(Void... args) {
            ResponseSummary responseSummary = new ResponseSummary();
            try {
                // The weekly-day check is repeated here. A weekly repeat with no day set returns
                // 10 without contacting the server.
                if (dataSet.repeat.equals("Never") || (dataSet.repeat.equals("Weekly") && !dataSet.days.equals("0-0-0-0-0-0-0"))) {
                    alertType = getIntentData();
                    ServerCommunication serverCommunication = ServerCommunication.getInstance(getApplicationContext());
                    // The existing alert for this type and asset is deleted first. The flow
                    // continues on status 0 or -1; any other status is returned as it is.
                    responseSummary = serverCommunication.deleteTrackAlerts(alertType, assetId);
                    if(responseSummary.mStatusCode == 0 || responseSummary.mStatusCode == -1){
                        dataSet.alertType = alertType;
                        switch (alertType) {
                            case 0:
                                // The server unit comes from the preference, with "km/h" rewritten
                                // to "kmph". A 65 on the wheel in miles is sent as "65mph".
                                dataSet.units = AppUtils.getAppUtilsObject().getUnitsPref(1);
                                if (dataSet.units.equals("km/h")) {
                                    dataSet.units = "kmph";
                                }
                                if(dataSet.speedAlertToggleValue){
                                    // When the alert is on with a schedule, the fixed "200mph"
                                    // value is sent and the schedule is created after it succeeds.
                                    // When it is on without a schedule, the wheel value is sent.
                                    // When it is off, "200mph" is sent.
                                    if (dataSet.scheduleToggleValue) {
                                        responseSummary = serverCommunication.setSpeedAlert("200mph", deviceId);
                                        if (responseSummary.mStatusCode == 0) {
                                            saveDataAndCreateSchedule(responseSummary, dataSet, true);
                                        }
                                    } else {
                                        responseSummary = serverCommunication.setSpeedAlert(wheelArray[dataSet.position]+dataSet.units, deviceId);
                                    }
                                }else{
                                    responseSummary = serverCommunication.setSpeedAlert("200mph", deviceId);
                                }

                                // The local database is updated only when the last server status
                                // is 0.
                                if(responseSummary.mStatusCode == 0){
                                    saveAlertDataInDatabase();
                                }
                                break;

                            case 1:
                                // Lockdown follows the same pattern as speed: 1 is sent when a
                                // schedule is set or the alert is off, and 0 only when the alert
                                // is on without a schedule.
                                if(dataSet.speedAlertToggleValue){
                                    if (dataSet.scheduleToggleValue) {
                                        responseSummary = serverCommunication.setLockdownAlert(1, deviceId);
                                        if (responseSummary.mStatusCode == 0) {
                                            saveDataAndCreateSchedule(responseSummary, dataSet, true);
                                        }
                                    } else {
                                        responseSummary = serverCommunication.setLockdownAlert(0, deviceId);
                                    }
                                }else{
                                    responseSummary = serverCommunication.setLockdownAlert(1, deviceId);
                                }
                                if(responseSummary.mStatusCode == 0){
                                    saveAlertDataInDatabase();
                                }

                                break;

                        }
                    }
                }else{
                    // weekly repeat without any day selected
                    responseSummary.mStatusCode = 10;
                }
            }
            catch (JSONException e) {
                // A JSON failure returns 31. Protocol, timeout, I/O and date parse failures all
                // return -1, which onPostExecute passes to showCustomDialog.
                responseSummary.mStatusCode = 31;
                e.printStackTrace();
            }
            catch (ClientProtocolException e) {
                responseSummary.mStatusCode = -1;
                e.printStackTrace();
            }
            catch (SocketTimeoutException e) {
                responseSummary.mStatusCode = -1;
                e.printStackTrace();
            }
            catch (IOException e) {
                responseSummary.mStatusCode = -1;
                e.printStackTrace();
            }
            catch (ParseException e) {
                responseSummary.mStatusCode = -1;
                e.printStackTrace();
            }
            return responseSummary;
        }

        protected void onPostExecute(ResponseSummary responseSummary) {
            super.onPostExecute(responseSummary);

            // After a cancel in onPause, the dialog has already been dismissed there and nothing
            // is shown.
            if (!isCancelled()) {
                progressDialog.dismiss();
                switch (responseSummary.mStatusCode) {

                    case 0:
                        sDialogMessage = String.format(dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnableSuccessDialog) : getString(R.string.setAlertDisableSuccessDialog), currentAlert);
                        // Status 0 shows the enabled or disabled success text in dialog 9, and 10
                        // shows the no-week message. Any other status goes to showCustomDialog
                        // with the car name.
                        showDialog(9);
                        break;
                    case 10:
                        sDialogMessage = getString(R.string.no_week_selected);
                        showDialog(OFFLINE_MESSAGE);
                        break;
                    default:
                        if(responseSummary.mStatusCode!= 0)
                        showCustomDialog(responseSummary.mStatusCode, carName);
                        break;
                }
                // On any failure the toggle goes back to the value it had at load.
                if (responseSummary.mStatusCode != 0) {
                    speedAlertToggle.setChecked(speedAlertToggleValue);
                }
            }
        }
    }

    @Override
    protected void loginSetUp() {

    }

    @Override
    protected void notifyCars() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case CONFIRMATION_DIALOG:
                // Asks before leaving with unsaved changes. "Yes" leaves by the same path as an
                // unchanged screen, switching tabs only when a tab index is pending, and then
                // clears the map's chosen point. "No" stays and resets clearHistry.
                dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        SmartFenceMap.isEqualAddress = true;
                        if (tabIndex > -1) {
                            doAction(null);
                            RootTab.tabHost.changeTab(tabIndex, clicked);
                        }else{
                            doAction(null);
                        }
                        SmartFenceMap.chosenAddressPoint = null;
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(clearHistry){
                            clearHistry = false;
                        }


                    }
                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    @Override
    public void checkConfigurationChange(int index, boolean cl) {
        if(AppUtils.getAppUtilsObject().showConfirmation) {
            tabIndex = index;
            clicked = cl;
            try {
                if (!verificationData.equals(getVerificationData())) {
                    sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
                    showDialog(CONFIRMATION_DIALOG);
                } else {
                    doAction(null);
                    if (index > -1) {
                        RootTab.tabHost.changeTab(index, cl);
                    }
                }

            } catch (ParseException e) {
                doAction(null);
                if (index > -1) {
                    RootTab.tabHost.changeTab(index, cl);
                }
                e.printStackTrace();
            }
        } else {
            doAction(null);
            if(index > -1)
            RootTab.tabHost.changeTab(index, cl);
        }
    }

    /**
     * Only the back key is handled here. It goes through the change check; other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, even when the confirmation dialog keeps the user on the
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            checkConfigurationChange(-1,false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Flips the enable toggle each time the "updateOnOrOff" action arrives. SmartFencesync passes
     * that action to sendLoginBroadCast after a failed fence submit.
     */
    public class UpdateOnOrOff extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateOnOrOff")) {
                speedAlertToggle.setChecked(speedAlertToggle.isChecked() ? false : true);
            }
        }
    }

    @Override
    protected void onPause() {
        // Only a running submit is cancelled, and its progress dialog is closed with it.
        if(setAlertAsync != null && setAlertAsync.getStatus() == AsyncTask.Status.RUNNING) {
            setAlertAsync.cancel(true);
            setAlertAsync = null;
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        // Receivers are registered once in onCreate, so they are released only when the activity
        // is finishing, not on every pause.
        if(this.isFinishing()){
            if(getChosenAddressReceiver != null)
                unregisterReceiver(getChosenAddressReceiver);
            if(updateOnOrOff != null)
                unregisterReceiver(updateOnOrOff);
        }
        super.onPause();
    }
    /**
     * Leaves this screen. When clearHistry is set, it destroys and removes history entries from
     * the top until one is left, then rebuilds the tab's first page. For example, with 4 entries
     * it removes entries 3, 2 and 1; with 0 or 1 entry it removes nothing. Otherwise it steps back
     * once in the track tab. The argument is not read.
     */
    public void doAction(String string) {
        if(clearHistry) {
            clearHistry = false;
            if (tabId == 1) {
                try {
                    int size = TrackActivityGroup.trackActivityGroup.historyArray.size();
                    int index =size;

                    while(index > 0 &&  index != 1){

                        TrackActivityGroup.trackActivityGroup.localActivityManager.destroyActivity(
                                TrackActivityGroup.trackActivityGroup.historyArray.get(index - 1).id, true);
                        TrackActivityGroup.trackActivityGroup.historyArray.remove(index - 1);
                        index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackActivityGroup.trackActivityGroup.reCreateTrackPage();
            }else{
                try {
                    int size = CarTabActivityGroup.carTabActivityGroup.historyArray.size();
                    int index =size;

                    while(index > 0 && index != 1){

                        CarTabActivityGroup.carTabActivityGroup.localActivityManager.destroyActivity(
                                CarTabActivityGroup.carTabActivityGroup.historyArray.get(index - 1).id, true);
                        CarTabActivityGroup.carTabActivityGroup.historyArray.remove(index - 1);
                        index--;
                    }
                    CarTabActivityGroup.carTabActivityGroup.reCreateCarPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }else{
            if (tabId == 1) {
                TrackActivityGroup.trackActivityGroup.back();
            }
        }
        // Tabs other than 1 also start a 2-second timer. That timer re-enables the tab bar and
        // steps back in the car tab's group.
        if(tabId != 1){
            CountDownTimer timer = new CountDownTimer(2000, 1000);
            timer.start();
        }
    }



    /**
     * Countdown whose only work is in onFinish. doAction creates it only when tabId is not 1, so
     * onFinish takes the car-tab branch whenever that is the case.
     */
    private class CountDownTimer extends android.os.CountDownTimer {

        public CountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if(RootTab.tabHost != null)
                RootTab.tabHost.getTabWidget().setEnabled(true);
            if (tabId == 1) {
                if(TrackActivityGroup.trackActivityGroup != null)
                    TrackActivityGroup.trackActivityGroup.back();
            }else{
                if(CarTabActivityGroup.carTabActivityGroup != null)
                    CarTabActivityGroup.carTabActivityGroup.back();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
    /**
     * Reverse-geocodes a point in the background. The constructor also replaces the screen's
     * geoPoint, and onPostExecute stores the address text in the record and the label.
     */
    public class GetAddress extends AsyncTask<Void, Void, String> {
        public GetAddress(LatLng pt) {
            geoPoint = pt;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... aurl) {

            return HotSpotSmartFenceAsyncTask.getAddressFromLatLng(geoPoint,getApplicationContext());

        }
        @Override
        protected void onPostExecute(final String result) {
            dataSet.address = result;
            address.setText(dataSet.address);
            super.onPostExecute(result);

        }
    }
    /**
     * Device location lookup used when neither a stored centre nor a located car is available. A
     * null result leaves geoPoint unset.
     */
    public class GetGeoLocation extends GeoTagAsync{

        public GetGeoLocation(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(Location result) {

            if (result != null){
                try {
                    double latitude = result.getLatitude();
                    double longitude = result.getLongitude();
                    TrackAlerts.this.geoPoint = TrackAlerts.this.getPoint(latitude, longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }


    }
    /**
     * Takes the map screen's choice. The address text updates the label, and the "lat,lon" text
     * replaces geoPoint. Both are applied only when the address label exists, which is only for
     * the fence types.
     */
    public class GetChosenAddress extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("getGeoPointFromMap")){
                String addressText = intent.getStringExtra("address");
                if(!TextUtils.isEmpty(addressText) && address != null)
                    address.setText(addressText);
                addressText = intent.getStringExtra("geoPoint");
                if(!TextUtils.isEmpty(addressText) && address != null){
                    double latitude = Double
                            .valueOf(addressText.split(",")[0]);
                    double longitude = Double
                            .valueOf(addressText.split(",")[1]);
                    geoPoint = getPoint(latitude,longitude);
                }
            }
        }

    }

    /**
     * Fence submit built on the shared HotSpot/SmartFence task. It always passes the screen's
     * current geoPoint, whatever point the caller gives, and null in the last slot.
     */
    public class SmartFencesync extends HotSpotSmartFenceAsyncTask{

        public SmartFencesync(ScheduleDataSet dataSet, Activity activity,
                              LatLng geoPoint, String assetId) {
            super(dataSet, activity, TrackAlerts.this.geoPoint, null);
        }

        protected void onPostExecute(ResponseSummary responseSummary) {
            super.onPostExecute(responseSummary);
            // Status 0 shows the success text in dialog 34. Any other status shows the custom
            // error dialog and sends "updateOnOrOff", which flips the enable toggle back.
            if (!isCancelled()) {
                progressDialog.dismiss();
                switch (responseSummary.mStatusCode) {
                    case 0:
                        TrackAlerts.this.sDialogMessage = String.format(
                                dataSet.speedAlertToggleValue ? TrackAlerts.this.getString(R.string.setAlertEnableSuccessDialog)
                                        : TrackAlerts.this.getString(R.string.setAlertDisableSuccessDialog), currentAlert);
                        TrackAlerts.this.showDialog(34);
                        break;
                    default:
                        TrackAlerts.this.showCustomDialog(responseSummary.mStatusCode, TrackAlerts.this.carName);
                        break;
                }
                if (responseSummary.mStatusCode != 0)
                    AppUtils.getAppUtilsObject().sendLoginBroadCast("updateOnOrOff");
            }
        }
    }
}
