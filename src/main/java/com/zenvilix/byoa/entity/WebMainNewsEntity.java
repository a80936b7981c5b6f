package com.zenvilix.byoa.entity;

/**
 * One row of the news portal: a news item, a slideshow item or a group header (newsID "---").
 * click holds the group number of a header and the newsCID of a news row. Rows are equal when
 * their newsID is, so a list skips a news item that it already holds.
 */
public class WebMainNewsEntity {
	private String newsID;
	private String title;
	private String pubDate;
	private String click;
	private String image;

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WebMainNewsEntity && String.valueOf(newsID).equals(String.valueOf(((WebMainNewsEntity) o).newsID));
	}

	@Override
	public int hashCode() {
		return String.valueOf(newsID).hashCode();
	}
}
