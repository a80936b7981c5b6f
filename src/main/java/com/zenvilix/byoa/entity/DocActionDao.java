/*
 * Plain holder for five String fields (blr, blyj, bldesc, zfdesc, bllx), each set and read through
 * its own accessor with no checks; all are null on a new instance.
 */
package com.zenvilix.byoa.entity;

public class DocActionDao {
	private String blr;
	private String blyj;
	private String bldesc;
	private String zfdesc;
	private String bllx;

	public String getBlr() {
		return blr;
	}

	public void setBlr(String blr) {
		this.blr = blr;
	}

	public String getBlyj() {
		return blyj;
	}

	public void setBlyj(String blyj) {
		this.blyj = blyj;
	}

	public String getBldesc() {
		return bldesc;
	}

	public void setBldesc(String bldesc) {
		this.bldesc = bldesc;
	}

	public String getZfdesc() {
		return zfdesc;
	}

	public void setZfdesc(String zfdesc) {
		this.zfdesc = zfdesc;
	}

	public String getBllx() {
		return bllx;
	}

	public void setBllx(String bllx) {
		this.bllx = bllx;
	}
}
