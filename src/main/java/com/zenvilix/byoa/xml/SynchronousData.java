/*
 * Parses a synchronisation reply into one SynDataObj holding settings and four lists: departments,
 * persons, groups and bmks entries. Settings come from named leaf tags anywhere in the document.
 * List entries are item tags with comma-separated text, and which list an item joins depends on
 * which section flag is on. Each flag goes up on the dept, person, group or bmks start tag and
 * down on the matching end tag; the lists fill as items appear and are attached to the result only
 * when the synDataObj end tag is reached.
 */
package com.zenvilix.byoa.xml;

import android.util.Log;

import com.zenvilix.byoa.entity.BmksDao;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.entity.SynDataObj;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SynchronousData {
	public static SynDataObj PullParseXML(String paramString) throws Exception {
		// Stays null until the START_DOCUMENT event creates it, and is returned as is, so with no
		// synDataObj end tag the list setters are never called.
		SynDataObj synDataObj = null;
		ArrayList<DeptDao> listDept = new ArrayList<DeptDao>();
		DeptDao deptDao = null;
		ArrayList<PersonDao> listPerson = new ArrayList<PersonDao>();
		PersonDao personDao = null;
		ArrayList<GroupDao> listGroup = new ArrayList<GroupDao>();
		GroupDao groupDao = null;
		ArrayList<BmksDao> listBmks = new ArrayList<BmksDao>();
		BmksDao bmksDao = null;
		boolean isDept = false;
		boolean isPerson = false;
		boolean isGroup = false;
		boolean isBmks = false;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(paramString));
		// Logs the entire input text at info level.
		Log.i("paramString", paramString);
		Log.e("PullParseXML", "SynchronousData....start....");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = xpp.getName();

			switch (eventType) {
			// getEventType reports START_DOCUMENT for a fresh parser, so this case runs on the
			// first pass and the object exists before any tag is handled.
			case XmlPullParser.START_DOCUMENT:
				synDataObj = new SynDataObj();
				break;
			case XmlPullParser.START_TAG:
				// These setting tags are matched regardless of section, and a later repeat
				// overwrites an earlier value.
				if ("agentPortid".equals(name))
					synDataObj.setAgentPortid(xpp.nextText());
				if ("relationMajorPortid".equals(name))
					synDataObj.setRelationMajorPortid(xpp.nextText());
				if ("agentPortidDefault".equals(name))
					synDataObj.setAgentPortidDefault(xpp.nextText());
				if ("dailyRights".equals(name))
					synDataObj.setDailyRights(xpp.nextText());
				if ("gusture".equals(name))
					synDataObj.setGusture(xpp.nextText());
				if ("nameAndDept".equals(name))
					synDataObj.setNameAndDept(xpp.nextText());
				if ("leaveRights".equals(name))
					synDataObj.setLeaveRights(xpp.nextText());
				if ("startui".equals(name))
					synDataObj.setStartui(xpp.nextText());
				// Opening one section does not clear another's flag, so an item under nested
				// sections is added to each active list.
				if ("group".equals(name))
					isGroup = true;
				if ("dept".equals(name))
					isDept = true;
				if ("bmks".equals(name))
					isBmks = true;
				if ("person".equals(name))
					isPerson = true;
				if (isDept) {
					if ("item".equals(name)) {
						deptDao = new DeptDao();
						String temp = xpp.nextText();
						// The limit of 8 keeps trailing empty fields and leaves any further commas
						// inside the last field: "1,A,2,3,0,1,x,y,z" gives fields[7] = "y,z".
						// Fewer than eight fields throws ArrayIndexOutOfBoundsException, and
						// fields 3 to 5 must be integers or parseInt throws NumberFormatException.
						String[] fields = temp.split(",", 8);
						deptDao.setDeptID(fields[0]);
						deptDao.setDeptName(fields[1]);
						deptDao.setGroupID(fields[2]);
						deptDao.setOrderid(Integer.parseInt(fields[3]));
						deptDao.setIsgw(Integer.parseInt(fields[4]));
						deptDao.setIstxl(Integer.parseInt(fields[5]));
						deptDao.setLinkephone(fields[6]);
						deptDao.setLinkfax(fields[7]);
						listDept.add(deptDao);
						Log.e("Dept", fields[1] + " " + fields[0] + fields[4] + fields[5]);
					}
				}
				if (isPerson) {
					if ("item".equals(name)) {
						personDao = new PersonDao();
						String temp = xpp.nextText();
						// With limit 14 the last field absorbs any extra commas, so a fifteenth
						// value makes fields[13] read something like "1,2" and parseInt throws
						// NumberFormatException; fewer than fourteen fields throws
						// ArrayIndexOutOfBoundsException.
						String[] fields = temp.split(",", 14);
						personDao.setpID(fields[0]);
						if (fields[2].equals("张三"))
							Log.e("测试", fields.toString());
						if (fields[0].equals("12898"))
							Log.e("测试", fields.toString());
						Log.e("人员", fields[2] + " " + fields[1] + " " + fields[0]);
						personDao.setDepID(fields[1]);
						personDao.setUserName(fields[2]);
						personDao.setMobilePhone(fields[3]);
						personDao.setTelPhone(fields[4]);
						personDao.setIsLeader(fields[5]);
						personDao.setMobile2(fields[6]);
						personDao.setDh1(fields[7]);
						personDao.setDh2(fields[8]);
						personDao.setTelHome(fields[9]);
						personDao.setPosition(fields[10]);
						personDao.setOrderid(Integer.parseInt(fields[11]));
						personDao.setRoleid(Integer.parseInt(fields[12]));
						personDao.setTxl(Integer.parseInt(fields[13]));
						listPerson.add(personDao);
					}
				}
				if (isBmks) {
					if ("item".equals(name)) {
						bmksDao = new BmksDao();
						String temp = xpp.nextText();
						// Five fields with limit 5; the last one, px, keeps any extra commas, and
						// all five stay strings.
						String[] fields = temp.split(",", 5);
						Log.e("ksbm", fields[2] + " " + fields[3] + " " + fields[1]);
						fields[3].equals("10218");
						bmksDao.setKsid(fields[0]);
						bmksDao.setKsbm(fields[1]);
						bmksDao.setKsname(fields[2]);
						bmksDao.setParent_depid(fields[3]);
						bmksDao.setPx(fields[4]);
						listBmks.add(bmksDao);
					}
				}
				if (isGroup) {
					if ("item".equals(name)) {
						groupDao = new GroupDao();
						String temp = xpp.nextText();
						// Three fields: id, name and order, with the order kept as a string and
						// any extra commas left in it.
						String[] fields = temp.split(",", 3);
						groupDao.setGroupID(fields[0]);
						groupDao.setGroupName(fields[1]);
						groupDao.setGroupOrder(fields[2]);
						listGroup.add(groupDao);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Each flag is cleared only by the end tag of its own section.
				if (isDept) {
					if ("dept".equals(name))
						isDept = false;
				}
				if (isPerson) {
					if ("person".equals(name))
						isPerson = false;
				}
				if (isGroup) {
					if ("group".equals(name))
						isGroup = false;
				}
				if (isBmks) {
					if ("bmks".equals(name))
						isBmks = false;
				}
				// The four lists are attached to the result only at this end tag.
				if ("synDataObj".equals(name)) {
					synDataObj.setListDept(listDept);
					synDataObj.setListPerson(listPerson);
					synDataObj.setListGroup(listGroup);
					synDataObj.setListBmks(listBmks);
				}
				break;
			}

			eventType = xpp.next();
		}
		return synDataObj;
	}
}
