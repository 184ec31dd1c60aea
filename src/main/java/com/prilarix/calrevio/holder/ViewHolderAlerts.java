/*
 * Binds one alert to a list row: updateView stores the alert and its position, then fills in the
 * relative time, the unescaped message, the rounded user image, an optional post thumbnail and,
 * for alerts of type following, a follow button. A tap on the user image opens the profile screen,
 * and a tap on the button toggles following with an optimistic update. The follow field carries
 * the requested state from followUnfollowUser through updateUser to the request callbacks. When
 * the server does not confirm, the callbacks turn that state back and broadcast it again.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.prilarix.calrevio.model.ALerts;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Updating data to views and managing views
 */
public class ViewHolderAlerts extends BaseViewHolder {


    private ImageView mIvImageUser;
    private ImageView mIvImageThumb;
    private TextView mTvAlert;
    private TextView mTvAgo;
    private TextView mTvFollow;
    private View row;
    /**
     * Set by updateView and read by almost every other method, so those methods need a prior bind.
     */
    private ALerts data;
    private ProgressDialog mProgressDialog;
    /**
     * Holds "1" for a follow request and "0" for an unfollow. It is set in followUnfollowUser and
     * flipped back by onSuccess or onFailure. updateUser reads this field, not the parameter of
     * followUnfollow.
     */
    private String follow;
    /**
     * Adapter position of the bound alert, sent with each UPDATE_ALERTS broadcast together with
     * the user.
     */
    private int position;


    /**
     * @param row      Parent view view
     * @param aquery   Image loader
     */
    public ViewHolderAlerts(View row, AQuery aquery) {
        super(null, row);
    }

    /**
     * Init child components
     */
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;
        mTvAlert = (TextView) this.row.findViewById(R.id.row_alert);
        mTvAgo = (TextView) this.row.findViewById(R.id.row_ago);
        mTvFollow = (TextView) this.row.findViewById(R.id.row_follow_unfollow);
        mIvImageUser = (ImageView) this.row.findViewById(R.id.row_image_user);
        mIvImageThumb = (ImageView) this.row.findViewById(R.id.row_image_thumb);
        // Only the user image and the follow text register this holder as their click listener,
        // and onClick dispatches on the view id.
        mIvImageUser.setOnClickListener(this);
        mTvFollow.setOnClickListener(this);
    }

    /**
     * Setting alert created time
     */
    public void setTimeAgo() {
        // added is parsed as a long, and a null or non-numeric value throws NumberFormatException.
        // AppUtil.getTimeEstimations turns the number into the text shown.
        long statTime = Long.parseLong(data.getAdded());
        mTvAgo.setText(AppUtil.getTimeEstimations(statTime));
    }

    /**
     * Adding data to the view
     */
    public void setData() {
        // unescapeJava turns escape sequences in the stored message into real characters, so a
        // backslash followed by n becomes a line break.
        mTvAlert.setText(StringEscapeUtils.unescapeJava(data.getAlert_msg()));
        onLoadProfile(data.getUser().getImage_path(), mIvImageUser, true);
    }

    /**
     * Show post thumbnail
     */
    public void showPostImage() {
        // The check is on media_thumb, but the image loaded is media_thumbnail_url. A null value
        // or the text "null" in any letter case hides the thumbnail.
        if (data.getMedia_thumb() != null && !data.getMedia_thumb().equalsIgnoreCase("null")) {
            mIvImageThumb.setVisibility(View.VISIBLE);
            onLoadProfile(data.getMedia_thumbnail_url(), mIvImageThumb, false);
        } else {
            mIvImageThumb.setVisibility(View.GONE);
        }
    }

    /**
     * showing following or follwoing from user context
     */
    public void setFollowUnFollowButton() {
        // The button is shown only when the alert type equals following, ignoring case; every
        // other type hides it.
        if (data.getAlert_type().equalsIgnoreCase("following")) {
            mTvFollow.setVisibility(View.VISIBLE);

            // "Self" shows when the alert's user is the signed-in user (the stored auth id).
            if (AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getUser().getId())) {
                mTvFollow.setText("Self");
                mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
                mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            } else if (data.getUser().isIs_following()) {
                mTvFollow.setText("Unfollow");
                mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_secondary_sml));
                mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            } else {
                mTvFollow.setText("Follow");
                mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
                mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            }

        } else {
            mTvFollow.setVisibility(View.GONE);
        }

    }


    /**
     * Binding data to the views
     *
     * @param data
     * @param position
     */
    public void updateView(ALerts data, int position) {
        // Data and position are stored before the helpers run, since each helper reads them. Each
        // helper writes only its own views, so their order among themselves does not matter.
        this.data = data;
        this.position = position;
        setTimeAgo();
        setData();
        showPostImage();
        setFollowUnFollowButton();
    }

    /**
     * Loading user image
     *
     * @param userImageuri
     * @param imageView
     */
    private void onLoadProfile(String userImageuri, ImageView imageView, boolean isRounded) {

        // Rounded loading is used for the user avatar; the plain loader with a progress bar is
        // used for the post thumbnail.
        if (!isRounded) {
            UtilityImageLoader.showImageWithProgressBar(imageView, userImageuri, null);
        } else {
            UtilityImageLoader.showRoundedImageWithNoBackground(imageView, userImageuri);
        }
    }

    /**
     * Start the progress dailog
     *
     * @param msg
     * @param max
     */
    public void showProgressDialog(String msg, int max) {
        // Each call builds a new dialog. onSuccess and onFailure hide the last one created, if
        // there is one.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Update User Model
     */

    public void updateUser() {


        // Runs once before the request with the wanted state, and again if a callback flips follow
        // back. The label changes straight away, so the row shows the request before the server
        // replies.
        if (follow.equalsIgnoreCase("1")) {
            mTvFollow.setText("Unfollow");
            mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            data.getUser().setIs_following(true);
        } else {
            mTvFollow.setText("Follow");
            mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            data.getUser().setIs_following(false);
        }

        // Listeners of UPDATE_ALERTS receive the changed user and the row position.
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.USER.getKey(), data.getUser());
        bundle.putInt(AppParams.POSITION.getKey(), position);
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_ALERTS, ChangeEvents.UPDATE_ALERTS, bundle);
    }


    /**
     * Open user profile
     */
    public void viewProfile() {
        // The user goes in as a serializable extra under the USER key. mContext must be an
        // Activity for the cast that starts the screen.
        Intent intnet = new Intent(mContext, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.USER.getKey(), data.getUser());
        intnet.putExtras(bundle);
        ((Activity) mContext).startActivity(intnet);

    }

    /**
     * Following or unfollowing users
     */
    public void followUnfollowUser() {


        // Nothing happens on the signed-in user's own alert, which matches the Self label.
        // Example: a user with isIs_following false gives follow "1", and the label turns to
        // Unfollow at once.
        if (!(AppPreference.getValue(mContext, "X-API-AUTHID")).equalsIgnoreCase(data.getUser().getId())) {
            if (data.getUser().isIs_following()) {
                follow = "0";
                followUnfollow(follow, "Unfollowing user");
            } else {
                follow = "1";
                followUnfollow(follow, "Following user");
            }
        }

    }

    /**
     * Enabled or Disabled user to follow or unfollow
     *
     * @param follow
     * @param follow_text
     */
    public void followUnfollow(String follow, String follow_text) {
        // updateUser runs before the request, so the row and listeners change right away; the
        // callbacks undo the change when needed.
        updateUser();

        RetrofitApiModel.executeRequestHeaders("https://www.chucklepost.example/api").followUnfollow(data.getUser().getId(), follow, new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {


                onSuccess(requestResponse);
            }

            @Override
            public void failure(RetrofitError error) {

                onFailure(error);
            }
        });
    }

    /**
     * Request success
     *
     * @param requestResponse
     */
    public void onSuccess(RequestResponse requestResponse) {
        // The dialog is only hidden, and only when showProgressDialog has created one.
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // A non-success status restores the follow state from before the request, so the row and
        // the listeners show it again; the server message is then shown.
        if (!requestResponse.getStatus().equalsIgnoreCase("success")) {
            follow = follow.equalsIgnoreCase("1") ? "0" : "1";
            updateUser();
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Request failed
     *
     * @param retrofitError
     */
    public void onFailure(RetrofitError retrofitError) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // On a network or HTTP failure the follow state from before the request is restored.
        follow = follow.equalsIgnoreCase("1") ? "0" : "1";
        updateUser();
        // Network errors show a fixed message, and any other error shows the Retrofit error
        // message.
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.row_image_user:
                viewProfile();
                break;
            case R.id.row_follow_unfollow:
                followUnfollowUser();
                break;
        }
        // super.onClick runs after the holder's own handling, for every click.
        super.onClick(v);
    }
}
