/*
 * Stand-in helper for the home panel service (see HomeService): writes the JSON replies that
 * service sends and reads the JSON the app puts into its requests (Actions, Contacts). Plain JDK
 * only, so the stand-in does not depend on the Android org.json classes.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeJson {

	/** Writes a value: null, String, Boolean, Number, Map (object), List (array). */
	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Boolean || value instanceof Number) {
			sb.append(String.valueOf(value));
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext())
					sb.append(',');
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(',');
				write(sb, list.get(i));
			}
			sb.append(']');
		} else {
			quote(sb, String.valueOf(value));
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** An ordered object: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	/**
	 * Reads JSON text into Map / List / String / Double / Boolean / null. Throws
	 * IllegalArgumentException on malformed text.
	 */
	public static Object parse(String text) {
		HomeJson p = new HomeJson(text);
		p.skip();
		Object v = p.value();
		p.skip();
		if (p.pos != p.s.length())
			throw new IllegalArgumentException("trailing text at " + p.pos);
		return v;
	}

	private final String s;
	private int pos;

	private HomeJson(String s) {
		this.s = s;
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private char peek() {
		if (pos >= s.length())
			throw new IllegalArgumentException("unexpected end");
		return s.charAt(pos);
	}

	private void expect(char c) {
		if (peek() != c)
			throw new IllegalArgumentException("expected " + c + " at " + pos);
		pos++;
	}

	private Object value() {
		char c = peek();
		if (c == '{') {
			pos++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			skip();
			if (peek() == '}') {
				pos++;
				return m;
			}
			while (true) {
				skip();
				String k = string();
				skip();
				expect(':');
				skip();
				m.put(k, value());
				skip();
				if (peek() == ',') {
					pos++;
					continue;
				}
				expect('}');
				return m;
			}
		}
		if (c == '[') {
			pos++;
			List<Object> l = new ArrayList<Object>();
			skip();
			if (peek() == ']') {
				pos++;
				return l;
			}
			while (true) {
				skip();
				l.add(value());
				skip();
				if (peek() == ',') {
					pos++;
					continue;
				}
				expect(']');
				return l;
			}
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		// Numbers are any run of sign, digit, dot and exponent characters passed to
		// Double.valueOf, so +1, 01 and .5 are accepted, though the JSON standard rejects them.
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
			pos++;
		if (start == pos)
			throw new IllegalArgumentException("unexpected " + c + " at " + pos);
		return Double.valueOf(s.substring(start, pos));
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = peek();
			pos++;
			if (c == '"')
				return sb.toString();
			// A raw character below 0x20 is kept as it stands, though the JSON standard requires
			// it escaped inside a string.
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = peek();
			pos++;
			switch (e) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			// An escape the standard does not define, such as \x, yields the character itself
			// instead of an error.
			default:
				sb.append(e);
			}
		}
	}

	/** Text of a parsed scalar, as the app wrote it: numbers without a needless ".0". */
	public static String text(Object v) {
		if (v == null)
			return null;
		if (v instanceof Double) {
			double d = (Double) v;
			if (d == Math.rint(d) && !Double.isInfinite(d))
				return String.valueOf((long) d);
		}
		return String.valueOf(v);
	}
}
