/*
 * Carries a software update's download address and version number through ksoap2 serialization.
 * The SOAP layer reads, describes and fills the two fields by index: index 0 is Url as a string
 * and index 1 is Version as an integer.
 */
package com.zenvilix.byoa.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UpdateSoftwareDao implements KvmSerializable {
	// 更新下载地址
	private String Url = null;
	// 更新版本号
	private int Version = 0;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	/**
	 * Any index other than 0 or 1 yields null. The int Version comes back boxed as an Integer.
	 */
	public Object getProperty(int arg0) {
		Object result = null;
		switch (arg0) {
		case 0:
			result = this.Url;
			break;
		case 1:
			result = this.Version;
			break;
		}
		return result;
	}

	public int getPropertyCount() {
		// 这里是根据属性的数量来定
		return 2;
	}

	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
		switch (arg0) {
		case 0:
			arg2.type = PropertyInfo.STRING_CLASS;
			arg2.name = "Url";
			break;
		case 1:
			arg2.type = PropertyInfo.INTEGER_CLASS;
			arg2.name = "Version";
			break;
		}
	}

	/**
	 * A null value is skipped, so the field keeps its previous value. Version is parsed from the
	 * value's text, so "12" becomes 12, and non-numeric text throws NumberFormatException.
	 */
	public void setProperty(int arg0, Object arg1) {
		if (arg1 != null) {
			switch (arg0) {
			case 0:
				this.Url = arg1.toString();
				break;
			case 1:
				this.Version = Integer.valueOf(arg1.toString());
			}
		}
	}
}
