package com.zenvilix.common;

/**
 * Addresses of the office server; all derive from the "host:port" of the settings.
 */
public class SoapParam {
	public static final String targetNS = "http://tempuri.org/";
	public static final int VER = 110;
	public static final boolean dotNet = false;

	public static String url = "";
	public static String log_url = "";
	public static String urlDown = "";
	public static String attachDown = "";
	public static String attachDownMail = "";

	public static void setAddress(String address) {
		String host = "http://" + address;
		url = host + "/soapV23.php";
		log_url = host + "/logV23.php";
		urlDown = host + "/urlDown.php";
		attachDown = host + "/attachDown.php";
		attachDownMail = host + "/attachDownMail.php";
	}
}
