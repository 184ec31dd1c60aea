/*
 * Backs the sliding menu list of SlidingMenuItem objects. setCurrentSelection marks one item as
 * selected and then redraws the rows.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderSlidingList;
import com.prilarix.calrevio.model.SlidingMenuItem;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class SlidingListAdapter extends BaseAdapter {
	

	public SlidingListAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
	}
	
	public void setCurrentSelection(int position){
		// Only the item at position is selected and every other item is cleared. Example: with 3
		// items and position 1, the flags become false, true, false. An out-of-range position
		// clears all of them.
		for(int i=0;i<mAllData.size();i++){
			if(i==position){
				((SlidingMenuItem)mAllData.get(i)).isSelected=true;
			}else{
				((SlidingMenuItem)mAllData.get(i)).isSelected=false;	
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View rowView = convertView;
		ViewHolderSlidingList holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_sliding_menu, parent, false);
			holder = new ViewHolderSlidingList(rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderSlidingList) rowView.getTag();
		}
		SlidingMenuItem data = (SlidingMenuItem) mAllData.get(position);
		holder.updateView(data);
		return rowView;
	}
}
