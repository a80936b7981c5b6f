/*
 * Sends one JSON request to the log service and returns the parsed JSON reply. getData wraps the
 * caller's parameters in an envelope carrying the method name, device identifiers and certificate,
 * and posts it with a fresh client. It hands the response body to readResult, which joins the
 * body's lines into one string. Any failure yields null rather than an exception.
 */
package com.zenvilix.byoa.newlog;

import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpComm {

	/***
	 * 接口调用统一访问路径
	 */
	public static String path = SoapParam.log_url;

	public static JSONObject getData(String method, JSONObject jsonParm) {
		// Sets a process-wide system property on every call, not just for this request.
		System.setProperty("http.keepAlive", "false");
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonResult = null;
		HttpClient client = null;
		try {
			jsonRequest.put("method", method);
			jsonRequest.put("account", "-1");
			jsonRequest.put("meid", StaticParam.MEID);
			jsonRequest.put("imsi", StaticParam.IMSI);
			jsonRequest.put("cert", LogStaticParam.CERT_DATA);
			jsonRequest.put("param", jsonParm);
			// A new client is made per call, and the finally block shuts down its connection
			// manager so no connection outlives the request.
			client = new DefaultHttpClient();
			// set connection timeout and transfer data timeout
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000); 
			HttpPost post = new HttpPost(SoapParam.log_url);
			post.addHeader("Content-Type", "application/json");
			StringEntity strEntity = new StringEntity(jsonRequest.toString(),
					HTTP.UTF_8);
			strEntity.setContentType("text/json;charset=" + HTTP.UTF_8);
			strEntity.setContentEncoding(HTTP.UTF_8);
			strEntity.getContentEncoding();
			post.setEntity(strEntity);
			HttpResponse response = client.execute(post);
			// Any status other than 200 leaves jsonResult null, which is the same result callers
			// get for timeouts, I/O errors or a body that is not valid JSON.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				String str = readResult(in);
				jsonResult = new JSONObject(str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return jsonResult;
	}

	/**
	 * Reads the stream to the end with the platform default charset. readLine drops line
	 * terminators and none are appended, so a multi-line body comes back as one line. On an
	 * IOException the text read so far is returned, and closing the reader also closes the stream.
	 */
	public static String readResult(InputStream in) {
		StringBuffer strbuffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String lines;
		try {
			while ((lines = reader.readLine()) != null) {
				// Encodes the line with the default charset and decodes the bytes as UTF-8, so
				// when the default charset is UTF-8 the line is unchanged.
				lines = new String(lines.getBytes(), "utf-8");
				strbuffer.append(lines);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strbuffer.toString();
	}
}
