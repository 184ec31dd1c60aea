/*
 * Binds a device address book contact that matches an app user to a row with name, email, contact
 * photo and a Self, Unfollow or Follow button. A tap on the button picks the opposite state and
 * stores it in the follow field. updateUser then sets the user model and broadcasts
 * UPDATE_CONTACT_FOLLOW before the request goes out. If the server refuses or the request fails,
 * the field is flipped back and broadcast again. Following, but not unfollowing, also saves the
 * SHOW_MENU preference and broadcasts UPDATE_MENU. The contact photo is read from the contacts
 * provider synchronously while binding.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holder class for contact list
 */
public class ViewHolderContactsFollow extends BaseViewHolder {


    private TextView mTvName;
    private TextView mTvEmail;
    private TextView mTvFollow;
    private ImageView mIvImage;
    private View row;
    private Context mContext;
    private AddressContact data;
    /**
     * Holds "1" or "0" for the pending request. updateUser and the callbacks read this field, not
     * the followUnfollow parameter.
     */
    private String follow;
    /**
     * Sent with every UPDATE_CONTACT_FOLLOW broadcast.
     */
    private int position;


    /**
     * Class constructor
     *
     * @param mContext
     * @param row
     * @param aQuery   Image  Loeader
     */
    public ViewHolderContactsFollow(Context mContext, View row, AQuery aQuery) {
        super(null, row);
        this.mContext = mContext;
    }

    /**
     * Init child components
     */
    protected void initComponents(View row) {
        super.initComponents(row);

        this.row = row;
        mTvName = (TextView) this.row.findViewById(R.id.row_name);
        mTvFollow = (TextView) this.row.findViewById(R.id.row_follow);
        mTvEmail = (TextView) this.row.findViewById(R.id.row_email);
        mIvImage = (ImageView) this.row.findViewById(R.id.row_image);

        // Only the follow text registers a click listener in this holder.
        mTvFollow.setOnClickListener(this);
    }

    /**
     * Updating the views
     *
     * @param data
     * @param position
     */
    public void updateView(AddressContact data, final int position) {

        this.data = data;
        this.position = position;

        mTvName.setText(this.data.getName());
        mTvEmail.setText(this.data.getEmail());


        // The label is set only through setFollowUnFollowButton, which only updateView calls;
        // updateUser changes the model but not the label.
        setFollowUnFollowButton();

        // The photo stream is opened and decoded on the calling thread each time a row is bound.
        if (getContactPhotoUri(data.getId()) != null)
            mIvImage.setImageBitmap(getContactBitmapFromURI(mContext, getContactPhotoUri(data.getId())));


    }

    public void setFollowUnFollowButton() {

        // Self shows when the stored auth id equals the user's id, and it takes precedence over
        // the following flag.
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
    }


    /**
     * getting user contact image
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
        InputStream input = null;
        try {
            // On FileNotFoundException input stays null and decodeStream(null) returns null, so a
            // missing photo gives a null bitmap. The stream is closed once decoded.
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        IOUtils.closeQuietly(input);
        return bitmap;
    }


    /**
     * Builds the photo uri of a contact
     *
     * @param contactId
     * @return
     */
    public Uri getContactPhotoUri(long contactId) {


        // Appends the id to the contacts uri and then the photo directory segment, so id 42 yields
        // a uri ending in contacts/42/photo.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Following or not following user
     */
    public void followUnfollow(String follow) {
        // updateUser runs before the request, so the model and listeners see the new state at
        // once.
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

        // Only a non-success status needs handling; the follow value is turned back, so updateUser
        // restores the state from before the request.
        if (!requestResponse.getStatus().equalsIgnoreCase("success")) {
            follow = follow.equalsIgnoreCase("1") ? "0" : "1";
            updateUser();
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Failed
     *
     * @param retrofitError
     */
    public void onFailure(RetrofitError retrofitError) {
        // Any failure, network or HTTP, flips follow back and broadcasts again before the message
        // is shown.
        follow = follow.equalsIgnoreCase("1") ? "0" : "1";
        updateUser();
        // Network errors show a fixed message, and other errors show the Retrofit message.
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Update the user's follow state and broadcast it
     */
    public void updateUser() {
        // follow "1" marks the user as followed; any other value clears the flag.
        if (follow.equalsIgnoreCase("1")) {

            data.getUser().setIs_following(true);
        } else {

            data.getUser().setIs_following(false);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.USER.getKey(), data.getUser());
        bundle.putInt(AppParams.POSITION.getKey(), position);
        // Listeners of UPDATE_CONTACT_FOLLOW receive the changed user and the row position.
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_CONTACT_FOLLOW, ChangeEvents.UPDATE_CONTACT_FOLLOW, bundle);
    }


    /**
     * Setting follow and uunfollow to the users
     */

    public void followUnFollowUser() {
        // The signed-in user's own row does nothing, which matches the Self label.
        if (!(AppPreference.getValue(mContext, "X-API-AUTHID")).equalsIgnoreCase(data.getUser().getId())) {
            if (data.getUser().isIs_following()) {
                follow = "0";
                followUnfollow(follow);
            } else {
                follow = "1";
                // Only a follow stores SHOW_MENU as true and broadcasts UPDATE_MENU. Both happen
                // before the request, and neither callback turns them back if the request fails.
                AppPreference.saveData(mContext, true, AppParams.SHOW_MENU.getKey());
                EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_MENU, ChangeEvents.UPDATE_MENU, new Bundle());
                followUnfollow(follow);
            }
        }
    }


    @Override
    public void onClick(View v) {

        // super.onClick runs before the dispatch on the view id.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.row_follow:
                followUnFollowUser();
                break;
        }
    }
}
