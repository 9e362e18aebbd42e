/*
 * Pool slot for HTTPServerClient: the lent HttpClient, a busy flag, and nID, which must match the
 * slot's list position because close looks it up by that index.
 */
package com.fenvalix.bsdrive.common.util.server;

import org.apache.http.client.HttpClient;

public class HttpClientVO
{
	private HttpClient httpClient;
	private boolean bUsing;
	private int nID;
	
	public int getnID()
	{
		return nID;
	}
	public void setnID(int nID)
	{
		this.nID = nID;
	}
	public HttpClient getHttpClient()
	{
		return httpClient;
	}
	public void setHttpClient(HttpClient httpClient)
	{
		this.httpClient = httpClient;
	}
	public boolean isbUsing()
	{
		return bUsing;
	}
	public void setbUsing(boolean bUsing)
	{
		this.bUsing = bUsing;
	}
}
