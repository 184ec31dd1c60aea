/*
 * Lets the user send one captured or picked photo or video, with a caption, to between one and
 * five contacts. onCreate reads the media path, type and gallery flag from the intent and shows a
 * preview. For video, it grabs a frame and saves it as a thumbnail. It then fetches the contact
 * list, and the handler builds both the tappable list and the "To:" token field from it. Selection
 * lives in three places kept in step by the token callbacks: each contact's check flag, the
 * tokens, and mSelectedUsers. Sending runs SendFileTask, which posts a multipart request and
 * drives the progress dialog. Back offers to copy the media into DCIM.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.prilarix.calrevio.adapter.UserContactAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.holder.ViewHolderContactSearch;
import com.prilarix.calrevio.model.UserContact;
import com.prilarix.calrevio.network.CountingTypedFile;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.ui.ContactsCompletionView;
import com.prilarix.calrevio.utility.AnimationUtility;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.DebugHelper;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonElement;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Acts as its own click, list-item and token listener, so every view event and every token change
 * is routed through the methods of this class.
 */
public class ComposeActivity extends CalreVioActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TokenCompleteTextView.TokenListener {
    private ImageView mIvImage;
    private ImageView mIvBack;
    private ImageView mIvSend;
    private ImageView mIvShowHide;
    private View mVTop;
    private ListView mLvSuggestedUser;
    private ImageButton mBtnClearText;
    private ImageView mIvEmojio;
    private Button mBtnFollow;
    private EmojiconEditText mEtCaption;
    private LinearLayout mHoldingLoader;
    private EditText mEtSearchView;
    private TextView mHoldingNoResult;
    private RelativeLayout mRlNoResult;
    private LinearLayout mLlBottomBar;
    private RelativeLayout mRlSelectedContacts;
    private RelativeLayout mRlImg;
    private View mView;
    private FrameLayout mFlSearch;
    private HorizontalScrollView mHsvChipView;
    private LinearLayout mLlContacts;
    /**
     * mSelectedUsers holds exactly the tokens currently in the "To:" field. onTokenAdded and
     * onTokenRemoved are the only methods that change it, and its order sets the recipient_ids
     * indices in the upload.
     */
    private ArrayList<Object> mSearchedData=new ArrayList<Object>();
    private ArrayList<Object> mSelectedUsers=new ArrayList<Object>();
    /**
     * Read only by removeAllExcept: when true, the next call skips adding its object and resets
     * the flag to false.
     */
    private boolean selection=false;
    /**
     * Handler message codes: UPDATE_UI rebuilds the contact views, ERROR shows the no-result
     * state.
     */
    private final int UPDATE_UI = 1;
    private final int ERROR = 2;
    private UserContactAdapter mAdapter;
    private UserContactAdapter mSearchedAdapter;
    private MenuItem mShowItem;
    private boolean mIsSearched;
    /**
     * Contacts from the last successful fetch, each created with check flag 0 unless it is already
     * a token, whose object it then is. The list adapter and the token autocomplete adapter share
     * this list, and the token callbacks set each flag to 1 when selected.
     */
    private ArrayList<Object> mData;
    /**
     * path is the media file from the intent. pathThumb stays null for images and is set only by
     * showVideo, so only videos upload a video_thumb part.
     */
    private String path,pathThumb=null;
    /**
     * type 0 means an image. setData treats any other value as video, while file naming, saving
     * and the upload MIME type test for exactly 1.
     */
    private int type, visibility = View.VISIBLE;
    /**
     * When false, the media file is deleted after a successful upload, because it is treated as a
     * capture rather than a gallery item.
     */
    private   boolean fromGallery;
    private final int FOLLOW_SCREEN = 1;
    /**
     * Filled in by setViewHeight and actionBar; supportHeight stays 0 if the theme has no action
     * bar size.
     */
    private float bottomBarHeight=0,imageHeight=0;
    int supportHeight=0;
    private EmojiconsPopup popup = null;
    private ProgressDialog mProgressDialog;
    private Bitmap original;
    /**
     * MIME types handed to the media scanner after copyFile saves into DCIM.
     */
    private static final String[] SCAN_TYPES =new String[] {"image/jpeg", "video/mp4"} ;
    private Bitmap blured;
    private ContactsCompletionView mEtContacts;
    private ArrayAdapter<Object> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,this,"");
        setContentView(R.layout.activity_compose);
        getSupportActionBar().hide();
        // Views must be looked up before any listener is attached. The network fetch comes last so
        // the preview is already set up when contacts arrive.
        initComponents();
        setItemClick(this);
        setEmojioLisntner();
        setClick(this);
        getData();
        getSuggestedUsers();

    }

    public void initComponents() {
        mContext = this;
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mVTop = findViewById(R.id.vv_top);
        mIvEmojio = (ImageView) findViewById(R.id.iv_emoji);
        mBtnFollow = (Button) findViewById(R.id.btn_invite);
        mIvShowHide = (ImageView) findViewById(R.id.iv_show_hide);
        mLvSuggestedUser = (ListView) findViewById(R.id.lv_suggested_user);
        mHoldingLoader = (LinearLayout) findViewById(R.id.ll_progress_bar);
        mEtSearchView = (EditText) findViewById(R.id.et_search);
        mEtCaption = (EmojiconEditText) findViewById(R.id.et_caption);
        mBtnClearText = (ImageButton) findViewById(R.id.btn_clearText);
        mHoldingNoResult = (TextView) findViewById(R.id.tv_no_result);
        mFlSearch = (FrameLayout) findViewById(R.id.fl_search_contact);
        mRlSelectedContacts = (RelativeLayout) findViewById(R.id.rl_selected_contacts);
        mView = findViewById(R.id.vv_v1);
        mRlImg = (RelativeLayout) findViewById(R.id.rl_img);
        mRlNoResult = (RelativeLayout) findViewById(R.id.rl_no_result);
        mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_view);
        mEtContacts = (ContactsCompletionView) findViewById(R.id.et_contacts);
        // Stops the same contact becoming two tokens, so each contact maps to at most one entry in
        // mSelectedUsers.
        mEtContacts.allowDuplicates(false);
        mEtContacts.setPrefix("To: ");
        mEtContacts.setThreshold(0);


        findViewById(R.id.iv_video_thumb).setOnClickListener(this);

        // Focusing either text field collapses the media preview and shows the small toggle icon,
        // freeing space for the keyboard and the contact list.
        mEtCaption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    viewHideShow();
                }
            }
        });

        mEtContacts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    viewHideShow();
                }
            }
        });


    }

    /**
     * onCreate passes this activity, so suggested-list taps arrive in onItemClick.
     */
    public void setItemClick(AdapterView.OnItemClickListener onclick){
        mLvSuggestedUser.setOnItemClickListener(onclick);
    }


    public void setClick(View.OnClickListener onclick){
        mBtnClearText.setOnClickListener(onclick);
        mIvImage.setOnClickListener(onclick);
        mEtCaption.setOnClickListener(onclick);
        mEtContacts.setOnClickListener(onclick);
        mEtSearchView.setOnClickListener(onclick);
        mIvBack.setOnClickListener(onclick);
        mIvShowHide.setOnClickListener(onclick);
        mIvSend.setOnClickListener(onclick);
        mIvEmojio.setOnClickListener(onclick);
        mBtnFollow.setOnClickListener(onclick);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compose, menu);
        mShowItem = menu.findItem(R.id.action_show);
        mShowItem.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show:
                AppUtil.hideKeyBoard(mContext, mEtSearchView);
                mShowItem.setVisible(false);
                AnimationUtility.expand(findViewById(R.id.rl_img),
                        (int) CalreVioApplication.getAppResources().getDimension(R.dimen.player_height));
                break;
            case R.id.action_send:
                if (mSelectedUsers != null && mSelectedUsers.size() > 0) {
                    sendMessage();
                } else
                    Toast.makeText(mContext,"Please select a contact",Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The preview depends on type and path, so both are read from the compose bundle before
     * setData runs. With no path nothing is shown.
     */
    public void getData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent()
                    .getBundleExtra(AppParams.BUNDLE_COMPOSE.getKey());
            path = bundle.getString(AppParams.IMAGE_PATH.getKey());
            type = bundle.getInt(AppParams.TYPE.getKey());
            fromGallery=bundle.getBoolean(AppParams.FROM_GALLERY.getKey());
            setData();
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Builds the emoji popup on the root layout and sizes it to the soft keyboard. Dismissing it
     * restores the smiley icon. When the keyboard closes, the popup is dismissed too, since it
     * occupies the keyboard's space.
     */
    public void setEmojioLisntner() {
        View rootView = findViewById(R.id.rl_root);
        popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(mIvEmojio, R.drawable.smiley);

            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if(popup.isShowing()){
                    popup.dismiss();
                }
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (mEtCaption == null || emojicon == null) {
                    return;
                }

                // Selection bounds can be reversed after a backward drag, so min and max order
                // them. For example, start 5 and end 2 replaces characters 2 to 5 with the emoji.
                // A negative start means there is no cursor, so the emoji is appended.
                int start = mEtCaption.getSelectionStart();
                int end = mEtCaption.getSelectionEnd();
                if (start < 0) {
                    mEtCaption.append(emojicon.getEmoji());
                } else {
                    mEtCaption.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Sends a synthetic soft-keyboard DEL key, so the caption's normal key handling
                // deletes the character before the cursor or the selection.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                mEtCaption.dispatchKeyEvent(event);
            }
        });
    }

    /**
     * Toggles the emoji panel. If the keyboard is already open, the panel is shown over it. If
     * not, the caption is focused, the panel is queued to appear once the keyboard opens, and the
     * keyboard is requested. Either way the icon switches to a keyboard icon; when the panel is
     * showing, a tap dismisses it.
     */
    public void onEmojiClick() {

        if (!popup.isShowing()) {

            //If keyboard is visible, simply show the emoji popup
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(mIvEmojio, R.drawable.ic_action_keyboard);
            }

            //else, open the text keyboard first and immediately after that show the emoji popup
            else {
                mEtCaption.setFocusableInTouchMode(true);
                mEtCaption.requestFocus();
                popup.showAtBottomPending();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEtCaption, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(mIvEmojio, R.drawable.ic_action_keyboard);
            }
        }

        //If popup is showing, simply dismiss it to show the undelying text keyboard
        else {
            popup.dismiss();
        }
    }

    public void setData() {
        if(path != null){
            if (type == 0) {
                showImage();
            } else {
                showVideo();
            }
        }

    }

    /**
     * Keeps the decoded bitmap in original and hides the video overlay so only the still image
     * shows.
     */
    public void showImage() {
        findViewById(R.id.rl_img).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_video).setVisibility(View.GONE);
        original =AppUtil.decodeAdjustedFileHD(path);
        mIvImage.setImageBitmap(original);

    }

    /**
     * getFrameAtTime takes microseconds, so 1000 asks for the frame at one millisecond; if none is
     * returned it falls back to time 0.
     */
    public void showVideo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        original = retriever.getFrameAtTime(1000);
        if(original == null){
            original = retriever.getFrameAtTime(0);
        }
        try {
            retriever.release();
        } catch (IOException e) {
            DebugHelper.printException(e);
        }
        pathThumb=AppFolders.getRandomImageFilePath();
        // Splits the random path at its last slash into folder and file name. For example,
        // "/a/b/x.jpg" becomes "/a/b" and "x.jpg". The path saveImage returns replaces pathThumb,
        // and SendFileTask uploads that file.
        pathThumb=AppUtil.saveImage(original,pathThumb.substring(
                0, pathThumb.lastIndexOf("/")),
                pathThumb.substring(pathThumb.lastIndexOf("/") + 1,
                        pathThumb.length()),mContext);
        findViewById(R.id.rl_img).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_video).setVisibility(View.VISIBLE);
        mIvImage.setImageBitmap(original);
    }

    /**
     * Collapses only views that are not already GONE, so repeated calls do not animate a hidden
     * view.
     */
    private void showOrHide(View v) {
        if (v.getVisibility() != View.GONE) {
            AnimationUtility.collapse(v);

        }
    }

    public void showHeaderProgress(boolean show) {
        mHoldingLoader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The suggestion list is hidden whatever show is, so showNoResultError(false) also leaves the
     * list GONE.
     */
    public void showNoResultError(boolean show) {
        mRlNoResult.setVisibility(show ? View.VISIBLE : View.GONE);
        mLvSuggestedUser.setVisibility(View.GONE);

    }

    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels with the current
     * display metrics.
     */
    public void actionBar(){
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            supportHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
    }

    /**
     * For a 1080 by 1920 screen with a 168 px bar: bottomBarHeight = 1920 - (168 + 1080) = 672,
     * and imageHeight = 1920 - 672 - 168 = 1080. The algebra always reduces imageHeight to the
     * screen width, giving a square preview.
     */
    public void setViewHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        actionBar();
        bottomBarHeight = height-(supportHeight+width);
        imageHeight = height-bottomBarHeight-supportHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) imageHeight);
        findViewById(R.id.rl_img).setLayoutParams(params);
    }


    /**
     * Creates a fresh dialog each call and stores it in mProgressDialog, which the upload
     * callbacks later hide or dismiss. It is determinate from 0 to max and not cancelable, so
     * only those callbacks remove it.
     */
    private void showProgressDialog(String message,int max) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Rebuilt each time contacts load, over the current mData. Rows reuse their
     * ViewHolderContactSearch through the view tag. keepObject keeps a contact when its lowercased
     * username starts with the lowercased typed text, so "Jo" matches "john". The token listener
     * is attached here, so token callbacks begin only once contacts exist.
     */
    public void setContactAdapter(){

            adapter = new FilteredArrayAdapter<Object>(this, R.layout.row_contact_search, mData) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = convertView;

                    ViewHolderContactSearch holder;
                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.row_contact_search,
                                parent, false);

                        holder = new ViewHolderContactSearch(mContext,rowView,new AQuery(mContext),false);
                        rowView.setTag(holder);
                    } else {
                        holder = (ViewHolderContactSearch) rowView.getTag();
                    }
                    UserContact data = (UserContact)getItem(position);
                    holder.updateView(data,position);
                    return rowView;
                }

                @Override
                protected boolean keepObject(Object obj, String mask) {
                    mask = mask.toLowerCase();
                    return ((UserContact)obj).getUsername().toLowerCase().startsWith(mask);
                }
            };

        mEtContacts.setAdapter(adapter);
        mEtContacts.setTokenListener(this);
        mEtContacts.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);


    }




    /**
     * Runs through the handler on the thread that created it. An empty or null list shows the
     * no-result state. Otherwise the list adapter is created once and refilled afterwards, and the
     * token adapter is rebuilt against the new mData.
     */
    public void showUpdatedUI() {
        showHeaderProgress(false);
        if (mData == null || mData.size() == 0) {
            showNoResultError(true);
            setVisibilities(false);
        } else {
            setVisibilities(true);
            if (mAdapter == null) {
                mAdapter = new UserContactAdapter(mContext, mData, false);
                mLvSuggestedUser.setAdapter(mAdapter);
            } else {
                mAdapter.setData(mData);
            }
            mAdapter.notifyDataSetChanged();
            setContactAdapter();
        }

    }

    public void setVisibilities(boolean show){
        mRlSelectedContacts.setVisibility(show ? View.VISIBLE : View.GONE);
        mFlSearch.setVisibility(show ? View.VISIBLE : View.GONE);
        mView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLvSuggestedUser.setVisibility(show ? View.VISIBLE : View.GONE);
        // Focus moves to the search field even when the views are being hidden.
        mEtSearchView.requestFocus();
    }
    /**
     * Broadcasts FINISH_ACTIVITY before asking. Yes copies the media to DCIM, and No closes the
     * screen without saving. The dialog is not cancelable.
     */
    public void showSaveDialog(String message){
        Bundle bundle = new Bundle();
        EventsListeners.getInstance().broadCastEvent(
                ListinerCategory.FINISH_ACTIVITY, ChangeEvents.FINISH, bundle);
        hideKeyboard();
        new MaterialDialog.Builder(mContext)
                .content(message)
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(false)
                .positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {


                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        copyFile();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();

    }

    public String getFilename(){
        // Locale.US keeps the timestamp digits and format stable whatever the device language.
        // Type 1 gives "Video_<stamp>.mp4"; anything else gives "Image_<stamp>.jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if(type == 1){
            return "Video_" + timeStamp + ".mp4";
        }
        else
            return "Image_" + timeStamp + ".jpg";
    }

    /**
     * Copies the media into DCIM/CalreVio under a timestamped name; commons-io creates the
     * folder if it is missing. On IOException the error message is shown and the activity stays
     * open.
     */
    private void copyFile(){

        File source=new File(path);
        File dirfile=new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "CalreVio");
        File destination=new File(dirfile, getFilename());
        // This local final copy shadows the path field, so the timer callback scans the saved copy
        // rather than the source file.
        final String path=destination.getAbsolutePath();
        try {
            FileUtils.copyFile(source, destination);
            new SnackBar.Builder((Activity) mContext).withMessage("File has been saved successfully").withDuration(SnackBar.SHORT_SNACK).show();
            finish();
            // A one-second timer whose interval equals its length fires onFinish once. It is not
            // tied to the activity, so it still runs after finish() and asks the media scanner to
            // index the new file.
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not in use
                }

                public void onFinish() {
                    MediaScannerConnection.scanFile(ComposeActivity.this,
                            new String[]{path}, SCAN_TYPES, null);
                }
            }.start();
        } catch (IOException e) {
            new SnackBar.Builder((Activity) mContext).withMessage(e.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Type 0 opens the image viewer; anything else opens the player with this file as its first
     * path and empty strings for the activity name and second path.
     */
    public void showContent() {

        if (type == 0) {
            Intent intent = new Intent(mContext, ShowImageActivity.class);
            intent.putExtra(AppParams.IMAGE_PATH.getKey(), path);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, FbPlayerActivity.class);
            intent.putExtra(AppParams.ACTIVITY_NAME.getKey(), "");
            intent.putExtra(AppParams.VIDEO_PATH_1.getKey(), path);
            intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), "");
            startActivity(intent);
        }
    }

    /**
     * Collapses the preview and shows the top strip with a type-specific icon that, when tapped,
     * expands the preview again in onClick.
     */
    public void viewHideShow(){
        if (type == 0) {
            mIvShowHide.setImageResource(R.drawable.ic_img_1);
        }else
            mIvShowHide.setImageResource(R.drawable.ic_vid);

        mVTop.setVisibility(View.VISIBLE);
        mIvShowHide.setVisibility(View.VISIBLE);
        AnimationUtility.collapse(findViewById(R.id.rl_img));
    }
    /**
     * Chooses the image or video wording for the save prompt, so backing out always goes through
     * showSaveDialog.
     */
    public  void onBack(){

        if(type == 1){
            showSaveDialog(CalreVioApplication.getAppResources().getString(R.string.save_video));
        }
        else
            showSaveDialog(CalreVioApplication.getAppResources().getString(R.string.save_image));

    }



    /**
     * Sends only with 1 to 5 contacts and a non-empty caption. An empty caption gets a field error
     * and focus. A count of 0 shows "Please select a contact", and a count such as 6 shows "Select
     * 5 contacts only".
     */
    public void onSend(){

        if(mSelectedUsers != null && mSelectedUsers.size() > 0 && mSelectedUsers.size() <= 5){
            if(!mEtCaption.getText().toString().equalsIgnoreCase("")){
                sendMessage();
            }
            else{
                mEtCaption.requestFocus();
                mEtCaption.setError("Enter caption");
            }
        }else{
            if(mSelectedUsers.size() == 0) {
                Toast.makeText(mContext, "Please select a contact", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(mContext, "Select 5 contacts only", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the check flag of every contact in temp to 0, clears all tokens, and returns the same
     * list.
     */
    public ArrayList<Object> setUnchecked(ArrayList<Object> temp){
        for (int i = 0; i < temp.size(); i++) {
            ((UserContact) temp.get(i)).setCheck(0);
        }
        mEtContacts.clear();
     return temp;
    }

    /**
     * Removes every selected token except obj. It then adds obj as a token unless the selection
     * flag is set, in which case the flag is consumed instead.
     */
    public void removeAllExcept(Object obj) {

        for(int i=0;i<mSelectedUsers.size();i++){
            if(!mSelectedUsers.get(i).equals(obj)){
                mEtContacts.removeObject(mSelectedUsers.get(i));
        }
    }
        if(!selection){
           mEtContacts.addObject(obj);
        }
        else
            selection=false;

    }

    /**
     * Opens the follow screen without its menu. Its result only triggers a contact reload in
     * onActivityResult.
     */
    public void onInvite(){
        Intent intent = new Intent(mContext, FollowActivity.class);
        intent.putExtra(AppParams.SHOW_MENU.getKey(), false);
        startActivityForResult(intent, FOLLOW_SCREEN);
    }

    /**
     * Shows the header loader and queues the contact request; the result arrives in onSucces or
     * onFailure. A JSON parse error is only printed, and the loader stays visible in that case.
     */
    public void getSuggestedUsers() {
        showHeaderProgress(true);
        RetrofitApiModel.executeRequestHeaders("https://api.sample.example/api").userContacts(new retrofit.Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {
                try {
                    onSucces(requestResponse);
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
     * On a success status with an array payload, builds new UserContact objects with check 0 and
     * replaces mData; a contact that is already a token keeps its token's object. UI work is
     * posted as UPDATE_UI to the handler. Any other status shows the server message. A non-array
     * payload changes nothing.
     */
    public void onSucces(RequestResponse object) throws JSONException {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            if (object.getData().isJsonArray()) {
                JSONArray jsonArray = new JSONArray(object.getData().toString());
                if (jsonArray != null) {
                    mData = new ArrayList<Object>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserContact contact = new UserContact(jsonArray.getJSONObject(i),0);
                        // A contact already chosen keeps the object its token holds, so it stays
                        // checked and a tap on its row removes that token.
                        for (Object selected : mSelectedUsers) {
                            if (((UserContact) selected).getId().equals(contact.getId())) {
                                contact = (UserContact) selected;
                            }
                        }
                        mData.add(contact);
                    }
                    handler.sendEmptyMessage(UPDATE_UI);
                }
            }
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }

    }
    /**
     * The progress dialog is created before the task starts, so upload progress has a dialog to
     * update.
     */
    public void sendMessage(){
        AppUtil.hideKeyBoard(mContext, mEtCaption);

        showProgressDialog("Sending message", 100);

        new SendFileTask(mContext,mEtCaption.getText().toString()).execute();
    }

    /**
     * On success, a captured file (fromGallery false) is deleted first. RESULT_OK and finish
     * happen only if the delete succeeds; otherwise a toast is shown and the screen stays. Gallery
     * files are left in place. A failed status shows the server message.
     */
    public void onSuccessUpload(RequestResponse object) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {

            if(!fromGallery){
                final File file = new File(path);
                boolean deleted = file.delete();
                if (deleted) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(mContext,"Error deleting video",
                            Toast.LENGTH_SHORT).show();
                }
            }else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Plays only when the SOUND preference is set. Assets sit inside the APK, so the player reads
     * the file descriptor with its start offset and length. The descriptor is closed after
     * setDataSource.
     */
    public void playSound() throws IOException {

        if (AppPreference.getSavedData(mContext,
                AppParams.SOUND.getKey())) {
            MediaPlayer m = new MediaPlayer();
            AssetFileDescriptor afd = getAssets().openFd(
                    "new_message.mp3");
            m.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());

            afd.close();
            m.prepare();
            m.setVolume(1f, 1f);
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
     * Hides both the header loader and any progress dialog. A network error shows the fixed
     * network message; anything else shows the error's own message.
     */
    public void onFailure(RetrofitError retrofitError) {

        showHeaderProgress(false);
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
            if (retrofitError.isNetworkError()) {
                new SnackBar.Builder((Activity) mContext).withMessage(AppParams.NETWORK_ERROR.getKey()).withDuration(SnackBar.SHORT_SNACK).show();
            } else
                new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();

    }
    /**
     * Builds the multipart body off the main thread and queues the upload. As the files are
     * written, it turns byte counts into percentages for the progress dialog.
     */
    public class SendFileTask extends AsyncTask<Void, Integer, Boolean> implements CountingTypedFile.ProgressListener {

        public Context pContext;
        public String mCaption;
        public long totalSize;
        public JsonElement response;

        public SendFileTask(Context c, String caption) {
            pContext = c;
            mCaption=caption;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            totalSize = 0;
            MultipartTypedOutput data = new MultipartTypedOutput();
            // escapeJava turns control and non-ASCII characters into Java escapes; a newline
            // becomes backslash-n. An empty caption is sent as an empty comment part.
            if(!mCaption.equalsIgnoreCase(""))
             data.addPart("comment", new TypedString(StringEscapeUtils.escapeJava(mCaption)));
            else
             data.addPart("comment", new TypedString(""));

            // Recipients go out as recipient_ids[0], recipient_ids[1] and so on, in the order the
            // tokens were added.
            for (int i=0;i<mSelectedUsers.size();i++){

                data.addPart("recipient_ids["+i+"]", new TypedString(((UserContact) mSelectedUsers.get(i)).getId()));
            }
            if(path != null) {
                 final File temp = new File(path);
                // totalSize adds the media and the thumbnail sizes, so progress from both parts
                // shares one denominator. For example, 9,000,000 plus 1,000,000 gives 10,000,000.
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

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventsListeners.getInstance().broadCastEvent(
                            ListinerCategory.UPDATE_HOME,
                            ChangeEvents.UPDATE_HOME, null);
                }
            });

            // The callback form of the request is asynchronous: doInBackground returns true as
            // soon as it is queued, so the task's result says nothing about the upload outcome.
            RetrofitApiModel.executeRequestHeaders("https://api.sample.example/api").sendMessage(data,new retrofit.Callback<RequestResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    onFailure(retrofitError);
                }

                @Override
                public void success(RequestResponse requestResponse, Response response) {
                    // Sets IF_FIRST_TIME to true on every successful send, before the response
                    // status is checked.
                    AppPreference.saveData(mContext, true, AppParams.IF_FIRST_TIME.getKey());
                    onSuccessUpload(requestResponse);
                }
            });

             return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread; exceptions are caught and logged so a progress tick cannot crash
         * the screen.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(values[0]);
                }

            } catch (Exception er) {
                DebugHelper.printException(er);
            }

        }

        /**
         * Float division avoids integer truncation. For example, 2,500,000 of 10,000,000 bytes
         * publishes 25.
         */
        @Override
        public void transferred(long num) {
            publishProgress((int) ((num / (float) totalSize) * 100));
        }
    }



    /**
     * Created on the main thread with no looper argument, so the contact-list update runs on that
     * thread even though the request callback posts it.
     */
    final private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_UI) {
                showUpdatedUI();
            } else if (msg.what == ERROR) {
                showNoResultError(true);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FOLLOW_SCREEN:
                getSuggestedUsers();
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_emoji:
                onEmojiClick();
                break;

            case R.id.iv_image:
                showContent();
                break;

            case R.id.iv_video_thumb:
                showContent();
                break;

            case R.id.et_caption:
                viewHideShow();
                break;

            case R.id.et_contacts:
                viewHideShow();
                break;

            case R.id.et_search:
                viewHideShow();
                break;

            case R.id.btn_invite:
                onInvite();
                break;

            case R.id.iv_send:
                onSend();
                break;

            // Reverses viewHideShow: hides the keyboard, strip and icon, and expands the preview
            // back to player_height.
            case R.id.iv_show_hide:
                AppUtil.hideKeyBoard(mContext, mEtSearchView);
                mIvShowHide.setVisibility(View.GONE);
                mVTop.setVisibility(View.GONE);
                AnimationUtility.expand(findViewById(R.id.rl_img), (int) CalreVioApplication.getAppResources().getDimension(R.dimen.player_height));
                break;
            case R.id.iv_back:
                onBack();
                break;
        }
    }
    /**
     * Falls back to a new View when nothing has focus, so there is always a view to take a window
     * token from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(), 0);
    }


    /**
     * Back goes through the save prompt rather than closing straight away.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Toggles a contact by adding or removing its token. The token callbacks then update the check
     * flag and mSelectedUsers, so selection from the list and from typing follow one path.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        ArrayList<Object> temp=mAdapter.getData();
            if (((UserContact) temp.get(position)).getCheck() == 1) {
                mEtContacts.removeObject(temp.get(position));
            } else {
                mEtContacts.addObject(temp.get(position));
            }
        mAdapter.setData(temp);
        mAdapter.notifyDataSetChanged();
        mData=temp;

    }

    /**
     * indexOf finds the matching contact in mData by equals and marks it checked, so its list row
     * shows as selected.
     */
    @Override
    public void onTokenAdded(Object token) {
        mSelectedUsers.add(token);
        ((UserContact)mData.get(mData.indexOf(token))).setCheck(1);
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the matching contact's check flag and drops it from mSelectedUsers, then refreshes
     * the list.
     */
    @Override
    public void onTokenRemoved(Object token) {
        ((UserContact)mData.get(mData.indexOf(token))).setCheck(0);
        mSelectedUsers.remove(token);
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();

    }

}
