/*
 * Binds a list of BS200FileData to recycled rows held in a ViewHolder tag. Each row shows a
 * checkbox, the name, the size in MB and a record-type label. An icon shows whether the file
 * already exists under the local save path for its type. The checkbox listener must be set before
 * rows are first inflated, because it is attached only then. Each checkbox is tagged with its
 * position so that shared listener can tell which item changed.
 */
package com.fenvalix.bsdrive.common.bsbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.data.BS200FileData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

import java.io.File;
import java.util.ArrayList;

public class BSBoxFileListAdapter extends BaseAdapter {
	private Context mContext;
	private int mResourceId; 
	private ArrayList<BS200FileData> mItems;
	
	private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
	private View.OnClickListener mOnClickListener;
	
	public BSBoxFileListAdapter(Context context, int resourceId, ArrayList<BS200FileData> items){		
		this.mContext = context;		
		this.mResourceId = resourceId;		
		this.mItems = items;		
	}
	
	/**
	 * Only swaps the list reference; the caller must refresh the list view itself.
	 */
	public void setItem(ArrayList<BS200FileData> item){
		this.mItems = item;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		this.mOnClickListener = listener;
	}
	
	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener){
		this.mOnCheckChangeListener = listener;
	}

	@Override
	public int getCount() {		
		// A null list counts as empty, so no rows are requested.
		return mItems != null ? mItems.size() : 0;		
	}

	@Override
	public Object getItem(int position) {				
		return mItems != null ? mItems.get(position) : null;		
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View	getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResourceId, parent, false);
			
			holder = new ViewHolder();
			
			holder.ic_check = (CheckBox)v.findViewById(R.id.check_file_select);
			// Attached only when a row is inflated; recycled rows keep the listener set at their
			// inflation.
			holder.ic_check.setOnCheckedChangeListener(mOnCheckChangeListener);
			holder.tv_name = (TextView)v.findViewById(R.id.file_list_name);
			holder.tv_size = (TextView)v.findViewById(R.id.file_list_size);
			holder.tv_type = (TextView)v.findViewById(R.id.file_list_type);
			holder.iv_down = (ImageView)v.findViewById(R.id.file_img_down);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		// Out-of-range positions skip binding, leaving a recycled row's old contents.
		if((mItems != null) && (position < mItems.size())){
			BS200FileData info = mItems.get(position);
			// Bytes are divided by 1048576, so 5242880 bytes shows as 5.00MB; the default locale
			// sets the decimal separator.
			float size = (float)info.getSize()/(1024*1024);
			String strSize = String.format("%.2fMB", size);
			// An unknown type keeps this always-record label.
			String type = mContext.getString(R.string.allways_record);
			
			if(info.getType() == BSConfig.BBOX_FILE_TYPE_ALWAYS){
				type = mContext.getString(R.string.allways_record);
			}else if(info.getType() == BSConfig.BBOX_FILE_TYPE_EVENT){
				type = mContext.getString(R.string.event_record);
				
			}else if(info.getType() == BSConfig.BBOX_FILE_TYPE_PARK){
				type = mContext.getString(R.string.park_record);
			}
			
			// The tag is set before setChecked, so a listener fired by setChecked reads this row's
			// position, not the one from the row's previous use.
			holder.ic_check.setTag(position);
			holder.ic_check.setChecked(info.isSelect());			
			holder.tv_name.setText(info.getName());
			holder.tv_size.setText(strSize);
			holder.tv_type.setText(type);
			
			// Mark files that are already downloaded locally
			String saveFile = BSUtil.getBS200SavePath(info.getType())+info.getName();
			File tfile = new File(saveFile);
			if(tfile.exists()){
				holder.iv_down.setImageResource(R.drawable.icon_down_on);	
			}else{
				holder.iv_down.setImageResource(R.drawable.icon_down_off);	
			}
		}

		return v;
	}
	
	class ViewHolder {	
		public CheckBox ic_check;
		public TextView tv_name;
		public TextView tv_size;
		public TextView tv_type;
		public ImageView iv_down;
	}
}
