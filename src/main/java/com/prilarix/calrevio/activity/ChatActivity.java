/*
 * Shows one message thread: a header with the original media thumbnail and a pager of reaction
 * thumbnails, a list of text comments, and an input bar with an emoji popup. onCreate reads the
 * launching bundle and builds the views, then getMessageInfo fetches the message; onSucces parses
 * it into mInfo, decides through isHide whether the reactions pager is shown, replaces mData with
 * the comments and posts UPDATE_UI to the handler, which rebuilds the list. A text comment is
 * posted to the server and appended locally at once, while a recorded reaction is uploaded by
 * SendFileTask with a progress dialog. After a successful upload, an UPDATE_CHAT broadcast two
 * seconds later comes back to broadCastEvent and triggers a refresh fetch. mInfo, mData, path2,
 * pathThumb and isHide are shared by these paths, and the methods that read mInfo depend on at
 * least one successful fetch having run.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.adapter.ReplyAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.Comments;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.model.UserResponse;
import com.prilarix.calrevio.network.CountingTypedFile;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.pager.MyPagerAdapter;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.DebugHelper;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonElement;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * The activity is its own click, list-item, pull-to-refresh and event-bus listener; the bus
 * registration made in registerListner is undone in onDestroy.
 */
public class ChatActivity extends CalreVioActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, EventObserver {

	public static final float BIG_SCALE = 1.0f;
	/**
	 * Works out to BIG_SCALE minus 0.6, about 0.4, the span between the big and the small scale.
	 */
	public static final float DIFF_SCALE = BIG_SCALE - 0.6f;
	public static final float SMALL_SCALE = 0.6f;

	/**
	 * Page index the reactions pager is reset to each time setResponseThumb builds a new adapter.
	 */
	public static final int FIRST_PAGE = 0;
	public MyPagerAdapter adapter;
	private Bundle bundle;

	private ReplyAdapter mAdapter;
	/**
	 * Built by getUsersWithResponse in the same order as the pager pages, so onPlayResponse can
	 * index it with the pager's current item; null when the message has no responses.
	 */
	public ArrayList<UserResponse> mArrResponses;
	public AQProgressWheel mCenterProgressVideo;
	public AQProgressWheel mCenterProgressVideo2;
	public AQProgressBar mCenterProgressVideoInvisible;
	public AQProgressBar mCenterProgressVideoInvisible2;
	private Context mContext;
	/**
	 * Backing list of the chat ListView: empty after getData, replaced by mInfo.getComments() on
	 * every successful fetch, and appended to by addComment between fetches.
	 */
	private ArrayList<Object> mData;
	private EmojiconEditText mEtMessage;
	private LinearLayout mHoldingLoader;
	/**
	 * Message parsed from the latest successful fetch; stays null until the first one arrives.
	 */
	private Messages mInfo;
	private ImageView mIvBack;
	private ImageView mIvEmojio;
	private ImageView mIvImg;
	private ImageView mIvPlay;
	private ImageView mIvOptions;
	private ImageView mIvSend;
	private ImageView mIvThumb1;
	private ImageView mIvThumb2;
	private ListView mLvChat;
	private ProgressDialog mProgressDialog;
	private RelativeLayout mRlReply;
	private RelativeLayout mRlRoot;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView mTvFollow;

	private ViewPager mViewPager;
	/**
	 * Last root height seen by the global layout listener, so the keyboard check runs only when
	 * the height actually changes.
	 */
	private int prevViewHeight;

	/**
	 * Message passed in the launch bundle; used only to take the id, the header name and the
	 * receiver image.
	 */
	private Messages temp;
	/**
	 * Set to 1 by uploadReaction; SendFileTask sends the media part as video/mp4 when it is 1 and
	 * as image/jpg otherwise.
	 */
	private int type;
	private View view;

	/**
	 * Message codes handled by handler: UPDATE_UI rebuilds the list, ERROR hides it.
	 */
	private final int UPDATE_UI = 1;
	private final int ERROR = 2;

	/**
	 * path2 is the local path of the recorded reaction video, from the launch bundle or from
	 * RecordReactionActivity's result; pathThumb is where a frame of it was saved. Both are read
	 * by SendFileTask.
	 */
	private String path2 = null;
	private String pathThumb = null;
	private String id = null;
	private String name = "";
	/**
	 * isRecord comes from the bundle and asks for an upload after the first load; isHide picks the
	 * hidden or visible header layout in setData; isFirstTime lets showUpdatedUI skip the scroll
	 * on its first build.
	 */
	private boolean isRecord = false;
	private boolean isHide = false;
	private boolean isFirstTime = false;
	private boolean isNewMessage = false;

	private EmojiconsPopup popup = null;
	/**
	 * Author of the message, resolved from mInfo's users by showFollowView.
	 */
	private User mUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getData must run before super.onCreate because the name it reads from the bundle is
		// handed to the base class.
		getData();
		super.onCreate(savedInstanceState, this, name);
		setContentView(R.layout.activity_chat);
		getSupportActionBar().hide();
		initUIComponents();
		setEmojioLisntner();
		initSwipeRefresh();
		initHeader();
		registerListner();
		keyboardObserver();
		// Listeners are attached only after initUIComponents and initHeader, since setClickListner
		// touches views from both the layout and the inflated header.
		setClickListner(this);
		setItemClickListner(this);
		initAquery();
		showHeaderProgress(false);
		// Shows the loader and starts the first fetch with refresh false; the loader is cleared in
		// onSucces or onFailure.
		getInfo();

	}

	private void initUIComponents() {
		mContext = this;
		mEtMessage = (EmojiconEditText) findViewById(R.id.et_comment);
		mIvSend = (ImageView) findViewById(R.id.iv_img_send);
		mIvEmojio = (ImageView) findViewById(R.id.iv_emoji);
		mIvOptions = (ImageView) findViewById(R.id.iv_overflow);
		mTvFollow = (TextView) findViewById(R.id.tv_follow);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mLvChat = (ListView) findViewById(R.id.list_msg);
		mHoldingLoader = (LinearLayout) findViewById(R.id.ll_progress_bar);
		// With normal transcript mode the list scrolls to new items only when the bottom is
		// already visible.
		mLvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		mLvChat.setStackFromBottom(false);
		// Stays hidden until onSucces finds out whether the viewer is the message's author.
		mIvOptions.setVisibility(View.GONE);

	}

	public void getData() {
		if (getIntent() != null) {
			// The activity relies on a BUNDLE_REPLY bundle; a full Messages object is preferred,
			// otherwise only the id under MESSAGE_ID is known and the name stays empty until the
			// fetch.
			bundle = getIntent().getBundleExtra(AppParams.BUNDLE_REPLY.getKey());
			isRecord = bundle.getBoolean(AppParams.IS_RECORD.getKey());
			isHide = bundle.getBoolean(AppParams.IS_HIDE_REACTION.getKey());
			mData = new ArrayList<Object>();
			temp = (Messages) bundle.getSerializable(AppParams.MESSAGE.getKey());
			if (temp != null) {
				id = temp.getId();
				// The first user of the passed message is stored as the receiver image.
				AppPreference.saveValue(mContext, temp.getUser().get(0).getImage_path(),
						AppParams.RECIEVER_IMAGE.getKey());
				name = getName(temp.getUser().get(0));
				isNewMessage = false;
			} else {
				id = bundle.getString(AppParams.MESSAGE_ID.getKey());
				name = "";
				isNewMessage = false;
			}

		}
	}

	public void initSwipeRefresh() {
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container2);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.appbg, R.color.appbg, R.color.appbg, R.color.appbg);
	}

	public void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Removing the old header first keeps repeated calls from stacking headers on the list.
		if (view != null) {
			mLvChat.removeHeaderView(view);
		}

		view = inflater.inflate(R.layout.chat_header, mLvChat, false);
		if (view != null) {
			mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_thumbs);
			mIvThumb1 = (ImageView) view.findViewById(R.id.iv_thumb1);
			mIvThumb2 = (ImageView) view.findViewById(R.id.iv_thumb2);
			mIvImg = (ImageView) view.findViewById(R.id.iv_img2);
			mIvPlay = (ImageView) view.findViewById(R.id.iv_img_play);
			mRlReply = (RelativeLayout) view.findViewById(R.id.rl_view_reply);
			mViewPager = (ViewPager) view.findViewById(R.id.rl_thumb2);
			mCenterProgressVideo = (AQProgressWheel) view.findViewById(R.id.rpost_center_progress_video);
			mCenterProgressVideoInvisible = (AQProgressBar) view
					.findViewById(R.id.rpost_center_progress_video_invisible);
			mCenterProgressVideo2 = (AQProgressWheel) view.findViewById(R.id.rpost_center_progress_video2);
			mCenterProgressVideoInvisible2 = (AQProgressBar) view
					.findViewById(R.id.rpost_center_progress_video_invisible2);

			mRlRoot.setOnClickListener(this);

			// Passing false as the selectable flag keeps the header out of list selection and item
			// clicks.
			mLvChat.addHeaderView(view, null, false);
		}
	}

	public void getInfo() {
		showHeaderProgress(true);
		getMessageInfo(false);
	}

	public void initAquery() {
	}

	public void registerListner() {
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_CHAT);
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_VIEW);
	}

	/**
	 * isHide must already be set by onSucces, because it chooses between the two header layouts.
	 */
	public void setData() {
		if (isHide) {
			ViewHidden();
		} else {
			viewVisible();
		}

		onNewMessageNotification();
	}

	/**
	 * Shows only the original thumbnail and hides the reactions pager. The last fetchThumbnail
	 * argument is true only when the author id differs from the viewer id stored under
	 * X-API-AUTHID.
	 */
	public void ViewHidden() {
		// A media name containing ".jpg" is shown as a still image with no play overlay. Any other
		// media gets mIvPlay as the play icon.
		if (mInfo.getMedia().contains(".jpg")) {
			if (mInfo.getUser_id()
					.equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
				UtilityImage.fetchThumbnail(mIvThumb1, null, mInfo.getMedia_thumbnail_url(),
						mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, false, false, false);
			} else {
				UtilityImage.fetchThumbnail(mIvThumb1, null, mInfo.getMedia_thumbnail_url(),
						mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, false, false, true);
			}
		} else {
			if (mInfo.getUser_id()
					.equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
				UtilityImage
						.fetchThumbnail(mIvThumb1, mIvPlay, mInfo.getMedia_thumbnail_url(),
								mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, false, false,
								false);
			} else {
				UtilityImage.fetchThumbnail(mIvThumb1, mIvPlay, mInfo.getMedia_thumbnail_url(),
						mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, false, false, true);
			}
		}
		mViewPager.setVisibility(View.GONE);
	}

	/**
	 * Hides the reply prompt, shows the original thumbnail with the last fetchThumbnail argument
	 * false in both branches, and fills the reactions pager.
	 */
	public void viewVisible() {
		mRlReply.setVisibility(View.GONE);
		if (mInfo.getMedia().contains(".jpg")) {
			UtilityImage.fetchThumbnail(mIvThumb1, null, mInfo.getMedia_thumbnail_url(), mCenterProgressVideoInvisible,
					mContext, null, mCenterProgressVideo, false, false, false);
		} else {
			UtilityImage.fetchThumbnail(mIvThumb1, mIvPlay, mInfo.getMedia_thumbnail_url(),
					mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, false, false, false);
		}
		mViewPager.setVisibility(View.VISIBLE);
		setResponseThumb();

	}

	public void onNewMessageNotification() {
		// The pager is hidden only for a new message that has no responses yet; in any other case
		// the flag is cleared.
		if (isNewMessage && mInfo.getResponses() == null) {
			mViewPager.setVisibility(View.GONE);
		} else {
			isNewMessage = false;
		}

	}

	/**
	 * The frame is taken at 1000 microseconds, that is 1 ms into the video. The random path is
	 * split at its last slash, so "/a/b/c.jpg" becomes folder "/a/b" and file "c.jpg", and
	 * pathThumb takes whatever path saveImage returns.
	 */
	public void setRecordedThumb() {

		path2 = bundle.getString(AppParams.VIDEO_PATH.getKey());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path2);
		Bitmap bm = retriever.getFrameAtTime(1 * 1000);
		pathThumb = AppFolders.getRandomImageFilePath();
		pathThumb = AppUtil.saveImage(bm,
				pathThumb.substring(0, pathThumb.lastIndexOf("/")),
				pathThumb.substring(pathThumb.lastIndexOf("/") + 1, pathThumb.length()), mContext);
		mCenterProgressVideo2.setVisibility(View.GONE);
		mCenterProgressVideoInvisible2.setVisibility(View.GONE);
		mIvImg.setVisibility(View.VISIBLE);
		mIvThumb2.setImageBitmap(bm);

	}

	public void setResponseThumb() {

		mArrResponses = getUsersWithResponse();
		// The same adapter also serves as the page change listener.
		adapter = new MyPagerAdapter(this, getSupportFragmentManager(), mArrResponses);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(adapter);
		mViewPager.setCurrentItem(FIRST_PAGE);
		// Keeps two pages on each side alive; the margin of -300 px pulls neighbouring pages
		// together so they overlap the current one.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(-300);

	}

	/**
	 * Adds one entry for every response whose author id matches a user id, ignoring case, in
	 * response order. A response matching two users yields two entries, and one matching none
	 * yields nothing. With no responses the result is null, not an empty list.
	 */
	public ArrayList<UserResponse> getUsersWithResponse() {
		ArrayList<UserResponse> mUsersResponse = null;
		if (mInfo.getResponses() != null && mInfo.getResponses().size() > 0) {
			mUsersResponse = new ArrayList<UserResponse>();

			for (int i = 0; i < mInfo.getResponses().size(); i++) {
				for (int j = 0; j < mInfo.getUser().size(); j++) {
					if (((Messages) mInfo.getResponses().get(i)).getUser_id()
							.equalsIgnoreCase(mInfo.getUser().get(j).getId())) {

						mUsersResponse.add(new UserResponse(mInfo.getUser().get(j),
								(Messages) mInfo.getResponses().get(i)));
					}
				}
			}
		}
		return mUsersResponse;
	}

	/**
	 * Returns the first user whose id matches, ignoring case, or null.
	 */
	public User getUser(String userId) {
		for (int j = 0; j < mInfo.getUser().size(); j++) {
			if (mInfo.getUser().get(j).getId().equalsIgnoreCase(userId)) {
				return mInfo.getUser().get(j);
			}
		}
		return null;
	}

	/**
	 * True when any response's author id equals id ignoring case; an empty list gives false.
	 */
	public boolean checkUserReplied(String id, ArrayList<Object> respones) {
		for (int i = 0; i < respones.size(); i++) {
			if (id.equalsIgnoreCase(((Messages) respones.get(i)).getUser_id())) {
				return true;
			}
		}
		return false;
	}

	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);
	}

	public void setEmojioLisntner() {

		View rootView = findViewById(R.id.rl_root);

		// The popup is anchored to the root view so it can sit in the space the soft keyboard
		// takes.
		popup = new EmojiconsPopup(rootView, this);
		popup.setSizeForSoftKeyboard();
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissing the popup restores the smiley icon that onEmojiClick swapped for the
				// keyboard icon.
				changeEmojiKeyboardIcon(mIvEmojio, R.drawable.smiley);
			}
		});

		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {
			}

			@Override
			public void onKeyboardClose() {
				// When the keyboard closes the popup has nothing to sit over, so it is dismissed.
				if (popup.isShowing())
					popup.dismiss();
			}
		});

		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (mEtMessage == null || emojicon == null) {
					return;
				}

				int start = mEtMessage.getSelectionStart();
				int end = mEtMessage.getSelectionEnd();
				// A negative selection start means there is no cursor, so the emoji is appended.
				// Otherwise the selection is replaced; min and max handle a backwards selection,
				// so start 5 and end 2 replace characters 2 to 5.
				if (start < 0) {
					mEtMessage.append(emojicon.getEmoji());
				} else {
					mEtMessage.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
		});

		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// A synthetic DEL key-down makes the field delete as a hardware backspace would.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				mEtMessage.dispatchKeyEvent(event);
			}
		});

	}

	public void onEmojiClick() {
		// Toggles the popup. With the keyboard already open it is shown at once; otherwise the
		// field is focused, the popup is queued with showAtBottomPending and the soft keyboard is
		// requested.
		if (!popup.isShowing()) {

			if (popup.isKeyBoardOpen()) {
				popup.showAtBottom();
				changeEmojiKeyboardIcon(mIvEmojio, R.drawable.ic_action_keyboard);
			} else {
				mEtMessage.setFocusableInTouchMode(true);
				mEtMessage.requestFocus();
				popup.showAtBottomPending();
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mEtMessage, InputMethodManager.SHOW_IMPLICIT);
				changeEmojiKeyboardIcon(mIvEmojio, R.drawable.ic_action_keyboard);
			}
		} else {
			popup.dismiss();
		}
	}

	public String getName(User user) {
		String name = null;
		if (user != null) {
			// A first name that is null or the literal "null" falls back to the username, and a
			// missing last name gives the first name alone; first "Ana" and last "null" gives
			// "Ana". A null user gives null.
			if (user.getFirst_name() == null || user.getFirst_name().equalsIgnoreCase("null")) {
				name = user.getUsername();
			} else if (user.getLast_name() == null || user.getLast_name().equalsIgnoreCase("null")) {
				name = user.getFirst_name();
			} else {
				name = user.getFirst_name() + " " + user.getLast_name();
			}
		}
		return name;
	}

	public void uploadReaction() {
		type = 1;
		sendMessage();
	}

	public void addComment(String mComment) {
		// The server gets the Java-escaped text, so a newline is sent as a backslash and n, while
		// the local entry keeps the raw text.
		addCommentRequest(StringEscapeUtils.escapeJava(mComment));
		Comments temp = new Comments();
		temp.setComment(mComment);
		// Local comments are stamped in whole seconds since the epoch and carry the viewer's id
		// from X-API-AUTHID.
		temp.setAdded((System.currentTimeMillis() / 1000) + "");
		temp.setMessage_id(id);
		temp.setUser_id(AppPreference.getValue(mContext, "X-API-AUTHID"));
		// The comment is shown before the server answers; addCommentRequest ignores success and
		// only reports failure, so the local entry stays either way.
		mData.add(temp);
		try {
			playSound("new_message.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(UPDATE_UI);
	}

	/**
	 * Plays the named asset at full volume only when the SOUND preference is on; an IOException
	 * from opening the asset reaches the caller, which logs it.
	 */
	public void playSound(String path) throws IOException {
		if (AppPreference.getSavedData(mContext, AppParams.SOUND.getKey())) {
			MediaPlayer m = new MediaPlayer();
			AssetFileDescriptor descriptor = getAssets().openFd(path);
			m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			m.prepare();
			m.setVolume((float) 1.0, (float) 1.0);
			m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.seekTo(0);
					mp.start();
				}
			});
		}

	}

	/**
	 * Each call builds a new dialog and replaces mProgressDialog. The horizontal style is for
	 * uploads that report percent progress and the spinner for the rest; it cannot be cancelled by
	 * the user.
	 */
	private void showProgressDialog(String msg, int maxValue, boolean isRequest) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(maxValue);
		if (isRequest) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		} else
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void setClickListner(View.OnClickListener onclick) {
		mIvSend.setOnClickListener(onclick);
		mIvEmojio.setOnClickListener(onclick);
		mIvOptions.setOnClickListener(onclick);
		mIvBack.setOnClickListener(onclick);
		mTvFollow.setOnClickListener(onclick);
		mRlReply.setOnClickListener(onclick);

		// While a finger is down or moving in the reactions pager, pull-to-refresh is disabled so
		// horizontal swipes are not taken as refresh gestures. It is re-enabled on up or cancel,
		// and returning false lets the pager handle the touch.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSwipeLayout.setEnabled(false);
					break;
				case MotionEvent.ACTION_MOVE:
					mSwipeLayout.setEnabled(false);
					break;

				case MotionEvent.ACTION_CANCEL:
					mSwipeLayout.setEnabled(true);
				case MotionEvent.ACTION_UP:
					mSwipeLayout.setEnabled(true);

					break;
				}

				return false;
			}
		});

	}

	public void setItemClickListner(AdapterView.OnItemClickListener onclick) {
		mLvChat.setOnItemClickListener(onclick);
	}

	public void showNoResult(boolean show) {
		mLvChat.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * The loader, the list and the bottom input bar switch together, so nothing can be typed while
	 * a load is shown.
	 */
	public void showHeaderProgress(boolean show) {
		mHoldingLoader.setVisibility(show ? View.VISIBLE : View.GONE);
		mLvChat.setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.ui_bottom).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void showUpdatedUI() {
		showHeaderProgress(false);
		mLvChat.setVisibility(View.VISIBLE);
		// A new adapter is built on every update over the current mData and mInfo's users, so
		// mInfo must be set first.
		mAdapter = new ReplyAdapter(mContext, mData, mInfo.getUser());
		mLvChat.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The first build leaves the scroll alone and flips isFirstTime; later builds jump to
		// index size minus one, so five items give setSelection(4).
		if (isFirstTime) {
			mLvChat.setSelection(mData.size() - 1);
		} else
			isFirstTime = true;

	}

	void downloadFile(Context context, String url) {
		@SuppressWarnings("unused")
		AQuery aQuery = null;
		if (aQuery == null) {
			aQuery = UtilityImage.getAqueryInstance(mContext);
		}
		// Uses the AQuery cache file for the URL, so a finished earlier download is shared without
		// fetching again.
		final File cacheFile = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);

		if (cacheFile.exists()) {
			String tempor = cacheFile.getAbsolutePath() + ".tmp";
			File tempFile = new File(tempor);
			// A leftover .tmp file marks a partial download: both files are deleted, the cache
			// entry is invalidated and the method calls itself to download afresh.
			if (tempFile.exists()) {
				tempFile.delete();
				cacheFile.delete();
				aQuery.invalidate(url);
				downloadFile(context, url);
			} else {
				// Video is available then send it to sharing intent
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("video/mp4");
				share.putExtra(Intent.EXTRA_TEXT, mInfo.getCaption());
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + cacheFile.getAbsolutePath()));
				startActivity(Intent.createChooser(share, "CalreVio"));
			}
		} else {
			// A spinner is shown during the download and hidden in the callback; a null file means
			// the download failed and nothing is shared.
			showProgressDialog("Downloading file", 100, false);
			aQuery.download(url, cacheFile, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File videoFile, AjaxStatus status) {
					if (mProgressDialog != null) {
						mProgressDialog.hide();
					}
					if (videoFile != null) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/mp4");
						share.putExtra(Intent.EXTRA_TEXT, mInfo.getCaption());
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoFile.getAbsolutePath()));
						startActivity(Intent.createChooser(share, "CalreVio"));
					}
				}
			});
		}
	}

	public void shareWith() {
		Intent intent = new Intent(
				android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String text="";
		// With comments, the text is the first comment, a newline and the media URL, and the
		// subject is the first comment; without comments only the URL is sent.
		if (null!=mInfo.getComments() && mInfo.getComments().size() > 0) {
			text = ((Comments) mInfo.getComments().get(0)).getComment()	+"\n"+mInfo.getMedia_url();
		    intent.putExtra(Intent.EXTRA_SUBJECT, ((Comments) mInfo.getComments().get(0)).getComment());
		}else{
			text = mInfo.getMedia_url();
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share with"));
		
	}

	private void showPopUpMenu() {

		PopupMenu popup = new PopupMenu(this, mIvOptions);
		popup.getMenuInflater().inflate(R.menu.menu_reply, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.share_with:
					shareWith();
					break;
				case R.id.share_public:
					// Public sharing acts only when the message has responses and the viewer is
					// its author; otherwise the choice does nothing.
					if (mInfo != null && mInfo.getResponses() != null && mInfo.getResponses().size() > 0
							&& mInfo.getUser_id().equalsIgnoreCase(
									AppPreference.getValue(mContext, "X-API-AUTHID"))) {

						shareMessage(mInfo.getId());
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	public void keyboardObserver() {
		final View containerView = findViewById(R.id.rl_root);
		containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The difference between the root view's height and the container's height is
				// compared with a third of the screen height. A larger difference is taken as an
				// open keyboard and the list stacks from the bottom so the latest lines stay
				// visible. With a 1920 px screen the threshold is 640, so a difference of 800
				// counts as open.
				if (prevViewHeight != containerView.getHeight()) {
					prevViewHeight = containerView.getHeight();
					int heightDiff = containerView.getRootView().getHeight() - containerView.getHeight();
					if (heightDiff > heightComparator()) {
						if (heightDiff > heightComparator()) {
							mLvChat.setStackFromBottom(true);
						} else {
							mLvChat.setStackFromBottom(false);
							mLvChat.setSelection(mData.size() - 1);
						}

					} else {
						// With the keyboard closed the list stacks from the top and jumps to the
						// last item.
						mLvChat.setStackFromBottom(false);
						mLvChat.setSelection(mData.size() - 1);
					}
				}

			}
		});
	}

	@SuppressWarnings("deprecation")
	public int heightComparator() {
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		int height;
		// Before API 13 the display height comes from the older getHeight; later versions read it
		// through getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			height = mDisplay.getHeight();
		else {
			Point size = new Point();
			mDisplay.getSize(size);
			height = size.y;
		}
		// One third of the display height; 1920 gives 640.
		return height / 3;
	}

	public void onSend() {
		// Only a completely empty field is rejected; text made only of spaces is still sent.
		if (mEtMessage.getText().toString().equalsIgnoreCase("")) {
			mEtMessage.setError("Write a message");
			mEtMessage.requestFocus();
		} else {
			addComment(mEtMessage.getText().toString());
			mEtMessage.setText("");
		}
	}

	public void onPlayResponse() {
		Intent intent = new Intent(mContext, PlayerActivity.class);
		// If mInfo is still null, PlayerActivity starts with no extras.
		if (mInfo != null) {
			intent.putExtra(AppParams.MESSAGE.getKey(), mInfo);
			intent.putExtra(AppParams.VIDEO_PATH_1.getKey(), mInfo.getMedia_url());
			// The overflow button is visible only to the author of a single-recipient message, so
			// its visibility doubles as the share-publicly flag.
			if (mIvOptions.getVisibility() == View.VISIBLE) {
				intent.putExtra(AppParams.SHARE_PUBLICLY.getKey(), true);
			} else {
				intent.putExtra(AppParams.SHARE_PUBLICLY.getKey(), false);
			}
			intent.putExtra(AppParams.ACTIVITY_NAME.getKey(), ((Comments) mInfo.getComments().get(0)).getComment());

			// VIDEO_PATH_2 defaults to empty and is set only to the response under the pager's
			// current page once that response is COMPLETED. An unfinished response shows a toast
			// and returns without starting the player.
			intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), "");
			if (mInfo.getResponses() != null && mInfo.getResponses().size() > 0) {
				if (mArrResponses != null) {
					int position = mViewPager.getCurrentItem();
					UserResponse temp = mArrResponses.get(position);
					if (temp != null && temp.getResponse().getStatus().equalsIgnoreCase("COMPLETED")) {

						intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), temp.getResponse().getMedia_url());

					} else {
						Toast.makeText(mContext, "Response is not ready yet!", Toast.LENGTH_LONG).show();
						return;
					}
				}

			} else {
				intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), "");
			}
		}
		startActivity(intent);
	}

	public void onReply() {
		// Request code 0 is what onActivityResult checks before uploading the returned recording.
		if (!isNewMessage) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(AppParams.MESSAGE.getKey(), mInfo);
			bundle.putBoolean(AppParams.IS_RECORD.getKey(), true);
			bundle.putBoolean(AppParams.IS_NEW_MSG.getKey(), true);
			Intent intent = new Intent(mContext, RecordReactionActivity.class);
			intent.putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * refresh is false only for the first load from getInfo; onSucces uses it so a reaction from
	 * the launch bundle is uploaded once.
	 */
	public void getMessageInfo(final boolean refresh) {
		RetrofitApiModel
				.executeRequestHeaders("https://www.service.example/api")
				.getMessageInfo(id, new Callback<RequestResponse>() {
					@Override
					public void success(RequestResponse object, Response response) {
						try {
							onSucces(object, refresh);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						onFailure(retrofitError);
					}
				});

	}

	/**
	 * Removes this message id from the cached badge map and writes the map back, so the thread no
	 * longer counts as unread; t is 1 only when the id was present.
	 */
	public void notificationCount(Context context, String id) {
		HashMap<String, Integer> temp = (HashMap<String, Integer>) ACache.get(context).getAsObject(
				AppParams.BADGER_COUNT.getKey());
		if (temp != null) {
			int t = 0;
			if (temp.containsKey(id)) {
				t = 1;
				temp.remove(id);
			}
			int count = AppPreference.getInt(mContext, AppParams.BADGE_COUNT.getKey());
			count = count - t;

			ACache.get(context).put(AppParams.BADGER_COUNT.getKey(), temp);
		}

	}

	public void onSucces(RequestResponse object, boolean refresh) throws JSONException {
		showHeaderProgress(false);
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}

		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			// The data element is turned back into a JSON string and parsed into a new Messages
			// object.
			mInfo = new Messages(new JSONObject(object.getData().toString()));

			if (mInfo != null) {
				// Show Follow view
				showFollowView();

				if (mInfo.getUser_id().equalsIgnoreCase(
						AppPreference.getValue(mContext, "X-API-AUTHID"))) {
					mIvOptions.setVisibility(View.VISIBLE);
				} else {
					mIvOptions.setVisibility(View.GONE);
				}
				// The overflow button stays only when the viewer is the author and the message has
				// at most one user.
				if (mInfo.getUser() != null && mInfo.getUser().size() > 1) {
					mIvOptions.setVisibility(View.GONE);
				}
				// The first comment becomes the header title, so the message is expected to carry
				// at least one comment.
				name = ((Comments) mInfo.getComments().get(0)).getComment();
				ArrayList<User> mUsers = mInfo.getUser();
				// The cached current user is appended so that ReplyAdapter and
				// getUsersWithResponse can resolve the viewer's own comments and responses; a
				// missing cache entry adds nothing.
				User me = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
				if (me != null) {
					mUsers.add(me);
				}
				mInfo.setUser(mUsers);

				updateHeaderText(name);
				showHeaderProgress(false);
				showNoResult(false);

				// With responses, the author always sees them, while another viewer sees them only
				// after replying. With no responses the pager is hidden and the author is told the
				// friend has not answered yet.
				if (mInfo.getResponses() != null && mInfo.getResponses().size() > 0) {

					isHide = false;
					if (!mInfo.getUser_id().equalsIgnoreCase(
							AppPreference.getValue(mContext, "X-API-AUTHID"))) {

						if (!checkUserReplied(AppPreference.getValue(mContext, "X-API-AUTHID"),
								mInfo.getResponses())) {
							isHide = true;
						} else {
							isHide = false;
						}
					}

				} else {
					mIvOptions.setVisibility(View.GONE);
					isHide = true;
					if (mInfo.getUser_id().equalsIgnoreCase(
							AppPreference.getValue(mContext, "X-API-AUTHID"))) {
						new SnackBar.Builder((Activity) mContext)
								.withMessage(
										"Hey!\nYour friend has not yet responded, feel free to chat them below.")
								.withDuration(SnackBar.MED_SNACK).show();
					}
				}

				// setData needs mInfo and isHide from above; mData is replaced only afterwards,
				// and UPDATE_UI then rebuilds the list from it.
				setData();
				mData = mInfo.getComments();
				notificationCount(mContext, mInfo.getId());

				handler.sendEmptyMessage(UPDATE_UI);
				// A reaction recorded before opening this screen is shown and uploaded once, after
				// the first load. It is not uploaded again on refreshes.
				if (isRecord) {
					if (!refresh) {
						setRecordedThumb();
						uploadReaction();
					}
				}
			}

		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}

	}

	/**
	 * The follow label is hidden when the author is not among the message's users or is already
	 * followed.
	 */
	public void showFollowView() {
		mUser = getUser(mInfo.getUser_id());
		if (mUser == null) {
			mTvFollow.setVisibility(View.GONE);
		} else if (mUser.isIs_following()) {
			mTvFollow.setVisibility(View.GONE);
		} else {
			mTvFollow.setVisibility(View.VISIBLE);
		}
	}

	public void onFollowUnFollow() {
		// The label text decides the request: "Follow" sends "1" and switches to "Unfollow",
		// anything else sends "0". The label changes before the server answers and is not reverted
		// on failure.
		if (mTvFollow.getText().toString().equalsIgnoreCase("Follow")) {
			mTvFollow.setText("Unfollow");
			followUnfollow(mInfo.getUser_id(), "1");
		} else {
			mTvFollow.setText("Follow");
			followUnfollow(mInfo.getUser_id(), "0");
		}

	}

	public void followUnfollow(String id, String isFollow) {
		RetrofitApiModel
				.executeRequestHeaders("https://www.service.example/api")
				.followUnfollow(id, isFollow, new Callback<RequestResponse>() {
					@Override
					public void success(RequestResponse object, Response response) {
						onSuccess(object);
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						onFailure(retrofitError);
					}
				});

	}

	/**
	 * Follow results only report a non-success status; success changes nothing further.
	 */
	public void onSuccess(RequestResponse object) {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		if (!object.getStatus().equalsIgnoreCase("success")) {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}
	}

	public void sendMessage() {

		// Max is 100 because SendFileTask reports progress as a percentage.
		showProgressDialog("Sending Reply", 100, true);

		SendFileTask task = new SendFileTask(mContext);
		task.execute();

	}

	/**
	 * Builds the multipart reply in the background; CountingTypedFile calls transferred as bytes
	 * go out, and that is turned into dialog progress.
	 */
	public class SendFileTask extends AsyncTask<Void, Integer, Boolean> implements CountingTypedFile.ProgressListener {
		public JsonElement response;
		public Context pContext;
		public long totalSize;

		public SendFileTask(Context context) {
			pContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			totalSize = 0;
			// Network work is allowed on this thread by replacing its StrictMode policy with
			// permitAll.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			MultipartTypedOutput data = new MultipartTypedOutput();

				// File parts are added only when a recording path exists: the thumbnail as
				// video_thumb if pathThumb is set, then the media. totalSize sums the bytes of
				// both so progress covers the whole body; message_id is sent in every case.
				if (path2 != null) {
					File temp = new File(path2);
					totalSize += temp.length();
	
					if (pathThumb != null) {
						File tempThumb = new File(pathThumb);
						totalSize += tempThumb.length();
						data.addPart("video_thumb", new CountingTypedFile("image/jpg", tempThumb, this));
					}
					if (type == 1) {
						data.addPart("media", new CountingTypedFile("video/mp4", temp, this));
					} else {
						data.addPart("media", new CountingTypedFile("image/jpg", temp, this));
					}
	
				}
		
			data.addPart("message_id", new TypedString(id));

			// Retrofit runs the call asynchronously and reports through the callback, so
			// doInBackground returns true once the call is queued. The result is handled in
			// onSuccessUpload or onFailure, not in onPostExecute.
			RetrofitApiModel
					.executeRequestHeaders("https://www.service.example/api")
					.sendReply(data, new Callback<RequestResponse>() {
						@Override
						public void success(RequestResponse object, Response response) {
							onSuccessUpload(object);
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							onFailure(retrofitError);
						}
					});

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			try {
				if (mProgressDialog != null)
					mProgressDialog.setProgress(progress[0]);
			} catch (Exception ex) {
				DebugHelper.printException(ex);
			}
		}

		@Override
		public void transferred(long num) {
			// Percent of totalSize sent, truncated by the int cast: 500,000 of 2,000,000 bytes
			// gives 25, and 1,999,999 of 2,000,000 gives 99.
			publishProgress((int) ((num / (float) totalSize) * 100));

		}
	}

	public void onSuccessUpload(RequestResponse object) {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {

			try {
				playSound("new_response.mp3");

				// A new message shows the uploaded reply thumbnail and clears the new-message and
				// hidden flags.
				if (isNewMessage) {
					mIvThumb2.setVisibility(View.VISIBLE);
					mIvImg.setVisibility(View.VISIBLE);
					mRlReply.setVisibility(View.GONE);
					isNewMessage = false;
					isHide = false;
				}
				// Two seconds after the upload, UPDATE_CHAT is broadcast; this activity receives
				// it in broadCastEvent and refetches with refresh true, so the isRecord upload is
				// not repeated.
				new CountDownTimer(2000, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_CHAT,
								ChangeEvents.UPDATE_CHAT, null);
					}
				}.start();

			} catch (IOException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(UPDATE_UI);
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}

	}

	/**
	 * Created as the activity is built, so it runs on the main thread's looper; network callbacks
	 * post UPDATE_UI here to rebuild the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == UPDATE_UI) {
				showUpdatedUI();

			} else if (msg.what == ERROR) {
				showNoResult(true);
			}

		};
	};

	/**
	 * Shared failure path for every request: it clears the loader, the refresh spinner and any
	 * dialog, then shows the network-error text or the error's message.
	 */
	public void onFailure(RetrofitError retrofitError) {
		showHeaderProgress(false);
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}

		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext).withMessage(AppParams.NETWORK_ERROR.getKey())
					.withDuration(SnackBar.SHORT_SNACK).show();
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}
	}

	public ViewPager getmViewPager() {
		return mViewPager;
	}

	public void shareMessage(String id) {

		// The spinner is closed by onSuccesShare or onFailure.
		showProgressDialog("Sharing message", 100, false);

		RetrofitApiModel
				.executeRequestHeaders("https://www.service.example/api")
				.shareMessage(id, new Callback<RequestResponse>() {
					@Override
					public void success(RequestResponse object, Response response) {
						try {
							onSuccesShare(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						onFailure(retrofitError);
					}
				});

	}

	public void onSuccesShare(RequestResponse object) throws JSONException {
		showHeaderProgress(false);
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}

		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		// A null body with a successful call is reported as "Server error 200".
		if (object != null) {
			if (!object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {

				new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
						.show();
			}
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage("Server error 200").withDuration(SnackBar.SHORT_SNACK)
					.show();
		}

	}

	/**
	 * Uses the same sendReply endpoint as media uploads but sends only message_id and the escaped
	 * comment.
	 */
	public void addCommentRequest(String mComment) {

		MultipartTypedOutput data = new MultipartTypedOutput();

		data.addPart("message_id", new TypedString(id));
		data.addPart("comment", new TypedString(mComment));

		RetrofitApiModel
				.executeRequestHeaders("https://www.service.example/api")
				.sendReply(data, new Callback<RequestResponse>() {
					@Override
					public void success(RequestResponse object, Response response) {

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						onFailure(retrofitError);
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Broadcasts "FirstName: last comment" to the inbox as a preview. A missing cached user,
		// an empty mData or a last item that is not Comments throws here; the error is logged and
		// back still proceeds.
		try {
			Bundle bundle = new Bundle();
			User user = (User) ACache.get(mContext).getAsObject(AppParams.USER.getKey());
			bundle.putString(AppParams.COMMENT.getKey(), user.getFirst_name() + ": "
					+ ((Comments) mData.get(mData.size() - 1)).getComment());
			EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_INBOX, ChangeEvents.UPDATE_INBOX,
					bundle);
		} catch (Exception ex) {
			DebugHelper.printException(ex);
		}
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the recording from onReply: the same 1 ms frame and thumbnail saving as
		// setRecordedThumb, then the reply thumbnail replaces the prompt and the upload starts.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (null != data) {
					Bundle bundle = data.getBundleExtra(AppParams.BUNDLE_REPLY.getKey());

					path2 = bundle.getString(AppParams.VIDEO_PATH.getKey());
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(path2);
					Bitmap bm = retriever.getFrameAtTime(1 * 1000);
					pathThumb = AppFolders.getRandomImageFilePath();
					pathThumb = AppUtil.saveImage(bm, pathThumb.substring(0, pathThumb.lastIndexOf("/")), pathThumb
							.substring(pathThumb.lastIndexOf("/") + 1, pathThumb.length()), mContext);
					mCenterProgressVideo2.setVisibility(View.GONE);
					mCenterProgressVideoInvisible2.setVisibility(View.GONE);
					mIvThumb2.setImageBitmap(bm);
					mIvThumb2.setVisibility(View.VISIBLE);
					mIvImg.setVisibility(View.VISIBLE);
					mRlReply.setVisibility(View.GONE);
					uploadReaction();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void onPlay() {
		// The original message must be COMPLETED before any playback starts.
		if (mInfo.getStatus().equalsIgnoreCase("COMPLETED")) {
			onPlayResponse();
		} else {
			Toast.makeText(mContext, "Video is not ready yet!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id; both thumbnail areas play through onPlay and the back icon
		// reuses onBackPressed.
		switch (v.getId()) {
		case R.id.iv_img_send:
			onSend();
			break;
		case R.id.iv_emoji:
			onEmojiClick();
			break;
		case R.id.tv_follow:
			onFollowUnFollow();
			break;
		case R.id.rl_thumbs:
			onPlay();
			break;
		case R.id.rl_view_reply:
			onReply();
			break;

		case R.id.rl_thumb2:
			onPlay();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_overflow:
			showPopUpMenu();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Both categories from registerListner are removed so the bus stops calling into this
		// activity once it is destroyed.
		EventsListeners.getInstance().unRegisterListener(this, ListinerCategory.UPDATE_CHAT);
		EventsListeners.getInstance().unRegisterListener(this, ListinerCategory.UPDATE_VIEW);
		super.onDestroy();
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event, Bundle data) {
		// UPDATE_CHAT shows the refresh spinner and refetches with refresh true; UPDATE_VIEW
		// brings back the reply prompt and hides the play icon.
		if (tabType == ListinerCategory.UPDATE_CHAT) {
			if (event == ChangeEvents.UPDATE_CHAT) {
				mSwipeLayout.setRefreshing(true);
				getMessageInfo(true);
			}
		} else if (tabType == ListinerCategory.UPDATE_VIEW) {
			if (event == ChangeEvents.UPDATE_VIEW) {
				mRlReply.setVisibility(View.VISIBLE);
				mIvPlay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh refetches with refresh true, so a reaction from the launch bundle is not
		// uploaded again.
		getMessageInfo(true);

	}

}
