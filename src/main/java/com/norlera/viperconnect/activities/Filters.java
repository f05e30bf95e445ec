/*
 * Shows a checklist of either devices or event types, picked by the "title" argument, and saves
 * the checked items to shared preferences as serialized string lists. onCreateView reads the saved
 * selections, then starts one of three AsyncTasks. GetDevices fetches devices from the server when
 * DataCache.panelID is set, DemoDeviceList parses a bundled demo JSON asset when it is empty, and
 * GetEvents builds events from a string array resource. Each task fills deviceresponse or
 * eventsResponse and calls a display method, whose adapter constructor stores the array in
 * deviceData or eventData for onClick to share. The all button toggles every row; ok writes the
 * checked keys back and navigates back.
 */
package com.norlera.viperconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.Deviceresponse;
import com.norlera.viperconnect.modelclass.DevicesModel;
import com.norlera.viperconnect.modelclass.Event;
import com.norlera.viperconnect.modelclass.EventsResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.AppParser;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.ObjectSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * This is class for device and event filters
 */
public class Filters extends FragmentHelper implements View.OnClickListener {

    // Initializations

    private DevicesModel[] deviceData = null;
    /**
     * Set by the DeviceAdapter constructor, so the adapter rows and onClick work on the same
     * DevicesModel objects; it stays null until a device list has been displayed.
     */
    private DeviceAdapter deviceAdapter;

    /**
     * Set by the EventsAdapter constructor; onClick reads and toggles isSelected on these same
     * Event objects.
     */
    private Event[] eventData = null;
    private EventsAdapter eventAdapter;

    private ListView mFilterList;

    /**
     * The title argument, compared case-insensitively with the alldevices and allevents strings to
     * choose between device mode and event mode.
     */
    private String title;
    /**
     * Overwritten by the device tasks; the instance created in onCreateView is what gets returned
     * when parsing throws or the network is offline.
     */
    private Deviceresponse deviceresponse;
    private EventsResponse eventsResponse;

    /**
     * Shared by all three tasks: each onPreExecute shows a new dialog into this field and the
     * matching onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    private DemoDeviceList mDemoDeviceList;

    private GetDevices getDevices;
    private GetEvents getEvents;

    /**
     * Saved device keys in the form DeviceId + "." + type, so device 12 of type 2 is stored as
     * "12.2"; DeviceAdapter removes entries as it matches them to rows.
     */
    private ArrayList<String> selectedDevice;
    /**
     * Saved event codes, matched case-insensitively against Event.eventCode when rows are bound.
     */
    private ArrayList<String> selectedEvents;

    /**
     * Becomes true on the first press of the all button; after that the adapters stop applying the
     * saved lists, so the toggled isSelected values are what the rows show.
     */
    private boolean allclick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.deviceeventsfilter, container,
                false);

        ((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).toogelNavigation(R.id.history);

        // View Initializations

        RelativeLayout mAll = (RelativeLayout) mView.findViewById(R.id.all);
        mAll.setOnClickListener(this);

        RelativeLayout mOk = (RelativeLayout) mView.findViewById(R.id.ok);
        mOk.setOnClickListener(this);

        // Argument Assignments

        title = getArguments().getString(getString(R.string.title));

        // Only the two known titles change the header; any other title leaves the header as it
        // was.
        if (!TextUtils.isEmpty(title)
                && title.equalsIgnoreCase(getString(R.string.alldevices))) {
            ((BaseActivity) getActivity()).headerChange(
                    getString(R.string.alldevices), View.GONE, View.GONE, -1);

        } else if (!TextUtils.isEmpty(title)
                && title.equalsIgnoreCase(getString(R.string.allevents))) {
            ((BaseActivity) getActivity()).headerChange(
                    getString(R.string.allevents), View.GONE, View.GONE, -1);
        }

        // View Assignments

        mFilterList = (ListView) mView.findViewById(R.id.filterlist);

        // Object Initializations

        deviceresponse = new Deviceresponse();
        // GetEvents appends into this instance's events list, so a fresh instance on each view
        // creation keeps entries from earlier visits from piling up.
        eventsResponse = new EventsResponse();

        // Mode 0 is private mode. The fallback is a serialized empty list, so a missing key
        // deserializes to an empty list rather than failing.
        SharedPreferences prefs = ViperHomeApplication.getAppContext()
                .getSharedPreferences("viperhome_credentials", 0);

        selectedDevice = (ArrayList<String>) ObjectSerializer
                .deserialize(prefs.getString("SelectedDevice",
                        ObjectSerializer
                                .serialize(new ArrayList<String>())));

        selectedEvents = (ArrayList<String>) ObjectSerializer
                .deserialize(prefs.getString("SelectedEvents",
                        ObjectSerializer
                                .serialize(new ArrayList<String>())));

        // null Handling

        if (selectedEvents == null) {
            // Falls back to empty lists if deserialization gave null, so the adapters can loop
            // over them without null checks.
            selectedEvents = new ArrayList<String>();
        }
        if (selectedDevice == null) {
            selectedDevice = new ArrayList<String>();
        }

        // Loading devices or events

        if (isAdded()) {
            // Picks the data source: devices come from the server when a panel ID is cached and
            // from the demo asset when it is empty, while events always come from resources. Any
            // other title starts no task and the list stays empty.
            if (!TextUtils.isEmpty(DataCache.panelID)
                    && title.equalsIgnoreCase(getString(R.string.alldevices))) {
                getDevices = new GetDevices();
                getDevices.execute(new Deviceresponse[]{});

            } else if (title.equalsIgnoreCase(getString(R.string.alldevices))
                    && TextUtils.isEmpty(DataCache.panelID)) {
                try {
                    InputStream is = ViperHomeApplication.getAppContext()
                            .getAssets().open("demo-devices.json");

                    // The buffer is sized from available() and filled by one read call; the bytes
                    // then become a String using the platform default charset.
                    int size = is.available();

                    byte[] buffer = new byte[size];

                    is.read(buffer);
                    is.close();

                    String bufferString = new String(buffer);
                    mDemoDeviceList = new DemoDeviceList();
                    mDemoDeviceList.execute(bufferString);

                } catch (IOException e) {
                    // On an IOException no task is started, so no progress dialog appears and the
                    // list stays empty.
                    e.printStackTrace();
                }

            } else if (title.equalsIgnoreCase(getString(R.string.allevents))) {
                getEvents = new GetEvents();
                getEvents.execute(new EventsResponse[]{});

            }
        }

        return mView;

    }

    // Display Devices

    private void displayDevices() {
        // Copies the list into an array; the adapter constructor then keeps that array in
        // deviceData, so checkbox changes and onClick act on the same models.
        DevicesModel[] array = deviceresponse.devicesModels
                .toArray(new DevicesModel[deviceresponse.devicesModels.size()]);
        deviceAdapter = new DeviceAdapter(getActivity(),
                R.layout.event_filter_support, array);

        mFilterList.setAdapter(deviceAdapter);

    }

    // Display Events

    private void displayEvents() {
        // Same as displayDevices: the EventsAdapter constructor publishes this array as eventData.
        Event[] array = eventsResponse.events
                .toArray(new Event[eventsResponse.events.size()]);
        eventAdapter = new EventsAdapter(getActivity(),
                R.layout.event_filter_support, array);

        mFilterList.setAdapter(eventAdapter);
    }

    // Handle Button Clicks

    @Override
    public void onClick(View view) {
        // The all button works as a toggle driven by a stored preference flag, not by the current
        // row states.
        if (view.getId() == R.id.all) {
            allclick = true;
            if (!TextUtils.isEmpty(title)
                    && title.equalsIgnoreCase(getString(R.string.allevents))) {

                // Flag false: every row is selected and the flag becomes true; flag true: every
                // row is cleared and the flag becomes false. So the first press checks all and the
                // second unchecks all, and the flag survives later visits.
                if (!(Boolean) getSharedPrefValue(
                        "checkedallitemsevents", dataTypes.booleanValue)) {
                    for (int i = 0; i < eventData.length; i++) {
                        eventData[i].isSelected = true;
                    }
                    writeSharedPrefValue("checkedallitemsevents", true,
                            dataTypes.booleanValue);

                } else {
                    for (int i = 0; i < eventData.length; i++) {
                        eventData[i].isSelected = false;
                    }
                    writeSharedPrefValue("checkedallitemsevents", false,
                            dataTypes.booleanValue);

                }
                // Redraws the rows; with allclick now true, getView skips the saved list and shows
                // each item's isSelected directly.
                eventAdapter.notifyDataSetChanged();

            } else if (!TextUtils.isEmpty(title)
                    && title.equalsIgnoreCase(getString(R.string.alldevices))
                    && deviceData != null) {

                if (!(Boolean) getSharedPrefValue(
                        "checkedallitemsdevices", dataTypes.booleanValue)) {
                    for (int i = 0; i < deviceData.length; i++) {
                        deviceData[i].isSelected = true;
                    }
                    writeSharedPrefValue("checkedallitemsdevices", true,
                            dataTypes.booleanValue);

                } else {
                    for (int i = 0; i < deviceData.length; i++) {
                        deviceData[i].isSelected = false;
                    }
                    writeSharedPrefValue("checkedallitemsdevices", false,
                            dataTypes.booleanValue);

                }
                deviceAdapter.notifyDataSetChanged();
            }

        } else if (view.getId() == R.id.ok) {
            // Rebuilds the saved list from the checked rows only. If device 7 of type 2 and device
            // 3 of type 1 are checked, it saves ["7.2", "3.1"] in array order under
            // SelectedDevice.
            if (!TextUtils.isEmpty(title)
                    && title.equalsIgnoreCase(getString(R.string.alldevices))
                    && deviceData != null) {
                selectedDevice = new ArrayList<String>();
                for (int i = 0; i < deviceData.length; i++) {
                    if (deviceData[i].isSelected) {
                        selectedDevice.add(deviceData[i].DeviceId + "."
                                + deviceData[i].type);
                    }
                }

                writeSharedPrefValue("SelectedDevice",
                        ObjectSerializer.serialize(selectedDevice),
                        dataTypes.StringValue);

            } else if (!TextUtils.isEmpty(title)
                    && title.equalsIgnoreCase(getString(R.string.allevents))) {

                // Collects only the eventCode of each checked event and saves the serialized list
                // under SelectedEvents.
                selectedEvents = new ArrayList<String>();

                for (int i = 0; i < eventData.length; i++) {
                    if (eventData[i].isSelected) {
                        selectedEvents.add(eventData[i].eventCode);

                    }
                }
                writeSharedPrefValue("SelectedEvents",
                        ObjectSerializer.serialize(selectedEvents),
                        dataTypes.StringValue);
            }
            // Runs after either save, and also when neither branch ran (for example while
            // deviceData is still null); in that case the stored selection is left unchanged.
            backPressed();
        }
    }

    // Demo Devices Parser

    public class DemoDeviceList extends AsyncTask<String, Void, Deviceresponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading async dialog

            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading));

        }

        /**
         * Runs on a worker thread and parses the JSON text from params[0]. On a JSONException it
         * returns the deviceresponse that was already in the field.
         */
        @Override
        protected Deviceresponse doInBackground(String... params) throws NullPointerException {

            try {
                // calling methods

                deviceresponse = AppParser.getInstance().getDevices(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return deviceresponse;
        }

        @Override
        protected void onPostExecute(Deviceresponse result) {
            super.onPostExecute(result);
            // Success here depends only on a non-empty device list; an empty list passes
            // deviceresponse.responseCode to ErrorHandling. A status icon field is only written
            // when its flag is true, so a false flag leaves the field's existing value.
            if (result.devicesModels.size() > 0) {
                for (DevicesModel deviceModel : result.devicesModels) {

                    // Settings devices icons based on its category and configurations

                    deviceModel.icon = getDeviceImage(deviceModel.type);
                    deviceModel.title = deviceModel.Name;

                    if (deviceModel.isLocked) {
                        deviceModel.lockicon = R.drawable.device_lock;
                    }
                    if (deviceModel.isTampered) {
                        deviceModel.tampericon = R.drawable.device_sensor;
                    }
                    if (deviceModel.HasLowBattery) {
                        deviceModel.lowbatteryicon = R.drawable.device_low_battery;
                    }
                    if (deviceModel.HasSupervisionFault) {
                        deviceModel.supervisionFaulticon = R.drawable.devices_alarm_tripped;
                    }
                }
                displayDevices();
            } else {
                ErrorHandling(deviceresponse.responseCode);
            }
            // The dialog is dismissed after both the display path and the error path.
            progressDialog.dismiss();
        }

    }

    // Devices Adapter

    public class DeviceAdapter extends ArrayAdapter<DevicesModel> {

        Context context;
        int layoutResourceId;

        public DeviceAdapter(Context context, int layoutResourceId,
                             DevicesModel[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            // Publishes the adapter's array to the outer fragment, which is how onClick sees the
            // same models.
            deviceData = data;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            View row = convertView;
            DeviceHolder holder = null;

            // View holder pattern: a new row inflates the layout, looks up its views once and
            // keeps them in the tag; recycled rows reuse the holder. All four status icons are
            // made visible, and each image comes from the matching model field.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.events_image);
                holder.txtTitle = (TextView) row
                        .findViewById(R.id.device_events_name);
                holder.filtercheck = (CheckBox) row
                        .findViewById(R.id.device_event_check);
                holder.locked = (ImageView) row.findViewById(R.id.locked);
                holder.locked.setVisibility(View.VISIBLE);

                holder.tampered = (ImageView) row.findViewById(R.id.tampered);
                holder.tampered.setVisibility(View.VISIBLE);

                holder.lowbattery = (ImageView) row
                        .findViewById(R.id.lowbattery);
                holder.lowbattery.setVisibility(View.VISIBLE);

                holder.supervisionfault = (ImageView) row
                        .findViewById(R.id.supervisionfault);
                holder.supervisionfault.setVisibility(View.VISIBLE);

                row.setTag(holder);

            } else {
                holder = (DeviceHolder) row.getTag();
            }

            DevicesModel device = deviceData[position];
            holder.txtTitle.setText(device.title);
            holder.imgIcon.setImageResource(device.icon);
            holder.locked.setImageResource(device.lockicon);
            holder.tampered.setImageResource(device.tampericon);
            holder.lowbattery.setImageResource(device.lowbatteryicon);
            holder.supervisionfault
                    .setImageResource(device.supervisionFaulticon);
            // The listener is replaced before any setChecked call below. As a result, when a
            // recycled row is rebound, the checkbox changes write into the new position's model
            // and not the previous one's. Each setChecked also writes isSelected back through this
            // listener.
            holder.filtercheck
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            deviceData[position].isSelected = isChecked;

                        }
                    });

            // Until the all button is pressed, a saved key that matches this row marks it selected
            // and is removed, so each key is used once. For example, with saved ["4.1", "9.2"],
            // binding device 9 of type 2 matches at i = 1 and leaves ["4.1"]. Later rebinds rely
            // on isSelected.
            if (!allclick) {
                for (int i = 0; i < selectedDevice.size(); i++) {
                    if (selectedDevice.get(i).equalsIgnoreCase(
                            deviceData[position].DeviceId + "."
                                    + deviceData[position].type)) {
                        deviceData[position].isSelected = true;
                        holder.filtercheck
                                .setChecked(deviceData[position].isSelected);
                        selectedDevice.remove(i);
                        break;

                    } else {
                        holder.filtercheck
                                .setChecked(deviceData[position].isSelected);
                    }
                }
            }
            // Makes the checkbox match isSelected in every case, including an empty saved list or
            // allclick being true, when the loop above does nothing.
            holder.filtercheck.setChecked(deviceData[position].isSelected);

            return row;
        }

        /**
         * Holds the looked-up row views so getView does not search for them again on recycled
         * rows.
         */
        class DeviceHolder {

            private TextView txtTitle;
            private ImageView imgIcon, locked, tampered, lowbattery,
                    supervisionfault;
            private CheckBox filtercheck;

        }

    }

    // Devices Rest API calling

    private class GetDevices extends
            AsyncTask<Deviceresponse, Deviceresponse, Deviceresponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading async dialog

            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading));
        }

        /**
         * Runs on a worker thread. When the network is available it fetches devices with
         * getUserDetails(); otherwise it calls shodialog with the offline message and returns the
         * existing deviceresponse.
         */
        @Override
        protected Deviceresponse doInBackground(Deviceresponse... params) {

            // Checking for network and calling rest API

            if (ViperHomeApplication.getNetworkStatus()) {
                deviceresponse = ServerUtils.getInstance(
                        ViperHomeApplication.getAppContext()).getDevices(
                        getUserDetails());
            } else {
                shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
                        getString(R.string.offline_message), "");
            }
            return deviceresponse;
        }

        @Override
        protected void onPostExecute(Deviceresponse result) {
            super.onPostExecute(result);
            // A responseCode of 0 counts as success. A non-zero code goes to ErrorHandling, and a
            // null result only dismisses the dialog.
            if (result != null && result.responseCode == 0) {
                for (DevicesModel devicesModel : result.devicesModels) {

                    // Settings devices icons based on its category and configurations

                    devicesModel.icon = getDeviceImage(devicesModel.type);
                    devicesModel.title = devicesModel.Name;

                    if (devicesModel.isLocked) {
                        devicesModel.lockicon = R.drawable.device_lock;
                    }
                    if (devicesModel.isTampered) {
                        devicesModel.tampericon = R.drawable.device_sensor;
                    }
                    if (devicesModel.HasLowBattery) {
                        devicesModel.lowbatteryicon = R.drawable.device_low_battery;
                    }
                    if (devicesModel.HasSupervisionFault) {
                        devicesModel.supervisionFaulticon = R.drawable.devices_alarm_tripped;
                    }

                    // For type 2 the open state replaces lockicon, overriding the lock icon set
                    // above. For example, a type 2 device with isLocked true and isOpen false ends
                    // up with device_door_closed.
                    if (devicesModel.type == 2 && devicesModel.isOpen) {
                        devicesModel.lockicon = R.drawable.device_door_open;

                    } else if (devicesModel.type == 2 && !devicesModel.isOpen) {
                        devicesModel.lockicon = R.drawable.device_door_closed;
                    }
                }
                displayDevices();
            } else if (result != null) {
                ErrorHandling(result.responseCode);
            }

            progressDialog.dismiss();
        }

    }

    // Events Adapter

    public class EventsAdapter extends ArrayAdapter<Event> {

        Context context;
        int layoutResourceId;

        public EventsAdapter(Context context, int layoutResourceId,
                             Event[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            // Publishes the array as eventData for onClick and for the checkbox listeners.
            eventData = data;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            View row = convertView;
            EventHolder holder = null;

            // Same holder pattern as DeviceAdapter but with only the icon, the name and the
            // checkbox.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new EventHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.events_image);
                holder.txtTitle = (TextView) row
                        .findViewById(R.id.device_events_name);
                holder.filtercheck = (CheckBox) row
                        .findViewById(R.id.device_event_check);

                row.setTag(holder);
            } else {
                holder = (EventHolder) row.getTag();
            }

            Event device = eventData[position];
            holder.txtTitle.setText(device.eventType);
            holder.imgIcon.setImageResource(device.icon);
            // Set before the setChecked calls so that a recycled row updates the Event at its
            // current position.
            holder.filtercheck
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            eventData[position].isSelected = isChecked;

                        }
                    });

            // Each saved code that matches this row's eventCode selects the row and is removed
            // from selectedEvents. A row rebound later keeps its state through isSelected, not
            // through the list.
            if (!allclick) {
                for (int i = 0; i < selectedEvents.size(); i++) {

                    if (selectedEvents.get(i).equalsIgnoreCase(
                            eventData[position].eventCode)) {
                        eventData[position].isSelected = true;
                        holder.filtercheck
                                .setChecked(eventData[position].isSelected);
                        selectedEvents.remove(i);
                        break;

                    } else {
                        holder.filtercheck
                                .setChecked(eventData[position].isSelected);
                    }
                }
            }

            // Final sync of the checkbox with isSelected, which covers the case where the saved
            // list is empty or already used up.
            holder.filtercheck.setChecked(eventData[position].isSelected);

            return row;
        }

        /**
         * Cached views for an event row.
         */
        class EventHolder {

            private TextView txtTitle;
            private ImageView imgIcon;
            private CheckBox filtercheck;

        }
    }

    // Events list loading from resources

    private class GetEvents extends
            AsyncTask<EventsResponse, EventsResponse, EventsResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading));
            // loading async dialog
        }

        @Override
        protected EventsResponse doInBackground(EventsResponse... params) {
            // Each resource entry is split on "~": the part before the first "~" becomes eventType
            // and the next part becomes eventCode. For example, "Armed~12" gives type "Armed" and
            // code "12". An entry without "~" throws ArrayIndexOutOfBoundsException at
            // splitString[1].
            String[] eventList = getResources().getStringArray(R.array.eventlist);
            for (int i = 0; i < eventList.length; i++) {
                // Spliting each string with "~"
                String[] splitString = eventList[i].split("~");
                Event event = new Event();
                event.eventType = splitString[0];
                event.eventCode = splitString[1];
                eventsResponse.events.add(event);

            }
            return eventsResponse;

        }

        @Override
        protected void onPostExecute(EventsResponse result) {
            super.onPostExecute(result);
            // eventCode is parsed as an integer to pick the history icon, so a non-numeric code
            // throws NumberFormatException on the UI thread. After that the list is displayed and
            // the dialog dismissed.
            for (Event deviceModel : eventsResponse.events) {
                deviceModel.icon = getEventHistoryImage(Integer
                        .valueOf(deviceModel.eventCode));
                deviceModel.eventType = deviceModel.eventType;
            }
            displayEvents();
            progressDialog.dismiss();
        }

    }

}
