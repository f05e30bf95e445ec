package com.library.directed.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.AppConstants;
import com.library.directed.android.constants.Databaseconstants;
import com.library.directed.android.dtc.modelclass.Response;
import com.library.directed.android.homealarm.HomeControls;
import com.library.directed.android.modelclass.AssetHistory;
import com.library.directed.android.modelclass.CarInfoData;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.modelclass.ErrorResponse;
import com.library.directed.android.modelclass.GetAvailableActions;
import com.library.directed.android.modelclass.GetScheduleResponse;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MessageText;
import com.library.directed.android.modelclass.Messages;
import com.library.directed.android.modelclass.PlanPurchase;
import com.library.directed.android.modelclass.PollCommand;
import com.library.directed.android.modelclass.ResponseSummary;
import com.library.directed.android.modelclass.Schedule;
import com.library.directed.android.track.TrackDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * This class provides methods to interact with the servers and returns
 * the resulting object to callers
 */
public class ServerCommunication {
	public static final String ALARM_COM = "https://www.alarm.com/MobileServlet/SubmitRequest.aspx";
	/**
	 * Cookie Array holding the cookies of the cookie store, reused in later
	 * requests
	 */
	public static Cookie[] cookiesArray;
	/** this is the object of async task used for registering device token **/
	private getInputStream inputStream;
	/** the singleton object of serverCommunication is declared here **/
	private static ServerCommunication serverCommunication = null;
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int GET = 1;
	private static final int POST = 2;
	/** Haiku value sent with the home control requests **/
	private static final String sHaiku = "YOUR_HAIKU_KEY";
	protected static Object smartScheduleLogin;
	private String mErrorMessage = null;
	private String error_response = null;
	/** brand name sent to the servers **/
	String app_brand = ViperApplication.sAppContext.getString(R.string.app_brand);

	/**
	 * This private constructor is used when the serverCommunication class is
	 * instantiated without a Context object
	 */
	private ServerCommunication() {
	}

	/***
	 * Private constructor to make the object of this class singleton
	 * 
	 * @param gContext
	 *            , is the context of the activity in which this call is being
	 *            made
	 */
	private ServerCommunication(Context gContext) {

	}

	/***
	 * If callers want to create the serverCommunication object without a
	 * context object use this method for obtaining the object to this class
	 * 
	 * @return , the object of this singleton class
	 */
	public static ServerCommunication getInstance() {
		if (serverCommunication != null) {
			return serverCommunication;
		} 
			AppUtils.writeLog("Result in server communication w/o context: "
					+ "(cookiesArray != null)" + (cookiesArray != null));
			serverCommunication = new ServerCommunication();
			return serverCommunication;
		}
	

	/***
	 * If callers want to create the serverCommunication object with a context
	 * object use this method for obtaining the object to this class
	 * 
	 * @return , the object of this singleton class
	 */
	public static ServerCommunication getInstance(Context gContext) {
			
		if (serverCommunication != null) {
			return serverCommunication;
		} 
			
			AppUtils.writeLog("Result in server communication with context: "
					+ "(cookiesArray != null)" + (cookiesArray != null));
			serverCommunication = new ServerCommunication(gContext);
			return serverCommunication;
	
	}
		
	public static void destroyServerCommnuication() {
		serverCommunication = null;
	}

	public String savingDateFormat() {
		return ("dd/MMM/yy - hh:mm:ss a");
	}

	/**
	 * This method is used to check whether a valid session is present
	 * 
	 * @return , true when a valid session is present or else false
	 */
	public static boolean isActive() {
		return !TextUtils.isEmpty(HomeTab.sessionid);
	}

	/**
	 * This method is used by login flow to contact the servers for
	 * session credentials for the userName and password and returns the
	 * resulting object
	 * 
	 * @param userName
	 *            , username entered by the user
	 * @param password
	 *            , password entered by the user
	 * @return , the session id if login is successful or an error code in case
	 *         of failure
	 */
	public Object login(String userName, String password) {

		Object sessionId = -1;
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.loginUrl);
		AppUtils.getAppUtilsObject().setCDAS_SESS_ID(null);
		if (!TextUtils.isEmpty(Url)) {
			Url.append(URLEncoder.encode(userName));
			Url.append("/");
			password = URLEncoder.encode(password);
			Url.append(password);
			try {
				sessionId = parseLoginData(Url.toString());
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				sessionId = 31;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return sessionId;
	}

	/**
	 * This method is used by login flow to contact the cDAS servers for
	 * session credentials for the userName and password and returns the
	 * resulting object
	 * 
	 * @param userName
	 *            , username entered by the user
	 * @param password
	 *            , password entered by the user
	 * @return , the response of the login call
	 */
	public ErrorResponse smartScheduleLogin(String userName, String password) {
		ErrorResponse cdasResponse = null;
		StringBuilder cDASUrl = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASloginUrl);
		AppUtils.writeLog("####cDAS URL " + cDASUrl);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("username", userName));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		AppUtils.writeLog("Name value pairs" + nameValuePairs.isEmpty());
		try {
			cdasResponse = new ErrorResponse();
			if (nameValuePairs != null && cDASUrl != null)
				cdasResponse = cDASlogin(cDASUrl.toString(), userName, password);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			cdasResponse.code = 31;

		}
		return cdasResponse;
	}

	/**
	 * This method is used for getting the session credentials from the cDAS
	 * server
	 * 
	 * @param cDASUrl
	 *            , URL for Getting the Session ID
	 * @param userName
	 *            , username for Session ID
	 * @param password
	 *            , password for Session ID
	 * @return , the response of the login call
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	private ErrorResponse cDASlogin(String cDASUrl, String userName, String password)
			throws ClientProtocolException, IOException, SAXException {
		ErrorResponse cdasResponse = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;
		HttpPost httpPost = new HttpPost(cDASUrl);
		setTimeouts(httpPost.getParams(), 60000);
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.addHeader("x-dei-app-brand", app_brand);
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("x-dei-app-version", "3.2");
		httpPost.addHeader("x-dei-app-platform", "android");
		httpPost.addHeader("Accept-Encoding", "gzip, deflate");
		
		httpPost.addHeader("x-dei-handset-id",AppConstants.ANDROID_ID);
		
		if (!TextUtils.isEmpty(AppUtils.getAppUtilsObject().pushNotificationID))
			httpPost.addHeader("x-dei-app-token", AppUtils.pushNotificationID);

		String stringentity = "username="
				+ URLEncoder.encode(String.valueOf(userName), "UTF-8")
				+ "&password="
				+ URLEncoder.encode(String.valueOf(password), "UTF-8");
		StringEntity entity = new StringEntity(stringentity);
		httpPost.setEntity(entity);
		try {

			HttpResponse response = httpclient.execute(httpPost);

			resultString = retrieveInputStream(response.getEntity()
					.getContent());
			
			if (resultString.startsWith("{") && resultString.endsWith("}")) {
				JSONObject loginObject = new JSONObject(resultString);
				cdasResponse = new ErrorResponse();
				// Status Object
				JSONObject statusObject = loginObject.getJSONObject("Status");
				cdasResponse.code = statusObject.getInt("Code");
				if (cdasResponse.code == 0) {
					// Session Object
					JSONObject sessionObject = loginObject
							.getJSONObject("Session");
					AppUtils.getAppUtilsObject().setCDAS_AUTH_KEY(
							sessionObject.getString("x-dei-auth-key"));
					AppUtils.getAppUtilsObject().setCDAS_SESS_ID(
							sessionObject.getString("x-dei-sess-id"));
					AppUtils.getAppUtilsObject().setCDAS_SECURITY_CODE(
							sessionObject.getString("x-dei-sec-code"));
					int notificationCount = loginObject
							.getInt("NotificationCount");
					if (notificationCount > 0) {
						ErrorResponse messageResponse = getNewMessage();
						if (messageResponse != null)
							cdasResponse = messageResponse;
					}

				} else

				{
					return cdasResponse;
				}
				cdasResponse.updateFlag = loginObject.getInt("UpdateFlag");
				cdasResponse.newActivationFlag = loginObject
						.getInt("NewActivationFlag");
				cdasResponse.webportalurl = loginObject
						.getString("WebPortalUrl");
			} else {
				// Non JSON responses are parsed as XML, credentials come in the headers
				cdasResponse = new ErrorResponse();
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("Result of CDAS call" + resultString);
				if (MyHandler.cdasresponse.code == 0) {
					for (Header header : response.getAllHeaders()) {
						if (header.getName().equals("x-dei-auth-key")) {
							AppUtils.getAppUtilsObject().setCDAS_AUTH_KEY(header.getValue());
						}
						if (header.getName().equals("x-dei-sess-id")) {
							AppUtils.getAppUtilsObject().setCDAS_SESS_ID(header.getValue());
						}
						if (header.getName().equals("x-dei-sec-code")) {
							AppUtils.getAppUtilsObject().setCDAS_SECURITY_CODE(header.getValue());
						}
					}
					AppUtils.writeLog("LOGIN SUCCESS RESP-->");
				} else {
					AppUtils.writeLog("MyHandler.cdasresponse "
							+ MyHandler.cdasresponse.code
							+ MyHandler.cdasresponse.description);
					cdasResponse.code = MyHandler.cdasresponse.code;
					cdasResponse.description = MyHandler.cdasresponse.description;
					AppUtils.writeLog("LOGIN FAILURE RESP-->" + cdasResponse.code);
				}
			}
		} catch (NumberFormatException e) {

			e.printStackTrace();

		} catch (JSONException e) {

			/***
			 * This Exception occurs when invalid data in JSON is received from
			 * the server
			 */
			e.printStackTrace();
			error_response = resultString;
			if (cdasResponse == null) {
				cdasResponse = new ErrorResponse();
			}
			cdasResponse.code = 31;
		}catch (SAXException e) {

				error_response = resultString;
				cdasResponse.code = 31;
		} catch (IOException e) {
			if (e instanceof ConnectTimeoutException) {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;
				e.printStackTrace();
			}

			else if (e instanceof SocketTimeoutException) {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;

				e.printStackTrace();

			} else if (e instanceof HttpHostConnectException) {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;

				e.printStackTrace();

			} else if (e instanceof UnknownHostException) {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;

				e.printStackTrace();
			} else if (e instanceof SSLPeerUnverifiedException) {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;
				e.printStackTrace();
			} else {
				cdasResponse = new ErrorResponse();
				AppUtils.writeLog("Inside SOCket timeout-cDAS login");
				resultString = "<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><Status><Code>51</Code><Description>SocketTimeout</Description></Status></Response>";
				Xml.parse(resultString, new MyHandler());
				AppUtils.writeLog("MyHandler.cdasresponse "
						+ MyHandler.cdasresponse.code
						+ MyHandler.cdasresponse.description);
				cdasResponse.code = MyHandler.cdasresponse.code;
				cdasResponse.description = MyHandler.cdasresponse.description;
				e.printStackTrace();

			}

		}
		return cdasResponse;

	}

	/**
	 * This method contacts the server for new messages and stores them in the
	 * shared preferences
	 *
	 * @return , the status of the call
	 */
	private ErrorResponse getNewMessage() {

		ErrorResponse responseCod = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();

		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.getNewMessageUrl);
		HttpGet hGet;
		hGet = new HttpGet(builder.toString());
		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("Connection", "Keep-alive");

		hGet.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hGet.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hGet.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		try {
			HttpResponse response = httpclient.execute(hGet);
			String text = retrieveInputStream(response.getEntity().getContent());

			JSONObject getNew;
			getNew = new JSONObject(text);
			// Status Object
			responseCod = new ErrorResponse();

			JSONObject statusObject = getNew.getJSONObject("Status");
			responseCod.code = statusObject.getInt("Code");

			if (responseCod.code == 0) {

				JSONArray msgArray = getNew.getJSONArray("Messages");
				// store in shared preference
				SharedPreferences sp = ViperApplication.sAppContext.getSharedPreferences("message_List", 0);
				SharedPreferences.Editor edit = sp.edit();
				if (msgArray != null) {
					edit.putString("message", msgArray.toString());
				} else {
					edit.putString("message", null);
				}
				edit.commit();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseCod;

	}

	/**
	 * This method is used to update the latitude and longitude on
	 * the server
	 * 
	 * @param loc
	 *            , having the details of the location of the user's mobile
	 * @return , the response code for device command
	 */
	public ErrorResponse updateLocation(Location loc) {
		ErrorResponse errorResponse = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;

		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASupdateLocationUrl);

		HttpPost hPost = new HttpPost(builder.toString());

		setTimeouts(hPost.getParams(), 60000);

		hPost.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		hPost.addHeader("Accept-Encoding", "gzip, deflate");
		hPost.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		hPost.addHeader("Content-Type", "application/json; charset=UTF-8");

		hPost.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hPost.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hPost.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		try {
			JSONObject jObject = new JSONObject();
			jObject.put("latitude", loc.getLatitude());
			jObject.put("longitude", loc.getLongitude());
			jObject.put("timezone", AppUtils.getCurrentTimeZone());

			AppUtils.writeLog(jObject.toString());

			StringEntity se = new StringEntity(jObject.toString());
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			se.setContentEncoding("UTF-8");
			hPost.setEntity(se);

			try{
				HttpResponse response = httpclient.execute(hPost);
				resultString = retrieveInputStream(response.getEntity().getContent());
			}catch(SocketTimeoutException ste)
			{
				AppUtils.writeLog("Inside Socket Time out-Update Location");
				resultString = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
				ste.printStackTrace();
				JSONObject respJsonObject = new JSONObject(resultString);

				errorResponse = new ErrorResponse();
				AppUtils.writeLog("Set Schedule Response " + resultString);
				JSONObject statusObject = respJsonObject.getJSONObject("Status");
				errorResponse.code = Integer.parseInt(statusObject.getString("Code"));
				errorResponse.description = statusObject
						.getString("Description");
				AppUtils.writeLog("respJsonObject.getInt(\"code\") "+errorResponse.code);
				return errorResponse;
			}

			AppUtils.writeLog("Update Location Response " + resultString);
			JSONObject respJsonObject = new JSONObject(resultString);

			errorResponse = new ErrorResponse();
			AppUtils.writeLog("Set Schedule Response " + resultString);
			JSONObject statusObject = respJsonObject.getJSONObject("Status");
			errorResponse.code = Integer.parseInt(statusObject.getString("Code"));
			errorResponse.description = statusObject
					.getString("Description");
			AppUtils.writeLog("respJsonObject.getInt(\"code\") "+errorResponse.code);


		} catch (JSONException e) {
			/***
			 * This Exception occurs when invalid data in JSON is received from
			 * the server
			 */
			error_response = resultString;
			if (errorResponse == null) {
				errorResponse = new ErrorResponse();
			}
			errorResponse.code = 31;
		}

		catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return errorResponse;

	}

	/**
	 * This method is used to send the setSchedule command to the cDAS
	 * server
	 * 
	 * @param json
	 *            , used to set the schedule
	 * @return , the response code for device command
	 */
	public ErrorResponse setSchedule(String json) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASsetScheduleUrl);
		HttpPost hPost = new HttpPost(builder.toString());
		setTimeouts(hPost.getParams(), 60000);

		hPost.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		hPost.addHeader("Accept-Encoding", "gzip, deflate");
		hPost.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		hPost.addHeader("Content-Type", "application/json; charset=UTF-8");
		hPost.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hPost.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hPost.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		StringEntity se;
		try {
			se = new StringEntity(json);
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			se.setContentEncoding("UTF-8");
			hPost.setEntity(se);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String resultString1;

		ErrorResponse errorResponse = new ErrorResponse();

		try {
			HttpResponse response = httpclient.execute(hPost);
			resultString1 = retrieveInputStream(response.getEntity()
					.getContent());
			try {
				JSONObject respJsonObject = new JSONObject(resultString1);
				AppUtils.writeLog("Set Schedule Response " + resultString1);
				JSONObject statusObject = respJsonObject
						.getJSONObject("Status");
				errorResponse.code = Integer.parseInt(statusObject
						.getString("Code"));
				AppUtils.writeLog("respJsonObject.getInt(\"code\") "+errorResponse.code);
				errorResponse.description = statusObject
						.getString("Description");

			} catch (JSONException e) {
				/***
				 * This Exception occurs when invalid data in JSON is received
				 * from the server
				 */
				error_response = resultString1;
				errorResponse.code = 31;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			String resultString = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
			e.printStackTrace();

			try {

				errorResponse = new ErrorResponse();
				JSONObject respJsonObject = new JSONObject(resultString);
				AppUtils.writeLog("Set Schedule Response " + resultString);
				JSONObject statusObject = respJsonObject
						.getJSONObject("Status");
				errorResponse.code = Integer.parseInt(statusObject
						.getString("Code"));
				AppUtils.writeLog("respJsonObject.getInt(\"code\") "+errorResponse.code);
				errorResponse.description = statusObject
						.getString("Description");

			} catch (JSONException ex) {
				error_response = resultString;
				errorResponse.code = 31;
			}

		}

		return errorResponse;

	}

	/**
	 * This method is used to send the getschedule command to the cDAS server
	 * 
	 * @param asset_id
	 *            , used to get the schedule for specific device using asset_id
	 * @return , the response of the server
	 */
	public String getSchedule(String asset_id) throws ClientProtocolException,
			IOException {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;

		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASgetScheduleUrl);
		AppUtils.writeLog(builder.toString() + "/" + asset_id);
		HttpGet hGet = new HttpGet(builder.toString() + "/" + asset_id);
		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("Accept-Encoding", "gzip, deflate");
		hGet.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		hGet.addHeader("Content-Type", "application/json; charset=UTF-8");
		hGet.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hGet.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hGet.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		try {

			HttpResponse response = httpclient.execute(hGet);
			resultString = retrieveInputStream(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			resultString = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
			AppUtils.writeLog("Inside Socket Time out-Get Schedule");

			e.printStackTrace();
			return resultString;
		}
		AppUtils.writeLog("->GETSCHEDULE_RESULT->"
				+ resultString);

		return resultString;

	}

	/**
	 * This method is used to fetch the DTC history from the cDAS server
	 * 
	 * @param asset_id
	 *            , used to get the history for specific device using asset_id
	 * @return , the response of the server
	 */
	public String getDTCHistory(String asset_id) throws ClientProtocolException,
			IOException {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;

		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASgetDTCHistoryUrl);
		HttpGet hGet = new HttpGet(builder.toString() + "/" + asset_id);
		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hGet.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hGet.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		try {
	
			HttpResponse response = httpclient.execute(hGet);
			resultString = retrieveInputStream(response.getEntity().getContent());
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			resultString = "{\"Status\":{\"Code\":51,\"Description\":\"SocketTimeout\"}}";
			AppUtils.writeLog("Inside Socket Time out-GET DTC HISTORY");
			return resultString;
		}
		AppUtils.writeLog("->GETDTCHISTORY_RESULT->"
				+ resultString);

		return resultString;

	}

	/**
	 * This method is used to send the getCurrentDTCCode command to the cDAS server
	 * 
	 * @param asset_id
	 *            , used to get the code for specific device using asset_id
	 * @return , the response code for device command
	 */
	public ErrorResponse getCurrentDTCCode(String asset_id) throws ClientProtocolException,
			IOException {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;

		StringBuilder builder = buildUrl(R.string.cDASbaseUrl,
				R.string.cDASgetCurrentDTCCodeUrl);
		AppUtils.writeLog(builder.toString() + "/" + asset_id);

		ErrorResponse errorResponse = null;
		HttpGet hGet = new HttpGet(builder.toString() + "/" + asset_id);

		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("Accept-Encoding", "gzip, deflate");
		hGet.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		hGet.addHeader("Connection", "Keep-alive");
		hGet.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hGet.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());
		hGet.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
				.getCDAS_SECURITY_CODE());

		try {
			HttpResponse response = httpclient.execute(hGet);
			resultString = retrieveInputStream(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			resultString = "{\"Code\":51,\"Description\":\"SocketTimeout\"}";
			AppUtils.writeLog("Inside socket Timeout--GETCURRENT DTC CODE");
			e.printStackTrace();

		}
		AppUtils.writeLog("->GETCURRENTDTCCODE_RESUL  T->"
				+ resultString);
		try{
			JSONObject respJsonObject = new JSONObject(resultString);
			AppUtils.writeLog("Set current dtc code "
					+ resultString);
			errorResponse = new ErrorResponse();
			int respCode = Integer.parseInt(respJsonObject.getString("Code"));
			String respDesc = respJsonObject
					.getString("Description");
			AppUtils.writeLog("respJsonObject.getInt(\"code\") "+respCode);
			AppUtils.writeLog("Description"+respDesc);
			errorResponse.code = respCode;
			errorResponse.description=respDesc;
		} catch (JSONException e) {
			error_response = resultString;
			if (errorResponse == null) {
				errorResponse = new ErrorResponse();
			}
			errorResponse.code = 31;
		}

		return errorResponse;

	}

	/***
	 * This method is used to parse the authentication credentials and session
	 * data returned by the server
	 * 
	 * @param Url
	 *            , is the url to be accessed for the login credentials
	 * @return , session id if the login is successful or an error code in case
	 *         of failure
	 * @throws JSONException , in case if error response is not a valid JSON Object
	 * @throws ClientProtocolException , in case of invalid  HTTP protocols while communicating with the servers
	 * @throws IOException , in case IO exceptions occur when communicating with the servers
	 * @throws IllegalArgumentException , in case of a invalid argument
	 */
	private Object parseLoginData(String Url) throws JSONException,
			ClientProtocolException, IOException, IllegalArgumentException {
		String responseString = getInputStreamWithoutCookie(Url);
		String sessionId = null;
		if (!TextUtils.isEmpty(responseString)) {
			error_response = responseString;
			JSONObject standardResponseObject = new JSONObject(responseString)
					.getJSONObject("Return");
			AppParser parserObject = AppParser.getInstance();
			ResponseSummary responseSummaryObject = parserObject
					.parseStandardCalampSummary(responseString);
			if (responseSummaryObject.mStatusCode != 0) {
				return responseSummaryObject.mStatusCode;
			}

			sessionId = standardResponseObject.getJSONObject("Results")
					.getString("SessionID");
		}

		return sessionId;
	}

	/***
	 * This method appends the session id to the URL and returns the string
	 * buffer to the caller
	 * 
	 * @param Url
	 *            , the string buffer to which the session id needs to be
	 *            appended
	 * @return , the string buffer to which session id has been appended
	 */
	private StringBuilder appendSessionId(StringBuilder Url) {
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			Url.append("?sessid=");
			Url.append(HomeTab.sessionid);
		}
		AppUtils.writeLog("Url for advanced search call" + Url);
		return Url;

	}

	/***
	 * This method fetches the alerts of the given asset from the servers,
	 * saves them and deactivates the first alert which needs it
	 *
	 * @return , the list of alerts or a status code
	 */
	public Object getAlerts(String assetId, Context context)
			throws ClientProtocolException, IllegalArgumentException,
			IOException, IllegalStateException {
		ArrayList<LocateHistoryData> alertsList = null;
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.getAlertsUrl);
		if (!TextUtils.isEmpty(Url)) {
			try {

				buildAlertsUrl(Url, assetId, false);

				Object response = parseGetAlertsResponse(Url.toString());
				if (response instanceof ArrayList<?>) {
					alertsList = (ArrayList<LocateHistoryData>) response;
				} else {
					return response;
				}
			} catch (ParseException e) {
				return 31;
			} catch (JSONException e) {
				return 31;
			}

			AppUtils.writeLog("Alerts from getAlerts" + alertsList);
			if (alertsList == null || alertsList.isEmpty()) {
				return alertsList;
			} else {
				TrackDatabase trackDb = TrackDatabase.getInstance(context);
				int alertType = -1;
				trackDb.saveAlerts(alertsList);

				for (LocateHistoryData locHistory : alertsList) {
					if (locHistory.eventCode == 51) {
						alertType = 0;

					} else if (locHistory.eventCode == 84) {
						alertType = 3;
					} else if (locHistory.eventCode == 92) {
						alertType = 1;
					} else if (locHistory.eventCode == 93) {
						alertType = 2;
					}

					if (alertType == 0 || alertType == 3 || alertType == 1
							|| alertType == 2) {
						int deActivationResp = deactivationAlert(locHistory, alertType);
						return deActivationResp != alertType ? deActivationResp : alertsList;
					}

				}

			}

		}

		return alertsList;
	}

	/***
	 * This method is used to parse the Response to the getAlerts call
	 * from the server
	 *
	 * @param Url
	 *            , is the URL of the getAlerts call
	 * @return , the list of alerts <ArrayList> or a status code
	 */
	private Object parseGetAlertsResponse(String Url)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		ArrayList<LocateHistoryData> alertsList = null;
		if (HomeTab.sessionid != null)
			Url = Url + "?sessid=" + HomeTab.sessionid;

		// Server Communication call
		String responseString = postInputStream(Url, 3, null, null);
		error_response = responseString;
		if (!TextUtils.isEmpty(responseString)) {
			AppUtils.writeLog("Alerts from parseGetAlertResponse"
					+ !TextUtils.isEmpty(responseString));
			// Parsing the return Status

			AppParser parserObject = AppParser.getInstance();
			ResponseSummary standardResponseObject = parserObject
					.parseStandardCalampSummary(responseString);
			if (standardResponseObject.mStatusCode != 0)
				return standardResponseObject.mStatusCode;

			AppUtils.writeLog("Alerts from parseGetAlertResponse 1"
					+ (standardResponseObject.mStatusCode == 0));
			// Storing into History array
			JSONArray alerts = new JSONObject(responseString)
					.getJSONObject("Return").getJSONObject("Results")
					.getJSONArray("History");
			alertsList = new ArrayList<LocateHistoryData>();
			int size = alerts.length();
			LocateHistoryData locHistory;
			AppUtils.writeLog("History size in alerts" + size);

			/*
			 * Saves the last alerts Call time to be sent in the next
			 * getAlert Call only if the size of the response is valid
			 */
			if (size > 0

					&& AppUtils.getAppUtilsObject().saveLastAlertsCallTime(
							AppUtils.getStartDate(false))) {
				AppUtils.writeLog("Alerts from parseGetAlertResponse 2"
						+ size);

				for (int index = 0; index < size; index++) {
					JSONObject historyObj = alerts.getJSONObject(index);

					locHistory = new LocateHistoryData();

					locHistory.eventCode = AppUtils
							.getAppUtilsObject().converToInt(
									historyObj.getString("EventCode"));

					switch (locHistory.eventCode) {

					case 51:
					case 60:
					case 84:
					case 92:
					case 93:
					case 200:
					case 201:
					case 202:
					case 203:
					case 204:
					case 205:

						locHistory = parseAction(locHistory, historyObj,
								false);
						AppUtils.writeLog("Alerts from parseGetAlertResponse 3"
								+ locHistory);
						if (locHistory.eventCode == 51) {
							locHistory.description = getSpeedValue(locHistory.assetId);
						}
						alertsList.add(locHistory);
						AppUtils.writeLog("Alerts from parseGetAlertResponse123"
								+ alertsList);

					}
				}
			}
		}

		return alertsList;
	}

	/***
	 * This method is used to get the speed alert value related value for
	 * fetching details from the servers at the time of parsing the
	 * historyReponse
	 * 
	 * @param assetId
	 *            is the asset id corresponding to which speed unit has to be
	 *            fetched
	 * @return is the formatted string with speed and units which will be
	 *         displayed in the alerts view description
	 */
	private String getSpeedValue(String assetId) {
		/**
		 * this String will store the value of speed alert and the units
		 * fetched from the Track Database
		 */
		String speedValue = "N/A";
		if (ViperApplication.sAppContext != null) {
			TrackDatabase trackDb = TrackDatabase
					.getInstance(ViperApplication.sAppContext);
			String speedUnits = null;
			try {
				speedUnits = trackDb.getSpeedAndUnits(assetId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(speedUnits)) {
				speedValue = speedUnits;
			}

		}
		return String
				.format(ViperApplication.sAppContext
						.getString(R.string.event_code_51), speedValue);

	}

	/***
	 * Method to deactivate the given Alert corresponding to the type passed to
	 * this method for the given asset id
	 *
	 * @param locHistory
	 *            , is the location alert which has to be deactivated
	 * @param type
	 *            , is the alert type which has to be deactivated
	 * 
	 * @return , the alert type or the status code of a failed server call
	 */
	public int deactivationAlert(LocateHistoryData locHistory, int type) {

		try {

			TrackDatabase trackDb = TrackDatabase
					.getInstance(ViperApplication.sAppContext);
			String timestamp = trackDb.getTimeOfFix(locHistory.assetId,
					"timestamp", type);
			AppUtils appUtils = AppUtils.getAppUtilsObject();
			if (appUtils.compareTwoDates(locHistory.date, timestamp)) {

				ResponseSummary responseSummaryAlert = new ResponseSummary();
				ServerCommunication serverCommunication = ServerCommunication
						.getInstance(ViperApplication.sAppContext);
				responseSummaryAlert = serverCommunication.deleteTrackAlerts(
						type, locHistory.assetId);
				if (responseSummaryAlert.mStatusCode != 0) {
					type = responseSummaryAlert.mStatusCode;
				} else {
					if ((responseSummaryAlert.mStatusCode == 0
							|| responseSummaryAlert.mStatusCode == -1)
							&& ViperApplication.sAppContext != null) {
						TrackDatabase dataBase = TrackDatabase
								.getInstance(ViperApplication.sAppContext);
						String deviceId = dataBase.getDeviceId(locHistory.assetId);
						if (!TextUtils.isEmpty(deviceId)) {
							switch (type) {

							case 0:
								responseSummaryAlert = serverCommunication
										.setSpeedAlert(
												"200mph",
												deviceId);

								break;
							case 1:
								responseSummaryAlert = getInstance(
										ViperApplication.sAppContext)
										.setLockdownAlert(
												1,
												deviceId);
								break;
							case 2:
								String geoPoint = trackDb.getTimeOfFix(
										locHistory.assetId, "geoPoint", type);
								if (!TextUtils.isEmpty(geoPoint))
									responseSummaryAlert = serverCommunication
											.deactivateGeoZone(true, geoPoint,
													deviceId);
								break;
							case 3:
								String geoPoint1 = trackDb.getTimeOfFix(
										locHistory.assetId, "geoPoint", type);
								if (!TextUtils.isEmpty(geoPoint1))
									responseSummaryAlert = serverCommunication
											.deactivateGeoZone(false, geoPoint1,
													deviceId);
								break;
							}
						}
					}
					if (responseSummaryAlert.mStatusCode == 0) {
						if (!TextUtils.isEmpty(locHistory.assetId))
							try {
								trackDb.updateAlertAfterDeactivation(0,
										locHistory.assetId, type);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
					} else {
						type = responseSummaryAlert.mStatusCode;
					}
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			type = 31;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return type;

	}

	/***
	 * This method is used to fetch details of the given asset Id in the
	 * readAsset call response from the servers
	 *
	 * @param assetId
	 *            of Car whose details are fetched
	 * @return , the car info of the asset
	 */
	public CarInfoData readAsset(String assetId)
			throws ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.readAsset);
		Url.append(assetId);
		Url.append("/");
		Url = appendSessionId(Url);

		CarInfoData carInfoResult;
		try {
			carInfoResult = getCarInfo(Url.toString());
		} catch (JSONException e) {
			carInfoResult = new CarInfoData();
			carInfoResult.errorCode = 31;
			e.printStackTrace();
		}

		return carInfoResult;
	}

	/***
	 * This method is used to fetch device details provided by the server to the
	 * device and parse it and fill the corresponding fields of DataModel in a
	 * CarInfoData object
	 *
	 * @param Url
	 *            in which the query is to be run and fetch devices from then
	 *            servers
	 * @return , device info object with latest carinfo like vin,esn etc
	 * @throws ClientProtocolException , in case of server communication issues in HTTP protocols
	 * @throws IOException , IOException, in case of IO Exception in communication supports
	 * @throws JSONException , in case of an invalid  JSONException object while parsing
	 */
	private CarInfoData getCarInfo(String Url) throws ClientProtocolException,
			IOException, JSONException {
		CarInfoData dataObject = new CarInfoData();

		String responseString = getInputStreamWithCookie(Url,
				0);
		if (TextUtils.isEmpty(responseString)) {
			throw new IOException();
		}
		AppUtils.writeLog(responseString);
		error_response = responseString;
		JSONObject standardResponseObject = new JSONObject(responseString)
				.getJSONObject("Return").getJSONObject("Results");

		AppParser parserObject = AppParser.getInstance();
		ResponseSummary responseSummaryObject = parserObject
				.parseStandardCalampSummary(responseString);
		if (responseSummaryObject.mStatusCode == 0) {

			if (standardResponseObject.isNull("Field5"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field5"));
			if (standardResponseObject.isNull("Field6"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field6"));
			if (standardResponseObject.isNull("Field4"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field4"));
			if (standardResponseObject.isNull("Field1"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field1"));
			if (standardResponseObject.isNull("Field8"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field8"));
			if (standardResponseObject.isNull("Field9"))
				dataObject.carInfoData.add("");
			else
				dataObject.carInfoData.add(standardResponseObject
						.getString("Field9"));

		} else {
			dataObject.errorCode = responseSummaryObject.mStatusCode;
		}

		return dataObject;
	}

	/***
	 * Method to fetch the entire list of devices from the server..This method
	 * will contact the server and return details of all the devices
	 * 
	 * @return , the list of devices or a status code
	 */
	public Object getDeviceList() throws ClientProtocolException,
			IllegalArgumentException, IOException {

		ArrayList<Cars> responseObject = null;
		StringBuilder buff = buildUrl(R.string.baseUrl,
				R.string.deviceListUrl);
		if (!TextUtils.isEmpty(buff))
			buff = appendSessionId(buff);
		else
			return responseObject;
		/***
		 * Parse User List data
		 */

		try {
			Object deviceListResponse = parseDeviceListData(buff.toString());
			if (deviceListResponse instanceof Integer) {
				return deviceListResponse;
			} else {
				responseObject = (ArrayList<Cars>) deviceListResponse;
			}
		} catch (JSONException e) {
			return 31;
		}
		return responseObject;

	}

	/***
	 * Method to fetch the airtime Plan from the server..This Method contacts
	 * server and returns the airPlan 
	 * 
	 * @param deviceId
	 *            of the car whose airPlan has to be fetched
	 * @return , the plan name, a status code or null
	 */
	public Object getAirTimePlan(String deviceId)
			throws ClientProtocolException, IOException {
		StringBuilder builder = buildUrl(R.string.baseUrl,
				R.string.airTimePlans);
		if (!TextUtils.isEmpty(builder)) {
			builder.append(deviceId);
			String response = getInputStreamWithCookie(
					appendSessionId(builder).toString(),
					0);
			try {
				AppParser parserObject = AppParser.getInstance();
				ResponseSummary summaryObject = parserObject
						.parseStandardCalampSummary(response);
				if (summaryObject.mStatusCode == 0) {
					JSONObject responseObject = new JSONObject(response)
							.getJSONObject("Return");
					if (responseObject.has("Results")) {
						String planName = responseObject.getJSONObject(
								"Results").getString(
								"PlanName");
						if (!TextUtils.isEmpty(planName))
							return planName;
					}
				}

			} catch (JSONException e) {
				error_response = response;
				return 31;
			}
		}
		return null;
	}

	/***
	 * This method is used to fetch the Device List for the user and parse it
	 * and fill the corresponding fields of DataModel
	 * 
	 * @param Url
	 *            , is the URL in which the device details have to be fetched
	 * @return , the list of cars corresponding to the set of devices added by
	 *         the user
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	private Object parseDeviceListData(String Url)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		String responseString;
		AppUtils.writeLog("Inside parse Device List data");

		responseString = getInputStreamWithCookie(Url,
				0);
		/**
		 * This is used to return the model data which is bundled together
		 */
		ArrayList<Cars> dbmLocal = null;

		if (responseString != null) {
			error_response = responseString;
			AppUtils.writeLog("data is dghsjdh" + responseString);

			dbmLocal = new ArrayList<Cars>();
			AppUtils.writeLog("advanced search response :" + responseString);

			JSONObject standardResponseObject = new JSONObject(responseString)
					.getJSONObject("Return");

			AppParser parserObject = AppParser.getInstance();
			ResponseSummary responseSummaryObject = parserObject
					.parseStandardCalampSummary(responseString);

			if (responseSummaryObject.mStatusCode == 0) {
				JSONArray carList = standardResponseObject.getJSONObject(
						"Results").getJSONArray("Devices");

				int count = 0;
				int size = carList.length();
				JSONObject carListObject;
				Cars dbm;
				while (count < size) {

					/** Get the respect car Details */
					dbm = new Cars();
					carListObject = carList.getJSONObject(count);
					dbm.airId = carListObject.getString("AirId");
					dbm.assetId = carListObject.getString("Id");
					dbm.carName = carListObject.getString("Name");
					dbm.deviceId = carListObject.getString("DeviceId");
					dbm.interfaceType = carListObject.getString("InterfaceType");
					if (TextUtils.isEmpty(dbm.interfaceType)
							|| dbm.interfaceType.equals("null"))
						dbm.interfaceType = "-1";

					dbm.field8 = carListObject.getString("Field8");
					dbm.flag = "false";
					if (carListObject.has("Status")) {
						dbm.advancedSearchstatus = carListObject
								.getString("Status");
					}

					if (carListObject
							.has("CustomerDeviceCapabilities")) {
						dbm.customerdevicecapabilities = carListObject
								.getString("CustomerDeviceCapabilities");
						// hex capabilities are converted to a 24 digit binary string
						if (!TextUtils.isEmpty(dbm.customerdevicecapabilities)
								&& !dbm.customerdevicecapabilities
										.equals("null")
								&& AppUtils
										.isHex(dbm.customerdevicecapabilities)) {
							dbm.customerdevicecapabilities = String
									.format("%24s",
											Integer
													.toBinaryString((Integer
															.parseInt(dbm.customerdevicecapabilities,
																	16))))
									.replaceAll(" ", "0");
						}
						AppUtils.writeLog(
								"Customer Device Capabilities value from response"
										+ dbm.customerdevicecapabilities);
					} else {
						dbm.customerdevicecapabilities = "000000000000000000000000";
						AppUtils.writeLog(
								"Customer Device Capabilities value from hard coded temporarily"
										+ dbm.customerdevicecapabilities);
					}

					AppUtils.writeLog("carName: " + dbm.carName);
					AppUtils.writeLog("field8: " + dbm.field8);
					dbmLocal.add(dbm);
					count++;
				}

			}

		}
		return dbmLocal;

	}

	/***
	 * This method posts the new name of the vehicle to the servers
	 *
	 * @param assedId
	 *            is the assetId of the Car whose name has to be updated
	 * @param newName
	 *            , is the new Name of the car
	 * @return , status code for server call about name updating
	 */
	public ResponseSummary changeVehicleName(String assedId, Object newName)
			throws ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.changeVehicleNameUrl);
		Url.append(assedId);
		Url.append("/");

		Object response;
		try {
			response = parseServerResponse(Url.toString(), 2, newName);
		} catch (JSONException e) {
			response = new ResponseSummary();
			((ResponseSummary) response).mStatusCode = 31;
		}
		return ((ResponseSummary) response);

	}

	/***
	 * This method sends the device command for the deviceId and returns
	 * the Status
	 * 
	 * @param deviceId
	 *            is the device Id of the car
	 * @param deviceCommand
	 *            , is the actual Command
	 * @return , the status of the device command
	 */
	public ResponseSummary sendDeviceCommand(String deviceId,
			String deviceCommand) throws ClientProtocolException, IOException {

		String Url = buildDeviceCommandUrl(deviceId, deviceCommand);

		Object response;
		try {
			response = parseServerResponse(Url.toString(), 1, null);
		} catch (JSONException e) {
			response = new ResponseSummary();
			((ResponseSummary) response).mStatusCode = 31;
		}
		return ((ResponseSummary) response);

	}

	/**
	 * this registers the device token and app brand
	 */
	public void registerDeviceToken() {

		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.registerDeviceTokenUrl);

		if (!TextUtils.isEmpty(Url)) {

			if (!TextUtils.isEmpty(AppUtils.getAppUtilsObject().pushNotificationID))
				Url.append(AppUtils.pushNotificationID);
			Url.append("/");
			Url.append("android_"+app_brand);
			Url.append("?sessid=");
			Url.append(HomeTab.sessionid);
			// To call from a Async Task
			inputStream = new getInputStream();
			inputStream.execute(Url.toString());
		}
	}

	/***
	 * This is the call to be made when forgot password is supposed to
	 * be called
	 * 
	 * @param username
	 *            , is the username provided by the user while login
	 * @return , response code for server call
	 */
	public int forgorPassword(String username) throws ClientProtocolException,
			IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.forgotPassUrl);
		Url.append(URLEncoder.encode(username.trim(), "UTF-8"));

		int status = 31;
		ResponseSummary response;
		try {
			response = parseForgotPasswordServerResponse(Url.toString());

		} catch (JSONException e) {
			return status;
		}
		status = response.mStatusCode;
		return status;

	}

	/***
	 * This method sends the change of password to the server and returns
	 * the status
	 *
	 * @param newPass
	 *            , is the new password of the user
	 * @param oldpass
	 *            , is the old password of the user
	 * @return , server code of this call
	 */
	public int updatePassword(String newPass, String oldpass)
			throws ClientProtocolException, IOException

	{
		
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.updatePassUrl);
		
		oldpass = URLEncoder.encode(oldpass);
		newPass = URLEncoder.encode(newPass);
		Url.append(oldpass);
		Url.append("/");
		Url.append(newPass);
		
		int status = 31;
		ResponseSummary response;
		try {
			response = parseServerResponse(Url.toString(), 1, null);

		} catch (JSONException e) {
			return status;

		}
		status = response.mStatusCode;
		return status;

	}

	/***
	 * This method parses the server response and returns the status object to
	 * the caller
	 *
	 * @param Url
	 *            , is the URL to which the call has to be made
	 * @param type
	 *            , determines whether a GET or a POST call is made
	 * @param args
	 *            , object containing the Polymorphic Arguments for the post
	 *            request
	 * @return , status of the server call
	 * @throws JSONException
	 *             , in case if error response is not a valid JSON Object
	 * @throws ClientProtocolException
	 *             , in case of invalid HTTP protocols while communicating with
	 *             the servers
	 * @throws IOException
	 *             , in case IO exceptions occur when communicating with the
	 *             servers
	 */
	private ResponseSummary parseServerResponse(String Url, int type,
			Object args) throws JSONException, ClientProtocolException,
			IOException {
		AppParser parserObject = AppParser.getInstance();
		ResponseSummary response = new ResponseSummary();

		if (HomeTab.sessionid != null) {
			Url += "?sessid=" + HomeTab.sessionid;

			String responseString = null;
			switch (type) {

			case GET:
				responseString = getInputStreamWithCookie(Url, 0);
				break;
			case POST:
				responseString = postInputStream(Url, 0, args, null);
				break;
			}

			if (!TextUtils.isEmpty(responseString)) {
				error_response = responseString;
				response = parserObject
						.parseStandardCalampSummary(responseString);
				// session expired
				if (response.mStatusCode == 20)
					HomeTab.sessionid = null;
			}
		}

		return response;

	}

	/***
	 * This method is used to build the Url from the base url and the appended
	 * url resources
	 * 
	 * @return , the string buffer with the base url as initial data
	 */
	public StringBuilder buildUrl(int baseUrl, int appendUrl) {
		StringBuilder Url = null;
		if (ViperApplication.sAppContext != null) {
			Url = new StringBuilder(ViperApplication.sAppContext.getResources()
					.getString(baseUrl));
			Url.append(ViperApplication.sAppContext.getString(appendUrl));
		}
		return Url;
	}

	/***
	 * This method is used to post a request to the Home Control servers
	 * 
	 * @param callNature
	 *            , signifies whether the method has to be used by Home Control
	 *            login or fetch the current arming status, or is the post body
	 *            itself
	 * @return , the resulting string of the call made by the user
	 */
	public String getInputStream(Object callNature)
			throws IOException, IllegalArgumentException,
			UnsupportedEncodingException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		StringEntity stringEntity = null;
		HttpPost httpPost = new HttpPost(ALARM_COM);

		String postRequest = null;
		if (callNature instanceof Integer) {
			switch ((Integer) callNature) {
			case 0:
				postRequest = loginPostHeader();

				break;
			case 1:
				postRequest = getArmingStatusPostHeader();

				break;
			}

		} else if (callNature instanceof String) {
			postRequest = (String) callNature;
			AppUtils.writeLog("sample-else if");
		}
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		stringEntity = new StringEntity(postRequest);
		httpPost.setEntity(stringEntity);
		AppUtils.writeLog("Result of home control login-sample");

		HttpResponse httpResponse = httpClient.execute(httpPost);
		String result = retrieveInputStream(httpResponse.getEntity().getContent());

		AppUtils.writeLog("Result of home control login" + result);
		return result;
	}

	/**
	 * This is used to create the Postbody of the login request which is
	 * required by HomeControls to communicate with the server
	 * 
	 * 
	 * @return , the sample text which is used as the post body for HomeControls
	 *         call flow
	 */
	private String loginPostHeader() {
		TelephonyManager telephonyManager = ((TelephonyManager) ViperApplication.sAppContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		String deviceId = telephonyManager.getDeviceId();

		/**
		 * This is the post header which needs to be procured from the Home
		 * Control Module
		 */
		String sample = "Action=ThirdPartyLogin&Username=%s&Password=%s&ApplicationBuildNumber=%d&Haiku=%s&DeviceUid=%s&DeviceOs=%s&DeviceModel=%s";

		SharedPreferences sharedPreferences = ViperApplication.sAppContext
				.getSharedPreferences(
						"HomeControlCredentials", 0);
		String userNameFromSp = sharedPreferences.getString("username", null);
		String passwordFromSp = sharedPreferences.getString(
				"pwd", null);

		if (userNameFromSp != null && passwordFromSp != null) {

			sample = String.format(sample, URLEncoder.encode(userNameFromSp),
					URLEncoder.encode(passwordFromSp), 1,
					sHaiku, deviceId, Build.VERSION.SDK,
					Build.MODEL);
		}
		AppUtils.writeLog("Sample body of home control login");
		return sample;
	}

	/**
	 * This method formats the sample postHead to be sent to Home Control
	 * servers. This will give the sample post body for the request type to the
	 * Alarm.com servers( Arming Status Request)
	 * 
	 * 
	 * @return , the text of the post body for arming status request to Home
	 *         Control servers
	 */
	private String getArmingStatusPostHeader() {

		String sample = "Action=ThirdPartyGetArmingStates&SessionToken=%s&ApplicationBuildNumber=%d&Haiku=%s";

		/**
		 * This is the sample format of the post header which needs to be
		 * procured from the Home Control Module
		 */
		sample = String.format(sample, HomeControls.sSessionToken, 1,
				sHaiku);
		AppUtils.writeLog("getArmingStatusPostHeader");
		return sample;

	}

	/**
	 * This method is used to parse the device locate Data response
	 * 
	 *
	 * @param Url
	 *            , is the URL which used to the locate data
	 * @return , the response of the locate data request
	 */
	public LocateHistoryData parseDeviceLocateData(String Url)
			throws ClientProtocolException, IllegalArgumentException,
			IOException {

		LocateHistoryData locateData = null;

		if (HomeTab.sessionid != null) {
			Url += "?sessid=" + HomeTab.sessionid;
			String responseString = null;

			// Server Communication call

			responseString = ServerCommunication
					.getInstance(ViperApplication.sAppContext)
					.getInputStreamWithCookie(Url, 0);

			AppUtils.writeLog("parseDeviceLocateData response" + responseString);

			try {
				if (!TextUtils.isEmpty(responseString)) {
					JSONObject standardResponseObject = new JSONObject(
							responseString).getJSONObject("Return");

					AppParser parserObject = AppParser.getInstance();
					ResponseSummary responseSummaryObject = parserObject
							.parseStandardCalampSummary(responseString);

					JSONObject resultsObject = standardResponseObject
							.getJSONObject("Results");
					locateData = new LocateHistoryData();
					locateData.successCode = responseSummaryObject.mStatusCode;

					if (!resultsObject.isNull("Device")) {
						resultsObject = resultsObject
								.getJSONObject("Device");
						if (!resultsObject.isNull("Latitude"))
							parseLocateData(locateData, resultsObject);
						else {
							locateData.latitude = "0";
							locateData.longitude = "0";

						}
					} else {
						parseLocateData(locateData, resultsObject);
					}

				}
			} catch (JSONException e) {
				error_response = responseString;
				locateData = new LocateHistoryData();
				locateData.successCode = 31;

			}

			return locateData;
		}

		return locateData;
	}

	/**
	 * This method parses the data from the response of the locate call
	 * 
	 * @param locateData
	 *            , is the location data structure which is to be used for field
	 *            parsing for the response
	 * @param json , is the JSONObject that has to parsed for location Data
	 *            
	 * @return , the locate data object after updating the respective values
	 * from the JSONObject into the locateData object
	 * @throws JSONException is thrown when a invalid JSONObject is passed to this method
	 */
	public LocateHistoryData parseLocateData(LocateHistoryData locateData,
			JSONObject json) throws JSONException {
		locateData.latitude = json.getString("Latitude");
		locateData.longitude = json.getString("Longitude");
		locateData.address = json.getString("Address");
		locateData.speed = json.getString("Speed");
		locateData.heading = json.getString("Heading");
		if (!json.isNull("TimeOfFix")) {
			locateData.date = json.getString("TimeOfFix");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			sdf.setTimeZone(TimeZone.getTimeZone("GMT-8"));

			String output = sdf.format(new Date(Long
					.valueOf(locateData.date) * 1000L));
			try {
				locateData.date = AppUtils.getAppUtilsObject()
						.setUserTimeZone(output);
			} catch (ParseException e) {
				locateData.date = null;
				e.printStackTrace();
			}

		} else {
			locateData.date = json.getString("Date");
			try {
				locateData.date = AppUtils.getAppUtilsObject()
						.setUserTimeZone(locateData.date);
			} catch (ParseException e) {
				locateData.date = null;
				e.printStackTrace();
			}

		}
		return locateData;
	}

	/**
	 * This method enables or disables the battery alert of the device
	 *
	 * @param deviceId
	 *            is the id of the device to which the alert has to be enabled
	 * @param enable
	 *            , if set to true then this method will enable the battery
	 *            alert
	 * @return , the response summary object of the server call
	 */
	public ResponseSummary toggleBatteryAlert(String deviceId, boolean enable)
			throws ClientProtocolException, IllegalArgumentException,
			IOException {
		ResponseSummary status = null;
		StringBuilder Url;
		if (enable)
			Url = buildUrl(R.string.baseUrl, R.string.batteryAlertEnable);
		else
			Url = buildUrl(R.string.baseUrl, R.string.batteryAlertDisable);
		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);

		String parsingUrl = String.format(Url.toString(), deviceId);
		String responseString = getInputStreamWithCookie(parsingUrl,
				0);
		if (!TextUtils.isEmpty(responseString)) {
			try {

				status = AppParser.getInstance()
						.parseStandardCalampSummary(responseString);
			} catch (JSONException e) {
				error_response = responseString;
				status = new ResponseSummary();
				status.mStatusCode = 31;
			}

		}
		return status;
	}

	/***
	 * This is used to create appropriate URL for the alerts and asset history
	 * calls.
	 *
	 * @param buff
	 *            is the buffer to which the asset has to be appended.
	 * @param assetId
	 *            is the assetId which is to be appended
	 * @param toDownload
	 *            , is the flag which is used to make the buffer of Alerts
	 *            or Track data_type
	 *            @return , is the URL in Form of string
	 * @throws ParseException , in case an invalid string is passed for date
	 */
	private String buildAlertsUrl(StringBuilder buff, String assetId,
			boolean toDownload) throws ParseException {
		String df;
		buff = appendInUrl(buff, assetId);

		if (toDownload) {

			AppUtils appUtils = AppUtils.getAppUtilsObject();
			String startDate = appUtils.getStartDate(toDownload);
			buff = appendInUrl(
					buff,
					URLEncoder.encode(
							getEndDate(startDate, 1, toDownload)).replace(
							"+", "%20"));
			AppUtils.writeLog("Get Start date"
					+ URLEncoder.encode(getEndDate(startDate, 1, toDownload)));
			buff = appendInUrl(buff,
					URLEncoder.encode(startDate).replace("+", "%20"));
			AppUtils.writeLog("Get End date"
					+ URLEncoder.encode(startDate));
		} else {
			AppUtils appUtils = AppUtils.getAppUtilsObject();

			df = appUtils.getLastAlertsCallTime();

			String startDate = appUtils.getStartDate(toDownload);
			AppUtils.writeLog("e" + startDate);
			if (TextUtils.isEmpty(df)) {
				df = startDate;
				AppUtils.writeLog("e1" + df);
				appUtils.saveLastAlertsCallTime(df);
				AppUtils.writeLog("e2" + df);

			}
			buff = appendInUrl(buff, URLEncoder.encode(df).replace("+", "%20"));
			AppUtils.writeLog("Get Start date -else"
					+ URLEncoder.encode(df));
			buff = appendInUrl(buff, URLEncoder.encode(startDate).replace("+",
					"%20"));
			AppUtils.writeLog("Get End date-else"
					+ URLEncoder.encode(startDate));

		}
		buff = appendInUrl(buff, "0");
		buff = appendInUrl(buff, "100");
		if (toDownload)
			buff = appendInUrl(buff, "1");
		else
			buff = appendInUrl(buff, "0");
		buff = appendInUrl(buff, "0");
		if (!toDownload)
			buff = appendInUrl(buff, "1");
		else
			buff = appendInUrl(buff, "0");
		buff = appendInUrl(buff, "date");

		buff.append("desc");
		if (toDownload) {
			if (HomeTab.sessionid != null)
				buff.append("?sessid=" + HomeTab.sessionid);
		}
		return buff.toString();

	}

	/**
	 * Get Asset History method is used to send the url , parse the asset
	 * history of the last month and return it.
	 *
	 * @param assetId
	 *            , is the assetId for which the asset history result has to be
	 *            fetched from the server.
	 * @param dbdata
	 *            , is the boolean field which decides whether only locate
	 *            actions are kept or not.
	 * @return , the history list or the response code
	 */
	public Object getAssetHistory(
			String assetId, boolean dbdata) throws ClientProtocolException,
			IllegalArgumentException, IOException {
		AssetHistory assetHistory = null;

		// Building the URL
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.getAssetHistory);
		try {
			buildAlertsUrl(Url, assetId, true);
		} catch (ParseException e) {
			return 31;
		}
		String responseString = getInputStreamWithCookie(Url.toString(), 0);
		if (TextUtils.isEmpty(responseString)) {
			return assetHistory;
		}

		try {
			AppParser parser = AppParser.getInstance();

			ResponseSummary responseSummaryObject = parser
					.parseStandardCalampSummary(responseString);
			if (responseSummaryObject.mStatusCode == 0) {
				// History array
				JSONArray historyArray = new JSONObject(responseString)
						.getJSONObject("Return").getJSONObject("Results")
						.getJSONArray("History");
				assetHistory = new AssetHistory();
				JSONObject locationObj;
				int size = historyArray.length();
				LocateHistoryData locationHistory;
				for (int index = 0; index < size; index++) {
					locationObj = historyArray.getJSONObject(index);

					locationHistory = new LocateHistoryData();
					locationHistory.description = locationObj
							.getString("Description");
					if (dbdata) {
						if (!locationHistory.description.contains("Fail")) {
							locationHistory = parseAction(locationHistory,
									locationObj, true);
							assetHistory.locateHistory.add(locationHistory);
						}

					} else {
						if (!(!locationHistory.description.contains("Locate") || locationHistory.description
								.contains("Fail"))) {
							locationHistory = parseAction(locationHistory,
									locationObj, true);
							assetHistory.locateHistory.add(locationHistory);
						}
					}
				}
				return assetHistory.locateHistory;
			} else {
				return responseSummaryObject.mStatusCode;
			}
		} catch (JSONException e) {
			error_response = responseString;
			return 31;
		}
	}

	/**
	 * This method is used to parse the history entries of the alerts and asset
	 * history responses and fill them into LocateHistoryData data structure
	 * 
	 * @param history
	 *            , is the object to be filled with the history data.
	 * @param locationObj
	 *            , is the tempJson object to be parsed and fed into the
	 *            locationHistory datastructure.
	 * @param dbdata
	 *            , if true the date is converted to the user's timezone
	 * @return the location history after parsing
	 * @throws JSONException
	 *                is thrown when a invalid JSONObject is passed to this
	 *                method
	 */
	private LocateHistoryData parseAction(LocateHistoryData history,
			JSONObject locationObj, boolean dbdata) throws JSONException {

		if (!locationObj.isNull("AssetId"))
			history.assetId = locationObj.getString("AssetId");
		
		if (!locationObj.isNull("Id"))
			history.id = locationObj.getString("Id");
		
		history.address = locationObj.getString("Address");
		history.address = history.address.replaceAll("\t", " ");
		if (!locationObj.isNull("Description"))
			history.description = locationObj
					.getString("Description");
		
		if (!locationObj.isNull("Date")) {
			history.date = locationObj.getString("Date");
			// set date at this point to UI timezone.
			if (dbdata)
				try {
					history.date = AppUtils.getAppUtilsObject()
							.setUserTimeZone(history.date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		}
		
		if (!locationObj.isNull("TimeOfFix")) {
			try {

				AppUtils.writeLog("$$$Time ofFix-Double Value"
						+ locationObj.getLong("TimeOfFix"));
				history.timeOfFix = AppUtils
						.getAppUtilsObject()
						.convertUNIXTimeToGMT(
								locationObj
										.getLong("TimeOfFix"),
								"GMT");

			} catch (ParseException e) {
				history.timeOfFix = null;
				e.printStackTrace();
			}
		}

		if (!locationObj.isNull("ESN"))
			history.esn = locationObj.getString("ESN");
		
		if (!locationObj.isNull("FastSpeedDay"))
			history.fastSpeedDay = locationObj.getString("FastSpeedDay");
		
		if (!locationObj.isNull("Speed"))
			history.speed = locationObj.getString("Speed");
		
		// for handling -ve values in UI
		if (locationObj.isNull("Latitude"))
			history.latitude = null;
		else
			history.latitude = locationObj.getString("Latitude");
		
		if (locationObj.isNull("Longitude"))
			history.longitude = null;
		else
			history.longitude = locationObj.getString("Longitude");
		
		if (!locationObj.isNull("TimeDiff"))
			history.timeDiff = locationObj.getString("TimeDiff");
		
		if (!locationObj.isNull("Type"))
			history.type = locationObj.getString("Type");
		
		if (locationObj.isNull("ShortName")
				|| locationObj.getString("ShortName")
						.equals(""))
			history.shortName = "N/A";
		else
			history.shortName = locationObj
					.getString("ShortName");
		
		
		if (!locationObj.isNull("Heading"))
			history.heading = locationObj.getString("Heading");
		
		if (!locationObj.isNull("update_time")) {
			try {
				
				history.update_time = AppUtils
						.getAppUtilsObject()
						.convertUNIXTimeToGMT(
								locationObj
										.getLong("update_time"),
								"GMT");
				AppUtils.writeLog("historyObject.getString(ParserConstants.UPDATE_TIME)"
						+ locationObj
								.getString("update_time"));
			} catch (ParseException e) {
				history.update_time = null;
				e.printStackTrace();
			}
		}
		
		if (!locationObj.isNull("FixStatus"))
			history.fix_status = locationObj.getString("FixStatus");

		AppUtils.writeLog("Locate history update time end"
				+ history.update_time);
		AppUtils.writeLog("Locate history date end" + history.date);
		AppUtils.writeLog("Locate history timeOfFix end"
				+ history.timeOfFix);

		return history;
	}

	/**
	 * this method appends the given string with / since the url uses / to
	 * distinguish between parameters
	 * 
	 * @param buff
	 *            , is the buff String to which the given String has to appended
	 * @param appendWith
	 *            , is the string to be appended with buff
	 * @return , the formatted String with appended String in it
	 */
	private StringBuilder appendInUrl(StringBuilder buff, String appendWith) {
		buff.append(appendWith);
		buff.append("/");
		return buff;
	}

	/**
	 * This method returns a formatted date according to the choice passed:
	 * one month before now for choice 1, one second after the startDate for
	 * choice 2 and the current date otherwise
	 * 
	 * @param startDate
	 *            , is the start date used if the choice is 2
	 * @param choice
	 *            , determines which date has to be returned
	 * @param toDownload
	 *            , is the flag to decide for format of date
	 * @return , the formatted date
	 * @throws ParseException , is thrown when a invalid string is passed for date
	 */
	private String getEndDate(String startDate, int choice, boolean toDownload)
			throws ParseException {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf;
		if (!toDownload)
			sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
		else
			sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

		sdf.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		switch (choice) {
		case 1:

			cal.add(Calendar.MONTH, -1);

			break;
		case 2:
			Date calStartDate = sdf.parse(startDate);

			cal.setTime(calStartDate);
			cal.add(Calendar.SECOND, +1);

		}
		return sdf.format(cal.getTime());
	}

	/***
	 * method setting the connection and socket timeouts
	 * 
	 * @param params
	 * @param socketTimeout
	 * @return the params
	 */
	private static HttpParams setTimeouts(HttpParams params,
			int socketTimeout) {
		// Set the timeout in milliseconds until a connection is established.
		params.setIntParameter("http.connection.timeout",
				CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		params.setIntParameter("http.socket.timeout",
				SOCKET_TIMEOUT);

		return params;
	}

	/***
	 * This method returns the response after contacting the server for the url
	 * passed to this class..This method adds the saved cookie values to the
	 * cookie store..In case of an IO error, this method will return a network
	 * error response
	 * 
	 * @param Url
	 *            , is the url to which the get request has to be sent
	 * @param type
	 *            , for constructing the http headers
	 * @return the response to server's request as string
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getInputStreamWithCookie(String Url, int type)
			throws ClientProtocolException, IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(Url);
		setTimeouts(method.getParams(), 60000);

		switch (type) {
		case 0:
			method.addHeader("Content-Type", "application/x-www-form-urlencoded");
			method.addHeader("charset", "UTF-8");
			method.addHeader("X-Requested-With", "XMLHttpRequest");
			break;

		}
		HttpResponse httpResponse;
		String remoteString = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";
		try {
			if (cookiesArray != null) {
				for (Cookie c : cookiesArray) {
					httpClient.getCookieStore().addCookie(c);
					AppUtils.writeLog("Inside cookies");
				}
			}
			httpResponse = httpClient.execute(method);

			InputStream result1 = httpResponse.getEntity().getContent();
			remoteString = retrieveInputStream(result1);

		} catch (IOException e) {

			return remoteString;

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		error_response = remoteString;

		AppUtils.writeLog("Result in server communication" + remoteString);

		return remoteString;
	}

	/**
	 * This method returns the response after contacting the server for the url
	 * passed to this class..This method also saves the cookie values and create
	 * a cookie array to be used in other methods..In case of an IO error, this
	 * method will return a network error response
	 * 
	 * @param Url
	 *            , is the url to which the get request has to be sent
	 * @return the response to server's request as string
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getInputStreamWithoutCookie(String Url)
			throws ClientProtocolException, IOException,
			IllegalArgumentException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(Url);
		setTimeouts(method.getParams(), 60000);
		method.addHeader("Content-Type", "application/x-www-form-urlencoded");
		method.addHeader("charset", "UTF-8");
		method.addHeader("X-Requested-With", "XMLHttpRequest");
		HttpResponse httpResponse;

		String remoteString = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";
		try {
			httpResponse = httpClient.execute(method);
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				int count = cookies.size();
				cookiesArray = new Cookie[count];
				for (int index = 0; index < count; index++)
					cookiesArray[index] = cookies.get(index);
			}

			InputStream result1 = httpResponse.getEntity().getContent();

			remoteString = retrieveInputStream(result1);
			AppUtils.writeLog("Result-cookie:" + remoteString);
		} catch (IOException e) {
			AppUtils.writeLog("Socket Timeout Exception-main");
		}

		return remoteString;
	}

	/***
	 * This method is used to read the stream and return it in the form of
	 * string to the caller of this method
	 *
	 * @param inputStream
	 *            , is the inputStream required for creating  a reader for the
	 *            response returned by the servers.
	 * @return the content of the stream, or an empty string for a null stream
	 * @throws IOException
	 */
	public String retrieveInputStream(InputStream inputStream)
			throws IOException {
			String inputStreamString = "";
			
		if (inputStream != null) {
		
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(inputStream), 8192);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = buffReader.readLine()) != null) {
				sb.append(line);
			}

			inputStream.close();
			inputStreamString = sb.toString();
		}
		
		return inputStreamString;

	}

	/***
	 * This is the gateway method for the POST requests to the servers
	 *
	 * @param Url
	 *            , End point of the URL for which the callers intend to send
	 *            the API request
	 * @param queryType
	 *            , is an integer field to create a contract between the
	 *            callers and the method to determine the request format
	 * @param args
	 *            , object holding the body of the request
	 * @param mHttpPost
	 *            , unused
	 * @return , the response of the request, or a network error response
	 * @throws ClientProtocolException
	 *             , in case of generic exceptions caused in HTTP protocol
	 * @throws IOException
	 *             , in case of socket or SSL errors in HTTP communication
	 */
	public String postInputStream(String Url, int queryType, Object args,
			HttpPost mHttpPost) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String remoteString = null;

		HttpPost httpMethod = new HttpPost(Url);
		setTimeouts(httpMethod.getParams(), 60000);
		String keyName;
		
		switch (queryType) {
		case 0:
			
			List<NameValuePair> queryValues = new ArrayList<NameValuePair>();
			HashMap<String, String> hashQueryValues = (HashMap<String, String>) args;
			keyName = "Name";
			queryValues.add(new BasicNameValuePair(keyName, hashQueryValues
					.get(keyName)));
			if (hashQueryValues.containsKey("Field5"))
				queryValues
						.add(new BasicNameValuePair(
													
								"Field5", hashQueryValues.get("Field5")));
			else if (hashQueryValues.containsKey("Field6"))
				queryValues
						.add(new BasicNameValuePair(
													
								"Field6", hashQueryValues.get("Field6")));
			else if (hashQueryValues.containsKey("Field4"))
				queryValues
						.add(new BasicNameValuePair(
													
								"Field4", hashQueryValues.get("Field4")));
			else if (hashQueryValues.containsKey("Field1"))
				queryValues
						.add(new BasicNameValuePair(
													
								"Field1", hashQueryValues.get("Field1")));
			httpMethod.setEntity(new UrlEncodedFormEntity(queryValues));
			break;
		case 1:
			queryValues = new ArrayList<NameValuePair>();
			queryValues.add(new BasicNameValuePair("Measurement",(String)args));
			httpMethod.setEntity(new UrlEncodedFormEntity(queryValues));
			break;
		case 2:
			httpMethod.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) args, "utf-8"));
			break;
		case 3:
			httpMethod.addHeader("Content-Type", "application/x-www-form-urlencoded ");
			queryValues = new ArrayList<NameValuePair>();
			queryValues.add(new BasicNameValuePair("Fields",
					"update_time,FixStatus"));
			httpMethod.setEntity(new UrlEncodedFormEntity(queryValues));

			break;
			
		case 4:
			httpMethod.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
					.getCDAS_SESS_ID());
			httpMethod.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
					.getCDAS_AUTH_KEY());
			httpMethod.addHeader("x-dei-sec-code", AppUtils.getAppUtilsObject()
					.getCDAS_SECURITY_CODE());
			if (!TextUtils.isEmpty((String) args)){
				httpMethod.setEntity(new StringEntity((String) args));
			}
			break;
			
		case 5:
			
			httpMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
			httpMethod.addHeader("x-dei-app-brand", app_brand);
			httpMethod.addHeader("x-dei-app-version", "3.2");
			httpMethod.addHeader("x-dei-app-platform", "android");
			httpMethod.addHeader("x-dei-handset-id",AppConstants.ANDROID_ID);
			if (!TextUtils.isEmpty(AppUtils.getAppUtilsObject().pushNotificationID))
				httpMethod.addHeader("x-dei-app-token", AppUtils.pushNotificationID);
			httpMethod.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) args));
			break;

		case 6:
			httpMethod.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) args, "utf-8"));
			break;

		default:
			break;
		}

		HttpResponse httpResponse;

		try {
			httpResponse = httpClient.execute(httpMethod);
			InputStream result = httpResponse.getEntity().getContent();
			remoteString = retrieveInputStream(result);

		} catch (IOException e) {
			AppUtils.writeLog("Inside SOCket timeout-post Input stream");
			remoteString = "{\"Return\":{\"Type\":\"network.Error\",\"ResponseSummary\":{\"StatusCode\":51,\"ErrorMessage\":\"Network Error\"},\"Results\":{\"Device\":{\"Action\":\"\",\"RSSI\":\"\",\"Satellites\":\"\",\"Speed\":\"\",\"FastestSpeed\":\"\",\"Heading\":-1,\"TimeOfFix\":\"\",\"UpdateTime\":\"\",\"CommandSequenceNumber\":\"\",\"CustomData\":{\"App_Message\":\"\"}}}}}";
			e.printStackTrace();
			return remoteString;
		}

		return remoteString;
	}

	/**
	 * This method is used to get all the schedules for the assets
	 *
	 * @param assetIds
	 *            is the String containing the assets to which the schedules
	 *            have to be retrieved
	 * @return , the response of the server call
	 */
	private String getSchedulesForAssets(String assetIds)
			throws ClientProtocolException, IllegalArgumentException,
			IOException {
		String return_response = null;
		// Building the URL
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.schedules);
		if (!TextUtils.isEmpty(Url)) {
			Url = appendInUrl(Url, assetIds);
			Url = appendInUrl(Url, "100");
			Url = appendInUrl(Url, "0");
			Url = appendInUrl(Url, "short_name");
			Url = appendInUrl(Url, "asc");

			if (!TextUtils.isEmpty(HomeTab.sessionid)) {

				Url.append("?sessid=" + HomeTab.sessionid);
			}
			return_response = getInputStreamWithCookie(Url.toString(),
					0);

		}
		return return_response;
	}

	/**
	 * This method is used for parsing all the schedules fetched from the
	 * servers for the list of devices..We fetch this to differentiate the
	 * schedules created by the user and other schedules in servers
	 * 
	 * @param responseString
	 *            , is the list of response corresponding to the schedules and
	 *            their corresponding ids
	 * @param type
	 *            , is the type of schedules to be parsed
	 * @return , the list of schedules belonging to the app
	 * @throws JSONException
	 *             is thrown when a invalid JSONObject is passed to this method
	 */
	private ArrayList<Schedule> parseScheduleForAssets(String responseString,
			int type) throws JSONException {
		ArrayList<Schedule> scheduleArray = new ArrayList<Schedule>();

		// Storing into Schedules array
		JSONArray scheduleResultsArray = new JSONObject(responseString)
				.getJSONObject("Return").getJSONObject("Results")
				.getJSONArray("Schedules");
		int size = scheduleResultsArray.length();
		for (int index = 0; index < size; index++) {
			JSONObject scheduleObject = scheduleResultsArray.getJSONObject(index);
			Schedule createdSchedule = new Schedule();
			createdSchedule.action = scheduleObject.getString("Action");

			switch (type) {
			case 0:

				if (createdSchedule.action
						.equals("set_speed_alert")) {
					createdSchedule.id = scheduleObject.getString("Id");
					scheduleArray.add(createdSchedule);
				}
				break;
			case 1:
				if (createdSchedule.action.contains("movement")) {
					createdSchedule.id = scheduleObject.getString("Id");
					scheduleArray.add(createdSchedule);
				}
				break;
			case 2:
				if (createdSchedule.action.contains("zone2")) {
					createdSchedule.id = scheduleObject.getString("Id");
					scheduleArray.add(createdSchedule);
				}
				break;
			case 3:
				if (createdSchedule.action.contains("zone3")) {
					createdSchedule.id = scheduleObject.getString("Id");
					scheduleArray.add(createdSchedule);
				}
				break;

			}

		}
		return scheduleArray;
	}

	/**
	 * This method is used to delete a list of Schedules in a
	 * batch
	 *
	 * @return , the response after deleting the schedules on the server
	 * @throws JSONException
	 *             , is thrown when an invalid response is received
	 * @throws IOException
	 *             , is thrown when there is a IOException in while making the
	 *             HTTP request
	 * @throws ClientProtocolException
	 *             , is thrown when a invalid protocol is specified for HTTP
	 *             request
	 */
	public ResponseSummary deleteSchedule(ArrayList<Schedule> scheduleArray)
			throws JSONException, ClientProtocolException, IOException {
		// Creating a response object
		ResponseSummary responseObject = new ResponseSummary();
		String id, responseString;
		boolean failed = false;
		StringBuilder Url;
		int size = scheduleArray.size();
		for (int count = 0; count < size; count++) {
			id = scheduleArray.get(count).id;
			Url = buildUrl(R.string.baseUrl, R.string.deleteSchedule);
			Url = appendInUrl(Url, id);
			if (!TextUtils.isEmpty(HomeTab.sessionid)) {
				Url.append("?sessid=" + HomeTab.sessionid);
			}

			// Server Communication call
			responseString = getInputStreamWithCookie(Url.toString(),
					0);

			if (!TextUtils.isEmpty(responseString)) {
				error_response = responseString;
				ResponseSummary deleteSummary = AppParser.getInstance()
						.parseStandardCalampSummary(responseString);
				if (!failed)
					responseObject = deleteSummary;
				if (deleteSummary.mStatusCode != 0)
					failed = true;

			}

		}
		return responseObject;

	}

	/**
	 * This method is used to set the speed Alert of a vehicle. This can also
	 * be used to deactivate a speed limit value for a vehicle
	 *
	 * @param speedLimit
	 *            , is the speed in which alerts have to be generated
	 * @param DeviceId
	 *            , is the device Id of the device to which the alert has to be
	 *            set
	 * @return , status after setting the speed alert on the servers
	 */
	public ResponseSummary setSpeedAlert(String speedLimit, String DeviceId)
			throws JSONException, ClientProtocolException, IOException {
		String responseString;
		// Building the own URL
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.setSpeedAlert);
		Url = appendInUrl(Url, speedLimit);
		Url = appendInUrl(Url, "0");
		
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {

			Url.append("?sessid=" + HomeTab.sessionid);
		}
		String parsingUrl = String.format(Url.toString(), DeviceId);
		responseString = getInputStreamWithCookie(parsingUrl,
				0);
		error_response = responseString;
		// Parsing the return Status for the Call
		return AppParser.getInstance()
				.parseStandardCalampSummary(responseString);

	}

	/**
	 * This method is used for creating a schedule
	 *
	 * @param schedule
	 *            , is the request object for creating a schedule
	 * @return , the response after creating the schedule on the server
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResponseSummary createSchedule(Schedule schedule)
			throws ClientProtocolException, IOException {
		ResponseSummary responseObject;
		String responseString;

		// Building the URL
		StringBuilder buff = buildUrl(R.string.baseUrl, R.string.createSchedule);
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			buff.append("?sessid=" + HomeTab.sessionid);
		}
		// Creating the form parameters
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("Action",
				schedule.action));
		requestParams.add(new BasicNameValuePair("Start", schedule.start));
		requestParams.add(new BasicNameValuePair("End", schedule.end));
		requestParams.add(new BasicNameValuePair("ScheduleTime",
				schedule.scheduleTime));
		requestParams.add(new BasicNameValuePair("Type", schedule.type));

		if (!schedule.interval.equals(" "))
			requestParams.add(new BasicNameValuePair(
														
					"Interval", schedule.interval));
		requestParams.add(new BasicNameValuePair("Assets",
				schedule.assets));
		if (!schedule.actionParam.equals(""))
			requestParams.add(new BasicNameValuePair(
														
					"ActionParam", schedule.actionParam));
		requestParams.add(new BasicNameValuePair("MaxActions",
				schedule.maxActions));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Creation of HTTP post
		HttpPost httpPost = new HttpPost(buff.toString());
		httpPost.setEntity(new UrlEncodedFormEntity(requestParams));

		HttpResponse httpResponse = httpClient.execute(httpPost);
		responseString = retrieveInputStream(httpResponse.getEntity()
				.getContent());
		try {
			// Parsing the standard response summary
			responseObject = AppParser.getInstance()
					.parseStandardCalampSummary(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
			error_response = responseString;
			responseObject = new ResponseSummary();
			responseObject.mStatusCode = 31;

		}
		return responseObject;
	}

	/**
	 * This method is to set the moment alert in the device
	 *
	 * @param mode
	 *            , 0 enables and 1 disables the alert
	 * @param deviceId
	 *            , is the device Id of the device to which the alert has to be
	 *            enable / disable
	 * @return the status of the call
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResponseSummary setLockdownAlert(int mode, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder Url = null;
		String responseString = "";
		switch (mode) {
		case 0:
			Url = buildUrl(R.string.baseUrl, R.string.enableMomentAlert);
			break;

		case 1:
			Url = buildUrl(R.string.baseUrl, R.string.disableMomentAlert);
			break;
		}

		if (Url != null && !Url.equals(null)) {

			// Building the OWN URL
			Url = appendInUrl(Url, null);
			Url = appendInUrl(Url, "0");

			if (!TextUtils.isEmpty(HomeTab.sessionid)) {

				Url.append("?sessid=" + HomeTab.sessionid);
			}
			String parsingUrl = String.format(Url.toString(), deviceId);
			responseString = getInputStreamWithCookie(parsingUrl,
					0);
		}
		error_response = responseString;
		// Parsing the return Status for the Call
		return AppParser.getInstance()
				.parseStandardCalampSummary(responseString);
	}

	/**
	 * This method is used to activate the Geo Zone for smartFence or
	 * smartZone
	 *
	 * @param shouldSetSmartFenceGeoZone
	 *            , if the smartGeoZone is for smartFence , then this field will
	 *            be set to true else false for smartZone
	 * @param hours
	 *            , value sent in front of the units
	 * @param latLong
	 *            , latitude and longitude of the zone
	 * @param deviceId
	 *            , is the device Id on which the zone has to be enabled
	 * @return , device Command response code
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public int activateGeoZone(boolean shouldSetSmartFenceGeoZone,
			String hours, String latLong, String deviceId)

	throws ClientProtocolException, IOException {
		String actionForhardCoding;
		if (shouldSetSmartFenceGeoZone)
			actionForhardCoding = ViperApplication.sAppContext
					.getString(R.string.setGeoZone2);
		else
			actionForhardCoding = ViperApplication.sAppContext
					.getString(R.string.setGeoZone3);

		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		Url.append(actionForhardCoding);
		Url.append(hours + getUnitsPref() + ",");
		Url.append(latLong);
		Url.append("/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);
		ResponseSummary summaryObject;
		try {
			summaryObject = AppParser.getInstance()
					.parseStandardCalampSummary(responseString);
			if (summaryObject.mStatusCode == 0) {
				enableZoneExitAlert(shouldSetSmartFenceGeoZone, deviceId);
				disableZoneEntryAlert(shouldSetSmartFenceGeoZone, deviceId);
			}
		} catch (JSONException e) {
			error_response = responseString;
			return 31;
		}
		return summaryObject.mStatusCode;
	}

	/**
	 * This method returns the units of distance chosen by the user
	 */
	private String getUnitsPref() {
		SharedPreferences sPref = ViperApplication.sAppContext
				.getSharedPreferences("credentials", 0);
		String units = sPref.getString("units", null);
		if (!TextUtils.isEmpty(units) && units.equals("metric"))
			return "km";
		else
			return "miles";
	}

	/**
	 * This request is made to enable the unit to notify the exit alert
	 * 
	 * @param shouldSetSmartFenceGeoZone
	 *            , if its true then this method will set the action string for
	 *            smartfence exit alert else if false then sets smartzone
	 *
	 * @return the status code of the call
	 * @throws JSONException
	 *             , is thrown when a invalid JSONObject is passed to this method
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private int enableZoneExitAlert(boolean shouldSetSmartFenceGeoZone,
			String deviceId) throws JSONException, ClientProtocolException,
			IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		if (shouldSetSmartFenceGeoZone)
			Url.append(ViperApplication.sAppContext
					.getString(R.string.enableZoneExitAlert));
		else
			Url.append(ViperApplication.sAppContext
					.getString(R.string.enableZoneEntryAlert));
		Url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);
		error_response = responseString;
		ResponseSummary summaryObject = AppParser.getInstance()
				.parseStandardCalampSummary(responseString);
		return summaryObject.mStatusCode;
	}

	/**
	 * This request is used to disable the alert of the device which is
	 * entering into a zone
	 * 
	 * @param shouldSetSmartFenceGeoZone
	 *            , if its true then this method will set the action string for
	 *            smartfence entry alert else if false sets smartzone
	 *
	 * @return the status code of the call
	 * @throws JSONException
	 *             , is thrown when a invalid JSONObject is passed to this method
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private int disableZoneEntryAlert(boolean shouldSetSmartFenceGeoZone,
			String deviceId) throws JSONException, ClientProtocolException,
			IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		if (shouldSetSmartFenceGeoZone)
			Url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone2EntryAlert));
		else
			Url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone3ExitAlert));
		Url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);
		error_response = responseString;
		ResponseSummary summaryObject = AppParser.getInstance()
				.parseStandardCalampSummary(responseString);
		return summaryObject.mStatusCode;

	}

	/**
	 * This request disables the entry alert and then the exit alert of the
	 * zone
	 *
	 * @param shouldSetSmartFenceGeoZone
	 *            , determines whether it is to disable the smartfence or not.
	 * @param deviceId
	 *            , is the device id for which the alerts have to be disabled
	 * @return , the device command response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResponseSummary disableEntryExit(boolean shouldSetSmartFenceGeoZone,
			String deviceId)
			throws ClientProtocolException,
			IOException {

		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		if (shouldSetSmartFenceGeoZone)
			Url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone2EntryAlert));
		else
			Url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone3EntryAlert));
		Url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);

		ResponseSummary summaryObject;
		try {
			summaryObject = AppParser.getInstance()
					.parseStandardCalampSummary(responseString);
		} catch (JSONException e) {
			error_response = responseString;
			summaryObject = new ResponseSummary();
			summaryObject.mStatusCode = 31;
			e.printStackTrace();
		}

		if (summaryObject.mStatusCode == 0) {
			Url = buildUrl(R.string.baseUrl, R.string.deviceCommandUrl);
			Url.append(deviceId);
			Url.append("/");
			if (shouldSetSmartFenceGeoZone)
				Url.append(ViperApplication.sAppContext
						.getString(R.string.disableZone2ExitAlert));

			else
				Url.append(ViperApplication.sAppContext
						.getString(R.string.disableZone3ExitAlert));
			Url.append("/null/0");
			if (!TextUtils.isEmpty(HomeTab.sessionid))
				Url.append("?sessid=" + HomeTab.sessionid);
			responseString = getInputStreamWithCookie(Url.toString(),
					0);
			try {
				summaryObject = AppParser.getInstance()
						.parseStandardCalampSummary(responseString);

			} catch (JSONException e) {
				error_response = responseString;
				summaryObject = new ResponseSummary();
				summaryObject.mStatusCode = 31;
				e.printStackTrace();
			}
		}

		return summaryObject;
	}

	/**
	 * This call is used to deactivate the smartFence or SmartZone
	 * depending on the value of the shouldSetSmartFenceGeoZone
	 *
	 * @param shouldSetSmartFenceGeoZone
	 *            , if its set to true then it will disable the smartfence
	 *            or else the smartzone
	 * @param latLong
	 *            , is the latitude and longitude of the zone
	 * @param deviceID
	 *            , is the id of the device which is to disable the geoZone
	 * @return , the response summary object of the server call
	 * @throws ClientProtocolException
	 * @throws JSONException
	 * @throws IOException
	 */
	public ResponseSummary deactivateGeoZone(
			boolean shouldSetSmartFenceGeoZone, String latLong, String deviceID)
			throws JSONException, ClientProtocolException, IOException {

		String actionForHardCode = null;
		if (shouldSetSmartFenceGeoZone)
			actionForHardCode = ViperApplication.sAppContext
					.getString(R.string.setGeoZone2);
		else
			actionForHardCode = ViperApplication.sAppContext
					.getString(R.string.setGeoZone3);
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceID);
		Url.append("/");
		Url.append(actionForHardCode);
		Url.append("0.00" + getUnitsPref() + ",");
		Url.append(latLong);
		Url.append("/0");

		if (!TextUtils.isEmpty(HomeTab.sessionid))
			Url.append("?sessid=" + HomeTab.sessionid);
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);

		error_response = responseString;

		return AppParser.getInstance()
				.parseStandardCalampSummary(responseString);

	}
	/**
	 * This method is used to delete the Track alerts for the device based
	 * on the Action type which is passed down to the method
	 *
	 * @param type
	 *            , is the type of the action event for which the alerts have to
	 *            be deleted
	 * @param assetId
	 *            , is the asset ID whose schedules have to be deleted
	 *            @throws JSONException is thrown when a invalid JSONObject is passed to this method
	 * @return, status code for deleting the alerts
	 * @throws ClientProtocolException , HTTP protocol related exceptions
	 * @throws IllegalArgumentException , in case of a Invalid Argument
	 * @throws IOException , IO exceptions during HTTP communication
	 */
	public ResponseSummary deleteTrackAlerts(int type, String assetId)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		ResponseSummary responseObject = new ResponseSummary();
		// Get all Schedules for the asset id

		String responseString = getSchedulesForAssets(assetId);
		error_response = responseString;
		AppParser parserObject = AppParser.getInstance();
		responseObject = parserObject
				.parseStandardCalampSummary(responseString);

		if (responseObject.mStatusCode == 0) {
			// Delete all schedules based on the filters
			ArrayList<Schedule> arrayList = parseScheduleForAssets(
					responseString, type);
			responseObject = deleteSchedule(arrayList);

		}

		return responseObject;

	}

	/***
	 * This method is used to parse the Server Response and return
	 * the ResponseSummary to the caller of this method
	 *
	 * @param Url
	 *            , is the url of the forgot password call
	 * @return , response summary object after parsing the response of the
	 *         servers
	 * @throws JSONException
	 *             , is thrown when a invalid JSONObject is passed to this method
	 * @throws ClientProtocolException
	 *             , in case of invalid HTTP protocols while communicating with
	 *             the servers
	 * @throws IOException
	 *             , in case IO exceptions occur when communicating with the
	 *             servers
	 */
	private ResponseSummary parseForgotPasswordServerResponse(
			String Url) throws JSONException, ClientProtocolException,
			IOException {
		ResponseSummary responseObject = new ResponseSummary();
		String responseString = getInputStreamWithoutCookie(Url);
		if (!TextUtils.isEmpty(responseString)) {
			error_response = responseString;
			responseObject = AppParser.getInstance()
					.parseStandardCalampSummary(responseString);

		}
		return responseObject;

	}

	public Object parseGetscheduleResponse(
			ArrayList<GetScheduleResponse> getScheduleResponses,
			String assetID) throws ClientProtocolException,
			IOException {
		String jsonresp = ServerCommunication.getInstance(ViperApplication.sAppContext).getSchedule(
				assetID);
		getScheduleResponses = new ArrayList<GetScheduleResponse>();

		ErrorResponse errorResponse = new ErrorResponse();
		Object alertsList = errorResponse;

		if (jsonresp != null) {
			try {

				JSONObject getSchedule = new JSONObject(jsonresp);

				JSONObject schedulesObject = getSchedule
						.getJSONObject("Status");
				errorResponse.code = Integer.parseInt(schedulesObject
						.getString("Code"));
				errorResponse.description = schedulesObject
						.getString("Description");

				if (alertsList != null && errorResponse.code == 0) {
					if (!getSchedule.has("Schedules")) {
						return alertsList;
					}

					JSONArray getscheduleArray = getSchedule
							.getJSONArray("Schedules");

					for (int i = 0; i < getscheduleArray.length(); i++) {
						GetScheduleResponse scheduleResponse = new GetScheduleResponse();
						scheduleResponse.asset_id = getscheduleArray
								.getJSONObject(i).getString(
										"asset_id");
						scheduleResponse.days = getscheduleArray
								.getJSONObject(i).getString("days");
						JSONObject locationobject = getscheduleArray
								.getJSONObject(i).getJSONObject("location");
						scheduleResponse.scheduleLocation.latitude = locationobject
								.getString("latitude");
						scheduleResponse.scheduleLocation.longitude = locationobject
								.getString("longitude");
						if (locationobject
								.has("short_timezone")) {
							scheduleResponse.scheduleLocation.short_timezone = locationobject
									.getString("short_timezone");
						}

						scheduleResponse.scheduleLocation.timezone = locationobject
								.getString("timezone");
						scheduleResponse.schedule_nbr = getscheduleArray
								.getJSONObject(i).getString("schedule_nbr");
						scheduleResponse.schedule_status = getscheduleArray
								.getJSONObject(i)
								.getString("schedule_status");
						scheduleResponse.temperature = getscheduleArray
								.getJSONObject(i).getString("temperature");
						scheduleResponse.temperature_operator = getscheduleArray
								.getJSONObject(i).getString(
										"temperature_operator");
						scheduleResponse.temperature_unit = getscheduleArray
								.getJSONObject(i).getString(
										"temperature_unit");
						scheduleResponse.time = getscheduleArray
								.getJSONObject(i).getString("time");

						getScheduleResponses.add(scheduleResponse);

					}
					alertsList = getScheduleResponses;
				} else {
					return alertsList;
				}

			} catch (JSONException e) {
				error_response = jsonresp;
				errorResponse.code = 31;
				return alertsList;
			}

		}
		return alertsList;
	}

	public Object parseDtcHistoryResponses(String assetID)
			throws ClientProtocolException, IOException {
		Object alerts_DtcList;
		String responseString = getDTCHistory(assetID);
			AppUtils.writeLog("data is " + responseString);

		Response dtcresponse = new Response();

		try {
			ParseDTCResponse parseDtcResponse = new ParseDTCResponse();

			dtcresponse = parseDtcResponse.ParseFrDtc(responseString);
		} catch (JSONException e) {
			error_response = responseString;
			dtcresponse = new Response();
			dtcresponse.errorResponse.code = 31;
			return dtcresponse.errorResponse;
		}

		if (dtcresponse.errorResponse.code != 0) {
			AppUtils.writeLog("Error response code in parseDTC"
					+ dtcresponse.errorResponse.code);

			alerts_DtcList = dtcresponse.errorResponse;
		} else {

			if (Integer.parseInt(dtcresponse.status.Code) == 0) {

				alerts_DtcList = dtcresponse.dtcalerts.dtcalerts;

			} else {

				alerts_DtcList = dtcresponse.errorResponse;

			}
		}
		return alerts_DtcList;
	}

	/***
	 * This method is used to return the url of the device command
	 * i.e to whom to send what
	 * 
	 * @param deviceId
	 *            to whom the device command has to be sent
	 * @param deviceCommand
	 *            , is the actual command code that has to be sent to the server
	 * @return , the build string with device id and command
	 */
	private String buildDeviceCommandUrl(String deviceId,
			String deviceCommand) {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		Url.append(deviceCommand);
		return Url.toString();
	}

	/***
	 * This method is used to get the poll command Response from the server and
	 * fill the corresponding data in a PollCommand data model
	 *
	 * @param deviceId
	 *            , is the device to which the command is sent
	 * @param command
	 *            , is the command to be sent
	 * @return , the model class object corresponding to the deviceCommand
	 * @throws ClientProtocolException
	 *             , in case of any invalid HTTP protocol exceptions
	 * @throws IOException
	 *             , in case any IO exceptions happen during HTTP communication
	 * @throws SocketTimeoutException
	 *             , in case of socket timeout exception
	 */
	public PollCommand parsePollCommand(String deviceId,
			String command) throws ClientProtocolException, IOException,
			SocketTimeoutException {
		String Url = buildDeviceCommandUrl(deviceId, command);

		if (HomeTab.sessionid != null) {
			Url += "?sessid=" + HomeTab.sessionid;

		}

		// Fetching the parsed responses
		String responseString = getInputStreamWithCookie(Url.toString(),
				0);
		PollCommand pollcomm;
		try {
			pollcomm = getPollResponse(responseString);
		} catch (JSONException e) {
			error_response = responseString;
			pollcomm = new PollCommand();
			pollcomm.responseSummary = new ResponseSummary();
			pollcomm.responseSummary.mStatusCode = 31;
			e.printStackTrace();
		}

		return pollcomm;
	}

	/***
	 * This method is used to parse the poll response which is returned
	 * to the caller of this method
	 *
	 * @param input
	 *            , takes the string input which has to be parsed for the
	 *            response
	 * @return, response after parsing and filling the data into pollCommand
	 * @throws JSONException
	 *             , is thrown in case of invalid JSON in the input
	 */
	private PollCommand getPollResponse(
			String input) throws JSONException {
		AppParser parserObject = AppParser.getInstance();
		// Parsing the response summary
		ResponseSummary standardResponseObject = parserObject
				.parseStandardCalampSummary(input);

		PollCommand pollRespObj = new PollCommand();
		pollRespObj.responseSummary = standardResponseObject;
		if (standardResponseObject.mStatusCode == 0) {
			// Filling the details from the response into Poll Command Object
			JSONObject jsonobjectMain = new JSONObject(input)
					.getJSONObject("Return").getJSONObject("Results");
			if (!jsonobjectMain.has("Device")) {
				return pollRespObj;
			}
			JSONObject jsonobject = jsonobjectMain
					.getJSONObject("Device");
			if (jsonobject.has("Action"))
				pollRespObj.Action = jsonobject.getString("Action");
			if (jsonobject.has("Speed"))
				pollRespObj.Speed = jsonobject.getString("Speed");
			if (jsonobject.has("FastestSpeed"))
				pollRespObj.FastestSpeed = jsonobject.getString("FastestSpeed");
			if (jsonobject.has("Heading"))
				pollRespObj.Heading = jsonobject.getString("Heading");
			if (jsonobject.has("CommandSequenceNumber"))
				pollRespObj.CommandSequenceNumber = jsonobject
						.getString("CommandSequenceNumber");
			if (jsonobject.has("app_msg"))
				pollRespObj.Action = jsonobject.getString("app_msg");
		}
		
		return pollRespObj;
	}

	/****
	 * This method sends a poll command with its sequence number to the
	 * servers and returns the status.
	 * 
	 * @param deviceId
	 *            is the device Id that is to be polled
	 * @param command
	 *            , is the command to be sent
	 * @param commandSequenceNumber
	 *            , is the special sequence number assigned to each poll call
	 * @return , status code for server call for poll command
	 */
	public ResponseSummary sendEnhancedDeviceCommand(String deviceId,
			String command, String commandSequenceNumber)
			throws ClientProtocolException, IOException {

		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.pollCommandUrl);

		String commandUrl = Url.toString() + deviceId + "/" + command + "/"
				+ commandSequenceNumber;
		AppUtils.writeLog("the poll command is" + commandUrl);

		Object response;
		try {
			response = parseServerResponse(commandUrl, 1, null);
		} catch (JSONException e) {
			response = new ResponseSummary();
			((ResponseSummary) response).mStatusCode = 31;
		}
		return ((ResponseSummary) response);

	}
	public String getcDASResponse(String Url){

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String resultString = null;

		final HttpGet hGet = new HttpGet(Url);

		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");

		try {
			HttpResponse response = httpclient.execute(hGet);
			resultString = retrieveInputStream(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppUtils.writeLog("->GETcDASHISTORY_RESULT->"
				+ resultString);
		return resultString;
	}
	/***
	 * Method to return the error message.
	 * 
	 * @return is the mErrorMessage object.
	 */
	public String getErrorMessage() {
		return this.mErrorMessage;
	}

	/**
	 * Method to set the error message from server.
	 *
	 * @param errorMesg
	 *            to be set for error_message.
	 */
	public void setErrorMessage(String errorMesg) {
		this.mErrorMessage = errorMesg;
	}

	/***
	 * This method is used to return the last response of the server
	 * 
	 * @return , the response string
	 */
	public String getErrorResponse() {
		return error_response;

	}

	/**
	 * 
	 * @param response
	 *            , sets the error response if parsing was interrupted
	 */
	public void setErrorResponse(String response) {

		this.error_response = response;

	}

	/**
	 * This method gets the available actions of the device.
	 *
	 * @param deviceId
	 *            , the device whose actions are fetched.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ArrayList<GetAvailableActions> parseGetAvailableActions(
			String deviceId) throws ClientProtocolException,
			IOException {
		/***
		 * This is used to return the model data which is bundled together
		 */
		ArrayList<GetAvailableActions> getAvailableActionsResponseList = null;
		StringBuilder buff = buildUrl(R.string.baseUrl,
				R.string.getAvailableActions);
		String Url = buff.toString() + "/" + deviceId;

		if (HomeTab.sessionid != null) {
			Url += "?sessid=" + HomeTab.sessionid;
			AppUtils.writeLog("url of getAvailable Action"
					+ Url);

		}

		String responseString = getInputStreamWithCookie(Url,
				0);
		AppUtils.writeLog("->GET_AVAILABLE_ACTIONS_RESULT->"
				+ responseString);

		try {

			getAvailableActionsResponseList = getAvailableActionsResponse(
					getAvailableActionsResponseList, responseString);
		} catch (JSONException e) {
			error_response = responseString;
			e.printStackTrace();
		}

		return getAvailableActionsResponseList;

	}

	/**
	 * This method parses the available actions response from the server and
	 * returns the list of actions.
	 * 
	 * @throws JSONException
	 */
	private ArrayList<GetAvailableActions> getAvailableActionsResponse(
			ArrayList<GetAvailableActions> getAvailableActionsResponseList,
			String responseString) throws JSONException {
		ArrayList<GetAvailableActions> getAvailableActionsList = new ArrayList<GetAvailableActions>();
		// Parsing the return Status
		AppParser parserObject = AppParser.getInstance();
		ResponseSummary responseSummary = parserObject
				.parseStandardCalampSummary(responseString);
		if (responseSummary.mStatusCode == 0) {
			// getting the Results JSONObject
			JSONObject getAvailableActionsMainObject = new JSONObject(
					responseString).getJSONObject("Return");
			JSONObject availableActionsObject = getAvailableActionsMainObject
					.getJSONObject("Results");
			JSONArray actionsArray = availableActionsObject
					.getJSONArray("Actions");
			GetAvailableActions getAvailableActions;
			JSONObject jsonobject;
			for (int i = 0; i < actionsArray.length(); i++) {
				getAvailableActions = new GetAvailableActions();
				getAvailableActions.responseSummary = responseSummary;
				jsonobject = actionsArray.getJSONObject(i);
				getAvailableActions.id = jsonobject.getString("Id");
				if ((jsonobject.has("Name"))) {
					getAvailableActions.name = jsonobject.getString("Name");
				}

				getAvailableActions.description = jsonobject
						.getString("Description");
				if ((jsonobject.has("OverriddenActionName"))) {
					getAvailableActions.overriddenActionName = jsonobject
							.getString("OverriddenActionName");
				}

				getAvailableActions.overriddenActionDescription = jsonobject
						.getString("OverriddenActionDescription");
				getAvailableActions.configCost = jsonobject
						.getString("ConfigCost");
				getAvailableActions.responseCost = jsonobject
						.getString("ResponseCost");
				getAvailableActionsList.add(getAvailableActions);
			}

			AppUtils.writeLog("getAvailableActions.size()  "
					+ getAvailableActionsList.size());
			for (int i = 0; i < getAvailableActionsList.size(); i++) {
				AppUtils.writeLog("AvailableActions  -name 12312qr"
						+ getAvailableActionsList.get(i).name);
				AppUtils.writeLog("AvailableActions  -name 12312qr"
						+ getAvailableActionsList.get(i).overriddenActionName);
			}

		} else {
			return getAvailableActionsList;
		}
		return getAvailableActionsList;

	}
	public String cDASErrorResponse(String errorResponse,Context context) throws ClientProtocolException,
			IOException {
		String cDASErrorResponse = null;
		StringBuilder b = buildUrl(R.string.cDASbaseUrl, R.string.cDASErrorResponseUrl);

		// without any cDAS credentials a login is made first
		if (TextUtils.isEmpty(AppUtils.getAppUtilsObject().getCDAS_SESS_ID())
				&& TextUtils.isEmpty(AppUtils.getAppUtilsObject().getCDAS_AUTH_KEY())
				&& TextUtils.isEmpty(AppUtils.getAppUtilsObject().getCDAS_SECURITY_CODE()))
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("credentials", 0);
			String usern = sharedPreferences.getString("username",	null);
			String password = sharedPreferences.getString("pwd", null);
			ErrorResponse cdasLoginResponse = smartScheduleLogin(usern, password);
			AppUtils.writeLog("->GET CDAS ERROR RESPONSE CODE"+cdasLoginResponse.code);

			if (cdasLoginResponse != null && cdasLoginResponse.code == 0) {
				cDASErrorResponse = postInputStream(b.toString(),
						4, errorResponse,null);
			}

		}else{
			cDASErrorResponse = postInputStream(b.toString(),
					4, errorResponse,null);
		}
		
		return cDASErrorResponse;

	}
	public Object getIndividualCarList(Context context,
			String assetID) throws ClientProtocolException,
			IllegalArgumentException, IOException {
		StringBuilder buff = buildUrl(R.string.baseUrl, R.string.deviceListUrl);
		if (!TextUtils.isEmpty(buff)) {
			AppUtils.writeLog("Cars info " );

		    buff = appendSessionId(buff);
		} else {
			return null;
		}
		/***
		 * Parse User List data
		 */
		try {
			parseIndividualCarData(context, buff.toString(), assetID);
		} catch (JSONException e) {
			return 31;
		}
		return null;
	}

	/**
	 * This method updates the device capabilities of the car with the given
	 * asset id from its device in the response and saves them in the
	 * database
	 */
	private void parseIndividualCarData(Context context,
			 String Url,String assetID) throws JSONException,
			ClientProtocolException, IllegalArgumentException, IOException {
		AppUtils.writeLog("Inside parse Individual List data" + assetID);
		String responseString = getInputStreamWithCookie(Url,
				0);
		Databaseconstants dbInstance = new Databaseconstants(context, "db",null, 0);
		SQLiteDatabase db = dbInstance.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {

		if (responseString != null) {
			error_response = responseString;

			JSONObject standardResponseObject = new JSONObject(responseString)
					.getJSONObject("Return");

			AppParser parserObject = AppParser.getInstance();
			ResponseSummary responseSummaryObject = parserObject
					.parseStandardCalampSummary(responseString);

			if (responseSummaryObject.mStatusCode == 0) {
				JSONObject resulttObject=standardResponseObject.getJSONObject("Results");
				JSONArray carList = resulttObject.getJSONArray("Devices");

				int size = carList.length();
				JSONObject carListObject;
				if(ViperApplication.cars!=null){
					for (Cars cars : ViperApplication.cars) {
						if(cars.assetId.equals(assetID)){
							for (int count = 0; count < size; count++) {
								/** Get the respect car Details */
								carListObject = carList.getJSONObject(count);

										if (carListObject.getString("Id").equals(assetID) && carListObject.has("CustomerDeviceCapabilities")) {

											cars.customerdevicecapabilities = carListObject.getString("CustomerDeviceCapabilities");
											if (!TextUtils.isEmpty(cars.customerdevicecapabilities) && !cars.customerdevicecapabilities.equals("null") && AppUtils.isHex(cars.customerdevicecapabilities)){
												cars.customerdevicecapabilities = String.format("%24s", Integer.toBinaryString((Integer.parseInt(cars.customerdevicecapabilities, 16)))).replaceAll(" ", "0");
												values.put("customerdevicecapabilities", cars.customerdevicecapabilities);
												db.update("cars", values, "asset_id=?",new String[] {assetID});

											}
											else cars.customerdevicecapabilities = null;
										} 
										AppUtils.writeLog("Upadate Customer Device Capabilities value from response" + cars.customerdevicecapabilities);
							}
						}
				
					}

				}

			}
		}
		} finally {
			db.close();
			dbInstance.close();
		}

	}

	
	
	/**
	 * This method will contact the server and registers a email
	 *
	 * @param email
	 *            , is the mail string to be registered
	 * @return , status after registration .
	 */
	public ErrorResponse RegisterEmail(String email) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		ErrorResponse errorResponse = null;

		StringBuilder contactUs = buildUrl(R.string.cDASbaseUrl,
				R.string.registeremailUrl);
		contactUs.append("/" + email);
		final HttpGet hGet = new HttpGet(contactUs.toString());
		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("Connection", "keep-alive");
		hGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
		hGet.addHeader("x-dei-app-brand", app_brand);
		hGet.addHeader("x-dei-app-version", "3.2");
		hGet.addHeader("x-dei-app-platform", "android");
		hGet.addHeader("x-dei-handset-id",AppConstants.ANDROID_ID);
		
		if (!TextUtils.isEmpty(AppUtils.getAppUtilsObject().pushNotificationID))
			hGet.addHeader("x-dei-app-token", AppUtils.pushNotificationID);
		try {

			HttpResponse response = httpclient.execute(hGet);
			String text = retrieveInputStream(response.getEntity().getContent());

			JSONObject ContactUsobj = new JSONObject(text);

			errorResponse = new ErrorResponse();

			JSONObject statusObject = ContactUsobj.getJSONObject("Status");
			errorResponse.code = statusObject.getInt("Code");

			if (errorResponse.code == 0) {

				errorResponse.description = statusObject
						.getString("Description");

			} else {
				errorResponse.description = statusObject
						.getString("Description");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorResponse;

	}
	/**
	 * This method posts the list of contact mails to the server
	 * 
	 * @param listofmail
	 *            , the mails to be sent
	 * @return the status of the call
	 */
	public ErrorResponse ContactEmail(ArrayList<String> listofmail) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		ErrorResponse errorResponse = null;
		StringBuilder contactUs = buildUrl(R.string.cDASbaseUrl,
				R.string.cDAScontatcURL);
		HttpPost hPost = new HttpPost(contactUs.toString());

		setTimeouts(hPost.getParams(), 60000);

		hPost.addHeader("Accept", "application/json");
		hPost.addHeader("Connection", "keep-alive");
		hPost.addHeader("Content-Type", "application/json; charset=UTF-8");
		hPost.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());

		hPost.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());

		JSONArray array = new JSONArray(listofmail);
		try {
			StringEntity se = new StringEntity(array.toString());
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			se.setContentEncoding("UTF-8");
			hPost.setEntity(se);

			HttpResponse response = httpclient.execute(hPost);

			String resultString = retrieveInputStream(response.getEntity()
					.getContent());

			if (resultString.startsWith("{") && resultString.endsWith("}")) {

				try {

					JSONObject ContactUsobj = new JSONObject(resultString);

					errorResponse = new ErrorResponse();

					JSONObject statusObject = ContactUsobj
							.getJSONObject("Status");
					errorResponse.code = statusObject.getInt("Code");

					errorResponse.description = statusObject
							.getString("Description");

				} catch (NumberFormatException e) {

					e.printStackTrace();

				} catch (JSONException e) {

					e.printStackTrace();

					error_response = resultString;
					if (errorResponse == null) {
						errorResponse = new ErrorResponse();
					}
					errorResponse.code = 31;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return errorResponse;

	}

	/**
	 * This method fetches the account services from the server
	 *
	 * @return the plan purchase response obtained after contacting the
	 *         servers
	 */
	public PlanPurchase getAccountService() {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		PlanPurchase errorResponse = null;

		StringBuilder contactUs = buildUrl(R.string.cDASbaseUrl,
				R.string.accountservices);
		final HttpGet hGet = new HttpGet(contactUs.toString());
		setTimeouts(hGet.getParams(), 60000);
		hGet.addHeader("Accept", "application/json");
		hGet.addHeader("Connection", "keep-alive");
		hGet.addHeader("Content-Type", "application/json; charset=UTF-8");
		hGet.addHeader("x-dei-sess-id", AppUtils.getAppUtilsObject()
				.getCDAS_SESS_ID());
		hGet.addHeader("x-dei-auth-key", AppUtils.getAppUtilsObject()
				.getCDAS_AUTH_KEY());

		try {

			HttpResponse response = httpclient.execute(hGet);
			String text = retrieveInputStream(response.getEntity().getContent());

			if (text.startsWith("{") && text.endsWith("}")) {
				try {

					JSONObject ContactUsobj = new JSONObject(text);
					errorResponse = new PlanPurchase();
					JSONObject statusObject = ContactUsobj
							.getJSONObject("Status");
					errorResponse.code = statusObject.getInt("Code");


					if (errorResponse.code != 0) {
						return errorResponse;
					} else {
						errorResponse = new PlanPurchase();

					}

					errorResponse.webportalurl = ContactUsobj
							.getString("WebPortalUrl");

				} catch (NumberFormatException e) {
					e.printStackTrace();

				} catch (JSONException e) {
					e.printStackTrace();
					error_response = text;

				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return errorResponse;

	}

	/**
	 * This task is used to send the device token to the servers
	 */
	private class getInputStream extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				getInputStreamWithCookie(params[0],
						0);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * This method is used to parse the message texts of the messages
	 *
	 * @param jsonmessage
	 *            is the JSONArray String corresponding to the message data
	 */
	public Messages parseMessage(String jsonmessage) {
		Messages myMemessages = new Messages();
		JSONObject jsonObject;
		JSONArray array;
		try {
			array = new JSONArray(jsonmessage);
			for (int i = 0; i < array.length(); i++) {
				jsonObject = new JSONObject();
				MessageText text = new MessageText();

				jsonObject = array.getJSONObject(i);

				text.messagetext = jsonObject.getString("MessageText");

				myMemessages.message.add(text);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return myMemessages;
	}
}
