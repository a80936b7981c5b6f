/*
 * Working replacement of the office server that the app talks to, for tests and the start
 * command; it runs on 127.0.0.1. It serves the SOAP endpoint (SoapParam.url), the JSON endpoint
 * (SoapParam.log_url) and file downloads. Its data starts from seed.json beside this file and
 * lives in memory; every answer is computed from that state, and calls that change it change
 * it. The device's MEID/IMSI decides who is calling: an unknown device gets "-1".
 * Each module of the app adds its methods in a class of its own, listed in MODULES.
 */
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

public class OfficeServer {
	/** The modules whose methods this server answers. */
	static final List<Consumer<OfficeServer>> MODULES = List.of(
			AddressBook::register,
			Gesture::register,
			News::register,
			MailNotice::register,
			Messages::register,
			Documents::register,
			WorkLog::register,
			Leave::register,
			Startup::register);

	/** A SOAP method: the reply string for the caller and the request's parameters. */
	public interface Soap {
		String call(Caller caller, Map<String, String> params) throws Exception;
	}

	/** A JSON method: the "result" for the caller and the request's "param"; Fail gives an error code. */
	public interface Json {
		Object call(Caller caller, JSONObject param) throws Exception;
	}

	/** A download: the file's bytes for the query, or null when there is none. */
	public interface Get {
		byte[] get(Map<String, String> query) throws Exception;
	}

	/** A JSON error reply. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	/** Who calls: the account of the device's user and the user's row in the address book. */
	public static class Caller {
		public final int portid;
		public final JSONObject account;
		public final JSONObject person;

		Caller(int portid, JSONObject account, JSONObject person) {
			this.portid = portid;
			this.account = account;
			this.person = person;
		}
	}

	public static final Path SEED = Path.of("stubs/server/seed.json");

	private final Map<String, Soap> soap = new HashMap<>();
	private final Map<String, Soap> soapOpen = new HashMap<>();
	private final Map<String, Json> json = new HashMap<>();
	private final Map<String, Get> get = new HashMap<>();
	private final HttpServer http;
	/** The server's state, as loaded from the seed and changed by calls. */
	public JSONObject data;

	public OfficeServer(int port) throws IOException {
		reset();
		for (Consumer<OfficeServer> m : MODULES) {
			m.accept(this);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "127.0.0.1:port", the form of the app's address setting. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed's state. */
	public synchronized void reset() throws IOException {
		try {
			data = new JSONObject(Files.readString(SEED, StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
	}

	public void soap(String method, Soap m) {
		soap.put(method, m);
	}

	/** A SOAP method that answers unknown devices too (caller is then null). */
	public void soapOpen(String method, Soap m) {
		soapOpen.put(method, m);
	}

	public void json(String method, Json m) {
		json.put(method, m);
	}

	public void get(String path, Get g) {
		get.put(path, g);
	}

	// ---- state helpers ----

	/** A top-level list of the state. */
	public JSONArray table(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(name, a);
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	public List<JSONObject> rows(String name) {
		JSONArray a = table(name);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	/** The first row whose key has this value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject o : rows(table)) {
			if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
				return o;
			}
		}
		return null;
	}

	/** One more than the largest number under key in the table. */
	public int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : rows(table)) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	/** The caller for a device, or null when the device is unknown. */
	public Caller caller(String meid, String imsi) {
		for (JSONObject d : rows("devices")) {
			if (d.optString("meid").equals(meid) && d.optString("imsi").equals(imsi)) {
				int portid = d.optInt("portid");
				return new Caller(portid, find("accounts", "portid", portid), find("persons", "pID", portid));
			}
		}
		return null;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] reply;
			String type;
			synchronized (this) {
				if ("/soapV23.php".equals(path)) {
					reply = soapCall(body).getBytes(StandardCharsets.UTF_8);
					type = "text/xml; charset=utf-8";
				} else if ("/logV23.php".equals(path)) {
					reply = jsonCall(body).getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				} else {
					Get g = get.get(path);
					reply = g == null ? null : g.get(query(ex.getRequestURI().getRawQuery()));
					type = "application/octet-stream";
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, reply.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				String k = eq < 0 ? kv : kv.substring(0, eq);
				String v = eq < 0 ? "" : kv.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private String soapCall(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element call = firstChild(firstChild(env, "Body"), null);
		String method = call.getLocalName();
		Map<String, String> params = new LinkedHashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				params.put(n.getLocalName() == null ? n.getNodeName() : n.getLocalName(), n.getTextContent());
			}
		}
		Caller caller = caller(params.get("meid"), params.get("imsi"));
		String result;
		if (soapOpen.containsKey(method)) {
			result = soapOpen.get(method).call(caller, params);
		} else if (!soap.containsKey(method)) {
			return fault("no method " + method);
		} else if (caller == null) {
			result = "-1";
		} else {
			result = soap.get(method).call(caller, params);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ "<ns:" + method + "Response xmlns:ns=\"" + escape(call.getNamespaceURI()) + "\">"
				+ (result == null ? "<return xsi:nil=\"true\"/>" : "<return xsi:type=\"xsd:string\">" + escape(result) + "</return>")
				+ "</ns:" + method + "Response></soap:Body></soap:Envelope>";
	}

	private static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	private String jsonCall(byte[] body) throws Exception {
		JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
		Json m = json.get(req.optString("method"));
		JSONObject reply = new JSONObject();
		Caller caller = caller(req.optString("meid"), req.optString("imsi"));
		try {
			if (m == null) {
				throw new Fail(1000, "没有该方法");
			}
			if (caller == null) {
				throw new Fail(-1, "设备未认证");
			}
			JSONObject param = req.optJSONObject("param");
			Object result = m.call(caller, param == null ? new JSONObject() : param);
			reply.put("errorCode", 0).put("errorDesc", "").put("result", result == null ? "" : result);
		} catch (Fail f) {
			reply.put("errorCode", f.code).put("errorDesc", f.getMessage()).put("result", "");
		}
		return reply.toString();
	}

	static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element " + localName);
	}

	/** Text made safe for XML. */
	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Runs the server until the process ends: java ... officeserver.OfficeServer [port] */
	public static void main(String[] args) throws IOException {
		OfficeServer s = new OfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("office server at " + s.address());
	}
}
