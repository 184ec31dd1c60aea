/*
 * Binds a contact row with a name, a username, a round profile image and a checkbox that mirrors
 * the contact's check value. updateView stores the contact and its position, then fills in the
 * row. A tap on the image can open ProfileActivity for the contact. The four-argument constructor
 * can turn that tap off, while the three-argument one keeps it on.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.model.UserContact;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

public class ViewHolderUserContacts extends BaseViewHolder {
    public int position;
    public Context mContext;
    public UserContact data;
    private View row;
    private TextView mTvName;
    private ImageView mIvImage;
    private TextView mTvUsername;
    private CheckBox mCheckBox;
    /**
     * Defaults to true; only the four-argument constructor changes it.
     */
    private boolean showUserProfile = true;

    public ViewHolderUserContacts(Context context, View view, AQuery aq) {
        super(null, view);
        mContext = context;
    }

    public ViewHolderUserContacts(Context context, View view, AQuery aq, boolean showUserProfile) {
        super(null, view);
        mContext = context;
        this.showUserProfile = showUserProfile;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        row = view;
        mTvName = (TextView) row.findViewById(R.id.row_name);
        mTvUsername = (TextView) row.findViewById(R.id.row_email);
        mIvImage = (ImageView) row.findViewById(R.id.row_image);
        mCheckBox = (CheckBox) row.findViewById(R.id.cb_selected);
        mIvImage.setOnClickListener(this);
    }

    public void updateView(UserContact data, int position) {
        this.position = position;
        this.data = data;
        setNames();
        setCheckBox();
        setProfileImage();
    }

    public void setNames() {
        // The full name is shown when both parts are non-null and not the text "null"; otherwise
        // the first name alone, and with no usable first name, the email.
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

    public void setCheckBox() {
        // Only a value of exactly 1 checks the box; 0 or any other number leaves it unchecked. The
        // box gets no listener here, so it only reflects the model.
        if (data.getCheck() == 1) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
    }

    public void setProfileImage() {
        String path = null;
        // If the path matches this fixed URL, the loader gets null; any other path is passed
        // through as given.
        if (!data.getImage_path().equalsIgnoreCase("http://new.mailservice.example/resources/images/user.png"))
            path = data.getImage_path();
        onLoadProfile(path);
    }


    public void onLoadProfile(String url) {
        UtilityImageLoader.showRoundedImageWithNoBackground(mIvImage, url);
    }

    public void viewProfile() {
        // The contact is passed to ProfileActivity under the USER key; mContext must be an
        // Activity for the cast below.
        Intent intnet = new Intent(mContext, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.USER.getKey(), data);
        intnet.putExtras(bundle);
        ((Activity) mContext).startActivity(intnet);
    }


    @Override
    public void onClick(View view) {
        // The row's own handling runs before the base handler, and the base handler still runs
        // when showUserProfile is false and the tap opens nothing.
        switch (view.getId()) {
            case R.id.row_image:
                if (showUserProfile) {
                    viewProfile();
                }
                break;
        }
        super.onClick(view);
    }
}
