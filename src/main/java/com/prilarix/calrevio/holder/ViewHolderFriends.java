/*
 * Binds one contact row to a name, a round profile image built from the contact's Facebook id and
 * a follow button, and sends follow or unfollow requests when that button is tapped. A tap stores
 * the new follow value, "1" or "0", in the follow field. updateUser then applies that value to the
 * contact's user at once and broadcasts the changed user with its row position, and only after
 * that does the request go out. If the request fails or its status is not "success", the callbacks
 * flip the field back and broadcast again, so listeners see the old state restored. The context
 * must be an Activity, since error messages appear in a SnackBar built from it.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ViewHolderFriends extends BaseViewHolder {

    private TextView mTvName, mTvFollow;
    public ImageView mIvImage;
    private AddressContact data;
    private View row;
    /**
     * Pending follow value, "1" to follow or "0" to unfollow; followUnFollowUser sets it before
     * each request, and updateUser and both callbacks read it, comparing it ignoring case.
     */
    private String follow;

    /**
     * Row position from updateView, sent in every update broadcast under the POSITION key.
     */
    private int position;
    private Context mContext;

    public ViewHolderFriends(Context context, View row, AQuery aQuery) {
        super(null, row);
        mContext = context;
    }

    @Override
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;

        mTvName = (TextView) this.row.findViewById(R.id.row_name);
        mTvFollow = (TextView) this.row.findViewById(R.id.row_follow);
        mIvImage = (ImageView) this.row.findViewById(R.id.row_image);

        mTvFollow.setOnClickListener(this);
    }

    /**
     * Must run before any tap is handled, since the other methods read the data and position set
     * here.
     */
    public void updateView(AddressContact data, int pos) {
        this.data = data;
        this.position = pos;

        mTvName.setText(this.data.getName());

        setFollowUnFollowButton();
        String image = AppUtil.createUserFBImagUrl(this.data.getFbuid());
        this.onLoadProfile(image, this.mIvImage);
    }

    public void setFollowUnFollowButton() {
        // The signed-in user's id is read from preferences under the auth-id key and compared
        // ignoring case; on a match the button reads "Self" and followUnFollowUser ignores taps on
        // it.
        if (AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(this.data.getUser().getId())) {
            mTvFollow.setText("Self");
            mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
            mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
        } else {
            // The label names the action a tap would take, so a user already followed shows
            // "Unfollow".
            if (this.data.getUser().isIs_following()) {
                mTvFollow.setText("Unfollow");
                mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_secondary_sml));
                mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            } else {
                mTvFollow.setText("Follow");
                mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
                mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            }
        }
    }

    private void onLoadProfile(String userImageuri, ImageView profile_image_view) {
        UtilityImageLoader.showRoundedImageWithNoBackground(profile_image_view, userImageuri);
    }

    /**
     * The request takes the follow argument, but updateUser reads the follow field, so callers set
     * the field first as followUnFollowUser does; local state changes before the network call is
     * made.
     */
    public void followUnfollow(String follow) {
        updateUser();
        RetrofitApiModel.executeRequestHeaders("https://www.service.example/api")
                .followUnfollow(data.getUser().getId(), follow,
                new Callback<RequestResponse>() {
                    @Override
                    public void success(RequestResponse object, Response response) {
                        onSuccess(object);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        onFailure(retrofitError);
                    }
                });
    }

    public void onSuccess(RequestResponse object) {
        // A response whose status is not "success" turns the follow value back, so updateUser
        // restores the state from before the request.
        if (!object.getStatus().equalsIgnoreCase("success")) {
            // Example: a tap on "Unfollow" sent "0"; a non-success status turns it into "1", and
            // updateUser sets is_following back to true.
            this.follow = this.follow.equalsIgnoreCase("1") ? "0" : "1";
            updateUser();
            // The cast requires mContext to be an Activity, or a ClassCastException is thrown
            // here.
            new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    public void onFailure(RetrofitError retrofitError) {
        // Network and server errors also turn the follow value back, so updateUser restores the
        // old state.
        this.follow = this.follow.equalsIgnoreCase("1") ? "0" : "1";
        updateUser();
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Maps "1" to true and any other value to false on the shared user object, then broadcasts
     * that user with the row position on the UPDATE_FB_CONTACTS channel; the button itself is not
     * redrawn here.
     */
    public void updateUser() {
        if (this.follow.equalsIgnoreCase("1")) {
            this.data.getUser().setIs_following(true);
        } else {
            this.data.getUser().setIs_following(false);
        }
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(AppParams.USER.getKey(), this.data.getUser());
        mBundle.putInt(AppParams.POSITION.getKey(), this.position);
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_FB_CONTACTS, ChangeEvents.UPDATE_FB_CONTACTS, mBundle);
    }

    /**
     * Chooses the opposite of the current is_following flag: a followed user gets "0" and an
     * unfollowed one gets "1". Taps on one's own row send nothing.
     */
    public void followUnFollowUser() {
        if (!AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(this.data.getUser().getId())) {
            if (this.data.getUser().isIs_following()) {
                this.follow = "0";
                followUnfollow(this.follow);
            } else {
                this.follow = "1";
                followUnfollow(this.follow);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the follow button's id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.row_follow:
                followUnFollowUser();
                break;
            default:

        }
    }
}
