/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request as a SOAP 1.1
 * envelope and reads the reply's return value. getResponse() gives that value as a String, which
 * is what every caller casts it to.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public boolean dotNet;
	private SoapObject request;
	private String response;
	private String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	public Object getResponse() throws SoapFault {
		if (fault != null) {
			throw new SoapFault(fault);
		}
		return response;
	}

	/** The request envelope. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append("<m:").append(request.name).append(" xmlns:m=\"").append(escape(request.namespace)).append("\">");
		for (String[] p : request.properties) {
			if (p[1] == null) {
				sb.append('<').append(p[0]).append("/>");
			} else {
				sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
			}
		}
		sb.append("</m:").append(request.name).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads the reply: the text of the first element inside the response element, or the fault. */
	public void parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
		response = null;
		fault = null;
		int depthOfBody = -1;
		for (int e = xpp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xpp.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			if ("Body".equals(xpp.getName())) {
				depthOfBody = xpp.getDepth();
			} else if ("faultstring".equals(xpp.getName())) {
				fault = xpp.nextText();
				return;
			} else if (depthOfBody > 0 && xpp.getDepth() == depthOfBody + 2) {
				boolean nil = false;
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					nil |= "nil".equals(xpp.getAttributeName(i)) && "true".equals(xpp.getAttributeValue(i));
				}
				String text = xpp.nextText();
				response = nil ? null : text;
				return;
			}
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
