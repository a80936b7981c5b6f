/*
 * Part of the office server replacement (see OfficeServer): internal messages between users. The
 * recent conversations, one conversation's history (reading it marks the caller's received
 * messages read) and sending.
 */
package officeserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class Messages {
	static void register(OfficeServer s) {
		s.soap("mChatRecentMsg", (c, p) -> recent(s, c));
		s.soap("mChatGetMsg", (c, p) -> history(s, c, Integer.parseInt(p.get("recPortID"))));
		s.soap("mChatSendMsg", (c, p) -> {
			String content = p.get("content");
			int to = Integer.parseInt(p.get("recPortID"));
			if (content == null || content.trim().isEmpty() || s.find("persons", "pID", to) == null) {
				return "-2"; // refused: nothing to send or nobody to send it to
			}
			s.table("messages").put(new JSONObject().put("id", s.nextId("messages", "id")).put("from", c.portid)
					.put("to", to).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("content", content).put("read", false));
			return history(s, c, to);
		});
	}

	/** Each conversation's latest message, conversations in the order of their latest message. */
	static String recent(OfficeServer s, OfficeServer.Caller c) throws Exception {
		Map<Integer, JSONObject> last = new LinkedHashMap<>();
		for (JSONObject m : s.rows("messages")) {
			int from = m.getInt("from"), to = m.getInt("to");
			if (from == c.portid || to == c.portid) {
				int other = from == c.portid ? to : from;
				last.remove(other);
				last.put(other, m);
			}
		}
		StringBuilder x = new StringBuilder("<ChatRecentMsg>");
		for (JSONObject m : last.values()) {
			int from = m.getInt("from"), to = m.getInt("to");
			AddressBook.tag(x, "item", name(s, from) + "@@" + from + "@@" + m.getString("time") + "@@" + m.getString("content")
					+ "@@" + m.getBoolean("read") + "@@" + name(s, to) + "@@" + to + "@@" + (to == c.portid));
		}
		return x.append("</ChatRecentMsg>").toString();
	}

	/** The messages between the caller and other, oldest first; those the caller received become read. */
	static String history(OfficeServer s, OfficeServer.Caller c, int other) throws Exception {
		StringBuilder x = new StringBuilder("<chatMsg>");
		for (JSONObject m : s.rows("messages")) {
			boolean in = m.getInt("from") == other && m.getInt("to") == c.portid;
			if (in || m.getInt("from") == c.portid && m.getInt("to") == other) {
				if (in) {
					m.put("read", true);
				}
				AddressBook.tag(x, "item", m.getInt("id") + "@@" + name(s, m.getInt("from")) + "@@" + m.getString("time")
						+ "@@" + m.getString("content") + "@@" + in);
			}
		}
		return x.append("</chatMsg>").toString();
	}

	static String name(OfficeServer s, int portid) {
		JSONObject p = s.find("persons", "pID", portid);
		return p == null ? String.valueOf(portid) : p.optString("userName");
	}
}
