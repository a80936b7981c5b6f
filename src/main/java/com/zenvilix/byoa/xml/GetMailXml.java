/*
 * Turns a mail-list reply into MailEntity objects. Each item's text is split on "@@" into six
 * fields that map in order to title, content, time, sender name, id and the attachment flag.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.mail.MailEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMailXml {
	public static List<MailEntity> PullParseXML(String paramString) throws Exception {
		List<MailEntity> list = new ArrayList<MailEntity>();
		MailEntity mailEntity = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetMailXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("email".equals(name)) {
					// An email tag restarts the list, discarding items parsed before it; if the
					// tag is absent, items still collect in the first list.
					list = new ArrayList<MailEntity>();
				}
				if ("item".equals(name)) {
					mailEntity = new MailEntity();
					String temp = xpp.nextText();
					// split drops trailing empty strings, so an item with fewer than six fields
					// left throws ArrayIndexOutOfBoundsException.
					String[] fields = temp.split("@@");
					mailEntity.setTitle(fields[0]);
					mailEntity.setContent(fields[1]);
					mailEntity.setPubTime(fields[2]);
					mailEntity.setFjrName(fields[3]);
					mailEntity.setMailID(fields[4]);
					// hasAttach is true only when field 5 reads "true", ignoring case; any other
					// text gives false.
					mailEntity.setHasAttach(Boolean.parseBoolean(fields[5]));
					list.add(mailEntity);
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
