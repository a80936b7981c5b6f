/*
 * Part of the office server replacement (see OfficeServer): work logs on the JSON endpoint.
 * Daily logs (morning and afternoon), weekly plans (type 3), unit weekly summaries (type 6) and
 * monthly plans (type 4) are kept per person in "dailies", "weeklies" and "monthlies"; leaders'
 * comments on a daily log in "reviews". A caller writes for itself or for the people its account
 * lists as agentPortid or relationMajorPortid; leaders (县领导, 主要负责人) comment. The older log
 * screens' mInsertDaily and mUpdateDaily use the same daily logs.
 */
package officeserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class WorkLog {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	static void register(OfficeServer s) {
		s.json("mGetDailyRights", (c, p) -> dailyRights(s, c, p));
		s.json("mGetDaily", (c, p) -> dailies(s, p.optString("user_portid"), p.optString("query_month")));
		s.json("mGetDailySelf", (c, p) -> dailies(s, own(c, p.optString("agentPortid")), p.optString("daily_month")));
		s.json("mGetWeekly", (c, p) -> weeklies(s, 3, p.optString("user_portid"), p.optString("query_month")));
		s.json("mGetWeeklyDep", (c, p) -> weeklies(s, 6, p.optString("user_portid"), p.optString("query_month")));
		s.json("mGetMonthly", (c, p) -> monthlies(s, p.optString("user_portid"), p.optString("query_month")));
		s.json("mGetDailyDetail", (c, p) -> {
			JSONObject d = row(s, "dailies", "dailyid", p.optString("dailyid"));
			return new JSONObject().put("amContent", d.optString("amContent")).put("pmContent", d.optString("pmContent"));
		});
		s.json("mInsertDWM", (c, p) -> insert(s, c, p.optString("agentPortid"), p.optInt("contentType"), p.optString("add_day"), p.optString("content")));
		s.json("mSupplyDaily", (c, p) -> insert(s, c, p.optString("agentPortid"), 5, p.optString("add_day"), p.optString("content")));
		s.json("mSupplyWeekly", (c, p) -> insert(s, c, p.optString("agentPortid"), 3, p.optString("add_day"), p.optString("content")));
		s.json("mSupplyWeeklyDep", (c, p) -> insert(s, c, p.optString("agentPortid"), 6, p.optString("add_day"), p.optString("content")));
		s.json("mSupplyMonthly", (c, p) -> insert(s, c, p.optString("agentPortid"), 4, p.optString("add_day"), p.optString("content")));
		s.json("mUpdateDWM", (c, p) -> update(s, c, p.optInt("contentType"), p.optString("keyid"), p.optString("content1"), p.optString("content2")));
		s.json("mGetLeaderReview", (c, p) -> {
			String id = row(s, "dailies", "dailyid", p.optString("dailyid")).optString("dailyid");
			return new JSONObject().put("amReview", reviews(s, id, "1")).put("pmReview", reviews(s, id, "2"));
		});
		s.json("mInsertLeaderReview", (c, p) -> review(s, c, p, true));
		s.json("mUpdateLeaderReview", (c, p) -> review(s, c, p, false));
		s.json("mInsertDaily", (c, p) -> {
			String am = p.optString("amContent");
			return insert(s, c, "", am.isEmpty() ? 2 : 1, p.optString("add_day"), am.isEmpty() ? p.optString("pmContent") : am);
		});
		s.json("mUpdateDaily", (c, p) -> update(s, c, 1, p.optString("dailyid"), p.optString("amContent"), p.optString("pmContent")));
	}

	/** A day as "yyyy-MM-dd"; the app also sends "yyyy-M-d". */
	static LocalDate day(String text) throws OfficeServer.Fail {
		try {
			return LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			throw new OfficeServer.Fail(1204, "日期格式错误");
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static List<String> ids(String list) {
		return Arrays.asList(list.split(","));
	}

	/** The person a caller writes or reads its own logs for: itself, or one it acts for. */
	static String own(OfficeServer.Caller c, String portid) throws OfficeServer.Fail {
		String me = String.valueOf(c.portid);
		if (portid.isEmpty() || portid.equals(me)) {
			return me;
		}
		if (!ids(c.account.optString("agentPortid")).contains(portid)
				&& !ids(c.account.optString("relationMajorPortid")).contains(portid)) {
			throw new OfficeServer.Fail(1201, "无权填报该人员的日志");
		}
		return portid;
	}

	static JSONObject row(OfficeServer s, String table, String key, String id) throws OfficeServer.Fail {
		JSONObject r = s.find(table, key, id);
		if (r == null) {
			throw new OfficeServer.Fail(1301, "日志不存在");
		}
		return r;
	}

	static String name(OfficeServer s, Object portid) {
		JSONObject p = s.find("persons", "pID", portid);
		return p == null ? "" : p.optString("userName");
	}

	/** The department a person belongs to: its deptID, or the department of its section (科室). */
	static String dept(OfficeServer s, JSONObject person) {
		JSONObject ks = s.find("bmks", "ksbm", person.optString("deptID"));
		return ks == null ? person.optString("deptID") : ks.optString("parent_depid");
	}

	static JSONArray reviews(OfficeServer s, String dailyid, String type) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : s.rows("reviews")) {
			if (r.optString("dailyid").equals(dailyid) && r.optString("dailyType").equals(type)) {
				a.put(new JSONObject(r, new String[] { "id", "review_content", "review_time", "review_username", "review_portid" }));
			}
		}
		return a;
	}

	/** A daily log as the lists read it; with no log, dailyid "null" and empty text. */
	static JSONObject daily(OfficeServer s, JSONObject person, JSONObject d, String day) throws Exception {
		String id = d == null ? "null" : d.optString("dailyid");
		LocalDate date = LocalDate.parse(day);
		boolean holiday = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
		JSONObject dept = s.find("depts", "deptID", dept(s, person));
		return new JSONObject().put("dailyid", id).put("add_day", day).put("view_portid", person.optString("pID"))
				.put("display_name", person.optString("userName")).put("depid", person.optString("deptID"))
				.put("px", dept == null ? "0" : dept.optString("orderid")).put("dep_groupID", dept == null ? "0" : dept.optString("groupID"))
				.put("amContent", d == null ? "" : d.optString("amContent")).put("pmContent", d == null ? "" : d.optString("pmContent"))
				.put("add_time", d == null ? "" : d.optString("add_time")).put("update_time", d == null ? "" : d.optString("update_time"))
				.put("is_outside", d == null ? "0" : d.optString("is_outside", "0")).put("is_holiday", holiday ? "1" : "0").put("pic", "")
				.put("amReview", reviews(s, id, "1")).put("pmReview", reviews(s, id, "2"));
	}

	static JSONObject findDaily(OfficeServer s, String portid, String day) {
		for (JSONObject d : s.rows("dailies")) {
			if (d.optString("portid").equals(portid) && d.optString("add_day").equals(day)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * One day's logs by department, keyed "px_depid", every person of each department with or
	 * without a log. query_type "1" keeps the departments in the caller's charge (chargeDepts),
	 * query_key those whose name or a person's name holds it. in_depart_person "1" gives the
	 * caller's own department instead, keyed "px_ksbm" by section.
	 */
	static JSONObject dailyRights(OfficeServer s, OfficeServer.Caller c, JSONObject p) throws Exception {
		String day = day(p.optString("daily_day")).format(DAY);
		String key = p.optString("query_key");
		boolean ownDept = "1".equals(p.optString("in_depart_person"));
		List<String> charge = "1".equals(p.optString("query_type")) ? ids(c.account.optString("chargeDepts")) : null;
		JSONObject result = new JSONObject();
		for (JSONObject person : s.rows("persons")) {
			String deptId = dept(s, person);
			JSONObject dept = s.find("depts", "deptID", deptId);
			String group;
			if (ownDept) {
				if (c.person == null || !deptId.equals(dept(s, c.person))) {
					continue;
				}
				JSONObject ks = s.find("bmks", "ksbm", person.optString("deptID"));
				group = (ks == null ? "0" : ks.optString("px")) + "_" + person.optString("deptID");
			} else {
				if (dept == null || charge != null && !charge.contains(deptId)
						|| !dept.optString("deptName").contains(key) && !person.optString("userName").contains(key)) {
					continue;
				}
				group = dept.optString("orderid") + "_" + deptId;
			}
			if (!result.has(group)) {
				result.put(group, new JSONArray());
			}
			result.getJSONArray(group).put(daily(s, person, findDaily(s, person.optString("pID"), day), day));
		}
		return result;
	}

	/** A person's daily logs of a month ("yyyy-MM"), the latest first. */
	static JSONArray dailies(OfficeServer s, String portid, String month) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : s.rows("dailies")) {
			if (d.optString("portid").equals(portid) && d.optString("add_day").startsWith(month + "-")) {
				rows.add(d);
			}
		}
		rows.sort(Comparator.comparing((JSONObject d) -> d.optString("add_day")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject d : rows) {
			a.put(daily(s, s.find("persons", "pID", portid), d, d.optString("add_day")));
		}
		return a;
	}

	static JSONArray weeklies(OfficeServer s, int type, String portid, String month) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject w : s.rows("weeklies")) {
			if (w.optInt("type") == type && w.optString("portid").equals(portid) && w.optString("add_day").startsWith(month + "-")) {
				LocalDate d = LocalDate.parse(w.optString("add_day"));
				LocalDate monday = d.with(DayOfWeek.MONDAY);
				a.put(new JSONObject().put("weeklyid", w.optString("weeklyid")).put("content", w.optString("content"))
						.put("add_year", d.get(IsoFields.WEEK_BASED_YEAR)).put("add_weeks", d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
						.put("week_startday", monday.format(DAY)).put("week_endday", monday.plusDays(6).format(DAY))
						.put("add_time", w.optString("add_time")).put("display_name", name(s, portid)));
			}
		}
		return a;
	}

	static JSONArray monthlies(OfficeServer s, String portid, String month) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject m : s.rows("monthlies")) {
			if (m.optString("portid").equals(portid) && m.optString("add_day").startsWith(month + "-")) {
				LocalDate d = LocalDate.parse(m.optString("add_day"));
				a.put(new JSONObject().put("monthlyid", m.optString("monthlyid")).put("content", m.optString("content"))
						.put("add_year", d.getYear()).put("add_month", d.getMonthValue()).put("display_name", name(s, portid)));
			}
		}
		return a;
	}

	/**
	 * Writes a log: type 1 morning, 2 afternoon, 5 a missed day (back-filled), 3 weekly plan,
	 * 6 unit weekly summary, 4 monthly plan. A part, week or month already written is refused.
	 */
	static Object insert(OfficeServer s, OfficeServer.Caller c, String agentPortid, int type, String addDay, String content)
			throws Exception {
		String portid = own(c, agentPortid);
		LocalDate d = day(addDay);
		String day = d.format(DAY);
		if (content.trim().isEmpty()) {
			throw new OfficeServer.Fail(1202, "内容不能为空");
		}
		if (type == 1 || type == 2 || type == 5) {
			JSONObject daily = findDaily(s, portid, day);
			String field = type == 2 ? "pmContent" : "amContent";
			if (daily != null && (type == 5 || !daily.optString(field).isEmpty())) {
				throw new OfficeServer.Fail(1203, type == 5 ? "该日日志已填报" : "该时段日志已填报");
			}
			if (daily == null) {
				daily = new JSONObject().put("dailyid", s.nextId("dailies", "dailyid")).put("portid", portid).put("add_day", day)
						.put("amContent", "").put("pmContent", "").put("is_outside", "0").put("add_time", now());
				s.table("dailies").put(daily);
			}
			daily.put(field, content).put("update_time", now());
		} else if (type == 3 || type == 6) {
			for (JSONObject w : s.rows("weeklies")) {
				LocalDate other = LocalDate.parse(w.optString("add_day"));
				if (w.optInt("type") == type && w.optString("portid").equals(portid)
						&& other.with(DayOfWeek.MONDAY).equals(d.with(DayOfWeek.MONDAY))) {
					throw new OfficeServer.Fail(1203, "本周已填报");
				}
			}
			s.table("weeklies").put(new JSONObject().put("weeklyid", s.nextId("weeklies", "weeklyid")).put("type", type)
					.put("portid", portid).put("add_day", day).put("content", content).put("add_time", now()));
		} else if (type == 4) {
			for (JSONObject m : s.rows("monthlies")) {
				if (m.optString("portid").equals(portid) && m.optString("add_day").startsWith(day.substring(0, 8))) {
					throw new OfficeServer.Fail(1203, "本月已填报");
				}
			}
			s.table("monthlies").put(new JSONObject().put("monthlyid", s.nextId("monthlies", "monthlyid")).put("portid", portid)
					.put("add_day", day).put("content", content).put("add_time", now()));
		} else {
			throw new OfficeServer.Fail(1204, "日志类型错误");
		}
		return "";
	}

	/** Changes a log's text: type 1 both parts of a daily log, 3 and 6 a week's, 4 a month's. */
	static Object update(OfficeServer s, OfficeServer.Caller c, int type, String keyid, String content1, String content2)
			throws Exception {
		JSONObject r = type == 1 ? row(s, "dailies", "dailyid", keyid)
				: type == 4 ? row(s, "monthlies", "monthlyid", keyid) : row(s, "weeklies", "weeklyid", keyid);
		try {
			own(c, r.optString("portid"));
		} catch (OfficeServer.Fail f) {
			throw new OfficeServer.Fail(1302, "无权修改该日志");
		}
		if (type == 1) {
			r.put("amContent", content1).put("pmContent", content2).put("update_time", now());
		} else {
			r.put("content", content1);
		}
		return "";
	}

	/** A leader's comment on the morning (dailyType "1") or afternoon ("2") of a daily log. */
	static Object review(OfficeServer s, OfficeServer.Caller c, JSONObject p, boolean add) throws Exception {
		String dailyid = row(s, "dailies", "dailyid", p.optString("dailyid")).optString("dailyid");
		String type = p.optString("dailyType");
		String role = c.account.optString("role");
		if (!role.equals("县领导") && !role.equals("主要负责人")) {
			throw new OfficeServer.Fail(1402, "无点评权限");
		}
		JSONObject mine = null;
		for (JSONObject r : s.rows("reviews")) {
			if (r.optString("dailyid").equals(dailyid) && r.optString("dailyType").equals(type)
					&& r.optString("review_portid").equals(String.valueOf(c.portid))) {
				mine = r;
			}
		}
		if (add) {
			mine = new JSONObject().put("id", s.nextId("reviews", "id")).put("dailyid", dailyid).put("dailyType", type)
					.put("review_username", name(s, c.portid)).put("review_portid", String.valueOf(c.portid));
			s.table("reviews").put(mine);
		} else if (mine == null) {
			throw new OfficeServer.Fail(1403, "没有可修改的点评");
		}
		mine.put("review_content", p.optString("reviewContent")).put("review_time", now().substring(0, 16));
		return "";
	}
}
