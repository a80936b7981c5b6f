/*
 * Part of the office server replacement (see OfficeServer): login, the address-book sync and the
 * software version.
 */
package officeserver;

import org.json.JSONObject;

class AddressBook {
	static void register(OfficeServer s) {
		s.soap("mLoginValid", (c, p) -> synData(s, c, false));
		s.soap("mSyncData", (c, p) -> synData(s, c, true));
		s.soapOpen("mUpdateSoftware", (c, p) -> {
			JSONObject v = s.data.getJSONObject("version");
			return v.getInt("versionCode") + "@@http://" + s.address() + v.getString("path");
		});
	}

	/** The login fields of the caller's account, and with lists the whole address book. */
	static String synData(OfficeServer s, OfficeServer.Caller c, boolean lists) throws Exception {
		JSONObject a = c.account;
		StringBuilder x = new StringBuilder("<synDataObj>");
		tag(x, "nameAndDept", c.portid + "@@" + a.getString("role"));
		for (String key : new String[] { "dailyRights", "gusture", "startui", "agentPortid", "agentPortidDefault",
				"relationMajorPortid", "leaveRights" }) {
			tag(x, key, key.equals("startui") ? Startup.startui(s, a) : a.optString(key));
		}
		if (lists) {
			list(s, x, "group", "groups", "groupID", "groupName", "groupOrder");
			list(s, x, "dept", "depts", "deptID", "deptName", "groupID", "orderid", "isgw", "istxl", "linkphone", "linkfax");
			list(s, x, "bmks", "bmks", "ksid", "ksbm", "ksname", "parent_depid", "px");
			list(s, x, "person", "persons", "pID", "deptID", "userName", "mobilePhone", "telPhone", "isLeader", "mobile2",
					"dh1", "dh2", "telHome", "position", "orderid", "roleid", "txl");
		}
		return x.append("</synDataObj>").toString();
	}

	static void tag(StringBuilder x, String name, String text) {
		x.append('<').append(name).append('>').append(OfficeServer.escape(text)).append("</").append(name).append('>');
	}

	/** A list as the app reads it: one item per row, the fields joined by commas. */
	static void list(OfficeServer s, StringBuilder x, String tag, String table, String... fields) throws Exception {
		x.append('<').append(tag).append('>');
		for (JSONObject row : s.rows(table)) {
			StringBuilder item = new StringBuilder();
			for (int i = 0; i < fields.length; i++) {
				item.append(i == 0 ? "" : ",").append(row.opt(fields[i]) == null ? "" : row.get(fields[i]));
			}
			tag(x, "item", item.toString());
		}
		x.append("</").append(tag).append('>');
	}
}
