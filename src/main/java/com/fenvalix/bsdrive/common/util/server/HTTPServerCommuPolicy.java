/*
 * Holds the server base URL, the endpoint URLs built from it, and the query parameter names that
 * HTTPServerCommuUtil appends to REQUEST_AUTH and REQUEST_RATE_LIMIT.
 */
package com.fenvalix.bsdrive.common.util.server;

public class HTTPServerCommuPolicy {
	public static final String PROTOCOL					= "http";
	
	public static final String PUBLIC_SERVER_IP 		= "server.example:3100/blacksensor/v1/";
	public static final String HTTP_SERVER				= PROTOCOL + "://" + PUBLIC_SERVER_IP;
	
	public static final String DEVICE_ID				= "device_id";
	public static final String SERIAL					= "serial";
	
	//Request List
	public static final String REQUEST_AUTH 			= HTTP_SERVER + "auth";
	public static final String REQUEST_RATE_LIMIT 		= HTTP_SERVER + "rate_limit";
}
