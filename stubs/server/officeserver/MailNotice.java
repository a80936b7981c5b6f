/*
 * Part of the office server replacement (see OfficeServer): government mail (each row of "mails"
 * is one copy in one recipient's inbox, status 0 unread / 1 read), its attachments
 * ("mailAttachments", downloaded from /attachDownMail.php) and notices ("notices", read by the
 * people listed in readBy).
 */
package officeserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MailNotice {
	static void register(OfficeServer s) {
		s.soap("mGetMail", (c, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : s.rows("mails")) {
				if (m.getInt("to") == c.portid && p.get("status").equals(m.getString("status"))
						&& matches(p.get("key"), m.getString("title"), m.getString("content"))) {
					rows.add(m);
				}
			}
			StringBuilder x = new StringBuilder("<email>");
			for (JSONObject m : page(rows, "pubTime", p)) {
				JSONObject from = s.find("persons", "pID", m.get("from"));
				AddressBook.tag(x, "item", m.getString("title") + "@@" + m.getString("content") + "@@" + m.getString("pubTime")
						+ "@@" + from.getString("userName") + "@@" + m.get("mailID") + "@@" + !attachments(s, m).isEmpty());
			}
			return x.append("</email>").toString();
		});
		s.soap("mSetMailHZ", (c, p) -> {
			JSONObject m = mail(s, c.portid, p.get("mailID"));
			if (m == null) {
				return "-1";
			}
			m.put("status", 1);
			return "0";
		});
		s.soap("mGetMailAttach", (c, p) -> {
			JSONObject m = mail(s, c.portid, p.get("mailID"));
			StringBuilder x = new StringBuilder("<mailattach>");
			for (JSONObject a : m == null ? new ArrayList<JSONObject>() : attachments(s, m)) {
				AddressBook.tag(x, "item", a.get("attachid") + "@@" + a.getString("attachtitle") + "@@" + a.getString("attachname"));
			}
			return x.append("</mailattach>").toString();
		});
		s.get("/attachDownMail.php", q -> {
			JSONObject a = s.find("mailAttachments", "attachid", q.get("attachid"));
			if (a == null || mail(s, Integer.parseInt(q.get("portid")), a.getString("mailID")) == null) {
				return null;
			}
			return a.getString("text").getBytes(StandardCharsets.UTF_8);
		});

		s.soap("mGetNotice", (c, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : s.rows("notices")) {
				if (matches(p.get("key"), n.getString("title"), n.getString("content"))) {
					rows.add(n);
				}
			}
			StringBuilder x = new StringBuilder("<notice>");
			for (JSONObject n : page(rows, "time", p)) {
				String flag = hasRead(n, c.portid) ? "1" : "0";
				AddressBook.tag(x, "item", n.getString("title") + "@@" + n.getString("content") + "@@" + n.getString("time")
						+ "@@" + flag + "@@" + n.get("noticeID") + "@@" + n.get("type"));
			}
			return x.append("</notice>").toString();
		});
		s.soap("mSetNoticeHZ", (c, p) -> {
			JSONObject n = s.find("notices", "noticeID", p.get("noticeid"));
			if (n == null) {
				return "-1";
			}
			if (!hasRead(n, c.portid)) {
				readers(n).put(c.portid);
			}
			return "0";
		});
	}

	/** The caller's copy of a mail, or null. */
	static JSONObject mail(OfficeServer s, int portid, String mailID) throws Exception {
		JSONObject m = s.find("mails", "mailID", mailID);
		return m != null && m.getInt("to") == portid ? m : null;
	}

	static List<JSONObject> attachments(OfficeServer s, JSONObject mail) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : s.rows("mailAttachments")) {
			if (String.valueOf(a.opt("mailID")).equals(String.valueOf(mail.opt("mailID")))) {
				list.add(a);
			}
		}
		return list;
	}

	static JSONArray readers(JSONObject notice) throws Exception {
		if (!notice.has("readBy")) {
			notice.put("readBy", new JSONArray());
		}
		return notice.getJSONArray("readBy");
	}

	static boolean hasRead(JSONObject notice, int portid) throws Exception {
		JSONArray r = readers(notice);
		for (int i = 0; i < r.length(); i++) {
			if (r.getInt(i) == portid) {
				return true;
			}
		}
		return false;
	}

	/** An empty key matches everything; otherwise the key is looked for in each text. */
	static boolean matches(String key, String... texts) {
		if (key == null || key.isEmpty()) {
			return true;
		}
		for (String t : texts) {
			if (t.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** Newest first; rows sRow..eRow (from 1, inclusive), or all of them when sRow is -1. */
	static List<JSONObject> page(List<JSONObject> rows, String timeKey, Map<String, String> p) {
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString(timeKey)).reversed());
		int from = Integer.parseInt(p.get("sRow"));
		if (from == -1) {
			return rows;
		}
		int to = Math.min(rows.size(), Integer.parseInt(p.get("eRow")));
		return from - 1 >= to ? new ArrayList<>() : rows.subList(from - 1, to);
	}
}
