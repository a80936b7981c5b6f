/*
 * Stand-in for ksoap2-android's SoapFault: the server's fault string as an IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
