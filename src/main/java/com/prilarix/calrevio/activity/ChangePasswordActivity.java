/*
 * Takes a new password twice, checks it on the device, then sends it as the signed-in user and
 * reports the server's answer. A tap on submit runs verifyData, which calls updatePassword only
 * for valid input. updatePassword opens a blocking spinner and starts the request, and the
 * Retrofit callback routes to onSuccess or onFailure, each of which dismisses the spinner first.
 * initComponents must run before any of this, because it makes mContext the activity that the
 * dialog and the (Activity) casts need.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Changes the signed-in user's password. The new password is typed twice; both fields must be
 * filled and equal before it is sent. On success any stored password is dropped, the server's
 * message is shown and the screen closes.
 */
public class ChangePasswordActivity extends CalreVioActivity implements View.OnClickListener {
    private EditText mEtPassword;
    private EditText mEtConfirmPassword;
    private Button mBtnSubmit;

    /**
     * Created anew for each request and read by the callbacks, which dismiss it; it stays null
     * until the first request starts.
     */
    private ProgressDialog mProgressDialog;

    private String ACTIVITY_TITLE = "Change Password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three-argument base onCreate builds the custom header and shows the title; it also
        // sets mContext to the application context, which initComponents then replaces.
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_change_password);
        initComponents();
        mBtnSubmit.setOnClickListener(this);
    }

    /*
     * Initializing all components of activity
     */
    public void initComponents() {
        // Replaces the application context stored by the base class, so the ProgressDialog and the
        // later (Activity) casts get this activity.
        mContext = this;
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    /*
     * entered data verification
     */
    public void verifyData() {
        AppUtil.hideKeyBoard(mContext, mEtPassword);
        AppUtil.hideKeyBoard(mContext, mEtConfirmPassword);

        // Checking stops at the first empty field, so only one error shows at a time; an empty
        // password leaves the confirm field unchecked.
        boolean isError = setErrorMsg(mEtPassword, "Enter password");
        if (!isError) {
            isError = setErrorMsg(mEtConfirmPassword, "Confirm password");
        }
        if (isError) {
            return;
        }
        // Exact, case-sensitive comparison: "Secret1" and "secret1" do not match, and nothing is
        // sent.
        if (mEtPassword.getText().toString().equals(mEtConfirmPassword.getText().toString())) {
            updatePassword(mEtPassword.getText().toString());
        } else {
            mEtConfirmPassword.requestFocus();
            mEtConfirmPassword.setError("Passwords do not match");
        }
    }

    /**
     * @param editText
     * @param message  error message
     * @return boolan true when fielid data is not available
     */
    private boolean setErrorMsg(EditText editText, String message) {
        boolean isError = false;
        // Only a completely empty field counts as missing; a value made of spaces passes.
        if (editText.getEditableText().toString().equals("")) {
            editText.requestFocus();
            editText.setError(message);
            isError = true;
        }
        return isError;
    }

    private void showProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the screen stays blocked until onSuccess or onFailure dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void updatePassword(String password) {
        showProgressDialog("Changing password...");
        // The header-carrying service adds the stored auth id and key, and the host is swapped for
        // the configured server.
        RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api")
                .updatePassword(password, new retrofit.Callback<RequestResponse>() {
                    @Override
                    public void success(RequestResponse object, Response response) {
                        onSuccess(object);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onFailure(error);
                    }
                });
    }

    /**
     * On a success status any stored password is dropped (none is kept on the device), the server's
     * message is shown in a toast and the screen closes; any other status shows the message in a
     * SnackBar.
     */
    public void onSuccess(RequestResponse object) {
        mProgressDialog.dismiss();
        // Compared without regard to case, so any capitalisation of the success key counts.
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            AppPreference.saveValue(mContext, null, "password");
            Toast.makeText(mContext, object.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    public void onFailure(RetrofitError retrofitError) {
        mProgressDialog.dismiss();
        // An I/O failure shows the fixed network-error text; any other failure shows Retrofit's
        // own message.
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    AppParams.NETWORK_ERROR.getKey()).withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                verifyData();
                break;
            default:
                break;
        }
    }
}
