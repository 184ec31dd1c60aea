/*
 * Binds one comment of a conversation as an outgoing bubble when the signed-in user wrote it, or
 * as an incoming bubble for anyone else. Each bind shows the unescaped text and relative time in
 * the chosen bubble, looks up the author and loads that avatar, and stores the author in a field.
 * Tapping a bubble toggles its timestamp, and tapping either avatar opens the profile of the
 * stored user.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.model.Comments;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class ViewHolderReply extends BaseViewHolder {
    private Comments data;
    private EmojiconTextView mTvIn, mTvOut;
    private TextView mTvInTime, mTvOutTime;
    private View row;
    private ImageView mIvIn, mIvOut;
    private RelativeLayout mRlIn, mRlOut;
    private ArrayList<User> users;
    /**
     * Author of the last bound comment, replaced on every bind by setUserView or setRecipientView;
     * null means no avatar was loaded, and avatar taps then do nothing.
     */
    private User user = null;
    private Context mContext;

    public ViewHolderReply(Context context, View init, AQuery aQuery) {
        super(null, init);
        mContext = context;
    }

    @Override
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;

        mTvIn = (EmojiconTextView) row.findViewById(R.id.tv_in);
        mTvOut = (EmojiconTextView) row.findViewById(R.id.tv_out);
        mTvInTime = (TextView) row.findViewById(R.id.tv_in_time);
        mTvOutTime = (TextView) row.findViewById(R.id.tv_out_time);
        mIvIn = (ImageView) row.findViewById(R.id.ivin);
        mIvOut = (ImageView) row.findViewById(R.id.ivout);
        mRlIn = (RelativeLayout) row.findViewById(R.id.rlin);
        mRlOut = (RelativeLayout) row.findViewById(R.id.rlout);

        mRlIn.setOnClickListener(this);
        mRlOut.setOnClickListener(this);

        mIvIn.setOnClickListener(this);
        mIvOut.setOnClickListener(this);
    }

    /**
     * users is the participant list searched for the author of incoming comments and must not be
     * null for them. The author id is compared with the signed-in id from preferences, ignoring
     * case.
     */
    public void updateView(ArrayList<User> users, Comments data) {
        this.data = data;
        this.users = users;

        if (this.data.getUser_id().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
            setUserView();
        } else {
            setRecipientView();
        }
    }

    public void setUserView() {
        this.mRlOut.setVisibility(View.VISIBLE);
        this.mRlIn.setVisibility(View.GONE);

        this.mTvOut.setText(StringEscapeUtils.unescapeJava(this.data.getComment()));
        // added must hold a decimal long, or parseLong throws NumberFormatException.
        long statTime = Long.parseLong(this.data.getAdded());
        mTvOutTime.setText(AppUtil.getTimeEstimations(statTime));

        // Outgoing rows use the cached signed-in user, so tapping the own avatar opens one's own
        // profile; without a cached user no avatar loads and viewProfile does nothing.
        this.user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
        if (null != user) {
            onLoadProfile(user.getImage_path(), mIvOut);
        }
    }

    public void setRecipientView() {
        this.mRlOut.setVisibility(View.GONE);
        this.mRlIn.setVisibility(View.VISIBLE);

        this.mTvIn.setText(StringEscapeUtils.unescapeJava(this.data.getComment()));
        long statTime = Long.parseLong(this.data.getAdded());
        mTvInTime.setText(AppUtil.getTimeEstimations(statTime));

        // An author missing from users gives null, so the incoming avatar is not reloaded and
        // keeps whatever image the view already held.
        this.user = getUser(this.users, this.data.getUser_id());
        if (null != user) {
            onLoadProfile(user.getImage_path(), mIvIn);
        }
    }

    public void onLoadProfile(String userThumbnailImage, ImageView userThumbnail) {
        UtilityImageLoader.showRoundedImageWithNoBackground(userThumbnail, userThumbnailImage);
    }

    /**
     * Switches between VISIBLE and GONE; a view in any other state, such as INVISIBLE, becomes
     * VISIBLE.
     */
    public void setVisibilty(TextView mTv) {
        if (mTv.getVisibility() == View.VISIBLE) {
            mTv.setVisibility(View.GONE);
        } else {
            mTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans in order and returns the first user whose id matches ignoring case, or null; a null
     * list throws NullPointerException.
     */
    public User getUser(ArrayList<User> data, String id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equalsIgnoreCase(id)) {
                return data.get(i);
            }
        }
        return null;
    }

    /**
     * Both avatars lead here and use the user stored by the latest bind; the context must be an
     * Activity for the cast.
     */
    public void viewProfile() {
        if (this.user != null) {
            Intent intnet = new Intent(mContext, ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppParams.USER.getKey(), this.user);
            intnet.putExtras(bundle);
            Activity activity = (Activity) mContext;
            activity.startActivity(intnet);
        }
    }

    @Override
    public void onClick(View v) {
        // A bubble tap toggles only that bubble's own time label, while either avatar tap opens
        // the stored user's profile.
        switch (v.getId()) {
            case R.id.rlout:
                setVisibilty(this.mTvOutTime);
                break;
            case R.id.ivout:
                viewProfile();
                break;
            case R.id.rlin:
                setVisibilty(this.mTvInTime);
                break;
            case R.id.ivin:
                viewProfile();
                break;

            default:
                break;
        }
    }
}
