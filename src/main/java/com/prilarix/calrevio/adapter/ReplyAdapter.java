/*
 * Shows one comment per row, passing each holder the shared user list together with the comment.
 * The adapter has no event subscription.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderReply;
import com.prilarix.calrevio.model.Comments;
import com.prilarix.calrevio.model.User;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This reference is stored as passed in and handed to every holder on each bind, so changes to
	 * the list show on the next redraw.
	 */
	private ArrayList<User> users;

	public ReplyAdapter(Context mContext, ArrayList<Object> mDataList, ArrayList<User> users) {
		super(mContext, 0, mDataList);
		this.users=users;
		this.mContext = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderReply holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_reply, parent, false);
			holder = new ViewHolderReply(mContext, rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderReply) rowView.getTag();
		}
		Comments data = (Comments) mAllData.get(position);
		holder.updateView(users,data);
		return rowView;
	}
}
