/*
 * Builds a settings screen of clickable rows and routes each click, by view id, to an action:
 * opening another activity, toggling push or sound, or clearing the cache. The push and sound
 * toggles read the current state, ask for confirmation in a yes/no dialog and apply the opposite
 * state only on Yes. Push state lives in the Parse installation's user_id field, and sound state
 * in an AppPreference flag. Edit profile is started for a result with request code 0, and a
 * RESULT_OK reply makes the host SlidingHomeActivity reload the profile.
 */
package com.prilarix.calrevio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.activity.ChangePasswordActivity;
import com.prilarix.calrevio.activity.EditProfileActivity;
import com.prilarix.calrevio.activity.FindAddressFriends;
import com.prilarix.calrevio.activity.FindFacebookFriends;
import com.prilarix.calrevio.activity.FollowActivity;
import com.prilarix.calrevio.activity.SearchUserActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;
import com.parse.ParseInstallation;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private RelativeLayout mRlLinked, mRlNotifications, mRlSound;
    private RelativeLayout mRlProfile, mRlPassword;
    private RelativeLayout mRlSearchFb, mRlSearchAddress, mRlSearchUsers;
    private RelativeLayout mRlClearCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows must be looked up before setClickListner runs, because it dereferences each
        // field.
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        initUIComponents();
        setClickListner(this);
        return view;

    }

    /**
     * Registers one listener on all nine rows, so a row added to the layout needs a line here and
     * a case in onClick.
     */
    public void setClickListner(View.OnClickListener onclick) {

        mRlLinked.setOnClickListener(onclick);
        mRlNotifications.setOnClickListener(onclick);
        mRlPassword.setOnClickListener(onclick);
        mRlProfile.setOnClickListener(onclick);
        mRlSearchAddress.setOnClickListener(onclick);
        mRlSearchFb.setOnClickListener(onclick);
        mRlSearchUsers.setOnClickListener(onclick);
        mRlSound.setOnClickListener(onclick);
        mRlClearCache.setOnClickListener(onclick);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    private void initUIComponents() {
        mContext = getActivity();
        mRlLinked = (RelativeLayout) view.findViewById(R.id.rl_links);
        mRlClearCache = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);

        mRlProfile = (RelativeLayout) view.findViewById(R.id.rl_profile);
        mRlPassword = (RelativeLayout) view.findViewById(R.id.rl_pswd);

        mRlNotifications = (RelativeLayout) view.findViewById(R.id.rl_push);
        mRlSearchAddress = (RelativeLayout) view.findViewById(R.id.rl_search_address);
        mRlSearchFb = (RelativeLayout) view.findViewById(R.id.rl_search_fb);
        mRlSearchUsers = (RelativeLayout) view.findViewById(R.id.rl_search_email);
        mRlSound = (RelativeLayout) view.findViewById(R.id.rl_sound);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Show Alert dialog of enable or disable
    public void showPushDialog(String text, final boolean enabled) {
        // enabled is the current state, not the target. Yes passes it to enableDisablePush, which
        // switches to the opposite state; No does nothing.
        new MaterialDialog.Builder(mContext).content(text).positiveText("Yes").negativeText("No")
                .positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        enableDisablePush(enabled);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();

    }

    /**
     * true means push is on now, so it removes user_id to turn push off. false writes pushEnabled
     * "1" and copies the X-API-AUTHID preference into user_id. pushSetting reads only user_id, so
     * disabling leaves pushEnabled as it was. Changes are saved with saveInBackground, without
     * waiting for the save.
     */
    public void enableDisablePush(boolean enabled) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (enabled) {
            installation.remove("user_id");
        } else {
            installation.put("pushEnabled", "1");
            installation.put("user_id", AppPreference.getValue(mContext, "X-API-AUTHID"));
        }
        installation.saveInBackground();
    }

    // Show Alert dialog of enable or disable
    public void showSoundDialog(String text, final boolean enabled) {
        // Same flow as showPushDialog, ending in enableDisableSound.
        new MaterialDialog.Builder(mContext).content(text).positiveText("Yes").negativeText("No")
                .positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        enableDisableSound(enabled);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();

    }

    /**
     * Stores the inverse of enabled under the SOUND key: true saves false, and false saves true.
     */
    public void enableDisableSound(boolean enabled) {
        if (enabled) {
            AppPreference.saveData(mContext, false, AppParams.SOUND.getKey());
        } else {
            AppPreference.saveData(mContext, true, AppParams.SOUND.getKey());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 0, which onEditProfile uses, and only on RESULT_OK. The host
        // must be a SlidingHomeActivity for the cast to succeed.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 0:
                ((SlidingHomeActivity)getActivity()).onLoadProfile(true);
                break;

            default:
                break;
            }

        }

    }

    public void pushSetting() {
        // A missing user_id counts as disabled, so the dialog offers to enable push; any value
        // counts as enabled.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String user_id = installation.getString("user_id");
        if (user_id == null) {
            showPushDialog(CalreVioApplication.getAppResources().getString(R.string.enable_push), false);
        } else {

            showPushDialog(CalreVioApplication.getAppResources().getString(R.string.disable_push), true);
        }
    }

    public void soundSetting() {
        // A false flag offers to enable sound and true offers to disable it; the current flag is
        // what gets passed on.
        boolean user_flag = AppPreference.getSavedData(mContext, AppParams.SOUND.getKey());
        if (!user_flag) {
            showSoundDialog(CalreVioApplication.getAppResources().getString(R.string.enable_sound), false);
        } else {
            showSoundDialog(CalreVioApplication.getAppResources().getString(R.string.disable_sound), true);
        }
    }

    public void onInvite() {
        Intent intent = new Intent(mContext, FollowActivity.class);
        intent.putExtra(AppParams.SHOW_MENU.getKey(), false);
        startActivity(intent);
    }

    public void onEditProfile() {
        Intent intent = new Intent(mContext, EditProfileActivity.class);
        // Request code 0 ties the result back to onActivityResult.
        startActivityForResult(intent, 0);
    }

    public void onPasswordChange() {
        Intent intent = new Intent(mContext, ChangePasswordActivity.class);
        startActivity(intent);
    }

    public void onSearchAddress() {
        Intent intent = new Intent(mContext, FindAddressFriends.class);
        startActivity(intent);
    }

    public void onSearchFb() {
        Intent intent = new Intent(mContext, FindFacebookFriends.class);
        startActivity(intent);
    }

    public void onSearchEmail() {
        Intent intent = new Intent(mContext, SearchUserActivity.class);
        startActivity(intent);
    }

    public void onClearCache() {
        // Starts the cache clean and shows the toast straight away, without checking any result.
        AQUtility.cleanCacheAsync(getActivity());
        Toast.makeText(getActivity(), "Cache Cleared", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View clickedView) {

        // Maps row ids to the helpers above; an unmatched id falls to default and does nothing.
        switch (clickedView.getId()) {
        // The linked accounts row opens the invite screen; no view registered in setClickListner
        // has the btn_invite id.
        case R.id.rl_links:
        case R.id.btn_invite:
            onInvite();
            break;
        case R.id.rl_search_fb:
            onSearchFb();
            break;
        case R.id.rl_search_address:
            onSearchAddress();
            break;
        case R.id.rl_search_email:
            onSearchEmail();
            break;
        case R.id.rl_profile:
            onEditProfile();
            break;
        case R.id.rl_pswd:
            onPasswordChange();
            break;
        case R.id.rl_push:
            pushSetting();
            break;
        case R.id.rl_sound:
            soundSetting();
            break;
        case R.id.rl_clear_cache:
            onClearCache();
            break;

        default:

            break;
        }
    }

}
