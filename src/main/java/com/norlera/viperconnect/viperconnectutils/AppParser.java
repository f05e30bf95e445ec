/*
 * Turns JSON replies from the alarm service into the app's model objects. There are two kinds of
 * entry point. The methods that take a URL fetch the body through
 * ServerUtils.getInputStreamWithoutCookie and, when it is non-empty, pass it to a matching string
 * parser in this class. The other methods take a reply string that was fetched elsewhere and parse
 * it directly. Most replies carry either a top-level Response code or a Status object with Code
 * and Description, and most detail fields are read only when that code is 0. One shared instance
 * is handed out by getInstance and keeps no parsing state, so the methods can be called in any
 * order.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.text.TextUtils;

import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.ParserConstant;
import com.norlera.viperconnect.modelclass.CameraDetails;
import com.norlera.viperconnect.modelclass.CameraResponse;
import com.norlera.viperconnect.modelclass.Carriers;
import com.norlera.viperconnect.modelclass.ContactModel;
import com.norlera.viperconnect.modelclass.ContactsArray;
import com.norlera.viperconnect.modelclass.Deviceresponse;
import com.norlera.viperconnect.modelclass.DevicesModel;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.modelclass.Events;
import com.norlera.viperconnect.modelclass.FaultDevices;
import com.norlera.viperconnect.modelclass.GetAccountPlan;
import com.norlera.viperconnect.modelclass.GetCarriers;
import com.norlera.viperconnect.modelclass.GetPhoneCarrier;
import com.norlera.viperconnect.modelclass.HistoryEvent;
import com.norlera.viperconnect.modelclass.LoginResponse;
import com.norlera.viperconnect.modelclass.PollForVideo;
import com.norlera.viperconnect.modelclass.Response;
import com.norlera.viperconnect.modelclass.SendVideo;
import com.norlera.viperconnect.modelclass.SetPushToken;
import com.norlera.viperconnect.modelclass.SmartEnergyAttributes;
import com.norlera.viperconnect.modelclass.SmartEnergyDeviceDetails;
import com.norlera.viperconnect.modelclass.SmartEnergyResponse;
import com.norlera.viperconnect.modelclass.Video;
import com.norlera.viperconnect.modelclass.ZwaveAction;
import com.norlera.viperconnect.serverutils.ServerUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppParser {
    /**
     * Shared instance, null until the first call to getInstance creates it.
     */
    private static AppParser appParser;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppParser getInstance() {
        if (appParser == null) {
            appParser = new AppParser();
        }
        return appParser;
    }

    /**
     * Fetches the login reply from Url without a cookie and parses it with parseLoginSummary.
     * Returns null when the body is null or empty. Network, argument and JSON errors from the
     * fetch or the parse are thrown to the caller rather than caught here.
     */
    public LoginResponse parseLoginData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        LoginResponse loginResponse = null;
        // The fetched reply body arrives as a string; TextUtils.isEmpty below treats both null and
        // "" as no reply.
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            loginResponse = parseLoginSummary(responseData);
        }
        return loginResponse;
    }

    /**
     * Same fetch-then-parse path as parseLoginData, handing the body to parseAccountPlanSummary;
     * null when the body is empty.
     */
    public GetAccountPlan parseAccountPlan(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        GetAccountPlan loginResponse = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            loginResponse = parseAccountPlanSummary(responseData);
        }
        return loginResponse;
    }

    /**
     * Same fetch-then-parse path, handing the body to parsePushSummary; null when the body is
     * empty.
     */
    public SetPushToken parseSetPushData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        SetPushToken pushResponse = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            pushResponse = parsePushSummary(responseData);
        }
        return pushResponse;
    }

    /**
     * Same fetch-then-parse path, handing the body to getArmingStates; null when the body is
     * empty, so callers must check before reading the state.
     */
    public SystemState parseArmingData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        SystemState armingState = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            armingState = getArmingStates(responseData);
        }
        return armingState;
    }

    /**
     * Same fetch-then-parse path, handing the body to getDevices; null when the body is empty.
     */
    public Deviceresponse parseDeviceData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        Deviceresponse devices = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            devices = getDevices(responseData);
        }
        return devices;
    }


    /**
     * Same fetch-then-parse path, handing the body to getCameras; null when the body is empty.
     */
    public CameraResponse parseCameraData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        CameraResponse cameras = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            cameras = getCameras(responseData);
        }
        return cameras;
    }

    /**
     * Same fetch-then-parse path, handing the body to getSmartEnergyDevice; null when the body is
     * empty.
     */
    public SmartEnergyResponse parseSmartEnergyDeviceDetails(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        SmartEnergyResponse devices = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            devices = getSmartEnergyDevice(responseData);
        }
        return devices;
    }


    /**
     * Same fetch-then-parse path, handing the body to getEventHIstory; null when the body is
     * empty.
     */
    public HistoryEvent parseEventHistoryData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        HistoryEvent event = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            event = getEventHIstory(responseData);
        }
        return event;
    }

    /**
     * Reads only the Status block (Code and Description) of a reply that was already fetched. A
     * new ErrorResponse is always returned. If the text is not wrapped in braces or parsing fails,
     * its fields keep whatever values they had when parsing stopped. result must not be null,
     * since startsWith is called on it directly.
     */
    public ErrorResponse parseContactData(String result) {
        ErrorResponse errorResponse = new ErrorResponse();

        // Only text that looks like a JSON object is parsed. An HTML error page or a plain
        // message, for example, skips parsing and returns default fields.
        if (result.startsWith("{") && result.endsWith("}")) {
            try {

                JSONObject rootObject = new JSONObject(result);
                // Because the object is recreated here, a missing Status or Code returns default
                // fields. A missing Description returns the stored Code with a default
                // description.
                errorResponse = new ErrorResponse();
                JSONObject response = rootObject.getJSONObject("Status");
                errorResponse.code = response.getInt("Code");
                errorResponse.description = response.getString("Description");

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorResponse;
    }


    /**
     * Same Status parsing as parseContactData, except that a null result is also accepted and
     * returns an ErrorResponse with default fields.
     */
    public ErrorResponse getPanicData(String result) {
        ErrorResponse errorResponse = new ErrorResponse();
        if (result != null) {
            if (result.startsWith("{") && result.endsWith("}")) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    JSONObject response = rootObject.getJSONObject("Status");
                    errorResponse.code = response.getInt("Code");
                    errorResponse.description = response.getString("Description");

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return errorResponse;
    }

    /**
     * Returns null when result is not brace-wrapped or when the text cannot be parsed before the
     * model is created. Once the model exists it is returned even if a later field throws, so it
     * may hold the status and only part of the contact list. result must not be null.
     */
    public ContactModel getRegisteredContactData(String result) {
        ContactModel contactModel = null;
        if (result.startsWith("{") && result.endsWith("}")) {
            try {

                JSONObject rootObject = new JSONObject(result);
                contactModel = new ContactModel();
                JSONObject response = rootObject.getJSONObject("Status");
                contactModel.responseCode = response.getInt("Code");
                contactModel.description = response.getString("Description");
                // Contacts is read only on success; a non-zero Code returns the model with just
                // the status fields set.
                if (contactModel.responseCode == 0) {
                    // getString gives the JSON text of any value. Contacts can therefore arrive
                    // either as an embedded array or as a string holding array text, and both are
                    // parsed into a JSONArray here.
                    String description = rootObject.getString("Contacts");
                    JSONArray conatcts = new JSONArray(description);
                    for (int i = 0; i < conatcts.length(); i++) {
                        JSONObject object = conatcts.getJSONObject(i);
                        ContactsArray contactArray = new ContactsArray();
                        contactArray.id = object.getString(String.valueOf("Id"));
                        contactArray.name = object.getString(String.valueOf("Name"));
                        contactArray.email = object.getString(String.valueOf("Email"));
                        contactArray.carrier = object.getString(String.valueOf("Carrier"));
                        contactArray.description = object.getString(String.valueOf("Description"));
                        // getInt also accepts a numeric string such as "3". Any other value ends
                        // the loop with a JSONException, and the contacts added before it remain
                        // in the model.
                        contactArray.notificationmethod = object.getInt("NotificationMethods");
                        contactArray.phone = object.getString(String.valueOf("Phone"));
                        contactModel.contactsArray.add(contactArray);
                    }
                    return contactModel;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactModel;
    }

    public ZwaveAction parseZwaveDetails(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        ZwaveAction zwaveAction = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            zwaveAction = zwave(responseData);
        }
        return zwaveAction;
    }

    public Video parseVideoData(String Url) throws JSONException,
            ClientProtocolException, IOException, IllegalArgumentException {
        Video video = null;
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            video = getVideo(responseData);
        }
        return video;
    }

    /**
     * Response and Value are both read as text and converted with Integer.valueOf. For example,
     * {"Response":0,"Value":2} gives Response 0 and planValue 2. Text such as "2.5" throws
     * NumberFormatException, which is unchecked and passes out of the method. The plan value is
     * read whatever the response code.
     */
    public GetAccountPlan parseAccountPlanSummary(String data) throws JSONException {
        GetAccountPlan responseSummaryObject = new GetAccountPlan();
        if (!TextUtils.isEmpty(data)) {
            JSONObject rootObject = new JSONObject(data);

            String responseCode = rootObject.getString("Response");
            responseSummaryObject.Response = Integer.valueOf(responseCode);
            responseSummaryObject.planValue = Integer.valueOf(rootObject.getString("Value"));
        }
        return responseSummaryObject;
    }

    /**
     * On a zero Response, reads the terms-accepted flag and the Value array of site entries; any
     * other code returns the summary with only Response set. Every key read here is required, and
     * a missing one throws JSONException out of the method.
     */
    public LoginResponse parseLoginSummary(String data) throws JSONException {
        LoginResponse responseSummaryObject = new LoginResponse();
        if (!TextUtils.isEmpty(data)) {
            JSONObject rootObject = new JSONObject(data);

            String responseCode = rootObject.getString("Response");
            responseSummaryObject.Response = Integer.valueOf(responseCode);
            if (responseSummaryObject.Response == 0) {

                String userReadTermsandCondition = rootObject.getString("UserReadTermsAndConditions");
                // Boolean.valueOf is true only for the text "true" in any letter case, so "1" or
                // "null" become false.
                responseSummaryObject.UserReadTermsAndConditions = Boolean.valueOf(userReadTermsandCondition);
                Response value = null;
                // Each array element holds its own Response text plus a nested Value object that
                // carries the site fields.
                JSONArray responseValue = rootObject.getJSONArray("Value");
                for (int i = 0; i < responseValue.length(); i++) {
                    JSONObject description = responseValue.getJSONObject(i);
                    value = new Response();
                    value.response = description.getString("Response");
                    JSONObject responseValues = description.getJSONObject("Value");
                    // getString throws when a key is absent and otherwise never returns null, so
                    // this check only maps empty text to "". A JSON null reads back as the text
                    // "null" and is stored as it is.
                    if (!TextUtils.isEmpty(responseValues.getString("Id"))) {
                        value.id = responseValues
                                .getString("Id");
                    } else {
                        value.id = "";
                    }
                    if (!TextUtils.isEmpty(responseValues.getString("InstallationSite"))) {
                        value.installationSite = responseValues
                                .getString("InstallationSite");
                    } else {
                        value.installationSite = "";
                    }
                    if (!TextUtils.isEmpty(responseValues.getString("ServerDns"))) {
                        value.serverDns = responseValues
                                .getString("ServerDns");
                    } else {
                        value.serverDns = "";
                    }

                    if (!TextUtils.isEmpty(responseValues.getString("ServerName"))) {
                        value.serverName = responseValues
                                .getString("ServerName");
                    } else {
                        value.serverName = "";
                    }
                    if (!TextUtils.isEmpty(responseValues.getString("Type"))) {
                        value.type = responseValues
                                .getString("Type");
                    } else {
                        value.type = "";
                    }

                    // Entries are appended in array order, so the first site in the reply is at
                    // index 0 of the list.
                    responseSummaryObject.response.add(value);

                }

            } else {
                // A non-zero Response returns at once, without reading UserReadTermsAndConditions
                // or Value, so those keys may be absent on failure.
                return responseSummaryObject;
            }
        }
        return responseSummaryObject;
    }

    /**
     * Both fields are read whatever the response code. Value becomes true only for the text "true"
     * in any case: "True" gives true, while "1" gives false.
     */
    public SetPushToken parsePushSummary(String data) throws JSONException {
        SetPushToken responseSummaryObject = new SetPushToken();
        if (!TextUtils.isEmpty(data)) {
            JSONObject rootObject = new JSONObject(data);

            String responseCode = rootObject.getString("Response");
            responseSummaryObject.response = Integer.valueOf(responseCode);

            String value = rootObject.getString("Value");
            responseSummaryObject.value = Boolean.valueOf(value);
        }
        return responseSummaryObject;
    }


    /**
     * Builds a SystemState from an arming reply. FaultDevices is read before the response code is
     * checked, so a failed request can still report faulted zones. Alarm state, arm type,
     * partition, battery, reception and the derived overall state are filled only when Response is
     * 0.
     */
    public SystemState getArmingStates(String result) throws JSONException {
        SystemState armingState = new SystemState();
        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            armingState.responseCode = responseCode;

            // A JSON null reads back as the text "null" and means there is no fault list. The key
            // itself must be present, or getString throws.
            if (!rootObject.getString("FaultDevices").equals("null")) {
                JSONArray value = rootObject.getJSONArray("FaultDevices");

                ArrayList<FaultDevices> faultdevices = new ArrayList<FaultDevices>();
                for (int i = 0; i < value.length(); i++) {
                    FaultDevices devices = new FaultDevices();
                    devices.label = value.getJSONObject(i).getString("Label");
                    devices.isOpen = value.getJSONObject(i).getBoolean("IsOpen");
                    devices.isTampered = value.getJSONObject(i).getBoolean("IsTamper");
                    devices.isSpvLst = value.getJSONObject(i).getBoolean("IsSupervisionLost");
                    faultdevices.add(devices);
                }
                // Faults are gathered in a local list first, so an entry with a bad field throws
                // before any of them reach armingState.
                armingState.faultdevices.addAll(faultdevices);
            }
            if (armingState.responseCode == 0) {
                JSONObject value = rootObject.getJSONObject("Value");
                armingState.alarmstate = SystemState.AlarmStatus.fromInt(value.getInt("AlarmState"));
                armingState.armtype = SystemState.ArmTypes.fromInt(value.getInt("ArmType"));
                armingState.alarmStateTime = value.getString("AlarmStateTime");
                armingState.partition = SystemState.ArmPartitions.fromInt(value.getInt("Partition"));
                // ArmForcedState goes through Boolean.valueOf, so only the text "true" in any case
                // counts as forced.
                armingState.armedforcedstate = Boolean.valueOf(value.getString("ArmForcedState"));
                armingState.deviceName = value.getString("DeviceName");
                armingState.panelBatteryLevel = value.getString("PanelBatteryLevel");
                armingState.receptionlevel = SystemState.ReceptionLevels.fromInt(value.getInt("ReceptionLevel"));

                // Alarm takes priority over arming. An active alarm with ArmType Disarmed still
                // yields Alarmed, and only NoAlarm together with Disarmed yields Disarmed.
                if (armingState.alarmstate != SystemState.AlarmStatus.NoAlarm) {
                    armingState.systemStates = SystemState.SysStates.Alarmed;
                } else if (armingState.armtype != SystemState.ArmTypes.Disarmed) {
                    armingState.systemStates = SystemState.SysStates.Armed;
                } else {
                    armingState.systemStates = SystemState.SysStates.Disarmed;
                }
            }
        }
        return armingState;
    }

    /**
     * Parses the device list. Each field is read as text first so that an empty string can be
     * replaced by a default: "" for text fields, -1 for Type and AlarmType, and false for the
     * flags. Every key must exist in every entry; otherwise a JSONException abandons the whole
     * list. Devices are added in reply order, and only when Response is 0.
     */
    public Deviceresponse getDevices(String result) throws JSONException {
        Deviceresponse deviceList = new Deviceresponse();

        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            deviceList.responseCode = responseCode;
            if (deviceList.responseCode == 0) {
                JSONArray value = rootObject.getJSONArray("Value");

                for (int i = 0; i < value.length(); i++) {
                    DevicesModel device = new DevicesModel();

                    // value.getJSONObject(i) returns the same entry object on each call, so the
                    // repeated lookups all read one device.
                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("Id"))) {
                        device.DeviceId = value.getJSONObject(i).getString("Id");
                    } else {
                        device.DeviceId = "";
                    }

                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("Name"))) {
                        device.Name = value.getJSONObject(i).getString("Name");
                    } else {
                        device.Name = "";
                    }

                    // The text check runs before getInt, so "" maps to -1 instead of throwing, and
                    // "5" or 5 both give 5. A JSON null reads as "null", passes this check and
                    // makes getInt throw.
                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("Type"))) {
                        device.type = value.getJSONObject(i).getInt("Type");
                    } else {
                        device.type = -1;
                    }


                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("AlarmType"))) {
                        device.AlarmType = value.getJSONObject(i).getInt("AlarmType");
                    } else {
                        device.AlarmType = -1;
                    }

                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("BatteryLevel"))) {
                        device.BatteryLevel = value.getJSONObject(i).getString("BatteryLevel");
                    } else {
                        device.BatteryLevel = "";
                    }


                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("Attributes"))) {
                        device.Attributes = value.getJSONObject(i).getString("Attributes");
                    } else {
                        device.Attributes = "";
                    }

                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("RfLevel"))) {
                        device.RfLevel = value.getJSONObject(i).getString("RfLevel");
                    } else {
                        device.RfLevel = "";
                    }

                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("SubType"))) {
                        device.subType = value.getJSONObject(i).getString("SubType");
                    } else {
                        device.subType = "";
                    }
                    // Flags need two checks. A JSON null reads back as the text "null", and empty
                    // text would make getBoolean throw, so both fall back to false. getBoolean
                    // accepts true/false values or the strings "true"/"false".
                    if (!value.getJSONObject(i).getString("IsTampered").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("IsTampered"))) {
                            device.isTampered = value.getJSONObject(i).getBoolean("IsTampered");
                        } else {
                            device.isTampered = false;
                        }
                    } else {
                        device.isTampered = false;
                    }
                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("TemperatureLevel"))) {
                        device.temperatureLevel = value.getJSONObject(i).getString("TemperatureLevel");
                    } else {
                        device.temperatureLevel = "";
                    }


                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("SerialNumber"))) {
                        device.SerialNumber = value.getJSONObject(i).getString("SerialNumber");
                    } else {
                        device.SerialNumber = "";
                    }

                    if (!TextUtils.isEmpty(value.getJSONObject(i).getString("UserName"))) {
                        device.Username = value.getJSONObject(i).getString("UserName");
                    } else {
                        device.Username = "";
                    }
                    if (!value.getJSONObject(i).getString("DayPartition").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("DayPartition"))) {
                            device.DayPartition = value.getJSONObject(i).getBoolean("DayPartition");

                        } else {
                            device.DayPartition = false;
                        }
                    } else {
                        device.DayPartition = false;
                    }

                    if (!value.getJSONObject(i).getString("HasLowBattery").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("HasLowBattery"))) {
                            device.HasLowBattery = value.getJSONObject(i).getBoolean("HasLowBattery");
                        } else {
                            device.HasLowBattery = false;
                        }
                    } else {
                        device.HasLowBattery = false;
                    }
                    if (!value.getJSONObject(i).getString("HasSupervisionFault").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("HasSupervisionFault"))) {
                            device.HasSupervisionFault = value.getJSONObject(i).getBoolean("HasSupervisionFault");
                        } else {
                            device.HasSupervisionFault = false;
                        }
                    } else {
                        device.HasSupervisionFault = false;
                    }

                    if (!value.getJSONObject(i).getString("IsLocked").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("IsLocked"))) {
                            device.isLocked = value.getJSONObject(i).getBoolean("IsLocked");
                        } else {
                            device.isLocked = false;
                        }
                    } else {
                        device.isLocked = false;
                    }

                    if (!value.getJSONObject(i).getString("IsOpen").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("IsOpen"))) {
                            device.isOpen = value.getJSONObject(i).getBoolean("IsOpen");
                        } else {
                            device.isOpen = false;
                        }
                    } else {
                        device.isOpen = false;
                    }

                    if (!value.getJSONObject(i).getString("IsTriggeredAlarm").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("IsTriggeredAlarm"))) {
                            device.isTriggeredAlarm = value.getJSONObject(i).getBoolean("IsTriggeredAlarm");
                        } else {
                            device.isTriggeredAlarm = false;
                        }
                    } else {
                        device.isTriggeredAlarm = false;
                    }

                    if (!value.getJSONObject(i).getString("NightPartition").equals("null")) {
                        if (!TextUtils.isEmpty(value.getJSONObject(i).getString("NightPartition"))) {
                            device.NightPartition = value.getJSONObject(i).getBoolean("NightPartition");
                        } else {
                            device.NightPartition = false;
                        }
                    } else {
                        device.NightPartition = false;
                    }
                    // The device is added only after all its fields parse, so a failure never
                    // leaves a half-filled device in the list.
                    deviceList.devicesModels.add(device);

                }
                return deviceList;
            }
        }
        return deviceList;
    }

    /**
     * Reads only Name, Type and Id for each camera, and only when Response is 0. Type and Id must
     * be integers or numeric strings, or the parse throws.
     */
    public CameraResponse getCameras(String result) throws JSONException {
        CameraResponse cameraList = new CameraResponse();
        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            cameraList.responseCode = responseCode;
            if (cameraList.responseCode == 0) {
                JSONArray value = rootObject.getJSONArray("Value");
                for (int i = 0; i < value.length(); i++) {
                    CameraDetails cameras = new CameraDetails();
                    cameras.cameraName = value.getJSONObject(i).getString("Name");
                    cameras.DeviceType = value.getJSONObject(i).getInt("Type");
                    cameras.Id = value.getJSONObject(i).getInt("Id");
                    cameraList.cameraDetails.add(cameras);
                }
                return cameraList;
            }
        }
        return cameraList;
    }


    /**
     * Parses smart-energy devices when Response is 0. Unlike getDevices, the flag fields are kept
     * as raw strings, so a JSON null arrives as "null" rather than false, and empty values are not
     * replaced.
     */
    public SmartEnergyResponse getSmartEnergyDevice(String result) throws JSONException {
        SmartEnergyResponse smartEnergyDevice = new SmartEnergyResponse();

        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            smartEnergyDevice.responseCode = responseCode;
            if (smartEnergyDevice.responseCode == 0) {
                JSONArray value = rootObject.getJSONArray("Value");
                SmartEnergyAttributes smartEnergyAttributes;
                for (int i = 0; i < value.length(); i++) {

                    SmartEnergyDeviceDetails devices = new SmartEnergyDeviceDetails();
                    devices.deviceName = value.getJSONObject(i).getString("Name");
                    devices.DeviceType = value.getJSONObject(i).getInt("Type");
                    devices.Id = value.getJSONObject(i).getInt("Id");
                    devices.alarmType = value.getJSONObject(i).getInt("AlarmType");
                    devices.batteryLevel = value.getJSONObject(i).getString("BatteryLevel");
                    devices.dayPartition = value.getJSONObject(i).getString("DayPartition");
                    devices.hasLowBattery = value.getJSONObject(i).getString("HasLowBattery");
                    devices.hasSupervisionFault = value.getJSONObject(i).getString("HasSupervisionFault");
                    devices.isLocked = value.getJSONObject(i).getString("IsLocked");
                    devices.isOpen = value.getJSONObject(i).getString("IsOpen");
                    devices.isTamepered = value.getJSONObject(i).getString("IsTampered");
                    devices.isTriggeredAlarm = value.getJSONObject(i).getString("IsTriggeredAlarm");
                    devices.nightPartition = value.getJSONObject(i).getString("NightPartition");
                    devices.RfLevel = value.getJSONObject(i).getString("RfLevel");
                    devices.serialNumber = value.getJSONObject(i).getString("SerialNumber");
                    devices.subType = value.getJSONObject(i).getString("SubType");
                    devices.temperatureLevel = value.getJSONObject(i).getString("TemperatureLevel");
                    devices.userName = value.getJSONObject(i).getString("UserName");
                    // Attributes is an array of Name/Value pairs, read as text and parsed again
                    // with JSONArray.
                    String attribute = value.getJSONObject(i).getString("Attributes");
                    if (!TextUtils.isEmpty(attribute) && !attribute.equalsIgnoreCase("null")) {
                        JSONArray attributeObject = new JSONArray(attribute);
                        for (int j = 0; j < attributeObject.length(); j++) {
                            JSONObject menuObject = attributeObject.getJSONObject(j);
                            smartEnergyAttributes = new SmartEnergyAttributes();
                            smartEnergyAttributes.name = menuObject.getString("Name");
                            smartEnergyAttributes.value = menuObject.getString("Value");
                            devices.attributes.add(smartEnergyAttributes);

                        }
                        // A device is added only when its Attributes text is non-empty and not
                        // "null", so devices without attributes are left out. An empty array "[]"
                        // still passes and adds the device with no attributes.
                        smartEnergyDevice.smartEnergyDeviceDetails.add(devices);
                    }
                }
                return smartEnergyDevice;
            }
        }
        return smartEnergyDevice;
    }


    /**
     * Value is read as text only on success, so a failed reply leaves video.value unset while
     * responseCode carries the error.
     */
    public Video getVideo(String result) throws JSONException {
        Video video = new Video();
        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            video.responseCode = responseCode;
            if (video.responseCode == 0) {
                String value = rootObject.getString("Value");
                video.value = value;
            }
        }
        return video;
    }

    /**
     * Same shape as getVideo: a zero code gates reading Value as text into values.
     */
    public ZwaveAction zwave(String result) throws JSONException {
        ZwaveAction zwaveAction = new ZwaveAction();

        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            zwaveAction.responseCode = responseCode;
            if (zwaveAction.responseCode == 0) {
                String value = rootObject.getString("Value");
                zwaveAction.values = value;
            }
        }
        return zwaveAction;
    }

    /**
     * Unlike the other fetchers, an empty body yields an empty list rather than null, so callers
     * can iterate without a null check.
     */
    public ArrayList<PollForVideo> parsePollforVideData(String Url) throws ClientProtocolException, IllegalArgumentException, IOException, JSONException {
        ArrayList<PollForVideo> video = new ArrayList<PollForVideo>();
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            video = getPollForVideo(responseData);
        }
        return video;
    }

    /**
     * An empty body yields a fresh SendVideo with default field values instead of null.
     */
    public SendVideo parseSendVideo(String Url) throws ClientProtocolException, IllegalArgumentException, IOException, JSONException {
        SendVideo video = new SendVideo();
        String responseData = ServerUtils.getInstance(ViperHomeApplication.getAppContext())
                .getInputStreamWithoutCookie(Url);
        if (!TextUtils.isEmpty(responseData)) {
            video = getSendVideo(responseData);
        }
        return video;
    }


    /**
     * The poll reply is a bare JSON array with no Response wrapper. Each element becomes one
     * PollForVideo in order. A missing or mistyped key in any element throws and discards the list
     * built so far.
     */
    public ArrayList<PollForVideo> getPollForVideo(String result) throws JSONException {
        ArrayList<PollForVideo> video = new ArrayList<PollForVideo>();

        if (!TextUtils.isEmpty(result)) {
            JSONArray rootObject = new JSONArray(result);
            PollForVideo videos;
            for (int i = 0; i < rootObject.length(); i++) {
                videos = new PollForVideo();
                videos.cameraID = rootObject.getJSONObject(i).getInt("CameraId");
                videos.format = rootObject.getJSONObject(i).getInt("Format");
                videos.imageGroupID = rootObject.getJSONObject(i).getString("ImageGroupId");
                videos.imageTime = rootObject.getJSONObject(i).getString("ImageTime");
                // IsLast must be a boolean or the text "true"/"false"; CameraId and Format must be
                // integers or numeric strings.
                videos.isLast = rootObject.getJSONObject(i).getBoolean("IsLast");
                videos.sequenceInGroup = rootObject.getJSONObject(i).getString("SequenceInGroup");
                videos.Scenario = rootObject.getJSONObject(i).getString("Scenario");
                videos.url = rootObject.getJSONObject(i).getString("Url");
                video.add(videos);

            }
            return video;
        }
        return video;

    }

    /**
     * Response and Value are both read whatever the code, so Value must be present and boolean
     * even on failure, or a JSONException is thrown.
     */
    public SendVideo getSendVideo(String result) throws JSONException {
        SendVideo video = new SendVideo();
        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            video.responseCode = rootObject.getInt("Response");
            video.value = rootObject.getBoolean("Value");
        }
        return video;
    }

    /**
     * Flattens grouped history. The top-level Events array holds groups, each with its own Events
     * array, and every inner event is appended to one list in the order it is met. Each event's
     * Header is a nested object, read as text and parsed again for device type, label and time.
     */
    public HistoryEvent getEventHIstory(String result) throws JSONException {
        HistoryEvent eventHistory = new HistoryEvent();
        if (!TextUtils.isEmpty(result)) {
            JSONObject rootObject = new JSONObject(result);
            int responseCode = rootObject.getInt("Response");
            eventHistory.responseCode = responseCode;
            if (eventHistory.responseCode == 0) {
                String events = rootObject.getString("Events");
                JSONArray eventArray = new JSONArray(events);
                for (int i = 0; i < eventArray.length(); i++) {
                    String attribute = eventArray.getJSONObject(i).getString("Events");
                    // Groups whose inner Events is empty or a JSON null are skipped rather than
                    // parsed.
                    if (!TextUtils.isEmpty(attribute) && !attribute.equalsIgnoreCase("null")) {
                        JSONArray attributeObject = new JSONArray(attribute);
                        for (int j = 0; j < attributeObject.length(); j++) {
                            JSONObject menuObject = attributeObject.getJSONObject(j);
                            Events history = new Events();
                            history.additionalData = menuObject.getString("AdditionalData");
                            history.imageGroupId = menuObject.getString("ImageGroupId");
                            history.eventCodeId = menuObject.getInt("EventCodeId");
                            history.userId = menuObject.getString("UserId");
                            history.userName = menuObject.getString("UserName");
                            String header = menuObject.getString("Header");
                            JSONObject headerobject = new JSONObject(header);
                            history.deviceType = headerobject.getInt("DeviceType");
                            history.subDeviceType = headerobject.getString("SubDeviceType");
                            history.deviceLabel = headerobject.getString("DeviceLabel");
                            history.time = headerobject.getString("Time");
                            // Only codes 411 and 412 set arrowIcon. An event with EventCodeId 411
                            // is kept with arrowIcon true, while 312 gets false and is then
                            // dropped below.
                            if ((history.eventCodeId == 411) || (history.eventCodeId == 412)) {
                                history.arrowIcon = true;
                            } else {
                                history.arrowIcon = false;
                            }
                            // Events with these codes are left out of the history list
                            if ((history.eventCodeId != 313) && (history.eventCodeId != 312) && (history.eventCodeId != 0) && (history.eventCodeId != 1867) && (history.eventCodeId != 1863) && (history.eventCodeId != 1200) && (history.eventCodeId != 1201)) {
                                // Filtering happens only after the event is fully read, so
                                // excluded events still need every key; a missing one aborts the
                                // whole parse.
                                eventHistory.events.add(history);
                            }

                        }
                    }
                }
                return eventHistory;
            }
        }
        return eventHistory;
    }

    /**
     * Returns null for an empty result or when the text is not a JSON object. Once the object
     * exists, a later failure returns it with the fields set so far. Result is copied as text only
     * when Code is 0.
     */
    public GetPhoneCarrier getPhoneCarriersData(String result) {
        GetPhoneCarrier getCarriers = null;
        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject rootObject = new JSONObject(result);
                getCarriers = new GetPhoneCarrier();
                JSONObject response = rootObject.getJSONObject("Status");
                getCarriers.responseCode = response.getInt("Code");
                getCarriers.description = response.getString("Description");
                if (getCarriers.responseCode == 0) {
                    String description = rootObject.getString("Result");
                    getCarriers.result = description;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getCarriers;
    }

    /**
     * Carriers is parsed only when Code is 0; a non-zero code returns just the status. Empty input
     * or unparsable text returns null.
     */
    public GetCarriers getCarriersData(String result) {
        GetCarriers getCarriers = null;
        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject rootObject = new JSONObject(result);
                getCarriers = new GetCarriers();
                JSONObject response = rootObject.getJSONObject("Status");
                getCarriers.responseCode = response.getInt("Code");
                getCarriers.description = response.getString("Description");
                if (getCarriers.responseCode == 0) {
                    String description = rootObject.getString("Carriers");
                    JSONArray conatcts = new JSONArray(description);
                    for (int i = 0; i < conatcts.length(); i++) {
                        JSONObject object = conatcts.getJSONObject(i);
                        Carriers carrier = new Carriers();
                        carrier.name = object.getString(String.valueOf("Name"));
                        // optString yields an empty string when the gateway key is missing. A
                        // missing Name, by contrast, throws, ends the loop and returns the
                        // carriers added so far.
                        carrier.gateWay = object.optString(ParserConstant.GATEWAY);
                        getCarriers.carriers.add(carrier);

                    }
                    return getCarriers;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getCarriers;
    }

    /**
     * Status-only parse like parseContactData, but returns null when result is null or empty
     * instead of a default object. A failure after creation returns the object with the fields set
     * before the error.
     */
    public ErrorResponse SubmitSMS(String result) {
        ErrorResponse errorResponse = null;

        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject rootObject = new JSONObject(result);
                errorResponse = new ErrorResponse();
                JSONObject response = rootObject.getJSONObject("Status");
                errorResponse.code = response.getInt("Code");
                errorResponse.description = response.getString("Description");


            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return errorResponse;
    }


}
