/*
 * Lists UserFollowing wrappers as rows, drawing each one's User in row_contacts_folllow via a
 * ViewHolderUserFollowing kept in the row's tag. Building the adapter subscribes it to
 * UPDATE_FOLLOWING. broadCastEvent then replaces the wrapped User at the bundle's position and
 * redraws every row. Items must stay UserFollowing objects for both getView and the event path.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderUserFollowing;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.model.UserFollowing;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class UserFollowingAdapter extends BaseAdapter implements EventObserver {

    private Context mContext;

    public UserFollowingAdapter(Context context,
                                ArrayList<Object> mDataList) {
        super(context, 0, mDataList);
        this.mContext = context;

        // This subscription routes UPDATE_FOLLOWING events to broadCastEvent.
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_FOLLOWING);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderUserFollowing holder = null;
        // A row is inflated and given a holder only when none is recycled; reused rows take their
        // holder from the tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_contacts_folllow,
                    parent, false);
            holder = new ViewHolderUserFollowing(mContext, rowView, aQuery);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderUserFollowing) rowView.getTag();
        }
        // The holder sees only the wrapped User, not the UserFollowing around it.
        User data = ((UserFollowing) mAllData.get(position)).getUser();
        holder.updateView(data, position);

        return rowView;
    }

    @Override
    public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
                               Bundle data) {
        if (tabType == ListinerCategory.UPDATE_FOLLOWING
                && event == ChangeEvents.UPDATE_FOLLOWING) {
            if (data != null) {
                // With no position key, getInt returns 0, and with no id check the first wrapper
                // would take the user.
                int pos = data.getInt(AppParams.POSITION.getKey());
                User temp = (User) data
                        .getSerializable(AppParams.USER.getKey());
                // Positions at or past the size are dropped. With 2 items, position 2 changes
                // nothing, yet the list is still redrawn.
                if (mAllData != null && mAllData.size() > 0
                        && pos < mAllData.size()) {
                    UserFollowing user = (UserFollowing) mAllData.get(pos);
                    // The existing wrapper is mutated, so any other holder of that object sees the
                    // new User too.
                    user.setUser(temp);
                    mAllData.set(pos, user);
                }
                notifyDataSetChanged();
            }
        }
    }
}
