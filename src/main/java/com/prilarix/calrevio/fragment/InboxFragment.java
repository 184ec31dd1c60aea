/*
 * Shows the inbox as a paged, pull-to-refresh list of messages, with caption search, delete on
 * long press and opening of completed messages in a chat screen. Retrofit callbacks for a page
 * fill list, where page 1 replaces its contents and later pages append. They then post UPDATE_UI
 * to handler, which sorts newest first and hands list to adapter. pageNumber, isMore and list are
 * shared by the first load, swipe refresh, load-more and broadcast reloads; each resets or
 * advances them before calling getMessages. A successful delete broadcasts UPDATE_INBOX, which
 * this fragment receives itself and answers with a reload from page 1.
 */
package com.prilarix.calrevio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prilarix.calrevio.activity.CameraActivity;
import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.FollowActivity;
import com.prilarix.calrevio.adapter.MessageAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.comparator.MessageComparator;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.parse.ParseInstallations;
import com.prilarix.calrevio.superlistview.OnMoreListener;
import com.prilarix.calrevio.superlistview.SuperListview;
import com.prilarix.calrevio.utility.AppConstants;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.gc.materialdesign.views.ButtonFloat;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InboxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener, EventObserver, AdapterView.OnItemLongClickListener,
        SnackBar.OnMessageClickListener {
    // --views
    private TextView mTvEmpty;
    private TextView mTvTap;
    private ImageView mIvArrow;
    private ImageView mIvImg;
    // -define button
    private Button mBtnFollow;
    private LinearLayout mHoldingLoader;
    private RelativeLayout mHoldingData;
    // - FAB Button
    private ButtonFloat mBtnAdd;
    /**
     * Set only for the network-error snackbar, the one with a Retry action, so that onMessageClick
     * can clear it.
     */
    private SnackBar builder;

    private View view;
    private SuperListview mLvMessages;
    // --variables
    private final int UPDATE_UI = 1;
    private final int ERROR = 2;
    private final int LIST_LOADMORE = 3;
    // --Adapter
    private MessageAdapter adapter;
    /**
     * Built fresh over searchList for each non-empty query, while adapter stays bound to the full
     * list.
     */
    private MessageAdapter searchAdapter;

    // --Progress Dialog
    private ProgressDialog progressDialog;
    /**
     * Set on a long press and reset when the delete dialog closes or the fragment resumes; while
     * it is true, item clicks do nothing.
     */
    private boolean longPress = false;

    private Context mContext;

    /**
     * Holds every loaded message across pages. Refreshes replace it with a new object, so the
     * adapter keeps showing the old one until showUpdatedUI passes the new one through setData.
     */
    private ArrayList<Object> list;
    private ArrayList<Object> searchList;

    /**
     * The next page to request, counted from 1. In onSucces, page 1 clears list before adding and
     * any higher page appends.
     */
    private int pageNumber = 1;
    /**
     * The index in list of the last opened message, or -1 when indexOf did not find it;
     * broadCastEvent updates this row when data is present.
     */
    private int position = 0;
    /**
     * Turns false once a page comes back as an empty array, and from then on onMoreAsked sends no
     * more requests until a refresh sets it back to true.
     */
    private boolean isMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inbox, container, false);
        // Must run first, because every later call here uses the views it looks up from view.
        initUIComponents();
        initSwipeRefresh();
        registerListner();
        setClickListner(this);
        setItemClickListner(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        ParseInstallations.setBadgeCount(0);
        // list survives while the fragment object is kept, for example on the back stack, so a
        // recreated view only redraws. An empty list starts a fresh load from page 1.
        if (list != null && list.size() != 0)
            handler.sendEmptyMessage(UPDATE_UI);
        else {
            showNoResult(false);
            // Called after showNoResult because both set the list's visibility, and the later call
            // wins: the list stays hidden behind the loader until a response arrives.
            showHeaderProgress(true);
            isMore = true;
            pageNumber = 1;
            list = new ArrayList<>();
            mLvMessages.setSelection(0);
            getMessages(false);
        }

    }

    private void initUIComponents() {
        mContext = getActivity();
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvTap = (TextView) view.findViewById(R.id.tv_tap);
        mIvArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        mIvImg = (ImageView) view.findViewById(R.id.iv_img);
        mBtnFollow = (Button) view.findViewById(R.id.btn_invite);
        mBtnAdd = (ButtonFloat) view.findViewById(R.id.btn_add);
        mLvMessages = (SuperListview) view.findViewById(R.id.lv_messages);
        mHoldingLoader = (LinearLayout) view.findViewById(R.id.ll_progress_bar);
        mHoldingData = (RelativeLayout) view.findViewById(R.id.rl_data_holder);
        // adapter already exists here, because onCreate creates it before the fragment's view is
        // built.
        mLvMessages.setAdapter(adapter);
    }

    /**
     * Swipe to refresh
     */
    public void initSwipeRefresh() {
        mLvMessages.setRefreshListener(this);
        mLvMessages.setRefreshingColor(R.color.appbg, R.color.appbg, R.color.appbg, R.color.appbg);
    }

    /**
     * Set click listner
     */
    public void setClickListner(View.OnClickListener onclick) {
        mBtnFollow.setOnClickListener(onclick);
        mBtnAdd.setOnClickListener(onclick);
    }

    public void setItemClickListner(AdapterView.OnItemClickListener onclick) {
        mLvMessages.setOnItemClickListener(onclick);
        // Long clicks always go to this fragment, whatever listener is passed in. The more
        // listener fires when the scroll comes within NUMBER_TO_CALL_LOAD_MORE items of the end.
        mLvMessages.setOnItemLongClickListener(this);
        mLvMessages.setOnMoreListener(this);
        mLvMessages.setNumberBeforeMoreIsCalled(AppConstants.NUMBER_TO_CALL_LOAD_MORE);
    }

    public void registerListner() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_INBOX);
    }

    /**
     * The fragment stays registered while its view is gone (on the back stack), so it still
     * reloads on a push; only its end takes it off the singleton.
     */
    @Override
    public void onDestroy() {
        EventsListeners.getInstance().unRegisterListener(this, ListinerCategory.UPDATE_INBOX);
        super.onDestroy();
    }

    /**
     * Switches between the empty state (text, image, arrow, invite button and holder) and the
     * list; the argument true shows the empty state and hides the list.
     */
    public void showNoResult(boolean show) {
        mTvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        mTvTap.setVisibility(show ? View.VISIBLE : View.GONE);
        mIvImg.setVisibility(show ? View.VISIBLE : View.GONE);
        mIvArrow.setVisibility(show ? View.VISIBLE : View.GONE);
        mBtnFollow.setVisibility(show ? View.VISIBLE : View.GONE);
        mLvMessages.setVisibility(show ? View.GONE : View.VISIBLE);
        mHoldingData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHeaderProgress(boolean show) {
        mHoldingLoader.setVisibility(show ? View.VISIBLE : View.GONE);
        mLvMessages.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled, so it goes away only when onSuccesDelete or onFailure
     * dismisses it.
     */
    private void showProgressDialog(String msg, int maxSize) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(maxSize);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Sorts list in place with MessageComparator before handing it to adapter, so the newest
     * message is on top whatever order the pages arrived in. A null or empty list shows the empty
     * state instead.
     */
    public void showUpdatedUI() {
        showHeaderProgress(false);
        if (list != null && list.size() != 0) {
            showNoResult(false);
            Collections.sort(list, new MessageComparator());
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        } else
            showNoResult(true);

    }

    /**
     * Network callbacks post here, so the redraw runs on the Looper of the thread that built the
     * fragment. UPDATE_UI also hides the load-more spinner, LIST_LOADMORE only redraws, and ERROR
     * shows the empty state.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    showUpdatedUI();
                    mLvMessages.hideMoreProgress();
                    break;
                case ERROR:
                    showNoResult(true);
                    break;
                case LIST_LOADMORE:
                    showUpdatedUI();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        list = new ArrayList<>();
        searchList = new ArrayList<>();
        // The adapter is created over the initial list and bound in initUIComponents. Later pages
        // reach it through setData, not through this reference.
        adapter = new MessageAdapter(mContext, list);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clearSearchText() {
        // Builds a new adapter over the full list and replaces the search adapter with it in the
        // list view.
        adapter = new MessageAdapter(mContext, list);
        setListAdapter(adapter, false);
    }

    private void searchListItem(String text) {
        // The match is a case-insensitive substring test on the caption. Captions shorter than the
        // query are skipped because they cannot contain it: the query "cat" matches "My Cat video"
        // but not "ca".
        int textLength = text.length();
        searchList.clear();
        for (int i = 0; i < list.size(); i++) {
            String name = ((Messages) list.get(i)).getCaption();
            if (textLength <= name.length())
                if (name.toLowerCase().contains(text.toLowerCase()))
                    searchList.add(list.get(i));

        }
        // An empty query would match every caption, so in that case the full-list adapter is
        // restored instead of showing searchList.
        if (textLength != 0) {
            searchAdapter = new MessageAdapter(mContext, searchList);
            setListAdapter(searchAdapter, true);
        } else {
            adapter = new MessageAdapter(mContext, list);
            setListAdapter(adapter, false);
        }
    }

    /**
     * isSearchList is not read; the caller picks the list through the adapter it passes in.
     */
    private void setListAdapter(MessageAdapter adapter, boolean isSearchList) {
        mLvMessages.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes on to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_inbox, menu);
        // mContext is cast to Activity on the next lines, so this needs the fragment to be
        // attached to an Activity.
        SearchManager searchManager = (SearchManager) mContext
                .getSystemService(Context.SEARCH_SERVICE);
        final SearchView mSearchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.mi_search));
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(((Activity) mContext)
                .getComponentName()));
        // Reaches into the SearchView's own inner views by id to restyle the text field and the
        // search and close icons.
        TextView textView = (TextView) mSearchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(CalreVioApplication.getAppResources().getColor(R.color.search_hint));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setHint("Search caption...");
        ((ImageView) mSearchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search_white);
        ((ImageView) mSearchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.icon_cancel_2);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clearSearchText();
                // Returning false lets SearchView go on with its default close behaviour after the
                // full list is restored.
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AppUtil.hideKeyBoard(mContext, mSearchView);
                // Returning true marks the submit as handled, so SearchView does not launch a
                // search intent; the filter has already been applied while typing.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering only runs when there is something to filter, so typing before the
                // first page arrives changes nothing.
                if (list != null && list.size() > 0) searchListItem(newText);
                return true;
            }
        });
    }

    /**
     * Requests the page in pageNumber, sent as a string. A swipe refresh calls the refresh
     * endpoint and every other load calls the normal one; both routes pass their result to
     * onSucces or onFailure.
     */
    public void getMessages(boolean isSwipeToRefresh) {
        if (isSwipeToRefresh) {
            RetrofitApiModel.executeRequestHeaders("https://www.app-backend.example/api").getRefreshMessages("" + pageNumber, new retrofit.Callback<RequestResponse>() {
                @Override
                public void success(RequestResponse s, Response response) {
                    try {
                        onSucces(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    onFailure(error);
                }
            });


        } else {
            RetrofitApiModel.executeRequestHeaders("https://www.app-backend.example/api").getMessages("" + pageNumber, new retrofit.Callback<RequestResponse>() {
                @Override
                public void success(RequestResponse s, Response response) {
                    try {
                        onSucces(s);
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
    }

    public void onSucces(RequestResponse s) throws JSONException {
        showHeaderProgress(false);
        // The swipe spinner is stopped for every response, including the first load and load-more,
        // where it may not be spinning.
        if (mLvMessages.getSwipeToRefresh() != null)
            mLvMessages.getSwipeToRefresh().setRefreshing(false);
        if (s.getStatus().equalsIgnoreCase("success")) {
            // When data is not a JSON array, nothing is posted to handler, so the list is not
            // redrawn for that response.
            if (s.getData().isJsonArray()) {
                JSONArray json = new JSONArray(s.getData().toString());
                if (json != null && json.length() > 0) {
                    // Only page 1 clears the list. A refresh that returns 10 items replaces
                    // everything, and page 2 then appends its items after those 10.
                    if (pageNumber == 1 && list != null) list.clear();
                    for (int i = 0; i < json.length(); i++)
                        list.add(new Messages(json.getJSONObject(i)));
                    isMore = true;
                } else isMore = false;
                // Posted even for an empty page, so the load-more spinner is hidden and an empty
                // first page shows the empty state.
                handler.sendEmptyMessage(UPDATE_UI);
            }
        } else
            new SnackBar.Builder((Activity) mContext).withMessage(s.getMessage())
                    .withDuration(SnackBar.SHORT_SNACK).show();
    }


    public void deleteMessage(String id) {
        // The maximum of 100 has no visible effect, because the style is a spinner.
        showProgressDialog("Deleting message", 100);
        RetrofitApiModel.executeRequestHeaders("https://www.app-backend.example/api").deleteMessage(id, new retrofit.Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse s, Response response) {
                try {
                    onSuccesDelete(s);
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

    public void onSuccesDelete(RequestResponse s) throws JSONException {
        showHeaderProgress(false);
        if (mLvMessages.getSwipeToRefresh() != null)
            mLvMessages.getSwipeToRefresh().setRefreshing(false);
        if (progressDialog != null) progressDialog.dismiss();
        if (s.getStatus().equalsIgnoreCase("success")) {
            // Broadcasting with null data makes every UPDATE_INBOX listener, this fragment
            // included, reload from page 1, so the deleted message drops out of the list.
            EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_INBOX, ChangeEvents.UPDATE_INBOX, null);
        } else
            new SnackBar.Builder((Activity) mContext).withMessage(s.getMessage())
                    .withDuration(SnackBar.SHORT_SNACK).show();
    }

    /**
     * Shared by page loads and deletes, so it stops both kinds of progress indicator before
     * showing the error.
     */
    public void onFailure(RetrofitError error) {
        showHeaderProgress(false);
        if (mLvMessages.getSwipeToRefresh() != null)
            mLvMessages.getSwipeToRefresh().setRefreshing(false);
        if (progressDialog != null) progressDialog.dismiss();
        // A network error gets a snackbar that stays until the user acts, with a Retry action
        // handled by onMessageClick. Other errors show their message briefly.
        if (error.isNetworkError())
            builder = new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error")
                    .withDuration(SnackBar.PERMANENT_SNACK).withActionMessage("Retry").withOnClickListener(this).withTextColorId(R.color.app_header_bg)
                    .show();
        else
            new SnackBar.Builder((Activity) mContext).withMessage(error.getMessage())
                    .withDuration(SnackBar.SHORT_SNACK).show();
    }

    private void showDialog(String msg, final String msgid) {
        MaterialDialog dlg = new MaterialDialog.Builder(mContext)
                .content(msg)
                .positiveText(AppParams.OK.getKey())
                .negativeText(android.R.string.cancel)
                .negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        longPress = false;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Each of the three exits resets longPress, so item clicks work again
                        // whatever the user chooses.
                        longPress = false;
                        deleteMessage(msgid);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        longPress = false;
                    }

                }).build();
        dlg.show();
    }

    public void onInvite() {
        Intent intent = new Intent(mContext, FollowActivity.class);
        intent.putExtra(AppParams.SHOW_MENU.getKey(), false);
        startActivity(intent);
    }

    public void onAdd() {
        // The INBOX flag is stored as true before the camera opens, and the bundle marks the
        // capture as not a reply.
        AppPreference.saveData(mContext, true, AppParams.INBOX.getKey());
        Intent intent = new Intent(mContext, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppParams.REPLY.getKey(), false);
        intent.putExtra(AppParams.BUNDLE_CAMERA.getKey(), bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
    public void onItemClick(AdapterView<?> lv, View itemView, int pos, long id) {
        // The row's message comes from the shown adapter, which holds only the matches while a
        // search filters the list. The list.size() check skips positions past the end, and
        // longPress keeps the click that ends a long press from opening the chat.
        if (!longPress && list.size() > pos && ((Messages) lv.getItemAtPosition(pos)).getStatus().equalsIgnoreCase("COMPLETED")) {
            // The message's index in the full list is kept so that a later UPDATE_INBOX event with
            // data can mark this same row as read.
            position = list.indexOf(lv.getItemAtPosition(pos));
            Bundle b = new Bundle();
            b.putSerializable(AppParams.MESSAGE.getKey(), (Serializable) lv.getItemAtPosition(pos));
            Intent intent = new Intent(mContext, ChatActivity.class);
            b.putString(AppParams.VIDEO_PATH.getKey(), null);
            b.putBoolean(AppParams.IS_RECORD.getKey(), false);
            b.putBoolean(AppParams.IS_HIDE_REACTION.getKey(), true);
            intent.putExtra(AppParams.BUNDLE_REPLY.getKey(), b);
            startActivity(intent);
        } else if (!longPress && list.size() > pos)
            Toast.makeText(mContext, "Response is not ready yet!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        // Clears a long-press flag left set when the dialog went away without calling its
        // callbacks, for example when the user left the screen.
        longPress = false;
        super.onResume();
    }

    /**
     * Resets paging and swaps in a new list before loading. The adapter keeps showing the old
     * items until the response redraws the list.
     */
    public void onRefreshContent(boolean isSwipeToRefresh) {
        pageNumber = 1;
        isMore = true;
        list = new ArrayList<>();
        getMessages(isSwipeToRefresh);
    }

    /**
     * Handles the swipe gesture itself, so it always uses the refresh endpoint; it does the same
     * reset as onRefreshContent(true).
     */
    @Override
    public void onRefresh() {
        pageNumber = 1;
        isMore = true;
        list = new ArrayList<>();
        getMessages(true);
    }

    @Override
    public void broadCastEvent(ListinerCategory type, ChangeEvents event, Bundle data) {
        if (type == ListinerCategory.UPDATE_INBOX && event == ChangeEvents.UPDATE_INBOX) {
            // Data comes with a return from a chat: it marks the row at position as read and
            // stores the comment from the bundle. With no data the whole inbox reloads.
            if (data != null) {
                // This guard skips the update when the opened message was not found, giving -1, or
                // when the list has since shrunk below that index.
                if (position != -1 && list.size() > position) {
                    ((Messages) list.get(position)).setRead("1");
                    String c = data.getString(AppParams.COMMENT.getKey());
                    ((Messages) list.get(position)).setComment(c);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The spinner is started by hand, because this reload did not come from a swipe
                // gesture.
                if (mLvMessages.getSwipeToRefresh() != null)
                    mLvMessages.getSwipeToRefresh().setRefreshing(true);
                onRefreshContent(false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> lv, View itemView, int pos, long id) {
        longPress = true;
        showDialog("Are you sure you want to delete this message?", ((Messages) lv.getItemAtPosition(pos))
                .getId());
        // Returning false does not consume the event, so a normal click can follow; longPress,
        // already set, makes onItemClick ignore it.
        return false;
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // pageNumber goes up on every call, even when isMore is false and nothing is requested; a
        // refresh sets it back to 1.
        pageNumber++;
        if (isMore) {
            getMessages(false);
            mLvMessages.showMoreProgress();
        } else {
            mLvMessages.hideMoreProgress();
        }
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // builder is the network-error snackbar, the only one here with this fragment as its click
        // listener; Retry clears it and reloads from page 1.
        builder.clear();
        if (mLvMessages.getSwipeToRefresh() != null)
            mLvMessages.getSwipeToRefresh().setRefreshing(true);
        onRefreshContent(false);
    }
}
