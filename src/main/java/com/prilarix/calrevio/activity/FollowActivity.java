/*
 * Shows suggested users to follow and three rows that open other friend-search screens, and
 * controls whether a Skip item appears in the action bar. onCreate reads the saved SHOW_MENU flag,
 * binds the views, registers for UPDATE_MENU broadcasts and starts an asynchronous request for
 * suggested users. A successful reply is parsed into User objects in mData, and a message is then
 * posted to the Handler built in the instance initializer, which draws the list or the no-result
 * text. Skip, either button of the skip dialog, and a search screen that returns RESULT_OK under
 * request code 1 each set RESULT_OK and finish this screen.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prilarix.calrevio.adapter.SuggestedUserAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowActivity extends CalreVioActivity implements
		View.OnClickListener, EventObserver {
	/**
	 * The three tappable rows. Each one opens a search screen for a result with request code 1
	 * (see onClick).
	 */
	private RelativeLayout mRlSearchAddress, mRlSearchFb,mRlSearchUsers;
	private LinearLayout mHoldingLoader;
	private Handler handler;
	/**
	 * The message "what" codes that the handler below understands.
	 */
	private final int UPDATE_UI = 1, ERROR = 2;
	/**
	 * Suggested users as User objects. Each successful fetch replaces this with a new list, which
	 * is then handed to the adapter.
	 */
	private ArrayList<Object> mData;
	private ListView mLvSuggestedUser;
	private SuggestedUserAdapter mAdapter;
	/**
	 * Whether the Skip item is visible. It is loaded from the SHOW_MENU preference in getData and
	 * read again on each UPDATE_MENU broadcast.
	 */
	private boolean showMenu = false;
	private final int SHOW_SKIP_MENU = 1;
	private ProgressDialog mProgressDialog;
	private TextView mHoldingNoResult;
	/**
	 * Set only in onCreateOptionsMenu. showMenu() uses it, so that method can only run after the
	 * options menu has been created.
	 */
	private MenuItem mSkip;

	private String ACTIVITY_TITLE="Follow & Invite People";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,ACTIVITY_TITLE);
		setContentView(R.layout.activity_follow_invite);
		// Views must be bound before listeners are attached. Registration comes before the fetch
		// starts, so an UPDATE_MENU event that arrives while the list loads is still received.
		getData();
		initComponents();
		setClickListner(this);
		// Subscribes this screen so that broadCastEvent can refresh the Skip item while the screen
		// is open.
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_MENU);
		getSuggestedUsers();

	}

	public void initComponents() {
		mContext = this;

		mRlSearchFb = (RelativeLayout) findViewById(R.id.rl_search_fb);
		mRlSearchUsers = (RelativeLayout) findViewById(R.id.rl_search_email);
		mRlSearchAddress = (RelativeLayout) findViewById(R.id.rl_search_address);
		mLvSuggestedUser = (ListView) findViewById(R.id.lv_suggested_user);
		mHoldingLoader = (LinearLayout) findViewById(R.id.ll_progress_bar);
		mHoldingNoResult=(TextView)findViewById(R.id.tv_no_result);
	}

	public void getData() {
		if (getIntent() != null) {
			// Only the saved preference is read. The intent's extras are not looked at.
			showMenu = AppPreference.getSavedData(mContext,
					AppParams.SHOW_MENU.getKey());
		}
	}

	public void setClickListner(View.OnClickListener onclick) {
		mRlSearchFb.setOnClickListener(onclick);
		mRlSearchUsers.setOnClickListener(onclick);
		mRlSearchAddress.setOnClickListener(onclick);
	}

	public void showHeaderProgress(boolean show) {
		mHoldingLoader.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public void showNoResultError(boolean show){
		mHoldingNoResult.setVisibility(show ? View.VISIBLE : View.GONE);
		// The list is hidden in both cases. showUpdatedUI makes it visible again when there is
		// data.
		mLvSuggestedUser.setVisibility(View .GONE);
	}
	private void showProgressDialog(String text, int progress) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(text);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(progress);

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);

		mProgressDialog.show();
	}

	/**
	 * Hides the loader. If mData is null or empty, it shows the no-result text. Otherwise it
	 * creates the adapter on first use and later passes new data to the same adapter, so the
	 * ListView keeps a single adapter across refreshes.
	 */
	public void showUpdatedUI() {
		showHeaderProgress(false);
		if (mData==null || mData.size()==0) {
			showNoResultError(true);
		} else {
			mLvSuggestedUser.setVisibility(View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new SuggestedUserAdapter(mContext, mData);
				mLvSuggestedUser.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mData);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Yes stores REMIND_LATER as true and No stores it as false. Both return RESULT_OK and finish,
	 * so the caller carries on either way. The dialog cannot be dismissed without choosing a
	 * button.
	 */
	public void showSkipDialog(String text) {	
		new MaterialDialog.Builder(mContext)
				.content(text)
				.positiveText("Yes")
				.negativeText("No")
				.cancelable(false)
				.positiveColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.negativeColor(
						CalreVioApplication.getAppResources().getColor(
								R.color.app_header_bg))
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				}).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				AppPreference.saveData(mContext, true,
						AppParams.REMIND_LATER.getKey());
				setResult(RESULT_OK, new Intent());
				finish();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				AppPreference.saveData(mContext, false,
						AppParams.REMIND_LATER.getKey());
				setResult(RESULT_OK, new Intent());
				finish();
			
			}
		}).show();
	}
	public void showMenu(){
		if(showMenu){
			mSkip.setVisible(true);
		}else{
			mSkip.setVisible(false);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_follow, menu);
		// Kept in a field so that showMenu and later broadcasts can toggle its visibility.
		mSkip = menu.findItem(R.id.menu_skip);
		 showMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Skip returns RESULT_OK to the caller, just as a search screen returning OK does.
		case R.id.menu_skip:
			setResult(RESULT_OK, new Intent());
			finish();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the header loader, then sends the request through the client that carries headers. The
	 * callback goes to onSucces or onFailure, and both of them hide the loader.
	 */
	public void getSuggestedUsers() {
		showHeaderProgress(true);
		RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api")
				.suggestedUser(new retrofit.Callback<RequestResponse>() {

							@Override
							public void success(RequestResponse object,
									Response response) {

								try {
									onSucces(object);
								} catch (JSONException e) {
									// A malformed data payload is only logged. By this point
									// onSucces has already hidden the loader, so neither the list
									// nor the no-result text is shown.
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
	 * Rebuilds mData only when the status is SUCCESS and the data is an array, adding one User per
	 * element. For example, a three-element array gives three rows. A non-array payload leaves the
	 * UI as it was. Any other status shows the server message in a short snackbar.
	 */
	public void onSucces(RequestResponse object) throws JSONException {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		showHeaderProgress(false);
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			if (object.getData().isJsonArray()) {
				JSONArray json = new JSONArray(object.getData().toString());
				if (json != null) {
					mData = new ArrayList<Object>();
					for (int i = 0; i < json.length(); i++) {

						mData.add(new User(json.getJSONObject(i)));
					}
					// Drawing goes through the handler rather than calling showUpdatedUI directly.
					handler.sendEmptyMessage(UPDATE_UI);
				}
			}

		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(
					object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();

		}

	}

	/**
	 * A network error shows the fixed NETWORK_ERROR text. Any other error shows its own message.
	 */
	public void onFailure(RetrofitError retrofitError) {
		showHeaderProgress(false);
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext).withMessage(
					AppParams.NETWORK_ERROR.getKey()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		} else {

			new SnackBar.Builder((Activity) mContext).withMessage(
					retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// All three search rows use request code 1, so a RESULT_OK from any of them lands here.
		case 1:
			if (resultCode == RESULT_OK) {
				// Saves SHOW_MENU as true. LoginActivity later reads this flag and opens the home
				// screen instead of this one.
				AppPreference.saveData(mContext, true,
						AppParams.SHOW_MENU.getKey());
				setResult(RESULT_OK, new Intent());
				finish();
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_search_fb:
			intent = new Intent(mContext,FindFacebookFriends.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.rl_search_address:
			intent = new Intent(mContext, FindAddressFriends.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.rl_search_email:
			intent = new Intent(mContext, SearchUserActivity.class);
			startActivityForResult(intent, 1);
			break;

		}

	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event, Bundle data) {
		// A follow from the suggested users shows Skip, as on the screens this one opens.
		if (tabType == ListinerCategory.UPDATE_MENU && event == ChangeEvents.UPDATE_MENU) {
			// Reads the stored flag instead of the bundle, so whichever code last wrote SHOW_MENU
			// decides visibility.
			showMenu = AppPreference.getSavedData(mContext, AppParams.SHOW_MENU.getKey());
			showMenu();
		}
	}

	{
		// Built in an instance initializer, so it exists before onCreate runs. The no-argument
		// Handler binds to the looper of the thread that constructs the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == UPDATE_UI) {

					showUpdatedUI();

				} else if (msg.what == ERROR) {

					showNoResultError(true);
				}

			}

		};
	};

}
