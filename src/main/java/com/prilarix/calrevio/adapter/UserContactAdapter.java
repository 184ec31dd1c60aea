/*
 * Shows UserContact items as row_contact rows, reusing recycled rows through a
 * ViewHolderUserContacts kept in each row's tag. The showUserProfile flag is handed to each holder
 * as it is created. Unlike the follow adapters, this one subscribes to no events, so rows change
 * only when the base adapter's data does.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderUserContacts;
import com.prilarix.calrevio.model.UserContact;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class UserContactAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays true unless the three-argument constructor sets it.
     */
    private boolean showUserProfile=true;

    public UserContactAdapter(Context context,
                              ArrayList<Object> mDataList) {
        super(context, 0, mDataList);
        this.mContext = context;
    }

    public UserContactAdapter(Context context,
            ArrayList<Object> mDataList, boolean showUserProfile) {
    super(context, 0, mDataList);
    this.mContext = context;
    this.showUserProfile=showUserProfile;
}

    /**
     * Only passes through to the base class's list.
     */
    @Override
    public ArrayList<Object> getData() {
        return super.getData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderUserContacts holder = null;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_contact,
                    parent, false);
            // The flag is read only when a holder is built, so recycled rows keep the holder they
            // were made with.
            holder = new ViewHolderUserContacts(mContext, rowView, aQuery,showUserProfile);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderUserContacts) rowView.getTag();
        }
        // Each item must be a UserContact, or this cast fails.
        UserContact data = (UserContact) mAllData.get(position);
        holder.updateView(data, position);
        return rowView;
    }




}
