/*
 * Binds a list of BSLiteVideoData rows to inflated row views, each showing the name with its size
 * in megabytes, a selection check box and a lock check box. Callers set both listeners before the
 * list first draws, because getView attaches them only when it inflates a new row. The position
 * stored as each box's tag lets one shared listener tell which row changed.
 */
package com.fenvalix.bsdrive.common.bslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.db.BSLiteVideoData;

import java.util.ArrayList;

public class BSLiteFileListAdapter extends BaseAdapter {
  private Context mContext;
  private int mResourceId;
  private ArrayList<BSLiteVideoData > mItems;
  private View.OnClickListener mOnClickListener;
  private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;

  public BSLiteFileListAdapter(Context aContext, int aResourceId, 
    ArrayList<BSLiteVideoData> aItems ) {
    mContext = aContext;
    mResourceId = aResourceId;
    mItems = aItems;
  }

  /**
   * Only swaps the list reference, so the list view redraws only once notifyDataSetChanged is
   * called.
   */
  public void setItem(ArrayList<BSLiteVideoData> aItem) {
    mItems = aItem;
  }
  
  public void setOnClickListener(View.OnClickListener aListener){
    mOnClickListener = aListener;
  }
  
  public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener aListener){
    mOnCheckChangeListener = aListener;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the list shows no rows instead of failing.
    return mItems != null ? mItems.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mItems != null ? mItems.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }
  
  
  /**
   * Keeps a row's child views in the row's tag, so a recycled row skips findViewById.
   */
  class ViewHolder{
    CheckBox ic_check;
    TextView tv_name;
    Button ib_share;
    CheckBox ic_lock;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    final ViewHolder holder;
    // Listeners are attached only here, so a row inflated before a setter call keeps whatever
    // listener was set when it was inflated.
    if (v == null) {
      LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(mResourceId, parent, false);
      
      holder = new ViewHolder();
      holder.ic_check = (CheckBox)v.findViewById(R.id.check_file_select);
      holder.ic_check.setOnCheckedChangeListener(mOnCheckChangeListener);
      holder.tv_name = (TextView) v.findViewById(R.id.file_list_name);
      holder.ic_lock = (CheckBox) v.findViewById(R.id.check_file_lock);
      holder.ic_lock.setOnCheckedChangeListener(mOnCheckChangeListener);
      holder.ic_lock.setOnClickListener(mOnClickListener);
      v.setTag(holder);
    } else {
       holder = (ViewHolder)v.getTag(); 
    }

    if (mItems != null && position < mItems.size()) {
      BSLiteVideoData info = mItems.get(position);
      // Converts bytes to megabytes: 5,242,880 bytes gives 5.00, shown as "name / 5.00 MB".
      float size = info.getSize() / (1024f * 1024f);
      String listName = info.getName() + String.format(" / %.2f MB", size);
      holder.tv_name.setText(listName);
      
      // The tag is set before setChecked because setChecked on a recycled row fires the listener,
      // and the listener must read this row's position, not the old one.
      holder.ic_check.setTag(position);
      holder.ic_check.setChecked(info.isSelect());
      holder.ic_lock.setTag(position);
      if(info.getIsLock() == 1)
        holder.ic_lock.setChecked(true);
      else
        holder.ic_lock.setChecked(false);
    }

    return v;
  }

}
