/*
 * Reads the dbType, swTime and ybyj tag texts from an XML reply into one YbyjDao, wherever those
 * tags appear in the tree.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.entity.YbyjDao;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetYbyjXml {
	public static YbyjDao PullParseXML(String paramString) throws Exception {
		YbyjDao ybyjDao = new YbyjDao();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));

		Log.e("PullParseXML", "GetYbyjXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// nextText leaves the parser on the tag's END_TAG, and the following next() moves
				// past it. When a tag repeats, its last text wins; a tag that never appears leaves
				// that field unset.
				if("dbType".equals(name)){
					ybyjDao.setDbType(xpp.nextText());
				}
				if("swTime".equals(name)){
					ybyjDao.setSwTime(xpp.nextText());
				}
				if("ybyj".equals(name)){
					ybyjDao.setYbyj(xpp.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}

			eventType = xpp.next();
		}
		return ybyjDao;
	}
}
