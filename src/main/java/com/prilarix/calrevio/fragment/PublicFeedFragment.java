/*
 * Shows a paged public feed in a pull-to-refresh list, fetching pages through a Retrofit call and
 * appending parsed Messages to one shared list. onCreate creates the empty list and adapter,
 * onCreateView inflates and wires the views, and onActivityCreated either starts the first request
 * or, when the list already holds items, only redraws. Responses pass through onSucces or
 * onFailure, which stop the spinners; onSucces then posts UPDATE_UI to a Handler that calls
 * showUpdatedUI. pageNumber and isMore carry paging state between load-more requests, and
 * pull-to-refresh or the Retry snackbar reset them to page 1.
 */
package com.prilarix.calrevio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilarix.calrevio.activity.CameraActivity;
import com.prilarix.calrevio.activity.FollowActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.adapter.PublicFeedAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.player.UniversalVideoView;
import com.prilarix.calrevio.superlistview.OnMoreListener;
import com.prilarix.calrevio.superlistview.SuperListview;
import com.prilarix.calrevio.utility.AppConstants;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.gc.materialdesign.views.ButtonFloat;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is itself the listener for clicks, pull-to-refresh, load-more, broadcast events and
 * snackbar actions, so every callback works on the same fields.
 */
public class PublicFeedFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener, EventObserver, SnackBar.OnMessageClickListener {

    private Context mContext;
    private View view;
    private ButtonFloat mBtnAdd;
    private Button mBtnFollow;
    private ArrayList<Object> mData;
    private LinearLayout mHoldingLoader;
    private RelativeLayout mHoldingData;
    private TextView mTvEmpty;
    private TextView mTvTap;
    private ImageView mIvArrow;
    private ImageView mIvImg;
    private SuperListview mLvFeeds;
    private PublicFeedAdapter mAdapter;
    /**
     * Values of Message.what that handler understands.
     */
    private final int UPDATE_UI = 1, ERROR = 2, LIST_LOADMORE = 3;

    /**
     * Next page to request. It starts at 1, goes up by one after each page that returns items, and
     * goes back to 1 on refresh or on a fresh first load; for example, after pages 1 and 2 each
     * return items it is 3.
     */
    private int pageNumber = 1;
    /**
     * Turns false when a page comes back as an empty array, so that onMoreAsked hides the footer
     * instead of sending another request.
     */
    private boolean isMore = true;
    /**
     * Holds the network-error snackbar so that onMessageClick can clear it; only onFailure's
     * network branch assigns it.
     */
    private SnackBar builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_public_feed, container, false);
        initUIComponents();
        initSwipeRefresh();
        setClickListner(this);
        setItemClickListner(PublicFeedFragment.this);
        registerListner();
        return view;

    }

    public void setClickListner(View.OnClickListener onclick) {
        mBtnFollow.setOnClickListener(onclick);
        mBtnAdd.setOnClickListener(onclick);
    }

    /**
     * Besides item clicks, this makes the fragment the list's load-more listener, with the
     * threshold taken from AppConstants.NUMBER_TO_CALL_LOAD_MORE.
     */
    public void setItemClickListner(AdapterView.OnItemClickListener onclick) {
        mLvFeeds.setOnItemClickListener(onclick);
        mLvFeeds.setOnMoreListener(this);
        mLvFeeds.setNumberBeforeMoreIsCalled(AppConstants.NUMBER_TO_CALL_LOAD_MORE);
    }

    /**
     * Subscribes to the UPDATE_HOME category on the shared EventsListeners instance.
     * broadCastEvent receives those events, and onDestroy removes the registration.
     */
    public void registerListner() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_HOME);
    }

    @Override
    public void onDestroy() {
        // A destroyed fragment has no activity to show the inbox in, so it stops listening.
        EventsListeners.getInstance().unRegisterListener(this, ListinerCategory.UPDATE_HOME);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        if (mData == null || mData.size() == 0) {
            showNoResult(false);
            // showHeaderProgress runs after showNoResult so that the list, which
            // showNoResult(false) makes visible, ends up hidden behind the loader.
            showHeaderProgress(true);
            isMore = true;
            pageNumber = 1;
            mData = new ArrayList<Object>();
            mLvFeeds.setSelection(0);
            getMessages();
        } else {
            // Since the service is already called at this point so we can safely show the updated fragment view
            // on this
            handler.sendEmptyMessage(UPDATE_UI);
        }

    }

    /**
     * Also builds a new adapter over the current mData and sets it on the list, so a recreated
     * view shows items that were already loaded.
     */
    private void initUIComponents() {
        mContext = getActivity();
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvTap = (TextView) view.findViewById(R.id.tv_tap);
        mIvArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        mIvImg = (ImageView) view.findViewById(R.id.iv_img);

        mBtnFollow = (Button) view.findViewById(R.id.btn_invite);
        mBtnAdd = (ButtonFloat) view.findViewById(R.id.btn_add);
        mLvFeeds = (SuperListview) view.findViewById(R.id.lv_feeds);
        mAdapter = new PublicFeedAdapter(mContext, mData);

        mHoldingLoader = (LinearLayout) view.findViewById(R.id.ll_progress_bar);
        mHoldingData = (RelativeLayout) view.findViewById(R.id.rl_data_holder);
        
        // Stops both video players in a row when the row is scrapped, so recycled rows do not keep
        // playing. Every row layout must contain both vv_video and iv_second_video, or
        // findViewById returns null and stopPlayback throws.
        mLvFeeds.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                UniversalVideoView videoView = (UniversalVideoView) view.findViewById(R.id.vv_video);
                videoView.stopPlayback();
                videoView = (UniversalVideoView) view.findViewById(R.id.iv_second_video);
                videoView.stopPlayback();
            }
        });
        mLvFeeds.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        mData = new ArrayList<Object>();
        mAdapter = new PublicFeedAdapter(mContext, mData);

    }

    /**
     * true shows the empty-state widgets and the rl_data_holder container and hides the list;
     * false does the reverse.
     */
    public void showNoResult(boolean visible) {
        mTvEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvTap.setVisibility(visible ? View.VISIBLE : View.GONE);
        mIvImg.setVisibility(visible ? View.VISIBLE : View.GONE);
        mIvArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBtnFollow.setVisibility(visible ? View.VISIBLE : View.GONE);
        mLvFeeds.setVisibility(visible ? View.GONE : View.VISIBLE);
        mHoldingData.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The loader and the list swap visibility: whenever one is shown, the other is gone.
     */
    public void showHeaderProgress(boolean visible) {
        mHoldingLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
        mLvFeeds.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void initSwipeRefresh() {
        mLvFeeds.setRefreshListener(this);
        mLvFeeds.setRefreshingColor(R.color.appbg, R.color.appbg, R.color.appbg, R.color.appbg);
    }

    /**
     * Hides the loader, then shows the empty state when mData is null or empty; otherwise it hands
     * mData to the adapter and refreshes it. Passing mData on every redraw matters after
     * onRefresh, which swaps in a new list object.
     */
    public void showUpdatedUI() {
        showHeaderProgress(false);
        if (mData == null || mData.size() == 0) {
            showNoResult(true);
        } else {
            showNoResult(false);
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
        }
    }

    // RETROFIT HANDLER START
    public void getMessages() {

        // Requests page pageNumber as a string, e.g. "1" for the first page. The callback sends
        // success to onSucces and failure to onFailure; the page counter moves only in onSucces.
        RetrofitApiModel.executeRequestHeaders("https://www.feeds.example/api").getFeeds("" + pageNumber,
                new retrofit.Callback<RequestResponse>() {
                    @Override
                    public void success(RequestResponse response, Response arg1) {

                        try {
                            // A JSONException while parsing is logged, and the items parsed so far
                            // are shown; the refresh spinner has already been stopped.
                            onSucces(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPDATE_UI);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        onFailure(retrofitError);
                    }
                });
    }

    /**
     * Stops both spinners first. On a "success" status (in any case) it parses getData as a JSON
     * array and appends one Messages per element to mData. A non-empty page increments pageNumber,
     * and an empty array clears isMore; for example, pageNumber 1 with 10 elements adds 10 items
     * and leaves pageNumber at 2. A non-array data value posts no redraw, and a non-success status
     * only shows its message in a short snackbar.
     */
    public void onSucces(RequestResponse object) throws JSONException {
        showHeaderProgress(false);

        if (mLvFeeds.getSwipeToRefresh() != null)
            mLvFeeds.getSwipeToRefresh().setRefreshing(false);

        if (object.getStatus().equalsIgnoreCase("success")) {
            if (object.getData().isJsonArray()) {
                JSONArray json = new JSONArray(object.getData().toString());
                if (json != null && json.length() > 0) {
                    for (int i = 0; i < json.length(); i++) {
                        mData.add(new Messages(json.getJSONObject(i)));
                    }
                    pageNumber++;
                    isMore = true;
                } else {
                    isMore = false;
                }
                // The redraw is posted through handler rather than called directly.
                handler.sendEmptyMessage(UPDATE_UI);
            }
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
                    .show();
        }

    }

    /**
     * Stops the spinners as onSucces does. mData, pageNumber and isMore stay unchanged, so a later
     * load-more asks for the same page again.
     */
    public void onFailure(RetrofitError retrofitError) {
        showHeaderProgress(false);
        if (mLvFeeds.getSwipeToRefresh() != null)
            mLvFeeds.getSwipeToRefresh().setRefreshing(false);
        // Request failed
        if (retrofitError.isNetworkError()) {
            // A network error shows a permanent snackbar with a Retry action. The builder is
            // kept so that onMessageClick can clear it. Retry reloads from page 1.
            builder = new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error")
                    .withDuration(SnackBar.PERMANENT_SNACK).withActionMessage("Retry").withOnClickListener(this)
                    .withTextColorId(R.color.app_header_bg).show();
        } else {
            // Other errors show the Retrofit message in a short snackbar with no retry action.
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK)
                    .show();
        }
    }

    // Retrofit handler end

    public void onInvite() {
        // Opens the follow screen with its menu hidden through SHOW_MENU set to false.
        Intent intent = new Intent(mContext, FollowActivity.class);
        intent.putExtra(AppParams.SHOW_MENU.getKey(), false);
        startActivity(intent);
    }

    public void onAdd() {
        // Stores false under the INBOX preference key, then opens the camera with a nested bundle
        // under BUNDLE_CAMERA whose REPLY flag is false.
        AppPreference.saveData(mContext, false, AppParams.INBOX.getKey());
        Intent intent = new Intent(mContext, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppParams.REPLY.getKey(), false);
        intent.putExtra(AppParams.BUNDLE_CAMERA.getKey(), bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View clickedView) {

        // Dispatches by view id to the two buttons wired in setClickListner; any other id does
        // nothing.
        switch (clickedView.getId()) {
        case R.id.btn_invite:
            onInvite();
            break;
        case R.id.btn_add:
            onAdd();
            break;
        default:
            break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Resets paging and replaces mData with a new empty list before requesting page 1, so the
        // reply fills the list from scratch instead of adding to the old items.
        pageNumber = 1;
        isMore = true;
        mData = new ArrayList<Object>();
        getMessages();

    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // While isMore holds, this requests the next page and shows the footer spinner; otherwise
        // it hides the footer. The UPDATE_UI redraw hides the footer again once a page is shown.
        if (isMore) {
            getMessages();
            mLvFeeds.showMoreProgress();
        } else
            mLvFeeds.hideMoreProgress();
    }

    /**
     * Created on the thread that constructs the fragment, so posted messages run there. UPDATE_UI
     * redraws and hides the load-more footer, ERROR shows the empty state, and LIST_LOADMORE
     * redraws without touching the footer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_UI) {
                showUpdatedUI();
                mLvFeeds.hideMoreProgress();
            } else if (msg.what == ERROR) {
                showNoResult(true);
            } else if (msg.what == LIST_LOADMORE) {
                showUpdatedUI();
            }
        }
    };

    @Override
    public void broadCastEvent(ListinerCategory tabType, ChangeEvents event, Bundle data) {
        // Acts only on an UPDATE_HOME event in the UPDATE_HOME category, by calling displayView(1)
        // on the host activity. The host must be a SlidingHomeActivity, or the cast throws.
        if (tabType == ListinerCategory.UPDATE_HOME) {
            if (event == ChangeEvents.UPDATE_HOME) {
                ((SlidingHomeActivity) getActivity()).displayView(1);
            }
        }
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // Runs from the Retry action: it clears the stored snackbar, turns the pull-to-refresh
        // spinner on by hand because no swipe started it, and reloads from page 1 through
        // onRefresh.
        builder.clear();
        if (mLvFeeds.getSwipeToRefresh() != null)
            mLvFeeds.getSwipeToRefresh().setRefreshing(true);
        onRefresh();
    }
}
