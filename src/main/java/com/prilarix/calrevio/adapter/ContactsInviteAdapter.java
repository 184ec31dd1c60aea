/*
 * Lists address-book contacts as invite rows. The adapter subscribes to the contact-invite event
 * category when it is built. An event names a row position and an invited flag; the flag is stored
 * on that contact before the list redraws, so the row's invite state follows changes made
 * elsewhere.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderContactsInvite;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class ContactsInviteAdapter extends BaseAdapter implements EventObserver{

	/**
	 * Hides the base class's context field; holders are built with this copy.
	 */
	private Context mContext;

	public ContactsInviteAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
		this.mContext = mContext;
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_CONTACT_INVITE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderContactsInvite holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_contacts_invite, parent, false);
			holder = new ViewHolderContactsInvite(mContext,rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderContactsInvite) rowView.getTag();
		}
		AddressContact data = (AddressContact) mAllData.get(position);
		holder.updateView(data,position);
		return rowView;
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,Bundle data) {
		if (tabType == ListinerCategory.UPDATE_CONTACT_INVITE && event == ChangeEvents.UPDATE_CONTACT_INVITE && data!=null) {

			int pos = data.getInt(AppParams.POSITION.getKey());		
			// Bundle.getBoolean yields false when the key is missing, so an event without the flag
			// marks the contact as not invited.
			boolean invited = data.getBoolean(AppParams.INVITED.getKey());
			// Example: with 4 contacts, position 4 is skipped while position 3 is updated. The
			// redraw happens either way.
			if(mAllData!=null&& mAllData.size()>0 && pos < mAllData.size())
				((AddressContact)mAllData.get(pos)).setInvited(invited);
			
			notifyDataSetChanged();
		}
	}
}
