/*
 * Shows suggested users as list rows and keeps them in step with follow changes made elsewhere.
 * getView inflates row_contacts_folllow only when no recycled row is offered, caches a
 * ViewHolderSuggestedUser in the row's tag, and binds the User at that position. Building the
 * adapter subscribes it to UPDATE_FOLLOW. broadCastEvent then swaps in the updated User from the
 * event bundle and redraws the list.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderSuggestedUser;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class SuggestedUserAdapter extends BaseAdapter implements EventObserver {

    /**
     * Kept so that each new row holder gets the same context.
     */
    private Context mContext;

    public SuggestedUserAdapter(Context context,
                                ArrayList<Object> mDataList) {
        super(context, 0, mDataList);
        this.mContext = context;

        // The subscription starts at construction, so events can arrive before any row has been
        // drawn.
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_FOLLOW);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderSuggestedUser holder = null;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_contacts_folllow,
                    parent, false);
            holder = new ViewHolderSuggestedUser(mContext, rowView, aQuery);
            rowView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so no view
            // lookup is repeated.
            holder = (ViewHolderSuggestedUser) rowView.getTag();
        }
        // Every item in the list must be a User; any other type fails this cast.
        User data = (User) mAllData.get(position);
        holder.updateView(data, position);
        return rowView;
    }

    @Override
    public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
                               Bundle data) {
        // Both the category and the event must match; any other pairing is ignored without a
        // redraw.
        if (tabType == ListinerCategory.UPDATE_FOLLOW
                && event == ChangeEvents.UPDATE_FOLLOW) {
            if (data != null) {
                // A bundle without a position yields 0 from getInt, so the first row is the one
                // checked against the user's id.
                int pos = data.getInt(AppParams.POSITION.getKey());
                User temp = (User) data
                        .getSerializable(AppParams.USER.getKey());
                // Only positions below the size that hold the same user are written, so another
                // list of suggested users keeps its rows; a negative position is not checked here.
                if (mAllData != null && mAllData.size() > 0
                        && pos < mAllData.size()
                        && ((User) mAllData.get(pos)).getId().equals(temp.getId())) {
                    mAllData.set(pos, temp);
                }
                // The list is redrawn even when no row was replaced.
                notifyDataSetChanged();
            }

        }
    }
}
