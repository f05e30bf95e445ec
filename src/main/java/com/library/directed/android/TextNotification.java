/*
 * Shows and edits the text-message and email notification settings of the current vehicle's alert,
 * and sends changes to the server. On create, UpdateMeasurement runs URL() off the UI thread.
 * URL() fetches the alerts, posts runnables that set the toggles and fields from the alert and
 * from the local cars table, and fills the shared map set with the values to send. The set button
 * checks the toggles and fields, copies set into updatetext and runs updateAlerts, which posts to
 * the id kept in alertid. verificationString holds the screen state after each load or update, and
 * the back key and tab changes compare it with getVerificationData before leaving.
 */
package com.library.directed.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.modelclass.Alert;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppParser;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ConfigurationChange;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ServerCommunication;
import com.library.directed.android.utils.ViperActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item-click and checked-change listener methods of this class have empty bodies. Clicks on
 * the phone, carrier and email rows and on the set button all go through onClick, and each toggle
 * has its own anonymous listener.
 */
public class TextNotification extends ViperActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnCheckedChangeListener, ConfigurationChange
{
    /**
     * Carrier row, opened through the service_sms view. It is shown and hidden by toggle 1
     * together with scheduler1_time_layout, the phone row.
     */
    private RelativeLayout scheduler1_week_layout;
    private RelativeLayout scheduler1_time_layout;
    /**
     * Email row, visible only while toggle 2 is checked.
     */
    private RelativeLayout scheduler2_time_layout;
    /**
     * Toggle 1 turns on the text-message channel, which needs a phone number and a carrier. Toggle
     * 2 turns on the email channel.
     */
    private ToggleButton   schedule1_toggle_btn;
    private ToggleButton   schedule2_toggle_btn;
    /**
     * These three views hold the chosen values. onClick checks them before sending,
     * getVerificationData joins them for the leave check, and updateAlerts stores them locally
     * after a successful update.
     */
    private TextView       phonenumber_edit;
    private TextView       email_edit;
    private TextView       serviceprovider_edit;
    private LinearLayout   linearLayout1;
    private LinearLayout   linearLayout2;
    private RelativeLayout schedule1_setter;
    private RelativeLayout schedule2_setter;
    /**
     * Form values sent on update, keyed by the server's parameter names. URL() seeds it from the
     * fetched alert, the toggle listeners and doAction change single entries, and the set click
     * writes the final values before copying every entry into updatetext.
     */
    private HashMap<String, String>         set;
    /**
     * Built again on each set click and read by updateAlerts on its worker thread.
     */
    private List<NameValuePair> updatetext;
    private UpdateMeasurement updateMeasurement;
    private updateAlerts updateAlerts_2;
    private getCarriers getCarriers;
    private String mCarName;
    /**
     * Id of the alert found by URL(). When the alert list holds several entries, the last one is
     * kept. An update is only sent while this is not empty.
     */
    private String alertid;
    private String assetId;
    private TextView notification_text;
    /**
     * Target of a pending leave while confirmation dialog 14 is open. A value of 0 or more is a
     * tab to switch to after going back, and -1 means only go back.
     */
    private int tabIndex= -1;
    private boolean clicked=false;
    /**
     * Baseline of getVerificationData, taken after a fetch or an update finishes. A current value
     * that differs from it means there are unsaved edits.
     */
    private String verificationString="";
    /**
     * phone and service gate the update: it is sent only when both are true. They start false and
     * keep their values from one set click to the next.
     */
    private boolean phone = false;
    private boolean service = false;
    /**
     * Each task's onPreExecute stores its progress dialog here, and its onPostExecute dismisses
     * whatever dialog this field holds at that time.
     */
    protected ProgressDialog progressDialog;
    /**
     * Timer that closes the success dialog and goes back after two seconds. doAction(null) cancels
     * it when the user leaves first.
     */
    Timer t;

    
    
    /**
     * Wires the views and listeners, starts the settings fetch when online, applies the starting
     * row visibility and picks the intro text for the plan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_notification);
        // Used as the title of the progress dialogs and of the success dialog.
        mCarName = CarTab.deviceInfo.carName;
        Button mSet = (Button)findViewById(R.id.set);
        mSet.setOnClickListener(this);
        set = new HashMap<String, String>();
        
        TextView carTitle = (TextView) findViewById(R.id.title);
        carTitle.setText(CarTab.deviceInfo.carName);
        
        notification_text = (TextView) findViewById(R.id.textnotification_text);
        
        appHeader = (AppHeader) findViewById(R.id.AppHeader);
        appHeader.changeHeaderBackground(getApplicationContext(),
                R.drawable.my_vehicles);
        
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        scheduler1_time_layout = (RelativeLayout) linearLayout1.findViewById(R.id.time_schedule);
        scheduler1_time_layout.setOnClickListener(this);

        schedule1_setter = (RelativeLayout) linearLayout1.findViewById(R.id.schedule_setter1);
        schedule1_toggle_btn = (ToggleButton) schedule1_setter.findViewById(R.id.toggleButton1);
        // Turning toggle 1 off hides both SMS rows and blanks TextMessage and Carrier in set, so
        // the next update sends them empty.
        schedule1_toggle_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
         
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(schedule1_toggle_btn.isChecked()){
                    scheduler1_time_layout.setVisibility(View.VISIBLE);
                    scheduler1_week_layout.setVisibility(View.VISIBLE);
                } else {
                    scheduler1_time_layout.setVisibility(View.GONE);
                    scheduler1_week_layout.setVisibility(View.GONE);
                    set.put("TextMessage","");
                    set.put("Carrier", "");
                }
                
            }
        });
        // Assigned after the toggle 1 listener is attached. This works because the listener only
        // runs on later checked changes.
        scheduler1_week_layout = (RelativeLayout) linearLayout1.findViewById(R.id.service_sms);
        scheduler1_week_layout.setOnClickListener(this);
           
        
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        scheduler2_time_layout = (RelativeLayout) linearLayout2.findViewById(R.id.time_schedule_2);
        scheduler2_time_layout.setOnClickListener(this);

        schedule2_setter = (RelativeLayout) linearLayout2.findViewById(R.id.schedule_setter2);
        schedule2_toggle_btn = (ToggleButton) schedule2_setter.findViewById(R.id.toggleButton2);
        // Turning toggle 2 off hides the email row and blanks Email in set.
        schedule2_toggle_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
         
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(schedule2_toggle_btn.isChecked()){
                    scheduler2_time_layout.setVisibility(View.VISIBLE);
                } else {
                    scheduler2_time_layout.setVisibility(View.GONE);
                    set.put("Email", "");
                }
                
            }
        });
              
        phonenumber_edit = (TextView) findViewById(R.id.phonenumber_edit);
        email_edit = (TextView) findViewById(R.id.email_edit);
        serviceprovider_edit = (TextView) findViewById(R.id.serviceprovider_edit);
        
        // The fetch needs a network and an active ServerCommunication. Otherwise the offline text
        // is shown in dialog 0 and the form keeps its empty fields.
        if(AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()) {
            updateMeasurement = new UpdateMeasurement();
            updateMeasurement.execute();
        } else {
            sDialogMessage = getString(R.string.offline_message);
            showDialog(0);
        }
        // The listeners only react to later changes, so the starting toggle state is applied to
        // the rows here. The fetched values arrive afterwards through the runnables that URL()
        // posts.
        if(schedule1_toggle_btn.isChecked()){
        scheduler1_time_layout.setVisibility(View.VISIBLE);
        scheduler1_week_layout.setVisibility(View.VISIBLE);
        } else {
        scheduler1_time_layout.setVisibility(View.GONE);
        scheduler1_week_layout.setVisibility(View.GONE);
        
        }
        if(schedule2_toggle_btn.isChecked()){
        scheduler2_time_layout.setVisibility(View.VISIBLE);
        } else {
        scheduler2_time_layout.setVisibility(View.GONE);
        
        }
        

        /*International Plans part*/
        if(AppUtils.getAppUtilsObject().checkForInternationalPlan(CarTab.deviceInfo.planName)){
            notification_text.setText(getString(R.string.text_notification_text1));
           LinearLayout mSMS = (LinearLayout) findViewById(R.id.linearLayout1);
           mSMS.setVisibility(View.GONE);
           
        } else {
            notification_text.setText(getString(R.string.text_notification_text));
        }
        
        
    }

    /**
     * When the activity is finishing, this cancels the first running task found among the fetch,
     * the update and the carrier request. A cancelled AsyncTask goes to onCancelled instead of
     * onPostExecute, so its result is not handled on a closing screen.
     */
    @Override
    protected void onPause() {
        
        if(isFinishing()) {
            if(updateMeasurement != null && updateMeasurement.getStatus() == AsyncTask.Status.RUNNING) {
                updateMeasurement.cancel(true);
                updateMeasurement = null;
            }
            else if(updateAlerts_2 != null && updateAlerts_2.getStatus() == AsyncTask.Status.RUNNING) {
                updateAlerts_2.cancel(true);
                updateAlerts_2 = null;
            } else if(getCarriers != null && getCarriers.getStatus() == AsyncTask.Status.RUNNING) {
                getCarriers.cancel(true);
                getCarriers = null;
            } else if(getCarriers != null && getCarriers.getStatus() == AsyncTask.Status.RUNNING) {
                getCarriers.cancel(true);
                getCarriers = null;
            }
        }
        super.onPause();
    }
    
    /**
     * Takes a chosen value for one field, or null to leave the screen. A value containing "email"
     * or "phone" is split on commas, and its first part is stored. For example, "me@host,email"
     * puts "me@host" into the email view and into set under Email. Any other non-null value is
     * taken as a carrier name.
     */
    public void doAction(String data)
    {
        if(data != null)
        {
            if(data.contains("email"))
            {
                String[] text = data.split(",");
                email_edit.setText(text[0]);
                set.put("Email", text[0]);
            }
            else if(data.contains("phone"))
            {
                String[] text = data.split(",");
                phonenumber_edit.setText(text[0]);
                set.put("TextMessage", text[0]);
            }
            else 
            {
                serviceprovider_edit.setText(data);
                set.put("Carrier", data);
            }
            
        }
        else
        {
            // Leaving cancels the pending success timer, so it cannot go back a second time.
            if(t!=null)
            {
                t.cancel();
            }

            CarTabActivityGroup.carTabActivityGroup.back();
        }
        
    }

    @Override
    protected void loginSetUp() {
        
    }

    @Override
    protected void notifyCars() {
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    /**
     * Each row opens a dialog seeded with its current text through sDialogMessage: 26 for the
     * phone and 25 for the email. The carrier row first loads the carrier list, then getCarriers
     * opens 27. The set button checks the form and sends it.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.time_schedule) {
            sDialogMessage = phonenumber_edit.getText().toString();
            showDialog(26);
        } else if (v.getId() == R.id.service_sms) {
            if(AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()) {
                // Created fresh on each click. It only contacts the server while carriers is still
                // null, so the list is fetched at most once while it stays filled.
                getCarriers = new getCarriers();
                getCarriers.execute();
            } else {
                sDialogMessage = getString(R.string.offline_message);
                showDialog(0);
            }
            
        } else if (v.getId() == R.id.time_schedule_2) {
            sDialogMessage = email_edit.getText().toString();
            showDialog(25);
        } else if (v.getId() == R.id.set) {
            updatetext = new ArrayList<NameValuePair>();
            
            // Enabled is 1 when at least one channel is on.
            if(!schedule1_toggle_btn.isChecked() && !schedule2_toggle_btn.isChecked()){
                set.put("Enabled", "0");
            }else{
                set.put("Enabled", "1");
            }
            
            
            // With toggle 1 on, an empty phone ends the click at once. An empty carrier shows a
            // message and clears service, which blocks sending. Otherwise both SMS values go into
            // set and both flags are set.
            if(schedule1_toggle_btn.isChecked()){
                if (TextUtils.isEmpty(phonenumber_edit.getText())) {
                    sDialogMessage = "Please enter the phone number.";
                    showDialog(0);
                    service = false;
                    return;
                }else if (TextUtils.isEmpty(serviceprovider_edit.getText())) {
                    sDialogMessage = "Please Choose the Service Provider.";
                    showDialog(0);
                    service = false;
                    
                } else {
                    set.put("TextMessage", phonenumber_edit.getText().toString());
                    set.put("Carrier", serviceprovider_edit.getText().toString());
                    phone = true;
                    service = true;
                }
                
            }
            // With toggle 2 on, an empty email clears both flags, so nothing is sent. Otherwise
            // Email goes into set and phone is set.
            if(schedule2_toggle_btn.isChecked()){
                if (TextUtils.isEmpty(email_edit.getText())) {
                    sDialogMessage = "Please enter the Email.";
                    showDialog(0);
                    phone = false;
                    service = false;
                } else {
                    set.put("Email", email_edit.getText().toString());
                    phone = true;
                    
                }
              
            }

                // A channel that is off sends blanks and counts as satisfied. Example: toggle 1
                // off and toggle 2 on with an email. The email step sets phone and this step sets
                // service, so the update runs. With both toggles off, both flags become true and
                // Enabled 0 is sent.
                if (!schedule1_toggle_btn.isChecked()) {
                    set.put("TextMessage", "");
                    set.put("Carrier", "");
                    service = true;
                }
                if (!schedule2_toggle_btn.isChecked()) {
                    set.put("Email", "");
                    phone = true;
                }
                
                // Every key now in set is sent. This includes Timezone, Measurement, Language,
                // Assets and Types, which only a successful fetch put there.
                for (String key : set.keySet()) {
                    updatetext.add(new BasicNameValuePair(key, set.get(key)));
                }
                
                // Online, the update starts only with both flags true and a known alert id. With
                // both flags true but no alert id, a dedicated message is shown. With a flag false
                // nothing more happens, since the check above already showed its message.
                if(AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()) {
                    if(phone && service && !TextUtils.isEmpty(alertid)) {
                        updateAlerts_2 = new updateAlerts();
                        updateAlerts_2.execute();
                    }
                    
                else if(phone && service){
                    if(TextUtils.isEmpty(alertid)) {
                        sDialogMessage = getString(R.string.text_notification_no_alert_id);
                        showDialog(0);
                    }
                }
            } else {
                sDialogMessage = getString(R.string.offline_message);
                showDialog(0);
            }
        }
    }

    
    /**
     * Runs on UpdateMeasurement's worker thread. It requests the alerts of the current asset and
     * parses the standard summary first. An empty body returns null, and a non-zero status is
     * returned without reading further. On status 0, each alert overwrites alertid and the set
     * entries, so the last alert in the array decides them. View changes are posted to the UI
     * thread, while set is written here.
     */
    private ResponseSummary URL () throws JSONException, ClientProtocolException, IOException {
        StringBuilder Url = ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.getAlertsForAssets);
        
       String deviceId = CarTab.deviceInfo.assetId;
        Url.append(deviceId);
        Url.append("/100");
        // The session id goes in the query string whenever one is known, as in the other two
        // requests.
        if(!TextUtils.isEmpty(HomeTab.sessionid)) {
            Url.append("?sessid="+HomeTab.sessionid);
        }
        String data = ServerCommunication.getInstance(this).getInputStreamWithCookie(Url.toString(),0);
        ResponseSummary responseSummary = null;
        if(!TextUtils.isEmpty(data)) {
            responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
            if(responseSummary.mStatusCode == 0) {
            JSONObject rootObject = new JSONObject(data);
            JSONObject results = rootObject.getJSONObject("Return").getJSONObject("Results");
            JSONArray alertsArray = results.getJSONArray("Alerts");
            Alert alert = new Alert();
            for(int i = 0 ; i < alertsArray.length(); i++) {
                JSONObject alertObject = new JSONObject();
                alertObject = alertsArray.getJSONObject(i);
                // getString throws JSONException when a key is missing. doInBackground catches it
                // and returns null, so the generic error is shown.
                alert.id = alertObject.getString("Id");
                alert.email = alertObject.getString("Email");
                alert.phone = alertObject.getString("Phone");
                alert.textMessage = alertObject.getString("TextMessage");
                alert.carrier = alertObject.getString("Carrier");
                alert.timeZone = alertObject.getString("Timezone");
                alert.language = alertObject.getString("Language");
                alert.enabled = alertObject.getString("Enabled");
                alert.measurement = alertObject.getString("Measurement");
                // Joined ids taken from the alert itself. The request path uses the current
                // device's asset id, which is what assetId keeps.
                alert.assetId = getAssetsId(alertObject.getJSONArray("Assets"));
                assetId=deviceId;
                alertid =  alert.id;
                alert.types = getTypes(alertObject.getJSONArray("Types"));
                
                    // For a disabled alert, the posted runnable first shows the alert's phone,
                    // email and carrier. It then overwrites them with the row saved locally for
                    // this device in the cars table. When several rows match, the last one wins.
                    if (alert.enabled.equals("0")) {
                        schedule1_toggle_btn.post(new Runnable() {
                            @Override
                            public void run() {
                        schedule1_toggle_btn.setSelected(false);
                        schedule2_toggle_btn.setSelected(false);

                        phonenumber_edit.setText(alert.textMessage);
                        email_edit.setText(alert.email);
                        serviceprovider_edit.setText(alert.carrier);

                        // Opened on the UI thread inside the runnable. It is only queried when the
                        // device id is not empty, and otherwise the cursor stays null and the
                        // fields keep the alert's values.
                        Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, 0);
                        SQLiteDatabase db = database.getReadableDatabase();
                        Cursor cursor = null;
                        if (!TextUtils.isEmpty(CarTab.deviceInfo.deviceId)) {
                            cursor = db.query("cars", null, "device_id=?", new String[] { CarTab.deviceInfo.deviceId }, null, null, null);
                        }

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                serviceprovider_edit.setText(cursor.getString(cursor.getColumnIndex("serviceprovider")));
                                phonenumber_edit.setText(cursor.getString(cursor.getColumnIndex("phonenumber")));
                                email_edit.setText(cursor.getString(cursor.getColumnIndex("emailtext")));
                            } while (cursor.moveToNext());
                        }
                        // Each runnable opens its own cursor, database and helper, and closes all
                        // three before it returns.
                        if (cursor != null) {
                            cursor.close();
                        }
                        db.close();
                        database.close();
                            }
                        });

                    } else if (alert.enabled.equals("1")) {
                        
                        // Enabled with email only: toggle 2 is checked and toggle 1 is not, and
                        // the phone and carrier are cleared and then refilled from any local row.
                        // When both the text message and the email are empty, no runnable is
                        // posted.
                        if (TextUtils.isEmpty(alert.textMessage) && !TextUtils.isEmpty(alert.email)) {
                                schedule1_toggle_btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                                
                                                schedule1_toggle_btn.setChecked(false);
                                                schedule2_toggle_btn.setChecked(true);
                                                email_edit.setText(alert.email);
                                                phonenumber_edit.setText("");
                                                serviceprovider_edit.setText("");
                                                Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, 0);
                                                SQLiteDatabase db = database.getReadableDatabase();
                                                Cursor cursor = null;
                                                if (!TextUtils.isEmpty(CarTab.deviceInfo.deviceId)) {
                                                    cursor = db.query("cars", null, "device_id=?", new String[] { CarTab.deviceInfo.deviceId }, null, null, null);
                                                }
                                                 if (cursor != null && cursor.moveToFirst()) {
                                                   do {
                                                       serviceprovider_edit.setText(cursor.getString(cursor.getColumnIndex("serviceprovider")));
                                                       phonenumber_edit.setText(cursor.getString(cursor.getColumnIndex("phonenumber")));
                                                    } while (cursor.moveToNext());
                                                }
                                                 if (cursor != null) {
                                                     cursor.close();
                                                 }
                                                 db.close();
                                                database.close();
                                            }
                                        });
                                    
                        } else if (!TextUtils.isEmpty(alert.textMessage) && TextUtils.isEmpty(alert.email)) {
                                // Enabled with SMS only: toggle 1 is checked and the phone and
                                // carrier come from the alert. Only the email is taken from the
                                // local row.
                                schedule1_toggle_btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                                
                                                schedule1_toggle_btn.setChecked(true);
                                                schedule2_toggle_btn.setChecked(false);
                                                phonenumber_edit.setText(alert.textMessage);
                                                serviceprovider_edit.setText(alert.carrier);
                                                Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, 0);
                                                SQLiteDatabase db = database.getReadableDatabase();
                                                Cursor cursor = null;
                                                if (!TextUtils.isEmpty(CarTab.deviceInfo.deviceId)) {
                                                    cursor = db.query("cars", null, "device_id=?", new String[] { CarTab.deviceInfo.deviceId }, null, null, null);
                                                }
                                                 if (cursor != null && cursor.moveToFirst()) {
                                                   do {
                                                       email_edit.setText(cursor.getString(cursor.getColumnIndex("emailtext")));
                                                    } while (cursor.moveToNext());
                                                }
                                                 if (cursor != null) {
                                                     cursor.close();
                                                 }
                                                 db.close();
                                                database.close();
                                        }
                                    });
                                
                            } else if (!TextUtils.isEmpty(alert.textMessage) && !TextUtils.isEmpty(alert.email)) {
                                // Both channels enabled: the toggles and all three fields come
                                // straight from the alert, without a local lookup.
                                schedule1_toggle_btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                                
                                                schedule1_toggle_btn.setChecked(true);
                                                schedule2_toggle_btn.setChecked(true);
                                                phonenumber_edit.setText(alert.textMessage);
                                                email_edit.setText(alert.email);
                                                serviceprovider_edit.setText(alert.carrier);
                                    }
                                });
                            }
                    }

                    // Fills the channel entries of set from the toggle states read at this point.
                    // A channel that reads off gets blanks, and with both off Enabled becomes 0.
                    if (schedule1_toggle_btn.isChecked() && schedule2_toggle_btn.isChecked()) {
                        set.put("Email", alert.email);
                        set.put("TextMessage", alert.textMessage);
                        set.put("Carrier", alert.carrier);
                        set.put("Enabled", "1");
                    } else if (!schedule1_toggle_btn.isChecked() && schedule2_toggle_btn.isChecked()) {
                        set.put("Email", alert.email);
                        set.put("TextMessage", "");
                        set.put("Carrier", "");
                        set.put("Enabled", "1");
                    } else if (schedule1_toggle_btn.isChecked() && !schedule2_toggle_btn.isChecked()) {
                        set.put("Email", "");
                        set.put("TextMessage", alert.textMessage);
                        set.put("Carrier", alert.carrier);
                        set.put("Enabled", "1");
                    } else if (!schedule1_toggle_btn.isChecked() && !schedule2_toggle_btn.isChecked()) {
                        set.put("Email", "");
                        set.put("TextMessage", "");
                        set.put("Carrier", "");
                        set.put("Enabled", "0");
                    }

                    // Written for each parsed alert and sent unchanged with the next update.
                    set.put("Timezone", alert.timeZone);
                    set.put("Measurement", alert.measurement);
                    set.put("Language", alert.language);
                    set.put("Assets", CarTab.deviceInfo.assetId);
                    set.put("Types", alert.types);
                }
            }
        }
        
        return responseSummary;
    }
    
    /**
     * Loads the current settings. A progress dialog is shown on the parent activity, URL() runs in
     * the background and any failure is reported once it finishes.
     */
    public class UpdateMeasurement extends AsyncTask<Void, Void, ResponseSummary> {

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getParent(),mCarName, "Retrieving Text Notification Settings. \n Please Wait. . .");
            super.onPreExecute();
        }

        @Override
        protected ResponseSummary doInBackground(Void... params) {
            // Any network or JSON exception is printed and turns into a null result.
            ResponseSummary mResponseSummary = null;
            try {
                mResponseSummary = URL();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
            return mResponseSummary;
        }

        @Override
        protected void onPostExecute(ResponseSummary result) {
            
            // Nothing is touched after a cancel, since the activity may be finishing. A null
            // result means the request or parsing threw, and the generic error is shown for it.
            if (!isCancelled()) {
                progressDialog.dismiss();
                if (result == null) {
                    sDialogMessage = getString(R.string.default_bad_error_code);
                    showDialog(0);
                } else if (result.mStatusCode != 0) {
                    sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),Integer.valueOf(result.mStatusCode), null);
                    showDialog(0);
                } 
                // Records the baseline for the leave check once the fetch is handled, whether it
                // succeeded or not.
                verificationString = getVerificationData();
            }
            super.onPostExecute(result);
        }

    }
    
    /**
     * asset.get returns any JSON type, so numeric ids are appended in their text form.
     */
    private String getAssetsId(JSONArray assets) throws JSONException {
        StringBuilder assetId = new StringBuilder();
        for(int i = 0; i < assets.length(); i++) {
            JSONObject asset = new JSONObject();
            asset = assets.getJSONObject(i);
            assetId.append(asset.get("asset_id")).append(",");
        }
        // Joins the asset_id values and drops the trailing comma. For example, ids 7 and 9 give
        // "7,9". An empty array gives an empty string.
        return assetId.length() == 0 ? "" : assetId.substring(0,assetId.lastIndexOf(","));
    }
    
    /**
     * Same joining rule as getAssetsId, over plain strings. ["a","b"] gives "a,b". An empty array
     * gives an empty string.
     */
    private String getTypes(JSONArray assets) throws JSONException {
        StringBuilder assetId = new StringBuilder();
        for(int i = 0; i < assets.length(); i++) {
            assetId.append(assets.getString(i)).append(",");
        }
        return assetId.length() == 0 ? "" : assetId.substring(0,assetId.lastIndexOf(","));
    }
    
    
    /**
     * Sends updatetext to the alert in alertid. On status 0 it stores the shown values locally,
     * shows success dialog 28 and goes back after two seconds. A non-zero status gets its mapped
     * message, and a null result gets the generic error.
     */
    public class updateAlerts extends AsyncTask<Void, Void, ResponseSummary> {

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getParent(),mCarName, "Updating Text Notification Settings \n Please Wait. . .");
            super.onPreExecute();
        }

        @Override
        protected ResponseSummary doInBackground(Void... params) {
            ResponseSummary mResponseSummary = null;
            try {
                mResponseSummary = updateAlertsMetrics(alertid, updatetext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
            return mResponseSummary;
        }

        @Override
        protected void onPostExecute(ResponseSummary result) {
            
            if (!isCancelled()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                if (result.mStatusCode == 0) {
                    // Stores the on-screen phone, carrier and email together with the device and
                    // air ids through Helper. This happens only after the server accepts the
                    // update.
                    Helper.getInstance(getApplicationContext()).writeTextNotification(phonenumber_edit.getText().toString(),
                            serviceprovider_edit.getText().toString(), email_edit.getText().toString(), CarTab.deviceInfo.deviceId, CarTab.deviceInfo.airId);
                    
                    sDialogMessage = "Text Notification Settings updated successfully.";
                    sDialogTitle=mCarName;
                    showDialog(28);
                    // After 2000 ms the timer thread dismisses dialog 28, cancels its own timer
                    // and posts the back navigation to the UI thread.
                    t=new Timer();
                    t.schedule(new TimerTask() {
                        
                        @Override
                        public void run() {
                            dismissDialog(28);
                            t.cancel();
                            TextNotification.this.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    CarTabActivityGroup.carTabActivityGroup.back();      
                                }
                            });
                            
                        }
                    }, 2000);

                } else {
                    sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), Integer.valueOf(result.mStatusCode), null);
                    showDialog(0);
                }
            } else {
                sDialogMessage = getString(R.string.default_bad_error_code);
                showDialog(0);
            }
            // Resets the baseline, so the state just handled counts as unchanged on the next back
            // press.
            verificationString = getVerificationData();
            super.onPostExecute(result);
        }

    }
    
    
    /**
     * Posts the pairs to the update URL for this alert id. An empty response body returns null,
     * for which the caller shows the generic error.
     */
    private ResponseSummary updateAlertsMetrics(String alertId, List<NameValuePair> List) throws JSONException, ClientProtocolException, IOException {
        // Same URL shape as URL(): the alert id is a path segment, and the session id a query
        // parameter.
        StringBuilder sbUrl = ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.updateAlerts);
        sbUrl.append(alertId);
        if(!TextUtils.isEmpty(HomeTab.sessionid)) {
         sbUrl.append("?sessid="+HomeTab.sessionid);
          }
        String data = ServerCommunication.getInstance(this).postInputStream(sbUrl.toString(),6, List, null);
        ResponseSummary mResponseSummary = null;
        if(!(TextUtils.isEmpty(data))) {
            mResponseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
            
        }
        return mResponseSummary;
    }
    
    /**
     * Loads the carrier names into carriers once, then opens carrier dialog 27 seeded with the
     * current carrier text.
     */
    public class getCarriers extends AsyncTask<Void, Void, ResponseSummary> {

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getParent(),null, "Retrieving list of Service Providers \n Please Wait. . .");
            super.onPreExecute();
        }

        @Override
        protected ResponseSummary doInBackground(Void... params) {
            ResponseSummary mResponseSummary = null;
            try {
                // When carriers is already filled, no request is made and the result stays null.
                // onPostExecute then opens the dialog without any error.
                if(carriers == null ) {
                mResponseSummary = alerts_getcarriers();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
            return mResponseSummary;
        }

        @Override
        protected void onPostExecute(ResponseSummary result) {
            
            if (!isCancelled()) {
                progressDialog.dismiss();
            }
            // The carrier dialog opens even when the request failed. A non-zero status adds the
            // error dialog after it, while a null result from an exception or empty body shows no
            // error.
            sDialogMessage = serviceprovider_edit.getText().toString();
            showDialog(27);
            if (result != null && result.mStatusCode != 0) {
                sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),Integer.valueOf(result.mStatusCode), null);
                showDialog(0);
            } 
            super.onPostExecute(result);
        }

    }

    
    /**
     * On status 0, replaces carriers with a new array of the names in server order. For example,
     * ["A","B"] gives an array of length 2. An empty body returns null and leaves carriers as it
     * was.
     */
    private ResponseSummary alerts_getcarriers() throws JSONException, ClientProtocolException, IOException {
        StringBuilder sbUrl = ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.alerts_getcarriers);
        if(!TextUtils.isEmpty(HomeTab.sessionid)) {
         sbUrl.append("?sessid="+HomeTab.sessionid);
          }
        String data = ServerCommunication.getInstance(this).getInputStreamWithCookie(sbUrl.toString(),2);
        ResponseSummary mResponseSummary = null;
        if(!(TextUtils.isEmpty(data))) {
            mResponseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
            if(mResponseSummary.mStatusCode == 0){
            JSONObject rootObject = new JSONObject(data);
            JSONObject results = rootObject.getJSONObject("Return").getJSONObject("Results");
            JSONArray alertsArray = results.getJSONArray("Carriers");
            carriers = new String[alertsArray.length()];
            for(int i = 0 ; i < alertsArray.length(); i++) {
                carriers[i]=alertsArray.getString(i);
                             }
            }
            
        }
        return mResponseSummary;
    }
 
    
    
    /**
     * With unsaved changes, the call to checkConfigurationChange(-1, false) opens dialog 14.
     * Because the index is -1, its Yes only goes back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys other than back get the default handling. A back press is consumed because true
        // is then returned. If the
        // screen differs from the baseline, the user is asked before leaving. Otherwise the
        // activity group goes back at once.
        if(keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if(!verificationString.equalsIgnoreCase(getVerificationData()))
        {
            sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
            checkConfigurationChange(-1, false);
        }
        else
        {
            CarTabActivityGroup.carTabActivityGroup.back();
        }
        return true;
    }
    

    /**
     * Shared exit path for the back key and tab changes. With unsaved changes it stores the target
     * and asks through dialog 14. Otherwise it goes back at once and, for an index of 0 or more,
     * then switches to that tab.
     */
    public void checkConfigurationChange(int tabIndex, boolean clicked)
    {
        if(!verificationString.equalsIgnoreCase(getVerificationData()))
        {
            this.tabIndex = tabIndex;
            this.clicked = clicked;
            sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
            showDialog(14);
        }
        else
        {
            if(tabIndex > -1)
            {
                doAction(null);
                RootTab.tabHost.changeTab(tabIndex, clicked);
            }
            else
            {
                doAction(null);
            }
        }
    }

    /**
     * Joins both toggle states and the three texts. For example, toggle 1 on, phone 555, carrier
     * X, toggle 2 off and an empty email give "true555Xfalse". The callers compare these strings
     * ignoring case, so an edit that only changes letter case counts as unchanged.
     */
    protected String getVerificationData()
    {
        return "" + schedule1_toggle_btn.isChecked() + phonenumber_edit.getText() + serviceprovider_edit.getText() +
                schedule2_toggle_btn.isChecked() + email_edit.getText();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
    }
    
    /**
     * Only dialog 14 is built here. Every other id, including 0 and 25 to 28, comes from the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id)
        {
            case 14:
            {
                dialog = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes repeats the no-change branch of checkConfigurationChange with the
                        // stored target. No only closes the dialog and keeps the edits on screen.
                        if(tabIndex > -1)
                        {
                            doAction(null);
                            RootTab.tabHost.changeTab(tabIndex, clicked);
                        }
                        else
                        {
                            doAction(null);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                       
                    }
                }).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
