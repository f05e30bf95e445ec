/*
 * Replaces Geocoder's name and coordinate lookups inside Robolectric. Both lookups build a query
 * string and go through ask, which fetches the geocoding JSON over HTTP and turns at most
 * maxResults results into US-locale Address objects.
 */
package com.library.directed.android.carfinder;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's Geocoder, answered by the geocoding service of the stand-in server (as a phone's
 * geocoder asks Google's): the results' points, with the formatted address cut into lines.
 */
@Implements(Geocoder.class)
public class StandInGeocoder {

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		// The name is URL-encoded so that spaces and commas survive inside the query string.
		return ask("address=" + URLEncoder.encode(name, "UTF-8"), maxResults);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		// Coordinates are joined with Java's default double formatting, for example
		// "34.05,-118.25".
		return ask("latlng=" + latitude + "," + longitude, maxResults);
	}

	private static List<Address> ask(String query, int maxResults) throws IOException {
		List<Address> out = new ArrayList<Address>();
		// try-with-resources closes the stream on every path, including the JSON failure below.
		try (InputStream in = new URL("http://maps.googleapis.com/maps/api/geocode/json?" + query + "&sensor=false")
				.openStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("results");
			// Stops at whichever is smaller, the result count or maxResults, so a maxResults of 0
			// gives an empty list.
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject result = results.getJSONObject(i);
				Address address = new Address(Locale.US);
				JSONObject point = result.getJSONObject("geometry").getJSONObject("location");
				address.setLatitude(point.getDouble("lat"));
				address.setLongitude(point.getDouble("lng"));
				String[] lines = result.getString("formatted_address").split(", ");
				for (int line = 0; line < lines.length; line++)
					address.setAddressLine(line, lines[line]);
				out.add(address);
			}
		} catch (org.json.JSONException e) {
			// Wrapped so that JSON errors reach callers as the IOException that Geocoder's methods
			// already declare.
			throw new IOException(e);
		}
		return out;
	}
}
