/*
 * Lists the device's address-book email contacts, sends them to a server check call, and splits
 * the reply into contacts who already have an account (a follow tab) and contacts who do not (an
 * invite tab). onCreate reads the contacts into mData, then generateList posts them as indexed
 * form fields. onSuccess builds mGiggleUsers and mInviteUsers and hands off to the handler, which
 * binds each list to its adapter. The two "all" buttons send every id or email from one list and,
 * on a success status, mark each entry as followed or invited in place. A skip menu item, shown
 * according to a saved preference that an UPDATE_MENU event can refresh, returns RESULT_OK and
 * closes.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarix.calrevio.adapter.ContactsFollowAdapter;
import com.prilarix.calrevio.adapter.ContactsInviteAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.model.ContactBook;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindAddressFriends extends CalreVioActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EventObserver {

	private LinearLayout mLlFriendList;
	private LinearLayout mLlInvite;

	private ListView mHolderData;
	private ListView mLvInvites;
	private View mViewList;
	private View mViewInvite;
	private TextView mTvNoResult;
	private TextView mTvCount;
	private TextView mTvNoResultInvite;
	private TextView mTvCountInvite;
	private TextView mTvInvites;
	private TextView mTvFollow;
	private TextView mTvInviteAll;
	private TextView mTvFollowAll;
	private MenuItem mSkip;

	private LinearLayout mLoaderFollow;
	private LinearLayout mLoaderInvite;
	
	private ProgressDialog mProgressDialog;

	/**
	 * De-duplicated address-book entries, each a ContactBook; built by getContactList and read by
	 * generateList and getIdOfContact.
	 */
	private ArrayList<Object> mData;
	/**
	 * Filled only by onSuccess with AddressContact entries whose user id is non-empty; stays null
	 * until a reply with at least one entry arrives.
	 */
	private ArrayList<Object> mGiggleUsers; // for follow
	private ArrayList<Object> mInviteUsers; // for invite

	private ContactsFollowAdapter mAdapterFollow;
	private ContactsInviteAdapter mAdapterInvite;

	private final String TAG = getClass().getName();
	/**
	 * Message codes checked by handler.
	 */
	private final int UPDATE_UI = 1;
	private final int ERROR = 2;
	public static final int FACEBOOK_ACTIVITY_RESULT_CODE = 100;
	private Context mContext;
	private String ACTIVITY_TITLE = "Addressbook Contacts";
	/**
	 * Controls whether the skip menu item is visible; read from the saved preference at creation
	 * and again on each UPDATE_MENU event.
	 */
	private boolean showMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
		setContentView(R.layout.activity_address_friend);
		showMenu = AppPreference.getSavedData(this, AppParams.SHOW_MENU.getKey());
		
		// Subscribes to UPDATE_MENU so broadCastEvent can later refresh the skip item.
		registerListner();
        // Must run before the listener and visibility setup below, which use the views it looks
        // up; it also sets mContext, which getContactList uses.
        initUIComponenets();

		setClickListner(this);
		setItemClickListner(this);

		setViewProperties();

		// The follow tab is selected by default.
		showFriendList();
		
		// getContactList must fill mData before generateList iterates it, so these two calls keep
		// this order.
		getContactList();
		generateList();
		
	}

	private void initUIComponenets() {
		mContext = this;
		mLlFriendList = (LinearLayout) findViewById(R.id.ll_follow);
		mLlInvite = (LinearLayout) findViewById(R.id.ll_invite);
		mHolderData = (ListView) findViewById(R.id.lv_list);
		mLvInvites = (ListView) findViewById(R.id.lv_invite_list);
		mViewList = findViewById(R.id.v_follow);
		mViewInvite = findViewById(R.id.v_invite);
		mTvNoResult = (TextView) findViewById(R.id.tv_no_result);
		mTvCount = (TextView) findViewById(R.id.tv_friends_count);
		mTvNoResultInvite = (TextView) findViewById(R.id.tv_no_result_invite);
		mTvCountInvite = (TextView) findViewById(R.id.tv_friends_count_invite);
		mTvInvites = (TextView) findViewById(R.id.tv_invites);
		mTvFollow = (TextView) findViewById(R.id.tv_follows);
		mTvInviteAll = (TextView) findViewById(R.id.tv_invite_all);
		mTvFollowAll = (TextView) findViewById(R.id.tv_follow_all);
		mLoaderFollow = (LinearLayout) findViewById(R.id.ll_progress_bar_follow);
		mLoaderInvite = (LinearLayout) findViewById(R.id.ll_progress_bar_invite);
	}
	
	
	
	public void registerListner() {
		EventsListeners.getInstance().registerListeners(this,  ListinerCategory.UPDATE_MENU);
		
	}
	
	public void showLoader(boolean show) {
		mLoaderFollow.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoaderInvite.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Queries every email row in the contacts provider and keeps the first row for each address,
	 * comparing case-insensitively: two rows whose addresses differ only in letter case give a
	 * single ContactBook.
	 */
	public void getContactList() {
		
		mData =  new ArrayList<Object>();
		
		HashSet<String> emlRecsHS = new HashSet<String>();
		ContentResolver cr = mContext.getContentResolver();
		
		// The indexes read below follow this order: 1 is the display name, 3 the address (DATA)
		// and 4 the CONTACT_ID.
		String[] PROJECTION = new String[] {
			      ContactsContract.CommonDataKinds.Email._ID,
			      ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			      ContactsContract.CommonDataKinds.Email.PHOTO_ID,
			      ContactsContract.CommonDataKinds.Email.DATA,
			      ContactsContract.CommonDataKinds.Email.CONTACT_ID, };
		
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, null);
		// An empty cursor leaves mData empty.
		if (cur.moveToFirst()) {
		  do {
		     String name = cur.getString(1);
		     String emlAddr = cur.getString(3);
		     String id = cur.getString(4);
		     // Stays 0 when CONTACT_ID is null; otherwise it holds the parsed contact id.
		     long contactId = 0;
		     if(id != null){
		    	 contactId = Long.parseLong(id);
		     }
		     
		     // keep unique only
		     if (emlRecsHS.add(emlAddr.toLowerCase())){
		    	 mData.add(new ContactBook(name, emlAddr, contactId));
		     }
		  } while (cur.moveToNext());
		}

		cur.close();
	}

	private void setClickListner(View.OnClickListener onclick) {
		mLlFriendList.setOnClickListener(onclick);
		mLlInvite.setOnClickListener(onclick);
		mTvInviteAll.setOnClickListener(onclick);
		mTvFollowAll.setOnClickListener(onclick);
	}

	private void setItemClickListner(AdapterView.OnItemClickListener onclick) {
		mHolderData.setOnItemClickListener(onclick);
	}

	private void setViewProperties() {
		mViewList.setVisibility(View.GONE);
		mViewInvite.setVisibility(View.GONE);
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * onSuccess routes its list binding through it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_UI) {
				showUpdatedUI();
			} else if (msg.what == ERROR) {
				showNoResultFollow(true);
				showNoResultInvite(true);
			}
		}
	};

	/**
	 * Builds fresh adapters on each call. A null or empty list switches that tab to its no-result
	 * text; three follow entries, for example, give "We found 3 of your contacts".
	 */
	private void showUpdatedUI() {

		if (mGiggleUsers != null && mGiggleUsers.size() != 0) {
			showNoResultFollow(false);
			mTvCount.setText("We found " + mGiggleUsers.size() + " of your contacts");
			mAdapterFollow = new ContactsFollowAdapter(mContext, mGiggleUsers);
			mHolderData.setAdapter(mAdapterFollow);
			mAdapterFollow.notifyDataSetChanged();
		} else {
			showNoResultFollow(true);
		}
		
		if (mInviteUsers != null && mInviteUsers.size() != 0) {
			showNoResultInvite(false);
			mTvCountInvite.setText("We found " + mInviteUsers.size() + " of your contacts");
			mAdapterInvite = new ContactsInviteAdapter(mContext, mInviteUsers);
			mLvInvites.setAdapter(mAdapterInvite);
			mAdapterInvite.notifyDataSetChanged();
		} else {
			showNoResultInvite(true);
		}
		
	}

	/**
	 * Passing true hides the list and its follow-all button and shows the no-result text; false
	 * does the reverse.
	 */
	private void showNoResultFollow(boolean show) {
		mHolderData.setVisibility(show ? View.GONE : View.VISIBLE);
		mTvFollowAll.setVisibility(show ? View.GONE : View.VISIBLE);
		mTvNoResult.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	private void showNoResultInvite(boolean show) {
		mLvInvites.setVisibility(show ? View.GONE : View.VISIBLE);
		mTvInviteAll.setVisibility(show ? View.GONE : View.VISIBLE);
		// Looks up the same view that mTvNoResultInvite holds.
		findViewById(R.id.tv_no_result_invite).setVisibility(show ? View.VISIBLE	: View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
	}

	/**
	 * Wraps the bundle as a single extra under bundleName; a null bundle starts the activity with
	 * no extra.
	 */
	private void callIntent(Context c, Class<?> cls, Bundle bundle,	String bundleName) {
		Intent intent = new Intent(c, cls);
		if (bundle != null) {
			intent.putExtra(bundleName, bundle);
		}
		startActivity(intent);
	}

	/**
	 * Linear scan with a case-insensitive email match that returns at the first hit. The value
	 * returned is the one stored as the contact id, which getContactList took from CONTACT_ID; 0
	 * means no match or an empty list.
	 */
	public long getIdOfContact(String emailId){
		
		if(mData != null && mData.size() > 0){
			for(int i = 0; i < mData.size(); i++){
				if(((ContactBook)mData.get(i)).getEmail().equalsIgnoreCase(emailId)){
					return ((ContactBook)mData.get(i)).getContactId();
				}
			}
		}
		
		
		return 0;
	}	
	
	/**
	 * Each contact becomes two fields keyed by its index: entry 0 gives "lists[0][name]" and
	 * "lists[0][email]". An empty mData sends no fields. The loaders stay visible until onSuccess
	 * or onFailure hides them.
	 */
	public void generateList(){
		showLoader(true);
		Map<String, String> fields = new HashMap<String, String>();
		for(int i = 0; i < mData.size(); i++){
			ContactBook temp = (ContactBook)mData.get(i);
			fields.put("lists["+i+"][name]", temp.getName());
			fields.put("lists["+i+"][email]", temp.getEmail());
		}
		
		RetrofitApiModel.executeRequestHeaders("https://www.mailapp.example/api").checkContacts(fields, new Callback<RequestResponse>() {

			@Override
			public void success(RequestResponse object, Response response) {
				try {
					// onSuccess hides the loaders before parsing, so a JSONException here is only
					// printed and leaves both lists as they were.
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
	 * Sends one "user_ids[i]" field per follow entry; the dialog stays up until onSuccessFollowAll
	 * or onFailure dismisses it.
	 */
	public void followALLContacts(){
		// With the spinner style the maximum of 100 is not shown as a count.
		showProgressDialog("Following all contacts", 100);
		Map<String, String> fields = new HashMap<String, String>();
		for(int i = 0; i < mGiggleUsers.size(); i++){
			AddressContact temp = (AddressContact)mGiggleUsers.get(i);
			fields.put("user_ids["+i+"]", temp.getUser().getId());	
		}
		
		RetrofitApiModel.executeRequestHeaders("https://www.mailapp.example/api").followAll(fields, new Callback<RequestResponse>() {

			@Override
			public void success(RequestResponse object, Response response) {
				try {
					onSuccessFollowAll(object);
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
	 * On a success status, sets the following flag on the same user objects held in mGiggleUsers
	 * and refreshes the follow adapter. Any other status shows the server's message for 2000 ms.
	 */
	public void onSuccessFollowAll(RequestResponse object) throws JSONException{
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			for(int i = 0; i < mGiggleUsers.size(); i++){
				AddressContact temp = (AddressContact)mGiggleUsers.get(i);
				temp.getUser().setIs_following(true);
			}
			mAdapterFollow.setData(mGiggleUsers);
			mAdapterFollow.notifyDataSetChanged();
		}
		else{
			new SnackBar.Builder((Activity) mContext)
			.withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	/**
	 * Same flow as followALLContacts, but keyed "emails[i]" and sending each address lowercased.
	 */
	public void generateInvite(){
		showProgressDialog("Inviting all contacts", 100);
		Map<String, String> fields = new HashMap<String, String>();
		for(int i = 0; i < mInviteUsers.size(); i++){
			AddressContact temp = (AddressContact)mInviteUsers.get(i);
			fields.put("emails["+i+"]", temp.getEmail().toLowerCase());	
		}
		
		RetrofitApiModel.executeRequestHeaders("https://www.mailapp.example/api").inviteAll(fields, new Callback<RequestResponse>() {

			@Override
			public void success(RequestResponse object, Response response) {
				try {
					onSuccessInviteAll(object);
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
	 * On a success status, marks every invite entry as invited in place and refreshes the invite
	 * adapter. Otherwise it shows the server's message.
	 */
	public void onSuccessInviteAll(RequestResponse object) throws JSONException{
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			for(int i = 0; i < mInviteUsers.size(); i++){
				AddressContact temp = (AddressContact)mInviteUsers.get(i);
				temp.setInvited(true);
			}
			mAdapterInvite.setData(mInviteUsers);
			mAdapterInvite.notifyDataSetChanged();
		}
		else{
			new SnackBar.Builder((Activity) mContext)
			.withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	/**
	 * Only a success status whose data is a non-empty JSON array replaces both lists. An empty
	 * array, or data that is not an array, hides the loaders but leaves the previous lists and
	 * views unchanged.
	 */
	public void onSuccess(RequestResponse object) throws JSONException {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		showLoader(false);
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			if (object.getData().isJsonArray()) {
				final JSONArray json = new JSONArray(object.getData().toString());
				if (json != null && json.length() > 0) {
					mGiggleUsers =  new ArrayList<Object>();
					mInviteUsers =  new ArrayList<Object>();
					for (int i = 0; i < json.length(); i++) {
						final AddressContact temp = new AddressContact(json.getJSONObject(i));
						// Attaches the local contact id found by matching this entry's email
						// against mData.
						long id = getIdOfContact(temp.getEmail());
						temp.setId(id);
						// registered users go to the follow list, the rest to the invite list
						if (temp.getUser() != null && !temp.getUser().getId().equalsIgnoreCase("")) {
							mGiggleUsers.add(temp);
						} else if(temp.getUser() != null && temp.getUser().getId().equalsIgnoreCase("")){
							mInviteUsers.add(temp);
						}
					}
					// The list binding runs through the handler instead of directly.
					handler.sendEmptyMessage(UPDATE_UI);
				}
			}

		} else {
			new SnackBar.Builder((Activity) mContext)
			.withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	/**
	 * Hides whichever of the dialog or loaders is showing. Network errors show the fixed
	 * NETWORK_ERROR text; other errors show the error's own message.
	 */
	public void onFailure(RetrofitError retrofitError) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		showLoader(false);
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext)
			.withMessage(AppParams.NETWORK_ERROR.getKey()).withDuration(SnackBar.SHORT_SNACK).show();
		} else {
			new SnackBar.Builder((Activity) mContext)
			.withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}
	
	private void showInvite() {
		mTvInvites.setSelected(true);
		mTvFollow.setSelected(false);
		mViewList.setVisibility(View.GONE);
		mViewInvite.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_invite_view).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_follow_view).setVisibility(View.GONE);
	}

	private void showFriendList() {
		mTvInvites.setSelected(false);
		mTvFollow.setSelected(true);
		mViewInvite.setVisibility(View.GONE);
		mViewList.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_invite_view).setVisibility(View.GONE);
		findViewById(R.id.ll_follow_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a new non-cancelable dialog on each call, so only the dismiss calls in the response
	 * callbacks remove it.
	 */
	private void showProgressDialog(String text, int progress){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(text);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(progress);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	/**
	 * mSkip is assigned in onCreateOptionsMenu, and this only syncs its visibility with the
	 * showMenu flag.
	 */
	public void showMenu() {
		if(showMenu){
			mSkip.setVisible(true);
		}else {
			mSkip.setVisible(false);
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_follow, menu);
		// Kept so that later UPDATE_MENU events can toggle the item without rebuilding the menu.
		mSkip = menu.findItem(R.id.menu_skip);
		showMenu();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_skip:
				// Returns RESULT_OK with an empty intent to the caller before closing.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View clickedView) {
		// Tab clicks only switch visibility; the two "all" buttons send network requests.
		switch (clickedView.getId()) {
			case R.id.ll_follow:
				showFriendList();
				break;
			case R.id.ll_invite:
				showInvite();
				break;
			case R.id.tv_follow_all:
				followALLContacts();
				break;
			case R.id.tv_invite_all:
				generateInvite();
				break;
			
			default:
				break;
		}
	}

	/**
	 * Reacts only to the UPDATE_MENU category and event with a non-null bundle. The bundle's
	 * contents are not read; the flag is re-read from preferences instead.
	 */
	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
			Bundle data) {
		if (tabType == ListinerCategory.UPDATE_MENU) {
			if (event == ChangeEvents.UPDATE_MENU) {
				if (data != null) {
					showMenu = AppPreference.getSavedData(mContext, AppParams.SHOW_MENU.getKey());
					showMenu();
				}
			}
		} 
	}
}
