/*
 * Carries one log entry as Strings behind plain accessors: owner and department IDs, two entry
 * IDs, timing fields, content text, a picture field and an outside-work flag. The date parts
 * add_year, add_weeks, week_day and add_day are separate fields and are not derived from add_time
 * here. Whoever fills the object must keep them consistent.
 */
package com.zenvilix.byoa.entity;

public class LogDao {
	/**
	 * user_portid and depid are plain Strings; nothing here links them to a PersonDao or DeptDao.
	 */
	private String user_portid;
	private String add_time;//总的添加时间和日期
	private String depid;
	/**
	 * noteid and dailyid are independent fields with their own accessors; setting one does not
	 * touch the other.
	 */
	private String noteid;// 日志ID
	private String pic;// 图片
	/**
	 * Changes only through setUpdate_time; nothing here refreshes it when the content fields
	 * change.
	 */
	private String update_time;//最后脩改时间
	private String amContent;//上午内容
	private String pmContent;//下午内容
	private String px;
	private String add_day;//添加日
	private String dailyid;//日志ID
	private String display_name;
	private String add_weeks;//周数
	private String add_year;//年
	private String week_day;//星期几
	private String dep_groupID;//部门groupID
	/**
	 * Held as a String, so a check must compare against "1" or "0" as text rather than as a
	 * number.
	 */
	private String is_outside;//是否外勤：0不是，1是
	
	public String getIs_outside() {
		return is_outside;
	}
	public void setIs_outside(String is_outside) {
		this.is_outside = is_outside;
	}
	public String getWeek_day() {
		return week_day;
	}
	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}
	public String getAdd_year() {
		return add_year;
	}
	public void setAdd_year(String add_year) {
		this.add_year = add_year;
	}
	public String getAdd_weeks() {
		return add_weeks;
	}
	public void setAdd_weeks(String add_weeks) {
		this.add_weeks = add_weeks;
	}
	public String getDep_groupID() {
		return dep_groupID;
	}
	public void setDep_groupID(String dep_groupID) {
		this.dep_groupID = dep_groupID;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getPmContent() {
		return pmContent;
	}
	public void setPmContent(String pmContent) {
		this.pmContent = pmContent;
	}
	public String getAmContent() {
		return amContent;
	}
	public void setAmContent(String amContent) {
		this.amContent = amContent;
	}
	public String getPx() {
		return px;
	}
	public void setPx(String px) {
		this.px = px;
	}
	public String getAdd_day() {
		return add_day;
	}
	public void setAdd_day(String add_day) {
		this.add_day = add_day;
	}
	public String getDailyid() {
		return dailyid;
	}
	public void setDailyid(String dailyid) {
		this.dailyid = dailyid;
	}
	public String getUser_portid() {
		return user_portid;
	}
	public void setUser_portid(String user_portid) {
		this.user_portid = user_portid;
	}
	public String getDepid() {
		return depid;
	}
	public void setDepid(String depid) {
		this.depid = depid;
	}
	public String getNoteid() {
		return noteid;
	}
	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
