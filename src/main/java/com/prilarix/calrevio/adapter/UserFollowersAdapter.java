/*
 * Lists follower rows whose items are UserFollowing wrappers. Each wrapper's User is drawn in
 * row_contacts_folllow through a ViewHolderUserFollowers cached in the row's tag. The constructor
 * subscribes the adapter to UPDATE_FOLLOWERS. When broadCastEvent gets that event with a bundle,
 * it puts the bundle's User into the wrapper at the given position and redraws.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderUserFollowers;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.model.UserFollowing;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class UserFollowersAdapter extends BaseAdapter implements EventObserver {

    private Context mContext;

    public UserFollowersAdapter(Context context,
                                ArrayList<Object> mDataList) {
        super(context, 0, mDataList);
        this.mContext = context;

        // Events in this category are delivered to broadCastEvent below.
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_FOLLOWERS);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderUserFollowers holder = null;
        // Inflation and holder creation happen only for a fresh row; a recycled row gives back its
        // holder from the tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_contacts_folllow,
                    parent, false);
            holder = new ViewHolderUserFollowers(mContext, rowView, aQuery);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderUserFollowers) rowView.getTag();
        }
        // Only the wrapped User reaches the holder, so each item must be a UserFollowing.
        User data = ((UserFollowing) mAllData.get(position)).getUser();
        holder.updateView(data, position);
        return rowView;
    }

    @Override
    public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
                               Bundle data) {
        if (tabType == ListinerCategory.UPDATE_FOLLOWERS
                && event == ChangeEvents.UPDATE_FOLLOWERS) {
            if (data != null) {
                // A missing position key gives 0 from getInt, so the first wrapper would take the
                // user.
                int pos = data.getInt(AppParams.POSITION.getKey());
                User temp = (User) data
                        .getSerializable(AppParams.USER.getKey());
                // Unlike the suggested-user list, no id is compared. With 5 items, position 3 gets
                // the new user and position 5 is skipped.
                if (mAllData != null && mAllData.size() > 0
                        && pos < mAllData.size()) {
                    UserFollowing user = (UserFollowing) mAllData.get(pos);
                    // The wrapper is changed in place, so setting it back at the same index only
                    // restores the reference already there.
                    user.setUser(temp);
                    mAllData.set(pos, user);
                }
                // The list is redrawn whether or not a row changed.
                notifyDataSetChanged();
            }
        }
    }
}
