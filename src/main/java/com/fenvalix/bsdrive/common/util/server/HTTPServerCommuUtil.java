/*
 * Talks to the server over HTTP in two ways. GET requests use a client borrowed from
 * HTTPServerClient's pool in httpConnect, which the requestJSONString overloads and the JSON
 * readers getSerialCertify and getRunningCount call. Form-encoded POSTs go through
 * HttpURLConnection in sendPostData, fed by setPostData and requestUpload. Parameters and response
 * bodies use EUC-KR, and responses come back as one string with line breaks removed.
 */
package com.fenvalix.bsdrive.common.util.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.Log;

import com.fenvalix.bsdrive.common.data.AuthData;
import com.fenvalix.bsdrive.common.data.CountData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HTTPServerCommuUtil {
	private final String TAG = "HTTPServerCommuUtil";
	
	/**
	 * Keys and values of requestDataMap must be Strings since they are cast; an empty map leaves
	 * requestURL unchanged, which lets callers put parameters in the URL themselves.
	 */
	private String httpConnect(String requestURL, Map requestDataMap) {
		HttpClientVO clientVO 	= HTTPServerClient.apl_getHttpClient();
		HttpClient client 		= clientVO.getHttpClient();
		String json 			= "";
		int statusCode;

		try {

			// 보낸 데이터 EncodeQuery
			ArrayList<NameValuePair> nameValuePares = new ArrayList<NameValuePair>();

			Set keyset = requestDataMap.keySet();
			Object[] hashkeys = keyset.toArray();

			for (int i = 0; i < hashkeys.length; i++) {
				String key = (String) hashkeys[i];
				nameValuePares.add(new BasicNameValuePair(key, (String) requestDataMap.get(key)));
			}

			HttpParams params 				= client.getParams();
			// These are set on the pooled client's own params, so the 20 second limits stay on
			// that client for later borrowers too.
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);

			// Example: a map {serial: "a b"} turns requestURL into requestURL + "?serial=a+b".
			HttpGet httpPost = new HttpGet(nameValuePares.isEmpty() ? requestURL
					: requestURL + "?" + URLEncodedUtils.format(nameValuePares, "EUC-KR"));
			HttpResponse responsePOST = client.execute(httpPost);
			StatusLine status = responsePOST.getStatusLine();
			statusCode = status.getStatusCode();

			// Any status other than 200 gives null, while an exception gives an empty string, so
			// callers can tell the two apart.
			if (statusCode != 200) {
				Log.w("ServerUtil", "Error " + statusCode + " from " + requestURL);
				return null;
			}

			HttpEntity resEntity = responsePOST.getEntity();
			InputStream is = resEntity.getContent();
			BufferedInputStream bIS = new BufferedInputStream(is, 1024);

			BufferedReader in;				// 입력 스트림입니다.
			StringBuffer returnStr;			// 리턴 버퍼 스트링
			String str;						// 한줄씩 읽기위한 임시버퍼 스트레입니다.

			in = new BufferedReader(new InputStreamReader(bIS, "EUC-KR"), 1024);
			returnStr = new StringBuffer();

			// readLine drops line terminators, so a multi-line body is joined with no separators.
			while ((str = in.readLine()) != null) {
				returnStr.append(str);
			}
			
			is.close();	
			bIS.close();

			json = returnStr.toString().trim();

			return json;

		} catch (IOException ie) {
			ie.printStackTrace();
			return json.trim();
		} catch (Exception e) {
			e.printStackTrace();
			return json.trim();
		} finally {
			// Runs on every exit from the try block, including the early null return, so the
			// borrowed client goes back to the pool.
			HTTPServerClient.close(clientVO);
		}
	}

	/**
	 * The map holds one pair, with noticeVersion as the field name and fileType as its value; a
	 * non-null bitmap is added as JPEG at quality 100, Base64 text from Base64Utils, URL-encoded
	 * as field image01.
	 */
	public String requestUpload(Context context, String requestUrl, String noticeVersion, String fileType, Bitmap imageData){
		
		LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
		
		hashMap.put(noticeVersion, fileType);
		
		String postData = setPostData(hashMap);
	
		if(imageData != null){
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			imageData.compress(CompressFormat.JPEG, 100, baos);  
			
			byte[] byteArrayImage = baos.toByteArray();
			
			String uploadImage01 = Base64Utils.base64Encode(byteArrayImage);

			try {
				// If encoding fails, the image field is left off and the request is still sent.
				postData += "&"+URLEncoder.encode("image01", "EUC-KR") + "=" + URLEncoder.encode(uploadImage01, "EUC-KR");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		String resultCode = sendPostData(requestUrl, postData);

		Log.d(">>>>>", "resultCode = "+resultCode);
		
		return resultCode;	
	}
		
	/**
	 * http post connecting
	 */
	public synchronized static String sendPostData(String urlStr, String param) {
		
		// Static and synchronized, so all POSTs in the process run one at a time.
		URL url;
		HttpURLConnection conn = null;
		OutputStreamWriter wr = null;
		
		StringBuffer sb = new StringBuffer();	
		
		BufferedReader rd = null;
		String result = null;
		
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			// param is written as given, so it must already be form-encoded, as setPostData
			// produces.
			wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(param);
			wr.flush();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reading is tried even if the write step threw; a read IOException leaves sb holding
		// whatever was read, so the result is an empty or partial string.
		try {
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
			
			while ((result = rd.readLine()) != null) {
				sb.append(result);
			}
			
			wr.close();
			rd.close();	
			wr = null;
			rd = null;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The read loop left result null, so it is reused for the joined body. The streams are
		// still set here only when the read block failed before nulling them, and they are closed
		// below.
		result = sb.toString();
		
		//htp post connect close
		if(wr != null){
			try {
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(rd != null){
			try {
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		conn.disconnect();
		
		return result;
	}
	
	/**
	 * Joins entries in insertion order as key=value pairs separated by "&", each part URL-encoded
	 * in EUC-KR; {a: "1", b: "x y"} gives "a=1&b=x+y". An empty map gives "", and a null value
	 * throws NullPointerException, which is not caught here.
	 */
	public String setPostData(LinkedHashMap<String, String> hashMap) {
	  
		String postData = "";
	
		try {
			Set<String> keyset = hashMap.keySet();
			
			Object[] hashkeys = keyset.toArray();
			
			for (int i = 0; i < hashkeys.length; i++) {
				String key = (String) hashkeys[i];
				
				// Only the first pair goes in without a leading "&".
				if (i == 0) {
					postData = URLEncoder.encode(key, "EUC-KR") + "=" + URLEncoder.encode(hashMap.get(key).toString(), "EUC-KR");
					
				} else {
					postData += "&" + URLEncoder.encode(key, "EUC-KR") + "=" + URLEncoder.encode(hashMap.get(key).toString(), "EUC-KR");
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return postData;
	}
	
	/**
	 * A null paramMap is replaced by an empty map, so the URL is requested as given.
	 */
	public String requestJSONString(String url, HashMap paramMap) {
		String strJson;
		
		HashMap dataReq = paramMap;
		
		if( paramMap == null )
			dataReq = new HashMap();
		
		strJson = httpConnect( url, dataReq );
		
		return strJson;
	}
	public String requestJSONString(String url, String itemName1, String itemData1) {

		HashMap<String, String> hashMap = new HashMap<String, String>();

		hashMap.put(itemName1, itemData1);

		return requestJSONString(url, hashMap);

	}
	/**
	 * Putting the same name twice keeps only the last value, and HashMap sets no order for the
	 * query parameters.
	 */
	public String requestJSONString(String url, String itemName1, String itemData1,
	                                 String itemName2, String itemData2) {
		
		 HashMap<String, String> hashMap = new HashMap<String, String>();
	
		 hashMap.put(itemName1, itemData1);
		 hashMap.put(itemName2, itemData2);
	
		 return requestJSONString(url, hashMap);
	}
	
	public String requestJSONString(String url,
									String itemName1, String itemData1,
									String itemName2, String itemData2,
									String itemName3, String itemData3,
									String itemName4, String itemData4) {
		
		 HashMap<String, String> hashMap = new HashMap<String, String>();
	
		 hashMap.put(itemName1, itemData1);
		 hashMap.put(itemName2, itemData2);
		 hashMap.put(itemName3, itemData3);
		 hashMap.put(itemName4, itemData4);
	
		 return requestJSONString(url, hashMap);
	}

	public AuthData getSerialCertify(String uuid){
		// The uuid is appended without encoding and the map is left empty, so httpConnect adds
		// nothing more to the URL.
		String reqUrl = HTTPServerCommuPolicy.REQUEST_AUTH+"?"+HTTPServerCommuPolicy.SERIAL+"="+uuid;
		
		HashMap<String, String> reqData = new HashMap<String, String>();
		String reqResult = httpConnect(reqUrl, reqData);
		
		Log.d("result", "result : "+reqResult);
		
		AuthData result = null;
		
		// null means a non-200 reply; an empty body from an exception still creates an AuthData,
		// but JSON parsing fails and its fields stay unset.
		if(reqResult!=null){
			result = new AuthData();
			try {			
				JSONObject jobject = new JSONObject(reqResult);
				
				// Fields are filled in order, so if a later key is missing, the ones before it
				// keep their parsed values.
				result.setCode(jobject.getInt("code"));
				result.setMessage(jobject.getString("message"));
				result.setType(jobject.getString("type"));
				
			} catch (Exception e) {e.printStackTrace();}
		}
		
		return result;
	}
	
	public CountData getRunningCount(String uuid){
		// Same flow as getSerialCertify, with device_id as the parameter and the reply's
		// "remaining" stored as the count.
		String reqUrl = HTTPServerCommuPolicy.REQUEST_RATE_LIMIT+"?"+HTTPServerCommuPolicy.DEVICE_ID+"="+uuid;
		
		HashMap<String, String> reqData = new HashMap<String, String>();
		String reqResult = httpConnect(reqUrl, reqData);
		
		CountData result = null;
		
		if(reqResult!=null){
			result = new CountData();
			try {			
				JSONObject jobject = new JSONObject(reqResult);
				
				result.setCode(jobject.getInt("code"));
				result.setMessage(jobject.getString("message"));
				result.setCount(jobject.getInt("remaining"));
				
			} catch (Exception e) {e.printStackTrace();}
		}
		
		return result;
	}
}
