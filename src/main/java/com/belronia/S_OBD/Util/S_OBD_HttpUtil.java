/*
 * Talks to a remote service in two steps that share static state. GetCarConfig checks its five
 * arguments and stores url, authKey, deviceNo, carType and obdComp in static fields. It then posts
 * the last three as JSON and returns the "data" field of the reply's "parameter" object when the
 * result code is "0000", otherwise null. SetCarConfigResult reuses the stored url, authKey and
 * obdComp to post a result to an "extendobdinfo" address derived from that url. GetCarConfig must
 * run first, and each call of it that passes validation overwrites the shared values.
 */
package com.belronia.S_OBD.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class S_OBD_HttpUtil {
	
	private final static String TAG = "S_OBD_HttpUtil";
	/**
	 * These fields start empty and are written only by GetCarConfig, after its checks pass and
	 * before its request runs, so they persist even when that request fails.
	 */
	private static String mUrl = new String();
	private static String mAuthKey = new String();
	private static String mDeviceNo = new String();
	private static String mCarType = new String();
	private static String mObdComp = new String();
	
	/**
	 * A null or empty argument returns null before any state changes or any network use.
	 */
	public final static String GetCarConfig(String url, String authKey, String deviceNo, String carType, String obdComp) {
		
		if(url == null || url.length() == 0)
			return null;
		
		if(authKey == null || authKey.length() == 0)
			return null;
		
		if(deviceNo == null || deviceNo.length() == 0)
			return null;
		
		if(carType == null || carType.length() == 0)
			return null;
		
		if(obdComp == null || obdComp.length() == 0)
			return null;
				
		mUrl = url;
		mAuthKey = authKey;
		mDeviceNo = deviceNo;
		mCarType = carType;
		mObdComp = obdComp;		
		
		// Builds the body {"deviceno", "cartype", "obdcomp"}; HashMap keeps no key order, and JSON
		// objects do not need one.
		Map<String, Object> sendHeader = new HashMap<String, Object>();
		sendHeader.put("deviceno", mDeviceNo);
		sendHeader.put("cartype", mCarType);
		sendHeader.put("obdcomp", mObdComp);
		
		JSONObject sendJSON = new JSONObject(sendHeader);
		
		String resultPacket = sendJSON.toString();
		// Goes through S_OBD_Log, which prints only when its flags are switched on.
		S_OBD_Log.Log(TAG, "GetCarConfig", "Json Packet: " + resultPacket);
        
		JSONObject returnJSON = new JSONObject();		
		
		byte[] bodyBytes = resultPacket.getBytes();
		HttpEntity he = new ByteArrayEntity(bodyBytes);
			
		HttpParams params = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient();
			
		HttpPost httpPost = new HttpPost(mUrl);	
			
		String ReturnStr = "";
			
		httpPost.addHeader("Content-type", "application/json");
			
		try {
			httpPost.addHeader("Authorization", Base64.encode(mAuthKey.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
			
		httpPost.addHeader("charset", "UTF-8");
		httpPost.addHeader("User-Agent", "REST Test Client");
		httpPost.addHeader("Accept", "application/json");
			
			
		httpPost.setEntity(he);
	        httpPost.setParams(params);
	        
	    try {
	    	HttpResponse response = client.execute(httpPost);
	    	he = response.getEntity();
	    	BufferedReader br = new BufferedReader(
	    			new InputStreamReader(he.getContent(), "UTF-8")
	    			);
	    	String line = "";
	    	while((line = br.readLine()) != null) {
	    		ReturnStr += line + "\n";
	    	}

			// If the request, the read or the parse fails, the exception is printed and returnJSON
			// stays empty, so resultPacket below becomes "{}".
			returnJSON = new JSONObject(ReturnStr);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}	 
		
		resultPacket = returnJSON.toString();
		
		S_OBD_Log.Log(TAG, "HTTP", resultPacket);
		
		if(resultPacket == null || resultPacket.length() == 0)	return null;
		
		String carConfig = null;
		
		try {
			// The reply is wrapped in brackets and parsed as an array; the loop keeps the last
			// element, which for a single-object reply is that object.
			JSONArray jsonArray = new JSONArray("[" + resultPacket + "]");
			JSONObject jsonObject = new JSONObject();
			int index;
			for(index = 0; index < jsonArray.length(); index++) {
				jsonObject = jsonArray.getJSONObject(index);
			}
			
			// The nested "result" value is read as text and re-parsed with the same wrapping to
			// reach its "code"; for a "{}" reply, getString throws, the catch below swallows it
			// and null is returned.
			JSONArray jsonResult = new JSONArray("[" + jsonObject.getString("result") + "]");
			JSONObject jsonResultObject = new JSONObject();
			for(index = 0; index < jsonResult.length(); index++) {
				jsonResultObject = jsonResult.getJSONObject(index);
			}
			
			// Only code "0000" goes on to parameter.data, and any other code returns null; for
			// example, {"result":{"code":"0000"},"parameter":{"data":"X"}} yields "X".
			if(jsonResultObject.getString("code").equals("0000")) {
				JSONArray jsonParam = new JSONArray("[" + jsonObject.getString("parameter") + "]");
				JSONObject jsonParamObject = new JSONObject();
				for(index = 0; index < jsonParam.length(); index++) {
					jsonParamObject = jsonParam.getJSONObject(index);
				}
				
				// A missing "data" key throws JSONException, which leaves carConfig null.
				carConfig = jsonParamObject.getString("data");
			}
			else	return null;
				
		} catch(Exception e) {
		}
		
		return carConfig;
	}
	
	/**
	 * Needs the url, authKey and obdComp stored by GetCarConfig; while any of them or result is
	 * empty, it returns false without sending anything.
	 */
	public final static Boolean SetCarConfigResult(String result) {
		
		if(mUrl == null || mUrl.length() == 0)
			return false;
		if(mAuthKey == null || mAuthKey.length() == 0)
			return false;		
		if(mObdComp == null || mObdComp.length() == 0)
			return false;		
		if(result == null || result.length() == 0)
			return false;
			
		Map<String, Object> sendHeader = new HashMap<String, Object>();
		// The body is {"result", "obdcomp"}; deviceNo and carType are not sent.
		sendHeader.put("result", result);
		sendHeader.put("obdcomp", mObdComp);
		
		// String.replace swaps every "getobdinfo" in the stored URL; a URL without that text is
		// used unchanged.
		String resultUrl = mUrl.replace("getobdinfo", "extendobdinfo");
		
		JSONObject sendJSON = new JSONObject(sendHeader);
		String resultPacket = sendJSON.toString();
	
		JSONObject returnJSON = new JSONObject();		
		
		byte[] bodyBytes = resultPacket.getBytes();
		HttpEntity he = new ByteArrayEntity(bodyBytes);
			
		HttpParams params = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient();
			
		HttpPost httpPost = new HttpPost(resultUrl);	
			
		String ReturnStr = "";
			
		httpPost.addHeader("Content-type", "application/json");
			
		try {
			httpPost.addHeader("Authorization", Base64.encode(mAuthKey.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
			
		httpPost.addHeader("charset", "UTF-8");
		httpPost.addHeader("User-Agent", "REST Test Client");
		httpPost.addHeader("Accept", "application/json");
			
			
		httpPost.setEntity(he);
	        httpPost.setParams(params);
	        
	    try {
	    	HttpResponse response = client.execute(httpPost);
	    	he = response.getEntity();
	   	BufferedReader br = new BufferedReader(
	   			new InputStreamReader(he.getContent(), "UTF-8")
	   			);
	   	String line = "";
	   	while((line = br.readLine()) != null) {
	   		ReturnStr += line + "\n";
	   	}

			// A failed request, read or parse leaves returnJSON empty, and the parsing below turns
			// that into false.
			returnJSON = new JSONObject(ReturnStr);
		} catch (JSONException e) {
			e.printStackTrace();					
		} catch (ClientProtocolException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		resultPacket = returnJSON.toString();
		
		if(resultPacket == null || resultPacket.length() == 0)	return false;
		
		try {
		
			// Uses the same bracket-wrapping parse as GetCarConfig: the top-level object first,
			// then the nested "result" for the code, then "parameter".
			JSONArray jsonArray = new JSONArray("[" + resultPacket + "]");
			JSONObject jsonObject = new JSONObject();
			int index;
			for(index = 0; index < jsonArray.length(); index++) {
				jsonObject = jsonArray.getJSONObject(index);
			}
			
			JSONArray jsonResult = new JSONArray("[" + jsonObject.getString("result") + "]");
			JSONObject jsonResultObject = new JSONObject();
			for(index = 0; index < jsonResult.length(); index++) {
				jsonResultObject = jsonResult.getJSONObject(index);
			}
			
			if(jsonResultObject.getString("code").equals("0000")) {
				JSONArray jsonParam = new JSONArray("[" + jsonObject.getString("parameter") + "]");
				JSONObject jsonParamObject = new JSONObject();
				for(index = 0; index < jsonParam.length(); index++) {
					jsonParamObject = jsonParam.getJSONObject(index);
				}
				
				// Success needs both code "0000" and sendresult "0"; for example,
				// {"result":{"code":"0000"},"parameter":{"sendresult":"1"}} returns false.
				if(jsonParamObject.getString("sendresult").equals("0"))
					return true;
				else
					return false;
			}
			else	return false;
				
		} catch(Exception e) {
			// Any parse failure or missing key counts as failure.
			return false;
		}
		
	}
	
	/**
	 * Base64 codec that writes its output as a single unbroken line, which keeps the header value
	 * on one line.
	 */
	public static final class Base64 {

		private static final char charTab[] =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

		public static String encode(byte message[]) {
			return encode(message, 0, message.length, null).toString();
		}

		private static StringBuffer encode(byte message[], int index,
				int size, StringBuffer sb) {
			if (sb == null)
				sb = new StringBuffer(message.length * 3 / 2);

			// end is the last index that starts a full three-byte group; 5 bytes give end 2, so
			// one group is encoded and two bytes are left for the "=" case.
			int end = size - 3;
			int i = index;

			while (i <= end) {
				// The 0x0ff mask stops negative bytes from sign-extending; "abc" packs to 0x616263
				// and encodes as "YWJj".
				int d = ((((int) message[i]) & 0x0ff) << 16)
						| ((((int) message[i + 1]) & 0x0ff) << 8)
						| (((int) message[i + 2]) & 0x0ff);

				sb.append(charTab[(d >> 18) & 0x3f]);
				sb.append(charTab[(d >> 12) & 0x3f]);
				sb.append(charTab[(d >> 6) & 0x3f]);
				sb.append(charTab[d & 0x3f]);

				i += 3;
			}

			// Two leftover bytes give three characters plus "=", and one leftover byte gives two
			// characters plus "=="; "a" becomes "YQ==".
			if (i == index + size - 2) {
				int d = ((((int) message[i]) & 0x0ff) << 16)
						| ((((int) message[i + 1]) & 0x0ff) << 8);

				sb.append(charTab[(d >> 18) & 0x3f]);
				sb.append(charTab[(d >> 12) & 0x3f]);
				sb.append(charTab[(d >> 6) & 0x3f]);
				sb.append("=");
			} else if (i == index + size - 1) {
				int d = (((int) message[i]) & 0x0ff) << 16;

				sb.append(charTab[(d >> 18) & 0x3f]);
				sb.append(charTab[(d >> 12) & 0x3f]);
				sb.append("==");
			}

			return sb;
		}

		/**
		 * Inverse of charTab for one character; '=' maps to 0, and anything outside the alphabet
		 * throws RuntimeException.
		 */
		private static int decode(char c) {
			int result;

			if (c >= 'A' && c <= 'Z')
				result = ((int) c) - 65;
			else if (c >= 'a' && c <= 'z')
				result = ((int) c) - 97 + 26;
			else if (c >= '0' && c <= '9')
				result = ((int) c) - 48 + 26 + 26;
			else
				switch (c) {
				case '+':
					result = 62;
					break;

				case '/':
					result = 63;
					break;

				case '=':
					result = 0;
					break;

				default:
					throw new RuntimeException("unexpected code: " + c);
				}

			return result;
		}

		public static byte[] decode(String message) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				decode(message, bos);
			} catch (IOException ex) {
				throw new RuntimeException();
			}

			return bos.toByteArray();
		}

		private static void decode(String message, OutputStream bos)
				throws IOException {
			int i = 0;
			int len = message.length();
			int d;

			while (true) {
				// Characters up to ' ' are skipped between groups; a group cut short makes charAt
				// throw StringIndexOutOfBoundsException.
				while (i < len && message.charAt(i) <= ' ')
					i++;

				if (i == len)
					break;

				d = (decode(message.charAt(i)) << 18)
						+ (decode(message.charAt(i + 1)) << 12)
						+ (decode(message.charAt(i + 2)) << 6)
						+ (decode(message.charAt(i + 3)));

				// The first byte is always written; padding in the third or fourth position stops
				// after one or two bytes and ends decoding, so "YQ==" gives the single byte 0x61.
				bos.write((d >> 16) & 0xff);
				if (message.charAt(i + 2) == '=')
					break;
				bos.write((d >> 8) & 0xff);
				if (message.charAt(i + 3) == '=')
					break;
				bos.write(d & 0xff);

				i += 4;
			}
		}
	}
}
