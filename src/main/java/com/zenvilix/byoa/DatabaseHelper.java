/*
 * Keeps a local SQLite copy of a contact directory in four tables (dGroup, dept, bmks, person) and
 * answers lookups against it. WriteSynData fills the tables from a SynDataObj in one transaction,
 * onCreate and onUpgrade define and rebuild the schema, and the other methods each run one SELECT
 * and map the cursor rows into GroupDao, DeptDao, BmksDao or PersonDao objects, or into a single
 * value. Callers pass in the SQLiteDatabase on every call, so opening and closing it is left to
 * them. A person's deptID may hold either a dept.deptID or a bmks.ksbm, which is why several
 * queries join person to both tables. queryGroup and queryPersonKey also read the shared
 * StaticParam.PORT_ID and StaticParam.deptName to decide which rows a user sees.
 */
package com.zenvilix.byoa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvilix.byoa.entity.BmksDao;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.common.ChineseSpelling;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	Context mContext = null;

	public DatabaseHelper(Context context) {
		// Opens the database file "bymoa" at schema version 1 with the default cursor factory.
		// Raising this number makes onUpgrade wipe and recreate every table.
		super(context, "bymoa", null, 1);
		mContext = context;
	}

	/**
	 * Writes groups, then departments, then bmks rows, then persons. All of this happens inside
	 * one transaction. Numeric IDs are parsed with Integer.parseInt, so a non-numeric or empty
	 * groupID, groupOrder, deptID, px or pID throws. The exception is logged and rethrown as a
	 * RuntimeException. Because setTransactionSuccessful is never reached in that case,
	 * endTransaction rolls back everything written in this call.
	 */
	public void WriteSynData(SQLiteDatabase db, SynDataObj synData) {
		
		ChineseSpelling cs = ChineseSpelling.getInstance();
		
		// The transaction makes the sync all-or-nothing and batches the inserts. The finally block
		// must always call endTransaction so the database is not left inside an open transaction.
		db.beginTransaction();

		try {
			// 开始写通讯录信息
			for (int i = 0; i < synData.getListGroup().size(); i++) {
				GroupDao itemg = synData.getListGroup().get(i);
				ContentValues values = new ContentValues();
				values.put("groupID", Integer.parseInt(itemg.getGroupID()));
				values.put("groupName", itemg.getGroupName());
				values.put("groupOrder", Integer.parseInt(itemg.getGroupOrder()));
				// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
				// throwing. A duplicate groupID is therefore skipped and the transaction carries
				// on. The same holds for the dept, bmks and person inserts below.
				db.insert("dGroup", null, values);

			}

			for (int i = 0; i < synData.getListDept().size(); i++) {
				
				DeptDao item = synData.getListDept().get(i);	
				// Departments with an empty groupID are not stored at all. A null groupID would
				// throw here and roll back the whole sync.
				if(!item.getGroupID().equals("")){
					Log.e("dept", String.valueOf(i));
					ContentValues values = new ContentValues();
					values.put("deptID", Integer.parseInt(item.getDeptID()));
					values.put("deptName", item.getDeptName());
					values.put("groupID", Integer.parseInt(item.getGroupID()));
					values.put("orderid", item.getOrderid());
					values.put("isgw", item.getIsgw());
					values.put("linkphone", item.getLinkephone());
					values.put("linkfax", item.getLinkfax());
					values.put("istxl",item.getIstxl());
					db.insert("dept", null, values);
				}

				
			}
			
			for (int i = 0; i < synData.getListBmks().size(); i++) {
				Log.e("bmks", String.valueOf(i));
				BmksDao items = synData.getListBmks().get(i);
				ContentValues values = new ContentValues();
				values.put("ksid", items.getKsid());
				values.put("ksbm", items.getKsbm());
				values.put("ksname", items.getKsname());
				values.put("parent_depid", items.getParent_depid());
				// px is the only bmks field parsed to int. It is the column that queryBmks and
				// related lookups sort by.
				values.put("px", Integer.parseInt(items.getPx()));
				db.insert("bmks", null, values);
			}
			
			for (int i = 0; i < synData.getListPerson().size(); i++) {
				Log.e("person", String.valueOf(i));
				PersonDao item = synData.getListPerson().get(i);
				ContentValues values = new ContentValues();
				String userNamePy="";
				cs.setResource(item.getUserName());
				// The spelling that ChineseSpelling returns for each name is stored in userNamePy,
				// so queryPersonKey can match it with LIKE without recomputing it per row.
				userNamePy= cs.getSpelling();
				
				values.put("pID", Integer.parseInt(item.getpID()));
				values.put("deptID", item.getDepID());
				values.put("userName", item.getUserName());
				values.put("position", item.getPosition());
				values.put("mobilePhone", item.getMobilePhone());
				values.put("telPhone", item.getTelPhone());
				// isLeader is always written as 0, whatever the incoming PersonDao holds.
				values.put("isLeader", 0);
				values.put("mobile2", item.getMobile2());
				values.put("dh1", item.getDh1());
				values.put("dh2", item.getDh2());
				values.put("telHome", item.getTelHome());
				values.put("orderid", item.getOrderid());
				values.put("txl", item.isTxl());
				values.put("roleid", item.getRoleid());
				values.put("userNamePy", userNamePy);
				db.insert("person", null, values);
			}
			
			// This is reached only if every insert above ran without throwing, and it marks the
			// transaction for commit.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG, "--WriteSynData--" + e.getLocalizedMessage());
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the schema on first open. dGroup, dept and person are keyed by integer IDs, while
		// bmks is keyed by the text ksbm. person.deptID is TEXT so it can hold either a dept ID or
		// a bmks ksbm.
		db.execSQL("CREATE TABLE " + "dGroup" + " ("
				+ "groupID INTEGER PRIMARY KEY," 
				+ "groupName TEXT,"
				+ "groupOrder INTEGER"
				+ ");");
		

		db.execSQL("CREATE TABLE " + "dept" + " ("
				+ "deptID INTEGER PRIMARY KEY," 
				+ "deptName TEXT,"
				+ "groupID INTEGER," 
				+ "orderid INTEGER,"
				+ "linkphone TEXT,"
				+ "linkfax TEXT,"
				+ "isgw INTEGER,"
				+ "istxl INTEGER"
				+ ");");
		
		db.execSQL("CREATE TABLE " + "bmks" + " ("
				+ "ksbm TEXT PRIMARY KEY,"
				+ "ksid TEXT," 
				+ "ksname TEXT,"
				+ "parent_depid TEXT," 
				+ "px INTEGER"
				+ ");");
		
		
		db.execSQL("CREATE TABLE " + "person" + " ("
				+ "pID INTEGER PRIMARY KEY," 
				+ "deptID TEXT," 
				+ "userName TEXT," 
				+ "position TEXT," 
				+ "mobilePhone TEXT," 
				+ "telPhone TEXT," 
				+ "isLeader INTEGER,"
				+ "mobile2 TEXT,"
				+ "dh1 TEXT,"
				+ "dh2 TEXT,"
				+ "telHome TEXT,"
				+ "orderid INTEGER," 
				+ "roleid INTEGER," 
				+ "txl INTEGER," 
				+ "userNamePy TEXT"
				+ ");");
		Log.w(TAG, "dGroup,dept,bmks and person Table Create Successed.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + "dGroup");
		db.execSQL("DROP TABLE IF EXISTS " + "dept");
		db.execSQL("DROP TABLE IF EXISTS " + "bmks");
		db.execSQL("DROP TABLE IF EXISTS " + "person");
		onCreate(db);

	}

	/**
	 * Returns groups in groupOrder order. The group named '四套班子' is shown only when istxl is "1"
	 * and the user passes the role/department test below. Example: with istxl "0", that group is
	 * hidden for every role.
	 */
	public List<GroupDao> queryGroup(SQLiteDatabase db, String istxl) {
		String selectQuery = "";
		String portID="";
		String roleID = "";
		// PORT_ID is read as "portID@@roleID". When PORT_ID is empty, roleID stays "" and the role
		// test can only pass through deptName. deptName must not be null, or the equals calls
		// below throw.
		if(!StaticParam.PORT_ID.equals("")){
			portID = StaticParam.PORT_ID.split("@@")[0];
			roleID = StaticParam.PORT_ID.split("@@")[1];
		}
		String deptname = StaticParam.deptName;
		if ((roleID.equals(StaticParam.ROLE_XLD)||roleID.equals(StaticParam.ROLE_ZYFZR)||roleID.equals(StaticParam.ROLE_FZTZ)||roleID.equals("部门领导")||deptname.equals("县委办")||deptname.equals("政府办"))&&istxl.equals("1")) {
			//县领导或者三办领导或者部门领导角色
			 selectQuery = "SELECT groupID,groupName FROM "
					+ "dGroup"+" ORDER BY groupOrder";
		} else {
		   //非领导角色和非三办领导
			 selectQuery ="SELECT groupID,groupName FROM "
						+ "dGroup"+" WHERE groupName <> '四套班子' ORDER BY groupOrder";
		}
		// The query has no bound arguments because both variants are fixed strings.
		Cursor cursor = db.rawQuery(selectQuery, null);
        List<GroupDao> arrayPeople = new ArrayList<GroupDao>() ;
        while(cursor.moveToNext()){
        	GroupDao dept = new GroupDao();
        	dept.setGroupID( cursor.getString(0));
        	dept.setGroupName(cursor.getString(1));
        	Log.e("部门", cursor.getString(1));
        	arrayPeople.add(dept);
        }
		cursor.close();
		
		return arrayPeople;
	}

	/**
	 * Lists every department with isgw = 0 across all groups, sorted by orderid.
	 */
	public List<DeptDao> queryDept(SQLiteDatabase db) {

		String selectQuery = "SELECT deptID,deptName FROM " + "dept"
				+" WHERE isgw=0 ORDER BY orderid";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DeptDao> arrayPeople = new ArrayList<DeptDao>() ;
        while(cursor.moveToNext()){
        	DeptDao dept = new DeptDao();
        	dept.setDeptID( cursor.getString(0));
        	dept.setDeptName(cursor.getString(1));
        	arrayPeople.add(dept);
        }
		cursor.close();
		
		return arrayPeople;
		
	}
   /*
    * 获取分组下的部门编号和部门名称，istxl为"0"时只查询isgw为0的部门。
    */
	public List<DeptDao> queryDept(SQLiteDatabase db, String groupID,String istxl) {
		
		String selectQuery = "";
// Any istxl value other than "0", including "1", falls to the unfiltered branch.
if(istxl.equals("0")){
	selectQuery = "SELECT deptID,deptName FROM " + "dept"
			+" WHERE isgw = 0 AND groupID = ? ORDER BY orderid";
}else{
	selectQuery =  "SELECT deptID,deptName FROM " + "dept"
			+" WHERE groupID = ? ORDER BY orderid";
}
		// groupID is bound as text, but SQLite's INTEGER column affinity converts a numeric string
		// such as "12" before comparing, so it still matches integer rows.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { groupID });
        List<DeptDao> arrayPeople = new ArrayList<DeptDao>() ;
        while(cursor.moveToNext()){
        	DeptDao dept = new DeptDao();
        	dept.setDeptID( cursor.getString(0));
        	dept.setDeptName(cursor.getString(1));
        	arrayPeople.add(dept);
        }
		cursor.close();
		
		return arrayPeople;		
	}
   /*
    * 查询分组下istxl=0的部门
    */
	public List<DeptDao> queryDeptInTxl(SQLiteDatabase db, String groupID) {
		
		String selectQuery =  "SELECT deptID,deptName FROM " + "dept"
					+" WHERE istxl = 0 AND groupID = ? ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { groupID });
        List<DeptDao> arrayPeople = new ArrayList<DeptDao>() ;
        while(cursor.moveToNext()){
        	DeptDao dept = new DeptDao();
        	dept.setDeptID( cursor.getString(0));
        	dept.setDeptName(cursor.getString(1));
        	arrayPeople.add(dept);
        }
		cursor.close();
		
		return arrayPeople;		
	}

	/**
	 * Lists the bmks rows whose parent_depid equals depID, sorted by px. ksid and parent_depid are
	 * read with getInt and turned back into strings. Example: stored text "05" comes back as "5",
	 * and non-numeric text comes back as "0".
	 */
	public List<BmksDao> queryBmks(SQLiteDatabase db, String depID) {
		String selectQuery = "SELECT ksid,ksbm,ksname,parent_depid FROM " + "bmks"
				+" where parent_depid = ? ORDER BY px";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { depID });
        List<BmksDao> arrayPeople = new ArrayList<BmksDao>() ;
        while(cursor.moveToNext()){
        	BmksDao bmks = new BmksDao();
        	bmks.setKsid(String.valueOf(cursor.getInt(0)));
        	bmks.setKsbm(cursor.getString(1));
        	bmks.setKsname(cursor.getString(2));
        	bmks.setParent_depid(String.valueOf(cursor.getInt(3)));
        	arrayPeople.add(bmks);
        }
		cursor.close();
		
		return arrayPeople;
	}
	/**
	 * Returns every bmks row in storage order. Unlike queryBmks, parent_depid is read as text, so
	 * it is returned exactly as stored.
	 */
	public List<BmksDao> queryBmksDep(SQLiteDatabase db) {
		String selectQuery = "SELECT ksbm,ksname,parent_depid FROM " + "bmks";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<BmksDao> arrayPeople = new ArrayList<BmksDao>() ;
        while(cursor.moveToNext()){
        	BmksDao bmks = new BmksDao();
        	bmks.setKsbm(cursor.getString(0));
        	bmks.setKsname(cursor.getString(1));
        	bmks.setParent_depid(cursor.getString(2));
        	arrayPeople.add(bmks);
        }
		cursor.close();
		
		return arrayPeople;
	}
	/**
	 * Looks up the parent_depid of one ksbm. Because ksbm is the primary key, there is at most one
	 * row. It returns "" when nothing matches and the string "null" when the stored value is NULL,
	 * since String.valueOf receives a null reference.
	 */
	public String queryBmksdepID(SQLiteDatabase db, String depID) {
		Log.e("ksbm------", depID);
		String selectQuery = "SELECT parent_depid FROM " + "bmks"
				+" where ksbm = ? ORDER BY px";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { depID });
        String parentDepID = "";
        while(cursor.moveToNext()){
        	BmksDao bmks = new BmksDao();
        	parentDepID = String.valueOf(cursor.getString(0));
        }
		cursor.close();
		
		return parentDepID;
	}
	/**
	 * Matches on deptName rather than ID. Names are not unique, so the last matching row wins. It
	 * returns 0 when there is no match or when groupID is NULL.
	 */
	public int queryGroupID(SQLiteDatabase db, String depID) {
		
		String selectQuery = "SELECT groupID FROM "
					+"dept"+" where deptName = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { depID });
        int groupID = 0;
        while(cursor.moveToNext()){
        	groupID = cursor.getInt(0);
        }
		cursor.close();
		
		return groupID;
		
	}
	
	/**
	 * deptID is the primary key, so at most one row is read. It returns 0 when the department is
	 * unknown.
	 */
	public int queryGroupIDByDeptID(SQLiteDatabase db, String depID) {
		
		String selectQuery = "SELECT groupID FROM "
					+"dept"+" where deptID = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { depID });
        int groupID = 0;
        while(cursor.moveToNext()){
        	groupID = cursor.getInt(0);
        }
		cursor.close();
		
		return groupID;
	}
	
	
	/**
	 * The integer argument is concatenated straight into the SQL. It returns null, not "", when no
	 * group has that ID.
	 */
	public String queryGroupName(SQLiteDatabase db, int depID) {
		
		String selectQuery = "SELECT groupName FROM "
					+"dGroup"+" where groupID ="+depID+"";
        Cursor cursor = db.rawQuery(selectQuery, null);
        String groupName = null;
        while(cursor.moveToNext()){
        	groupName = cursor.getString(0);
        }
		cursor.close();
		
		return groupName;
	}
	
	/**
	 * Runs the same lookup as queryGroupName and returns null when nothing matches.
	 */
	public String queryGroupNameByGroupID(SQLiteDatabase db, int groupID) {
		
		String selectQuery = "SELECT groupName FROM "
					+"dGroup"+" where groupID ="+groupID+"";
        Cursor cursor = db.rawQuery(selectQuery, null);
        String groupName = null;
        while(cursor.moveToNext()){
        	groupName = cursor.getString(0);
        }
		cursor.close();
		
		return groupName;
	}
	
	/**
	 * Returns the IDs of a group's departments as decimal strings, in orderid order. It returns an
	 * empty list for an unknown group.
	 */
	public List<String> queryDepIdByGroupId(SQLiteDatabase db, int groupID) {
		
		String selectQuery = "SELECT deptID FROM "
					+"dept"+" where groupID = "+groupID +" ORDER BY orderid";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<String> arrayPeople = new ArrayList<String>() ;
        while(cursor.moveToNext()){
        	arrayPeople.add(String.valueOf(cursor.getInt(0)));
        }
		cursor.close();
		
		return arrayPeople;
	}
	

	/**
	 * Always returns a DeptDao. When no department has that name, the link fields are simply never
	 * set. With duplicate names, the last row's phone and fax are kept.
	 */
	public DeptDao queryDeptLink(SQLiteDatabase db, String deptName) {
		String selectQuery = "SELECT linkphone,linkfax FROM "
					+"dept"+" where deptName = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { deptName });
        DeptDao ret = new DeptDao();
        while(cursor.moveToNext()){
        	ret.setLinkephone(cursor.getString(0));
        	ret.setLinkfax(cursor.getString(1));
        }
		cursor.close();
		
		return ret;
	}
	
	/**
	 * deptID is the primary key, so the list holds zero or one department with its isgw and istxl
	 * flags.
	 */
	public List<DeptDao> queryDepdepID(SQLiteDatabase db, String depID) {
		String selectQuery = "SELECT deptID,deptName,isgw,istxl FROM "
				+"dept"+" where deptID = ?";
		
        Cursor cursor = db.rawQuery(selectQuery, new String[] { depID });
        List<DeptDao> arrayPeople = new ArrayList<DeptDao>();
        while(cursor.moveToNext()){
        	DeptDao items = new DeptDao();
        	items.setDeptID( String.valueOf(cursor.getInt(0)));
        	items.setDeptName(cursor.getString(1));
        	items.setIsgw(cursor.getInt(2));
        	items.setIstxl(cursor.getInt(3));
        	arrayPeople.add(items);
        }
		cursor.close();
		
		return arrayPeople;
	}
	
	/**
	 * Returns every bmks parent_depid in px order, one entry per row. A department with several
	 * bmks rows therefore appears several times.
	 */
	public List<String> queryBmksDepId(SQLiteDatabase db) {
		String selectQuery = "SELECT parent_depid FROM "
					+"bmks" +" ORDER BY px";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<String> arrayPeople = new ArrayList<String>() ;
        while(cursor.moveToNext()){
        	arrayPeople.add(String.valueOf(cursor.getInt(0)));
        }
		cursor.close();
		
		return arrayPeople;
	}
	
	/**
	 * Returns the deptID (as stored text) for a department name, or "" when none matches.
	 */
	public String queryBmksDepName(SQLiteDatabase db, String deptname) {
		String selectQuery = "SELECT deptID FROM "
					+"dept"+" where deptName = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { deptname });
        String depname = "";
        while(cursor.moveToNext()){
        	depname = cursor.getString(0);
        }
		cursor.close();
		
		return depname;
	}
	

	/**
	 * Lists a department's persons with txl = 0, sorted by orderid. The column indexes 0 to 10
	 * follow the SELECT list order and must be kept in step with it.
	 */
	public List<PersonDao> queryPerson(SQLiteDatabase db, String deptId) {
		String selectQuery = "SELECT pID,userName,position,mobilePhone,telPhone,isLeader,mobile2,dh1,dh2,telHome,deptID FROM "
				+ "person"+" WHERE txl = 0 AND deptID = ? ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { deptId });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(cursor.getString(0));
        	person.setUserName(cursor.getString(1));
        	person.setPosition(cursor.getString(2));
        	person.setMobilePhone(cursor.getString(3));
        	person.setTelPhone(cursor.getString(4));
        	person.setIsLeader(cursor.getString(5));
        	person.setMobile2(cursor.getString(6));
        	person.setDh1(cursor.getString(7));
        	person.setDh2(cursor.getString(8));
        	person.setTelHome(cursor.getString(9));
        	person.setDepID(cursor.getString(10));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}
	/**
	 * Returns only the name and pID of the txl = 0 persons in a department. pID goes through
	 * getInt, so it comes back as a decimal string.
	 */
	public List<PersonDao> queryPersonName(SQLiteDatabase db, String deptId) {
		String selectQuery = "SELECT userName,pID FROM "
				+ "person"+" WHERE txl = 0 AND deptID = ? ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { deptId });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setUserName(cursor.getString(0));
        	person.setpID(String.valueOf(cursor.getInt(1)));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}
	
	/**
	 * Returns the last matching name, or "" when the pID is unknown or the person has txl other
	 * than 0.
	 */
	public String queryPersonNameByPid(SQLiteDatabase db, String pid) {
		String selectQuery = "SELECT userName FROM "
				+ "person"+" WHERE txl = 0 AND pID = ? ORDER BY orderid";
        String ret = "";
        
		Cursor cursor = db.rawQuery(selectQuery, new String[] { pid });
        while(cursor.moveToNext()){
        	 ret = String.valueOf(cursor.getString(0));
        }
		cursor.close();
		
		return ret;
	}
	
	/**
	 * Matches on both name and deptID, so people who share a name in other departments are not
	 * included.
	 */
	public List<PersonDao> queryPersonpID(SQLiteDatabase db, String userName ,String deptID) {
		String selectQuery = "SELECT pID FROM "
				+ "person"+" WHERE txl = 0 AND userName = ? AND deptID = ? ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { userName, deptID });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(String.valueOf(cursor.getInt(0)));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}
	/**
	 * Matches on userName alone, across every department.
	 */
	public List<PersonDao> querypersonpID(SQLiteDatabase db, String userName,String deptID) {
		String selectQuery = "SELECT pID FROM "
				+ "person"+" WHERE txl = 0 AND userName = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { userName });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(String.valueOf(cursor.getInt(0)));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}
	
	/**
	 * Returns one pID for a name. When several txl = 0 persons share the name, the last row read
	 * wins. It returns "" when there is none.
	 */
	public String querypersonPID(SQLiteDatabase db, String userName) {
		String selectQuery = "SELECT pID FROM "
				+ "person"+" WHERE txl = 0 AND userName = ?";
        String pID="";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { userName });
        while(cursor.moveToNext()){
        	pID = String.valueOf(cursor.getInt(0));
        }
		cursor.close();
		
		return pID;
	}
	

	/**
	 * Works in two steps. First it finds the person's deptID with no txl filter, then it returns
	 * that whole department through queryPerson. It returns an empty list when the pID is unknown.
	 */
	public List<PersonDao> queryPersonByUID(SQLiteDatabase db, String pid) {

		List<PersonDao> ret = new ArrayList<PersonDao>();
		String selectQuery = "SELECT deptID FROM " + "person"
				+ " WHERE pID = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { pid });

		// Only the first row is used, which is enough because pID is the primary key.
		if (cursor.moveToNext()) {
			String deptId = cursor.getString(0);
			ret = queryPerson(db, deptId);
		}
		cursor.close();

		return ret;
	}
    /*
     * 按姓名、拼音或电话号码模糊查询人员
     */
	public List<PersonDao> queryPersonKey(SQLiteDatabase db, String key, String is) {
		// Assumes PORT_ID contains "@@" followed by a role part. Unlike queryGroup, this method
		// has no guard for an empty value.
		String roleID = StaticParam.PORT_ID.split("@@")[1];
		String deptname = StaticParam.deptName;
		ChineseSpelling cs = ChineseSpelling.getInstance();
		String pySearch= "";
		// The search form for userNamePy comes from ChineseSpelling with "%" as its filler. It is
		// then wrapped in "%...%" as well, so it can match anywhere in the stored spelling.
		pySearch  = cs.getPYSearchRegExp(key, "%");

		String whereSql = " AND (userName LIKE ? OR telPhone LIKE ? OR mobilePhone LIKE ?"
				+ " OR mobile2 LIKE ? OR dh1 LIKE ? OR dh2 LIKE ? "
				+ "OR userNamePy like ?)";
		// The same pattern is bound to all six name and phone columns. A '%' or '_' typed in the
		// key also acts as a LIKE wildcard.
		String likeKey = "%" + key + "%";
		String[] whereArgs = new String[] { likeKey, likeKey, likeKey, likeKey, likeKey, likeKey,
				"%" + pySearch + "%" };

		String selectQuery = "";
		String ops;
		// ops "0" restricts results to departments with isgw = 0. This role test is narrower than
		// the one in queryGroup, because it does not check the StaticParam role constants.
		if((roleID.equals("部门领导")||deptname.equals("县委办")||deptname.equals("政府办"))&&is.equals("1")){
			ops = "0";
		}else{
			ops = "1";
		}
		if (ops.equals("0")) {
			// isgw belongs to dept b. A person with no joined dept row has NULL isgw and is
			// dropped in this branch, but is kept in the other one.
			selectQuery = "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome,c.ksname FROM "
					+ "person"
					+ " a LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid "
					+ "LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID "
					+ "WHERE txl = 0 AND isgw=0 " + whereSql+ " ORDER BY b.orderid,a.orderid";
		} else {
			selectQuery = "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome,c.ksname FROM "
					+ "person"
					+ " a LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid "
					+ "LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID "
					+ "WHERE txl = 0 AND 1=1 "+ whereSql + " ORDER BY b.orderid,a.orderid";
		}

		Cursor cursor = db.rawQuery(selectQuery, whereArgs);
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(cursor.getString(0));
        	person.setDepID(cursor.getString(1));
        	String sname = cursor.getString(12);
        	// The display name combines the person's name, the department name and the bmks name.
        	// Example: userName "A", deptName "B", ksname "C" gives "A(B,C)", and with no ksname
        	// it gives "A(B)". A NULL deptName shows up as the text "null".
        	if(sname!=null&&sname.length()>0){
        		person.setUserName(cursor.getString(2) + "(" + cursor.getString(7) 
            			+ "," + cursor.getString(12) + ")");
        	}else{
        		person.setUserName(cursor.getString(2) + "(" + cursor.getString(7)
            			+ ")");
        	}
        	person.setPosition(cursor.getString(3));
        	person.setMobilePhone(cursor.getString(4));
        	person.setTelPhone(cursor.getString(5));
        	person.setIsLeader(cursor.getString(6));
        	person.setMobile2(cursor.getString(8));
        	person.setDh1(cursor.getString(9));
        	person.setDh2(cursor.getString(10));
        	person.setTelHome(cursor.getString(11));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
		
	}

	/**
	 * Returns the name of the person with that pID, or "" when there is none. There is no txl
	 * filter.
	 */
	public String queryUserName(SQLiteDatabase db, String portid) {
		
		String ret = "";
		String selectQuery = "SELECT userName FROM " + "person"+ " WHERE pID = ?";
		 Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });
	     List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
	     while(cursor.moveToNext()){
	    	 ret = cursor.getString(0);
	     }
		cursor.close();
		return ret;
		
	}

	/**
	 * Returns the department name through a LEFT JOIN. When the person's deptID is not a dept row,
	 * such as a bmks code, the result is null rather than "".
	 */
	public String queryDeptName(SQLiteDatabase db, String portid) {
		String ret = "";
		String selectQuery = "SELECT deptName FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE pID = ?";
		 Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });
	     List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
	     while(cursor.moveToNext()){
	    	 ret = cursor.getString(0);
	     }
		cursor.close();
		return ret;
	}

	/**
	 * Returns the department name for an ID, or "" when the ID is unknown.
	 */
	public String queryDeptNameByID(SQLiteDatabase db, String deptID) {
		Log.e("部门id------", deptID);
		String ret = "";
		String selectQuery = "SELECT deptName FROM "
				+ "dept"+" WHERE deptID = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { deptID });
		List<PersonDao> arrayPeople = new ArrayList<PersonDao>();
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Reads the istxl and isgw flags by department name. When several departments share the name,
	 * the last row's flags win. When none matches, the DeptDao is returned without its flags set.
	 */
	public DeptDao queryGwAndTxl(SQLiteDatabase db, String deptName) {
		
		DeptDao dao = new DeptDao();

		String selectQuery = "SELECT istxl,isgw FROM dept WHERE deptName = ?";
		 Cursor cursor = db.rawQuery(selectQuery, new String[] { deptName });
	     while(cursor.moveToNext()){
	    	 dao.setIstxl(cursor.getInt(0));
	    	 dao.setIsgw(cursor.getInt(1));
	     }
		cursor.close();
		return dao;
	}

	/**
	 * Returns the person's deptID as stored text, which may be a dept ID or a bmks ksbm. It
	 * returns "" when the pID is unknown.
	 */
	public String queryDeptID(SQLiteDatabase db, String portid) {

		String ret = "";
		String selectQuery = "SELECT deptID FROM person WHERE pID = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();

		return ret;
	}
	
	/**
	 * Works as an existence check that returns the canonical ID text. Example: "007" matches
	 * deptID 7 through column affinity and comes back as "7". It returns "" when the ID is
	 * unknown.
	 */
	public String querydeptID(SQLiteDatabase db, String portid) {

		String ret = "";
		String selectQuery = "SELECT deptID FROM dept WHERE deptID = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = String.valueOf(cursor.getInt(0));
		}
		cursor.close();

		return ret;
	}

	/**
	 * Runs the same lookup as queryDeptID and returns the person's deptID text.
	 */
	public String queryBmksID(SQLiteDatabase db, String portid) {
		
		String ret = "";
		String selectQuery = "SELECT deptID FROM "
				+ "person"+" WHERE pID = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();

		return ret;
	}

	/**
	 * Returns the parent_depid of a bmks row found by ksname. ksname is not a key, so the last
	 * match wins.
	 */
	public String queryBmksParentid(SQLiteDatabase db, String portid) {
		
		String ret = "";
		String selectQuery = "SELECT parent_depid FROM "
				+ "bmks"+" WHERE ksname = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();

		return ret;
	}
	/**
	 * Returns the ksbm of a bmks row found by ksname. The last match wins, and it returns "" when
	 * there is none.
	 */
	public String queryBmksparentid(SQLiteDatabase db, String portid) {
		
		String ret="";
		String selectQuery = "SELECT ksbm FROM "
				+ "bmks"+" WHERE ksname = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();

		return ret;
	}
	
	/**
	 * Returns the ksname for a ksbm key, or "" when there is none.
	 */
	public String queryBmksksbm(SQLiteDatabase db, String portid) {
		
		String ret = "";
		String selectQuery = "SELECT ksname FROM "
				+ "bmks"+" WHERE ksbm = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });

		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();

		return ret;
	}
	
	/**
	 * Lists the name and code of every bmks row directly under one parent_depid, in storage order.
	 */
	public List<BmksDao> queryBmksiD(SQLiteDatabase db, String param) {

		String selectQuery = "SELECT ksname,ksbm FROM " + "bmks"
				+ " WHERE parent_depid = ? ";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { param });

		String s = "SELECT ksname,ksbm FROM " + "bmks"
				+ " WHERE parent_depid = '" + param + "' ";
		
		List<BmksDao> arrayPeople = new ArrayList<BmksDao>();
		while (cursor.moveToNext()) {
			BmksDao items = new BmksDao();
			items.setKsname(cursor.getString(0));
			items.setKsbm(cursor.getString(1));
			arrayPeople.add(items);
		}
		cursor.close();

		return arrayPeople;
	}
//==========短号号码查询返回联系人的名，部门，职务======start==============================
	public String queryPersonDesc(SQLiteDatabase readableDatabase, String phoneNum) {
		// Checks the number in two forms: as given, and with the four-character prefix "0514"
		// added or removed. Example: "05141234567" is also tried as "1234567", and "1234567" as
		// "05141234567". Input of four characters or fewer is tried only as given.
		String ret = "";
		String phoneNum1;
		if(phoneNum.length()>4){//是否加0514
			if(phoneNum.substring(0, 4).equals("0514")){
				phoneNum1 = phoneNum.substring(4);
			}else{
				phoneNum1 = "0514"+phoneNum;
			}
		}else{
			phoneNum1 = phoneNum;
		}

		String whereSql = " AND ((telPhone = ? OR mobilePhone = ? OR mobile2 = ? OR dh1 = ? OR dh2 = ? )";
		whereSql += " OR (telPhone = ? OR mobilePhone = ? OR mobile2 = ? OR dh1 = ? OR dh2 = ? ))";
		String[] whereArgs = new String[] { phoneNum, phoneNum, phoneNum, phoneNum, phoneNum,
				phoneNum1, phoneNum1, phoneNum1, phoneNum1, phoneNum1 };

		// Checks all persons regardless of txl. The result is "name,dept,position" from the last
		// matching row, or "" when no number matches.
		String selectQuery = "SELECT userName,deptName,position FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE 1=1 " + whereSql;
		Cursor cursor = readableDatabase.rawQuery(selectQuery, whereArgs);
		while(cursor.moveToNext()){
			ret = cursor.getString(0)+","+cursor.getString(1)+","+cursor.getString(2);
		}
		cursor.close();
		return ret;
	}
	//==========短号号码查询返回联系人的名，部门，职务=============end===========================
	//根据电话号码查询人员信息
	public PersonDao queryPersonByPhoneNum(SQLiteDatabase readableDatabase, String personNum) {
		PersonDao pDao;
		String phoneNum;
		String phoneNum1;
		// Both forms are built so that phoneNum always carries the "0514" prefix and phoneNum1
		// never does, except for input of four characters or fewer, which is used unchanged for
		// both.
		if(personNum.length()>4){//是否加0514
			if(personNum.substring(0, 4).equals("0514")){
				phoneNum1 = personNum.substring(4);
				phoneNum = personNum;
			}else{
				phoneNum1 = personNum;
				phoneNum = "0514"+personNum;
			}
		}else{
			phoneNum1 = personNum;
			phoneNum = personNum;
		}

		String whereSql = " AND ((telPhone = ? OR mobilePhone = ? OR mobile2 = ? OR dh1 = ? OR dh2 = ? )";
		whereSql += " OR (telPhone = ? OR mobilePhone = ? OR mobile2 = ? OR dh1 = ? OR dh2 = ? ))";
		String[] whereArgs = new String[] { phoneNum, phoneNum, phoneNum, phoneNum, phoneNum,
				phoneNum1, phoneNum1, phoneNum1, phoneNum1, phoneNum1 };

		String selectQuery = "SELECT a.deptID,userName,position,b.deptName,pID FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE 1=1 " + whereSql;
		Cursor cursor = readableDatabase.rawQuery(selectQuery, whereArgs);
		// A PersonDao is returned even when nothing matches, with its fields left unset. When
		// several persons share a number, the last row's values are kept.
		pDao = new PersonDao();
		while(cursor.moveToNext()){
			pDao.setDepID(cursor.getString(0));
			pDao.setUserName(cursor.getString(1));
			pDao.setPosition(cursor.getString(2));
			pDao.setDeptName(cursor.getString(3));
			pDao.setpID(cursor.getString(4));
		}
		cursor.close();
		return pDao;
	}

	/**
	 * Uses the same column mapping as queryPerson but selects by pID. The list therefore holds at
	 * most one person, and is empty when that person has txl other than 0.
	 */
	public List<PersonDao> queryPersonBypID(SQLiteDatabase db, String pid) {
		String selectQuery = "SELECT pID,userName,position,mobilePhone,telPhone,isLeader,mobile2,dh1,dh2,telHome,deptID FROM "
				+ "person"+" WHERE txl = 0 AND pID = ? ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { pid });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(cursor.getString(0));
        	person.setUserName(cursor.getString(1));
        	person.setPosition(cursor.getString(2));
        	person.setMobilePhone(cursor.getString(3));
        	person.setTelPhone(cursor.getString(4));
        	person.setIsLeader(cursor.getString(5));
        	person.setMobile2(cursor.getString(6));
        	person.setDh1(cursor.getString(7));
        	person.setDh2(cursor.getString(8));
        	person.setTelHome(cursor.getString(9));
        	person.setDepID(cursor.getString(10));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}

	/**
	 * Each joined row yields a PersonDao whose deptName is the bmks name when present and
	 * non-empty, and the dept name otherwise.
	 */
	public List<PersonDao> queryPersonKsName(SQLiteDatabase db, String pid) {
		
		String selectQuery = "SELECT deptName ,c.ksname FROM "
					+ "person"
					+ " a LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid "
					+ "LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID "
					+ "WHERE txl = 0 AND  pID = ? ORDER BY b.orderid,a.orderid";
		
        Cursor cursor = db.rawQuery(selectQuery, new String[] { pid });

        List<PersonDao> arrayPeople = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
        	PersonDao person = new PersonDao();
        	String sname = cursor.getString(1);
        	if(sname!=null&&sname.length()>0){
        		person.setDeptName(cursor.getString(1));
        	}else{
        		person.setDeptName((cursor.getString(0)));
        	}
        	
			arrayPeople.add(person);
		}
		cursor.close();

		return arrayPeople;
	}
	
	/**
	 * Returns the ksname for a ksbm, or "" when there is none. A NULL ksname comes back as the
	 * text "null" because of String.valueOf.
	 */
	public String queryKsnameByID(SQLiteDatabase db, String ksbm) {
		String selectQuery = "SELECT ksname FROM "
				+"bmks"+" where ksbm = ? ORDER BY px";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { ksbm });
        String ksName = "";
        while(cursor.moveToNext()){
        	BmksDao bmks = new BmksDao();
        	ksName = String.valueOf(cursor.getString(0));
        }
		cursor.close();
		
		return ksName;
	}

	/**
	 * Returns a PersonDao holding only the name and deptID. When the pID is unknown, both fields
	 * are left unset.
	 */
	public PersonDao queryUserNameAndDept(SQLiteDatabase db, String portid) {
		PersonDao pDao = new PersonDao();
		String selectQuery = "SELECT userName ,deptID FROM " + "person"+ " WHERE pID = ?";
		 Cursor cursor = db.rawQuery(selectQuery, new String[] { portid });
	     List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
	     while(cursor.moveToNext()){
	    	 pDao.setUserName(cursor.getString(0));
	    	 pDao.setDepID(cursor.getString(1));
	     }
		cursor.close();
		return pDao;
	}

	/**
	 * Lists like queryPerson but leaves out roleid 3 and 4. Persons with a NULL roleid are also
	 * left out, because a comparison with NULL is never true.
	 */
	public List<PersonDao> queryLeavePerson(SQLiteDatabase db, String deptId) {
		String selectQuery = "SELECT pID,userName,position,mobilePhone,telPhone,isLeader,mobile2,dh1,dh2,telHome,deptID FROM "
				+ "person"+" WHERE txl = 0 AND deptID = ? and roleid <> 4 and roleid <> 3 ORDER BY orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { deptId });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(cursor.getString(0));
        	person.setUserName(cursor.getString(1));
        	person.setPosition(cursor.getString(2));
        	person.setMobilePhone(cursor.getString(3));
        	person.setTelPhone(cursor.getString(4));
        	person.setIsLeader(cursor.getString(5));
        	person.setMobile2(cursor.getString(6));
        	person.setDh1(cursor.getString(7));
        	person.setDh2(cursor.getString(8));
        	person.setTelHome(cursor.getString(9));
        	person.setDepID(cursor.getString(10));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
	}

	/**
	 * Collects the txl = 0 persons whose deptID is the given department itself, or a bmks row
	 * whose parent_depid is that department. They are sorted by the persons' own orderid only.
	 */
	public List<PersonDao> queryPersonByDeptId(SQLiteDatabase db, String deptId) {
		
		String selectQuery = "SELECT pID,userName FROM person a "
				+"LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid "
				+"LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID "
				+"WHERE txl = 0 AND b.deptID = ?  ORDER BY a.orderid";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { deptId });
        List<PersonDao> arrayPeople = new ArrayList<PersonDao>() ;
        while(cursor.moveToNext()){
        	PersonDao person = new PersonDao();
        	person.setpID(cursor.getString(0));
        	person.setUserName(cursor.getString(1));
        	arrayPeople.add(person);
        }
		cursor.close();
		
		return arrayPeople;
		
	}

}
