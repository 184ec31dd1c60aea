/*
 * Shows address-book contacts as follow rows, each bound by a holder that also receives the
 * context. A new adapter joins the contact-follow event category. When an event carries a position
 * and a user, that contact's user is replaced and the whole list is redrawn.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderContactsFollow;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class ContactsFollowAdapter extends BaseAdapter implements EventObserver{

	/**
	 * This private field hides the base class's mContext. Both hold the constructor's context, and
	 * this one is what each holder receives.
	 */
	private Context mContext;

	public ContactsFollowAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
		this.mContext = mContext;
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_CONTACT_FOLLOW);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderContactsFollow holder;
		if (rowView == null) {

			rowView = mInflater.inflate(R.layout.row_contacts_folllow, parent, false);
			holder = new ViewHolderContactsFollow(mContext, rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderContactsFollow) rowView.getTag();
		}
		AddressContact data = (AddressContact) mAllData.get(position);
		holder.updateView(data,position);
		return rowView;
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,Bundle data) {
		// Acts only when the category and event both match and a bundle exists. The bounds test
		// skips the write for a position at or past the end, but notifyDataSetChanged still runs.
		if (tabType == ListinerCategory.UPDATE_CONTACT_FOLLOW && event == ChangeEvents.UPDATE_CONTACT_FOLLOW && data!=null) {

			int pos = data.getInt(AppParams.POSITION.getKey());
			User temp = (User) data.getSerializable(AppParams.USER.getKey());	
			if(mAllData!=null && mAllData.size()>0 && pos < mAllData.size())
				((AddressContact)mAllData.get(pos)).setUser(temp);

			notifyDataSetChanged();
		}
	}
}
