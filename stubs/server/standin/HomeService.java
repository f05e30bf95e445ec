/*
 * Stand-in for the home panel service the home side (com.norlera.viperconnect) talks to: the GET
 * API under viper_baseUrl (http://127.0.0.1/homepanel/api/) and the POST "DCS" API under dcs_api
 * (http://127.0.0.1/homepanel/dcs/), plus the ECOPV clips its cameras record
 * (http://127.0.0.1/homepanel/clips/) and the service's web pages the app opens in its web view
 * (http://127.0.0.1/homepanel/web/: store, myaccount, learnmore). It keeps the state such a service keeps for each account
 * (credentials, panel and arm state, devices with their Z-Wave attributes, cameras, video
 * sessions and clips, events, alert contacts) and computes every reply from the request and that
 * state. Result codes are those of the app's JsonErrorCodes.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HomeService implements StandInServer.Service {

	static final String API = "/homepanel/api/";
	static final String DCS = "/homepanel/dcs/";
	static final String CLIPS = "/homepanel/clips/";
	static final String WEB = "/homepanel/web/";

	// result codes (JsonErrorCodes)
	static final int OK = 0, UNKNOWN = 1, WRONG_PASSWORD = 2, NO_ASSOCIATED_PANEL = 9,
			ILLEGAL_PARTITION = 12, OPEN_ZONE = 13, DIFFERENT_PARTITION = 18, NO_DEVICES_TO_ARM = 23,
			SUPERVISION_FAULT = 25, DEVICE_TAMPER = 26, INVALID_USER_CODE = 28, INVALID_EMAIL = 29,
			WRONG_DEVICE_TYPE = 31, VIDEO_CONVERSION_FAILURE = 34, INVALID_FILE_NAME = 36;

	// event codes, as the app's history describes them
	static final int EV_BURGLARY = 1, EV_PANIC = 3, EV_ARMED = 39, EV_DISARMED = 40, EV_ARMED_FORCED = 51,
			EV_STAY = 56, EV_STAY_FORCED = 58, EV_POWER_RESTORED = 202, EV_LOW_BATTERY = 203,
			EV_DOOR_LOCK = 309, EV_HOME_AUTOMATION = 310, EV_VIDEO = 411, EV_SECURITY_VIDEO = 412;

	// device types
	static final int TYPE_MOTION = 1, TYPE_DOOR = 2, TYPE_KEYFOB = 8, TYPE_SIREN = 24, TYPE_CAMERA = 38,
			TYPE_ZWAVE = 116;

	// panel arm types and alarm states
	static final int ARM_AWAY = 0, ARM_STAY = 1, DISARMED = 3, NO_ALARM = 0, PANIC_ALARM = 2;

	static final int CLIP_FRAMES = 4, CLIP_DELAY_MS = 300, LIVE_CLIPS = 3, CLIP_SPACING_MS = 2000;

	static final String[] CARRIERS = { "Northwind Mobile", "Bluepeak Wireless", "Cedar Cellular",
			"Harbor Telecom" };

	static class Account {
		String email, password, userCode, name, userId, panelId, site;
		String plan = "0";
		boolean readTerms;
		String pushToken;
		final Panel panel = new Panel();
		final List<Device> devices = new ArrayList<Device>();
		final List<Event> events = new ArrayList<Event>();
		final List<Contact> contacts = new ArrayList<Contact>();
		final List<String> sentVideos = new ArrayList<String>();
		int nextContactId = 1;
	}

	static class Panel {
		String name;
		int alarmState = NO_ALARM, armType = DISARMED, partition = -1;
		boolean forced;
		long stateTime;
		String battery = "100";
		int reception = 4;
	}

	static class Device {
		int id, type, alarmType;
		String name, subType = "", battery = "100", rf = "4", temperature = "", serial, userName = "";
		boolean day, night, open, tampered, lowBattery, supervisionFault, locked, triggered;
		/** Z-Wave attributes, name to value; null for devices that have none. */
		Map<String, String> attributes;

		Device(int id, String name, int type, boolean day, boolean night) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.day = day;
			this.night = night;
			this.alarmType = (type == TYPE_DOOR || type == TYPE_MOTION || type == TYPE_CAMERA) ? 1 : 0;
			this.serial = String.format("SN%02d-%05d", type % 100, id * 37 + type);
		}
	}

	static class Event {
		long time;
		int code, deviceId, deviceType;
		String subType = "", label = "", userId = "", userName = "", additionalData = "", imageGroupId = "";
	}

	static class Contact {
		int id, methods;
		String name, email = "", carrier = "", phone = "", description;
	}

	/** A camera's image group: a live session, or a recorded clip set. */
	static class ImageGroup {
		String id, scenario;
		Account account;
		Device camera;
		boolean live, ended;
		long start;
		int delivered;
		final List<Long> clipTimes = new ArrayList<Long>();
	}

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, ImageGroup> groups = new LinkedHashMap<String, ImageGroup>();
	static int sessionCounter;

	static {
		reset();
	}

	// ------------------------------------------------------------------ test hooks

	/** Puts every account back to its seeded state. */
	public static synchronized void reset() {
		accounts.clear();
		groups.clear();
		sessionCounter = 0;
		seed();
	}

	/** Gives an account a plan, as a purchase would ("1" is the paid plan). */
	public static synchronized void setPlan(String email, String plan) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		if (a == null)
			throw new IllegalArgumentException("no account " + email);
		a.plan = plan;
	}

	/** The panel state of an account: ArmType, Partition, ArmForcedState, AlarmState. */
	public static synchronized Map<String, String> panelState(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		if (a == null)
			return null;
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("ArmType", String.valueOf(a.panel.armType));
		m.put("Partition", String.valueOf(a.panel.partition));
		m.put("ArmForcedState", String.valueOf(a.panel.forced));
		m.put("AlarmState", String.valueOf(a.panel.alarmState));
		return m;
	}

	/** The value of a device's Z-Wave attribute, or null. */
	public static synchronized String zwaveAttribute(String email, int deviceId, String name) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		Device d = a == null ? null : device(a, deviceId);
		return d == null || d.attributes == null ? null : d.attributes.get(name);
	}

	/** The push token the app last registered for an account (setpush_token), or null. */
	public static synchronized String pushToken(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		return a == null ? null : a.pushToken;
	}

	/** Video e-mails sent for an account, each "to|subject|attachmentName|imageGroupId". */
	public static synchronized List<String> sentVideoEmails(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		return a == null ? null : new ArrayList<String>(a.sentVideos);
	}

	/** Adds an alert contact to an account (an e-mail one, or an SMS one with carrier and phone). */
	public static synchronized void addContact(String email, String name, String mail, String carrier, String phone) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		Contact c = new Contact();
		c.id = a.nextContactId++;
		c.name = name;
		c.email = mail == null ? "" : mail;
		c.carrier = carrier == null ? "" : carrier;
		c.phone = phone == null ? "" : phone;
		c.methods = mail != null ? 1 : 2;
		c.description = mail != null ? "Email" : "SMS";
		a.contacts.add(c);
	}

	/** The alert contacts of an account, each "name|email|carrier|phone". */
	public static synchronized List<String> contacts(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.US));
		List<String> out = new ArrayList<String>();
		for (Contact c : a.contacts)
			out.add(c.name + "|" + c.email + "|" + c.carrier + "|" + c.phone);
		return out;
	}

	// ------------------------------------------------------------------ seed

	static void seed() {
		long now = System.currentTimeMillis();
		long hour = 3600000L, day = 24 * hour;

		Account a = account("demo@home.test", "secret1", "1234", "Demo User", "101", "100234", "Home");
		a.readTerms = true;
		a.panel.name = "Home Panel";
		Device front = add(a, new Device(1, "Front Door", TYPE_DOOR, true, true));
		add(a, new Device(2, "Back Door", TYPE_DOOR, true, true));
		Device motion = add(a, new Device(3, "Living Room Motion", TYPE_MOTION, false, true));
		motion.temperature = "21";
		Device fob = add(a, new Device(4, "Key Fob", TYPE_KEYFOB, false, false));
		fob.userName = a.name;
		fob.battery = "15";
		fob.lowBattery = true;
		add(a, new Device(5, "Hall Siren", TYPE_SIREN, false, false));
		Device porch = add(a, new Device(6, "Porch Camera", TYPE_CAMERA, true, true));
		add(a, new Device(7, "Garage Camera", TYPE_CAMERA, false, true));
		zwave(a, 20, "Hall Thermostat", "8", "Mode", "Heat", "Value", "72", "Fan Mode", "2", "Sensor Value", "715",
				"Scale", "1", "Precision", "0", "Size", "1");
		zwave(a, 21, "Front Door Lock", "64", "Door Lock Mode", "255").locked = true;
		zwave(a, 22, "Porch Light", "16", "Value", "0");
		zwave(a, 23, "Lounge Dimmer", "17", "Value", "60");
		// three days ago: armed away, an intrusion seen by the living room motion sensor, the
		// porch camera's alarm clip, disarmed
		long t = now - 3 * day;
		userEvent(a, EV_ARMED, t);
		deviceEvent(a, EV_BURGLARY, motion, t + 2 * hour);
		ImageGroup g = group(a, porch, "AG" + a.panelId + "-1", "Alarm", false, t + 2 * hour + 5000);
		for (int i = 0; i < 3; i++)
			g.clipTimes.add(g.start + i * CLIP_SPACING_MS);
		Event video = deviceEvent(a, EV_SECURITY_VIDEO, porch, g.start);
		video.additionalData = g.id;
		video.imageGroupId = g.id;
		userEvent(a, EV_DISARMED, t + 2 * hour + 10 * 60000L);
		deviceEvent(a, EV_LOW_BATTERY, fob, now - 5 * day);
		deviceEvent(a, EV_POWER_RESTORED, front, now - 200 * day);
		a.panel.stateTime = t + 2 * hour + 10 * 60000L;

		Account b = account("second@home.test", "secret2", "5678", "Second User", "102", "100235", "Cabin");
		b.panel.name = "Cabin Panel";
		Device window = add(b, new Device(1, "Kitchen Window", TYPE_DOOR, true, true));
		window.open = true;
		add(b, new Device(2, "Hallway Motion", TYPE_MOTION, false, true));
		add(b, new Device(3, "Driveway Camera", TYPE_CAMERA, true, true));
		userEvent(b, EV_DISARMED, now - day);
		b.panel.stateTime = now - day;
	}

	static Account account(String email, String password, String code, String name, String userId,
			String panelId, String site) {
		Account a = new Account();
		a.email = email;
		a.password = password;
		a.userCode = code;
		a.name = name;
		a.userId = userId;
		a.panelId = panelId;
		a.site = site;
		accounts.put(email.toLowerCase(Locale.US), a);
		return a;
	}

	static Device add(Account a, Device d) {
		a.devices.add(d);
		return d;
	}

	static Device zwave(Account a, int id, String name, String subType, String... attributes) {
		Device d = add(a, new Device(id, name, TYPE_ZWAVE, false, false));
		d.subType = subType;
		d.attributes = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < attributes.length; i += 2)
			d.attributes.put(attributes[i], attributes[i + 1]);
		return d;
	}

	static ImageGroup group(Account a, Device camera, String id, String scenario, boolean live, long start) {
		ImageGroup g = new ImageGroup();
		g.id = id;
		g.account = a;
		g.camera = camera;
		g.scenario = scenario;
		g.live = live;
		g.ended = !live;
		g.start = start;
		groups.put(id, g);
		return g;
	}

	static Event userEvent(Account a, int code, long time) {
		Event e = new Event();
		e.time = time;
		e.code = code;
		e.label = a.panel.name;
		e.userId = a.userId;
		e.userName = a.name;
		a.events.add(e);
		return e;
	}

	static Event deviceEvent(Account a, int code, Device d, long time) {
		Event e = new Event();
		e.time = time;
		e.code = code;
		e.deviceId = d.id;
		e.deviceType = d.type;
		e.subType = d.subType;
		e.label = d.name;
		a.events.add(e);
		return e;
	}

	static Device device(Account a, int id) {
		for (Device d : a.devices)
			if (d.id == id)
				return d;
		return null;
	}

	// ------------------------------------------------------------------ dispatch

	@Override
	public StandInServer.Reply handle(StandInServer.Request req) throws Exception {
		String path = req.path;
		if (path == null)
			return null;
		synchronized (HomeService.class) {
			if (path.startsWith(API))
				return api(path.substring(API.length()), req.query, req);
			if (path.startsWith(DCS))
				return dcs(path.substring(DCS.length()), req);
			if (path.startsWith(CLIPS))
				return clip(path.substring(CLIPS.length()));
			if (path.startsWith(WEB))
				return page(path.substring(WEB.length()));
		}
		return null;
	}

	/** A refused request: the result code and a text for the DCS replies. */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	/**
	 * Finds the account the credentials name and checks them: e-mail, password, user code (under
	 * pinKey) and, when panelKey is given, the panel id.
	 */
	static Account auth(Map<String, String> p, String panelKey, String pinKey) throws Fail {
		String email = p.get("email");
		Account a = email == null ? null : accounts.get(email.toLowerCase(Locale.US));
		if (a == null)
			throw new Fail(INVALID_EMAIL, "Unknown e-mail address");
		if (!a.password.equals(p.get("password")))
			throw new Fail(WRONG_PASSWORD, "Wrong password");
		if (!a.userCode.equals(p.get(pinKey)))
			throw new Fail(INVALID_USER_CODE, "Invalid user code");
		if (panelKey != null && !a.panelId.equals(p.get(panelKey)))
			throw new Fail(NO_ASSOCIATED_PANEL, "No panel with this id on the account");
		return a;
	}

	static StandInServer.Reply json(Object o) {
		return StandInServer.Reply.json(HomeJson.write(o));
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	// ------------------------------------------------------------------ GET API

	static StandInServer.Reply api(String ep, Map<String, String> q, StandInServer.Request req) throws Exception {
		if (ep.equals("login"))
			return login(q);
		if (ep.equals("pushtoken"))
			return pushToken(q);
		if (ep.equals("accountplan"))
			return accountPlan(q);
		if (ep.equals("status"))
			return panelCommand(q, 0);
		if (ep.equals("arm"))
			return panelCommand(q, 1);
		if (ep.equals("disarm"))
			return panelCommand(q, 2);
		if (ep.equals("devices"))
			return devices(q);
		if (ep.equals("cameras"))
			return cameras(q);
		if (ep.equals("zwave/execute"))
			return zwaveExecute(q);
		if (ep.equals("video/start"))
			return videoStart(q);
		if (ep.equals("video/stop"))
			return videoStop(q);
		if (ep.equals("video/poll"))
			return videoPoll(q, req);
		if (ep.equals("video/email"))
			return videoEmail(q);
		if (ep.equals("events"))
			return events(q);
		return null;
	}

	static StandInServer.Reply login(Map<String, String> q) {
		try {
			Account a = auth(q, null, "pinCode");
			Map<String, Object> panel = HomeJson.obj("Id", a.panelId, "InstallationSite", a.site, "ServerDns",
					"127.0.0.1", "ServerName", "homepanel", "Type", "Panel");
			List<Object> value = new ArrayList<Object>();
			value.add(HomeJson.obj("Response", "0", "Value", panel));
			return json(HomeJson.obj("Response", "0", "UserReadTermsAndConditions", String.valueOf(a.readTerms),
					"Value", value));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", String.valueOf(f.code)));
		}
	}

	static StandInServer.Reply pushToken(Map<String, String> q) {
		try {
			Account a = auth(q, null, "pinCode");
			String token = q.get("pushToken");
			if (token == null || token.isEmpty())
				return json(HomeJson.obj("Response", String.valueOf(UNKNOWN), "Value", "false"));
			a.pushToken = token;
			return json(HomeJson.obj("Response", "0", "Value", "true"));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", String.valueOf(f.code), "Value", "false"));
		}
	}

	static StandInServer.Reply accountPlan(Map<String, String> q) {
		try {
			Account a = auth(q, "panelId", "pinCode");
			return json(HomeJson.obj("Response", "0", "Value", a.plan));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", String.valueOf(f.code), "Value", "0"));
		}
	}

	/** kind 0 status, 1 arm, 2 disarm. */
	static StandInServer.Reply panelCommand(Map<String, String> q, int kind) {
		Account a;
		try {
			a = auth(q, "panelId", "pinCode");
		} catch (Fail f) {
			return panelReply(null, null, f.code);
		}
		if (kind == 0)
			return panelReply(a, null, OK);
		String forcedText = q.get("isForced"), partText = q.get("partition");
		if (forcedText == null || partText == null)
			return panelReply(a, null, UNKNOWN);
		Panel p = a.panel;
		long now = System.currentTimeMillis();
		if (kind == 2) {
			if (p.armType != DISARMED || p.alarmState != NO_ALARM) {
				p.armType = DISARMED;
				p.partition = -1;
				p.forced = false;
				p.alarmState = NO_ALARM;
				p.stateTime = now;
				userEvent(a, EV_DISARMED, now);
			}
			return panelReply(a, null, OK);
		}
		int partition = toInt(partText, -99);
		if (partition != 0 && partition != 1)
			return panelReply(a, null, ILLEGAL_PARTITION);
		if (p.armType != DISARMED)
			return panelReply(a, null, p.partition == partition ? OK : DIFFERENT_PARTITION);
		List<Device> zones = new ArrayList<Device>();
		for (Device d : a.devices)
			if ((d.type == TYPE_DOOR || d.type == TYPE_MOTION || d.type == TYPE_CAMERA) && (partition == 0 || d.day))
				zones.add(d);
		if (zones.isEmpty())
			return panelReply(a, null, NO_DEVICES_TO_ARM);
		List<Object> faults = new ArrayList<Object>();
		boolean open = false, lost = false;
		for (Device d : zones) {
			if (d.open || d.tampered || d.supervisionFault) {
				faults.add(HomeJson.obj("Label", d.name, "IsOpen", d.open, "IsTamper", d.tampered,
						"IsSupervisionLost", d.supervisionFault));
				open |= d.open;
				lost |= d.supervisionFault;
			}
		}
		if (!faults.isEmpty() && !"1".equals(forcedText))
			return panelReply(a, faults, open ? OPEN_ZONE : lost ? SUPERVISION_FAULT : DEVICE_TAMPER);
		p.armType = partition == 0 ? ARM_AWAY : ARM_STAY;
		p.partition = partition;
		p.forced = !faults.isEmpty();
		p.stateTime = now;
		int code = partition == 0 ? (p.forced ? EV_ARMED_FORCED : EV_ARMED) : (p.forced ? EV_STAY_FORCED : EV_STAY);
		userEvent(a, code, now);
		return panelReply(a, null, OK);
	}

	static StandInServer.Reply panelReply(Account a, List<Object> faults, int code) {
		Object value = null;
		if (code == OK) {
			Panel p = a.panel;
			value = HomeJson.obj("AlarmState", p.alarmState, "ArmType", p.armType, "AlarmStateTime",
					date(p.stateTime), "Partition", p.partition, "ArmForcedState", String.valueOf(p.forced),
					"DeviceName", p.name, "PanelBatteryLevel", p.battery, "ReceptionLevel", p.reception);
		}
		return json(HomeJson.obj("Response", code, "FaultDevices", faults, "Value", value));
	}

	static StandInServer.Reply devices(Map<String, String> q) {
		Account a;
		try {
			a = auth(q, "panelId", "pinCode");
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
		String typeText = q.get("deviceType");
		int type = typeText == null ? -1 : toInt(typeText, -2);
		if (type == -2)
			return json(HomeJson.obj("Response", WRONG_DEVICE_TYPE));
		List<Object> list = new ArrayList<Object>();
		for (Device d : a.devices) {
			if (type != -1 && d.type != type)
				continue;
			List<Object> attributes = null;
			if (d.attributes != null) {
				attributes = new ArrayList<Object>();
				for (Map.Entry<String, String> e : d.attributes.entrySet())
					attributes.add(HomeJson.obj("Name", e.getKey(), "Value", e.getValue()));
			}
			list.add(HomeJson.obj("Id", d.id, "Name", d.name, "Type", d.type, "AlarmType", d.alarmType,
					"BatteryLevel", d.battery, "Attributes", attributes, "RfLevel", d.rf, "SubType", d.subType,
					"IsTampered", d.tampered, "TemperatureLevel", d.temperature, "SerialNumber", d.serial,
					"UserName", d.userName, "DayPartition", d.day, "HasLowBattery", d.lowBattery,
					"HasSupervisionFault", d.supervisionFault, "IsLocked", d.locked, "IsOpen", d.open,
					"IsTriggeredAlarm", d.triggered, "NightPartition", d.night));
		}
		return json(HomeJson.obj("Response", OK, "Value", list));
	}

	static StandInServer.Reply cameras(Map<String, String> q) {
		Account a;
		try {
			a = auth(q, "panelId", "pinCode");
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
		List<Object> list = new ArrayList<Object>();
		for (Device d : a.devices)
			if (d.type == TYPE_CAMERA)
				list.add(HomeJson.obj("Name", d.name, "Type", d.type, "Id", d.id));
		return json(HomeJson.obj("Response", OK, "Value", list));
	}

	// ------------------------------------------------------------------ Z-Wave

	@SuppressWarnings("unchecked")
	static StandInServer.Reply zwaveExecute(Map<String, String> q) {
		try {
			Account a = auth(q, "panelId", "pinCode");
			String idText = q.get("deviceId");
			Device d = idText == null ? null : device(a, toInt(idText, Integer.MIN_VALUE));
			if (d == null)
				throw new Fail(UNKNOWN, "Unknown device");
			if (d.type != TYPE_ZWAVE || d.attributes == null)
				throw new Fail(WRONG_DEVICE_TYPE, "Not a Z-Wave device");
			List<Object> actions;
			try {
				Map<String, Object> root = (Map<String, Object>) HomeJson.parse(q.get("Actions"));
				actions = (List<Object>) root.get("ZwaveActions");
			} catch (RuntimeException e) {
				throw new Fail(UNKNOWN, "Unreadable actions");
			}
			if (actions == null || actions.isEmpty())
				throw new Fail(UNKNOWN, "No action");
			// check every action before changing the device
			Map<String, String> changes = new LinkedHashMap<String, String>();
			for (Object o : actions) {
				Map<String, Object> action = (Map<String, Object>) o;
				Map<String, String> values = new LinkedHashMap<String, String>();
				Object list = action.get("ActionValues");
				if (list instanceof List)
					for (Object v : (List<Object>) list) {
						Map<String, Object> kv = (Map<String, Object>) v;
						values.put(String.valueOf(kv.get("ActionKey")), HomeJson.text(kv.get("ActionValue")));
					}
				zwaveAction(d, String.valueOf(action.get("ClassName")), String.valueOf(action.get("ActionName")),
						values, changes);
			}
			d.attributes.putAll(changes);
			if (changes.containsKey("Door Lock Mode"))
				d.locked = "255".equals(changes.get("Door Lock Mode"));
			deviceEvent(a, d.subType.equals("64") ? EV_DOOR_LOCK : EV_HOME_AUTOMATION, d, System.currentTimeMillis());
			return json(HomeJson.obj("Response", OK, "Value", "true"));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
	}

	/** Works out what one action sets on the device, by the device's kind (its SubType). */
	static void zwaveAction(Device d, String className, String actionName, Map<String, String> values,
			Map<String, String> changes) throws Fail {
		String kind = d.subType;
		if (kind.equals("8") && className.equals("COMMAND_CLASS_THERMOSTAT_MODE")
				&& actionName.equals("THERMOSTAT_MODE_SET")) {
			String mode = values.get("Mode");
			if (!Arrays.asList("Off", "Heat", "Cool", "Auto").contains(mode))
				throw new Fail(UNKNOWN, "Unknown thermostat mode");
			changes.put("Mode", mode);
		} else if (kind.equals("8") && className.equals("COMMAND_CLASS_THERMOSTAT_FAN_MODE")
				&& actionName.equals("THERMOSTAT_FAN_MODE_SET")) {
			int level = toInt(String.valueOf(values.get("Fan Mode")), -1);
			if (level < 0 || level > 5)
				throw new Fail(UNKNOWN, "Fan level out of range");
			changes.put("Fan Mode", String.valueOf(level));
		} else if (kind.equals("8") && className.equals("COMMAND_CLASS_THERMOSTAT_SETPOINT")
				&& actionName.equals("THERMOSTAT_SETPOINT_SET")) {
			double value;
			try {
				value = Double.parseDouble(values.get("Value"));
			} catch (Exception e) {
				throw new Fail(UNKNOWN, "No set point");
			}
			// the thermostat keeps its set point in its own scale (1 Fahrenheit, 0 Celsius) and
			// precision (decimal places)
			boolean fahrenheit = "1".equals(d.attributes.get("Scale"));
			if (fahrenheit ? (value < 35 || value > 95) : (value < 1 || value > 35))
				throw new Fail(UNKNOWN, "Set point out of range");
			int precision = Math.max(0, toInt(String.valueOf(d.attributes.get("Precision")), 0));
			String text = precision == 0 ? String.valueOf(Math.round(value))
					: String.format(Locale.US, "%." + precision + "f", value);
			changes.put("Value", text);
		} else if (kind.equals("64") && className.equals("COMMAND_CLASS_DOOR_LOCK")
				&& actionName.equals("DOOR_LOCK_OPERATION_SET")) {
			String mode = values.get("Door Lock Mode");
			if ("Secured".equalsIgnoreCase(mode))
				changes.put("Door Lock Mode", "255");
			else if ("Unsecured".equalsIgnoreCase(mode))
				changes.put("Door Lock Mode", "0");
			else
				throw new Fail(UNKNOWN, "Unknown lock mode");
		} else if (kind.equals("16") && className.equals("COMMAND_CLASS_BASIC") && actionName.equals("BASIC_SET")) {
			String v = values.get("Value");
			if ("On".equalsIgnoreCase(v) || "255".equals(v))
				changes.put("Value", "255");
			else if ("Off".equalsIgnoreCase(v) || "0".equals(v))
				changes.put("Value", "0");
			else
				throw new Fail(UNKNOWN, "Unknown switch value");
		} else if (kind.equals("17") && className.equals("COMMAND_CLASS_SWITCH_MULTILEVEL")
				&& actionName.equals("SWITCH_MULTILEVEL_SET")) {
			int level = toInt(String.valueOf(values.get("Value")), -1);
			if (level < 0 || level > 99)
				throw new Fail(UNKNOWN, "Level out of range");
			changes.put("Value", String.valueOf(level));
		} else {
			throw new Fail(WRONG_DEVICE_TYPE, "Action not supported by this device");
		}
	}

	// ------------------------------------------------------------------ video

	static Device camera(Account a, Map<String, String> q) throws Fail {
		String idText = q.get("cameraId");
		Device d = idText == null ? null : device(a, toInt(idText, Integer.MIN_VALUE));
		if (d == null)
			throw new Fail(UNKNOWN, "Unknown camera");
		if (d.type != TYPE_CAMERA)
			throw new Fail(WRONG_DEVICE_TYPE, "Not a camera");
		return d;
	}

	static ImageGroup runningSession(Device camera) {
		for (ImageGroup g : groups.values())
			if (g.live && !g.ended && g.camera == camera)
				return g;
		return null;
	}

	/** Ends a live session; a session that recorded clips shows in the history. */
	static void endSession(ImageGroup g) {
		g.ended = true;
		if (!g.clipTimes.isEmpty()) {
			Event e = deviceEvent(g.account, EV_VIDEO, g.camera, g.start);
			e.userId = g.account.userId;
			e.userName = g.account.name;
			e.additionalData = g.id;
			e.imageGroupId = g.id;
		}
	}

	static StandInServer.Reply videoStart(Map<String, String> q) {
		try {
			Account a = auth(q, "panelId", "pinCode");
			Device cam = camera(a, q);
			ImageGroup running = runningSession(cam);
			if (running != null)
				endSession(running);
			ImageGroup g = group(a, cam, "VS" + a.panelId + "-" + (++sessionCounter), "Live", true,
					System.currentTimeMillis());
			return json(HomeJson.obj("Response", OK, "Value", g.id));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
	}

	static StandInServer.Reply videoStop(Map<String, String> q) {
		try {
			Account a = auth(q, "panelId", "pinCode");
			Device cam = camera(a, q);
			ImageGroup running = runningSession(cam);
			if (running != null)
				endSession(running);
			return json(HomeJson.obj("Response", OK, "Value", running == null ? "" : running.id));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
	}

	/**
	 * A running live session hands out the clips recorded since the last poll: its camera records
	 * one clip per poll, LIVE_CLIPS in all, the last one marked IsLast, which ends the session. A
	 * recorded group (alarm clip, ended session) hands out all its clips.
	 */
	static StandInServer.Reply videoPoll(Map<String, String> q, StandInServer.Request req) {
		Account a;
		try {
			a = auth(q, "panelId", "pinCode");
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
		String id = q.get("videoSessionId");
		ImageGroup g = id == null ? null : groups.get(id);
		if (g == null || g.account != a)
			return json(HomeJson.obj("Response", UNKNOWN));
		String base = "http://" + (req.host == null ? "127.0.0.1" : req.host);
		List<Object> list = new ArrayList<Object>();
		if (g.live && !g.ended) {
			long now = System.currentTimeMillis();
			long last = g.clipTimes.isEmpty() ? g.start : g.clipTimes.get(g.clipTimes.size() - 1);
			g.clipTimes.add(Math.max(now, last + 1));
			for (int i = g.delivered; i < g.clipTimes.size(); i++)
				list.add(clipEntry(g, i, i == LIVE_CLIPS - 1, base));
			g.delivered = g.clipTimes.size();
			if (g.clipTimes.size() >= LIVE_CLIPS)
				endSession(g);
		} else {
			for (int i = 0; i < g.clipTimes.size(); i++)
				list.add(clipEntry(g, i, i == g.clipTimes.size() - 1, base));
		}
		return json(list);
	}

	static Map<String, Object> clipEntry(ImageGroup g, int i, boolean last, String base) {
		return HomeJson.obj("CameraId", g.camera.id, "Format", 1, "ImageGroupId", g.id, "ImageTime",
				date(g.clipTimes.get(i)), "IsLast", last, "SequenceInGroup", String.valueOf(i + 1), "Scenario",
				g.scenario, "Url", base + CLIPS + g.id + "/" + i + ".ecopv");
	}

	/** The service's plain web pages: the store, the account page and the learn-more page. */
	static StandInServer.Reply page(String name) {
		String title;
		if (name.equals("store"))
			title = "Store";
		else if (name.equals("myaccount"))
			title = "My Account";
		else if (name.equals("learnmore"))
			title = "Learn More";
		else
			return null;
		return StandInServer.Reply.text("text/html; charset=UTF-8", "<html><head><title>" + title
				+ "</title></head><body><h1>" + title + "</h1></body></html>");
	}

	/** Serves clip i of a group: /homepanel/clips/<groupId>/<i>.ecopv */
	static StandInServer.Reply clip(String rest) throws Exception {
		int slash = rest.lastIndexOf('/');
		if (slash < 0 || !rest.endsWith(".ecopv"))
			return null;
		ImageGroup g = groups.get(URLDecoder.decode(rest.substring(0, slash), "UTF-8"));
		int i = toInt(rest.substring(slash + 1, rest.length() - ".ecopv".length()), -1);
		if (g == null || i < 0 || i >= g.clipTimes.size())
			return null;
		boolean last = i == (g.ended ? g.clipTimes.size() : LIVE_CLIPS) - 1;
		StandInServer.Reply r = new StandInServer.Reply();
		r.type = "application/octet-stream";
		r.body = HomeClips.clip(g.camera.id, i, CLIP_FRAMES, last, CLIP_DELAY_MS);
		return r;
	}

	static StandInServer.Reply videoEmail(Map<String, String> q) {
		try {
			Account a = auth(q, "panelId", "pinCode");
			String id = q.get("videoSessionId");
			ImageGroup g = id == null ? null : groups.get(id);
			if (g == null || g.account != a)
				throw new Fail(UNKNOWN, "Unknown video");
			String to = q.get("toEmailAddress");
			if (to == null || to.indexOf('@') < 1 || to.indexOf('@') == to.length() - 1)
				throw new Fail(INVALID_EMAIL, "Invalid e-mail address");
			String attachment = q.get("attachmentName");
			if (attachment == null || attachment.trim().isEmpty())
				throw new Fail(INVALID_FILE_NAME, "No attachment name");
			if (g.clipTimes.isEmpty())
				throw new Fail(VIDEO_CONVERSION_FAILURE, "The video has no clips");
			String subject = q.get("emailSubject");
			a.sentVideos.add(to + "|" + (subject == null ? "" : subject) + "|" + attachment + "|" + g.id);
			return json(HomeJson.obj("Response", OK, "Value", true));
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code, "Value", false));
		}
	}

	// ------------------------------------------------------------------ events

	static StandInServer.Reply events(Map<String, String> q) {
		Account a;
		try {
			a = auth(q, "panelId", "pinCode");
		} catch (Fail f) {
			return json(HomeJson.obj("Response", f.code));
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		day.setLenient(false);
		long from, to;
		try {
			from = day.parse(q.get("fromDate")).getTime();
			to = day.parse(q.get("toDate")).getTime();
		} catch (ParseException | NullPointerException e) {
			return json(HomeJson.obj("Response", UNKNOWN));
		}
		int max = q.containsKey("NumberOfEvents") ? toInt(q.get("NumberOfEvents"), -1) : 100;
		if (max < 0)
			return json(HomeJson.obj("Response", UNKNOWN));
		Set<String> devices = split(q.get("deviceNameList"));
		Set<String> codes = split(q.get("eventTypeList"));
		List<Event> chosen = new ArrayList<Event>();
		for (Event e : a.events) {
			if (e.time < from || e.time >= to)
				continue;
			if (devices != null && !devices.contains(e.deviceId + "." + e.deviceType))
				continue;
			if (codes != null && !codes.contains(String.valueOf(e.code)))
				continue;
			chosen.add(e);
		}
		Collections.sort(chosen, new Comparator<Event>() {
			@Override
			public int compare(Event x, Event y) {
				return Long.compare(y.time, x.time);
			}
		});
		if (chosen.size() > max)
			chosen = chosen.subList(0, max);
		// one group per day, newest first
		Map<String, List<Object>> byDay = new LinkedHashMap<String, List<Object>>();
		for (Event e : chosen) {
			String key = day.format(new java.util.Date(e.time));
			List<Object> list = byDay.get(key);
			if (list == null)
				byDay.put(key, list = new ArrayList<Object>());
			list.add(HomeJson.obj("AdditionalData", e.additionalData, "ImageGroupId", e.imageGroupId, "EventCodeId",
					e.code, "UserId", e.userId, "UserName", e.userName, "Header", HomeJson.obj("DeviceType",
							e.deviceType, "SubDeviceType", e.subType, "DeviceLabel", e.label, "Time", date(e.time))));
		}
		List<Object> groupsOut = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : byDay.entrySet())
			groupsOut.add(HomeJson.obj("Date", e.getKey(), "Events", e.getValue()));
		return json(HomeJson.obj("Response", OK, "Events", groupsOut));
	}

	static Set<String> split(String list) {
		if (list == null || list.trim().isEmpty())
			return null;
		Set<String> s = new HashSet<String>();
		for (String part : list.split(","))
			if (!part.trim().isEmpty())
				s.add(part.trim());
		return s;
	}

	// ------------------------------------------------------------------ DCS (POST) API

	static StandInServer.Reply status(int code, String description, Object... more) {
		Map<String, Object> m = HomeJson.obj("Status", HomeJson.obj("Code", code, "Description", description));
		for (int i = 0; i + 1 < more.length; i += 2)
			m.put((String) more[i], more[i + 1]);
		return json(m);
	}

	static StandInServer.Reply dcs(String ep, StandInServer.Request req) throws Exception {
		if (ep.equals("carriers")) {
			List<Object> list = new ArrayList<Object>();
			for (String c : CARRIERS)
				list.add(HomeJson.obj("Name", c));
			return status(OK, "OK", "Carriers", list);
		}
		boolean lookup = ep.startsWith("carriers/lookup/");
		if (!lookup && !Arrays.asList("panic", "allclear", "contacts/add", "contacts/list", "contacts/delete").contains(ep))
			return null;
		Map<String, String> form = req.form;
		try {
			Account a = auth(form, "panel", "pin");
			if (lookup)
				return phoneCarrier(decode(ep.substring("carriers/lookup/".length())));
			if (ep.equals("panic") || ep.equals("allclear"))
				return panic(a, form, ep.equals("panic"));
			if (ep.equals("contacts/add"))
				return addContacts(a, lastValue(req.body, "Contacts"));
			if (ep.equals("contacts/list"))
				return listContacts(a);
			return deleteContacts(a, lastValue(req.body, "ids"));
		} catch (Fail f) {
			return status(f.code, f.getMessage());
		}
	}

	/** The raw text of a pair the app appends last and unencoded (Contacts, ids). */
	static String lastValue(String body, String key) {
		int i = body == null ? -1 : body.indexOf("&" + key + "=");
		return i < 0 ? null : body.substring(i + key.length() + 2);
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static StandInServer.Reply panic(Account a, Map<String, String> form, boolean panic) throws Fail {
		double lat, lon;
		try {
			lat = Double.parseDouble(form.get("lat"));
			lon = Double.parseDouble(form.get("lon"));
		} catch (Exception e) {
			throw new Fail(UNKNOWN, "No location");
		}
		Panel p = a.panel;
		long now = System.currentTimeMillis();
		if (panic) {
			p.alarmState = PANIC_ALARM;
			p.stateTime = now;
			Event e = userEvent(a, EV_PANIC, now);
			e.additionalData = lat + "," + lon;
			return status(OK, "Panic alarm raised");
		}
		if (p.alarmState == PANIC_ALARM) {
			p.alarmState = NO_ALARM;
			p.stateTime = now;
		}
		return status(OK, "All clear");
	}

	/** The carrier rule: the number's area code (10 digits, a leading 1 dropped) modulo the list. */
	static StandInServer.Reply phoneCarrier(String phone) throws Fail {
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 11 && digits.startsWith("1"))
			digits = digits.substring(1);
		if (digits.length() != 10)
			throw new Fail(UNKNOWN, "Phone number not recognised");
		int area = Integer.parseInt(digits.substring(0, 3));
		return status(OK, "OK", "Result", CARRIERS[area % CARRIERS.length]);
	}

	@SuppressWarnings("unchecked")
	static StandInServer.Reply addContacts(Account a, String json) throws Fail {
		List<Object> list;
		try {
			list = (List<Object>) HomeJson.parse(json);
		} catch (RuntimeException e) {
			throw new Fail(UNKNOWN, "Unreadable contacts");
		}
		if (list.isEmpty())
			throw new Fail(UNKNOWN, "No contacts");
		List<Contact> added = new ArrayList<Contact>();
		for (Object o : list) {
			Map<String, Object> m = (Map<String, Object>) o;
			Contact c = new Contact();
			c.name = m.get("Name") == null ? "" : decode(HomeJson.text(m.get("Name")));
			if (m.containsKey("Email")) {
				// e-mail entries come URL-encoded
				c.email = decode(HomeJson.text(m.get("Email")));
				int at = c.email.indexOf('@');
				if (at < 1 || at == c.email.length() - 1)
					throw new Fail(INVALID_EMAIL, "Invalid e-mail address " + c.email);
				c.methods = 1;
				c.description = "Email";
			} else if (m.containsKey("Phone")) {
				c.phone = HomeJson.text(m.get("Phone"));
				c.carrier = m.get("Carrier") == null ? "" : decode(HomeJson.text(m.get("Carrier")));
				if (c.phone.replaceAll("[^0-9]", "").length() < 10)
					throw new Fail(UNKNOWN, "Invalid phone number " + c.phone);
				if (!Arrays.asList(CARRIERS).contains(c.carrier))
					throw new Fail(UNKNOWN, "Unknown carrier " + c.carrier);
				c.methods = 2;
				c.description = "SMS";
			} else {
				throw new Fail(UNKNOWN, "Contact without e-mail or phone");
			}
			added.add(c);
		}
		for (Contact c : added) {
			c.id = a.nextContactId++;
			a.contacts.add(c);
		}
		return status(OK, added.size() + " contact(s) added");
	}

	static StandInServer.Reply listContacts(Account a) {
		List<Object> list = new ArrayList<Object>();
		for (Contact c : a.contacts)
			list.add(HomeJson.obj("Id", String.valueOf(c.id), "Name", c.name, "Email", c.email, "Carrier", c.carrier,
					"Description", c.description, "NotificationMethods", c.methods, "Phone", c.phone));
		return status(OK, "OK", "Contacts", list);
	}

	static StandInServer.Reply deleteContacts(Account a, String ids) throws Fail {
		Set<String> wanted = split(ids == null ? null : decode(ids));
		if (wanted == null)
			throw new Fail(UNKNOWN, "No contact ids");
		Set<String> known = new HashSet<String>();
		for (Contact c : a.contacts)
			known.add(String.valueOf(c.id));
		for (String id : wanted)
			if (!known.contains(id))
				throw new Fail(UNKNOWN, "Unknown contact " + id);
		for (Iterator<Contact> it = a.contacts.iterator(); it.hasNext();)
			if (wanted.contains(String.valueOf(it.next().id)))
				it.remove();
		return status(OK, wanted.size() + " contact(s) deleted");
	}
}
