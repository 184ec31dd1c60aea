/*
 * Shared base for the list adapters. It holds the backing list, a layout inflater and an AQuery
 * helper built from the context. It answers count and item lookups from its own list field instead
 * of ArrayAdapter's storage. Subclasses supply getView and read mAllData, mInflater and aQuery
 * directly.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;

public abstract class BaseAdapter extends ArrayAdapter<Object>
{
	private final String TAG =getClass().getName();

	protected Context mContext = null;
	protected ArrayList<Object> mAllData = null;

	protected LayoutInflater mInflater = null;

	protected Handler mScreenHandler = null;

	protected AQuery aQuery = null;

	BaseAdapter(Context context,int resource,ArrayList<Object> objects)
	{
		// The resource argument is not forwarded; 0 is passed, and subclasses inflate their rows
		// in getView.
		super(context, 0, objects);

		initData(context, objects);   			
	}


	void initData(Context mContext,ArrayList<Object> mDataList)
	{   		
		this.mContext = mContext;
		this.mAllData = mDataList;
		// With a null context, mInflater and aQuery stay null, and a subclass getView that
		// inflates would then fail.
		if(mContext != null){
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			aQuery = new AQuery(mContext);
		}
	}
	
	
	public Context getContext() {
		return mContext;
	}


	public void setContext(Context mContext) {
		this.mContext = mContext;
	}


	public ArrayList<Object> getData() {
		return mAllData;
	}

	public void setData(ArrayList<Object> mDataList) {
		this.mAllData = mDataList;
	}



	public LayoutInflater getInflater() {
		return mInflater;
	}



	public void setInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}



	public String getTAG() {
		return TAG;
	}

	public void appendData(ArrayList<Object> mDataList)
	{
		// Null or empty input changes nothing but still triggers a redraw. Otherwise the items go
		// to the end of the current list, or become the list when none exists. Example: 3 items
		// plus 2 gives a count of 5.
		if(mDataList==null || mDataList.isEmpty()){
		}else{
			if (mAllData == null)
			{
				mAllData = mDataList;
			}
			else{
				mAllData.addAll(mDataList);
			}
		}
		notifyDataSetChanged();
	}

	public Handler getScreenHandler() {
		return mScreenHandler;
	}

	public void setScreenHandler(Handler mScreenHandler) {
		this.mScreenHandler = mScreenHandler;
	}

	public void setHanlder(Handler mScreenHandler)
	{   		
		setScreenHandler(mScreenHandler);   			
	}

	public void loadImage(ImageView imageView,String imageURL){
	}


	/**
	 * A null list reports 0 rows, so the view shows nothing instead of failing.
	 */
	public int getCount() {
		return mAllData != null ? mAllData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mAllData != null ? mAllData.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}


}
