/*
 * Parses one document's detail reply into a DocDetailDao with three parts. The yb section's
 * dbType, swTime and ybyj tags fill a YbyjDao, the document section's item fills one DocEntity,
 * and each attachment item adds a DocAttachmentDao. Boolean flags record which section the parser
 * is inside. A flag is set on its section's start tag and cleared on its end tag, and only at that
 * end tag is the built part stored in the result, so a section that never closes leaves that part
 * unset.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.document.DocEntity;
import com.zenvilix.byoa.entity.DocAttachmentDao;
import com.zenvilix.byoa.entity.DocDetailDao;
import com.zenvilix.byoa.entity.YbyjDao;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetDocDetailXml {
	public static DocDetailDao PullParseXML(String paramString) throws Exception {
		DocDetailDao docDetailDao = new DocDetailDao();
		YbyjDao ybyjDao = new YbyjDao();
		DocEntity docEntity = new DocEntity();
		ArrayList<DocAttachmentDao> list = new ArrayList<DocAttachmentDao>();
		// The flags are independent, so a tag is handled by every section whose flag is on at that
		// moment.
		boolean isYB = false;
		boolean isDoc = false;
		boolean isAttach = false;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));

		Log.e("PullParseXML", "GetDocDetailXml....start....");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("yb".equals(name))
					isYB = true;
				if ("document".equals(name))
					isDoc = true;
				if ("attachment".equals(name))
					isAttach = true;
				
				if (isYB) {
					if("dbType".equals(name)){
						ybyjDao.setDbType(xpp.nextText());
					}
					if("swTime".equals(name)){
						ybyjDao.setSwTime(xpp.nextText());
					}
					if("ybyj".equals(name)){
						ybyjDao.setYbyj(xpp.nextText());
					}
				}
				if (isDoc) {
					// Each item inside document overwrites the same DocEntity, so with several
					// items the last one wins; split needs at least eleven fields once trailing
					// empty strings are dropped.
					if ("item".equals(name)) {
						String temp = xpp.nextText();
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
						docEntity.setFavorite(fields[9]);
						docEntity.setDocFileType(fields[10]);
					}
				}
				if (isAttach) {
					// Attachment item texts have three "@@" fields, read as id, title and name.
					if ("item".equals(name)) {
						DocAttachmentDao dad = new DocAttachmentDao();
						String temp = xpp.nextText();
						String[] fields = temp.split("@@");
						dad.setAttachid(fields[0]);
						dad.setAttachtitle(fields[1]);
						dad.setAttachname(fields[2]);
						list.add(dad);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (isYB) {
					if ("yb".equals(name)) {
						isYB = false;
						docDetailDao.setYbDao(ybyjDao);
					}
				}
				if (isDoc) {
					if ("document".equals(name)) {
						isDoc = false;
						docDetailDao.setDeDao(docEntity);
					}
				}
				if (isAttach) {
					if ("attachment".equals(name)) {
						isAttach = false;
						// The same list object is stored each time an attachment section closes,
						// so items from repeated attachment sections accumulate in it.
						docDetailDao.setDadDao(list);
					}
				}
				break;
			}

			eventType = xpp.next();
		}
		return docDetailDao;
	}
}
