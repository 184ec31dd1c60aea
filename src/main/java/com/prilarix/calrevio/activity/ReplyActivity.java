/*
 * Shows a reply thread for one message passed in through the intent, uploads the media file named
 * in that intent as a reply, and lets the user send text comments. onCreate loads the message into
 * mData, shows the list through the handler, then calls uploadReaction; sendMessage opens a
 * progress dialog and runs SendFileTask, which posts a multipart request whose byte counts drive
 * the dialog through transferred and onProgressUpdate. On success, onSuccessUpload appends a local
 * outgoing entry and redraws the list. mData, path2, type and mProgressDialog are shared by the UI
 * methods, the task and the network callbacks.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilarix.calrevio.adapter.ReplyAdapter;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.network.CountingTypedFile;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.DebugHelper;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class ReplyActivity extends CalreVioActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Index 0 holds the message being replied to, read from the intent. Later entries are local
	 * outgoing items appended by addMessage, and onSucces replaces the whole list.
	 */
	private ArrayList<Object> mData;
	private ReplyAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	private Context mContext;
	private EditText mEtMessage;
	private ImageView mIvSend;
	private ListView mLvChat;
	/**
	 * Codes for the handler below: UPDATE_UI redraws the list and ERROR hides it.
	 */
	private final int UPDATE_UI=1;
	private final int ERROR=2;
	private LinearLayout mHoldingLoader;
	/**
	 * Prefix for media names of entries that have a non-null id, which are server-side messages;
	 * onItemClick uses it to build the full address.
	 */
	private String path ="http://uploads.media-host.example/uploads/messages/";
	/**
	 * A value of 1 uploads the file as video/mp4, and any other value uploads it as image/jpg.
	 */
	private int type;
	/**
	 * Local path of the file to upload. When it is null, SendFileTask sends only message_id. After
	 * a successful upload the same path becomes the media of the new local entry.
	 */
	private String path2=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// This must run before super.onCreate, because the title passed there is built from the
		// first user of the message at index 0.
		getData();
		super.onCreate(savedInstanceState,this,getName(((Messages)mData.get(0)).getUser().get(0)));
		setContentView(R.layout.activity_reply_whatsapp);
		Drawable d = getResources().getDrawable(R.drawable.abs_widgets_color_state_new);
		getSupportActionBar().setBackgroundDrawable(d); 
		initUIComponents();
		setClickListner(this);
		setItemClickListner(this);
		showNoResult(false);
		// The list is drawn with the intent's message alone before the upload begins.
		handler.sendEmptyMessage(UPDATE_UI);
		// The upload starts immediately, using the intent's VIDEO_PATH as a video.
		uploadReaction();
	}
	
	/**
	 * The literal string "null" counts as missing. For example, first "Ana" with last "null" gives
	 * "Ana"; a null first name falls back to the username; a null user returns null.
	 */
	public String getName(User user){
		String name=null;
		if (user != null) {
			if (user.getFirst_name() != null && !user.getFirst_name().equalsIgnoreCase("null")) {
				if (user.getLast_name() != null && !user.getLast_name().equalsIgnoreCase("null"))
					name=user.getFirst_name() + " " + user.getLast_name();
				else
					name=user.getFirst_name();
			} 
			else {
				name=user.getUsername();
			}
		}
		return name;
	}

	/*************************************
	 * Initializing User Components *
	 * *****************/
	private void initUIComponents() {
		mContext = this;
		mEtMessage = (EditText) findViewById(R.id.et_comment);
		mIvSend = (ImageView) findViewById(R.id.iv_img_send);
		mLvChat = (ListView) findViewById(R.id.list_msg);
		mHoldingLoader = (LinearLayout) findViewById(R.id.ll_progress_bar);

	}

	/************************ Other Methods ***********************/

	public void getData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra(AppParams.BUNDLE_REPLY.getKey());
			// The list is rebuilt from scratch, so it holds exactly one message, taken from the
			// reply bundle.
			mData=new ArrayList<Object>();
			mData.add((Messages) bundle.getSerializable(AppParams.MESSAGE.getKey()));
			path2=bundle.getString(AppParams.VIDEO_PATH.getKey());
	
		}
	}
	
	public void uploadReaction(){
		type=1;
		sendMessage();

	}
	
	public void addMessage(String caption,String type, String media){
		Messages temp=new Messages();
		temp.setCaption(caption);
		temp.setType(type);
		temp.setMedia(media);
		// A null id marks a local entry. onItemClick then opens its media as a local path instead
		// of prefixing the server base.
		temp.setId(null);
		mData.add(temp);
	}
	
	
	
	private void showProgressDialog(String msg, int max) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		// The dialog shows determinate horizontal progress. sendMessage passes a max of 100,
		// matching the percentages produced by transferred.
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(max);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, so it stays open until onSuccessUpload or onFailure
		// dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void setClickListner(View.OnClickListener onclick) {
		mIvSend.setOnClickListener(onclick);
	}

	public void setItemClickListner(AdapterView.OnItemClickListener onclick) {
		mLvChat.setOnItemClickListener(onclick);
	}

	public void showNoResult(boolean flag) {

		mLvChat.setVisibility(flag ? View.GONE : View.VISIBLE);
		
	}


	public void showHeaderProgress(boolean flag) {
		// The loader and the list are toggled in opposite directions.
		mHoldingLoader.setVisibility(flag ? View.VISIBLE : View.GONE);
		mLvChat.setVisibility(flag ? View.GONE : View.VISIBLE);

	}

	public void showUpdatedUI() {
		showHeaderProgress(false);
		if (mData != null && mData.size() != 0) {
			showNoResult(false);
			mLvChat.setVisibility(View.VISIBLE);
			// A new adapter is built over the current mData on every redraw.
			mAdapter = new ReplyAdapter(mContext, mData,null);
			mLvChat.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

		} else {
			showNoResult(true);
		}

	}

	/****************************** Activity Results **************************/

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 0 carries a bundle with an image path and a type, which are uploaded
			// the same way as the initial file.
			if (requestCode == 0) {
				if (data != null) {
					Bundle bundle=data.getBundleExtra(AppParams.BUNDLE_COMPOSE.getKey());
						path2=bundle.getString(AppParams.IMAGE_PATH.getKey());
						type=bundle.getInt(AppParams.TYPE.getKey());
						sendMessage();
				}
			}
		}
	}

	/********************************** Api Handling Methods *****************************/
	public void getMessages() {
		showHeaderProgress(true);
		// The response is parsed in onSucces. A JSONException there is only printed, and the
		// loader is left as it was.
		RetrofitApiModel.executeRequestHeaders("https://www.chatapp.example/api").getMessages("1",new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse object, Response response) {
				try {
					onSucces(object);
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

	public void onSucces(RequestResponse object) throws JSONException {
		showHeaderProgress(false);
		if (object.getStatus().equalsIgnoreCase("success")) {
			// success Action.

			if (object.getData().isJsonArray()) {
				// The Gson element is turned back into text so that org.json can index it, with
				// each object becoming a Messages.
				JSONArray json = new JSONArray(object.getData()
						.toString());

				if (json != null) {
					// This replaces the whole list, including the intent's message at index 0.
					mData = new ArrayList<Object>();
					for (int i = 0; i < json.length(); i++) {
						mData.add(new Messages(json.getJSONObject(i)));
					}
					handler.sendEmptyMessage(UPDATE_UI);
				}
			}
		} else {
			new SnackBar.Builder((Activity) mContext)
				.withMessage(object.getMessage()).withDuration(SnackBar.SHORT_SNACK)
					.show();
		}

	}
	
	public void sendMessage() {
		// The dialog is created before the task starts, so that onProgressUpdate has a dialog to
		// update.
		showProgressDialog("Sending Reply",100);
		new SendFileTask(mContext).execute();
	}

	public void onSuccessUpload(RequestResponse object) {
		if(mProgressDialog!=null){
			// The dialog is dismissed, since sendMessage creates a new one on each send.
			mProgressDialog.dismiss();
		}
		if(object.getStatus().equalsIgnoreCase("success")){
			// The new entry has an empty caption and path2 as its media, with no id, so a tap on
			// it opens the local file.
			addMessage("","outgoing",path2);
			// success Action.
			handler.sendEmptyMessage(UPDATE_UI);
		}else{
			new SnackBar.Builder((Activity)mContext) 
    		.withMessage(object.getMessage())
    		.withDuration(SnackBar.SHORT_SNACK)
    		.show();	
		}

	}


	public void onFailure(RetrofitError retrofitError) {
		// Both the fetch and the uploads report errors here, so the loader and the dialog are both
		// reset.
		showHeaderProgress(false);
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		if(retrofitError.isNetworkError()){
			new SnackBar.Builder((Activity)mContext) 
			.withMessage("Network Connection Error")
			.withDuration(SnackBar.SHORT_SNACK)
			.show();	
		}else{
			new SnackBar.Builder((Activity)mContext) 
    		.withMessage(retrofitError.getMessage())
    		.withDuration(SnackBar.SHORT_SNACK)
    		.show();	
		}
	}

	/*************************** click Listener Handling Methods ********************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img_send:
			AppUtil.hideKeyBoard(mContext, mEtMessage);
			if (mEtMessage.getText().toString().equalsIgnoreCase("")) {
				mEtMessage.setError("Write a message");
				mEtMessage.requestFocus();
			} else {
				// The typed text is sent as a comment on the message at index 0 (Java-escaped, as
				// the chat sends it) and shown in the local list. An empty field shows an error
				// instead.
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("message_id", new TypedString(((Messages)mData.get(0)).getId()));
				data.addPart("comment", new TypedString(StringEscapeUtils.escapeJava(mEtMessage.getText().toString())));
				// The success callback does nothing.
				RetrofitApiModel.executeRequestHeaders("https://www.chatapp.example/api").sendReply(data, new Callback<RequestResponse>() {

					@Override
					public void failure(RetrofitError error) {
						onFailure(error);
					}

					@Override
					public void success(RequestResponse object, Response response) {
					}
				});
				// The entry is appended as soon as the request is queued, without waiting for the
				// server to answer.
				addMessage(mEtMessage.getText().toString(), "outgoing", "");
				handler.sendEmptyMessage(UPDATE_UI);
				// The field is cleared only after addMessage has read the text.
				mEtMessage.setText("");
			}
			break;
		}
	}

	/******************************** Item Click Methods****************/

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Messages temp =(Messages) mData.get(position);
		Intent intent=null;
		// The media kind is decided by substring, and "mp4" is checked before "jpg". For example,
		// a server entry with media "abc.mp4" opens the player with path plus "abc.mp4" as
		// VIDEO_PATH_1, while a local entry passes its raw path as VIDEO_PATH. Media matching
		// neither does nothing.
		if(temp.getMedia()!=null&&temp.getMedia().contains("mp4")){
			intent = new Intent(mContext, FbPlayerActivity.class);
			intent.putExtra(AppParams.ACTIVITY_NAME.getKey(), "");
			if(temp.getId()!=null){
				intent.putExtra(AppParams.VIDEO_PATH_1.getKey(), path+temp.getMedia());	
				intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), "");	

			}
			else{
				intent.putExtra(AppParams.VIDEO_PATH_2.getKey(), "");	
				intent.putExtra(AppParams.VIDEO_PATH.getKey(), temp.getMedia());	
			}
			startActivity(intent);
		}
		else if(temp.getMedia()!=null&&temp.getMedia().contains("jpg")){
			intent = new Intent(mContext, ShowImageActivity.class);
			if(temp.getId()!=null){
				intent.putExtra(AppParams.IMAGE_PATH.getKey(), path+temp.getMedia());	
			}
			else{
				intent.putExtra(AppParams.IMAGE_PATH.getKey(), temp.getMedia());	
			}
			startActivity(intent);
		}
	}
	/************************* Handlers ***************************/

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created along with the activity, so background callbacks can queue UI
			// changes here. Message codes other than the two listed are ignored.
			if (msg.what == UPDATE_UI) {
				showUpdatedUI();
			} else if (msg.what == ERROR) {
				showNoResult(true);
			} 
		}
	};

	/******************************* File Sending *****************************/
	
	public class SendFileTask extends AsyncTask<Void, Integer, Boolean>
	implements CountingTypedFile.ProgressListener {
		public Context pContext;
		public JsonElement response;
		/**
		 * Byte size of the file being uploaded, used as the denominator in transferred.
		 */
		public long totalSize;

		public SendFileTask(Context c) {
			pContext = c;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// When path2 is null this stays 0, and no file part reports progress.
			totalSize = 0;
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			// This permits all operations on the thread it runs on.
			StrictMode.setThreadPolicy(policy);
			MultipartTypedOutput data = new MultipartTypedOutput();
			if(path2!=null){
				File temp = new File(path2);
				totalSize += temp.length();
				if (type==1) {
					data.addPart("media", new CountingTypedFile("video/mp4",temp,this));
				} else {
					data.addPart("media", new CountingTypedFile("image/jpg",temp,this));
				}
			}
			// The reply is tied to the id of the message at index 0.
			data.addPart("message_id", new TypedString(((Messages)mData.get(0)).getId()));	
			
			// The result arrives through this callback, not through the task's Boolean.
			// doInBackground returns true as soon as the request has been handed off.
			RetrofitApiModel.executeRequestHeaders("https://www.chatapp.example/api").sendReply(data, new Callback<RequestResponse>() {

				@Override
				public void failure(RetrofitError error) {
					
					onFailure(error);
				}

				@Override
				public void success(RequestResponse object, Response response) {
					onSuccessUpload(object);
					
				}
			});
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			try {
				if (mProgressDialog != null) {
					// The value is a percentage from 0 to 100. Any exception is logged, so a
					// progress update can't end the upload.
					mProgressDialog.setProgress(values[0]);
				}
			} catch (Exception e) {
				DebugHelper.printException(e);
			}
		}

		@Override
		public void transferred(long num) {

			// The float division keeps fractions. For example, 2,500,000 of 10,000,000 bytes gives
			// 0.25, which becomes 25; integer division would yield 0 until the end.
			publishProgress((int) ((num / (float) totalSize) * 100));

		}

	}
}
