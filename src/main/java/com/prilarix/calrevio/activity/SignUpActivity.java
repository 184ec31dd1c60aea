/*
 * Collects name, username, email, password and an optional profile photo, registers the account
 * with a multipart request, then fetches the new user's profile and opens the home screen. A
 * sign-up click runs verifyData, then validateLogin, then SendFileTask, whose callback reaches
 * onSucces; that stores the auth id and key and calls getUserInfo, and onSuccesUser caches the
 * User, links the push installation and launches SlidingHomeActivity. The photo comes either from
 * the camera or gallery picker followed by CropperActivity, or from the Facebook login result.
 * Either way, the shared path field names the file that SendFileTask attaches. Each
 * showProgressDialog call replaces mProgressDialog, and every response handler dismisses it.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.network.CountingTypedFile;
import com.prilarix.calrevio.ui.CircleBitmapDisplayer;
import com.prilarix.calrevio.ui.CustomButton;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.DebugHelper;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utils.ImagePickerActivity;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseInstallation;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/*
 * Add new users
 * Add new users
 */

public class SignUpActivity extends CalreVioActivity implements
        View.OnClickListener, ImagePickerActivity.ImagePickerListiner {
    private EditText mEtUsername;
    private EditText mEtPassword;
    private EditText mEtEmail;
    private EditText mEtName;
    private DisplayImageOptions mOptions;
    private ImageView mIvUser;
    private RelativeLayout mRlFBSignup;
    /**
     * Path of the image file to upload. It is set by the picker, then by the crop result or the
     * saved Facebook picture; the last one set wins, and null means no image part is sent.
     */
    private String path = null;
    private CustomButton mBtnSignup;
    private TextView mTvPrivacyPolicy;

    /**
     * Only the most recent dialog is held here. Each showProgressDialog call overwrites it, so
     * dismiss calls only reach the latest one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set before any picker request so that onActivityResult forwards the next unmatched result to
     * imagePickerDialog, then cleared after one forward.
     */
    private boolean mIsChooseFromGallery = false;

    /**
     * Request code for FBLoginActivity; results from CropperActivity use the literal 100 instead.
     */
    public final static int FACEBOOK_ACTIVITY_RESULT_CODE = 110;
    public static int CAMERA_REQUEST_CODE = 1;
    public static int GALLERY_REQUEST_CODE = 2;
    /**
     * Created in setClickListner with this activity as both host and listener, so picked images
     * come back through onImageReqeustCompleted.
     */
    private ImagePickerActivity imagePickerDialog;

    private String ACTIVITY_TITLE = "Create An Account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the activity and title here; the layout must be set before
        // initComponents looks up views, and views must exist before setClickListner attaches
        // listeners.
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_signup);
        initComponents();
        setClickListner(this);
    }

    /*
     * Initializing all components of activity
     */
    public void initComponents() {
        // mContext is used by nearly every later method, including the Activity cast in onFailure,
        // so this assignment must run before any of them.
        mContext = this;
        mIvUser = (ImageView) findViewById(R.id.iv_photo);
        mBtnSignup = (CustomButton) findViewById(R.id.btn_sign_up);
        mRlFBSignup = (RelativeLayout) findViewById(R.id.rl_fb);
        mEtUsername = (EditText) findViewById(R.id.et_user_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtName = (EditText) findViewById(R.id.et_name);
        mTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
    }

    /*
     * Register click listeners on components and create the image picker
     */
    public void setClickListner(View.OnClickListener onclick) {
        mBtnSignup.setOnClickListener(onclick);
        mRlFBSignup.setOnClickListener(onclick);
        mIvUser.setOnClickListener(onclick);
        mTvPrivacyPolicy.setOnClickListener(onclick);
        // The picker is built here rather than in selectPhoto, so the same instance is still
        // present when onActivityResult forwards results to it.
        imagePickerDialog = new ImagePickerActivity(this, null, this);
    }

    /**
     * after login finishing all open activities and opening home screen
     */
    public void callIntentWithFlag() {
        // Resets the menu flag and turns sound on for the new session before the home screen
        // starts.
        AppPreference.saveData(mContext, false, AppParams.SHOW_MENU.getKey());
        // Passing false takes the branch that writes user_id from the stored X-API-AUTHID. This is
        // only reached after onSucces has saved that id.
        enableDisablePush(false);
        AppPreference.saveData(mContext, true, AppParams.SOUND.getKey());
        Intent intent = new Intent();
        /* Finish running activities */
        intent = new Intent(mContext, SlidingHomeActivity.class);
        // The combined flags start the home screen in a fresh task and clear the existing back
        // stack, so back does not return to sign-up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * checking for push
     */
    public void enableDisablePush(boolean isOn) {
        ParseInstallation installation = ParseInstallation
                .getCurrentInstallation();
        // True removes the user_id field; false marks pushEnabled as "1" and ties the installation
        // to the stored auth id.
        if (isOn) {
            installation.remove("user_id");
        } else {
            installation.put("pushEnabled", "1");
            installation.put("user_id",
                    AppPreference.getValue(mContext, "X-API-AUTHID"));

        }
        // The installation is saved without blocking the UI thread.
        installation.saveInBackground();
    }

    /**
     * selecting files from gallery and camera
     */
    private void selectPhoto() {

        final CharSequence[] items = {"Take Photo From Camera",
                "Choose Photo From Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("User Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        // Both options raise the flag, because both hand their later activity
                        // result to the picker through the same path in onActivityResult.
                        mIsChooseFromGallery = true;
                        imagePickerDialog
                                .userActionRequest(ImagePickerActivity.CameraRequest.CAPTURE_IMAGE_REQUEST);
                        break;
                    case 1:
                        mIsChooseFromGallery = true;
                        imagePickerDialog
                                .userActionRequest(ImagePickerActivity.CameraRequest.CHOOSE_IMAGE_REQUEST);
                        break;

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /*
     * entered data verification
     */
    public void verifyData() {
        AppUtil.hideKeyBoard(mContext, mEtUsername);
        AppUtil.hideKeyBoard(mContext, mEtPassword);
        AppUtil.hideKeyBoard(mContext, mEtEmail);
        AppUtil.hideKeyBoard(mContext, mEtName);

        // Fields are checked in order: name, username, password, then email. The first empty one
        // gets focus and an error, and validation stops there, so only one error shows at a time.
        boolean isError = setErrorMsg(mEtName, "Enter name");
        if (!isError) {
            isError = setErrorMsg(mEtUsername, "Enter username");
        }
        if (isError) {
            return;
        }
        // Reached only when name and username are filled.
        isError = setErrorMsg(mEtPassword, "Enter password");
        if (isError) {
            return;
        }
        // Email format is checked last. An invalid email sets an error on that field and no
        // request is sent.
        if (AppUtil.isEmailValid(mEtEmail.getText().toString())) {
            validateLogin(mEtEmail.getText().toString(), mEtUsername.getText()
                    .toString(), mEtPassword.getText().toString());
        } else {
            mEtEmail.setError("Enter valid email id");
            mEtEmail.requestFocus();
        }

    }

    /**
     * @param editText
     * @param message  error message
     * @return boolan true when fielid data is not available
     */
    private boolean setErrorMsg(EditText editText, String message) {
        boolean isError = false;
        // Only an exact empty string counts as missing, so a field holding only spaces passes.
        if (editText.getEditableText().toString().equals("")) {
            editText.requestFocus();
            editText.setError(message);
            isError = true;
        }
        return isError;
    }

    /*
     * displaying progress bar
     */
    private void showProgressDialog(String message, int max, boolean isSpinner) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        // Determinate with max 100, so the horizontal style can show the upload percentage that
        // SendFileTask reports.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        if (isSpinner) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        // Non-cancelable, so the user cannot leave the screen mid-request; only the response
        // handlers close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /*validating the user
        *
        * */

    public void validateLogin(String email, String userName, String password) {

        // The horizontal style is used because upload progress updates this dialog; the parameters
        // are not read, since SendFileTask reads the fields itself.
        showProgressDialog("Signing up user...", 100, false);

        new SendFileTask(mContext).execute();

    }

    /**
     * requesting for user information
     */
    public void getUserInfo() {
        showProgressDialog("Getting user info...", 100, true);
        // Runs after onSucces has stored the auth id and key, which the request headers depend on
        // being present.
        RetrofitApiModel.executeRequestHeaders("https://www.app-service.example/api")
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
     * user information response handller
     */
    public void onSuccesUser(RequestResponse object) throws JSONException {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A status other than success shows the server message on the email field. A success whose
        // data is not a JSON object does nothing beyond closing the dialog.
        if (object.getStatus().equalsIgnoreCase("success")) {
            if (object.getData().isJsonObject()) {
                JSONObject jsonObj = new JSONObject(object.getData().toString());
                User user = new User(jsonObj);
                // The parsed User is cached under the USER key and the "logedin" flag is set
                // before navigation, so the home screen can read both.
                ACache.get(mContext).put(AppParams.USER.getKey(), user);
                AppPreference.saveData(mContext, true, "logedin");
                // The home screen is launched before this activity finishes, so the sign-up screen
                // is not left in the back stack.
                callIntentWithFlag();
                finish();

            }
        } else {
            mEtEmail.requestFocus();
            mEtEmail.setError(object.getMessage());
        }
    }

    /**
     * @param object sign up request response.
     * @throws JSONException .
     */
    public void onSucces(RequestResponse object) throws JSONException {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (object.getStatus().equalsIgnoreCase("success")) {
            // The data payload must be a JSON object holding X-API-AUTHID and X-API-AUTHKEY; the
            // casts assume both are strings.
            if (object.getData().isJsonObject()) {
                // No password is kept on the device: this drops one an earlier version saved.
                AppPreference.saveValue(mContext, null, "password");
                JSONObject jsonObj = new JSONObject(object.getData().toString());
                // These two values are stored before getUserInfo runs, and enableDisablePush later
                // reads X-API-AUTHID.
                AppPreference.saveValue(mContext,
                        (String) jsonObj.get("X-API-AUTHID"),
                        "X-API-AUTHID");
                AppPreference.saveValue(mContext,
                        (String) jsonObj.get("X-API-AUTHKEY"),
                        "X-API-AUTHKEY");
                // The email comes from the field, not from the response.
                AppPreference.saveValue(mContext, mEtEmail.getText().toString(),
                        AppParams.EMAIL.getKey());
                getUserInfo();
            }
        } else {
            // Errors are routed by message text: a message containing "Email" goes to the email
            // field, and any other message goes to the username field.
            if (object.getMessage().contains("Email")) {
                mEtEmail.requestFocus();
                mEtEmail.setError(object.getMessage());
            } else {
                mEtUsername.requestFocus();
                mEtUsername.setError(object.getMessage());
            }
        }
    }

    /**
     * @param retrofitError
     */

    public void onFailure(RetrofitError retrofitError) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // A network error gets a fixed message; any other failure shows the Retrofit error's own
        // message.
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    "Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }

    }

    /**
     * Loading image in image view
     *
     * @param imagePath        Receiving a Image url
     * @param profile_image_view view to setting loaded bitmap image
     */
    private void onLoadProfile(final String imagePath,
                               final ImageView profile_image_view) {
        // Options are rebuilt on each load, so mOptions is only valid after this call.
        setImageoptions();

        ImageLoader.getInstance().displayImage(imagePath, profile_image_view,
                mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        profile_image_view.setImageBitmap(loadedImage);
                        // The loaded Facebook picture is written to the app image folder, named
                        // after the current time in seconds, and path is pointed at it, so the
                        // upload sends this copy. For example, 1700000000123 ms gives
                        // "1700000000.jpg".
                        path = AppUtil.saveImage(loadedImage,
                                AppFolders.getImagePath(),
                                (System.currentTimeMillis() / 1000) + ".jpg", mContext);

                    }

                });

    }

    /**
     * intializing image options for Image Loader
     */
    private void setImageoptions() {
        // Images are cached in memory and on disk. The placeholder shows while loading, for an
        // empty URI and on failure, and images are drawn through CircleBitmapDisplayer with white
        // and 4.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.user_place_holder)
                .showImageOnFail(R.drawable.user_place_holder)
                .showImageOnLoading(R.drawable.user_place_holder)
                .displayer(
                        new CircleBitmapDisplayer(CalreVioApplication
                                .getAppResources().getColor(R.color.white),
                                4)).resetViewBeforeLoading(true)
                .build();
    }

    /*
     * Check for logged in faceBookUser
     */
    private void checkIfFacebookLoggedIn() {

        Intent intent = new Intent(mContext, FBLoginActivity.class);
        startActivityForResult(intent, FACEBOOK_ACTIVITY_RESULT_CODE);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with the Facebook code fills the form; other results fall through to
        // the crop and picker branches.
        if (resultCode == RESULT_OK && requestCode == FACEBOOK_ACTIVITY_RESULT_CODE) {
            if (data != null) {
                mEtEmail.setText(data.getStringExtra(AppParams.EMAIL.getKey()));
                mEtName.setText(data.getStringExtra(AppParams.NAME.getKey()));
                // The username is set to the part of the email before the first "@"; the email
                // extra must be present, or split throws.
                mEtUsername.setText(data
                        .getStringExtra(AppParams.EMAIL.getKey()).split("@")[0]);
                String userImageUrl = AppUtil.createUserFBImagUrl(data
                        .getStringExtra(AppParams.ID.getKey()));
                onLoadProfile(userImageUrl, mIvUser);
            }
        }else if (resultCode == RESULT_OK && requestCode == 100) {
            // Code 100 is the CropperActivity result started in onImageReqeustCompleted.
            if (data != null) {
                showProfileImage(Crop.getOutput(data));
            }
        }else if (mIsChooseFromGallery) {
            // Results not matched above go to the picker only while a picker request is pending.
            if (imagePickerDialog != null) {
                imagePickerDialog.onActivityResult(requestCode, resultCode, data);
            }
            mIsChooseFromGallery = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                selectPhoto();
                break;
            case R.id.rl_fb:
                checkIfFacebookLoggedIn();
                break;
            case R.id.btn_sign_up:
                verifyData();
                break;
            case R.id.tv_privacy_policy:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onImageReqeustCompleted(String filePath, Uri fileUri) {
        // path first holds the uncropped file. If the crop returns OK, showProfileImage replaces
        // it with the cropped output.
        if (filePath != null) {
            path = filePath;
            if (fileUri != null) {
                Intent intent = new Intent(mContext, CropperActivity.class);
                intent.putExtra(AppParams.CROPPER_IMAGE.getKey(), fileUri);
                // Code 100 routes the crop result back into the second branch of onActivityResult.
                startActivityForResult(intent, 100);
            }
        }
    }

    private void showProfileImage(Uri fileUri) {
        if (fileUri != null) {
            // The cropped file's path becomes the upload source, and the same file is decoded for
            // display.
            path = fileUri.getPath();
            Bitmap bitmap = UtilityImage.getOriginalPhoto(path);
            mIvUser.setImageBitmap(bitmap);

        }
    }

    /**
     * Builds the sign-up request off the UI thread and reports upload progress through the file
     * part's ProgressListener callback.
     */
    public class SendFileTask extends AsyncTask<Void, Integer, Boolean> implements CountingTypedFile.ProgressListener {

        public JsonElement response;
        public Context pContext;
        /**
         * Byte length of the attached image. It stays zero when path is null, in which case no
         * counting file part exists to report progress.
         */
        public long totalSize;

        public SendFileTask(Context context) {
            this.pContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Making a request body with a file and a text field.
            totalSize = 0;
            String strNames = mEtName.getText().toString();
            // The full name is split on single spaces into first and last name. For example, "Ann
            // Lee" gives Ann and Lee, "Ann" gives Ann and an empty last name, and "Mary Ann Lee"
            // gives Mary and "Ann Lee".
            String[] arrNames  = strNames.split(" ");
            String strFirstname = "";
            String strLastName = "";
            if(arrNames.length == 2){
                strFirstname = arrNames[0];
                strLastName = arrNames[1];
            }else if(arrNames.length == 1){
                strFirstname = arrNames[0];
            }else if(arrNames.length > 2){
                strFirstname = strNames.substring(0,strNames.indexOf(' '));
                strLastName = strNames.substring(strNames.indexOf(' ')+1);
            }
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("first_name", new TypedString(strFirstname));
            data.addPart("last_name", new TypedString(strLastName));
            data.addPart("email", new TypedString(mEtEmail.getText().toString()));
            data.addPart("username", new TypedString(mEtUsername.getText().toString()));
            data.addPart("password", new TypedString(mEtPassword.getText().toString()));
            // The image part is only added when a photo was chosen or loaded.
            if(path != null)
            {
                File temp = new File(path);
                // Only the file counts toward the total, so progress reflects the image bytes
                // alone.
                totalSize += temp.length();
                CountingTypedFile file = new CountingTypedFile("image/jpg", temp, this);
                data.addPart("image", file); //Attach file
            }
            // The outcome is delivered to the callback, which hands success to onSucces and
            // failure to onFailure; the task's return value does not report it.
            RetrofitApiModel.executeRequestHeaders("https://www.app-service.example/api")
                    .register(data, new retrofit.Callback<RequestResponse>() {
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
            // Always true, even if the request later fails; onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {

                // A null check guards against no dialog having been created; other exceptions are
                // logged rather than crashing the task.
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress[0]);
                }
            } catch (Exception e) {
                DebugHelper.printException(e);
            }
        }

        public void transferred(long num) {
            // Converts bytes sent into a whole percentage of totalSize. For example, 512 of 2048
            // bytes gives 0.25 times 100, which publishes 25.
            publishProgress((int) ((num / (float) totalSize) * 100));
        }

    }
}
