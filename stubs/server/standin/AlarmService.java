/*
 * Stand-in for the alarm.com mobile service the home alarm screens post to
 * (https://www.alarm.com/MobileServlet/SubmitRequest.aspx; stubs/hosts points the name here). It
 * serves https on 127.0.0.1:443 with the self-signed certificate in stubs/standin.jks (CN and DNS
 * name www.alarm.com), which the run also names as its trust store:
 *   -Djavax.net.ssl.trustStore=stubs/standin.jks -Djavax.net.ssl.trustStorePassword=standin-pass
 * It keeps the accounts, their sessions and the panels' partitions with their arming states.
 *
 * Seeded accounts (user / password):
 *   homeowner / alarm-pass1: customer 4201, partition 1 "House", disarmed
 *   duplex / alarm-pass2: customer 4202, partitions 1 "Upstairs" and 2 "Downstairs", disarmed
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AlarmService implements StandInServer.Service {

	/** Password of stubs/standin.jks, as key store here and as the run's trust store. */
	public static final String STORE_PASSWORD = "standin-pass";
	static final String PATH = "/MobileServlet/SubmitRequest.aspx";

	static final int DISARMED = 1, ARMED_STAY = 2, ARMED_AWAY = 3;
	/* Response codes. */
	static final int OK = 0, BAD_CREDENTIALS = 1, NEW_TOKEN = 1, ERROR = 2, LOCKED_OUT = 3;
	static final int MAX_FAILED_LOGINS = 5;
	/** A token is renewed (code 1 with the new one) on the first use after this age... */
	static final long TOKEN_RENEW_MS = 30 * 60 * 1000L;
	/** ...and the old one still works this long afterwards. */
	static final long TOKEN_GRACE_MS = 5 * 60 * 1000L;
	/** Tokens end after this long without use. */
	static final long TOKEN_IDLE_MS = 60 * 60 * 1000L;

	static class Partition {
		int number, state = DISARMED;
		String name;
	}

	static class Customer {
		int id;
		String unit;
		List<Partition> partitions = new ArrayList<Partition>();
	}

	static class Account {
		String user, password;
		int failedLogins;
		List<Customer> customers = new ArrayList<Customer>();
		String lastDevice;
	}

	static class Token {
		String value, user;
		long issued, lastUsed, retiredAt;
	}

	static final Object LOCK = new Object();
	static Map<String, Account> accounts;
	static Map<String, Token> tokens;
	private static HttpsServer https;

	static {
		reset();
	}

	/** Drops all state and seeds the accounts again. */
	public static void reset() {
		synchronized (LOCK) {
			accounts = new LinkedHashMap<String, Account>();
			tokens = new HashMap<String, Token>();
			Account a = account("homeowner", "alarm-pass1");
			customer(a, 4201, "Home Panel", "House");
			Account b = account("duplex", "alarm-pass2");
			customer(b, 4202, "Duplex Panel", "Upstairs", "Downstairs");
		}
	}

	private static Account account(String user, String password) {
		Account a = new Account();
		a.user = user;
		a.password = password;
		accounts.put(user.toLowerCase(Locale.US), a);
		return a;
	}

	private static void customer(Account a, int id, String unit, String... partitions) {
		Customer c = new Customer();
		c.id = id;
		c.unit = unit;
		for (int i = 0; i < partitions.length; i++) {
			Partition p = new Partition();
			p.number = i + 1;
			p.name = partitions[i];
			c.partitions.add(p);
		}
		a.customers.add(c);
	}

	/** Test hook: the panel was armed or disarmed at the keypad (1 disarmed, 2 stay, 3 away). */
	public static void setArmingState(int customerId, int partition, int state) {
		synchronized (LOCK) {
			Partition p = partition(customerId, partition);
			if (p == null)
				throw new IllegalArgumentException("unknown partition " + customerId + "/" + partition);
			p.state = state;
		}
	}

	/** Test hook: the arming state now. */
	public static int armingState(int customerId, int partition) {
		synchronized (LOCK) {
			Partition p = partition(customerId, partition);
			if (p == null)
				throw new IllegalArgumentException("unknown partition " + customerId + "/" + partition);
			return p.state;
		}
	}

	/** Test hook: ends every session token. */
	public static void expireSessions() {
		synchronized (LOCK) {
			tokens.clear();
		}
	}

	private static Partition partition(int customerId, int number) {
		for (Account a : accounts.values())
			for (Customer c : a.customers)
				if (c.id == customerId)
					for (Partition p : c.partitions)
						if (p.number == number)
							return p;
		return null;
	}

	/** Serves https on 127.0.0.1:443 with the stand-in certificate, through StandInServer's services. */
	public static synchronized void startHttps() throws IOException {
		if (https != null)
			return;
		String store = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore", "stubs/standin.jks"));
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(store);
			try {
				ks.load(in, STORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			https.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					StandInServer.answer(exchange);
				}
			});
			https.start();
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot use " + store, e);
		}
	}

	@Override
	public StandInServer.Reply handle(StandInServer.Request req) throws Exception {
		String host = req.host == null ? "" : req.host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
		if (!host.equals("www.alarm.com") || !req.path.equalsIgnoreCase(PATH))
			return null;
		Map<String, Object> reply;
		synchronized (LOCK) {
			reply = answer(req.form);
		}
		return StandInServer.Reply.json(CarService.Json.write(reply));
	}

	private Map<String, Object> answer(Map<String, String> f) {
		String action = f.get("Action");
		if (f.get("Haiku") == null || f.get("Haiku").length() == 0 || action == null)
			return code(ERROR);
		if (action.equals("ThirdPartyLogin"))
			return login(f);
		long now = System.currentTimeMillis();
		Token t = tokens.get(f.get("SessionToken"));
		if (t == null || now - t.lastUsed > TOKEN_IDLE_MS || t.retiredAt > 0 && now - t.retiredAt > TOKEN_GRACE_MS) {
			if (t != null)
				tokens.remove(t.value);
			return code(ERROR);
		}
		t.lastUsed = now;
		Account a = accounts.get(t.user);
		Map<String, Object> reply = code(OK);
		if (t.retiredAt == 0 && now - t.issued > TOKEN_RENEW_MS) {
			Token fresh = token(a, now);
			t.retiredAt = now;
			reply = code(NEW_TOKEN);
			reply.put("SessionToken", fresh.value);
		}
		if (action.equals("ThirdPartyGetArmingStates")) {
			List<Object> list = new ArrayList<Object>();
			for (Customer c : a.customers)
				for (Partition p : c.partitions)
					list.add(CarService.obj("ArmingState", p.state, "CustomerId", c.id, "Partition", p.number,
							"PartitionName", p.name, "UnitDescription", c.unit, "ValidArmingStates", valid(p.state)));
			reply.put("ArmingStatesList", list);
			return reply;
		}
		if (action.equals("ThirdPartySendArmingCommand") || action.equals("ThirdPartyVerifyArmingCommand")) {
			int customer = number(f.get("CustomerId")), desired = number(f.get("DesiredArmingState")),
					partition = number(f.get("Partition"));
			Partition p = null;
			for (Customer c : a.customers)
				if (c.id == customer)
					for (Partition x : c.partitions)
						if (x.number == partition)
							p = x;
			if (p == null || desired < DISARMED || desired > ARMED_AWAY) {
				reply.put("Success", Boolean.FALSE);
				return reply;
			}
			if (action.equals("ThirdPartySendArmingCommand")) {
				boolean allowed = valid(p.state).contains(Integer.valueOf(desired));
				if (allowed)
					p.state = desired;
				reply.put("Success", Boolean.valueOf(allowed));
			} else {
				reply.put("Success", Boolean.valueOf(p.state == desired));
			}
			return reply;
		}
		return code(ERROR);
	}

	private Map<String, Object> login(Map<String, String> f) {
		String user = f.get("Username"), password = f.get("Password");
		if (user == null || password == null || user.length() == 0)
			return code(ERROR);
		Account a = accounts.get(user.toLowerCase(Locale.US));
		if (a == null)
			return code(BAD_CREDENTIALS);
		if (a.failedLogins >= MAX_FAILED_LOGINS)
			return code(LOCKED_OUT);
		if (!a.password.equals(password)) {
			a.failedLogins++;
			return code(a.failedLogins >= MAX_FAILED_LOGINS ? LOCKED_OUT : BAD_CREDENTIALS);
		}
		a.failedLogins = 0;
		a.lastDevice = f.get("DeviceUid");
		Map<String, Object> reply = code(OK);
		reply.put("SessionToken", token(a, System.currentTimeMillis()).value);
		return reply;
	}

	private static Token token(Account a, long now) {
		Token t = new Token();
		t.value = CarService.token(12);
		t.user = a.user.toLowerCase(Locale.US);
		t.issued = t.lastUsed = now;
		tokens.put(t.value, t);
		return t;
	}

	/** From disarmed the panel arms stay or away; from stay it disarms or arms away; from away it disarms. */
	static List<Integer> valid(int state) {
		List<Integer> l = new ArrayList<Integer>();
		if (state != DISARMED)
			l.add(Integer.valueOf(DISARMED));
		if (state == DISARMED)
			l.add(Integer.valueOf(ARMED_STAY));
		if (state != ARMED_AWAY)
			l.add(Integer.valueOf(ARMED_AWAY));
		return l;
	}

	private static Map<String, Object> code(int code) {
		return CarService.obj("ResponseCode", code);
	}

	private static int number(String s) {
		return s == null ? -1 : CarService.number(s, -1);
	}
}
