/*
 * Lists the user's Facebook friends who already have an account here, each with a follow button
 * (FriendsAdapter). The friends would come from a Facebook session, which this build does not have
 * (Facebook sign-in is only a stand-in), so mFriends stays empty: the screen then shows its
 * no-result text and sends no request. With friends, generateList posts them to check_facebook as
 * indexed form fields, the way FindAddressFriends posts contacts to check_contacts, and onSuccess
 * lists the returned entries that carry a registered user.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarix.calrevio.adapter.FriendsAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.utility.AppParams;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindFacebookFriends extends CalreVioActivity {

    private ListView mLvFriends;
    private TextView mTvNoResult;
    private TextView mTvCount;
    private LinearLayout mLoader;

    /**
     * The user's Facebook friends, Facebook id to name. Nothing fills it, since there is no
     * Facebook session here.
     */
    private final Map<String, String> mFriends = new LinkedHashMap<String, String>();

    private String ACTIVITY_TITLE = "Facebook Friends";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_find_facebook_friends);
        initUIComponenets();
        if (mFriends.isEmpty()) {
            showNoResult(true);
        } else {
            generateList();
        }
    }

    private void initUIComponenets() {
        mContext = this;
        mLvFriends = (ListView) findViewById(R.id.lv_list);
        mTvNoResult = (TextView) findViewById(R.id.tv_no_result);
        mTvCount = (TextView) findViewById(R.id.tv_friends_count);
        mLoader = (LinearLayout) findViewById(R.id.ll_progress_bar);
    }

    /**
     * Passing true hides the list and its count and shows the no-result text; false does the
     * reverse.
     */
    private void showNoResult(boolean show) {
        mLvFriends.setVisibility(show ? View.GONE : View.VISIBLE);
        mTvCount.setVisibility(show ? View.GONE : View.VISIBLE);
        mTvNoResult.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Each friend becomes two fields keyed by its index: friend 0 gives "lists[0][name]" and
     * "lists[0][fbuid]". The loader stays visible until onSuccess or onFailure hides it.
     */
    public void generateList() {
        mLoader.setVisibility(View.VISIBLE);
        Map<String, String> fields = new HashMap<String, String>();
        int i = 0;
        for (Map.Entry<String, String> friend : mFriends.entrySet()) {
            fields.put("lists[" + i + "][name]", friend.getValue());
            fields.put("lists[" + i + "][fbuid]", friend.getKey());
            i++;
        }

        RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api").checkFaceBook(fields, new Callback<RequestResponse>() {

            @Override
            public void success(RequestResponse object, Response response) {
                try {
                    onSuccess(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onFailure(error);
            }
        });
    }

    /**
     * On a success status whose data is a JSON array, lists the entries whose user id is
     * non-empty (the friends who have an account), or shows the no-result text when there are
     * none. Any other status shows the server's message.
     */
    public void onSuccess(RequestResponse object) throws JSONException {
        mLoader.setVisibility(View.GONE);
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            if (object.getData().isJsonArray()) {
                JSONArray json = new JSONArray(object.getData().toString());
                ArrayList<Object> friends = new ArrayList<Object>();
                for (int j = 0; j < json.length(); j++) {
                    AddressContact temp = new AddressContact(json.getJSONObject(j));
                    if (temp.getUser() != null && !temp.getUser().getId().equalsIgnoreCase("")) {
                        friends.add(temp);
                    }
                }
                showFriends(friends);
            }
        } else {
            new SnackBar.Builder((Activity) mContext)
                    .withMessage(object.getMessage()).withDuration((short) 2000).show();
        }
    }

    private void showFriends(ArrayList<Object> friends) {
        if (friends.size() != 0) {
            showNoResult(false);
            mTvCount.setText("We found " + friends.size() + " of your friends");
            mLvFriends.setAdapter(new FriendsAdapter(mContext, friends));
        } else {
            showNoResult(true);
        }
    }

    public void onFailure(RetrofitError retrofitError) {
        mLoader.setVisibility(View.GONE);
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext)
                    .withMessage(AppParams.NETWORK_ERROR.getKey()).withDuration((short) 2000).show();
        } else {
            new SnackBar.Builder((Activity) mContext)
                    .withMessage(retrofitError.getMessage()).withDuration((short) 2000).show();
        }
    }
}
