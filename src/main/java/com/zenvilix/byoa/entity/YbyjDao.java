/*
 * Plain holder for three text values, read and written through getters and setters with no checks;
 * each starts as null until set.
 */
package com.zenvilix.byoa.entity;

public class YbyjDao {
	private String dbType;
	private String swTime;
	private String ybyj;

	public String getDbType() {
		return dbType;
	}

	public String getSwTime() {
		return swTime;
	}

	public String getYbyj() {
		return ybyj;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setSwTime(String swTime) {
		this.swTime = swTime;
	}

	public void setYbyj(String ybyj) {
		this.ybyj = ybyj;
	}

}
