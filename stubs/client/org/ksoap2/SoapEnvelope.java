/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry serves here: only what the app
 * calls. The app's calls go through SoapSerializationEnvelope.
 */
package org.ksoap2;

public class SoapEnvelope {
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
