/*
 * Splits a config string into chunks of 512 characters and hands them out in order through a
 * cursor; progress is the share of chunks already handed out.
 */
package com.belronia.S_OBD.Util;

import java.util.ArrayList;

public class S_OBD_CarConfig {
	private final String TAG = "S_OBD_CarConfig";
	private final int DATALENGTH = 512;
	private ArrayList<String> configDatas = new ArrayList<String>();
	private int totalCnt = 0;
	private int currentCnt = 0;
	
	public S_OBD_CarConfig()
	{
	}
	
	public int getTotalCnt()
	{
		return totalCnt;
	}
	
	public void setConfigData(String configData) {
		int lastSize = 0;
		// The chunk count rounds up: 1100 characters give two full chunks plus a last one of 76,
		// so totalCnt is 3. An empty string gives 0.
		totalCnt = configData.length() / DATALENGTH;
		lastSize = configData.length() % DATALENGTH;
		if(lastSize > 0)
		{
			totalCnt++;
		}
		
		for(int nCnt = 0; nCnt < totalCnt; nCnt++)
		{
			if(nCnt == totalCnt - 1)
			{
				if(lastSize > 0)
				{
					configDatas.add(configData.substring(nCnt*DATALENGTH, (nCnt*DATALENGTH) + lastSize));
				}
				else
				{
					configDatas.add(configData.substring(nCnt*DATALENGTH, (nCnt*DATALENGTH) + DATALENGTH));
				}
			}
			else
			{
				configDatas.add(configData.substring(nCnt*DATALENGTH, (nCnt*DATALENGTH) + DATALENGTH));
			}
		}
	}
	
	public String getCurrentConfigData()
	{
		// Throws once the cursor has passed the last chunk.
		String buffer = configDatas.get(currentCnt).toString();
		currentCnt++;
		
		return buffer;
	}
	
	public String getRetransmitConfigData()
	{
		// Returns the chunk at the cursor without advancing. After a call to getCurrentConfigData,
		// this is the chunk after the one that call returned.
		String buffer = configDatas.get(currentCnt).toString();
		return buffer;
	}
	
	public int getProgress()
	{
		int progress = 0;
		// Equality is checked first, which also keeps an empty config (0 of 0) from dividing by
		// zero. Otherwise 1 of 3 gives 33.
		if(currentCnt == totalCnt)
		{
			progress = 100;
		}
		else 
		{
			progress = (int)((double)(currentCnt * 100) / totalCnt);
		}
		
		return progress;
	}
}
