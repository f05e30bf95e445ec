/*
 * Builds and sends requests to two remote services and turns each response into a model object.
 * The methods that use the base URL resource append query parameters to a base URL plus an
 * endpoint, both taken from string resources, and pass the finished URL to an AppParser method.
 * The methods that use the dcs_api resource create their own HttpClient, send a GET or a
 * form-style POST with fixed app headers, read the reply into a String and pass that text to
 * AppParser. Every URL comes from buildUrl, which needs the application context, and each client
 * is shut down once its request ends. The request methods print the I/O and parsing exceptions
 * they catch and return null, false or a default object in their place.
 */
package com.norlera.viperconnect.serverutils;

import android.content.Context;
import android.text.TextUtils;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.modelclass.CameraResponse;
import com.norlera.viperconnect.modelclass.ContactModel;
import com.norlera.viperconnect.modelclass.Deviceresponse;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.modelclass.GetAccountPlan;
import com.norlera.viperconnect.modelclass.GetCarriers;
import com.norlera.viperconnect.modelclass.GetPhoneCarrier;
import com.norlera.viperconnect.modelclass.HistoryEvent;
import com.norlera.viperconnect.modelclass.LoginResponse;
import com.norlera.viperconnect.modelclass.PollForVideo;
import com.norlera.viperconnect.modelclass.SendVideo;
import com.norlera.viperconnect.modelclass.SetPushToken;
import com.norlera.viperconnect.modelclass.SmartEnergyResponse;
import com.norlera.viperconnect.modelclass.Video;
import com.norlera.viperconnect.modelclass.ZwaveAction;
import com.norlera.viperconnect.viperconnectutils.AppParser;
import com.norlera.viperconnect.viperconnectutils.SystemState;
import com.library.directed.android.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

/**
 * Holds no per-request state of its own beyond the two timeout values; a caller reaches one shared
 * object through getInstance.
 */
public class ServerUtils {

    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static ServerUtils serverUtils = null;
    /**
     * Shared across all instances and written by getInputStreamWithoutCookie; it is replaced only
     * when the client's cookie store is non-empty at that point, so an earlier array survives
     * otherwise.
     */
    public static Cookie[] cookiesArray;
    /**
     * Milliseconds allowed to open a connection, here 60 seconds; setTimeouts applies it to every
     * request built in this class.
     */
    private int CONNECTION_TIMEOUT = 60000;
    /**
     * Read timeout in milliseconds, also 60 seconds, passed explicitly to setTimeouts by each
     * request method.
     */
    private int SOCKET_TIMEOUT = 60000;

    /**
     * Returns the existing instance when there is one; otherwise it prepares the AppUtils object
     * first and then creates and stores a new ServerUtils. The check-then-create sequence has no
     * locking, so concurrent first calls can each build an instance.
     */
    public static ServerUtils getInstance(Context context) {
        if (serverUtils != null)
            return serverUtils;

        AppUtils.getAppUtilsObject();
        serverUtils = new ServerUtils();

        return serverUtils;
    }

    /**
     * login api integration
     *
     * @param userName
     * @param password
     * @param userCode
     * @return
     */
    public LoginResponse login(final String userName, final String password, final String userCode) {
        // Stays null if the URL cannot be built or parsing throws, so callers must handle a null
        // login result.
        LoginResponse panelID = null;

        // buildUrl returns null without an application context; TextUtils.isEmpty treats null as
        // empty, so the whole request is skipped in that case.
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.login_credentials);

        if (!TextUtils.isEmpty(Url)) {
            // Parameters are appended without a leading "?", so the login_credentials resource
            // must already end with the query separator.
            Url.append("password=");

            // The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8
            // on Android. The password and email are encoded; pinCode is appended as given.
            String pswd = URLEncoder.encode(password);
            Url.append(pswd);
            Url.append("&email=");
            Url.append(URLEncoder.encode(userName));

            // The phoneType value is fixed for every login from this class.
            Url.append("&phoneType=");
            Url.append("2");

            Url.append("&pinCode=");
            Url.append(userCode);

            // Any ClientProtocolException, IllegalArgumentException, JSONException or IOException
            // raised while AppParser handles the URL is printed, and panelID keeps its null value.
            try {
                panelID = AppParser.getInstance().parseLoginData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return panelID;
    }

    /**
     * Api integration for get account plan
     *
     * @param userName
     * @return
     */
    public GetAccountPlan getPlan(final String userName) {
        // Returned as null when the URL cannot be built or the parser throws.
        GetAccountPlan planValue = null;

        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.getaccount_plan);

        if (!TextUtils.isEmpty(Url)) {
            // The user name is appended as given, with no URL encoding, directly after the
            // endpoint text; the getaccount_plan resource has to end where the name belongs.
            Url.append(userName);

            try {
                planValue = AppParser.getInstance().parseAccountPlan(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return planValue;
    }

    /**
     * build the url to get the server response
     *
     * @param baseUrl
     * @param appendUrl
     * @return
     */
    public StringBuilder buildUrl(int baseUrl, int appendUrl) {
        StringBuilder Url = null;
        // With no application context the result is null; the query-based callers test it with
        // TextUtils.isEmpty, while the POST and GET callers call toString on it directly and need
        // the context to exist.
        if (ViperHomeApplication.getAppContext() != null) {
            Url = new StringBuilder(ViperHomeApplication.getAppContext().getResources().getString(baseUrl));
            Url.append(ViperHomeApplication.getAppContext().getString(appendUrl));
        }
        return Url;
    }

    /**
     * Parse the given Url to get the results
     *
     * @param Url (end point)
     * @return inputStream response data of the given end point
     * @throws ClientProtocolException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public String getInputStreamWithoutCookie(String Url) throws ClientProtocolException, IOException, IllegalArgumentException {
        // A new client is made for each call and shut down in the finally block, so no connection
        // or cookie is reused between calls.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        String result = null;
        HttpGet getMethod = new HttpGet(Url);
        // Sets a 60 s connect timeout and a 60 s read timeout on this request only.
        setTimeouts(getMethod.getParams(), SOCKET_TIMEOUT);
        getMethod.addHeader("Accept-Encoding", "gzip, deflate");
        getMethod.addHeader("charset", "UTF-8");
        getMethod.addHeader("X-Requested-With", "XMLHttpRequest");
        getMethod.addHeader("Connection", "keep-alive");

        try {

            // Copies whatever cookies the client's store holds at this moment into the shared
            // static array before the request is executed.
            List<Cookie> Officialcookies = httpclient.getCookieStore().getCookies();
            if (!Officialcookies.isEmpty()) {
                int size = Officialcookies.size();
                this.cookiesArray = new Cookie[size];
                for (int i = 0; i < size; i++) {
                    cookiesArray[i] = Officialcookies.get(i);
                }
            }

            // ClientProtocolException is a subclass of IOException, so protocol failures are also
            // caught below and make the method return null. An invalid URL fails earlier in the
            // HttpGet constructor, outside this try, and reaches the caller as
            // IllegalArgumentException.
            HttpResponse httpResponse = httpclient.execute(getMethod);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // The body is read as text by retrieveInputStream, which joins the lines without their
            // line breaks.
            result = retrieveInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections whether the request succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Set the connection timeout and socket timeout parameters
     * for a given method
     *
     * @param httpParameters
     * @param SOCKET_TIMEOUT
     * @return
     */
    private HttpParams setTimeouts(HttpParams httpParameters, int SOCKET_TIMEOUT) {
        // Writes both values into the request's own parameters. The parameter named SOCKET_TIMEOUT
        // shadows the field, so the read timeout is whatever the caller passes, while the connect
        // timeout always comes from the field.
        httpParameters.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        httpParameters.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SOCKET_TIMEOUT);
        return httpParameters;
    }

    /**
     * Reads the stream to the end and returns it as one String, or "" for a null stream.
     */
    public String retrieveInputStream(InputStream inputStream)
            throws IOException {

        if (inputStream != null) {

            // Decodes with the platform default charset, which is UTF-8 on Android, and buffers 8
            // * 1024 = 8192 characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream), 8 * 1024);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            try {
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab"; JSON
                // parses the same either way, but multi-line text loses its breaks.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                // The stream is closed whether the read completes or readLine throws.
                inputStream.close();
            }
            return stringBuilder.toString();
        }
        // A null stream gives an empty string rather than null, so the callers' result != null
        // checks pass and the parser receives "".
        return "";
    }


    /**
     * Api integration for set push token
     *
     * @param userName
     * @param password
     * @param userCode
     * @return
     */
    public boolean setPushToken(final String userName, final String password, final String userCode) {
        // Left null when the URL cannot be built or parsing fails, which makes the method return
        // false.
        SetPushToken pushValue = null;
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.setpush_token);

        if (!TextUtils.isEmpty(Url)) {
            Url.append("password=");

            String pswd = URLEncoder.encode(password);
            Url.append(pswd);

            Url.append("&email=");
            Url.append(URLEncoder.encode(userName));

            Url.append("&phoneType=");
            Url.append("2");

            Url.append("&pinCode=");
            Url.append(userCode);

            // The pushToken parameter is added only when a push ID is known; without it the
            // request still carries the same credentials as login.
            if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
                Url.append("&pushToken=");
                Url.append(AppUtils.pushNotificationID);
            }

            try {
                pushValue = AppParser.getInstance().parseSetPushData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // True only when the parser produced an object whose value flag is set; a missing result
        // counts as failure.
        return pushValue != null && pushValue.value;
    }

    /**
     * Home control
     *
     * @param UserPassPin
     * @param Activity
     * @param partition
     * @param isForceArmed
     * @return
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws java.io.UnsupportedEncodingException
     */
    public SystemState homeControlCommand(final String UserPassPin, final String Activity, final SystemState.ArmPartitions partition, final Boolean isForceArmed) throws IOException, IllegalArgumentException, UnsupportedEncodingException {
        // Null is returned when the activity text matches none of the four cases, when the URL
        // cannot be built, or when parsing throws.
        SystemState armingState = null;

        StringBuilder Url = null;

        // Only this status case compares without regard to case; the three command cases below
        // need the exact text.
        if (Activity.equalsIgnoreCase("Updating Home Status")) {
            Url = buildUrl(R.string.viper_baseUrl, R.string.getsystem_status);

        } else if (Activity.equals("Arming (Arm Away)")) {
            // Arm Away and Arm Stay use the same endpoint and differ in the request only through
            // the isForced and partition values the caller supplies.
            Url = buildUrl(R.string.viper_baseUrl, R.string.home_arm);

        } else if (Activity.equals("Arming (Arm Stay)")) {
            Url = buildUrl(R.string.viper_baseUrl, R.string.home_arm);

        } else if (Activity.equals("DisArming")) {
            Url = buildUrl(R.string.viper_baseUrl, R.string.home_disarm);

        }
        // An unmatched activity leaves Url null, and TextUtils.isEmpty(null) is true, so no
        // request is sent.
        if (!TextUtils.isEmpty(Url)) {

            // UserPassPin is appended as given and must already hold correctly encoded credential
            // parameters.
            Url.append(UserPassPin);

            // This check compares exactly, so it adds the arming parameters only for the command
            // cases; a status request carries credentials alone.
            if (!Activity.equals("Updating Home Status")) {
                String isTrue;

                // isForceArmed is a Boolean that is unboxed here, so it must not be null for arm
                // or disarm commands; true becomes "1" and false "0".
                if (isForceArmed)
                    isTrue = "1";
                else
                    isTrue = "0";

                Url.append("&isForced=");
                Url.append(isTrue);


                // The partition enum supplies the value sent as the partition parameter.
                Url.append("&partition=");
                Url.append(partition.getValue());

            }

            try {
                armingState = AppParser.getInstance().parseArmingData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return armingState;

    }

    /**
     * Send panic data
     */

    public ErrorResponse sendPanicCommand(final String userDetails, final double latitude, final double longitude) {

        ErrorResponse errorResponse = null;

        // A new client is made per request and shut down in the finally block.
        HttpClient httpclient = getNewHttpClient();

        // The dcs_api URL is used without an emptiness check, so this method needs an application
        // context; without one buildUrl returns null and toString throws.
        StringBuilder url = buildUrl(R.string.dcs_api, R.string.panic_cmd);

        HttpPost httppost = new HttpPost(url.toString());
        setTimeouts(httppost.getParams(), SOCKET_TIMEOUT);
        httppost.addHeader("Accept", "application/json");
        httppost.addHeader("Connection", "keep-alive");
        httppost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httppost.addHeader("x-dei-app-brand", "ViperConnect");
        httppost.addHeader("x-dei-app-platform", "Android");
        httppost.addHeader("x-dei-app-version", "1.0");
        // Identifies the handset to the service through AppConstant.ANDROID_ID; the brand,
        // platform and version headers are the same on every dcs_api request.
        httppost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        // The token header is sent only when a push ID has been registered.
        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httppost.addHeader("x-dei-app-token",AppUtils.pushNotificationID);
        }

        try {

            // The body is userDetails plus coordinates in form style. For userDetails "a=1",
            // longitude 2.5 and latitude 3.0, the body is "a=1&lon=2.5&lat=3.0". The doubles are
            // written with Double.toString.
            StringEntity se = new StringEntity(userDetails + "&lon=" + longitude + "&lat=" + latitude);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httppost.setEntity(se);
            // Exceptions that are not caught below, such as a NullPointerException, still pass the
            // finally block that shuts the client down.
            HttpResponse httpResponse = httpclient.execute(httppost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());
            // retrieveInputStream never returns null here, so this check always passes and the
            // parser receives the text, possibly "".
            if (result != null)
                errorResponse = AppParser.getInstance().getPanicData(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the manager closes this single-use client; it cannot be used for
            // another request afterwards.
            httpclient.getConnectionManager().shutdown();
        }

        return errorResponse;
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and TLS on
     * port 443.
     */
    public HttpClient getNewHttpClient() {
        try {
            // Default factory: validates certificates and host names against the system trust store
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            // The same params object is shared by the connection manager and the client, so both
            // see the protocol version and charset.
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            // The two schemes tell the connection manager which socket factory and default port to
            // use for a URL with no explicit port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe manager lets the client serve more than one connection, though each
            // caller here uses it for a single request.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Api integration for get devices
     *
     * @param userdetails
     * @return
     */
    public Deviceresponse getDevices(final String userdetails) {
        // Starts as an empty response object, which is what the caller gets if the URL cannot be
        // built or the parser throws.
        Deviceresponse devices = new Deviceresponse();
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.get_devices);

        if (!TextUtils.isEmpty(Url)) {

            Url.append(userdetails);

            try {
                devices = AppParser.getInstance().parseDeviceData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On success this is whatever parseDeviceData returned, which replaces the empty default.
        return devices;
    }

    /**
     * Api integration for get cameras
     *
     * @param userdetails
     * @return
     */
    public CameraResponse getCameras(final String userdetails) {
        // The empty default is kept when the URL cannot be built or parsing throws.
        CameraResponse cameras = new CameraResponse();
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.get_cameras);

        if (!TextUtils.isEmpty(Url)) {

            Url.append(userdetails);
            try {
                cameras = AppParser.getInstance().parseCameraData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cameras;
    }

    /**
     * Api integration for get Details of Smart energy
     *
     * @param deviceType
     * @param userDetails
     * @return
     */
    public SmartEnergyResponse getSmartEnergyDevices(final String userDetails, final String deviceType) {
        SmartEnergyResponse smartEnergyDeviceDetails = new SmartEnergyResponse();
        // Uses the same get_devices endpoint as getDevices but prefixes a deviceType filter and
        // hands the reply to a different parser.
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.get_devices);

        if (!TextUtils.isEmpty(Url)) {

            // deviceType is appended unencoded. For deviceType "5" and userDetails "u=x", the
            // query part becomes "deviceType=5&u=x".
            Url.append("deviceType=");
            Url.append(deviceType);
            Url.append("&");
            Url.append(userDetails);

            try {
                smartEnergyDeviceDetails = AppParser.getInstance().parseSmartEnergyDeviceDetails(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return smartEnergyDeviceDetails;
    }

    /**
     * Api integration to get  zwave execute
     *
     * @param userDetails
     * @param jsonValue
     * @param deviceID
     * @return
     * @throws UnsupportedEncodingException
     */
    public ZwaveAction zWaveExecuteAction(final String userDetails, final String jsonValue, final int deviceID) throws UnsupportedEncodingException {
        ZwaveAction zwaveAction = new ZwaveAction();
        // The zwave_off resource is used for every action; the action sent is whatever jsonValue
        // describes.
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.zwave_off);

        if (!TextUtils.isEmpty(Url)) {
            Url.append(userDetails);

            Url.append("&");
            Url.append("deviceId=");
            Url.append(deviceID);

            Url.append("&Actions=");
            // The JSON is encoded with an explicit UTF-8 charset, so {"a":1} becomes
            // %7B%22a%22%3A1%7D. UTF-8 is always supported, so the declared
            // UnsupportedEncodingException does not arise from this call.
            Url.append(URLEncoder.encode(jsonValue, "UTF-8"));

            try {
                zwaveAction = AppParser.getInstance().parseZwaveDetails(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zwaveAction;
    }

    /**
     * Api integration for start video
     *
     * @param sensorId
     * @param userDetails
     * @return
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws java.io.UnsupportedEncodingException
     */
    public Video StartVideo(final int sensorId, final String userDetails) throws IOException, IllegalArgumentException, UnsupportedEncodingException {
        Video mVideo = null;
        // StartVideo and EndVideo build the same query, cameraId first and then userDetails, and
        // differ only in the endpoint resource.
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.get_Video);

        if (!TextUtils.isEmpty(Url)) {

            Url.append("cameraId=");
            Url.append(sensorId);
            Url.append("&");
            Url.append(userDetails);


            try {
                // Both video methods use parseVideoData, so start and stop replies are read into
                // the same Video model.
                mVideo = AppParser.getInstance().parseVideoData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mVideo;
    }

    /**
     * Api integration for stop video
     *
     * @param sensorId
     * @param userDetails
     * @return
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws java.io.UnsupportedEncodingException
     */
    public Video EndVideo(final int sensorId, final String userDetails) throws IOException, IllegalArgumentException, UnsupportedEncodingException {
        Video mVideo = null;
        // This is the stop endpoint; the result is null when the URL cannot be built or parsing
        // fails.
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.stop_video);

        if (!TextUtils.isEmpty(Url)) {

            Url.append("cameraId=");
            Url.append(sensorId);
            Url.append("&");
            Url.append(userDetails);


            try {
                mVideo = AppParser.getInstance().parseVideoData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mVideo;
    }

    /**
     * Api integration for poll video
     *
     * @param videoSessionId
     * @param userDetails
     * @return
     */
    public ArrayList<PollForVideo> PollVideo(final String videoSessionId, final String userDetails) {
        // Null, not an empty list, is returned when the URL cannot be built or parsing throws, so
        // callers must check for null before iterating.
        ArrayList<PollForVideo> mVideo = null;
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.poll_video);

        if (!TextUtils.isEmpty(Url)) {

            Url.append("videoSessionId=");
            // The session ID is appended as given with no encoding.
            Url.append(videoSessionId);
            Url.append("&");
            Url.append(userDetails);

            try {
                mVideo = AppParser.getInstance().parsePollforVideData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mVideo;
    }

    /**
     * Api integration for send video
     *
     * @param videoSessionId
     * @param userDetails
     * @param body
     * @param videoName
     * @param emailID
     * @param Subject
     * @return
     */
    public SendVideo SendVideo(final String videoSessionId, final String userDetails, final String body, final String videoName, final String emailID, final String Subject) {
        // The empty SendVideo is returned when the URL cannot be built or parsing fails.
        SendVideo mVideo = new SendVideo();
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.send_video_email);

        if (!TextUtils.isEmpty(Url)) {

            Url.append("videoSessionId=");
            Url.append(videoSessionId);

            Url.append("&toEmailAddress=");
            Url.append(URLEncoder.encode(emailID));

            Url.append("&");
            Url.append(userDetails);

            Url.append("&emailSubject=");
            // Subject and body are form-encoded, so "Front door" is sent as "Front+door". The
            // address is form-encoded too; the session ID and attachment name are appended as given.
            Url.append(URLEncoder.encode(Subject));

            Url.append("&emailBody=");
            Url.append(URLEncoder.encode(body));

            Url.append("&attachmentName=");
            Url.append(videoName);

            try {
                mVideo = AppParser.getInstance().parseSendVideo(Url.toString());

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mVideo;
    }

    /**
     * Api integration for event History
     *
     * @param userdetails
     * @param fromDate
     * @param toDate
     * @param device
     * @param eventType
     * @return
     */
    public HistoryEvent getEventHistory(final String userdetails, final String fromDate, final String toDate, final String device, final String eventType) {
        // The empty HistoryEvent is returned when the URL cannot be built or parsing throws.
        HistoryEvent eventHistory = new HistoryEvent();
        StringBuilder Url = buildUrl(R.string.viper_baseUrl, R.string.event_history);


        if (!TextUtils.isEmpty(Url)) {

            Url.append(userdetails);
            Url.append("&fromDate=");
            // Both dates are form-encoded, so a space becomes "+" and a slash "%2F"; "01/02 10:00"
            // is sent as "01%2F02+10%3A00".
            Url.append(URLEncoder.encode(fromDate));

            Url.append("&toDate=");
            Url.append(URLEncoder.encode(toDate));

            // The device and event type filters are optional: a null or empty value omits the
            // parameter, and a non-empty value is appended unencoded.
            if (!TextUtils.isEmpty(device)) {
                Url.append("&deviceNameList=");
                Url.append(device);

            }

            if (!TextUtils.isEmpty(eventType)) {
                Url.append("&eventTypeList=");
                Url.append(eventType);
            }

            // Each request asks for a fixed count of 100 events.
            Url.append("&NumberOfEvents=");
            Url.append("100");

            try {
                eventHistory = AppParser.getInstance().parseEventHistoryData(Url.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return eventHistory;
    }

    /**
     * Posts the contact JSON to the contact_mail endpoint and reads the reply with
     * parseContactData.
     */
    public ErrorResponse ContactEmail(final String jsonValue, final String userDetails) {

        ErrorResponse errorResponse = null;

        HttpClient httpclient = getNewHttpClient();

        // The same contact_mail endpoint and body layout are used by SubmitSMSNotification; the
        // two methods differ only in the parser applied to the reply.
        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.contact_mail);

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httpPost.addHeader("x-dei-app-token",AppUtils.pushNotificationID);
        }
        try {
            // jsonValue is joined into the body without encoding, so "&" or "=" inside it would be
            // read as new form fields.
            StringEntity se = new StringEntity(userDetails + "&Contacts=" + jsonValue);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            // The result is never null at this point, so parsing is always attempted once the
            // request succeeds.
            if (result != null)
                errorResponse = AppParser.getInstance().parseContactData(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return errorResponse;
    }

    /**
     * Posts only userDetails as the body and reads the reply with getRegisteredContactData; null
     * is returned when the request throws.
     */
    public ContactModel getRegisteredContacts(final String userDetails) {

        ContactModel contactModel = null;

        HttpClient httpclient = getNewHttpClient();

        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.get_registered_contacts);

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httpPost.addHeader("x-dei-app-token", AppUtils.pushNotificationID);
        }
        try {
            // The body is userDetails exactly as given and must already be form-encoded.
            StringEntity se = new StringEntity(userDetails);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            if (result != null)
                contactModel = AppParser.getInstance().getRegisteredContactData(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return contactModel;
    }

    /**
     * The only dcs_api call without a body or a push token header; it takes no arguments.
     */
    public GetCarriers getCarriers() {

        GetCarriers getCarriers = null;

        HttpClient httpclient = getNewHttpClient();

        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.get_carriers);

        HttpGet httpGet = new HttpGet(contactUrl.toString());
        setTimeouts(httpGet.getParams(), SOCKET_TIMEOUT);
        // The Content-Type header is sent even though this GET request has no body.
        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("Connection", "keep-alive");
        httpGet.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpGet.addHeader("x-dei-app-brand", "ViperConnect");
        httpGet.addHeader("x-dei-app-platform", "Android");
        httpGet.addHeader("x-dei-app-version", "1.0");
        httpGet.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        try {
            HttpResponse httpResponse = httpclient.execute(httpGet);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            if (result != null)
                getCarriers = AppParser.getInstance().getCarriersData(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return getCarriers;
    }

    /**
     * userID goes into the path rather than the body; for userID "a b" the URL ends in "/a+b",
     * because URLEncoder form-encodes spaces as "+".
     */
    public GetPhoneCarrier getPhoneCarriers(final String userID, final String userDetails) {

        GetPhoneCarrier getCarriers = null;

        HttpClient httpclient = getNewHttpClient();

        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.get_phonecarrier);
        contactUrl.append("/");
        contactUrl.append(URLEncoder.encode(userID));

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        // Unlike the other POST requests, this one declares a form Content-Type and sends no push
        // token header.
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        try {
            StringEntity se = new StringEntity(userDetails);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);

            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            if (result != null)
                getCarriers = AppParser.getInstance().getPhoneCarriersData(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return getCarriers;
    }

    /**
     * Matches ContactEmail in endpoint, headers and body, but its reply is read with the SubmitSMS
     * parser.
     */
    public ErrorResponse SubmitSMSNotification(final String jsonValue, final String userDetails) {

        ErrorResponse errorResponse = null;

        HttpClient httpclient = getNewHttpClient();

        // The contact_mail resource is shared with ContactEmail, so changing it affects both
        // methods.
        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.contact_mail);

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httpPost.addHeader("x-dei-app-token",AppUtils.pushNotificationID);
        }
        try {
            StringEntity se = new StringEntity(userDetails + "&Contacts=" + jsonValue);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            if (result != null)
                errorResponse = AppParser.getInstance().SubmitSMS(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return errorResponse;
    }

    /**
     * Posts the ids to delete together with userDetails; the reply is read with the same SubmitSMS
     * parser used for SMS submission.
     */
    public ErrorResponse deleteContacts(final String id, final String userDetails) {

        ErrorResponse errorResponse = null;

        HttpClient httpclient = getNewHttpClient();

        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.delete_contacts);

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httpPost.addHeader("x-dei-app-token",AppUtils.pushNotificationID);
        }
        try {
            // id is appended unencoded after "&ids=", so a list must already be in the form the
            // endpoint expects.
            StringEntity se = new StringEntity(userDetails + "&ids=" + id);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            if (result != null)
                errorResponse = AppParser.getInstance().SubmitSMS(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return errorResponse;
    }

    /**
     * Posts the same body shape as sendPanicCommand, userDetails then lon and lat, to the
     * all_clear endpoint.
     */
    public ErrorResponse allClear(final String userDetails, final double latitude, final double longitude) {

        ErrorResponse errorResponse = null;

        HttpClient httpclient = getNewHttpClient();

        StringBuilder contactUrl = buildUrl(R.string.dcs_api, R.string.all_clear);

        HttpPost httpPost = new HttpPost(contactUrl.toString());
        setTimeouts(httpPost.getParams(), SOCKET_TIMEOUT);
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.addHeader("x-dei-app-brand", "ViperConnect");
        httpPost.addHeader("x-dei-app-platform", "Android");
        httpPost.addHeader("x-dei-app-version", "1.0");
        httpPost.addHeader("x-dei-handset-id", AppConstant.ANDROID_ID);

        if(!TextUtils.isEmpty(AppUtils.pushNotificationID)){
            httpPost.addHeader("x-dei-app-token",AppUtils.pushNotificationID);
        }
        try {
            // For userDetails "a=1", longitude -1.5 and latitude 2.0, the body is
            // "a=1&lon=-1.5&lat=2.0".
            StringEntity se = new StringEntity(userDetails + "&lon=" + longitude + "&lat=" + latitude);

            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            String result = retrieveInputStream(httpResponse.getEntity().getContent());

            // The reply is read with SubmitSMS rather than the panic parser, so it produces a
            // plain ErrorResponse.
            if (result != null)
                errorResponse = AppParser.getInstance().SubmitSMS(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return errorResponse;
    }

}
