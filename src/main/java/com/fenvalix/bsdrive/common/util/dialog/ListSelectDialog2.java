/*
 * Two-row version of the single-choice dialog. It reads the same "title", "item_array" and
 * "select_item" extras, keeps the selection under the same saved-state key, and returns the index
 * as "dialog_select" with RESULT_OK. Tapping a row checks its box and clears the other, so exactly
 * one index, 0 or 1, is chosen by taps. Cancel and Back return RESULT_CANCELED with no data.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;

public class ListSelectDialog2 extends Activity {

	private TextView mTxtList1;
	private TextView mTxtList2;
	
	private CheckBox mChk1;
	private CheckBox mChk2;
	
	private int mSelectItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.list_select_dialog_2);
		
		findViewById(R.id.btn_popup_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		
		mTxtList1 = (TextView)findViewById(R.id.txt_popup_list1);
		mChk1 = (CheckBox)findViewById(R.id.check_popup_1);
		mTxtList2 = (TextView)findViewById(R.id.txt_popup_list2);
		mChk2 = (CheckBox)findViewById(R.id.check_popup_2);
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		
		String title = getIntent().getStringExtra("title");
		
		if(title != null) {
			txtTitle.setText(title);
		}
		
		// When present, item_array must hold at least two strings; later entries are ignored.
		String[] itemArray = getIntent().getStringArrayExtra("item_array");
		
		if(itemArray != null) {
			mTxtList1.setText(itemArray[0]);
			mTxtList2.setText(itemArray[1]);
		}
		
		findViewById(R.id.rel_popup_1).setOnClickListener(mClickListener);
		findViewById(R.id.rel_popup_2).setOnClickListener(mClickListener);
		
		// Saved state wins over the intent, so after re-creation the last tapped row stays
		// selected; with neither present, row 0 is used.
		mSelectItem = savedInstanceState != null ? savedInstanceState.getInt("select_item")
				: getIntent().getIntExtra("select_item", 0);
		
		initSelect(mSelectItem);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("select_item", mSelectItem);
	}
	
	// 하드웨어 BACK버튼 이벤트 처리
	@Override
	public void onBackPressed() {
		
		setResult(RESULT_CANCELED);
		finish();
		
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.rel_popup_1) { 
				
				mChk1.setChecked(true);
				mChk2.setChecked(false);
				
				mSelectItem = 0;
				
			} else if(v.getId() == R.id.rel_popup_2) {
			
				mChk1.setChecked(false);
				mChk2.setChecked(true);
				
				mSelectItem = 1;
				
			} else if(v.getId() == R.id.btn_popup_cancel) {
			
				setResult(RESULT_CANCELED);
				
				finish();
				
			} else if(v.getId() == R.id.btn_popup_confirm) {
				
				Intent data = new Intent();
				data.putExtra("dialog_select", mSelectItem);
				
				setResult(RESULT_OK, data);
				
				finish();
				
			}
			
		}
	};
	
	/**
	 * Any value other than 0 or 1 leaves both boxes as the layout set them.
	 */
	private void initSelect(int position) {
		
		if(mSelectItem == 0) {
			
			mChk1.setChecked(true);
			mChk2.setChecked(false);
			
		} else if(mSelectItem == 1) {
			
			mChk1.setChecked(false);
			mChk2.setChecked(true);
			
		}
		
	}
	
}
