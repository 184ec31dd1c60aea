/*
 * Lets the user search for other users by typing into a search field, and waits for a pause in
 * typing before sending a server request. A text watcher records the query and reschedules a
 * delayed message. The search handler then switches between the result list and the prompt, and
 * calls getMessages only if the field still matches the recorded query. The request callback fills
 * mArrCandies with User objects and posts to a second handler, which binds or refreshes the
 * adapter. The skip menu item's visibility follows a saved preference, which is read again
 * whenever an UPDATE_MENU broadcast arrives.
 */
package com.prilarix.calrevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchUserActivity extends CalreVioActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, EventObserver {

	private final String TAG = "CalreVio Users";

	private RelativeLayout mFragmentHolder;
	private LinearLayout mHoldingLoadMore, mHolderLoading;
	private Context mContext;
	private EditText mEtSearchText;
	private ImageButton mBtnClearText;
	private ArrayList<Object> mArrCandies;
	private boolean showMenu = false;
	private MenuItem mSkip;

	/**
	 * Message code for the search handler; each keystroke cancels any pending message with this
	 * code and posts a new one.
	 */
	private final int SEARCH_TRIGGER = 1;
	/**
	 * How long the text must stay unchanged before the search handler acts on it.
	 */
	private final long TRIGGER_DELAY_IN_MS = 1000;
	/**
	 * Message code posted to uiUpdateHandler, which checks for it.
	 */
	private final int UPDATE_UI = 1;
	private EditText editText;
	private TextView mTvNoResultFound;
	private ListView mHolderData;
	private SuggestedUserAdapter mSearchCandiesAdaptor;
	private ImageView mIvCandyIcon;
	/**
	 * Text seen by the latest afterTextChanged call; the search handler compares it with the
	 * field's current text.
	 */
	private String searchQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, TAG);
		setContentView(R.layout.fragment_search_user);
		// Decides the skip item's visibility once onCreateOptionsMenu finds the item.
		showMenu = AppPreference.getSavedData(this,
				AppParams.SHOW_MENU.getKey());
		registerListner();
		// Must run before the listener, hint and editor setup below, since they all use the views
		// looked up here.
		initUIComponents();
		setItemClickListner(this);
		setClickListner(this);
		setViewProperties();
		initArrayList();
		changeIconSearch();
		mTvNoResultFound.setText(CalreVioApplication.getAppResources()
				.getString(R.string.search_friends));

		editTextListner();
		// Clearing the adapter and list means the first result set creates a fresh adapter in
		// showUpdatedUI.
		mSearchCandiesAdaptor = null;
		mArrCandies = new ArrayList<Object>();
		if (mArrCandies != null)
			mArrCandies.clear();

	}

	/**
	 * Builds the hint as three spaces plus the text, then puts the search icon over the middle
	 * space (span 1 to 2) so it has a space on each side. The icon is a square 1.5 times the
	 * field's text size, so 20px text gives a 30px icon.
	 */
	private CharSequence getDecoratedHint(CharSequence hintText) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
		ssb.append(hintText);

		Drawable searchIcon = CalreVioApplication
				.getAppResources().getDrawable(R.drawable.ic_search);
		int textSize = (int) (mEtSearchText.getTextSize() * 1.5);
		searchIcon.setBounds(0, 0, textSize, textSize);

		ssb.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	/**
	 * ListinerCategory.UPDATE_MENU
	 */
	public void registerListner() {
		EventsListeners.getInstance().registerListeners(this,
				ListinerCategory.UPDATE_MENU);
	}

	private void changeIconSearch() {
		mEtSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEtSearchText.setImeActionLabel(
				"Search",
				EditorInfo.IME_ACTION_SEARCH);

		mEtSearchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Either the keyboard's search action or a hardware Enter key-down only
						// hides the keyboard; the search itself is still left to the delayed
						// trigger. Returning false lets the default editor action handling
						// continue.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							hideKeyBoard();

						}
						return false;
					}

				});
		mEtSearchText.setTag("search");
	}

	/** This method is used for edit text listner **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Fires TRIGGER_DELAY_IN_MS after the last edit and updates the views for the current
		// text.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEARCH_TRIGGER:
				// Non-empty text shows the list and clear button; empty text restores the prompt
				// and icon and hides the list.
				if (mEtSearchText.getEditableText().toString().length() > 0) {
					mBtnClearText.setVisibility(View.VISIBLE);
					findViewById(R.id.ui_candies_list).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_no_result_found).setVisibility(View.GONE);
					findViewById(R.id.iv_candy_search).setVisibility(View.GONE);
				} else {
					mBtnClearText.setVisibility(View.GONE);
					findViewById(R.id.ui_candies_list).setVisibility(View.GONE);
					findViewById(R.id.tv_no_result_found).setVisibility(View.VISIBLE);
					mTvNoResultFound.setText(CalreVioApplication
							.getAppResources().getString(R.string.search_friends));
					findViewById(R.id.iv_candy_search).setVisibility(View.VISIBLE);
					// Also empties mArrCandies, so a later showLoader call sees no results.
					clearSearchText();
				}

				// Searches only when the text is non-empty and equals the query saved by the most
				// recent edit, so a message left from older text sends nothing.
				if (mEtSearchText.getEditableText().toString().length() != 0 && searchQuery.equals(mEtSearchText.getEditableText().toString())) {
					getMessages();
				}
				break;

			default:
				break;
			}
		};
	};

	private void editTextListner() {
		mEtSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				searchQuery = s.toString();
				// Removing the pending message restarts the wait on every keystroke; typing "abc"
				// quickly gives one search for "abc", one second after the last letter.
				handler.removeMessages(SEARCH_TRIGGER);
				handler.sendEmptyMessageDelayed(SEARCH_TRIGGER, TRIGGER_DELAY_IN_MS);

			}
		});
	}

	/** This method is used for notifyUIThread **/
	Handler uiUpdateHandler = new Handler() {
		// Receives UPDATE_UI from onSucces and rebuilds the list on the looper of the thread that
		// created the activity.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_UI) {
				showUpdatedUI();
			}
		};
	};

	/** This method is used for notifyUIThread with appending data **/
	@SuppressWarnings("unchecked")
	private void showUpdatedUI() {
		// Runs first so the visibility rules in showLoader are applied to the new list's size.
		showLoader(false);
		if (mSearchCandiesAdaptor == null) {
			// The adapter is created once, on the first result; after that setData hands it the
			// list, because onSucces replaces mArrCandies with a new ArrayList each time.
			mSearchCandiesAdaptor = new SuggestedUserAdapter(
					mContext, mArrCandies);
			mHolderData.setAdapter(mSearchCandiesAdaptor);
		} else
			mSearchCandiesAdaptor.setData(mArrCandies);

		if (mSearchCandiesAdaptor != null) {
			mSearchCandiesAdaptor.notifyDataSetChanged();
		}
	}

	private void initUIComponents() {
		// mContext is set here and later cast to Activity for the snackbars.
		mContext = this;
		// Loading BackGround
		mHoldingLoadMore = (LinearLayout) findViewById(R.id.ui_more_loading);
		mHolderLoading = (LinearLayout) findViewById(R.id.ui_center_loading);
		mTvNoResultFound = (TextView) findViewById(R.id.tv_no_result_found);
		mIvCandyIcon = (ImageView) findViewById(R.id.iv_candy_search);
		// List view
		mHolderData = (ListView) findViewById(R.id.ui_candies_list);
		mFragmentHolder = (RelativeLayout) findViewById(R.id.rl_root);
		mEtSearchText = (EditText) findViewById(R.id.et_newpost_search);
		mBtnClearText = (ImageButton) findViewById(R.id.clearText);

	}

	private void setViewProperties() {
		mEtSearchText.setHint(getDecoratedHint("Search Users"));
	}

	private void setItemClickListner(AdapterView.OnItemClickListener onclick) {
		mHolderData.setOnItemClickListener(onclick);
	}

	private void setClickListner(View.OnClickListener onclick) {
		mBtnClearText.setOnClickListener(onclick);
	}

	private void initArrayList() {
		mArrCandies = new ArrayList<Object>();
		mArrCandies.clear();
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearchText.getWindowToken(), 0);

	}

	public void showLoader(boolean flag) {
		// The flag sets the spinner and the list, but the list size then overrides the list: any
		// results show it, and zero results show "No Results Found." with the icon instead.
		mHolderLoading.setVisibility(flag ? View.VISIBLE : View.GONE);
		mHolderData.setVisibility(flag ? View.GONE : View.VISIBLE);
		if (mArrCandies != null && mArrCandies.size() > 0) {
			mTvNoResultFound.setVisibility(View.GONE);
			mIvCandyIcon.setVisibility(View.GONE);
			mHolderData.setVisibility(View.VISIBLE);
		} else if (mArrCandies != null && mArrCandies.size() == 0) {
			
			mTvNoResultFound.setVisibility(View.VISIBLE);
			mTvNoResultFound.setText("No Results Found.");
			mIvCandyIcon.setVisibility(View.VISIBLE);
			mHolderData.setVisibility(View.GONE);
		}
	}

	public void showNoResultFound(boolean flag) {
		// getMessages calls this just after showLoader(true), which had shown the no-result text
		// for the freshly cleared list, so the text is hidden while loading.
		mTvNoResultFound.setVisibility(flag ? View.VISIBLE : View.GONE);
		mIvCandyIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void clearSearchText() {
		mTvNoResultFound.setText(CalreVioApplication.getAppResources().getString(R.string.search_friends));
		mEtSearchText.setText("");
		findViewById(R.id.ui_candies_list).setVisibility(View.GONE);
		mArrCandies.clear();
	}

	public void getMessages() {
		// Old results are cleared and the spinner shown before the request; the callback then goes
		// to onSucces or onFailure.
		mArrCandies.clear();
		showLoader(true);
		showNoResultFound(false);
		RetrofitApiModel
		.executeRequestHeaders(
				"https://www.app-backend.example/api")
				.searchUser(mEtSearchText.getText().toString(), new Callback<RequestResponse>() {
					@Override
					public void success(RequestResponse response,
							Response httpResponse) {
						try {
							onSucces(response);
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

	/** called when data receive on server **/
	public void onSucces(RequestResponse response) throws JSONException {
		// The status is compared case-insensitively. Data is used only when it is a JSON array: it
		// is serialised and parsed again as an org.json array, and each element becomes a User.
		if (response.getStatus().equalsIgnoreCase("success")) {
			if (response.getData().isJsonArray()) {
				JSONArray json = new JSONArray(response.getData()
						.toString());
				if(json!=null){
					mArrCandies = new ArrayList<Object>();
					for (int i = 0; i < json.length(); i++) {
						mArrCandies.add(new User(json
								.getJSONObject(i)));
					}
					// The refresh goes through uiUpdateHandler instead of calling showUpdatedUI
					// directly.
					uiUpdateHandler.sendEmptyMessage(UPDATE_UI);
				}
			}

		} else {
			// A status other than success hides the spinner and shows the server's message for
			// 2000 ms.
			showLoader(false);
			new SnackBar.Builder((Activity) mContext).withMessage(response.getMessage())
			.withDuration(SnackBar.SHORT_SNACK).show();
		}

	}

	/** called if any error occur while retrofit get the data **/
	public void onFailure(RetrofitError retrofitError) {
		showLoader(false);
		// Network errors get a fixed message; any other error shows Retrofit's own message.
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error")
			.withDuration(SnackBar.SHORT_SNACK).show();
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage())
			.withDuration(SnackBar.SHORT_SNACK).show();
		}
	}

	public void showMenu() {
		// Needs mSkip, which is set only in onCreateOptionsMenu.
		if (showMenu) {
			mSkip.setVisible(true);
		} else {
			mSkip.setVisible(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_follow, menu);
		mSkip = menu.findItem(R.id.menu_skip);
		showMenu();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * call for menu item click
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_skip:
			// Skip returns RESULT_OK with an empty Intent to the caller and closes the screen.
			this.setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;

		default:
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/** called when user click on the clear text button **/
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.clearText:
			clearSearchText();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/** called when broadcastevent triggered **/
	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
			Bundle data) {
		// Acts only when both category and event are UPDATE_MENU and a bundle is present; the
		// bundle's contents are not read, only the saved preference.
		if (tabType == ListinerCategory.UPDATE_MENU
				&& event == ChangeEvents.UPDATE_MENU && data != null) {
			showMenu = AppPreference.getSavedData(mContext,
					AppParams.SHOW_MENU.getKey());
			showMenu();

		}

	}

}
