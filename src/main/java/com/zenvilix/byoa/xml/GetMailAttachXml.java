/*
 * Reads a mail's attachment list from an XML reply. Each item text is split on "@@" into id, title
 * and name, which fill one MailAttachmentDao per item.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.entity.MailAttachmentDao;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMailAttachXml {
	public static List<MailAttachmentDao> PullParseXML(String paramString) throws Exception {
		List<MailAttachmentDao> list = new ArrayList<MailAttachmentDao>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetMailAttachXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("mailattach".equals(name)) {
					// A mailattach tag restarts the list, so items before it are lost; with no
					// such tag, items collect in the list made at the top.
					list = new ArrayList<MailAttachmentDao>();
				}
				if ("item".equals(name)) {
					MailAttachmentDao mad = new MailAttachmentDao();
					String temp = xpp.nextText();
					// Fewer than three fields, counted after trailing empty strings are dropped,
					// throws ArrayIndexOutOfBoundsException.
					String[] fields = temp.split("@@");
					mad.setAttachid(fields[0]);
					mad.setAttachtitle(fields[1]);
					mad.setAttachname(fields[2]);
					list.add(mad);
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
