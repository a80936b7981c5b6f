/*
 * Part of the office server replacement (see OfficeServer): leave applications (请假外出) on the
 * JSON endpoint. An application ("leaves") waits for each approver its applicant chose; each
 * approver has a row in "leaveApprovals" that holds the opinion once given. An approver's pending
 * list holds the applications still waiting for that approver; the applicant sees the approval
 * trail (approveStrMulti). An applicant may cancel an application until its return date passes.
 */
package officeserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Leave {
	static final String[] FIELDS = { "reason", "leaveDate", "returnDate", "address", "tempLeader", "tempLeaderPostion",
			"contact", "memo" };

	static void register(OfficeServer s) {
		s.json("mInsertLeaveApply", (c, p) -> insert(s, c, p));
		s.json("mGetLeaveApply", (c, p) -> {
			JSONArray a = new JSONArray();
			for (JSONObject l : s.rows("leaves")) {
				if (l.optInt("portid") == c.portid && !l.optBoolean("cancelled")) {
					a.put(row(s, l).put("applyid", l.optString("applyid")));
				}
			}
			return a;
		});
		s.json("mGetLeaveUnapprove", (c, p) -> approvals(s, c, true, false));
		s.json("mGetLeaveApproved", (c, p) -> approvals(s, c, false, true));
		s.json("mGetLeaveAll", (c, p) -> approvals(s, c, true, true));
		s.json("mApproveLeave", (c, p) -> {
			JSONObject a = s.find("leaveApprovals", "approveid", p.optString("approveid"));
			if (a == null || a.optInt("portid") != c.portid || s.find("leaves", "applyid", a.optString("applyid")).optBoolean("cancelled")) {
				throw new OfficeServer.Fail(1601, "该申请不存在或已取消");
			}
			if (!a.optString("content").isEmpty()) {
				throw new OfficeServer.Fail(1602, "该申请已审批");
			}
			String content = p.optString("approveContent").trim();
			a.put("content", content.isEmpty() ? "同意" : content).put("approve_time", WorkLog.now());
			return "";
		});
		s.json("mCancelLeave", (c, p) -> {
			JSONObject l = s.find("leaves", "applyid", p.optString("applyid"));
			if (l == null || l.optInt("portid") != c.portid || l.optBoolean("cancelled")) {
				throw new OfficeServer.Fail(1502, "该申请不存在或已取消");
			}
			if (LocalDate.now().isAfter(WorkLog.day(l.optString("returnDate")))) {
				throw new OfficeServer.Fail(1501, "当前日期已经大于请假外出的结束日期，不允许取消");
			}
			l.put("cancelled", true);
			return "";
		});
	}

	static Object insert(OfficeServer s, OfficeServer.Caller c, JSONObject p) throws Exception {
		for (String f : new String[] { "approvePortID", "reason", "leaveDate", "returnDate" }) {
			if (p.optString(f).trim().isEmpty()) {
				throw new OfficeServer.Fail(1400, "请假信息不完整");
			}
		}
		List<String> approvers = WorkLog.ids(p.optString("approvePortID"));
		for (String id : approvers) {
			if (id.equals(String.valueOf(c.portid))) {
				throw new OfficeServer.Fail(1401, "不能选择本人作为请假对象");
			}
			if (s.find("persons", "pID", id) == null) {
				throw new OfficeServer.Fail(1401, "请假对象不存在");
			}
		}
		if (WorkLog.day(p.optString("leaveDate")).isAfter(WorkLog.day(p.optString("returnDate")))) {
			throw new OfficeServer.Fail(1400, "离开时间不能晚于返回时间");
		}
		String applyid = String.valueOf(s.nextId("leaves", "applyid"));
		JSONObject l = new JSONObject(p, FIELDS).put("applyid", applyid).put("portid", c.portid).put("add_time", WorkLog.now());
		s.table("leaves").put(l);
		for (String id : approvers) {
			s.table("leaveApprovals").put(new JSONObject().put("approveid", s.nextId("leaveApprovals", "approveid"))
					.put("applyid", applyid).put("portid", Integer.parseInt(id)).put("content", ""));
		}
		return "";
	}

	/** The caller's approvals of applications not cancelled: those waiting, those given, or both. */
	static JSONArray approvals(OfficeServer s, OfficeServer.Caller c, boolean waiting, boolean given) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : s.rows("leaveApprovals")) {
			JSONObject l = s.find("leaves", "applyid", a.optString("applyid"));
			boolean done = !a.optString("content").isEmpty();
			if (a.optInt("portid") == c.portid && !l.optBoolean("cancelled") && (done ? given : waiting)) {
				list.put(row(s, l).put("approveid", a.optString("approveid")).put("approveStrSelf", a.optString("content")));
			}
		}
		return list;
	}

	/** An application as the lists give it: the applicant, the request and the approval trail. */
	static JSONObject row(OfficeServer s, JSONObject l) throws Exception {
		JSONObject person = s.find("persons", "pID", l.optString("portid"));
		JSONObject dept = s.find("depts", "deptID", WorkLog.dept(s, person));
		List<String> trail = new ArrayList<>();
		for (JSONObject a : s.rows("leaveApprovals")) {
			if (a.optString("applyid").equals(l.optString("applyid"))) {
				String content = a.optString("content");
				trail.add(WorkLog.name(s, a.optString("portid")) + "："
						+ (content.isEmpty() ? "待审批" : content + "（" + a.optString("approve_time") + "）"));
			}
		}
		JSONObject r = new JSONObject().put("depName", dept == null ? "" : dept.optString("deptName"))
				.put("userName", person.optString("userName")).put("userPosition", person.optString("position"))
				.put("approveStrMulti", String.join("\n", trail));
		for (String f : FIELDS) {
			r.put(f, l.optString(f));
		}
		return r;
	}
}
