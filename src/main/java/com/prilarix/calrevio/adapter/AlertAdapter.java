/*
 * Renders each alert in the shared list as a row and keeps the rows current through the event bus.
 * The constructor subscribes the adapter to the alert-update category. getView binds a row through
 * a holder, and broadCastEvent swaps the user on one alert before the list is redrawn.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.holder.ViewHolderAlerts;
import com.prilarix.calrevio.model.ALerts;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter implements EventObserver {

	public AlertAdapter(Context mContext,ArrayList<Object> mDataList){
		super(mContext, 0, mDataList);
		// Registration happens during construction, so events can reach this adapter as soon as it
		// exists.
		EventsListeners.getInstance().registerListeners(this,ListinerCategory.UPDATE_ALERTS);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderAlerts holder;
		// A null convertView means no recycled row is available. The holder is stored in the
		// view's tag so that recycled rows skip the view lookups.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_alerts, parent, false);
			holder = new ViewHolderAlerts(rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderAlerts) rowView.getTag();
		}
		ALerts data = (ALerts) mAllData.get(position);
		holder.updateView(data,position);
		return rowView;
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,Bundle data) {
		// Both the category and the event must match, and null bundles are ignored. Bundle.getInt
		// returns 0 when the position key is absent, so such an event targets row 0.
		if (tabType == ListinerCategory.UPDATE_ALERTS && event == ChangeEvents.UPDATE_ALERTS && data!=null) {
			int pos = data.getInt(AppParams.POSITION.getKey());
			User temp = (User) data.getSerializable(AppParams.USER.getKey());
			if(mAllData!=null && mAllData.size()>0 && pos < mAllData.size())
				((ALerts)mAllData.get(pos)).setUser(temp);
			notifyDataSetChanged();
		}
	}
}
