/*
 * Part of the office server replacement (see OfficeServer): the news portal. Sections hold lists
 * ("newsLists" in the seed), lists hold news ("news"); a news item with a "focus" colour is one of
 * its section's slideshow items, and its picture is drawn here in that colour at the size asked.
 * The seed gives slideshow items to the first two sections only: the pages of the other two ask
 * for them too but build no slideshow to show them in.
 */
package officeserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class News {
	static void register(OfficeServer s) {
		s.json("wGetNewsSection", (c, p) -> section(s, p));
		s.json("wGetNewsList", (c, p) -> new JSONObject().put("normal",
				rows(news(s, "listID", p.optString("listID")), p.optInt("sRow", 1), p.optInt("eRow", 20))));
		s.json("wGetNewsDetail", (c, p) -> {
			JSONObject n = s.find("news", "newsID", p.optString("newsID"));
			if (n == null) {
				throw new OfficeServer.Fail(1, "新闻不存在");
			}
			String html = "<html><body><h3>" + OfficeServer.escape(n.getString("title")) + "</h3><p>"
					+ n.getString("timestamp") + "</p>" + n.optString("body") + "</body></html>";
			return new JSONObject().put("detail", html).put("title", n.getString("title"));
		});
		s.get("/newsFocus.png", q -> {
			JSONObject n = s.find("news", "newsID", q.get("newsID"));
			return n == null || n.optString("focus").isEmpty() ? null
					: png(Color.decode(n.getString("focus")), size(q.get("w")), size(q.get("h")));
		});
	}

	/**
	 * The section's lists, each under its key, sharing the rows sRow..eRow out among them (20 rows
	 * over 4 lists: the 5 newest of each), and with hasFocus its slideshow items, if it has any.
	 */
	static JSONObject section(OfficeServer s, JSONObject p) throws Exception {
		String code = p.optString("sectionCode");
		List<JSONObject> lists = new ArrayList<>();
		for (JSONObject l : s.rows("newsLists")) {
			if (l.getString("section").equals(code)) {
				lists.add(l);
			}
		}
		if (lists.isEmpty()) {
			throw new OfficeServer.Fail(2, "栏目不存在");
		}
		int per = (p.optInt("eRow", 20) - p.optInt("sRow", 1) + 1) / lists.size();
		int from = (p.optInt("sRow", 1) - 1) / lists.size() + 1;
		JSONObject groups = new JSONObject();
		JSONArray focus = new JSONArray();
		for (JSONObject l : lists) {
			List<JSONObject> news = news(s, "listID", l.getString("listID"));
			groups.put(l.getString("key"), rows(news, from, from + per - 1));
			for (JSONObject n : news) {
				if (!n.optString("focus").isEmpty()) {
					focus.put(new JSONObject().put("newsID", n.getString("newsID")).put("title", n.getString("title"))
							.put("image", "http://" + s.address() + "/newsFocus.png?newsID=" + n.getString("newsID")
									+ "&w=" + p.optInt("focusW") + "&h=" + p.optInt("focusH")));
				}
			}
		}
		JSONObject result = new JSONObject().put(code, groups);
		if (p.optBoolean("hasFocus") && focus.length() > 0) {
			result.put("focus", focus);
		}
		return result;
	}

	/** The news whose key has this value, newest first. */
	static List<JSONObject> news(OfficeServer s, String key, String value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : s.rows("news")) {
			if (n.optString(key).equals(value)) {
				list.add(n);
			}
		}
		list.sort(Comparator.comparing((JSONObject n) -> n.optString("timestamp"))
				.thenComparing(n -> Integer.parseInt(n.optString("newsID"))).reversed());
		return list;
	}

	/** Rows sRow..eRow (from 1) of the list, as the app's lists read them. */
	static JSONArray rows(List<JSONObject> news, int sRow, int eRow) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = Math.max(sRow, 1) - 1; i < Math.min(eRow, news.size()); i++) {
			JSONObject n = news.get(i);
			a.put(new JSONObject().put("newsID", n.getString("newsID")).put("title", n.getString("title"))
					.put("timestamp", n.getString("timestamp")).put("newsCID", n.getString("listID")));
		}
		return a;
	}

	static int size(String pixels) {
		try {
			return Math.max(1, Math.min(2048, Integer.parseInt(pixels)));
		} catch (NumberFormatException e) {
			return 320;
		}
	}

	/** A picture of one colour, width x height, as PNG. */
	static byte[] png(Color color, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
