/*
 * Turns an XML reply into a list of recent-chat entries. Each item element holds one record as a
 * single text with eight fields joined by "@@", which is split and copied into a MsgRecentEntity
 * in a fixed order. The pull loop steps through events until the document ends and acts only on
 * start tags.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.msg.MsgRecentEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetChatRecentXml {
	public static List<MsgRecentEntity> PullParseXML(String paramString) throws Exception {
		List<MsgRecentEntity> list = new ArrayList<MsgRecentEntity>();
		MsgRecentEntity mrs = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetChatRecentXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("ChatRecentMsg".equals(name)) {
					// Starting a fresh list here drops any item read before the ChatRecentMsg tag;
					// without that tag, items still go into the list made at the top.
					list = new ArrayList<MsgRecentEntity>();
				}
				if ("item".equals(name)) {
					mrs = new MsgRecentEntity();
					// nextText leaves the parser on the item's END_TAG, and the next() at the
					// loop's end moves past it, so item end tags never reach the switch.
					String temp = xpp.nextText();
					// split drops trailing empty strings, so an item with fewer than eight fields,
					// or with empty last fields, throws ArrayIndexOutOfBoundsException out of the
					// method.
					String[] fields = temp.split("@@");
					mrs.setNick(fields[0]);
					// Fields 1 and 6 must be plain integers or parseInt throws
					// NumberFormatException; fields 4 and 7 are true only for the text "true", in
					// any case.
					mrs.setAccount(Integer.parseInt(fields[1]));
					mrs.setTime(fields[2]);
					mrs.setContent(fields[3]);
					mrs.setRead(Boolean.parseBoolean(fields[4]));
					mrs.setRecName(fields[5]);
					mrs.setRecPortID(Integer.parseInt(fields[6]));
					mrs.setRec(Boolean.parseBoolean(fields[7]));
					list.add(mrs);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}

			eventType = xpp.next();
		}
		return list;
	}
}
