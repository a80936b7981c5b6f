/*
 * Part of the office server replacement (see OfficeServer): documents, the file library,
 * favourites and the downloads of originals and attachments. A document reaches a person as a
 * task (docTasks: the person's portid, the document's type for that person, dbType 1 待收,
 * 2 待流转, 3 待阅 or 4 已阅, and its state: "pending", "received" or "done"). A receipt moves a
 * 待收 task to received; an opinion sent on closes the sender's task, adds it to the document's
 * read record (actions) and gives the chosen people a pending task. Favourites are docFavorites.
 */
package officeserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Documents {
	static void register(OfficeServer s) {
		s.soap("mGetDocument", (c, p) -> list(s, c, p, "pending"));
		s.soap("mGetDocumentYb", (c, p) -> list(s, c, p, "done"));
		s.soap("mGetDocumentLz", (c, p) -> list(s, c, p, "received"));
		s.soap("mGetDocSearch", (c, p) -> search(s, c, p, false));
		s.soap("mGetDocSearchYf", (c, p) -> search(s, c, p, true));
		s.soap("mGetDocFavorite", (c, p) -> {
			List<JSONObject> docs = new ArrayList<>();
			for (JSONObject f : s.rows("docFavorites")) {
				if (f.getInt("portid") == c.portid) {
					docs.add(s.find("documents", "docuID", f.get("docuID")));
				}
			}
			return items(s, c, docs);
		});
		s.soap("mGetDocDetail", (c, p) -> detail(s, c, p.get("docuID")));
		s.soap("mGetYbyj", (c, p) -> {
			JSONObject doc = s.find("documents", "docuID", p.get("docuID"));
			return doc == null ? "-2" : yb(s, c, doc);
		});
		s.soap("mSetDocHZ", (c, p) -> {
			JSONObject t = task(s, c.portid, p.get("docuID"));
			if (t == null) {
				return "-2";
			}
			if ("pending".equals(t.getString("state")) && "1".equals(t.getString("dbType"))) {
				t.put("state", "received").put("dbType", "2").put("swTime", now());
			}
			return "0";
		});
		s.soap("mSetDocYbyj", (c, p) -> sendOn(s, c, p));
		s.soap("mSetDocFavorite", (c, p) -> {
			String docuID = p.get("docuid");
			if (s.find("documents", "docuID", docuID) == null) {
				return "-2";
			}
			JSONArray favs = s.table("docFavorites");
			for (int i = favs.length() - 1; i >= 0; i--) {
				JSONObject f = favs.getJSONObject(i);
				if (f.getInt("portid") == c.portid && docuID.equals(f.getString("docuID"))) {
					favs.remove(i);
				}
			}
			if ("1".equals(p.get("flag"))) {
				favs.put(new JSONObject().put("portid", c.portid).put("docuID", docuID));
			}
			return "0";
		});
		s.soap("mGetUserID", (c, p) -> String.valueOf(c.portid));
		s.get("/urlDown.php", q -> {
			JSONObject doc = s.find("documents", "docuID", q.get("docuid"));
			if (doc == null || !fileExt(doc).equals(q.get("ext"))) {
				return null;
			}
			String text = doc.getString("title") + "\n" + doc.getString("docNO") + "\n"
					+ doc.getString("content").replaceAll("<[^>]*>", "\n");
			return text.getBytes(StandardCharsets.UTF_8);
		});
		s.get("/attachDown.php", q -> {
			for (JSONObject doc : s.rows("documents")) {
				JSONArray atts = doc.optJSONArray("attachments");
				for (int i = 0; atts != null && i < atts.length(); i++) {
					if (atts.getJSONObject(i).getString("attachid").equals(q.get("attachid"))) {
						return atts.getJSONObject(i).getString("text").getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			return null;
		});
	}

	/** The caller's tasks in one state, newest first, filtered by key; rows sRow..eRow, or all when sRow is -1. */
	static String list(OfficeServer s, OfficeServer.Caller c, Map<String, String> p, String state) throws Exception {
		String key = p.get("key") == null ? "" : p.get("key");
		List<JSONObject> docs = new ArrayList<>();
		for (JSONObject t : s.rows("docTasks")) {
			JSONObject doc = s.find("documents", "docuID", t.get("docuID"));
			if (t.getInt("portid") == c.portid && state.equals(t.getString("state"))
					&& (doc.getString("title") + doc.getString("docNO") + pubDept(s, doc)).contains(key)) {
				docs.add(doc);
			}
		}
		docs.sort((a, b) -> b.optString("pubTime").compareTo(a.optString("pubTime")));
		int sRow = Integer.parseInt(p.get("sRow"));
		if (sRow != -1) {
			int eRow = Math.min(Integer.parseInt(p.get("eRow")), docs.size());
			docs = sRow > eRow ? new ArrayList<>() : docs.subList(sRow - 1, eRow);
		}
		return items(s, c, docs);
	}

	/**
	 * The file library: documents the caller received (issued, Yf: those of the caller's
	 * department), by number, title, the dates of issue and the issuing department's id.
	 */
	static String search(OfficeServer s, OfficeServer.Caller c, Map<String, String> p, boolean issued) throws Exception {
		String dept = deptOf(s, c.person.getString("deptID"));
		List<JSONObject> docs = new ArrayList<>();
		for (JSONObject doc : s.rows("documents")) {
			String day = doc.getString("pubTime").substring(0, 10);
			if ((issued ? dept.equals(doc.getString("pubDeptID")) : task(s, c.portid, doc.getString("docuID")) != null)
					&& doc.getString("docNO").contains(text(p, "no")) && doc.getString("title").contains(text(p, "title"))
					&& (text(p, "pubDateStart").isEmpty() || day.compareTo(p.get("pubDateStart")) >= 0)
					&& (text(p, "pubDateEnd").isEmpty() || day.compareTo(p.get("pubDateEnd")) <= 0)
					&& (text(p, "pubDept").isEmpty() || p.get("pubDept").equals(doc.getString("pubDeptID")))) {
				docs.add(doc);
			}
		}
		docs.sort((a, b) -> b.optString("pubTime").compareTo(a.optString("pubTime")));
		return items(s, c, docs);
	}

	static String text(Map<String, String> p, String name) {
		return p.get(name) == null ? "" : p.get(name);
	}

	/** A list as GetDocumentXml reads it: title@@docNO@@pubDept@@pubTime@@docuCode@@docuID@@content@@dbType@@hasAttach@@nbmd. */
	static String items(OfficeServer s, OfficeServer.Caller c, List<JSONObject> docs) throws Exception {
		StringBuilder x = new StringBuilder("<document>");
		for (JSONObject doc : docs) {
			AddressBook.tag(x, "item", fields(s, c, doc) + "@@" + doc.optBoolean("nbmd"));
		}
		return x.append("</document>").toString();
	}

	static String fields(OfficeServer s, OfficeServer.Caller c, JSONObject doc) throws Exception {
		return String.join("@@", doc.getString("title"), doc.getString("docNO"), pubDept(s, doc), doc.getString("pubTime"),
				doc.getString("docuCode"), doc.getString("docuID"), doc.getString("content"), dbType(s, c, doc),
				String.valueOf(doc.optJSONArray("attachments") != null && doc.getJSONArray("attachments").length() > 0));
	}

	/** The detail as GetDocDetailXml reads it: the caller's yb, the document's 11 fields, its attachments. */
	static String detail(OfficeServer s, OfficeServer.Caller c, String docuID) throws Exception {
		JSONObject doc = s.find("documents", "docuID", docuID);
		if (doc == null) {
			return "-2";
		}
		boolean favorite = false;
		for (JSONObject f : s.rows("docFavorites")) {
			favorite |= f.getInt("portid") == c.portid && docuID.equals(f.getString("docuID"));
		}
		StringBuilder x = new StringBuilder("<docDetail>").append(yb(s, c, doc)).append("<document>");
		AddressBook.tag(x, "item", fields(s, c, doc) + "@@" + (favorite ? "1" : "0") + "@@" + doc.getString("docFileType"));
		x.append("</document>");
		JSONArray atts = doc.optJSONArray("attachments");
		if (atts != null && atts.length() > 0) {
			x.append("<attachment>");
			for (int i = 0; i < atts.length(); i++) {
				JSONObject a = atts.getJSONObject(i);
				AddressBook.tag(x, "item", a.getString("attachid") + "@@" + a.getString("attachtitle") + "@@" + a.getString("attachname"));
			}
			x.append("</attachment>");
		}
		return x.append("</docDetail>").toString();
	}

	/** The caller's type and time of receipt, and the read record as HTML. */
	static String yb(OfficeServer s, OfficeServer.Caller c, JSONObject doc) throws Exception {
		JSONObject t = task(s, c.portid, doc.getString("docuID"));
		StringBuilder html = new StringBuilder();
		JSONArray actions = doc.optJSONArray("actions");
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject a = actions.getJSONObject(i);
			html.append("<p>").append(OfficeServer.escape(a.getString("name") + "（" + a.getString("time") + "）："
					+ a.getString("opinion") + (a.getString("to").isEmpty() ? "" : " 转：" + a.getString("to")))).append("</p>");
		}
		StringBuilder x = new StringBuilder("<yb>");
		AddressBook.tag(x, "dbType", dbType(s, c, doc));
		AddressBook.tag(x, "swTime", t == null ? "" : t.getString("swTime"));
		AddressBook.tag(x, "ybyj", html.toString());
		return x.append("</yb>").toString();
	}

	/** mSetDocYbyj: records the opinion, closes the caller's task and gives the document to uids. */
	static String sendOn(OfficeServer s, OfficeServer.Caller c, Map<String, String> p) throws Exception {
		String docuID = p.get("docuid");
		JSONObject doc = s.find("documents", "docuID", docuID);
		JSONObject t = task(s, c.portid, docuID);
		if (doc == null || t == null || "done".equals(t.getString("state"))) {
			return "-2";
		}
		List<JSONObject> people = new ArrayList<>();
		for (String uid : text(p, "uids").split(",")) {
			if (!uid.isEmpty()) {
				JSONObject person = s.find("persons", "pID", uid);
				if (person == null) {
					return "-3";
				}
				people.add(person);
			}
		}
		List<String> names = new ArrayList<>();
		for (JSONObject person : people) {
			names.add(person.getString("userName"));
			JSONObject to = task(s, person.getInt("pID"), docuID);
			if (to == null) {
				to = new JSONObject().put("docuID", docuID).put("portid", person.getInt("pID"));
				s.table("docTasks").put(to);
			}
			to.put("dbType", "2".equals(p.get("mYblx")) ? "2" : "3").put("state", "pending").put("swTime", now());
		}
		if (!doc.has("actions")) {
			doc.put("actions", new JSONArray());
		}
		doc.getJSONArray("actions").put(new JSONObject().put("name", c.person.getString("userName")).put("time", now())
				.put("opinion", text(p, "ybyj")).put("to", String.join("，", names)));
		t.put("state", "done").put("dbType", "4");
		return "0";
	}

	static JSONObject task(OfficeServer s, int portid, String docuID) {
		for (JSONObject t : s.rows("docTasks")) {
			if (t.optInt("portid") == portid && t.optString("docuID").equals(docuID)) {
				return t;
			}
		}
		return null;
	}

	/** The caller's type for the document; 4 (read only) when it was not sent to the caller. */
	static String dbType(OfficeServer s, OfficeServer.Caller c, JSONObject doc) {
		JSONObject t = task(s, c.portid, doc.optString("docuID"));
		return t == null ? "4" : t.optString("dbType");
	}

	static String pubDept(OfficeServer s, JSONObject doc) {
		JSONObject dept = s.find("depts", "deptID", doc.optString("pubDeptID"));
		return dept == null ? "" : dept.optString("deptName");
	}

	/** The department of a person's deptID, which may name a section (bmks ksbm) below it. */
	static String deptOf(OfficeServer s, String deptID) {
		JSONObject ks = s.find("bmks", "ksbm", deptID);
		return ks == null ? deptID : deptOf(s, ks.optString("parent_depid"));
	}

	static String fileExt(JSONObject doc) {
		return "2".equals(doc.optString("docFileType")) ? "cebx" : "doc";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
