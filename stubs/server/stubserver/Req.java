// Stand-in for the app's backend (test support, not part of the app): one parsed request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request as the handlers see it: method, path with single slashes, query, JSON body, headers. */
final class Req {
	final String method;
	final String path;
	final Map<String, String> query = new HashMap<String, String>();
	final byte[] raw;
	final JsonObject body;
	private final HttpExchange ex;

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		method = ex.getRequestMethod().toUpperCase();
		String p = ex.getRequestURI().getPath();
		path = p == null ? "/" : p.replaceAll("/{2,}", "/");
		String rq = ex.getRequestURI().getRawQuery();
		if (rq != null) {
			for (String pair : rq.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		raw = readAll(ex.getRequestBody());
		body = parseBody(raw, header("Content-Type"));
	}

	String header(String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** method and path with a closing slash, e.g. "GET /user/" */
	String key() {
		return method + " " + (path.endsWith("/") ? path : path + "/");
	}

	/** session id sent by the app in the "sessionid" header */
	String session() {
		return header("sessionid").trim();
	}

	/** query parameter, "" when absent */
	String q(String key) {
		String v = query.get(key);
		return v == null ? "" : v.trim();
	}

	/** body field as trimmed text, "" when absent or null */
	String s(String key) {
		JsonElement e = body.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
	}

	/** the body's "picurl" array: its texts, trimmed, without blank ones */
	JsonArray pictures() {
		JsonArray pics = new JsonArray();
		JsonElement p = body.get("picurl");
		if (p != null && p.isJsonArray()) {
			for (JsonElement e : p.getAsJsonArray()) {
				if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) {
					pics.add(e.getAsString().trim());
				}
			}
		}
		return pics;
	}

	/** address of this server as the app reached it */
	String base() {
		String host = header("Host");
		if (host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	private static JsonObject parseBody(byte[] raw, String type) {
		if (raw.length == 0 || type.toLowerCase().startsWith("multipart/")) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The first part of a multipart/form-data body with the given field name: {filename, bytes},
	 * or null when there is none.
	 */
	Object[] part(String field) {
		String type = header("Content-Type");
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(raw, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int next = indexOf(raw, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
				if (head.contains("name=\"" + field + "\"")) {
					int end = next - 2; // CRLF before the delimiter
					byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
					System.arraycopy(raw, headEnd + 4, data, 0, data.length);
					String filename = "";
					int f = head.indexOf("filename=\"");
					if (f >= 0) {
						filename = head.substring(f + 10, head.indexOf('"', f + 10));
					}
					return new Object[] { filename, data };
				}
			}
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
