/*
 * Signs a user in with email and password, then sends them to the next screen. verifyData checks
 * the email format and a non-empty password, and validateLogin then posts the credentials. On
 * success, onSucces saves the auth id and key, the push setting, the SHOW_MENU choice and the
 * email in preferences, links the Parse installation to the user id, and chains into getUserInfo.
 * That second request caches the returned User in ACache and marks the user logged in.
 * callIntentWithFlag then opens either the home screen or FollowActivity in a cleared task,
 * depending on SHOW_MENU. A failure in either request dismisses the dialog and shows a snackbar.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.ui.CustomButton;
import com.prilarix.calrevio.ui.CustomEditText;
import com.prilarix.calrevio.ui.CustomTextView;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.parse.ParseInstallation;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends CalreVioActivity implements
		View.OnClickListener {
	private CustomEditText mEtEmail, mEtPassword;
	private CustomButton mBtnLogin;
	private CustomTextView mTvForgot;
	private ProgressDialog mProgressDialog;
	private String ACTIVITY_TITLE="Log In";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,ACTIVITY_TITLE);
		setContentView(R.layout.activity_login);
		initComponents();
		setClickListner(this);

	}

	public void initComponents() {
		mContext = this;

		mBtnLogin = (CustomButton) findViewById(R.id.btn_login);
		mEtEmail = (CustomEditText) findViewById(R.id.et_email);
		mEtPassword = (CustomEditText) findViewById(R.id.et_password);
		mTvForgot = (CustomTextView) findViewById(R.id.tv_forgot);

	}

	public void setClickListner(View.OnClickListener onclick) {
		mBtnLogin.setOnClickListener(onclick);
		mTvForgot.setOnClickListener(onclick);

	}

	/**
	 * Turns sound on, links push to the saved auth id, then chooses the destination from
	 * SHOW_MENU: true opens the sliding home screen, false opens FollowActivity. NEW_TASK,
	 * CLEAR_TOP and CLEAR_TASK clear the back stack, so Back does not return to login.
	 */
	public void callIntentWithFlag() {
		AppPreference.saveData(mContext, true,
				AppParams.SOUND.getKey());

		enableDisablePush(false);
		Intent intent = new Intent();
		if (AppPreference.getSavedData(mContext,
				AppParams.SHOW_MENU.getKey())) {
			intent = new Intent(mContext, SlidingHomeActivity.class);
		} else {
			intent = new Intent(mContext, FollowActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// setFlags replaces the whole flag set with the same three flags, so the result matches
		// the line above.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Tells the next screen that it was reached from login rather than sign-up.
		intent.putExtra(AppParams.SIGNUP.getKey(), false);
		startActivity(intent);
	}

	/**
	 * With false, it sets pushEnabled to "1" and user_id to the saved X-API-AUTHID. With true, it
	 * removes user_id. In both cases the installation is saved in the background.
	 */
	public void enableDisablePush(boolean enabled) {
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		if (enabled) {
			installation.remove("user_id");
		} else {
			installation.put("pushEnabled", "1");
			installation.put("user_id",
					AppPreference.getValue(mContext, "X-API-AUTHID"));
		}
		installation.saveInBackground();

	}

	/**
	 * The email format is checked first and stops at the first failure. Only a valid email leads
	 * to the password check, and only a non-empty password reaches validateLogin.
	 */
	public void verifyData() {
		AppUtil.hideKeyBoard(mContext, mEtEmail);
		AppUtil.hideKeyBoard(mContext, mEtPassword);
		if (!AppUtil.isEmailValid(mEtEmail.getText().toString())) {

			mEtEmail.setError("Enter valid email address");
			mEtEmail.requestFocus();
		}

		else {
			boolean flag = setErrorMsg(mEtPassword, "Enter password");

			if (!flag) {
				validateLogin(mEtEmail.getText().toString(), mEtPassword
						.getText().toString());

			}
		}

	}

	/**
	 * Returns true when the field is empty, after focusing it and setting msg as its error. False
	 * means the field has text, and spaces alone count as text.
	 */
	private boolean setErrorMsg(EditText editText, String msg) {
		boolean flag = false;
		if (editText.getEditableText().toString().equals("")) {

			editText.requestFocus();
			editText.setError(msg);
			flag = true;
		}
		return flag;
	}

	private void showProgressDialog(String text, int max) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(text);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(max);

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);

		mProgressDialog.show();
	}

	/**
	 * Shows a blocking dialog. The callback then goes to onSucces or onFailure, and both dismiss
	 * it.
	 */
	public void validateLogin(String email, String password) {
		showProgressDialog("Logging in user...", 100);
		RetrofitApiModel.executeRequest("https://www.appserver.example/api").login(email,
				password, new retrofit.Callback<RequestResponse>() {

					@Override
					public void success(RequestResponse object, Response response) {

						try {
							onSucces(object);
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
	 * Called only from onSucces, after the auth id and key have been saved. It uses the header
	 * variant of the client.
	 */
	public void getUserInfo() {
		showProgressDialog("Getting user info...", 100);
		RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api")
				.userInfo(new retrofit.Callback<RequestResponse>() {

					@Override
					public void success(RequestResponse object, Response response) {

						try {
							onSuccesUser(object);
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
	 * With an object payload, builds a User, caches it under USER, sets "logedin", opens the next
	 * screen and finishes, which removes login from the stack. A non-object payload leaves the
	 * user here with no message. A non-success status shows the server message on the email field.
	 */
	public void onSuccesUser(RequestResponse object) throws JSONException {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			if (object.getData().isJsonObject()) {
				JSONObject jsonObj = new JSONObject(object.getData().toString());
				
				User user=new User(jsonObj);
				ACache.get(mContext).put(AppParams.USER.getKey(), user);
				AppPreference.saveData(mContext, true, "logedin");
				callIntentWithFlag();
				finish();

			}
		} else {

			mEtEmail.requestFocus();
			mEtEmail.setError(object.getMessage());

		}

	}

	public void onSucces(RequestResponse object) throws JSONException {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
			if (object.getData().isJsonObject()) {
				// No password is kept on the device: this drops one an earlier version saved.
				AppPreference.saveValue(mContext, null, "password");
				JSONObject jsonObj = new JSONObject(object.getData().toString());

				ParseInstallation installation = ParseInstallation
						.getCurrentInstallation();

				// jsonObj.get throws JSONException when the key is missing, so nothing below it is
				// stored in that case.
				String id = (String) jsonObj.get("X-API-AUTHID");
				String pushEnabled;

				// Keeps the installation's existing push setting. Only a missing setting defaults
				// to "1", and the chosen value is copied into preferences below.
				if (installation.getString("pushEnabled") == null) {
					installation.put("pushEnabled", "1");
					pushEnabled = "1";
				} else {
					pushEnabled = installation.getString("pushEnabled");
				}
				installation.put("user_id", id);
				installation.saveInBackground();
				
				AppPreference.saveValue(mContext,pushEnabled, "pushEnabled");
				AppPreference.saveValue(mContext,
						(String) jsonObj.get("X-API-AUTHID"),
						"X-API-AUTHID");
				AppPreference.saveValue(mContext,
						(String) jsonObj.get("X-API-AUTHKEY"),
						"X-API-AUTHKEY");

				// Reads user_data.allow_sending. Exactly 1 stores SHOW_MENU as true and any other
				// number stores false. For example, 0 sends the user to FollowActivity after
				// login.
				int allow_sending = jsonObj.getJSONObject("user_data").getInt(
						"allow_sending");

				if (allow_sending == 1) {
					AppPreference.saveData(mContext, true,
							AppParams.SHOW_MENU.getKey());
				} else {

					AppPreference.saveData(mContext, false,
							AppParams.SHOW_MENU.getKey());

				}
				// Saves the email as typed in the field, not a value from the response.
				AppPreference.saveValue(mContext, mEtEmail.getText()
						.toString(), AppParams.EMAIL.getKey());
				// A second request chained to this one. The dialog dismissed above is replaced by
				// a new one that getUserInfo shows.
				getUserInfo();
			}

		} else {

			mEtEmail.requestFocus();
			mEtEmail.setError(object.getMessage());

		}

	}

	public void onFailure(RetrofitError retrofitError) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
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
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_login:
			verifyData();
			break;
		case R.id.tv_forgot:
			// Opened without finishing this screen, so when the forgot-password screen finishes,
			// the user comes back here.
			Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		}

	}

}
