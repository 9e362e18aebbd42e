/*
 * Plain holder of four string fields set and read through getters and setters, with no checks or
 * logic; each setter stores the value it is given, including null.
 */
package com.fenvalix.bsdrive.common.util.server;

public class HTTPServerReturnVO
{
	private String RT;
	private String RT_MSG;
	private String authYn; //인증 성공여부
	private String optionalYn; //추가정보 존재여부
	
	public String getOptionalYn()
	{
		return optionalYn;
	}
	public void setOptionalYn(String optionalYn)
	{
		this.optionalYn = optionalYn;
	}
	public String getAuthYn()
	{
		return authYn;
	}
	public void setAuthYn(String authYn)
	{
		this.authYn = authYn;
	}
	public String getRT()
	{
		return RT;
	}
	public void setRT(String rT)
	{
		RT = rT;
	}
	public String getRT_MSG()
	{
		return RT_MSG;
	}
	public void setRT_MSG(String rT_MSG)
	{
		RT_MSG = rT_MSG;
	}
}
