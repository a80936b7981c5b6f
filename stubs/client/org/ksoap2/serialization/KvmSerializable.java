/*
 * Stand-in for ksoap2-android's KvmSerializable: the bean interface that entity/UpdateSoftwareDao
 * implements.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
