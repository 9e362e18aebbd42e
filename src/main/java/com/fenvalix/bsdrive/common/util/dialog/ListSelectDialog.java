/*
 * Single-choice dialog over five rows, where each row's checkbox acts as a radio button because
 * tapping a row checks its box and clears the other four. The chosen zero-based index lives in
 * mSelectItem. It is seeded from saved state or the intent, kept across re-creation by
 * onSaveInstanceState, and returned as "dialog_select" with RESULT_OK on confirm. The title and
 * row labels come from the "title" and "item_array" extras, and absent extras leave the layout's
 * own text. Cancel and Back return RESULT_CANCELED with no data.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;

public class ListSelectDialog extends Activity {

	private TextView mTxtList1;
	private TextView mTxtList2;
	private TextView mTxtList3;
	private TextView mTxtList4;
	private TextView mTxtList5;
	
	private CheckBox mChk1;
	private CheckBox mChk2;
	private CheckBox mChk3;
	private CheckBox mChk4;
	private CheckBox mChk5;
	
	/**
	 * Zero-based index of the checked row; row taps set it to 0 through 4.
	 */
	private int mSelectItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.list_select_dialog);
		
		findViewById(R.id.btn_popup_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		
		mTxtList1 = (TextView)findViewById(R.id.txt_popup_list1);
		mChk1 = (CheckBox)findViewById(R.id.check_popup_1);
		mTxtList2 = (TextView)findViewById(R.id.txt_popup_list2);
		mChk2 = (CheckBox)findViewById(R.id.check_popup_2);
		mTxtList3 = (TextView)findViewById(R.id.txt_popup_list3);
		mChk3 = (CheckBox)findViewById(R.id.check_popup_3);
		mTxtList4 = (TextView)findViewById(R.id.txt_popup_list4);
		mChk4 = (CheckBox)findViewById(R.id.check_popup_4);
		mTxtList5 = (TextView)findViewById(R.id.txt_popup_list5);
		mChk5 = (CheckBox)findViewById(R.id.check_popup_5);
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		
		String title = getIntent().getStringExtra("title");
		
		if(title != null) {
			txtTitle.setText(title);
		}
		
		// When present, item_array must hold at least five strings, since indexes 0–4 are read
		// unchecked; any entries past the fifth are ignored.
		String[] itemArray = getIntent().getStringArrayExtra("item_array");
		
		if(itemArray != null) {
			mTxtList1.setText(itemArray[0]);
			mTxtList2.setText(itemArray[1]);
			mTxtList3.setText(itemArray[2]);
			mTxtList4.setText(itemArray[3]);
			mTxtList5.setText(itemArray[4]);
		}
		
		// Taps on the row containers drive the selection; the result is sent only when a button is
		// pressed.
		findViewById(R.id.rel_popup_1).setOnClickListener(mClickListener);
		findViewById(R.id.rel_popup_2).setOnClickListener(mClickListener);
		findViewById(R.id.rel_popup_3).setOnClickListener(mClickListener);
		findViewById(R.id.rel_popup_4).setOnClickListener(mClickListener);
		findViewById(R.id.rel_popup_5).setOnClickListener(mClickListener);
		
		// With no extra given, the first row is preselected; a re-created dialog keeps the row last tapped.
		mSelectItem = savedInstanceState != null ? savedInstanceState.getInt("select_item")
				: getIntent().getIntExtra("select_item", 0);
		
		// A value outside 0..4 matches no branch in initSelect, so no box is changed, and
		// mSelectItem keeps that value until a row is tapped.
		initSelect(mSelectItem);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key as the intent extra; onCreate reads this saved value first, so a
		// re-created dialog shows the last tapped row.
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
				mChk3.setChecked(false);
				mChk4.setChecked(false);
				mChk5.setChecked(false);
				
				mSelectItem = 0;
				
			} else if(v.getId() == R.id.rel_popup_2) {
			
				mChk1.setChecked(false);
				mChk2.setChecked(true);
				mChk3.setChecked(false);
				mChk4.setChecked(false);
				mChk5.setChecked(false);
				
				mSelectItem = 1;
				
			} else if(v.getId() == R.id.rel_popup_3) {
				
				mChk1.setChecked(false);
				mChk2.setChecked(false);
				mChk3.setChecked(true);
				mChk4.setChecked(false);
				mChk5.setChecked(false);
				
				mSelectItem = 2;
				
			} else if(v.getId() == R.id.rel_popup_4) {
				
				mChk1.setChecked(false);
				mChk2.setChecked(false);
				mChk3.setChecked(false);
				mChk4.setChecked(true);
				mChk5.setChecked(false);
				
				mSelectItem = 3;
				
			} else if(v.getId() == R.id.rel_popup_5) {
				
				mChk1.setChecked(false);
				mChk2.setChecked(false);
				mChk3.setChecked(false);
				mChk4.setChecked(false);
				mChk5.setChecked(true);
				
				mSelectItem = 4;
				
			} else if(v.getId() == R.id.btn_popup_cancel) {
			
				setResult(RESULT_CANCELED);
				
				finish();
				
			} else if(v.getId() == R.id.btn_popup_confirm) {
				
				Intent data = new Intent();
				// Sends the current index even if the user never tapped a row, so the caller gets
				// back the starting value.
				data.putExtra("dialog_select", mSelectItem);
				
				setResult(RESULT_OK, data);
				
				finish();
				
			}
			
		}
	};
	
	/**
	 * Checks the box for the row held in mSelectItem and clears the other four.
	 */
	private void initSelect(int position) {
		
		if(mSelectItem == 0) {
			
			mChk1.setChecked(true);
			mChk2.setChecked(false);
			mChk3.setChecked(false);
			mChk4.setChecked(false);
			mChk5.setChecked(false);
			
		} else if(mSelectItem == 1) {
			
			mChk1.setChecked(false);
			mChk2.setChecked(true);
			mChk3.setChecked(false);
			mChk4.setChecked(false);
			mChk5.setChecked(false);
			
		} else if(mSelectItem == 2) {
			
			mChk1.setChecked(false);
			mChk2.setChecked(false);
			mChk3.setChecked(true);
			mChk4.setChecked(false);
			mChk5.setChecked(false);
			
		} else if(mSelectItem == 3) {
			
			mChk1.setChecked(false);
			mChk2.setChecked(false);
			mChk3.setChecked(false);
			mChk4.setChecked(true);
			mChk5.setChecked(false);
			
		} else if(mSelectItem == 4) {
			
			mChk1.setChecked(false);
			mChk2.setChecked(false);
			mChk3.setChecked(false);
			mChk4.setChecked(false);
			mChk5.setChecked(true);
			
		}
		
	}
	
}
