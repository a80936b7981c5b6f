/*
 * Turns a document-list reply into DocEntity objects, one per item element. Each item's text is
 * split on "@@" into ten fields, which are copied in order; fields 8 and 9 become booleans that
 * are true only for the text "true".
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.document.DocEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetDocumentXml {
	public static List<DocEntity> PullParseXML(String paramString) throws Exception {
		List<DocEntity> list = new ArrayList<DocEntity>();
		DocEntity docEntity = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		Log.e("PullParseXML", "GetDocumentXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("document".equals(name)) {
					// Resetting here drops items read before the document tag; without that tag,
					// items go into the list made at the top.
					list = new ArrayList<DocEntity>();
				}
				if ("item".equals(name)) {
					docEntity = new DocEntity();
					String temp = xpp.nextText();
					// split drops trailing empty strings, so an item with fewer than ten fields
					// left throws ArrayIndexOutOfBoundsException out of the method.
					String[] fields = temp.split("@@");
					docEntity.setTitle(fields[0]);
					docEntity.setDocNO(fields[1]);
					docEntity.setPubDept(fields[2]);
					docEntity.setPubTime(fields[3]);
					docEntity.setDocuCode(fields[4]);
					docEntity.setDocuID(fields[5]);
					docEntity.setContent(fields[6]);
					docEntity.setDbType(fields[7]);
					docEntity.setHasAttach(Boolean.parseBoolean(fields[8]));
					docEntity.setNbmd(Boolean.parseBoolean(fields[9]));
					list.add(docEntity);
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
