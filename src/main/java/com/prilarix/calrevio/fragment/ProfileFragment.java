/*
 * Shows one user's profile: the header with name and photo, and tabbed lists of that user's posts,
 * following, followers and, on the signed-in user's own profile, alerts. onCreate builds the four
 * backing lists and their adapters, and onCreateView then inflates the layout, binds the views,
 * wires the listeners and fills the header. Each list is fetched through a Retrofit callback into
 * an onSucces* method, which parses the JSON array into model objects and hands them to a
 * showUpdated* method. Posts and alerts page forward with their own page counter and more flag,
 * while following and followers replace the whole list on each load. Any failed request goes
 * through onFailure, which clears the loaders and refresh spinners of every tab at once.
 */
package com.prilarix.calrevio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.adapter.AlertAdapter;
import com.prilarix.calrevio.adapter.PublicFeedAdapter;
import com.prilarix.calrevio.adapter.UserFollowersAdapter;
import com.prilarix.calrevio.adapter.UserFollowingAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.model.ALerts;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.model.UserFollowing;
import com.prilarix.calrevio.superlistview.OnMoreListener;
import com.prilarix.calrevio.superlistview.SuperListview;
import com.prilarix.calrevio.utility.AppConstants;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener, AdapterView.OnItemClickListener {
	/**
	 * Assigned in onCreate, onActivityCreated and initComponents; it is cast to Activity whenever
	 * a SnackBar is shown.
	 */
	private Context mContext;
	private View view;

	// Loader view
	private LinearLayout mLlLoaderPosts;
	private LinearLayout mLlLoaderFollowing;
	private LinearLayout mLlLoaderFollowers;
	private LinearLayout mLlLoaderAlerts;


	// List views
	private SuperListview mLvAlerts;
	private SuperListview mLvPosts;
	private ListView mLvFollowers;
	private ListView mLvFollowing;

	// Swipe refresh layout
	private SwipeRefreshLayout mSwipePosts;
	private SwipeRefreshLayout mSwipeFollowing;
	private SwipeRefreshLayout mSwipeFollowers;
	private SwipeRefreshLayout mSwipeAlerts;

	// Tab UI components
	private LinearLayout mLlTabs;
	private LinearLayout mLlPostTab;
	private LinearLayout mLlFollowingTab;
	private LinearLayout mLlFollowersTab;
	private LinearLayout mLlAlertTab;

	private RelativeLayout mLlPosts;
	private LinearLayout mLlFollowing;
	private LinearLayout mLlFollowers;
	private RelativeLayout mLlAlerts;

	private View mViewPosts;
	private View mViewFollowing;
	private View mViewFollowers;
	private View mViewAlert;

	// Tab textview
	private TextView mTvPost;
	private TextView mTvFollowing;
	private TextView mTvFollowers;
	private TextView mTvAlert;
	private TextView mTvAlertCount;
	private TextView mTvFollow;

	// User components
	private TextView mTvName;
	private TextView mTvUserName;
	private ImageView mIvUser;

	// No result views
	private TextView mTvNoResultPosts;
	private TextView mTvNoResultFollowing;
	private TextView mTvNoResultFollowers;
	private TextView mTvNoResultAlert;

	// Post Other components
	private PublicFeedAdapter mPostsAdapter;
	/**
	 * Holds Messages objects for the posts tab; a refresh or a first visit replaces it with a new
	 * list, so the adapter is given the current instance again through setData.
	 */
	private ArrayList<Object> mPosts;

	// Following Other components
	private UserFollowingAdapter mFollowingAdapter;
	/**
	 * Replaced by a new list on each successful following response rather than appended to.
	 */
	private ArrayList<Object> mFollowing;

	// Followers Other components
	private UserFollowersAdapter mFollowersAdapter;
	private ArrayList<Object> mFollowers;
	
	// Alerts Other components
	private AlertAdapter mAlertAdapter;
	/**
	 * Holds ALerts objects; onItemClick indexes it directly by list position, so it must stay in
	 * step with what the alerts adapter shows.
	 */
	private ArrayList<Object> mAlerts;
	
	
	// Handler message codes
	private final int UPDATE_UI = 1;
	private final int ERROR = 2;
	private final int LIST_LOADMORE = 3;


	/**
	 * Next posts page to request; it starts at 1 and grows only when a page comes back non-empty,
	 * so after pages 1 and 2 both return items it is 3.
	 */
	private int pageNumber = 1;
	/**
	 * Turned false by the first empty posts page; onMoreAsked then stops requesting and hides the
	 * footer progress.
	 */
	private boolean isMore = true;
	
	/**
	 * Same paging pair as above, used only by the alerts list.
	 */
	private int pageNumberAlerts = 1;
	private boolean isMoreAlerts = true;

	/**
	 * Fragment arguments; they must carry a serialized User under AppParams.USER, which
	 * showAlertTab and setData both read.
	 */
	private Bundle bundle = null;
	private String alertCount=null;

	/**
	 * Requested follow state, "1" to follow and "0" to unfollow; set by followUnFollowUser and
	 * flipped back by the failure paths before updateUser reapplies it.
	 */
	private String follow;

	/**
	 * Profile being shown; its id is used in every posts, following, followers and follow request.
	 */
	private User user = null;

	public ProfileFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read before initComponents because showAlertTab, called from there, reads
		// the user out of them; the click listeners are set only after initComponents has bound
		// the views.
		view = inflater.inflate(R.layout.activity_profile_view, container, false);
		bundle = getArguments();
		initComponents();
		setClickListner(this);
		setData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists and adapters are built here, before any view exists, so setDefaultAdapters can
		// attach them and each adapter starts out sharing its list instance.
		mContext = getActivity();
		mPosts = new ArrayList<Object>();
		mFollowers = new ArrayList<Object>();
		mFollowing = new ArrayList<Object>();
		mAlerts = new ArrayList<Object>();
		
		mAlertAdapter= new AlertAdapter(mContext, mAlerts);
		mPostsAdapter = new PublicFeedAdapter(mContext, mPosts);
		mFollowersAdapter = new UserFollowersAdapter(mContext, mFollowers);
		mFollowingAdapter = new UserFollowingAdapter(mContext, mFollowing);
	}

	/**
	 * Method to bind the components of the layout with java code
	 */
	public void initComponents() {
		mContext = getActivity();

		// Each field below is looked up from the inflated view, so this must run after inflate and
		// before anything touches the fields.
		mLlTabs = (LinearLayout) view.findViewById(R.id.ll_tabs);
		mLlPostTab = (LinearLayout) view.findViewById(R.id.ll_post);
		mLlFollowingTab = (LinearLayout) view.findViewById(R.id.ll_following);
		mLlFollowersTab = (LinearLayout) view.findViewById(R.id.ll_followers);
		mLlAlertTab = (LinearLayout) view.findViewById(R.id.ll_alerts);

		mLlPosts = (RelativeLayout) view.findViewById(R.id.ll_post_view);
		mLlFollowing = (LinearLayout) view.findViewById(R.id.ll_following_view);
		mLlFollowers = (LinearLayout) view.findViewById(R.id.ll_followers_view);
		mLlAlerts = (RelativeLayout) view.findViewById(R.id.ll_alert_view);

		mViewPosts = view.findViewById(R.id.v_posts);
		mViewFollowing = view.findViewById(R.id.v_following);
		mViewFollowers = view.findViewById(R.id.v_followers);
		mViewAlert = view.findViewById(R.id.v_alerts);

		mTvPost = (TextView) view.findViewById(R.id.tv_post);
		mTvFollowing = (TextView) view.findViewById(R.id.tv_following);
		mTvFollowers = (TextView) view.findViewById(R.id.tv_followers);
		mTvAlert = (TextView) view.findViewById(R.id.tv_alerts);
		
		mIvUser= (ImageView) view.findViewById(R.id.ui_user_photo);
		mTvName= (TextView) view.findViewById(R.id.tv_name);
		mTvUserName= (TextView) view.findViewById(R.id.tv_username);
		
		
		mTvNoResultPosts = (TextView) view.findViewById(R.id.tv_no_result_posts);
		mTvNoResultFollowing = (TextView) view.findViewById(R.id.tv_no_result_following);
		mTvNoResultFollowers = (TextView) view.findViewById(R.id.tv_no_result_followes);
		mTvNoResultAlert = (TextView) view.findViewById(R.id.tv_no_result_alert);
		mTvAlertCount=(TextView) view.findViewById(R.id.tv_alert_count);
		mTvFollow=(TextView) view.findViewById(R.id.tv_follow);

		mLlLoaderPosts = (LinearLayout) view.findViewById(R.id.ll_progress_bar_posts);
		mLlLoaderFollowing = (LinearLayout) view.findViewById(R.id.ll_progress_bar_following);
		mLlLoaderFollowers = (LinearLayout) view.findViewById(R.id.ll_progress_bar_followers);
		mLlLoaderAlerts = (LinearLayout) view.findViewById(R.id.ll_progress_bar_alert);

		mLvPosts = (SuperListview) view.findViewById(R.id.lv_posts);
		mLvFollowing = (ListView) view.findViewById(R.id.lv_following);
		mLvFollowers = (ListView) view.findViewById(R.id.lv_followers);
		mLvAlerts =(SuperListview) view.findViewById(R.id.lv_alerts);

		// Swipe layouts and adapters are set before showAlertTab, which starts the first network
		// request, so the callbacks find them in place.
		setSwipe();
		setDefaultAdapters();
		showAlertTab();
		initSwipeRefresh();
	}

	/**
	 * Method to set the initial layout
	 * Will set the default adapter
	 */
	public void setDefaultAdapters() {
		mLvAlerts.setAdapter(mAlertAdapter);
		mLvPosts.setAdapter(mPostsAdapter);
		mLvFollowers.setAdapter(mFollowersAdapter);
		mLvFollowing.setAdapter(mFollowingAdapter);
	}

	/**
	 * The tab set depends on whether the profile's id matches the stored "X-API-AUTHID" value,
	 * compared ignoring case. Another user's profile hides the alert tab, drops the weight sum to
	 * 3 so the three remaining tabs fill the row, shows the follow button and opens posts. One's
	 * own profile keeps four tabs, fetches the alert count badge and opens alerts.
	 */
	public void showAlertTab() {
		user = (User) bundle.getSerializable(AppParams.USER.getKey());
		if(!user.getId().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))){
			mLlAlertTab.setVisibility(View.GONE);
			mLlTabs.setWeightSum(3);
			mTvFollow.setVisibility(View.VISIBLE);
			setFollowButton();
			showPosts();
		}else{
			mLlAlertTab.setVisibility(View.VISIBLE);
			mLlTabs.setWeightSum(4);
			mTvFollow.setVisibility(View.GONE);
			// The count request and the alerts list request run independently, and neither waits
			// for the other.
			getAlertCount();

			showAlerts();
		}
	}
	/**
	 * Label reflects the user's current is_following flag, so it reads "Unfollow" while following.
	 */
	public void setFollowButton(){
		if(user.isIs_following()){
			mTvFollow.setText("Unfollow");
		}else{
			mTvFollow.setText("Follow");
		}
	}
	
	/**
	 * The button is switched to the new state before the request is sent, using the value already
	 * stored in follow. A failed request switches it back.
	 */
	public void followUnfollow(String follow){
		// updateUser reads the follow field rather than this parameter, so followUnFollowUser sets
		// the field before calling here.
		updateUser();
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").followUnfollow(user.getId(),follow,new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse object, Response arg1) {
                    onSuccess(object);
			}
			@Override
			public void failure(RetrofitError error) {
				// Flips the stored request back, for example "1" to "0", so updateUser returns the
				// user and button to their state before the tap.
				ProfileFragment.this.follow = ProfileFragment.this.follow.equalsIgnoreCase("1") ? "0" : "1";
				updateUser();
				ProfileFragment.this.onFailure(error);
			}
		});
	}

	/**
	 * A "success" status leaves the state applied before the request untouched.
	 */
	public void onSuccess(RequestResponse object) {
		// A response whose status is not "success" restores the state from before the request and
		// shows the server's message.
		if(!object.getStatus().equalsIgnoreCase("success")){
			// For example, with follow "1" a rejected request sets it to "0", is_following to
			// false and the button to "Follow".
			follow = follow.equalsIgnoreCase("1") ? "0" : "1";
			updateUser();
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	/**
	 * Only "1" counts as following; any other value sets is_following to false before the button
	 * label is refreshed.
	 */
	public void updateUser(){
		if(follow.equalsIgnoreCase("1")){
			user.setIs_following(true);
		}else{
			user.setIs_following(false);
		}
		setFollowButton();
	}

	
	/**
	 * Requests the opposite of the current state: a followed user gets "0", anyone else gets "1".
	 */
	public void followUnFollowUser(){
		if(user.isIs_following()){
			follow="0";
			followUnfollow(follow);
		}else{
			follow="1";
			followUnfollow(follow);
		}
	}
	/**
	 * Method to set the color and the
	 * listener of the swipe refresh layout
	 * 
	 */
	public void setSwipe() {
		mSwipePosts = (SwipeRefreshLayout) view.findViewById(R.id.swipe_posts);
		mSwipeAlerts= (SwipeRefreshLayout) view.findViewById(R.id.swipe_alerts);

		mSwipeFollowers= (SwipeRefreshLayout) view.findViewById(R.id.swipe_followers);
		mSwipeFollowing= (SwipeRefreshLayout) view.findViewById(R.id.swipe_following);

		// All four spinners use the same colour resource in every slot.
		mSwipeFollowers.setColorSchemeResources(R.color.appbg,R.color.appbg, R.color.appbg, R.color.appbg);
		mSwipeFollowing.setColorSchemeResources(R.color.appbg,R.color.appbg, R.color.appbg, R.color.appbg);
		mSwipeAlerts.setColorSchemeResources(R.color.appbg,R.color.appbg, R.color.appbg, R.color.appbg);
		mSwipePosts.setColorSchemeResources(R.color.appbg,R.color.appbg, R.color.appbg, R.color.appbg);
		
		// Following and followers refresh with show false, so only the swipe spinner is shown and
		// the success handler replaces the whole list.
		mSwipeFollowers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFollowers(false);
			}
		});
		mSwipeFollowing.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFollowing(false);
			}
		});
		mSwipeAlerts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Alerts refresh hides the count badge, starts a new empty list and resets paging,
				// so page 1 is loaded fresh instead of appended to the old items.
				mTvAlertCount.setVisibility(View.GONE);
				mAlerts = new ArrayList<Object>();
				pageNumberAlerts = 1;
				isMoreAlerts = true;
				getAlerts();
			}
		});
		mSwipePosts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posts refresh resets the same way: a new list, page 1 and paging turned back on.
				mPosts = new ArrayList<Object>();
				pageNumber = 1;
				isMore = true;
				getFeeds();
			}
		});
	}

	/**
	 * Method to enable the swipe refresh of the alerts and posts lists
	 * only while the list is scrolled to the top
	 */
	public void initSwipeRefresh() {

		// Swipe refresh is allowed only while the list sits at its very top.
		mLvAlerts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no children the top is taken as 0; otherwise, if the first row has scrolled
				// up to a top of -12 px, refresh is disabled and a downward drag scrolls the list
				// instead.
				int topRowVerticalPosition = (mLvAlerts == null || mLvAlerts.getChildCount() == 0) ? 0 : mLvAlerts.getChildAt(0).getTop();
				ProfileFragment.this.mSwipeAlerts.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
		
		mLvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same rule for posts; the following and followers lists get no such listener.
				int topRowVerticalPosition = (mLvPosts == null || mLvPosts.getChildCount() == 0) ? 0 : mLvPosts.getChildAt(0).getTop();
				ProfileFragment.this.mSwipePosts.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
	}


	/**
	 * Reads the user again from the arguments and fills the username, the display name from
	 * getName and the rounded photo.
	 */
	public void setData(){
		user = (User) bundle.getSerializable(AppParams.USER.getKey());
		if(user!=null){
			mTvUserName.setText(user.getUsername());
			mTvName.setText(getName(user));
			onLoadProfile(user.getImage_path());
		}
	}
	/**
	 * Method to set click listener of the component
	 * 
	 * @param onclick
	 */
	public void setClickListner(View.OnClickListener onclick) {
		// Set Tab click listener
		mLlPostTab.setOnClickListener(onclick);
		// The same listener handles all four tabs and the follow button; onClick tells them apart
		// by view id.
		mLlFollowingTab.setOnClickListener(onclick);
		mLlFollowersTab.setOnClickListener(onclick);
		mLlAlertTab.setOnClickListener(onclick);
		mTvFollow.setOnClickListener(onclick);

		// set On more listener
		mLvAlerts.setOnItemClickListener(this);
		// Posts paging goes to this fragment's onMoreAsked, while alerts use the inline listener
		// below.
		mLvPosts.setOnMoreListener(this);
		// Both paged lists take their load-more threshold from
		// AppConstants.NUMBER_TO_CALL_LOAD_MORE.
		mLvPosts.setNumberBeforeMoreIsCalled(AppConstants.NUMBER_TO_CALL_LOAD_MORE);
		mLvAlerts.setNumberBeforeMoreIsCalled(AppConstants.NUMBER_TO_CALL_LOAD_MORE);
		// While more alerts may exist, this requests the page held in pageNumberAlerts and shows
		// footer progress; onSuccesAlerts advances that page and hides the footer through
		// showUpdatedAlerts.
		mLvAlerts.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				if (isMoreAlerts) {
					getAlerts();
					mLvAlerts.showMoreProgress();
				} else {
					mLvAlerts.hideMoreProgress();
				}
			}
		});
	}
	
	
	/**
	 * Created with no Looper argument, so it runs messages on the thread that built the fragment.
	 * UPDATE_UI redraws the posts and hides the footer progress, LIST_LOADMORE redraws without
	 * touching the footer, and ERROR shows the empty-posts text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_UI) {
				showUpdatedUI();
				mLvPosts.hideMoreProgress();
			} else if (msg.what == ERROR) {
				showNoResult(true);
			} else if (msg.what == LIST_LOADMORE) {
				showUpdatedUI();
			}
		}
	};
	
	/**
	 * Hides the posts loader, then rebinds the adapter to the current mPosts or shows the empty
	 * text when there are no posts.
	 */
	public void showUpdatedUI() {
		showHeaderProgress(false);
		
		if (mPosts != null && mPosts.size() != 0) {
			showNoResult(false);

			if (mPostsAdapter == null) {
				mPostsAdapter = new PublicFeedAdapter(mContext, mPosts);
				mLvPosts.setAdapter(mPostsAdapter);
			} else {
				// setData is needed because a refresh swaps mPosts for a new list that the adapter
				// does not yet hold.
				mPostsAdapter.setData(mPosts);
			}
			mPostsAdapter.notifyDataSetChanged();

		} else {
			showNoResult(true);
		}
	}
	/**
	 * Method to show and hide header progress in
	 * list view
	 * 
	 * @param show
	 */
	public void showHeaderProgress(boolean show) {
		// Loader and posts list are shown alternately, never both.
		mLlLoaderPosts.setVisibility((show) ? View.VISIBLE : View.GONE);
		mLvPosts.setVisibility((!show) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Method to show no results on the UI depend on the flag
	 * 
	 * @param show
	 */
	public void showNoResult(boolean show) {
		// Looks the empty-posts text up by the same id that mTvNoResultPosts was bound from.
		view.findViewById(R.id.tv_no_result_posts).setVisibility((show) ? View.VISIBLE : View.GONE);
		mLvPosts.setVisibility((!show) ? View.VISIBLE : View.GONE);
	}
	
	
	
	/**
	 * Method to get the display name of the user,
	 * falling back to the email when no first name is set
	 * 
	 * @param user
	 */
	public String getName(User user){
		// The literal text "null" counts as missing, as does a null. First "Ana" with last "null"
		// gives "Ana", first and last set give "Ana Lee", and a missing first name gives the email
		// whatever the last name is.
		String name;
		if(user.getFirst_name()!=null && !user.getFirst_name().equalsIgnoreCase("null")){
			if(user.getLast_name()!=null && !user.getLast_name().equalsIgnoreCase("null")){
				name=(user.getFirst_name() +" "+user.getLast_name());
			}else{
				name=user.getFirst_name();
			}
		}else{
			name= user.getEmail();
		}
		return name;
	}
	
	
	/**
	 * Method to show the user profile imge on the UI
	 * 
	 * @param path
	 */
	public void onLoadProfile(String path) {
		UtilityImageLoader.showRoundedImageWithNoBackground(mIvUser,path);
	}
	
	
	/**
	 * Method to get the users post 
	 * 
	 */
	public void getFeeds(){
		// The page number goes out as a string. If parsing throws part way through, UPDATE_UI is
		// still posted, so the posts added before the bad entry are shown.
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").getUserPost(user.getId(), ""+pageNumber,new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse response, Response httpResponse) {
				try {
					onSucces(response);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPDATE_UI);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				onFailure(error);
			}
		});
	}
	
	/**
	 * Method called on success of the feed api
	 * 
	 * @param object
	 * @throws JSONException
	 */
	public void onSucces(RequestResponse object) throws JSONException {
		// Loader and spinner are cleared before the status is checked, so they stop even when the
		// server reports an error.
		mLlLoaderPosts.setVisibility(View.GONE);
		mLvPosts.setVisibility(View.VISIBLE);
		if(mSwipePosts!=null){
			mSwipePosts.setRefreshing(false);
		}

		if (object.getStatus().equalsIgnoreCase("success")) {
			// Data that is not an array changes no paging state and posts no UI update.
			if(object.getData().isJsonArray()){
				JSONArray json=new JSONArray(object.getData().toString());
				// For example, page 1 with 10 items leaves 10 posts and pageNumber 2; a later
				// empty page sets isMore false and pageNumber stays where it was.
				if (json != null && json.length()>0) {
					for (int i=0; i<json.length();i++) {
						mPosts.add(new Messages(json.getJSONObject(i)));
					}
					pageNumber++;
					isMore = true;
				} else {
					isMore = false;
				}
				// Posting UPDATE_UI hands the refresh of the list to the handler.
				handler.sendEmptyMessage(UPDATE_UI);
			}
		} else {
			// A non-success status shows the server's message and leaves the list and paging as
			// they were.
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}



	/**
	 * Method to get the users following list
	 * 
	 */
	public void getFollowing(final boolean show){
		// show is true only for a tab visit with an empty cached list; swipe refresh passes false.
		if(show){
			mLlLoaderFollowing.setVisibility(View.VISIBLE);
		}
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").userFollowing(user.getId(),new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse response, Response httpResponse) {
				try {
					onSuccesFollowing(response);
				} catch (JSONException e) {
					// A parse error is only logged; the loader has already been hidden at the
					// start of onSuccesFollowing.
					e.printStackTrace();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				ProfileFragment.this.onFailure(error);
			}
		});
	}
	
	
	/**
	 * Method called on success of the following api call
	 * 
	 * @param object
	 * @throws JSONException 
	 */
	public void onSuccesFollowing(RequestResponse object) throws JSONException {
		// Unlike posts there is no paging: the whole following list is rebuilt from each response,
		// and an empty array shows the empty text.
		mLlLoaderFollowing.setVisibility(View.GONE);
		if(mSwipeFollowing!=null){
			mSwipeFollowing.setRefreshing(false);
		}
		if (object.getStatus().equalsIgnoreCase("success")) {
			if(object.getData().isJsonArray()){
				JSONArray json=new JSONArray(object.getData().toString());
				if (json != null) {
					mFollowing = new ArrayList<Object>();
					for (int i=0; i<json.length();i++) {
						mFollowing.add(new UserFollowing(json.getJSONObject(i)));
					}
					showUpdatedFollowing();
				}
			}
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	
	
	/**
	 * Method to get the users followers list
	 * 
	 */
	public void getFollowers(final boolean show){
		if(show){
			mLlLoaderFollowers.setVisibility(View.VISIBLE);
		}
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").userFollowers(user.getId(),new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse response, Response httpResponse) {
				try {
					onSuccesFollowers(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				ProfileFragment.this.onFailure(error);
			}
		});
	}
	
	
	/**
	 * Method called on success of the follwers api call
	 * 
	 * @param object
	 * @throws JSONException 
	 */
	public void onSuccesFollowers(RequestResponse object) throws JSONException {
		// Followers follow the same replace-on-each-response rule as following.
		mLlLoaderFollowers.setVisibility(View.GONE);
		if(mSwipeFollowers!=null){
			mSwipeFollowers.setRefreshing(false);
		}
		if (object.getStatus().equalsIgnoreCase("success")) {
			if(object.getData().isJsonArray()){
				JSONArray json=new JSONArray(object.getData().toString());
				if (json != null) {
					mFollowers = new ArrayList<Object>();
					for (int i=0; i<json.length();i++) {
						// Followers are parsed into the same UserFollowing model as the following
						// list.
						mFollowers.add(new UserFollowing(json.getJSONObject(i)));
					}
					showUpdatedFollowers();
				}
			}
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	
	/**
	 * Method to get the users alerts
	 * 
	 */
	public void getAlerts(){
		// Sends only the page number, with no user id, and leaves paging to onSuccesAlerts.
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").getAlerts(""+pageNumberAlerts,new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse response, Response httpResponse) {
				try {
					onSuccesAlerts(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				ProfileFragment.this.onFailure(error);
			}
		});
	}
	
	/**
	 * Method called on success of the alerts api call
	 * 
	 * @param object
	 * @throws JSONException 
	 */
	public void onSuccesAlerts(RequestResponse object) throws JSONException {
		// Appends to mAlerts, so a refresh or first visit must have already started a new list and
		// reset pageNumberAlerts to 1.
		mLlLoaderAlerts.setVisibility(View.GONE);
		mLvAlerts.setVisibility(View.VISIBLE);	
		
		if(mSwipeAlerts!=null){
			mSwipeAlerts.setRefreshing(false);
		}
		if (object.getStatus().equalsIgnoreCase("success")) {
			if(object.getData().isJsonArray()){
				JSONArray json=new JSONArray(object.getData().toString());
				if (json != null  && json.length()>0) {
					for (int i=0; i<json.length();i++) {
						mAlerts.add(new ALerts(json.getJSONObject(i)));
					}
					// For example, two non-empty pages bring pageNumberAlerts to 3; an empty page
					// sets isMoreAlerts false and the count stays.
					pageNumberAlerts++;
					isMoreAlerts = true;
				} else {
					isMoreAlerts = false;
				}
				// Called for empty and non-empty arrays alike, so an empty first page shows the
				// no-alerts text and hides the footer progress.
				showUpdatedAlerts();
			}
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	


	
	/**
	 * Method to get the users alerts count
	 * 
	 */
	public void getAlertCount(){
		RetrofitApiModel.executeRequestHeaders("https://www.sample-app.example/api").alertCount(new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse response, Response httpResponse) {
				try {
					onSuccesAlertCount(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				ProfileFragment.this.onFailure(error);
			}
		});
	}
	
	
	/**
	 * Method called on success of the alert count api call
	 * 
	 * @param object
	 * @throws JSONException 
	 */
	public void onSuccesAlertCount(RequestResponse object) throws JSONException {
		// The count sits in a nested "data" object inside the response data, as in
		// {"data":{"count":"3"}}, which shows a badge reading 3. A missing key makes getString
		// throw, which the caller only logs, leaving the badge as it was.
		if (object.getStatus().equalsIgnoreCase("success")) {
			if(object.getData().isJsonObject()){
				JSONObject json=new JSONObject(object.getData().toString());
				if (json != null) {
					alertCount= json.getJSONObject("data").getString("count");
					// Empty, "null" and "0" hide the badge with INVISIBLE, which keeps its space
					// in the layout.
					if(alertCount!=null && !alertCount.equalsIgnoreCase("") && !alertCount.equalsIgnoreCase("null") && !alertCount.equalsIgnoreCase("0")){
						mTvAlertCount.setVisibility(View.VISIBLE);
						mTvAlertCount.setText(alertCount);
					}else{
						mTvAlertCount.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	/**
	 * Method called on failure of any api call of this screen
	 * 
	 * @param retrofitError
	 */
	public void onFailure(RetrofitError retrofitError) {
		// Every tab's loader and spinner is reset whichever request failed, and the posts and
		// alerts lists are made visible again.
		mLlLoaderFollowers.setVisibility(View.GONE);
		mLlLoaderFollowing.setVisibility(View.GONE);
		mLlLoaderPosts.setVisibility(View.GONE);
		mLvPosts.setVisibility(View.VISIBLE);
		mLlLoaderAlerts.setVisibility(View.GONE);
		mLvAlerts.setVisibility(View.VISIBLE);
		if(mSwipeFollowers!=null){
			mSwipeFollowers.setRefreshing(false);
		}
		if(mSwipeFollowing!=null){
			mSwipeFollowing.setRefreshing(false);
		}
		if(mSwipePosts!=null){
			mSwipePosts.setRefreshing(false);
		}	
		if(mSwipeAlerts!=null){
			mSwipeAlerts.setRefreshing(false);
		}
		// Network errors get fixed text; other errors show Retrofit's own message.
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	
	/*************************************************************************************************
	 * 
	 * METHOD TO SHOW THE USER FOLLOW LIST RESULTS
	 * 
	 *************************************************************************************************/

	/**
	 * Method to show the updated feed with the adapter
	 */
	public void showUpdatedFeed() {
		// Used when returning to the posts tab with cached posts, so no request is sent.
		if(mPosts!=null && mPosts.size()>0){
			mPostsAdapter.setData(mPosts);
			mPostsAdapter.notifyDataSetChanged();
			mLvPosts.setVisibility(View.VISIBLE);
			mLlLoaderPosts.setVisibility(View.GONE);
			mTvNoResultPosts.setVisibility(View.GONE);
		}else{
			mLvPosts.setVisibility(View.GONE);
			mLlLoaderPosts.setVisibility(View.GONE);
			mTvNoResultPosts.setVisibility(View.VISIBLE);
		}
		// Footer progress is hidden in both branches so a pending load-more indicator never stays
		// on screen.
		mLvPosts.hideMoreProgress();
	}
	
	/**
	 * Method to show the user Following list
	 * 
	 */
	public void showUpdatedFollowing(){
		// A list with items shows it and hides the loader and empty text, while a null or empty
		// list shows the empty text instead.
		if(mFollowing!=null && mFollowing.size()>0){
			mFollowingAdapter.setData(mFollowing);
			mFollowingAdapter.notifyDataSetChanged();
			mLvFollowing.setVisibility(View.VISIBLE);
			mLlLoaderFollowing.setVisibility(View.GONE);
			mTvNoResultFollowing.setVisibility(View.GONE);
		}else{
			mLvFollowing.setVisibility(View.GONE);
			mLlLoaderFollowing.setVisibility(View.GONE);
			mTvNoResultFollowing.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Method to show the user Followers list
	 * 
	 */
	public void showUpdatedFollowers(){
		// Same visibility rule as following, applied to the followers views.
		if(mFollowers!=null && mFollowers.size()>0){
			mFollowersAdapter.setData(mFollowers);
			mFollowersAdapter.notifyDataSetChanged();
			mLvFollowers.setVisibility(View.VISIBLE);
			mLlLoaderFollowers.setVisibility(View.GONE);
			mTvNoResultFollowers.setVisibility(View.GONE);
		}else{
			mLvFollowers.setVisibility(View.GONE);
			mLlLoaderFollowers.setVisibility(View.GONE);
			mTvNoResultFollowers.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Method to show the user alerts
	 * 
	 */
	public void showUpdatedAlerts(){
		// Same rule for alerts, and the footer progress is hidden in both branches.
		if(mAlerts!=null && mAlerts.size()>0){
			mAlertAdapter.setData(mAlerts);
			mAlertAdapter.notifyDataSetChanged();
			mLvAlerts.setVisibility(View.VISIBLE);
			mLlLoaderAlerts.setVisibility(View.GONE);
			mTvNoResultAlert.setVisibility(View.GONE);
		}else{
			mLvAlerts.setVisibility(View.GONE);
			mLlLoaderAlerts.setVisibility(View.GONE);
			mTvNoResultAlert.setVisibility(View.VISIBLE);
		}
		mLvAlerts.hideMoreProgress();
	}
	
	
	
	
	/*************************************************************************************************
	 * Method to show the different templates on the basis of the tab selected
	 ************************************************************************************************/

	/**
	 * Method to show the post layout
	 */
	private void showPosts() {
		// Each show* method toggles the tab indicators, the selected text and the content
		// containers the same way, leaving exactly one tab's views visible.
		mViewPosts.setVisibility(View.VISIBLE);
		mViewFollowing.setVisibility(View.GONE);
		mViewFollowers.setVisibility(View.GONE);
		mViewAlert.setVisibility(View.GONE);

		mTvPost.setSelected(true);
		mTvFollowing.setSelected(false);
		mTvFollowers.setSelected(false);
		mTvAlert.setSelected(false);

		mLlPosts.setVisibility(View.VISIBLE);
		mLlFollowing.setVisibility(View.GONE);
		mLlFollowers.setVisibility(View.GONE);
		mLlAlerts.setVisibility(View.GONE);

		// An empty cache resets paging and fetches page 1 behind the loader; a filled cache is
		// just redrawn.
		if(mPosts==null || mPosts.isEmpty()) {
			mLlLoaderPosts.setVisibility(View.VISIBLE);
			mLvPosts.setVisibility(View.GONE);
			isMore = true;
			pageNumber = 1;
			mPosts=new ArrayList<Object>();
			mLvPosts.setSelection(0);
			getFeeds();
		} else {
			showUpdatedFeed();
		}
	}

	/**
	 * Method to show the following layout
	 */
	private void showFollowing() {
		mViewPosts.setVisibility(View.GONE);
		mViewFollowing.setVisibility(View.VISIBLE);
		mViewFollowers.setVisibility(View.GONE);
		mViewAlert.setVisibility(View.GONE);

		mTvPost.setSelected(false);
		mTvFollowing.setSelected(true);
		mTvFollowers.setSelected(false);
		mTvAlert.setSelected(false);

		mLlPosts.setVisibility(View.GONE);
		mLlFollowing.setVisibility(View.VISIBLE);
		mLlFollowers.setVisibility(View.GONE);
		mLlAlerts.setVisibility(View.GONE);

		// Following is fetched on each visit, so a follow changed in another tab shows here; the
		// loader shows only while the cached list is empty.
		getFollowing(mFollowing==null || mFollowing.isEmpty());
	}

	/**
	 * Method to show the followers layout
	 */
	private void showFollowers() {
		mViewPosts.setVisibility(View.GONE);
		mViewFollowing.setVisibility(View.GONE);
		mViewFollowers.setVisibility(View.VISIBLE);
		mViewAlert.setVisibility(View.GONE);

		mTvPost.setSelected(false);
		mTvFollowing.setSelected(false);
		mTvFollowers.setSelected(true);
		mTvAlert.setSelected(false);

		mLlPosts.setVisibility(View.GONE);
		mLlFollowing.setVisibility(View.GONE);
		mLlFollowers.setVisibility(View.VISIBLE);
		mLlAlerts.setVisibility(View.GONE);

		// Followers use the same rule: they are fetched on each visit.
		getFollowers(mFollowers==null || mFollowers.isEmpty());
	}
	
	
	/**
	 * Method to show the alerts layout
	 */
	private void showAlerts() {
		mViewPosts.setVisibility(View.GONE);
		mViewFollowing.setVisibility(View.GONE);
		mViewFollowers.setVisibility(View.GONE);
		mViewAlert.setVisibility(View.VISIBLE);

		mTvPost.setSelected(false);
		mTvFollowing.setSelected(false);
		mTvFollowers.setSelected(false);
		mTvAlert.setSelected(true);

		mLlPosts.setVisibility(View.GONE);
		mLlFollowing.setVisibility(View.GONE);
		mLlFollowers.setVisibility(View.GONE);
		mLlAlerts.setVisibility(View.VISIBLE);

		// The three conditions all test for an empty list; an empty list resets paging and loads
		// page 1, otherwise the cached alerts are redrawn.
		if(mAlerts==null || mAlerts.isEmpty() || mAlerts.size()<=0) {
			mLlLoaderAlerts.setVisibility(View.VISIBLE);
			mLvAlerts.setVisibility(View.GONE);
			isMoreAlerts= true;
			pageNumberAlerts=1;
			mAlerts=new ArrayList<Object>();
			mLvAlerts.setSelection(0);
			getAlerts();
		} else {
			showUpdatedAlerts();
		}
	}

	/**
	 * Left empty at the fragment level; each swipe layout gets its own listener in setSwipe.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id across the follow button and the four tabs.
		switch (v.getId()) {
		case R.id.tv_follow:
			followUnFollowUser();
			break;
		case R.id.ll_post:
			showPosts();
			break;
		case R.id.ll_following:
			showFollowing();
			break;
		case R.id.ll_followers:
			showFollowers();
			break;
		case R.id.ll_alerts:
			showAlerts();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		// While more posts may exist, this requests the page in pageNumber and shows footer
		// progress; the UPDATE_UI message from onSucces hides it again.
		if (isMore) {
			getFeeds();
			mLvPosts.showMoreProgress();
		} else {
			mLvPosts.hideMoreProgress();
		}

	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Alerts of type "following" open nothing, and other alerts open the chat only when they
		// carry a non-empty message id.
		ALerts temp=(ALerts) mAlerts.get(position);
		if(temp!=null && !temp.getAlert_type().equalsIgnoreCase("following")){
			if(temp!=null && temp.getMessage_id()!=null && !temp.getMessage_id().equalsIgnoreCase("")){
				Intent in= new Intent(mContext, ChatActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString(AppParams.MESSAGE_ID.getKey(), temp.getMessage_id());
				// No message object is passed, so the chat screen gets only the message id, with
				// recording off and reactions hidden.
				bundle.putSerializable(AppParams.MESSAGE.getKey(), null);
				bundle.putBoolean(AppParams.IS_RECORD.getKey(), false);
				bundle.putBoolean(AppParams.IS_HIDE_REACTION.getKey(), true);
				// The chat extras are nested as a Bundle under the BUNDLE_REPLY key, not placed
				// directly on the Intent.
				in.putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle);
				startActivity(in);
			}
		}
	}

}
