/*
 * Builds a list of notices from an XML reply. Each item's "@@"-joined text gives six string
 * fields, copied in order into a NoticeEntity.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.notice.NoticeEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetNoticeXml {
	public static List<NoticeEntity> PullParseXML(String paramString) throws Exception {
		List<NoticeEntity> list = new ArrayList<NoticeEntity>();
		NoticeEntity noticeEntity = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetNoticeXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("notice".equals(name)) {
					// A notice tag starts a new list, so items read before it are dropped; without
					// it, the list made at the top is used.
					list = new ArrayList<NoticeEntity>();
				}
				if ("item".equals(name)) {
					noticeEntity = new NoticeEntity();
					String temp = xpp.nextText();
					// split drops trailing empty strings, so fewer than six fields left throws
					// ArrayIndexOutOfBoundsException out of the method.
					String[] fields = temp.split("@@");
					noticeEntity.setTitle(fields[0]);
					noticeEntity.setContent(fields[1]);
					noticeEntity.setTime(fields[2]);
					noticeEntity.setFlag(fields[3]);
					noticeEntity.setNoticeID(fields[4]);
					noticeEntity.setType(fields[5]);
					list.add(noticeEntity);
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
