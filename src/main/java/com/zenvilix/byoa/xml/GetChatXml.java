/*
 * Builds a list of chat messages from an XML reply. Each item's text is split on "@@", and fields
 * 1 to 4 fill a ChatEntity; field 0 is not read.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.msg.ChatEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetChatXml {
	public static List<ChatEntity> PullParseXML(String paramString) throws Exception {
		List<ChatEntity> list = new ArrayList<ChatEntity>();
		ChatEntity ce = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetChatXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("chatMsg".equals(name)) {
					// A fresh list here discards items parsed before the chatMsg tag; without that
					// tag, items still collect in the list made at the top.
					list = new ArrayList<ChatEntity>();
				}
				if ("item".equals(name)) {
					ce = new ChatEntity();
					String temp = xpp.nextText();
					// split drops trailing empty strings, so an item with fewer than five fields
					// left throws ArrayIndexOutOfBoundsException.
					String[] fields = temp.split("@@");
					ce.setNick(fields[1]);
					ce.setTime(fields[2]);
					ce.setContent(fields[3]);
					// The left flag is true only when field 4 reads "true", ignoring case.
					ce.setLeft(Boolean.parseBoolean(fields[4]));
					list.add(ce);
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
