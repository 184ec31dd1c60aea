/*
 * Renders friend rows from AddressContact items and listens on the UPDATE_FB_CONTACTS category.
 * Each matching event carries a row position and a User. The user is attached to that contact and
 * the list is redrawn so the row's holder shows the new state.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderFriends;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter implements EventObserver{

	/**
	 * Shadows the base context field and is passed to each new holder.
	 */
	private Context mContext;

	public FriendsAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
		this.mContext = mContext;
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_FB_CONTACTS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderFriends holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_friends, parent, false);
			// Holders are created only for freshly inflated rows; recycled rows reuse the one kept
			// in their tag.
			holder = new ViewHolderFriends(mContext, rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderFriends) rowView.getTag();
		}
		AddressContact data = (AddressContact) mAllData.get(position);
		holder.updateView(data,position);
		return rowView;
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,Bundle data) {
		if (tabType == ListinerCategory.UPDATE_FB_CONTACTS && event == ChangeEvents.UPDATE_FB_CONTACTS && data!=null) {
			int pos = data.getInt(AppParams.POSITION.getKey());
			User temp = (User) data.getSerializable(AppParams.USER.getKey());	
			// The size test guards against positions past the end. For example, position 5 in a
			// 5-item list leaves the data unchanged.
			if(mAllData!=null && mAllData.size()>0 && pos < mAllData.size())
				((AddressContact)mAllData.get(pos)).setUser(temp);
			notifyDataSetChanged();
		}
	}
}
