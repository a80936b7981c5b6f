package com.zenvilix.byoa.entity;

/**
 * One leader's comment on the morning or afternoon part of a daily log, held as Strings. A new
 * instance with no username stands for "no comment" in the list adapters.
 */
public class ReviewDao {
	private String id;
	private String review_content;// 点评内容
	private String review_time;// 点评时间
	private String review_username;// 点评人
	private String review_portid;// 点评人ID

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReview_content() {
		return review_content;
	}
	public void setReview_content(String review_content) {
		this.review_content = review_content;
	}
	public String getReview_time() {
		return review_time;
	}
	public void setReview_time(String review_time) {
		this.review_time = review_time;
	}
	public String getReview_username() {
		return review_username;
	}
	public void setReview_username(String review_username) {
		this.review_username = review_username;
	}
	public String getReview_portid() {
		return review_portid;
	}
	public void setReview_portid(String review_portid) {
		this.review_portid = review_portid;
	}
}
