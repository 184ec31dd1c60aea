/*
 * Binds one message thread row: an unread tint, a title naming the other side, one to five
 * participant avatars, a relative timestamp, and the caption with an optional comment. updateView
 * drives all of it and must run first, because every other method reads the data field it sets.
 * The participant count picks one of four layouts: a single avatar, or grids of two, three or four
 * images, where five participants show three images plus a count view. The signed-in user's id
 * from preferences decides whether titles read "From: " or "To: ". Tapping the image opens the
 * profile screen, but only for single-participant threads.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import org.apache.commons.lang.StringEscapeUtils;

public class ViewHolderMessages extends BaseViewHolder {

    public ProgressDialog mProgressDialog;
    public ImageView mIvImage, mIvSender, mIvRecipient;
    public Messages data;
    public View row;
    public RelativeLayout mRlBg, mRlImgBackground;
    public EmojiconTextView mTvDes, mTvCaption;
    public TextView mTvName, mTvCount, mTvAgo;
    private FrameLayout mFlImage, mFlSimple;

    public RelativeLayout mRlGrp2, mRlGrp3, mRlGrp4;
    public ImageView mIvGrp21, mIvGrp22, mIvGrp31, mIvGrp32, mIvGrp33, mIvGrp41, mIvGrp42, mIvGrp43, mIvGrp44;
    public TextView mTvGrpCount;

    /**
     * Set by setProfileImage: true when the paired sender and recipient avatars are shown, false
     * when the single avatar is shown.
     */
    public boolean showImage = false;
    /**
     * Participant count of the last layout chosen in updateView; viewProfile acts only when it is
     * 1.
     */
    public int userCount = 0;
    public Context mContext;

    /**
     * context must be an Activity, because viewProfile casts it to start the profile screen.
     */
    public ViewHolderMessages(Context context, View init, AQuery aQuery) {
        super(null, init);
        mContext = context;
    }

    @Override
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;

        mTvName = (TextView) this.row.findViewById(R.id.row_name);
        mTvCaption = (EmojiconTextView) this.row.findViewById(R.id.row_caption);
        mTvCount = (TextView) this.row.findViewById(R.id.tv_not_count);
        mTvDes = (EmojiconTextView) this.row.findViewById(R.id.row_des);
        mTvAgo = (TextView) this.row.findViewById(R.id.row_ago);

        mFlImage = (FrameLayout) this.row.findViewById(R.id.row_image);
        mFlSimple = (FrameLayout) this.row.findViewById(R.id.fl_simple);

        mRlImgBackground = (RelativeLayout) this.row.findViewById(R.id.rl_img);
        mIvImage = (ImageView) this.row.findViewById(R.id.iv_image);
        mRlBg = (RelativeLayout) this.row.findViewById(R.id.rl_msg_row);
        mIvSender = (ImageView) this.row.findViewById(R.id.iv_sender);
        mIvRecipient = (ImageView) this.row.findViewById(R.id.iv_recipient);


        mTvGrpCount = (TextView) this.row.findViewById(R.id.tv_grp_count);

        mIvGrp21 = (ImageView) this.row.findViewById(R.id.iv_grp2_1);
        mIvGrp22 = (ImageView) this.row.findViewById(R.id.iv_grp2_2);

        mIvGrp31 = (ImageView) this.row.findViewById(R.id.iv_grp3_1);
        mIvGrp32 = (ImageView) this.row.findViewById(R.id.iv_grp3_2);
        mIvGrp33 = (ImageView) this.row.findViewById(R.id.iv_grp3_3);

        mIvGrp41 = (ImageView) this.row.findViewById(R.id.iv_grp4_1);
        mIvGrp42 = (ImageView) this.row.findViewById(R.id.iv_grp4_2);
        mIvGrp43 = (ImageView) this.row.findViewById(R.id.iv_grp4_3);
        mIvGrp44 = (ImageView) this.row.findViewById(R.id.iv_grp4_4);

        mRlGrp2 = (RelativeLayout) this.row.findViewById(R.id.rl_group_2);
        mRlGrp3 = (RelativeLayout) this.row.findViewById(R.id.rl_group_3);
        mRlGrp4 = (RelativeLayout) this.row.findViewById(R.id.rl_group_4);

        // In this class only the image frame gets this holder as its click listener, so it is the
        // one id onClick handles.
        mFlImage.setOnClickListener(this);
    }


    /**
     * Branches on the size of the participant list. A null list, or a size outside one to five,
     * leaves the name and avatar views as they were, while background, time and caption are always
     * set.
     */
    public void updateView(Messages data) {
        this.data = data;

        notificationCount(mContext, data.getId());
        setBackground();

        // A single participant gets the full name from setTitle and the avatar logic of
        // setProfileImage, which may show both sender and recipient pictures.
        if ((this.data.getUser() != null) && (this.data.getUser().size() == 1)) {
            this.userCount = 1;
            User user = this.data.getUser().get(0);
            if (null != user) {
                setTitle(user);
                setProfileImage(user);
            }
            mFlSimple.setVisibility(View.VISIBLE);
            mRlGrp2.setVisibility(View.GONE);
            mRlGrp3.setVisibility(View.GONE);
            mRlGrp4.setVisibility(View.GONE);
        } else if ((this.data.getUser() != null) && (this.data.getUser().size() == 2)) {
            this.userCount = 2;
            User user1 = this.data.getUser().get(0);
            User user2 = this.data.getUser().get(1);
            // When the signed-in user is the recipient, the title names only the message's sender,
            // found among the participants by user_id. Otherwise it lists every first name: first
            // names A and B give "To: A, B".
            if (getTitle().equalsIgnoreCase("From: ")) {
                mTvName.setText(getTitle() + getUser(this.data.getUser_id()).getFirst_name());
            } else {
                mTvName.setText(getTitle() + user1.getFirst_name() + ", " + user2.getFirst_name());
            }
            onLoadProfile(mIvGrp21, user1.getImage_path());
            onLoadProfile(mIvGrp22, user2.getImage_path());


            mFlSimple.setVisibility(View.GONE);
            mRlGrp2.setVisibility(View.VISIBLE);
            mRlGrp3.setVisibility(View.GONE);
            mRlGrp4.setVisibility(View.GONE);
        } else if ((this.data.getUser() != null) && (this.data.getUser().size() == 3)) {
            this.userCount = 3;
            User user1 = this.data.getUser().get(0);
            User user2 = this.data.getUser().get(1);
            User user3 = this.data.getUser().get(2);
            if (getTitle().equalsIgnoreCase("From: ")) {
                mTvName.setText(getTitle() + getUser(this.data.getUser_id()).getFirst_name());
            } else {
                mTvName.setText(getTitle() + user1.getFirst_name() + ", " + user2.getFirst_name() + ", " + user3.getFirst_name());
            }
            onLoadProfile(mIvGrp31, user1.getImage_path());
            onLoadProfile(mIvGrp32, user2.getImage_path());
            onLoadProfile(mIvGrp33, user3.getImage_path());

            mFlSimple.setVisibility(View.GONE);
            mRlGrp2.setVisibility(View.GONE);
            mRlGrp3.setVisibility(View.VISIBLE);
            mRlGrp4.setVisibility(View.GONE);
        } else if ((this.data.getUser() != null) && (this.data.getUser().size() == 4)) {
            this.userCount = 4;
            User user1 = this.data.getUser().get(0);
            User user2 = this.data.getUser().get(1);
            User user3 = this.data.getUser().get(2);
            User user4 = this.data.getUser().get(3);
            if (getTitle().equalsIgnoreCase("From: ")) {
                mTvName.setText(getTitle() + getUser(this.data.getUser_id()).getFirst_name());
            } else {
                mTvName.setText(getTitle() + user1.getFirst_name() + ", " + user2.getFirst_name() + ", " + user3.getFirst_name() + ", " + user4.getFirst_name());
            }
            onLoadProfile(mIvGrp41, user1.getImage_path());
            onLoadProfile(mIvGrp42, user2.getImage_path());
            onLoadProfile(mIvGrp43, user3.getImage_path());
            onLoadProfile(mIvGrp44, user4.getImage_path());

            mFlSimple.setVisibility(View.GONE);
            mRlGrp2.setVisibility(View.GONE);
            mRlGrp3.setVisibility(View.GONE);
            mRlGrp4.setVisibility(View.VISIBLE);
            // Four participants fill all four grid cells, so the count view stays hidden.
            mTvGrpCount.setVisibility(View.GONE);
            mIvGrp44.setVisibility(View.VISIBLE);
        } else if ((this.data.getUser() != null) && (this.data.getUser().size() == 5)) {
            this.userCount = 5;
            User user1 = this.data.getUser().get(0);
            User user2 = this.data.getUser().get(1);
            User user3 = this.data.getUser().get(2);
            User user4 = this.data.getUser().get(3);
            User user5 = this.data.getUser().get(4);
            if (getTitle().equalsIgnoreCase("From: ")) {
                mTvName.setText(getTitle() + getUser(this.data.getUser_id()).getFirst_name());
            } else {
                mTvName.setText(getTitle() + user1.getFirst_name() + ", " + user2.getFirst_name()
                        + ", " + user3.getFirst_name() + ", " + user4.getFirst_name() + ", " + user5.getFirst_name());
            }
            // Five participants show only three avatars; the fourth cell is hidden and the count
            // view is shown in its place, with its text not set here.
            onLoadProfile(mIvGrp41, user1.getImage_path());
            onLoadProfile(mIvGrp42, user2.getImage_path());
            onLoadProfile(mIvGrp43, user3.getImage_path());

            mFlSimple.setVisibility(View.GONE);
            mRlGrp2.setVisibility(View.GONE);
            mRlGrp3.setVisibility(View.GONE);
            mRlGrp4.setVisibility(View.VISIBLE);
            mTvGrpCount.setVisibility(View.VISIBLE);
            mIvGrp44.setVisibility(View.GONE);
        }

        setTimeAgo();
        setCaption();
    }

    public void setBackground() {
        // A read value of "0" marks the thread unread and tints the row with bg_msg; any other
        // value gives white.
        if (this.data.getRead().equalsIgnoreCase("0")) {
            mRlBg.setBackgroundColor(CalreVioApplication.getAppResources().getColor(R.color.bg_msg));
        } else {
            mRlBg.setBackgroundColor(CalreVioApplication.getAppResources().getColor(R.color.white));
        }
    }

    /**
     * Scans the participants in order for an id that matches ignoring case; returns the first
     * match, or null when none matches.
     */
    public User getUser(String recipientId) {
        for (int i = 0; i < this.data.getUser().size(); i++) {
            if (this.data.getUser().get(i).getId().equalsIgnoreCase(recipientId)) {
                return this.data.getUser().get(i);
            }
        }
        return null;
    }

    /**
     * Same prefix rule as setTitle: "From: " when the thread's recipient is the signed-in user,
     * otherwise "To: ".
     */
    public String getTitle() {
        String recipient = "";
        if (this.data.getRecipient_id().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
            recipient = "From: ";
        } else {
            recipient = "To: ";
        }
        return recipient;
    }

    public void setTimeAgo() {
        // added must hold a decimal long, or parseLong throws NumberFormatException; AppUtil turns
        // the value into the relative label.
        long statTime = Long.parseLong(this.data.getAdded());
        mTvAgo.setText(AppUtil.getTimeEstimations(statTime));
    }

    public void setCaption() {
        // The comment appears only when it is non-null, not the literal "null", not empty, and
        // different from the caption ignoring case, so a comment equal to the caption is not shown
        // twice.
        if (this.data.getComment() != null && !this.data.getComment().equalsIgnoreCase("null") && !this.data.getComment().equalsIgnoreCase("")) {
            if (!(this.data.getCaption().equalsIgnoreCase(this.data.getComment()))) {
                mTvDes.setVisibility(View.VISIBLE);
                // unescapeJava turns stored backslash escape sequences back into the characters
                // they denote before display.
                mTvDes.setText(StringEscapeUtils.unescapeJava(this.data.getComment()));
            } else
                mTvDes.setVisibility(View.GONE);
        } else
            mTvDes.setVisibility(View.GONE);

        mTvCaption.setText(StringEscapeUtils.unescapeJava(this.data.getCaption()));
    }

    public void setTitle(User user) {
        String recipient = "";
        if (this.data.getRecipient_id().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
            recipient = "From: ";
        } else {
            recipient = "To: ";
        }
        // Names fall back in order: first and last name, then the first name alone when the last
        // is null or "null", then the email when the first is null or "null". When the signed-in
        // user is not the recipient, first name A with last name "null" gives "To: A".
        if (!((user.getFirst_name()) == null || user.getFirst_name().equalsIgnoreCase("null"))) {
            if (!(user.getLast_name() == null || user.getLast_name().equalsIgnoreCase("null"))) {
                recipient += user.getFirst_name() + " " + user.getLast_name();
            } else {
                recipient += user.getFirst_name();
            }
        } else {
            recipient += user.getEmail();
        }
        mTvName.setText(recipient);
    }

    public void setProfileImage(User user) {
        String image = null;
        String defaultImage = "http://new.service.example/resources/images/user.png";
        // A path equal to the default placeholder URL leaves image null, so the loader gets null
        // instead of that URL.
        if (!user.getImage_path().equalsIgnoreCase(defaultImage)) {
            image = user.getImage_path();
        }
        // Any responded value other than "0" shows both sender and recipient avatars; the sender
        // is the cached signed-in user, whose avatar stays empty while no user is cached.
        if (!this.data.getResponded().equalsIgnoreCase("0")) {
            mIvRecipient.setVisibility(View.VISIBLE);
            mIvSender.setVisibility(View.VISIBLE);
            mRlImgBackground.setVisibility(View.VISIBLE);
            mIvImage.setVisibility(View.GONE);

            User senderUser = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
            if (null != senderUser) {
                onLoadProfile(mIvSender, senderUser.getImage_path());
            }
            onLoadProfile(mIvRecipient, image);
            showImage = true;
        } else {
            // The pair is hidden with INVISIBLE rather than GONE, so those views keep their layout
            // space while the single avatar shows.
            mRlImgBackground.setVisibility(View.INVISIBLE);
            mIvSender.setVisibility(View.INVISIBLE);
            mIvImage.setVisibility(View.VISIBLE);
            onLoadProfile(mIvImage, image);
            showImage = false;
        }
    }

    public void notificationCount(Context context, String id) {
    }

    public void onLoadProfile(ImageView userThumbnail, String path) {
        UtilityImageLoader.showRoundedImageWithNoBackground(userThumbnail, path);
    }

    /**
     * Opens ProfileActivity with the first participant in the extras under the USER key; when
     * userCount is not 1, a tap does nothing.
     */
    public void viewProfile() {
        if (userCount == 1) {
            Intent intnet = new Intent(mContext, ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppParams.USER.getKey(), this.data.getUser().get(0));
            intnet.putExtras(bundle);
            Activity activity = (Activity) mContext;
            activity.startActivity(intnet);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the image frame's id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.row_image:
                viewProfile();
                break;
            default:
        }
    }
}
