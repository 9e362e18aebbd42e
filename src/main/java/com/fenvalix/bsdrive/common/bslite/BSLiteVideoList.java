/*
 * Lists recorded videos of one kind, ordinary or event, read from the app database, and lets the
 * user play, lock, select and delete them. onCreate reads the kind from the "video_Type" extra,
 * and init builds the adapter over mItems. The adapter's lock click and select checkbox write back
 * into the same mItems objects, using the position stored in each view's tag. Deletion goes
 * through a NotiDialog confirmation; its OK result triggers deleteItem, which removes selected
 * unlocked files and their rows and then reloads mItems from the database.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.adapter.BSLiteFileListAdapter;
import com.fenvalix.bsdrive.common.db.BSDriveDBHelper;
import com.fenvalix.bsdrive.common.db.BSLiteVideoData;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;

import java.io.File;
import java.util.ArrayList;

public class BSLiteVideoList extends Activity{
	private ListView			mFileListView;
	private BSLiteFileListAdapter		mListAdapter;
	private ArrayList<BSLiteVideoData> mItems;
	private TextView			mTitle;
	private Button				mBtnSelectAll;
	private int					REQ_DELETE_LIST_DLG = 1024 * 4 + 1;
	/**
	 * 0 shows ordinary recordings; any other value is passed to the database as is and titled as
	 * events.
	 */
	private int					mListType;
	/**
	 * Tracks whether the select-all button currently means "unselect all"; it is reset to false
	 * after each confirmed delete.
	 */
	private boolean				bSelectMode = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_video_list);
		
		mListType = getIntent().getIntExtra("video_Type", 0);
		
		mTitle = (TextView) findViewById(R.id.txt_title);
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		findViewById(R.id.btn_top_dele).setOnClickListener(mClickListener);
		
		mBtnSelectAll = (Button)findViewById(R.id.btn_top_dele_all);
		mBtnSelectAll.setOnClickListener(mClickListener);
		mFileListView = (ListView) findViewById(R.id.file_listview);

		init(mListType);
	}

	private void init(int listType) {
		if (listType == 0) {
			mTitle.setText(getString(R.string.ordinary_movie));
		} else {
			mTitle.setText(getString(R.string.event));
		}
		// The list type picks both the title and which rows the database returns, so the view
		// shows only one kind at a time.
		mItems = BSDriveDBHelper.getInstance(getApplicationContext()).getVideoList(listType);
		
		mListAdapter = new BSLiteFileListAdapter(getApplicationContext(), R.layout.bsfile_list_low, mItems);
		mListAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( v.getId() == R.id.check_file_lock) {
					// The adapter stores the row position as the view tag, so the tag indexes
					// directly into mItems.
					int pos = (Integer)v.getTag();
					// Lock is stored as 0 or 1. The click flips it both in memory and in the
					// database row keyed by file name, so a locked file is later skipped by
					// deleteItem.
					if( mItems.get(pos).getIsLock() == 0 ) {
						mItems.get(pos).setIsLock(1);
						BSDriveDBHelper.getInstance(getApplicationContext()).updateLock(mItems.get(pos).getName(), 1);
						Toast.makeText(getApplicationContext(), getString(R.string.file_lock_expl), Toast.LENGTH_SHORT).show();
					} else {
						mItems.get(pos).setIsLock(0);
						BSDriveDBHelper.getInstance(getApplicationContext()).updateLock(mItems.get(pos).getName(), 0);
						Toast.makeText(getApplicationContext(), getString(R.string.file_unlock_expl), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		mListAdapter.setOnCheckChangeListener(mCheckChangeListener);
		mFileListView.setAdapter(mListAdapter);
		mFileListView.setOnItemClickListener(mItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BSLiteVideoData item = mItems.get(position);
			String filename = item.getName();
			// The file sits under the BSLite root and save folder, with the same name as its
			// database row.
			String mVideoPath = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT + "/" + filename;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(mVideoPath));
			intent.setDataAndType(uri, "video/*");

			startActivity(intent);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId() == R.id.check_file_select) {
				int pos = (Integer)buttonView.getTag();
				// Selection is kept only in the item objects and is not written to the database.
				mItems.get(pos).setSelect(isChecked);
			} else if( buttonView.getId() == R.id.check_file_lock) {
				@SuppressWarnings("unused")
				int pos = (Integer)buttonView.getTag();
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_top_back) {
				finish();
				
			} else if (v.getId() == R.id.btn_top_dele) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NotiDialog.class);
				intent.putExtra("dialog_title", getString(R.string.noti));
				intent.putExtra("dialog_data_string", getString(R.string.delete_noti));
				intent.putExtra("use_cancel", true);
				// The delete is not performed here; the confirmed result arrives in
				// onActivityResult.
				startActivityForResult(intent, REQ_DELETE_LIST_DLG);
			} else if( v.getId() == R.id.btn_top_dele_all ) {
				// Each press flips between selecting and clearing every item, and swaps the button
				// label to match.
				if( bSelectMode == false) {
					selectAllItem(true);
					mBtnSelectAll.setText(getString(R.string.unselect_all));
					bSelectMode = true;
				} else {
					selectAllItem(false);
					mBtnSelectAll.setText(getString(R.string.select_all));
					bSelectMode = false;
				}
			}
		}
	};
	
	private void deleteItem() {
		// Stays true unless a selected item is locked; in that case one toast explains that locked
		// files were kept.
		boolean bDeleteAll = true;
		for(int i = 0; i < mItems.size(); i++) {
			BSLiteVideoData data  = mItems.get(i);
			if(data.isSelect()) {
				if( data.getIsLock() == 0) {
					String filename = data.getName();
					String path = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT + "/" + filename;
					File file = new File(path);
					// The result of delete is not checked, so the database row is removed even if
					// the file was already gone.
					file.delete();
					BSDriveDBHelper.getInstance(getApplicationContext()).deleteVideo(filename);
				} else {
					bDeleteAll = false;
				}
			} 
		}
		if( bDeleteAll == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.lock_file_undelete), Toast.LENGTH_SHORT).show();
		}
		
		// Reloading from the database, rather than removing entries from mItems, drops the deleted
		// rows and hands the adapter the new list.
		mItems = BSDriveDBHelper.getInstance(getApplicationContext()).getVideoList(mListType);
		mListAdapter.setItem(mItems);
		mListAdapter.notifyDataSetChanged();
	}
	
	@SuppressWarnings("unused")
	private void deleteAllItem() {
		boolean bDeleteAll = true;
		for(int i = 0; i < mItems.size(); i++) {
			BSLiteVideoData data = mItems.get(i);
			if( data.getIsLock() == 0) {
				String filename = data.getName();
				String path = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT + "/" + filename;
				File file = new File(path);
				file.delete();
				BSDriveDBHelper.getInstance(getApplicationContext()).deleteVideo(filename);
			} else {
				bDeleteAll = false;
			}
		}
		if( bDeleteAll == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.lock_file_undelete), Toast.LENGTH_SHORT).show();
		}
		
		mItems = BSDriveDBHelper.getInstance(getApplicationContext()).getVideoList(mListType);
		mListAdapter.setItem(mItems);
		mListAdapter.notifyDataSetChanged();
	}
	
	private void selectAllItem(boolean select) {
		
		for(int i = 0; i < mItems.size(); i++) {	
			mItems.get(i).setSelect(select);
		}
		// The adapter gets the same list back, and notifyDataSetChanged redraws the checkboxes
		// from the updated flags.
		mListAdapter.setItem(mItems);
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_DELETE_LIST_DLG ) {
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result deletes; cancelling the dialog leaves the selection as it was.
				deleteItem();
				mBtnSelectAll.setText(getString(R.string.select_all));
				bSelectMode = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
