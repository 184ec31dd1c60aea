/*
 * Binds a UserContact to a search result row, showing a display name, the username and a rounded
 * profile image. A tap on the image opens the profile screen with the contact, unless the holder
 * was built with showUserProfile set to false.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.model.UserContact;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

public class ViewHolderContactSearch extends BaseViewHolder {


    public Context mContext;
    public ImageView mIvImage;
    private TextView mTvName;
    private TextView mTvUsername;
    private View row;
    private UserContact data;
    public int position;
    /**
     * True by default; only the four-argument constructor can turn off opening the profile.
     */
    private boolean showUserProfile = true;


    /**
     * Class constructor
     *
     * @param mContext
     * @param row
     */
    public ViewHolderContactSearch(Context mContext, View row, AQuery aQuery) {
        super(null, row);
        // The context is kept because viewProfile builds its intent from it and casts it to an
        // Activity.
        this.mContext = mContext;
    }


    /**
     * Class constructor
     *
     * @param mContext
     * @param row
     */
    public ViewHolderContactSearch(Context mContext, View row, AQuery aQuery, boolean showUserProfile) {
        super(null, row);
        this.mContext = mContext;
        this.showUserProfile = showUserProfile;
    }


    /**
     * Init child components
     */
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;
        mTvName = (TextView) this.row.findViewById(R.id.row_name);
        mTvUsername = (TextView) this.row.findViewById(R.id.row_email);
        mIvImage = (ImageView) this.row.findViewById(R.id.row_image);
        mIvImage.setOnClickListener(this);

    }


    /**
     * Updating the views
     *
     * @param data
     * @param position
     */
    public void updateView(UserContact data, final int position) {

        this.position = position;
        this.data = data;
        setNames();
        setProfileImage();

    }

    /**
     * Show names
     */
    public void setNames() {


        // A name counts as missing when it is null or the text "null". Example: first Ana with
        // last null shows Ana, while a missing first name falls back to the email whatever the
        // last name is.
        if (data.getFirst_name() != null && !data.getFirst_name().equalsIgnoreCase("null")) {

            if (data.getLast_name() != null && !data.getLast_name().equalsIgnoreCase("null")) {

                mTvName.setText(data.getFirst_name() + " " + data.getLast_name());

            } else {
                mTvName.setText(data.getFirst_name());
            }


        } else {
            mTvName.setText(data.getEmail());
        }

        // The username goes into the view with the row_email id.
        mTvUsername.setText(data.getUsername());
    }


    /**
     * Set the profile image
     */
    public void setProfileImage() {


        // A path equal to the fixed default image address is replaced by null, so the loader gets
        // no image for it; any other path is loaded as it is.
        String image = null;
        if (!data.getImage_path().equalsIgnoreCase("http://new.chucklepost.example/resources/images/user.png")) {
            image = data.getImage_path();
        }

        onLoadProfile(image);
    }

    /**
     * Loading user image
     *
     * @param userImageuri
     */
    public void onLoadProfile(String userImageuri) {

        UtilityImageLoader.showRoundedImageWithNoBackground(mIvImage, userImageuri);
    }


    /**
     * Open user profile
     */
    public void viewProfile() {
        Intent intnet = new Intent(mContext, ProfileActivity.class);
        Bundle bundle = new Bundle();
        // The contact itself is passed as the USER extra, whereas the alert holder passes its
        // nested user.
        bundle.putSerializable(AppParams.USER.getKey(), data);
        intnet.putExtras(bundle);
        ((Activity) mContext).startActivity(intnet);

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {


            case R.id.row_image:
                if (showUserProfile)
                    viewProfile();
                break;
        }

        // super.onClick runs for every click, after the profile check.
        super.onClick(v);
    }
}
