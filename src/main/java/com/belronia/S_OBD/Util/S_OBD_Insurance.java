/*
 * Collects data that arrives in hex-text chunks, tracks progress against an expected total, then
 * decodes the chunks in arrival order and saves them as one file. A chunk is stored only when the
 * check helper returns non-empty text. Nothing resets the list or the counters, so an instance
 * gathers chunks for a single file.
 */
package com.belronia.S_OBD.Util;

import java.util.ArrayList;

class S_OBD_Insurance {
	
	private final String TAG = "S_OBD_Insurance";
	private String mDir;
	private final int CRC_LEN = 2;

	private int mTotalSize = 0;
	private int mCurrentSize = 0;
	
	private ArrayList<InsuranceData> datas = new ArrayList<InsuranceData>();
	
	public S_OBD_Insurance() {
		
	}
	
	public void setFilePath(String dir) {
		
		if(dir == null || dir.length() == 0)
			return;
		
		mDir = dir;
	}
	
	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}
	
	/**
	 * A null or empty result from the check returns "ERROR_3000", and the chunk is neither stored
	 * nor counted.
	 */
	public String setInsuranceData(int dataSize, String data, String crc) {
		String temp = new String();
	
		temp = S_OBD_ByteUtil.checkCrcReturnString(data, crc, CRC_LEN);
		
		if(temp == null || temp.length() == 0)	
			return "ERROR_3000";
		
		InsuranceData insurance = new InsuranceData();
		insurance.setData(data);
		insurance.setDataSize(dataSize);
		mCurrentSize += dataSize;
		
		datas.add(insurance);
		
		return "ERROR_0";
	}
	
	/**
	 * Integer percent of the counted size against the total, so 300 of 1200 gives 25; equal sizes
	 * give 100 and a count above the total gives -1.
	 */
	public int getPercent() {
		if(mCurrentSize == mTotalSize)	return 100;
		else if(mCurrentSize < mTotalSize) {
			double current = mCurrentSize * 100;
			double total = mTotalSize;
			double percent = current / total;
			
			return (int) percent;
		}
		else return -1;
	}
	
	public String saveInsurance() {
		
		if(mTotalSize > 0) {
			int i;
			// Sizes are counted in hex characters, two per byte
			byte[] fileBuffer = new byte[mTotalSize / 2];			
			int currentSize = 0;
			
			for(i = 0; i < datas.size(); i++) {
				int length = datas.get(i).getDataSize() / 2;
				byte[] buffer = S_OBD_ByteUtil.hex2Byte(datas.get(i).getData());
				
				// A negative size, undecodable hex, too few decoded bytes or overflow of the file
				// buffer returns "ERROR_3001"; bytes no chunk covers stay zero.
				if(length < 0 || buffer == null || length > buffer.length
						|| length > fileBuffer.length - currentSize)
					return "ERROR_3001";
				
				System.arraycopy(buffer, 0, fileBuffer, currentSize, length);
				
				currentSize += length;
			}
			
			return S_OBD_FileUtil.saveFile(mDir, fileBuffer);
		}
		else
			return "ERROR_3001";
	}
	
	class InsuranceData {
		
		private int dataSize = 0;
		private String data = new String();
		
		public InsuranceData() {
			
		}
		
		public void setDataSize(int dataSize) {
			this.dataSize = dataSize;
		}
		
		public int getDataSize() {
			return dataSize;
		}
		
		public void setData(String data) {
			this.data = data;
		}
		
		public String getData() {
			return data;
		}
	}
}
