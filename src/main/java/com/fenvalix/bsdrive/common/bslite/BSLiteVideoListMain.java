/*
 * Shows total and free external storage in gigabytes, and opens BSLiteVideoList for ordinary or
 * event recordings. Both list buttons start the same activity and differ only in the "video_Type"
 * extra, 0 or 1, which that list uses to choose its rows and title.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.util.MemoryManager;

public class BSLiteVideoListMain extends Activity{
	private TextView					mTxtMemSize;
	private TextView					mTxtEnableMemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_video_list_main);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		findViewById(R.id.btn_video_movie_list).setOnClickListener(mClickListener);
		findViewById(R.id.btn_video_event_list).setOnClickListener(mClickListener);
		mTxtMemSize = (TextView)findViewById(R.id.txt_all_memory_size);
		mTxtEnableMemSize = (TextView)findViewById(R.id.txt_free_memory_size);
		
		initMemory();
	}
	
	private void initMemory() {
		// Sizes are read once in onCreate, so the display does not change while the screen stays
		// open.
		long mkMemSize = MemoryManager.getInstance().getTotalExternalMemorySize();
		long mkFreeSize = MemoryManager.getInstance().getAvailableExternalMemorySize();
		
		// Byte counts are divided by 2^30 and shown with two decimals, so 16,106,127,360 bytes
		// becomes " 15.00 GB".
		float kbm =  mkMemSize/1073741824.0f;
		float bfm =  mkFreeSize/1073741824.0f;
		
		String memStr = " " + String.format("%.2f", kbm) + " GB";
		String freeStr =  " " + String.format("%.2f", bfm) + " GB";
		
		mTxtMemSize.setText(memStr);
		mTxtEnableMemSize.setText(freeStr);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( v.getId() == R.id.btn_top_back) {
				finish();
			} else if ( v.getId() == R.id.btn_video_movie_list ) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteVideoList.class);
				intent.putExtra("video_Type", 0);
				startActivity(intent);
			} else if ( v.getId() == R.id.btn_video_event_list ) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteVideoList.class);
				intent.putExtra("video_Type", 1);
				startActivity(intent);
			}
		}
	};
}
