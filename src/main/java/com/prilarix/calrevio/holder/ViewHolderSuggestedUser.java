/*
 * Binds a suggested-user row and lets the signed-in user follow or unfollow that user from it.
 * updateView stores the user and list position, then fills in the name, the follow button and the
 * rounded profile image. A tap on the follow button runs followUnFollowUser, which picks the new
 * follow value. followUnfollow then applies that value locally and broadcasts it before it sends
 * the request. The request callbacks hide any progress dialog and, when the change did not go
 * through, flip the value back and broadcast again; a tap on the image opens ProfileActivity with
 * the user.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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

public class ViewHolderSuggestedUser extends BaseViewHolder {

    private ImageView mIvImage;
    private TextView mTvName, mTvFollow, mTvUsername;
    /**
     * Used to read preferences and to build dialogs; viewProfile and the snack bars cast it to
     * Activity, so it must be one.
     */
    private Context mContext;
    private User data;
    private View row;
    /**
     * Pending follow value, "1" to follow and "0" to unfollow; updateUser reads it, so it must be
     * set before any call that reaches updateUser.
     */
    private String follow;
    /**
     * List position of the bound row; it is sent with every broadcast so listeners can find the
     * row.
     */
    private int position;
    private ProgressDialog mProgressDialog;

    public ViewHolderSuggestedUser(Context context, View view, AQuery aq) {
        super(null, view);
        mContext = context;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        row = view;
        mTvName = (TextView) row.findViewById(R.id.row_name);
        mTvFollow = (TextView) row.findViewById(R.id.row_follow);
        mTvUsername = (TextView) row.findViewById(R.id.row_email);
        mIvImage = (ImageView) row.findViewById(R.id.row_image);
        mTvFollow.setOnClickListener(this);
        mIvImage.setOnClickListener(this);

    }

    public void updateView(User data, int position) {
        this.position = position;
        // The fields are set first because the three setters read the user from this holder, not
        // from an argument.
        this.data = data;
        setNames();
        setFollowUnFollowButton();
        setProfileImage();
    }

    public void setNames() {
        // A name part counts only when it is non-null and not the text "null" in any case. For
        // example, first "Ann" with last "null" shows "Ann", and a missing first name shows the
        // email even when a last name exists.
        if (data.getFirst_name() != null && !data.getFirst_name().equalsIgnoreCase("null")) {
            if (data.getLast_name() != null && !data.getLast_name().equalsIgnoreCase("null")) {
                mTvName.setText(data.getFirst_name() + " " + data.getLast_name());
            } else {
                mTvName.setText(data.getFirst_name());
            }
        } else {
            mTvName.setText(data.getEmail());
        }
        mTvUsername.setText(data.getUsername());
    }

    public void setFollowUnFollowButton() {
        // The stored auth id is compared, ignoring case, with the row's user id; a match marks the
        // signed-in user's own row, shown as "Self".
        if (AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getId())) {
            mTvFollow.setText("Self");
            mTvFollow.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
            mTvFollow.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
        } else {
            // Unfollow gets the secondary background and Follow the primary one, so the button
            // names the action a tap would take.
            if (data.isIs_following()) {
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

    public void setProfileImage() {
        String path = null;
        // When the image path equals this fixed URL, null goes to the loader in place of the path;
        // any other path is passed through unchanged.
        if (!data.getImage_path().equalsIgnoreCase("http://new.mailservice.example/resources/images/user.png"))
            path = data.getImage_path();
        onLoadProfile(path);
    }


    public void onLoadProfile(String url) {
        UtilityImageLoader.showRoundedImageWithNoBackground(mIvImage, url);
    }

    public void showProgressDialog(String msg, int max) {
        // Builds a spinner dialog that cannot be cancelled and keeps it in mProgressDialog, where
        // onSuccess and onFailure hide it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void followUnfollow(String follow, String msg) {
        // The local flag changes and is broadcast before the request goes out, so listeners see
        // the new state at once; the callbacks only undo it.
        updateUser();
        RetrofitApiModel.executeRequestHeaders("https://www.mailservice.example/api").followUnfollow(data.getId(), follow, new Callback<RequestResponse>() {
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

    public void onSuccess(RequestResponse requestResponse) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // A reply whose status is not "success" turns the follow value back, broadcasts the
        // restored state and shows the server's message.
        if (!requestResponse.getStatus().equalsIgnoreCase("success")) {
            follow = follow.equalsIgnoreCase("1") ? "0" : "1";
            updateUser();
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    public void onFailure(RetrofitError error) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // Any transport failure turns the follow value back and broadcasts the restored state, then
        // shows a network message or the error text.
        follow = follow.equalsIgnoreCase("1") ? "0" : "1";
        updateUser();
        if (error.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(error.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }

    }

    public void updateUser() {
        // Any value other than "1", compared without case, counts as not following.
        if (follow.equalsIgnoreCase("1")) {
            data.setIs_following(true);
        } else {
            data.setIs_following(false);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.USER.getKey(), data);
        bundle.putInt(AppParams.POSITION.getKey(), position);
        // Sends the user and its position under UPDATE_FOLLOW, so listeners can refresh that one
        // row.
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_FOLLOW, ChangeEvents.UPDATE_FOLLOW, bundle);
    }

    public void showDialog(String message) {
        // Both the OK button and cancelling rebroadcast the current follow state through
        // updateUser.
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext).content(message).positiveText(AppParams.OK.getKey()).positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg)).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                updateUser();
            }
        }).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                updateUser();
            }
        }).build();
        materialDialog.show();
    }

    public void viewProfile() {
        Intent intnet = new Intent(mContext, ProfileActivity.class);
        Bundle bundle = new Bundle();
        // The bound user goes to ProfileActivity in the extras under the USER key.
        bundle.putSerializable(AppParams.USER.getKey(), data);
        intnet.putExtras(bundle);
        ((Activity) mContext).startActivity(intnet);
    }

    public void followUnFollowUser() {
        // Nothing happens on the user's own row. Example: a followed user gets follow "0" and is
        // shown as not following; if the request then fails, onFailure sets "1" and is_following
        // is true again.
        if (!AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getId())) {
            if (data.isIs_following()) {
                follow = "0";
                followUnfollow(follow, "Unfollowing user");
            } else {
                follow = "1";
                // Only a follow, not an unfollow, saves true under SHOW_MENU and broadcasts
                // UPDATE_MENU. This happens before the request, so it stays even when the request
                // fails.
                AppPreference.saveData(mContext, true, AppParams.SHOW_MENU.getKey());
                EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_MENU, ChangeEvents.UPDATE_MENU, new Bundle());
                followUnfollow(follow, "Following user");
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The base handler runs first, then this row's own handling by view id; any other id does
        // nothing here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.row_image:
                viewProfile();
                break;
            case R.id.row_follow:
                followUnFollowUser();
                break;
        }
    }
}
