/*
 * Asks the user for one line of text and hands it back to the caller as an activity result. The
 * caller can pick the keyboard type through the "input_type" extra. Confirm returns RESULT_OK with
 * the text under "Input_Dialog_Text". Cancel and back return RESULT_CANCELED with no data.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.fenvalix.bsdrive.common.R;

/**
 * 텍스트를 입력받는 다이얼로그
 */
public class TextInputDialog extends Activity {
	private EditText mEditNumber;		// 입력받는 EditText
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The top back button finishes without calling setResult, so the caller gets the
			// default RESULT_CANCELED and no data.
			if (v.getId() == R.id.btn_top_back) {
				finish();
			} else if (v.getId() == R.id.btn_popup_confirm) {
				//OK를 선택한경우
				Intent data = new Intent();
				// The text is returned as typed, with no trimming; an empty field gives an empty
				// string.
				data.putExtra("Input_Dialog_Text", mEditNumber.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			} else if (v.getId() == R.id.btn_popup_cancel) {
				//CANCEL을 선택한경우 응답처리 설정..
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.text_input_dialog);
		
		// Any InputType flag combination is accepted; without the extra the field takes plain
		// text.
		int input_type = getIntent().getIntExtra("input_type", InputType.TYPE_CLASS_TEXT);
		
		//edit number
		mEditNumber = (EditText)findViewById(R.id.edit_text_number);
		mEditNumber.setInputType(input_type);
		
		//확인, 취소 버튼 설정
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		findViewById(R.id.btn_popup_cancel).setOnClickListener(mClickListener);
	}

	/**
	 * Back press gives the same cancelled result as the cancel button.
	 */
	@Override
	public void onBackPressed() {
		//to finish this activity
		setResult(RESULT_CANCELED);
		finish();
	}
}
