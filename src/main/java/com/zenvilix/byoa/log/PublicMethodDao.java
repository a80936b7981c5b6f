/*
 * Sends a JSON request to the log service and returns the parsed JSON reply, or null on any
 * failure. getData wraps the caller's method name and parameters together with the MEID, IMSI and
 * certificate from StaticParam, and posts them over a fresh HttpClient. It hands a 200 response
 * body to readResult, whose string JSONObject then parses.
 */
package com.zenvilix.byoa.log;

import android.util.Log;

import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicMethodDao {

	public static String path = SoapParam.log_url;
	/**
	 * Returns null for a non-200 status, a timeout, an I/O error or a body that is not a JSON
	 * object; jsonParm is nested whole under the "param" key.
	 */
	public static JSONObject getData(String method,JSONObject jsonParm) {
		//组装json
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonResult = null; 
		HttpClient client = null;
		try{
			jsonRequest.put("method", method);
     		jsonRequest.put("meid", StaticParam.MEID);
     		jsonRequest.put("imsi", StaticParam.IMSI);
     		jsonRequest.put("cert", StaticParam.CERT_DATA);
			jsonRequest.put("param", jsonParm);
			//发送post请求，获取数据
			client = new DefaultHttpClient(); 
	         // Connect and read timeouts are both 15 000 ms; exceeding either ends in a catch
	         // block and a null result.
	         client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,15*1000);
			 client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 15*1000);
	         /**
	          * 请求路径
	          */
	         HttpPost post = new HttpPost(SoapParam.log_url);
	         post.addHeader("Content-Type","application/json");
	         StringEntity strEntity = new StringEntity(jsonRequest.toString(), "UTF-8");
             Log.i("CommFunc - postHttpRequest - request", "method="+method);
              strEntity.setContentType("text/json;charset=UTF-8");
              strEntity.setContentEncoding("UTF-8");
              strEntity.getContentEncoding();
              post.setEntity(strEntity);
         	HttpResponse response;
         	response = client.execute(post);
			if(response.getStatusLine().getStatusCode()==200){
				InputStream in = response.getEntity().getContent();
				String str = readResult(in);
				jsonResult =  new JSONObject(str);	
			}else{
				Log.d("err", "请求服务器失败，错误代码为："+response.getStatusLine().getStatusCode());
				// Draining a failed response's body releases its connection; jsonResult stays
				// null.
				if (response.getEntity() != null) response.getEntity().consumeContent();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			e.printStackTrace();	
		}catch (SocketTimeoutException e) {
			Log.d("err", "连接超时");
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so shutting it down here frees its sockets whether
			// the call succeeded or threw.
			if (client != null) client.getConnectionManager().shutdown();
		}
			return jsonResult;
	}
	
	//获取返回流信息
		public static String readResult(InputStream in){
			StringBuffer strbuffer = new StringBuffer();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    try {
		    	String lines = reader.readLine();
				if(lines != null){
					// The line's bytes in the platform default charset are decoded as UTF-8, which
					// leaves the text unchanged when that default is UTF-8.
					String lines1 = new String(lines.getBytes(), "utf-8");
					strbuffer.append(lines1);
					reader.close();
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
