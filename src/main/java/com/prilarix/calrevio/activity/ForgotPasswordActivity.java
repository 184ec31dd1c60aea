/*
 * Takes an email address, checks it locally and sends a forgot-password request, then closes once
 * the server confirms. Submission starts from the submit button or the keyboard's Done or Enter,
 * both of which go through verifyData; that method shows a blocking progress dialog before the
 * Retrofit call. Both callback handlers dismiss that dialog first. A success status then opens a
 * confirmation dialog whose OK or cancel finishes the screen. Any other status puts the server
 * message on the email field, and a request failure shows a snackbar.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.DebugHelper;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordActivity extends CalreVioActivity implements View.OnClickListener {

    private final String TAG = "ForgotPasswordActivity";
    /**
     * Set in initUIComponents and used for dialogs, resources and snackbars.
     */
    private Context mContext;
    private EditText mEtEmail;
    private Button mBtnSubmit;
    /**
     * A new dialog is created on each showLoading(true), and showLoading(false) dismisses the most
     * recent one, so calls must come in pairs.
     */
    private ProgressDialog progress;
    private String ACTIVITY_TITLE = "Forgot Password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_forgotpassword_layout);
        initUIComponents();
    }

    // initialised UI
    private void initUIComponents() {
        mContext = this;
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        // The keyboard's Done action is sent to verifyData by EnterPressedLisitiner, attached two
        // lines below.
        mEtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEtEmail.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        mEtEmail.setOnEditorActionListener(new EnterPressedLisitiner());
        mBtnSubmit.setOnClickListener(this);

    }

    // showing progress screen to the user
    private void showLoading(boolean show) {
        // Hiding needs an earlier show, because progress stays null until the first one.
        if (show) {
            progress = ProgressDialog.show(mContext, "", "Sending Password");
        } else {
            progress.dismiss();
        }
    }

    // verifying the data are correctly entered by user
    private void verifyData() {
        try {
            if (mEtEmail.getText().toString().length() == 0) {
                mEtEmail.requestFocus();
                mEtEmail.setError(CalreVioApplication.getAppResources().getString(R.string.enter_email_address));
            } else if (!AppUtil.isEmailValid(
                    mEtEmail.getText().toString())) {
                mEtEmail.requestFocus();
                mEtEmail.setError(CalreVioApplication.getAppResources().getString(R.string.valid_email));
            } else {
                AppUtil.hideKeyBoard(mContext, mEtEmail);
                showLoading(true);
                sendRequestToServer(mEtEmail.getEditableText().toString());
            }
        } catch (Exception e) {
            // Any exception during validation or sending is passed to DebugHelper, so the click
            // handler does not crash.
            DebugHelper.trackException(TAG, e);
        }
    }

    /**
     * Dismisses the loader first, then branches on a case-insensitive comparison of the status
     * with the SUCCESS key.
     */
    public void onSuccess(RequestResponse object) throws JSONException {
        showLoading(false);
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            showConfirmationDialog(object.getMessage());
        } else {
            mEtEmail.requestFocus();
            mEtEmail.setError(object.getMessage());
        }
    }

    // showing dailog box with message to the user
    public void showConfirmationDialog(String msg) {
        // OK and cancel lead to the same exit, so the screen closes however the dialog is closed.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .content(msg)
                .positiveText(AppParams.OK.getKey())
                .positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showLoginScreen();
                    }
                }).callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showLoginScreen();
                    }
                }).build();
        dialog.show();
    }

    public void onFailure(RetrofitError retrofitError) {
        showLoading(false);

        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    AppParams.NETWORK_ERROR.getKey()).withDuration(SnackBar.SHORT_SNACK)
                    .show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }

    }

    public void sendRequestToServer(String userEmail) {
        // Sends the field's text as read at the moment the request is built.
        RetrofitApiModel.executeRequest("https://www.appserver.example/api").forgotPassword(
                mEtEmail.getText().toString(), new retrofit.Callback<RequestResponse>() {

                    @Override
                    public void success(RequestResponse object, Response response) {
                        try {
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

    // returning to the login screen
    private void showLoginScreen() {
        // Finishing returns to the screen that launched this one. From LoginActivity, that is the
        // login form.
        finish();
    }

    @Override
    protected void endScreen() {
        // The base class hook here only finishes the screen.
        finish();
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.btn_submit:
                verifyData();
                break;
            default:
                break;
        }

    }

    /**
     * Triggers submission on the IME Done action or an Enter key-down. It returns false, so the
     * default editor handling still runs after verifyData.
     */
    private class EnterPressedLisitiner implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                verifyData();
            }
            return false;
        }

    }

}
