/*
 * Looks up a user's department name and opens a contact detail screen, using data in the local
 * SQLite database reached through DatabaseHelper. getDeptName resets the database named "bymoa"
 * and records the user's login name in LogStaticParam as a side effect. When no department name is
 * stored directly for the user, it climbs the department tree one or two levels to find one.
 * goPerson opens a readable connection and starts PersonInDeptInfo only when a person ID matches
 * exactly one record, passing that person's phone fields, position, and the unit and section
 * names. Each method opens its own connection and closes it in a finally block.
 */
package com.zenvilix.byoa.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.person.PersonInDeptInfo;

import java.util.ArrayList;
import java.util.List;

public class SqlDataUtil {
    public String getDeptName(Context mContext,String UserID) {
        // Deletes the database named "bymoa" through the application context before the helper
        // opens any connection in this call.
        mContext.getApplicationContext().deleteDatabase("bymoa");
        DatabaseHelper localDatabaseHelper = new DatabaseHelper(mContext);
        // 获取数据库对象
        SQLiteDatabase db = localDatabaseHelper.getWritableDatabase();
        try {

        // Side effect: the user's name is stored in the static LOGIN_NAME, so callers read it from
        // there after this method returns.
        LogStaticParam.LOGIN_NAME = localDatabaseHelper.queryUserName(db, UserID);
        String LOGIN_dept = localDatabaseHelper.queryDeptName(db, String.valueOf(UserID));
        // Fallback for a null or empty name: the user ID gives a department ID, then the level
        // above it, then that level's department records. If that level has none, one more level
        // up is tried. The first record's name wins, and the result stays null or empty if both
        // levels are empty.
        if (LOGIN_dept == null || LOGIN_dept.equals("")) {
			// 根据 UID 查询部门 ID
			String depID = localDatabaseHelper.queryDeptID(db, String.valueOf(UserID));

			String ksbm = localDatabaseHelper.queryBmksdepID(db, depID);

			List<DeptDao> deptIDList = new ArrayList<DeptDao>();
			deptIDList = localDatabaseHelper.queryDepdepID(db, ksbm);

			// 查不到时再向上查一级部门
			if (!deptIDList.isEmpty()) {
				deptIDList.get(0).getDeptID();
				LOGIN_dept = deptIDList.get(0).getDeptName();
			} else {
				String deptID = localDatabaseHelper.queryBmksdepID(db, ksbm);
				deptIDList = localDatabaseHelper.queryDepdepID(db, deptID);
				if (!deptIDList.isEmpty()) {
					LOGIN_dept = deptIDList.get(0).getDeptName();
				}
			}
		}
        return LOGIN_dept;
        } finally {
            // Runs after both the return and an exception from any query, so the connection does
            // not stay open.
            db.close();
        }
        
    }
    
    public static void goPerson(Context context,  String pID,String deptNameStr ) {
        DatabaseHelper localDatabaseHelper = new DatabaseHelper(context.getApplicationContext());
        SQLiteDatabase db = localDatabaseHelper.getReadableDatabase();
        try {
        List<PersonDao> personList = new ArrayList<PersonDao>();
        // 根据pID查询保存到列表中
        personList = localDatabaseHelper.queryPersonBypID(db, pID);
        // 仅当查询结果唯一时跳转
        if (personList.size() == 1) {
            // 查询部门名称
            List<PersonDao> personList2 = localDatabaseHelper.queryPersonKsName(db, pID);
            // 获取科室名称
            String ksNameStr = personList2.get(0).getDeptName();

            // 如果科室名称等于部门名称， 则科室名称给""，否则不给""
            if (ksNameStr.equals(deptNameStr)) {
                ksNameStr = "";
            }
            // The person extras are read from the single matched record, while deptName and
            // groupName carry the unit and section names.
            Intent intent = new Intent(context, PersonInDeptInfo.class);
            intent.putExtra("TelPhone", personList.get(0).getTelPhone());
            intent.putExtra("MobilePhone", personList.get(0).getMobilePhone());
            intent.putExtra("UserName", personList.get(0).getUserName());
            intent.putExtra("pID", personList.get(0).getpID());
            intent.putExtra("Mobile2", personList.get(0).getMobile2());
            intent.putExtra("Dh1", personList.get(0).getDh1());
            intent.putExtra("Dh2", personList.get(0).getDh2());
            intent.putExtra("TelHome", personList.get(0).getTelHome());
            intent.putExtra("Position", personList.get(0).getPosition());
            // 单位名称
            intent.putExtra("deptName", deptNameStr);
            // 科室名称
            intent.putExtra("groupName", ksNameStr);
            context.startActivity(intent);
        }
        } finally {
            db.close();
        }
    }
    
}
