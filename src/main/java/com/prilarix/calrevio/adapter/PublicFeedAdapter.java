/*
 * Builds the public feed rows. Each message gets a main thumbnail loaded through AQuery, an
 * optional second thumbnail taken from its first response, and a rounded user avatar. Image
 * callbacks reach the row's holder through the tag set on each thumbnail view, then show or hide
 * the overlay and progress indicators. The adapter subscribes to two event categories: one
 * replaces a message at a position, the other removes a message, and the list redraws after
 * either.
 */
package com.prilarix.calrevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.prilarix.calrevio.holder.ViewHolderPublicFeed;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

import java.io.File;
import java.util.ArrayList;

public class PublicFeedAdapter extends BaseAdapter implements EventObserver {
	public ImageOptions options = new ImageOptions();
	/**
	 * aQuery hides the base field and comes from UtilityImage; holders receive this instance. aq
	 * is reassigned on every getView call and is also read inside the first image callback.
	 */
	public AQuery aq, aQuery;

	private Context mContext;

	public PublicFeedAdapter(Context mContext, ArrayList<Object> mDataList) {
		super(mContext, 0, mDataList);
		this.mContext = mContext;
		aQuery = UtilityImage.getAqueryInstance(mContext);
		EventsListeners.getInstance().registerListeners(this,ListinerCategory.UPDATE_FEED);
		EventsListeners.getInstance().registerListeners(this,ListinerCategory.DELETE_FEED);
	}

	/**
	 * Restores the default visibility of the thumbnails and overlays and clears the second
	 * thumbnail's bitmap.
	 */
	public void resetView(final ViewHolderPublicFeed holder){
		holder.getmRlThumb2().setVisibility(View.VISIBLE);
		holder.getmIvThumb2().setVisibility(View.VISIBLE);
		
		holder.getmIvThumb1().setVisibility(View.VISIBLE);
		holder.getmIvImg().setVisibility(View.GONE);
		
		holder.getmIvImg2().setVisibility(View.GONE);
		holder.getmIvThumb2().setImageBitmap(null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolderPublicFeed holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_public_feed, parent, false);
			holder = new ViewHolderPublicFeed(mContext, rowView, aQuery);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderPublicFeed) rowView.getTag();
		}
		final Messages data = (Messages) mAllData.get(position);
		// Overlays start hidden on every bind, including recycled rows, and only the image
		// callbacks show them again.
		holder.getmIvImg().setVisibility(View.GONE);
		holder.getmIvImg2().setVisibility(View.GONE);
		
		// Each thumbnail is tagged with its holder because a callback receives only the ImageView;
		// the tag lets it reach the other views in the same row.
		holder.mIvThumb1.setTag(holder);
		holder.mIvThumb2.setTag(holder);
		
		// aq wraps the row view, which gives it the row's context.
		aq = new AQuery(rowView);		
        holder.getmIvThumb1().setVisibility(View.VISIBLE);
        
        // The visible progress view is registered as the listener of the invisible one, which
        // AQuery uses as the request's progress view.
        holder.getmCenterProgressVideoInvisible().setAqProgressListener(holder.getmCenterProgressVideo());
        AQuery query = aq.id(holder.getmIvThumb1())
        				 .progress(holder.getmCenterProgressVideoInvisible());

        String media_thumbnail_url = data.getMedia_thumbnail_url();        
        BitmapAjaxCallback bACB1 = new BitmapAjaxCallback() {
        	@Override
        	public void callback(String url, ImageView iv, Bitmap bm,
        			AjaxStatus status) {
        		// When the file cache holds the image, the image is decoded again from that file
        		// with UtilityImage.getOriginalPhoto and set on the view; the bm argument itself
        		// is not used here.
        		File file = aq.getCachedFile(url);
        		if(file!=null){
        			Bitmap bmp = UtilityImage.getOriginalPhoto(file.getPath());
                    iv.setImageBitmap(bmp);
        		}
        		if(iv.getTag()!=null){
        			ViewHolderPublicFeed vh = (ViewHolderPublicFeed) iv.getTag();
			        // Any media path without ".jpg" counts as non-photo: "clip.mp4" shows the
			        // overlay, while "pic.jpg" hides it.
			        if(!data.getMedia().contains(".jpg")){					 
						 vh.getmIvImg().setVisibility(View.VISIBLE);
					 }else{
						vh.getmIvImg().setVisibility(View.GONE);	
					 }
					vh.getmCenterProgressVideo().setVisibility(View.GONE);
					vh.getmCenterProgressVideoInvisible().setVisibility(View.GONE);
        		}
			}
		};
		// The arguments turn on the memory cache and the file cache, set no target width, and use
		// the placeholder drawable as the fallback.
		query.image(media_thumbnail_url, true, true, 0, R.drawable.user_place_holder, bACB1);
		bACB1.rotate(true);
		
	     // Only the first response is shown. A null or empty response list hides the whole second
	     // thumbnail area.
	     if(data.getResponses()!=null && data.getResponses().size()>0){
	    	 Messages firstResponse = (Messages) data.getResponses().get(0);	         
	         holder.getmRlThumb2().setVisibility(View.VISIBLE);
	         holder.getmIvThumb2().setVisibility(View.VISIBLE);
	         	         	         
	    	  aq = new AQuery(rowView);
	        holder.getmCenterProgressVideoInvisible2().setAqProgressListener(holder.getmCenterProgressVideo2());
	        AQuery query2 = aq.id(holder.getmIvThumb2())
	        				  .progress(holder.getmCenterProgressVideoInvisible2());
	        String response_thumbnail_url = firstResponse.getMedia_thumbnail_url();
	        
	        BitmapAjaxCallback bACB2 = new BitmapAjaxCallback() {
	        	@Override
	        	public void callback(String url, ImageView iv, Bitmap bm,
	        			AjaxStatus status) {
	                 // Unlike the first callback, this one shows the delivered bitmap directly and
	                 // reveals the second overlay whenever a holder tag is present.
	                 iv.setImageBitmap(bm);
	        		
	        		 if(iv.getTag()!=null){
	        			 ViewHolderPublicFeed vh = (ViewHolderPublicFeed) iv.getTag();
	        			 vh.getmIvImg2().setVisibility(View.VISIBLE);
	        			 vh.getmCenterProgressVideo2().setVisibility(View.GONE);
							vh.getmCenterProgressVideoInvisible2().setVisibility(View.GONE);
	        		 }
	        		 
				}
			};
	        query2.image(response_thumbnail_url, true, true, 0, R.drawable.user_place_holder, bACB2);
	        bACB2.rotate(true);
		}else{
			holder.getmRlThumb2().setVisibility(View.GONE);
	        holder.getmIvThumb2().setVisibility(View.GONE);
		}
	     
	     // uri stays null when the message has no user or the first user's image path equals the
	     // default avatar URL, and onLoad is then called with null.
	     String uri = null;      	   
	     if(data.getUser()!=null && data.getUser().size()>0){
	    	 // The server's default avatar is not loaded as a user image
	    	 if(!data.getUser().get(0).getImage_path().equalsIgnoreCase("http://app.example/resources/images/user.png"))
	    		 uri = data.getUser().get(0).getImage_path();
	     }
	     onLoad(uri, holder.mIvUser);

		// The holder fills in the remaining fields after the images have been requested.
		holder.updateView(data,position);
		return rowView;
	}

	/**
	 * Hands the avatar to UtilityImageLoader for a rounded display with no background.
	 */
	public void onLoad(String userImageuri, ImageView profile_image_view) {
		UtilityImageLoader.showRoundedImageWithNoBackground(profile_image_view,userImageuri);
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,Bundle data) {
		if (tabType == ListinerCategory.UPDATE_FEED&&
				event == ChangeEvents.UPDATE_FEED&& data!=null){
			int pos = data.getInt(AppParams.POSITION.getKey());
			Messages temp = (Messages) data.getSerializable(AppParams.MESSAGE.getKey());	
			// The received message replaces the item at pos. A position at or beyond the end is
			// ignored, but the list still redraws.
			if(mAllData!=null && mAllData.size()>0 && pos < mAllData.size()){
				mAllData.set(pos, temp);
			}
			notifyDataSetChanged();
		}
		
		if (tabType == ListinerCategory.DELETE_FEED&&
				event == ChangeEvents.DELETE_FEED&& data!=null){
			int pos = data.getInt(AppParams.POSITION.getKey());
			Messages temp = (Messages) data.getSerializable(AppParams.MESSAGE.getKey());	
			if(mAllData!=null && mAllData.size()>0 && pos < mAllData.size()){
				// Removal uses the received message object, matched by equals, and not the
				// position, which serves only for the bounds check. If no element matches, nothing
				// is removed.
				mAllData.remove(temp);
			}
			notifyDataSetChanged();
		}
	}
}
