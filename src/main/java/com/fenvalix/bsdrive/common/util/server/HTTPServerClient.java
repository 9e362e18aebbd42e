/*
 * Keeps one process-wide pool of ten HttpClient instances. apl_getHttpClient lends the first idle
 * one and marks it busy, and close marks it idle again by finding it through its nID. Both methods
 * are synchronized on the class, so lending and returning cannot interleave. Each borrowed client
 * must be passed to close, or its slot stays busy.
 */
package com.fenvalix.bsdrive.common.util.server;

import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HTTPServerClient
{
	private final static int HTTP_CLIENT_CNT = 10;
	private static ArrayList<HttpClientVO> list = new ArrayList<HttpClientVO>();
	public synchronized static HttpClientVO apl_getHttpClient()
	{
		HttpClientVO clientVO = null;
		// The list is filled only while it holds fewer than ten entries, which is the first call,
		// so each nID equals its list index.
		if(list.size() < HTTP_CLIENT_CNT)
		{
			//기본 클라이언트 HTTP_CLIENT_CNT개를 생성(처음에만 생성한다)
			for (int i = 0; i < HTTP_CLIENT_CNT; i++)
			{
				clientVO = new HttpClientVO();
				
				HttpParams params = new BasicHttpParams();
				params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpClient httpClient = new DefaultHttpClient(params);
				
				clientVO.setHttpClient(httpClient);
				clientVO.setbUsing(false);
				clientVO.setnID(i);
				
				list.add(clientVO);
			}
		}
		//현재 생성된 클라이언트 중에서 사용하고 있지 안은것은 찾아서 사용함
		for (int i = 0; i < HTTP_CLIENT_CNT; i++)
		{
			clientVO = list.get(i);
			if(clientVO.isbUsing() == false)
			{
				clientVO.setbUsing(true);
				break;
			}
			// Cleared on each busy slot so that null comes back when all ten are in use.
			clientVO = null;
		}
		return clientVO;
	}
	
	public synchronized static void close(HttpClientVO clientVO)
	{
		// nID is the slot index given at creation, so it picks the same entry out of the list.
		int n = clientVO.getnID();
		HttpClientVO c = (HttpClientVO) list.get(n);
		c.setbUsing(false);
	}
}
