/*
 * Stand-in for Google's geocoding, directions and static map services (maps.googleapis.com and
 * maps.google.com, which stubs/hosts points here). Answers are computed from what is asked: a
 * coordinate gets an address made from the coordinate itself (street from its ~500 m block, town
 * and zip from its ~10 km cell, county and state from coarser cells), an address or zip gets
 * coordinates derived from its text, a route is the straight line between the two ends cut into
 * steps, and a static map is a PNG of the street grid around the centre.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers Google Maps web-service requests for the two map hosts from the request alone, with no
 * lookup: handle dispatches by path to geocode, directions or staticMap, which turn query text
 * into coordinates through forward or latLng and name places through reverse, whose hashes of grid
 * cells make every answer repeatable. Other hosts and paths get null.
 */
public class GoogleService implements StandInServer.Service {

	static final String[] STREETS = { "Oak", "Maple", "Cedar", "Pine", "Elm", "Walnut", "Willow", "Birch", "Spruce",
			"Chestnut", "Lake", "Hill", "Park", "Sunset", "River", "Mission", "Valley", "Forest", "Meadow", "Spring" };
	static final String[] SUFFIXES = { "St", "Ave", "Blvd", "Rd", "Dr", "Ln", "Way", "Ct" };
	static final String[] TOWNS = { "Fairview", "Riverton", "Oakdale", "Cedar Grove", "Brookside", "Lakewood",
			"Hillcrest", "Springfield", "Greenville", "Milford", "Ashland", "Clifton", "Georgetown", "Kingston",
			"Salem", "Madison" };
	static final String[] COUNTIES = { "Jefferson", "Lincoln", "Franklin", "Washington", "Monroe", "Clay", "Marion",
			"Union", "Grant", "Warren" };
	static final String[][] STATES = { { "California", "CA" }, { "Oregon", "OR" }, { "Nevada", "NV" },
			{ "Arizona", "AZ" }, { "Utah", "UT" }, { "Colorado", "CO" }, { "Texas", "TX" }, { "Kansas", "KS" },
			{ "Iowa", "IA" }, { "Ohio", "OH" }, { "Georgia", "GA" }, { "Virginia", "VA" }, { "New York", "NY" },
			{ "Maine", "ME" }, { "Florida", "FL" }, { "Montana", "MT" } };

	@Override
	public StandInServer.Reply handle(StandInServer.Request req) throws Exception {
		String host = req.host == null ? "" : req.host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
		if (!host.equals("maps.googleapis.com") && !host.equals("maps.google.com"))
			return null;
		// No key parameter is read here or below, so keyless requests get answers, whereas the
		// real Google Maps web services refuse them (REQUEST_DENIED for geocode and directions, an
		// error for static maps).
		if (req.path.equals("/maps/api/geocode/json"))
			return StandInServer.Reply.json(CarService.Json.write(geocode(req.query)));
		if (req.path.equals("/maps/api/directions/json"))
			return StandInServer.Reply.json(CarService.Json.write(directions(req.query)));
		if (req.path.equals("/maps/api/staticmap"))
			return staticMap(req.query);
		return null;
	}

	// ------------------------------------------------------------------ addresses

	static int hash(long a, long b, int salt) {
		long h = a * 73856093L ^ b * 19349663L ^ salt * 83492791L;
		h ^= h >>> 29;
		h *= 0x9E3779B97F4A7C15L;
		h ^= h >>> 32;
		return (int) (h & 0x7fffffff);
	}

	/** The parts of the address at a coordinate. */
	static class Address {
		String number, route, town, county, state, stateCode, zip;
		double lat, lng;

		String line() {
			return number + " " + route + ", " + town + ", " + stateCode + " " + zip;
		}

		String formatted() {
			return line() + ", USA";
		}
	}

	static Address reverse(double lat, double lng) {
		Address a = new Address();
		a.lat = lat;
		a.lng = lng;
		long blockLat = (long) Math.floor(lat * 200), blockLng = (long) Math.floor(lng * 200);
		a.number = String.valueOf(100 + hash((long) Math.floor(lat * 1e4), (long) Math.floor(lng * 1e4), 3) % 9800);
		a.route = STREETS[hash(blockLat, blockLng, 1) % STREETS.length] + " "
				+ SUFFIXES[hash(blockLat, blockLng, 2) % SUFFIXES.length];
		long townLat = (long) Math.floor(lat * 10), townLng = (long) Math.floor(lng * 10);
		a.town = TOWNS[hash(townLat, townLng, 4) % TOWNS.length];
		a.zip = String.format("%05d", 10000 + hash(townLat, townLng, 5) % 89999);
		a.county = COUNTIES[hash((long) Math.floor(lat), (long) Math.floor(lng), 6) % COUNTIES.length] + " County";
		String[] st = STATES[hash((long) Math.floor(lat / 4), (long) Math.floor(lng / 4), 7) % STATES.length];
		a.state = st[0];
		a.stateCode = st[1];
		return a;
	}

	/** The one-line address of a coordinate, as the car service shows it. */
	static String addressLine(double lat, double lng) {
		return reverse(lat, lng).line();
	}

	/** Coordinates for "lat,lng", a 5 digit zip or any other address text; null for blank text. */
	static double[] forward(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		String t = text.trim();
		double[] ll = latLng(t);
		if (ll != null)
			return ll;
		if (t.matches("\\d{5}")) {
			int z = Integer.parseInt(t);
			return new double[] { 25 + (z % 241) / 10.0 + 0.05, -124 + ((z / 241) % 570) / 10.0 + 0.05 };
		}
		int h1 = hash(t.toLowerCase(Locale.US).hashCode(), t.length(), 8), h2 = hash(t.toLowerCase(Locale.US).hashCode(), t.length(), 9);
		return new double[] { 25 + (h1 % 24000) / 1000.0, -124 + (h2 % 57000) / 1000.0 };
	}

	static double[] latLng(String t) {
		String[] p = t.split(",");
		if (p.length != 2)
			return null;
		try {
			double la = Double.parseDouble(p[0].trim()), ln = Double.parseDouble(p[1].trim());
			if (la < -90 || la > 90 || ln < -180 || ln > 180 || Double.isNaN(la) || Double.isNaN(ln))
				return null;
			return new double[] { la, ln };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ geocode

	static Map<String, Object> geocode(Map<String, String> q) {
		// Any non-blank address yields status OK with three results, where the real Geocoding API
		// answers ZERO_RESULTS for text it cannot place; language, region, components and bounds
		// are not read, while the real service uses them.
		double[] at;
		String zip = null;
		if (q.containsKey("latlng")) {
			at = latLng(q.get("latlng"));
		} else if (q.containsKey("address")) {
			at = forward(q.get("address"));
			if (q.get("address").trim().matches("\\d{5}"))
				zip = q.get("address").trim();
		} else {
			at = null;
		}
		if (at == null)
			return CarService.obj("results", new ArrayList<Object>(), "status", "INVALID_REQUEST");
		Address a = reverse(at[0], at[1]);
		if (zip != null)
			a.zip = zip;
		List<Object> results = new ArrayList<Object>();
		List<Object> street = new ArrayList<Object>();
		street.add(component(a.number, a.number, "street_number"));
		street.add(component(a.route, a.route, "route"));
		street.add(component(a.town, a.town, "locality", "political"));
		street.add(component(a.county, a.county, "administrative_area_level_2", "political"));
		street.add(component(a.state, a.stateCode, "administrative_area_level_1", "political"));
		street.add(component("United States", "US", "country", "political"));
		street.add(component(a.zip, a.zip, "postal_code"));
		results.add(result(street, a.formatted(), at[0], at[1], "ROOFTOP", "street_address"));
		double townLat = Math.floor(at[0] * 10) / 10 + 0.05, townLng = Math.floor(at[1] * 10) / 10 + 0.05;
		List<Object> postal = new ArrayList<Object>();
		postal.add(component(a.zip, a.zip, "postal_code"));
		postal.add(component(a.town, a.town, "locality", "political"));
		postal.add(component(a.county, a.county, "administrative_area_level_2", "political"));
		postal.add(component(a.state, a.stateCode, "administrative_area_level_1", "political"));
		postal.add(component("United States", "US", "country", "political"));
		results.add(result(postal, a.town + ", " + a.stateCode + " " + a.zip + ", USA", townLat, townLng, "APPROXIMATE",
				"postal_code"));
		List<Object> town = new ArrayList<Object>(postal.subList(1, postal.size()));
		results.add(result(town, a.town + ", " + a.stateCode + ", USA", townLat, townLng, "APPROXIMATE", "locality",
				"political"));
		return CarService.obj("results", results, "status", "OK");
	}

	private static Map<String, Object> component(String longName, String shortName, String... types) {
		List<Object> t = new ArrayList<Object>();
		for (String s : types)
			t.add(s);
		return CarService.obj("long_name", longName, "short_name", shortName, "types", t);
	}

	private static Map<String, Object> result(List<Object> components, String formatted, double lat, double lng,
			String locationType, String... types) {
		List<Object> t = new ArrayList<Object>();
		for (String s : types)
			t.add(s);
		return CarService.obj("address_components", components, "formatted_address", formatted, "geometry",
				CarService.obj("location", point(lat, lng), "location_type", locationType, "viewport",
						CarService.obj("northeast", point(lat + 0.005, lng + 0.005), "southwest",
								point(lat - 0.005, lng - 0.005))),
				"place_id", String.format("place_%08x", hash(Double.doubleToLongBits(lat), Double.doubleToLongBits(lng), t.size())),
				"types", t);
	}

	static Map<String, Object> point(double lat, double lng) {
		return CarService.obj("lat", round(lat), "lng", round(lng));
	}

	static double round(double v) {
		return Math.round(v * 1e7) / 1e7;
	}

	// ------------------------------------------------------------------ directions

	static Map<String, Object> directions(Map<String, String> q) {
		// Waypoints, alternatives and avoid are not read, so one route with one leg comes back,
		// while the real Directions API honours them; no step carries transit_details, unlike
		// transit steps from the real service.
		double[] from = forward(q.get("origin")), to = forward(q.get("destination"));
		String mode = q.containsKey("mode") ? q.get("mode").toLowerCase(Locale.US) : "driving";
		double kmh;
		if (mode.equals("driving"))
			kmh = 40;
		else if (mode.equals("walking"))
			kmh = 5;
		else if (mode.equals("bicycling"))
			kmh = 15;
		else if (mode.equals("transit"))
			kmh = 25;
		else
			kmh = -1;
		if (from == null || to == null || kmh < 0)
			return CarService.obj("routes", new ArrayList<Object>(), "status", "INVALID_REQUEST");
		double total = CarService.distance(from[0], from[1], to[0], to[1]);
		int n = (int) Math.max(1, Math.min(10, Math.ceil(total / 1000)));
		String compass = compass(CarService.bearing(from[0], from[1], to[0], to[1]));
		List<Object> steps = new ArrayList<Object>();
		List<double[]> points = new ArrayList<double[]>();
		points.add(from);
		Address startAddress = reverse(from[0], from[1]), endAddress = reverse(to[0], to[1]);
		String previousRoute = startAddress.route;
		int totalSeconds = 0;
		for (int i = 0; i < n; i++) {
			double[] a = points.get(i);
			double[] b = { from[0] + (to[0] - from[0]) * (i + 1) / n, from[1] + (to[1] - from[1]) * (i + 1) / n };
			points.add(b);
			double meters = CarService.distance(a[0], a[1], b[0], b[1]);
			int seconds = (int) Math.round(meters / (kmh / 3.6));
			totalSeconds += seconds;
			String route = reverse(b[0], b[1]).route;
			String html;
			if (i == 0)
				html = "Head <b>" + compass + "</b> on <b>" + startAddress.route + "</b>"
						+ (n > 1 && !route.equals(startAddress.route) ? " toward <b>" + route + "</b>" : "");
			else
				html = (route.equals(previousRoute) ? "Continue on <b>" : "Continue onto <b>") + route + "</b>";
			if (i == n - 1)
				html += "<div style=\"font-size:0.9em\">Destination will be on the "
						+ (hash((long) (b[0] * 1e4), (long) (b[1] * 1e4), 10) % 2 == 0 ? "right" : "left") + "</div>";
			previousRoute = route;
			List<double[]> stepLine = new ArrayList<double[]>();
			stepLine.add(a);
			stepLine.add(b);
			steps.add(CarService.obj("distance", distanceText(meters), "duration", durationText(seconds),
					"start_location", point(a[0], a[1]), "end_location", point(b[0], b[1]), "html_instructions", html,
					"polyline", CarService.obj("points", encode(stepLine)), "travel_mode", mode.toUpperCase(Locale.US)));
		}
		Map<String, Object> leg = CarService.obj("distance", distanceText(total), "duration", durationText(totalSeconds),
				"start_address", startAddress.formatted(), "end_address", endAddress.formatted(), "start_location",
				point(from[0], from[1]), "end_location", point(to[0], to[1]), "steps", steps, "via_waypoint",
				new ArrayList<Object>());
		List<Object> legs = new ArrayList<Object>();
		legs.add(leg);
		List<Object> warnings = new ArrayList<Object>();
		if (mode.equals("walking"))
			warnings.add("Walking directions are in beta. Use caution - This route may be missing sidewalks or pedestrian paths.");
		if (mode.equals("bicycling"))
			warnings.add("Bicycling directions are in beta. Use caution - This route may contain streets that aren't suited for bicycling.");
		Map<String, Object> route = CarService.obj("bounds", CarService.obj("northeast",
				point(Math.max(from[0], to[0]), Math.max(from[1], to[1])), "southwest",
				point(Math.min(from[0], to[0]), Math.min(from[1], to[1]))), "copyrights", "Map data", "legs", legs,
				"overview_polyline", CarService.obj("points", encode(points)), "summary", startAddress.route, "warnings",
				warnings, "waypoint_order", new ArrayList<Object>());
		List<Object> routes = new ArrayList<Object>();
		routes.add(route);
		return CarService.obj("routes", routes, "status", "OK");
	}

	static String compass(double bearing) {
		String[] names = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };
		return names[(int) Math.round(bearing / 45) % 8];
	}

	static Map<String, Object> distanceText(double meters) {
		double miles = meters / 1609.344;
		String text = miles < 0.1 ? Math.round(meters * 3.28084 / 10) * 10 + " ft" : String.format(Locale.US, "%.1f mi", miles);
		return CarService.obj("text", text, "value", Math.round(meters));
	}

	static Map<String, Object> durationText(int seconds) {
		int minutes = Math.max(1, Math.round(seconds / 60f));
		String text;
		if (minutes < 60)
			text = minutes + (minutes == 1 ? " min" : " mins");
		else
			text = minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins";
		return CarService.obj("text", text, "value", seconds);
	}

	/** The encoded polyline format: deltas of 1e-5 degrees in 5 bit chunks offset by 63. */
	static String encode(List<double[]> points) {
		StringBuilder b = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(b, lat - lastLat);
			encodeValue(b, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return b.toString();
	}

	private static void encodeValue(StringBuilder b, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			b.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		b.append((char) (v + 63));
	}

	// ------------------------------------------------------------------ static map

	static StandInServer.Reply staticMap(Map<String, String> q) throws IOException {
		// Only size, center and zoom are read; scale, format, maptype, markers and path are
		// ignored, so scale=2 does not double the pixel size as it does in the real Static Maps
		// API.
		int w = 256, h = 256;
		String size = q.get("size");
		if (size != null && size.matches("\\d+x\\d+")) {
			w = Math.max(1, Math.min(640, Integer.parseInt(size.substring(0, size.indexOf('x')))));
			h = Math.max(1, Math.min(640, Integer.parseInt(size.substring(size.indexOf('x') + 1))));
		}
		// A missing center gives 400 here even when markers are given, whereas the real service
		// then fits the view to the markers.
		double[] center = forward(q.get("center"));
		if (center == null) {
			StandInServer.Reply r = StandInServer.Reply.text("text/plain", "center is required");
			r.status = 400;
			return r;
		}
		int zoom = 15;
		try {
			zoom = Math.max(0, Math.min(21, Integer.parseInt(q.get("zoom"))));
		} catch (NumberFormatException e) {
			// the default zoom
		}
		// World pixel coordinates (Mercator, 256 px tiles) of the image's top left corner.
		double scale = 256 * Math.pow(2, zoom);
		double cx = (center[1] + 180) / 360 * scale;
		double sin = Math.sin(Math.toRadians(center[0]));
		double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
		double left = cx - w / 2.0, top = cy - h / 2.0;
		// Streets every 0.005 degrees, as the addresses have them.
		double streetPx = 0.005 / 360 * scale;
		byte[] rgb = new byte[w * h * 3];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean street = streetPx >= 4 && (((left + x) % streetPx) < 2 || ((top + y) % streetPx) < 2);
				// A red dot is always drawn at the centre, while the real service draws markers
				// only when a markers parameter asks for them.
				boolean pin = (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) <= 9;
				int c = pin ? 0xd03030 : street ? 0xffffff : 0xf2efe9;
				int i = (y * w + x) * 3;
				rgb[i] = (byte) (c >> 16);
				rgb[i + 1] = (byte) (c >> 8);
				rgb[i + 2] = (byte) c;
			}
		}
		StandInServer.Reply r = new StandInServer.Reply();
		r.type = "image/png";
		r.body = png(w, h, rgb);
		return r;
	}

	static byte[] png(int w, int h, byte[] rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			raw.write(rgb, y * w * 3, w * 3);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
