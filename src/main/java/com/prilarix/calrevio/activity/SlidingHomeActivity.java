/*
 * Runs the signed-in home screen. It moves a navigation drawer over the whole window, action bar
 * included. The drawer list switches the main content between the inbox and public feed fragments,
 * and footer entries open settings, profile and logout. onCreate runs a fixed setup chain in which
 * later steps read fields set by earlier ones. Every content switch replaces the fragment in
 * main_content, updates mTitle and the custom action-bar title, syncs the list and footer
 * highlights, and closes the drawer. Fragments are created lazily and reused, and the cached User
 * under AppParams.USER supplies the header name, the photo and the profile arguments.
 */
package com.prilarix.calrevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prilarix.calrevio.adapter.SlidingListAdapter;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.fragment.InboxFragment;
import com.prilarix.calrevio.fragment.ProfileFragment;
import com.prilarix.calrevio.fragment.PublicFeedFragment;
import com.prilarix.calrevio.fragment.SettingsFragment;
import com.prilarix.calrevio.model.SlidingMenuItem;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.parse.ParseInstallations;
import com.prilarix.calrevio.slidingdrawable.DrawerArrowDrawable;
import com.prilarix.calrevio.ui.CustomTextView;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.ProgressDailog;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.ParseInstallation;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class SlidingHomeActivity extends CalreVioActivity implements View.OnClickListener, EventObserver{

	private Context mContext;
	private SlidingListAdapter mAdapter;

	/**
	 * The drawer pane that every content switch closes.
	 */
	public RelativeLayout mRlDrawer, mProgress;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private ImageView mIvUser;
	private CustomTextView mTvUserName, mTvLogout, mTvSettings, mTvProfile;

	private ListView mDrawerList;

	/**
	 * Title shown while the drawer is open; being empty, it blanks the action-bar title.
	 */
	private CharSequence mDrawerTitle = "";
	/**
	 * Title of the current content, put back when the drawer closes.
	 */
	private CharSequence mTitle;
	private ArrayList<Object> mItems;
	private ActionBar actionBar;

	private ImageView mIvSlider;
	private TextView mTxtTittle;
	private ProgressDailog mProgressDialog;
	/**
	 * The inflated drawer header, kept so initHeader can remove it before adding a new one.
	 */
	private View view;
	private DrawerArrowDrawable drawerArrowDrawable;
	private Resources resources;
	/**
	 * Last slide offset and arrow flip state, both updated by onDrawerSlide.
	 */
	private float offset;
	private boolean flipped;

	/**
	 * Created on first use and then reused, so each screen keeps its fragment instance across
	 * switches.
	 */
	public InboxFragment inboxFragment = null;
	public PublicFeedFragment publicFragment = null;
	public SettingsFragment settingsFragment = null;
	public ProfileFragment profileFragment = null;

	// Modified in onCreate and other methods
	private Fragment fragment = null;
	/**
	 * These tags double as action-bar titles and as the drawer row labels.
	 */
	public static final String TAG_INBOX = "Inbox";
	public static final String TAG_PUBLIC_FEEDS = "Public Feed";
	public static final String TAG_SETTINGS = "Settings";
	public static final String TAG_My_PROFILE = "My Profile";

	/**
	 * This method initialize the components and the views for this screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sliding_home);

		// The order matters. moveDrawerToTop must run before initComponents, which looks up the
		// drawer list that it inserted. initComponents sets resources and mDrawerList, which
		// initDrawerArrow and initHeader read. initDrawerArrow must come before initActionBar,
		// which installs the arrow drawable, and the header is added before setListItems attaches
		// the adapter.
		getData();
		moveDrawerToTop();
		initComponents();
		initHeader();
		initDrawerArrow();
		initActionBar();
		initActionBarDrawer();
		setListItems();

		// On recreation the fragment manager restores the shown fragment itself, so only the title
		// is set. A fresh start opens the inbox at list position 1, since position 0 is the
		// header.
		if (savedInstanceState != null) {
			mTitle = "Inbox";
			setTitle(mTitle);
		} else {
			displayView(1);
		}

	}
	/**
	 * Reads the cached user. When getAllow_sending() is 0, it starts FollowActivity on top while
	 * this activity carries on setting itself up underneath. With no cached user the check is
	 * skipped.
	 */
	public void getData() {
		mContext = this;
		User user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
		if(user!=null){
			if(user.getAllow_sending()==0){
				Intent intent = new Intent(SlidingHomeActivity.this, FollowActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * Replaces the standard action-bar content with a custom layout. Its title view receives every
	 * setTitle call, and its slider icon shows the animated arrow and toggles the drawer through
	 * onClick.
	 */
	public void initActionBar() {
		actionBar = getSupportActionBar();
		Drawable d = getResources().getDrawable(
				R.drawable.abs_widgets_color_state);
		actionBar.setBackgroundDrawable(d);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_bar_sliding_default);
		mTxtTittle = (TextView) actionBar.getCustomView().findViewById(
				R.id.ui_header_txt_title);
		mIvSlider = (ImageView) actionBar.getCustomView().findViewById(
				R.id.ui_slide_navigator);
		mIvSlider.setImageDrawable(drawerArrowDrawable);
		mIvSlider.setOnClickListener(this);
	}

	/**
	 * Builds the drawer header with the user's photo and name. Removing any earlier header first
	 * lets the method run again without stacking headers. The header is added as non-selectable,
	 * which is why menu rows start at list position 1.
	 */
	public void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// -- try removing if already a header
		if (view != null) {
			mDrawerList.removeHeaderView(view);
		}
		// The list is passed only so layout params resolve; attachToRoot is false because
		// addHeaderView attaches the view.
		view = inflater.inflate(R.layout.header_sliding_menu, mDrawerList,
				false);
		if (view != null) {
			mIvUser = (ImageView) view.findViewById(R.id.ui_user_photo);
			mIvUser.setOnClickListener(this);
			mTvUserName = (CustomTextView) view.findViewById(R.id.tv_user_name);
			User user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
			mTvUserName.setText(getName(user));
			onLoadProfile(false);
			mDrawerList.addHeaderView(view, null, false);
		}
	}

	/**
	 * Shows the cached user's photo and requires a cached user. With clear set, the image URL is
	 * first evicted from the image loader's memory and disk caches, so a new image at the same URL
	 * is fetched again. The path stays null when the user has no image path or it equals the one
	 * fixed URL below.
	 */
	public void onLoadProfile(boolean clear) {
		User user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
		if (clear) {
			if (user.getImage_path() != null) {
				MemoryCacheUtils.removeFromCache(user.getImage_path(),
						ImageLoader.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache(user.getImage_path(),
						ImageLoader.getInstance().getDiscCache());
			}
		}
		String path = null;
		if (user.getImage_path() != null && !user.getImage_path().equalsIgnoreCase(
				"http://new.mailapp.example/resources/images/user.png")) {
			path = user.getImage_path();
		}
		UtilityImageLoader.showRoundedImageWithNoBackground(mIvUser, path);
	}

	/**
	 * Added this for overlay of drawer over actionBar.
	 */
	@SuppressLint("InflateParams")
	private void moveDrawerToTop() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DrawerLayout drawer = (DrawerLayout) inflater.inflate(
				R.layout.decor, null);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		// The decor's first child holds the action bar and the content from setContentView. It
		// must be removed before it is added to the drawer's container, because a view can have
		// only one parent.
		View child = decor.getChildAt(0);
		decor.removeView(child);
		LinearLayout container = (LinearLayout) drawer
				.findViewById(R.id.drawer_content);
		container.addView(child, 0);
		// Pads the drawer list by the status bar height so its top is not hidden under the status
		// bar.
		drawer.findViewById(R.id.drawer).setPadding(0, getStatusBarHeight(), 0,
				0);
		decor.addView(drawer);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
	 * is absent, so the result then falls back to 0 pixels.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void initDrawerArrow() {
		// Needs resources, which initComponents sets, so it must run after it.
		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.white));
	}

	/**
	 * This method initialize the components and the views for this screen
	 */
	public void initComponents() {
		mContext = this;
		mProgressDialog = new ProgressDailog(mContext);

		// Starts as the activity label; displayView replaces it.
		mTitle = getTitle();
		resources = getResources();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mRlDrawer = (RelativeLayout) findViewById(R.id.rl_drawer);
		mDrawerList = (ListView) findViewById(R.id.drawer);

		mTvLogout = (CustomTextView) findViewById(R.id.tv_logout);
		mTvLogout.setOnClickListener(this);
		mTvSettings = (CustomTextView) findViewById(R.id.tv_settings);
		mTvSettings.setOnClickListener(this);
		mTvProfile = (CustomTextView) findViewById(R.id.tv_profile);
		mTvProfile.setOnClickListener(this);

		// Rows report raw list positions, header included, which displayView maps to screens.
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

	}

	/**
	 * Builds the rows in the order displayView assumes: Inbox at adapter index 0 (list position 1)
	 * and Public Feed at index 1 (list position 2). Selection 0 highlights Inbox.
	 */
	public void setListItems() {
		mItems = new ArrayList<Object>();

		SlidingMenuItem mi = new SlidingMenuItem(TAG_INBOX, 0, null);
		mItems.add(mi);

		SlidingMenuItem mi1 = new SlidingMenuItem(TAG_PUBLIC_FEEDS, 0, null);
		mItems.add(mi1);

		mAdapter = new SlidingListAdapter(mContext, mItems);
		mAdapter.setCurrentSelection(0);
		mDrawerList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses "first last" when both are present, only the first name when the last is missing, and
	 * the e-mail when the first is missing. The literal text "null" counts as missing, so first
	 * "Ann" with last "null" gives "Ann". Requires a non-null user.
	 */
	public String getName(User user) {
		String name;
		if (user.getFirst_name() != null
				&& !user.getFirst_name().equalsIgnoreCase("null")) {
			if (user.getLast_name() != null
					&& !user.getLast_name().equalsIgnoreCase("null")) {
				name = user.getFirst_name() + " " + user.getLast_name();
			} else {
				name = user.getFirst_name();
			}
		} else {
			name = user.getEmail();
		}
		return name;
	}

	/**
	 * The toggle's own indicator is disabled, so it only listens to drawer events. The visible
	 * arrow is the custom slider icon, animated from onDrawerSlide.
	 */
	public void initActionBarDrawer() {

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		com.gc.materialdesign.R.string.app_name, /* "open drawer" description for accessibility */
		com.gc.materialdesign.R.string.app_name /*
												 * "close drawer" description for
												 * accessibility
												 */
		) {
			@Override
			public void onDrawerClosed(View view) {
				setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Clears the title while the drawer covers the screen and hides any open keyboard.
				setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				hideKeyboard();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// The flip flag only changes near the fully open or fully closed ends, so between
				// them the arrow keeps the direction it had when the slide began. setParameter
				// then draws it for the current offset.
				offset = slideOffset;

				// Sometimes slideOffset ends up so close to but not quite 1 or
				// 0.
				if (slideOffset >= .995) {
					flipped = true;
					drawerArrowDrawable.setFlip(flipped);
				} else if (slideOffset <= .005) {
					flipped = false;
					drawerArrowDrawable.setFlip(flipped);
				}

				drawerArrowDrawable.setParameter(offset);
			}

		};

		// Set the drawer toggle as the DrawerListener
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(
		@SuppressWarnings("rawtypes") AdapterView parent, View view,
				int position, long id) {
			// Tapping the header does not reach here because it was added as non-selectable.
			displayView(position);
		}
	}

	/**
	 * Positions 1 and 2 pick the inbox and public feed fragments and set the matching title.
	 */
	public void displayView(int position) {

		switch (position) {
		case 1:
			if (inboxFragment == null)
				inboxFragment = new InboxFragment();

			fragment = inboxFragment;
			mTitle = TAG_INBOX;
			setTitle(mTitle);
			break;

		case 2:
			if (publicFragment == null)
				publicFragment = new PublicFeedFragment();
			fragment = publicFragment;
			mTitle = TAG_PUBLIC_FEEDS;
			setTitle(mTitle);
			break;

		// Any other position leaves the fragment field unchanged, so the block below shows the
		// last shown fragment again.
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			// Each switch goes on the back stack and is committed allowing state loss, so it still
			// runs after the activity's state has been saved.
			fragmentManager.beginTransaction()
					.replace(R.id.main_content, fragment).addToBackStack(null)
					.commitAllowingStateLoss();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);

			// list positions are shifted by one because of the header view
			mAdapter.setCurrentSelection(position - 1);
			// Both footer entries return to the normal background because a list row is now the
			// active one.
			mTvSettings.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_normal));
			mTvProfile.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_normal));

			mDrawerLayout.closeDrawer(mRlDrawer);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Not cancelable, so the user must choose: Yes logs out, No returns to the inbox.
	 */
	public void showLogoutDialog() {
		new MaterialDialog.Builder(mContext)
				.title("Alert")
				.content(R.string.logout_message)
				.positiveText("Yes")
				.negativeText("No")
				.cancelable(false)
				.positiveColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.negativeColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						onLogout();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						displayView(1);
					}

				}).show();
	}

	/**
	 * Clears the logged-in flag that SplashActivity checks, drops the cached badge count and
	 * zeroes the push badge. It then detaches the Parse installation from the user and restarts at
	 * LandingScreen in a cleared task.
	 */
	private void onLogout() {
		AppPreference.saveData(mContext, false, "logedin");
		ACache.get(mContext).remove(AppParams.BADGER_COUNT.getKey());
		ParseInstallations.setBadgeCount(0);
		// when user will be logged out then make pushEnabled 0 in parse
		// installation database and remove user id from parse installation
		// database.
		ParseInstallation pi = ParseInstallation.getCurrentInstallation();
		pi.put("pushEnabled", "0");
		pi.remove("user_id");
		// The save runs asynchronously; the navigation below does not wait for it.
		pi.saveInBackground();

		callIntentWithFlags(mContext, LandingScreen.class, true);
	}

	/**
	 * Common method to show failure dialog when retrofit function fail
	 */
	public void onFailure(RetrofitError retrofitError) {

		// Hides any progress indicator first so it does not stay up behind the message.
		if (mProgressDialog != null)
			mProgressDialog.hideProgressDialog();

		// Network errors get a fixed message, and other failures show the error's own message,
		// both for 2000 ms. The cast holds because mContext is this activity.
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext)
					.withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK)
					.show();
		} else {
			new SnackBar.Builder((Activity) mContext)
			.withMessage(retrofitError.getMessage())
			.withDuration(SnackBar.SHORT_SNACK).show();
		}
	}

	/**
	 * With flags set, NEW_TASK plus CLEAR_TASK makes the target the root of a fresh task and
	 * removes this activity and everything below it, so Back cannot return here.
	 */
	public void callIntentWithFlags(Context c, Class<?> cls, boolean flags) {
		Intent intent = new Intent(c, cls);
		if (flags) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
	}

	/**
	 * Toggles the drawer from the slider icon and sets the title right away, without waiting for
	 * the drawer callbacks.
	 */
	public void onSlide() {
		if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
			setTitle(mTitle);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
			setTitle(mDrawerTitle);
		}
	}

	/**
	 * Sends every title to the custom action-bar text view instead of the activity title, so it
	 * needs initActionBar to have run.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTxtTittle.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();

		setVisible(true);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and
	 * onConfigurationChanged()
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Returning false for search lets fragments handle that item; everything else gets the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b;

		switch (item.getItemId()) {

		case R.id.mi_search:
			b = false;
			break;

		default:
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}

	/**
	 * Shows settings without a back-stack entry. It clears the list highlight with selection -1
	 * and marks the settings entry pressed; position 0 is the non-selectable header.
	 */
	public void onSettings() {
		if (settingsFragment == null)
			settingsFragment = new SettingsFragment();

		fragment = settingsFragment;
		mTitle = TAG_SETTINGS;
		setTitle(mTitle);

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.main_content, fragment).commit();
			mDrawerList.setItemChecked(0, true);
			mDrawerList.setSelection(0);
			mAdapter.setCurrentSelection(-1);

			mTvSettings.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_pressed));
			mTvProfile.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_normal));

			mDrawerLayout.closeDrawer(mRlDrawer);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * The user arguments are attached only when the fragment is first created, so later switches
	 * reuse the user captured then. The empty title blanks the action bar.
	 */
	public void onProfile(boolean show) {
		if (profileFragment == null) {
			profileFragment = new ProfileFragment();
			Bundle args = new Bundle();
			User user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
			args.putSerializable(AppParams.USER.getKey(), user);
			profileFragment.setArguments(args);
		}

		fragment = profileFragment;
		mTitle = "";
		setTitle(mTitle);

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.main_content, fragment).commit();
			mDrawerList.setItemChecked(0, true);
			mDrawerList.setSelection(0);
			mAdapter.setCurrentSelection(-1);

			mTvProfile.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_pressed));
			mTvSettings.setBackground(getResources().getDrawable(
					R.drawable.list_item_bg_normal));

			mDrawerLayout.closeDrawer(mRlDrawer);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * OK finishes the activity. Cancel only dismisses the dialog, since only the positive callback
	 * is set.
	 */
	private void showDialog(String text) {

		MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
				.content(text).positiveText(AppParams.OK.getKey()).negativeText(
						android.R.string.cancel)
				.negativeColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.positiveColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						finish();
					}

				}).build();

		materialDialog.show();
	}

	/**
	 * Back never pops fragments or leaves directly; it always asks for confirmation first.
	 */
	@Override
	public void onBackPressed() {
		showDialog(CalreVioApplication.getAppResources().getString(
				R.string.exit_user));
	}

	@Override
	public void onClick(View v) {

		// ui_user_photo and tv_profile both open the profile.
		switch (v.getId()) {
		case R.id.ui_slide_navigator:
			onSlide();
			hideKeyboard();
			break;

		case R.id.ui_user_photo:
			onProfile(false);
			break;

		case R.id.tv_logout:
			showLogoutDialog();
			break;

		case R.id.tv_settings:
			onSettings();
			break;

		case R.id.tv_profile:
			onProfile(true);
			break;
		default:
			break;
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// With no focused view, a new View is created so the call still has a view to take a
		// window token from.
		View view = this.getCurrentFocus();
		if (view == null)
			view = new View(this);

		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Events delivered through EventObserver are ignored here.
	 */
	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
			Bundle data) {
	}
}
