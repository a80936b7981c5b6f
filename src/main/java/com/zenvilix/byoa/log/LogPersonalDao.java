package com.zenvilix.byoa.log;

/**
 * The daily log row of the older log screens: entity.LogPersonalDao with the picture field. Two
 * rows with the same dailyid are equal, so a list that is paged in keeps each log once.
 */
public class LogPersonalDao extends com.zenvilix.byoa.entity.LogPersonalDao {
	private String pic;// 图片

	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LogPersonalDao && String.valueOf(getDailyid()).equals(((LogPersonalDao) o).getDailyid());
	}

	@Override
	public int hashCode() {
		return String.valueOf(getDailyid()).hashCode();
	}
}
