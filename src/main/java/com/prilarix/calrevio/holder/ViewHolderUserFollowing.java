/*
 * Binds one User to a list row showing their name, username, rounded avatar and a follow button,
 * and handles taps on the avatar and the button. updateView stores the user and row position, then
 * fills the views. A tap on the avatar opens ProfileActivity with that user. A tap on the button
 * records the wanted state in follow, then updateUser marks the user and broadcasts
 * UPDATE_FOLLOWING before the request is sent. If the server reports anything but success, or the
 * call fails, onSuccess or onFailure flip follow, broadcast the earlier state again and show a
 * SnackBar. updateView has to run before any tap, because the click paths read data.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 
 * ViewHolderUserFollowing shows a followed user row
 * with a follow / unfollow button
 *
 */
public class ViewHolderUserFollowing extends BaseViewHolder
{
	
	private View row;
	private TextView mTvName, mTvFollow;
	private TextView mTvUsername;
	public ImageView mIvImage;
	/**
	 * Requested state, "1" to follow or "0" to unfollow; set by followUnFollowUser and flipped
	 * back when the request does not succeed.
	 */
	private String follow;
	/**
	 * Row position sent with each UPDATE_FOLLOWING broadcast.
	 */
	private int position;
	/**
	 * Created only by showProgressDialog; the callbacks hide it only if it exists.
	 */
	private ProgressDialog mProgressDialog;
	public Context mContext;
	private User data;
	
	/**
	 * mContext is later cast to Activity for the SnackBar and startActivity, so it must be an
	 * Activity.
	 */
	public ViewHolderUserFollowing(Context mContext, View row, AQuery aq) 
	{
		super(null, row);
		this.mContext = mContext;
	}


	/**
	 * Finds the row's views and routes taps on the follow label and the avatar to this holder's
	 * onClick.
	 */
	@Override
	protected void initComponents(View row) 
	{
		super.initComponents(row); 
		this.row = row;
		this.mTvName = (TextView) this.row.findViewById(R.id.row_name);
		this.mTvFollow = (TextView) this.row.findViewById(R.id.row_follow);
		this.mTvUsername =  (TextView) this.row.findViewById(R.id.row_email);
		this.mIvImage = (ImageView) this.row.findViewById(R.id.row_image);
		
		this.mTvFollow.setOnClickListener(this);
		this.mIvImage.setOnClickListener(this);
		
	}
	
	
	/**
	 * Stores the user and position first, since setNames, setFollowButton and setProfileImage all
	 * read data.
	 */
	public void updateView(User data, int position)
	{
		this.position = position;
		this.data = data;
		setNames();
		setFollowButton();
		setProfileImage();
	}
	
	
	public void setProfileImage()
	{
		// the server's default avatar is treated as no image
		String path = null;
        if(!data.getImage_path().equalsIgnoreCase("http://new.appsite.example/resources/images/user.png"))
        {
        	 path = data.getImage_path();
        }
        onLoadProfile(path);
	}
	
	/**
	 * Picks the display name: first and last name joined by a space, or only the first name when
	 * the last is null or the text "null" (so "Ann" and "null" give "Ann"), or the email when the
	 * first name is missing in the same way; the "null" check ignores case.
	 */
	public void setNames()
	{
		if(data.getFirst_name() != null && !data.getFirst_name().equalsIgnoreCase("null"))
		{
			if(data.getLast_name() != null && !data.getLast_name().equalsIgnoreCase("null"))
			{
				this.mTvName.setText(data.getFirst_name() + " " + data.getLast_name());
			}
			else
			{
				this.mTvName.setText(data.getFirst_name());
			}
		}
		else
		{
			this.mTvName.setText(data.getEmail());
		}
		
		this.mTvUsername.setText(data.getUsername());
	}
	
	/**
	 * Chooses one of three labels: "Self" when the stored X-API-AUTHID value equals the user's id
	 * ignoring case, "Unfollow" when is_following is set, else "Follow"; Self and Follow share the
	 * primary drawable and all three use white text.
	 */
	public void setFollowButton()
	{
		if(AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getId()))
		{
			this.mTvFollow.setText("Self");
			this.mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
			this.mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
		}
		
		else if(data.isIs_following())
		{
			this.mTvFollow.setText("Unfollow");
			this.mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_secondary_sml));
			this.mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
		}
		else
		{
			this.mTvFollow.setText("Follow");
			this.mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
			this.mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
		}
		
	}
	
		
	public void onLoadProfile(String imgUrl)
	{
		
		UtilityImageLoader.showRoundedImageWithNoBackground(this.mIvImage, imgUrl);
	}
	
	public void showProgressDialog(String msg, int max)
	{
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(max);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void followUnfollow(String follow, String msg)
	{
		// Runs before the request, so listeners see the new state at once; the Retrofit callback
		// then hands the outcome to onSuccess or onFailure.
		updateUser();
		RetrofitApiModel.executeRequestHeaders("https://www.appsite.example/api")
						.followUnfollow(this.data.getId(), follow, new Callback<RequestResponse>() 
		{
				@Override
				public void success(RequestResponse object, Response response)
				{
					onSuccess(object);
				}

				@Override
				public void failure(RetrofitError error) 
				{
					onFailure(error);
				}
			});

	}
	
	public void onSuccess(RequestResponse object)
	{
		// Hides the dialog only if showProgressDialog ever created one.
		if(mProgressDialog != null)
			mProgressDialog.hide();
		
		// On a non-success status the follow value is turned back, so updateUser broadcasts the
		// state from before the request.
		if(!object.getStatus().equalsIgnoreCase("success"))
		{
			// For example, a request sent with follow "1" that returns another status sets follow
			// to "0", so updateUser clears is_following again.
			follow = follow.equalsIgnoreCase("1") ? "0" : "1";
			updateUser();
			SnackBar.Builder builder = new SnackBar.Builder((Activity) mContext);
		    builder.withMessage(object.getMessage());
		    builder.withDuration(SnackBar.SHORT_SNACK);
		    builder.show();
		}
	}
	
	public void onFailure(RetrofitError retrofitError)
	{
		if(mProgressDialog != null)
			mProgressDialog.hide();
		
		// Every failure turns the follow value back and broadcasts that state before the error
		// message is shown.
		follow = follow.equalsIgnoreCase("1") ? "0" : "1";
		updateUser();
		// Network errors get a fixed message; any other RetrofitError shows its own message text.
		if(retrofitError.isNetworkError())
		{
			SnackBar.Builder builder = new SnackBar.Builder((Activity) mContext);
		    builder.withMessage("Network Connection Error");
		    builder.withDuration(SnackBar.SHORT_SNACK);
		    builder.show();
		}
		else
		{
			SnackBar.Builder builder = new SnackBar.Builder((Activity) mContext);
		    builder.withMessage(retrofitError.getMessage());
		    builder.withDuration(SnackBar.SHORT_SNACK);
		    builder.show();
		}
	}
	
	
	/**
	 * Writes follow into is_following ("1", ignoring case, means true; any other value means
	 * false), then broadcasts that same User object with this row's position under
	 * UPDATE_FOLLOWING.
	 */
	public void updateUser()
	{
		if(this.follow.equalsIgnoreCase("1"))
		{
			data.setIs_following(true);
		}
		else
		{
			data.setIs_following(false);
		}
		
		Bundle b = new Bundle();
    	b.putSerializable(AppParams.USER.getKey(), data);
    	b.putInt(AppParams.POSITION.getKey(), this.position);
    	EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_FOLLOWING, ChangeEvents.UPDATE_FOLLOWING, b);
	}
	

	/**
	 * Opens ProfileActivity with the bound User as a serializable extra under the USER key.
	 */
	public void showProfile()
	{
		
		Intent intnet = new Intent(mContext, ProfileActivity.class);
		Bundle bun = new Bundle();
		bun.putSerializable(AppParams.USER.getKey(), data);
		intnet.putExtras(bun);
		((Activity) mContext).startActivity(intnet);
	}
	
	
	/**
	 * Does nothing on the user's own row. Unfollowing sends "0". Following sends "1", but first
	 * saves SHOW_MENU as true and broadcasts UPDATE_MENU with an empty bundle.
	 */
	public void followUnFollowUser()
	{
		if(!AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getId()))
		{
			if(data.isIs_following())
			{
				follow =  "0";
				followUnfollow(follow, "Unfollowing user");
			}
			else
			{
				follow =  "1";
				AppPreference.saveData(mContext, true, AppParams.SHOW_MENU.getKey());
				EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_MENU, ChangeEvents.UPDATE_MENU, new Bundle());
				followUnfollow(follow, "Following user");
			}
		}
	}

	/**
	 * Calls the base handler first, then dispatches by view id; taps on any other view fall
	 * through the switch.
	 */
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.row_image:
			showProfile();
			break;
			
		case R.id.row_follow:
			followUnFollowUser();
			break;
		}
	}
}
