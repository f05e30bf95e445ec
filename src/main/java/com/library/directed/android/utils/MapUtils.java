/*
 * Turns coordinates into a postal address, builds directions request URLs, parses a directions
 * reply and draws the decoded route on a map. getAddress downloads a geocode reply with
 * GetLocationInfo and reduces it through getFormattedAddress to four address fields. getKML fills
 * the static sPlacemark list. loadData then decodes the first entry's polyline with parse, and
 * drawPath renders the points. getKML has to run before loadData.
 */
package com.library.directed.android.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.constants.ParserConstants;
import com.library.directed.android.modelclass.LocateHistoryData;
import com.library.directed.android.modelclass.MapModel;
import com.library.directed.android.modelclass.Road;
import com.library.directed.android.track.Track;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

	public static MapUtils mapUtilsObject;
	public Context mContext;
	/**
	 * Filled by getKML. Entry 0 covers the whole route (origin, end address, encoded polyline,
	 * warning) and each later entry covers one step. Because the list is static, all instances
	 * share it.
	 */
	public static ArrayList<Road> sPlacemark = new ArrayList<Road>();
	private GetLocationInfo mGetLocationInfo;
	/**
	 * Reset to null before each lookup, so a failed lookup returns null rather than an earlier
	 * address.
	 */
	private ArrayList<String> street = null;


	private MapUtils(Context context) {
		mContext = context;
	}

	/**
	 * The first call creates the instance with its context. Later calls return that instance and
	 * ignore their context argument.
	 */
	public static MapUtils getMapUtilsObject(Context context) {
		if (mapUtilsObject == null) {
			mapUtilsObject = new MapUtils(context);
			return mapUtilsObject;
		} else {
			return mapUtilsObject;
		}

	}

	public void showMapView(GoogleMap mapView) {
		mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	public void showHybridView(GoogleMap mapView) {
		mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	/**
	 * The lookup runs on a background thread; this waits for it and returns its address, or null
	 * when it failed.
	 */
	public ArrayList<String> getAddress(double latitude, double longitude) {
		Double[] locationArray = { latitude, longitude };
		mGetLocationInfo = new GetLocationInfo();
		street = null;
		try {
			// get() blocks the calling thread until the download finishes, and the reply is then
			// parsed on this thread. Any exception, including an interruption, is caught and
			// leaves the result null.
			street = mGetLocationInfo.readAddress(mGetLocationInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationArray).get());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return street;

	}

	private class GetLocationInfo extends AsyncTask<Double, Void, String> {

		@Override
		protected String doInBackground(Double... params) {
			String mURI = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ params[0] + "," + params[1] + "&sensor=false";
			HttpGet httpGet = new HttpGet(mURI);
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are each 10 seconds. A stalled request then ends in an
			// IOException, which is swallowed, and the method returns null.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			mHttpClient.setParams(httpParameters);
			HttpResponse reponseResult = null;
			String jsonObject = null;

			try {
				reponseResult = mHttpClient.execute(httpGet);
				HttpEntity entity = reponseResult.getEntity();
				if (entity != null) {
					jsonObject = EntityUtils.toString(entity, "UTF-8");
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				mHttpClient.getConnectionManager().shutdown();
			}
			// Stays null on a network failure or an empty entity, and readAddress then skips
			// parsing.
			return jsonObject;
		}

		// Parses the reply on the caller's thread and returns the address, or null.
		private ArrayList<String> readAddress(String location) {
			ArrayList<String> address = null;
			if (!TextUtils.isEmpty(location)) {

				HashMap<String, String> addressComponentHash = new HashMap<String, String>();
				try {

					JSONArray resultsArray = new JSONObject(location)
							.getJSONArray("results");

					// Components are read only from the first result, and only when there is at
					// least one result.
					if (resultsArray.length() > 0) {
						JSONArray addressComponentsArray = resultsArray
								.getJSONObject(0).getJSONArray(
										"address_components");
						int addressComponentsSize = addressComponentsArray
								.length();
						for (int index = 0; index < addressComponentsSize; index++) {
							JSONObject addressComponentsElements = addressComponentsArray
									.getJSONObject(index);
							// Each component is keyed by its first type only. A later component
							// with the same first type overwrites the earlier one.
							addressComponentHash.put(((JSONArray)  addressComponentsElements.get("types")).getString(0), addressComponentsElements.getString("long_name"));
						}
					}
					// The formatted string always contains three commas, so its fields come out in
					// order: street, locality, area, postal code, even when some of them are
					// blank.
					String[] formattedAddress = TextUtils.split(
							getFormattedAddress(addressComponentHash),",");
					if (formattedAddress != null && formattedAddress.length > 1) {
						address = new ArrayList<String>();
						Collections.addAll(address, formattedAddress);
					}
				
				} catch (JSONException e) {
				e.printStackTrace();
				}
			}
			return address;
		}
	}


	/**
	 * For each field this picks the most specific key present: street address over route, locality
	 * over sub-locality, and administrative level 3 over level 2 over level 1. For example, street
	 * number 12, route Main St, locality Springfield and postal code 12345, with no area, give "12
	 * Main St,Springfield,,12345". An empty map gives ",,,".
	 */
	private String getFormattedAddress(HashMap<String, String> addressComponentHash) {
		String formattedAddress = "";
		if (addressComponentHash.containsKey(ParserConstants.STREET_NUMBER)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.STREET_NUMBER) + " ";
		}
		if (addressComponentHash.containsKey(ParserConstants.STREET_ADDRESS)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.STREET_ADDRESS);
		} else if (addressComponentHash.containsKey(ParserConstants.ROUTE)) {
			formattedAddress += addressComponentHash.get(ParserConstants.ROUTE);
		}
		formattedAddress += ",";
		if (addressComponentHash.containsKey(ParserConstants.LOCALITY)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.LOCALITY);
		} else if (addressComponentHash
				.containsKey(ParserConstants.SUB_LOCALITY)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.SUB_LOCALITY);
		}
		formattedAddress += ",";
		if (addressComponentHash
				.containsKey(ParserConstants.ADMINISTRATIVE_AREA_LEVEL3)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.ADMINISTRATIVE_AREA_LEVEL3);
		} else if (addressComponentHash
				.containsKey(ParserConstants.ADMINISTRATIVE_AREA_LEVEL2)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.ADMINISTRATIVE_AREA_LEVEL2);
		}else if (addressComponentHash
				.containsKey(ParserConstants.ADMINISTRATIVE_AREA_LEVEL1)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.ADMINISTRATIVE_AREA_LEVEL1);
		}
		formattedAddress += ",";
		if (addressComponentHash.containsKey(ParserConstants.POSTAL_CODE)) {
			formattedAddress += addressComponentHash
					.get(ParserConstants.POSTAL_CODE);
		}
		return formattedAddress;
	}

	/**
	 * Draws each consecutive pair of points as its own segment, of width 5 in colour def. With
	 * fewer than two points no segment is drawn, but the camera still moves.
	 */
	public void drawPath(int def, ArrayList<LatLng> mGeoPoints,
			HashMap<String, MapModel> mMapLocations, GoogleMap mMapController) {
		if (mGeoPoints != null) {
			for (int t = 1; t < mGeoPoints.size(); t++) {
				mMapController.addPolyline(new PolylineOptions()
						.add(new LatLng(mGeoPoints.get(t - 1).latitude, mGeoPoints.get(t - 1).longitude),
								new LatLng(mGeoPoints.get(t).latitude, mGeoPoints.get(t).longitude))
						.width(5)
						.color(def));

			}

			// The bounds start inverted, so the first point replaces all four. Points (10, 20) and
			// (14, 30) give a centre of (12, 25). An empty list keeps the starting values and
			// centres on (0, 0).
			double nwLat = -90.0;
			double nwLng = 180.0;
			double seLat = +90.0;
			double seLng = -180.0;
			for (LatLng point : mGeoPoints) {
				nwLat = Math.max(nwLat, point.latitude);
				nwLng = Math.min(nwLng, point.longitude);
				seLat = Math.min(seLat, point.latitude);
				seLng = Math.max(seLng, point.longitude);
			}
			LatLng center = new LatLng( (nwLat + seLat) / 2, (nwLng + seLng) / 2);

			CameraUpdate cameraUpdateFactory = CameraUpdateFactory.newLatLng(center);
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);

			// The camera is recentred without animation, then zoomed to a fixed 13.
			mMapController.moveCamera(cameraUpdateFactory);
			mMapController.animateCamera(zoom);
		}
	}
	/**
	 * Returns null when either argument is null. A URL is built when latitude or longitude
	 * differs from the current fix, and Track.isSameLocation is then cleared; if both match, it
	 * is set instead.
	 */
	public String getURL(Location mCurrentLoction,LocateHistoryData locateData ,int sRouteBy){
		String url = null;
		if (mCurrentLoction != null && locateData != null) {
			Double latitude = Double.valueOf(locateData.latitude);
			Double longitude = Double.valueOf(locateData.longitude);
			if (latitude!=null && longitude!=null) {
				// The Double is unboxed, so values are compared, not references. An exact match on
				// both coordinates requests no route and leaves the URL null.
				if ((latitude != mCurrentLoction.getLatitude() || longitude != mCurrentLoction.getLongitude())) {
					Track.isSameLocation=false;
					url = MapUtils.constructDirectionAPI(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude(), latitude,
							longitude, sRouteBy);
				} else {
					Track.isSameLocation=true;
				}
			}else{
				Toast.makeText(ViperApplication.sAppContext, "No recent parking history", Toast.LENGTH_SHORT).show();
			}
		}
		return url;
	}

	public static String constructDirectionAPI(Double srcLatitude, Double srcLongitude, Double destLatitude, Double destLongitude, int mode) {
		return constructDirectionAPI(String.valueOf(srcLatitude), String.valueOf(srcLongitude), String.valueOf(destLatitude), String.valueOf(destLongitude), mode);
	}
		public static String constructDirectionAPI(String srcLatitude, String srcLongitude, String destLatitude, String destLongitude, int mode) {

		// Mode 2 is walking. Mode 3 is transit, with departure_time set to the current time in
		// whole seconds, so 1234567 ms gives 1234. Mode 1 and any other value mean driving.
		String modeString = "driving";
		switch(mode) {
		case 2:
			modeString = "walking";
			break;
		case 3:
			modeString = "transit"+"&departure_time="+System.currentTimeMillis()/1000;
			break;
		case 1:
		default:
			modeString = "driving";
			break;
		}
		// For example, origin 1.5,2.5, destination 3.5,4.5 and mode 2 end in
		// origin=1.5,2.5&destination=3.5,4.5&sensor=true&mode=walking.
		return String.format("http://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s&sensor=true&mode=%s", srcLatitude, srcLongitude, destLatitude, destLongitude,modeString);
	}


	/**
	 * The returned string is always empty; callers read the result from sPlacemark. The list is
	 * cleared first, so a failed fetch or a status other than ok leaves it empty. An exception
	 * partway through keeps the entries added before it.
	 */
	public String getKML(String kMLURL) {
		String data = "";
		if (sPlacemark != null) {
			sPlacemark.clear();
			}
		try {
			URL url = new URL(kMLURL);
			JSONObject json=new JSONObject(ServerCommunication.getInstance().retrieveInputStream(url.openStream()));
			String status = json.getString("status");
			if (status.equalsIgnoreCase("ok")) {

				JSONObject jsonRoute = json.getJSONArray("routes").getJSONObject(0);
				JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
				JSONObject overview_polyline = jsonRoute.getJSONObject("overview_polyline");
				JSONArray warnings = jsonRoute.getJSONArray("warnings");
				JSONArray steps = leg.getJSONArray("steps");
				int numSteps = steps.length();
				Uri temp = Uri.parse(kMLURL);
				// The origin point is read back from the request URL rather than from the reply,
				// so the URL must carry origin as lat,lng.
				String[] latlng = temp.getQueryParameter("origin").split(",");
				LatLng position = new LatLng(Double.valueOf(latlng[0]),Double.valueOf(latlng[1]));
				Road road = new Road();
				road.mName = "";
				road.geoPoint = position;
				road.mDescription = leg.getString("end_address");

				road.overview_polyline = overview_polyline.getString("points");
				// Each warning overwrites the previous one, so only the last warning is kept.
				for (int i = 0; i < warnings.length(); i++) {
					road.warnings = warnings.get(i).toString();
				}
				sPlacemark.add(road);
				// Each step adds an entry at the step's end location, with its HTML instructions
				// turned into plain text.
				for (int i = 0; i < numSteps; i++) {
					JSONObject step = steps.getJSONObject(i);
					JSONObject start = step.getJSONObject("end_location");
					LatLng position1 = new LatLng(start.getDouble("lat"), start.getDouble("lng"));
					Road road1 = new Road();
					road1.mName = "";
					road1.geoPoint = position1;
					road1.mDescription = Html.fromHtml(step.getString("html_instructions")).toString();
					sPlacemark.add(road1);
				}
				leg.getJSONObject("end_location");
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Clears and refills the caller's list, or a new one, with the decoded polyline of entry 0.
	 * The list stays empty when sPlacemark is empty. A route warning is shown as a toast on the
	 * activity's UI thread.
	 */
	public ArrayList<LatLng> loadData(ArrayList<LatLng> mGeoPoints,Activity mMapOverLays) {
		if (mGeoPoints == null) {
			mGeoPoints = new ArrayList<LatLng>();
		}
		if (mGeoPoints.size() > 0) {
			mGeoPoints.clear();
		}
		if (sPlacemark.size() > 0) {
			if (!TextUtils.isEmpty(sPlacemark.get(0).overview_polyline)) {
				mGeoPoints.addAll(parse(sPlacemark.get(0).overview_polyline));
			}
			 mMapOverLays.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(sPlacemark.get(0).warnings)) {
						Toast.makeText(mContext, sPlacemark.get(0).warnings,
								Toast.LENGTH_SHORT).show();

					}

				}
			});

		}
		return mGeoPoints;
	}
	
	// Decodes an encoded polyline string into a list of points
	private ArrayList<LatLng> parse(String polyLines) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0;
	    int length = polyLines.length();
	    int lat = 0;
	    int lng = 0;
	        // Each value is a run of characters. Each character minus 63 gives 6 bits: the low 5
	        // are data, least significant first, and 0x20 means another character follows. Values
	        // are deltas in units of 1e-5 degrees, read as one latitude and then one longitude. A
	        // string that ends partway through a pair makes charAt throw.
	        while (index < length) {
	        	int offset , result, shift;
	        	offset = result = shift = 0;

	            do {
	                shift = polyLines.charAt(index++) - 63;
	                result |= (shift & 0x1f) << offset;
	                offset += 5;
	            } while (shift >= 0x20);
	            // The low bit is the sign. For example, 'A' gives 2, so the delta is 1, while '@'
	            // gives 1, so the delta is ~0 = -1. In "_A", '_' gives 32 (data 0, continue) and
	            // 'A' adds 2<<5, making 64, so the delta is 32.
	            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lat += dlat;
	            offset = 0;
	            result = 0;

	            do {
	                shift = polyLines.charAt(index++) - 63;
	                result |= (shift & 0x1f) << offset;
	                offset += 5;
	            } while (shift >= 0x20);

	            int newDlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lng += newDlng;

	            LatLng p = new LatLng((double) lat / 100000, (double) lng / 100000);
	            poly.add(p);
	        }

	        return poly;
	}
	
	
}
