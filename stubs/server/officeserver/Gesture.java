/*
 * Part of the office server replacement (see OfficeServer): the user's gesture pattern, kept in
 * the account's "gusture" field (which the login also sends).
 */
package officeserver;

class Gesture {
	static void register(OfficeServer s) {
		s.soap("mGetGusturePwd", (c, p) -> c.account.optString("gusture"));
		s.soap("mSaveGusturePwd", (c, p) -> {
			String pwd = p.get("newGusturePwd");
			c.account.put("gusture", pwd == null ? "" : pwd);
			return "1";
		});
	}
}
