package com.zenvilix.byoa.entity;

/**
 * One day of a person's daily log, held as Strings: add_time is the day ("yyyy-MM-dd"), content
 * the text shown first (the morning part), is_outside and is_holiday "0" or "1".
 */
public class LogPersonalDao {
	private String add_time;
	private String am_content;// 上午内容
	private String pm_content;// 下午内容
	private String content;
	private String dailyid;// 日志ID
	private String display_name;
	private String is_outside;// 请假：1
	private String is_holiday;// 节假日：1

	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getAm_content() {
		return am_content;
	}
	public void setAm_content(String am_content) {
		this.am_content = am_content;
	}
	public String getPm_content() {
		return pm_content;
	}
	public void setPm_content(String pm_content) {
		this.pm_content = pm_content;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDailyid() {
		return dailyid;
	}
	public void setDailyid(String dailyid) {
		this.dailyid = dailyid;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getIs_outside() {
		return is_outside;
	}
	public void setIs_outside(String is_outside) {
		this.is_outside = is_outside;
	}
	public String getIs_holiday() {
		return is_holiday;
	}
	public void setIs_holiday(String is_holiday) {
		this.is_holiday = is_holiday;
	}
}
