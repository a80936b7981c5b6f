/*
 * Part of the office server replacement (see OfficeServer): the start. An account whose
 * "startui" names an ad ("/startui.png?ad=1@@/startui.html?ad=1", paths on this server) gets it
 * in its login reply as full addresses; the ads ("ads" in the seed) are served here, the picture
 * drawn in the ad's colour. Also the installers of the required software and of the app itself,
 * under /update/ ("installers"; the files are stand-ins holding their name).
 */
package officeserver;

import org.json.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;

class Startup {
	static void register(OfficeServer s) {
		s.get("/startui.png", q -> {
			JSONObject ad = s.find("ads", "ad", q.get("ad"));
			return ad == null ? null : News.png(Color.decode(ad.getString("colour")), 480, 800);
		});
		s.get("/startui.html", q -> {
			JSONObject ad = s.find("ads", "ad", q.get("ad"));
			return ad == null ? null : ("<html><body><h3>" + OfficeServer.escape(ad.getString("title")) + "</h3><p>"
					+ OfficeServer.escape(ad.getString("text")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		});
		for (JSONObject f : s.rows("installers")) {
			String path = f.optString("path");
			s.get(path, q -> {
				JSONObject now = s.find("installers", "path", path);
				return now == null ? null : now.getString("text").getBytes(StandardCharsets.UTF_8);
			});
		}
	}

	/** The account's startui with this server's address before each path. */
	static String startui(OfficeServer s, JSONObject account) {
		StringBuilder x = new StringBuilder();
		for (String path : account.optString("startui").split("@@")) {
			if (!path.isEmpty()) {
				x.append(x.length() > 0 ? "@@" : "").append("http://").append(s.address()).append(path);
			}
		}
		return x.toString();
	}
}
