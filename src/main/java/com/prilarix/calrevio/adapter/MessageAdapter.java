/*
 * Displays message rows without subscribing to any event, so rows change only when the list data
 * is replaced or appended and a redraw follows.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderMessages;
import com.prilarix.calrevio.model.Messages;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{

	private Context mContext;

	public MessageAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
		this.mContext = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderMessages holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_messages, parent, false);
			holder = new ViewHolderMessages(mContext, rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderMessages) rowView.getTag();
		}
		
		Messages data = (Messages) mAllData.get(position);
		// Unlike the other holders, this one is given only the message, not its position.
		holder.updateView(data);
		return rowView;
	}
}
