/*
 * Fills an edit form from the cached user, lets the user replace the photo, and uploads the
 * changes as one multipart request. A new photo goes through selectPhoto, the image picker,
 * onImageReqeustCompleted, CropperActivity under request code 100, onActivityResult and then
 * showProfileImage, which leaves the file to send in path. Saving runs verifyData, then
 * SendFileTask and updateInfo; onSucces then calls getUserInfo, and onSuccesUser caches the fresh
 * user and closes. mProgressDialog is shared by these steps: each step opens a new dialog and each
 * callback dismisses the current one, so the upload bar and the info spinner never overlap.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.network.CountingTypedFile;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.prilarix.calrevio.utils.ImagePickerActivity;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/*
 * Edits the signed-in user's profile: the name, username and email that sign-up collects, and the
 * photo, picked and cropped as on the sign-up screen. The form starts from the cached user. Saving
 * uploads the fields (and a new photo, if one was picked), then reloads the user from
 * /users/info/ into the cache and closes with RESULT_OK, so the caller can reload the photo.
 */
public class EditProfileActivity extends CalreVioActivity implements
        View.OnClickListener, ImagePickerActivity.ImagePickerListiner {
    private EditText mEtUsername;
    private EditText mEtEmail;
    private EditText mEtName;
    private ImageView mIvUser;
    /**
     * The new photo's file; stays null while the photo is unchanged, and then no image is sent.
     */
    private String path = null;
    private Button mBtnSave;

    private ProgressDialog mProgressDialog;

    /**
     * Marks that a camera or gallery request is pending, so onActivityResult hands the next result
     * that isn't a finished crop to the picker and then clears the flag.
     */
    private boolean mIsChooseFromGallery = false;

    /**
     * Turns camera and gallery results into a file path and Uri, which it reports back through
     * onImageReqeustCompleted.
     */
    private ImagePickerActivity imagePickerDialog;

    private String ACTIVITY_TITLE = "Edit Profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_edit_profile);
        initComponents();
        // Must follow initComponents, because it registers listeners on the views found there.
        setClickListner(this);
        // Reads the user cached under the USER key; onSuccesUser later replaces that same entry.
        showUser((User) ACache.get(mContext).getAsObject(AppParams.USER.getKey()));
    }

    /*
     * Initializing all components of activity
     */
    public void initComponents() {
        mContext = this;
        mIvUser = (ImageView) findViewById(R.id.iv_photo);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtUsername = (EditText) findViewById(R.id.et_user_name);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtName = (EditText) findViewById(R.id.et_name);
    }

    /*
     * Register click listeners on components and create the image picker
     */
    public void setClickListner(View.OnClickListener onclick) {
        mBtnSave.setOnClickListener(onclick);
        mIvUser.setOnClickListener(onclick);
        imagePickerDialog = new ImagePickerActivity(this, null, this);
    }

    /**
     * Fills the form from the user. The name is "first last", or only the first name when the last
     * name is missing (the text "null" counts as missing).
     */
    private void showUser(User user) {
        String name = user.getFirst_name();
        // Example: first "Ana" and last "Lopez" give "Ana Lopez"; a last name that is null or
        // "null" gives just "Ana".
        if (user.getLast_name() != null && !user.getLast_name().equalsIgnoreCase("null")) {
            name = name + " " + user.getLast_name();
        }
        mEtName.setText(name);
        mEtUsername.setText(user.getUsername());
        mEtEmail.setText(user.getEmail());
        UtilityImageLoader.showRoundedImageWithNoBackground(mIvUser, user.getImage_path());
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

                // Both choices raise mIsChooseFromGallery, the camera included, because the flag
                // only marks that a picker result is expected.
                switch (item) {
                    case 0:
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
        AppUtil.hideKeyBoard(mContext, mEtEmail);
        AppUtil.hideKeyBoard(mContext, mEtName);

        // Name, then username, are checked, stopping at the first empty one; the email is checked
        // only after both pass.
        boolean isError = setErrorMsg(mEtName, "Enter name");
        if (!isError) {
            isError = setErrorMsg(mEtUsername, "Enter username");
        }
        if (isError) {
            return;
        }
        if (AppUtil.isEmailValid(mEtEmail.getText().toString())) {
            // A horizontal bar out of 100, because SendFileTask reports whole percentages of the
            // photo upload.
            showProgressDialog("Updating profile...", 100, false);
            // The task only builds the request; the call runs asynchronously and reports through
            // onSucces or onFailure.
            new SendFileTask().execute();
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
        // Determinate with the given max, so the setProgress values from the upload show as a
        // filled fraction of the bar.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        if (isSpinner) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        // Not cancelable; only the callbacks dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * requesting for user information
     */
    public void getUserInfo() {
        // Opens a fresh spinner after onSucces has dismissed the upload bar.
        showProgressDialog("Getting user info...", 100, true);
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
     * user information response handller: caches the updated user and closes with RESULT_OK
     */
    public void onSuccesUser(RequestResponse object) throws JSONException {
        mProgressDialog.dismiss();
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            // When data is not a JSON object, the screen neither closes nor shows a message.
            if (object.getData().isJsonObject()) {
                // Gson's element is turned into text and parsed again with org.json for the User
                // constructor.
                JSONObject jsonObj = new JSONObject(object.getData().toString());
                User user = new User(jsonObj);
                ACache.get(mContext).put(AppParams.USER.getKey(), user);
                // RESULT_OK tells the caller that the cached user has changed.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    object.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * @param object update request response; a message about the email goes on the email field,
     *               any other on the username field.
     */
    public void onSucces(RequestResponse object) {
        mProgressDialog.dismiss();
        if (object.getStatus().equalsIgnoreCase(AppParams.SUCCESS.getKey())) {
            // The user is not read from this answer; it is fetched again with a second call and
            // cached there.
            getUserInfo();
        } else {
            // Case-sensitive: a message that contains "email" only in lower case goes to the
            // username field.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the one onImageReqeustCompleted uses for CropperActivity, whose result
        // carries the crop Uri. A cancelled or failed crop does not match, and since the flag was
        // cleared when the picker result came in, that result is dropped and path keeps the file
        // as picked.
        if (resultCode == RESULT_OK && requestCode == 100) {
            showProfileImage(Crop.getOutput(data));
        } else if (mIsChooseFromGallery) {
            imagePickerDialog.onActivityResult(requestCode, resultCode, data);
            mIsChooseFromGallery = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                selectPhoto();
                break;
            case R.id.btn_save:
                verifyData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onImageReqeustCompleted(String filePath, Uri fileUri) {
        if (filePath != null) {
            // path takes the picked file first, so a save before the crop returns sends that file;
            // a completed crop replaces it in showProfileImage. Without a Uri no crop starts, and
            // the picked file is kept as it is.
            path = filePath;
            if (fileUri != null) {
                Intent intent = new Intent(mContext, CropperActivity.class);
                intent.putExtra(AppParams.CROPPER_IMAGE.getKey(), fileUri);
                startActivityForResult(intent, 100);
            }
        }
    }

    private void showProfileImage(Uri fileUri) {
        // CropperActivity writes the crop to a file Uri, so getPath yields the local file that
        // SendFileTask uploads.
        path = fileUri.getPath();
        Bitmap bitmap = UtilityImage.getOriginalPhoto(path);
        mIvUser.setImageBitmap(bitmap);
    }

    public class SendFileTask extends AsyncTask<Void, Integer, Boolean> implements CountingTypedFile.ProgressListener {

        /**
         * Counts only the bytes of the image part; the text parts are left out, so the percentages
         * track the photo alone.
         */
        public long totalSize;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Making a request body with a file and a text field.
            totalSize = 0;
            String strNames = mEtName.getText().toString();
            // Example: "Ana Maria Lopez" splits into three parts, so first is "Ana" and last is
            // "Maria Lopez". "Ana  Lopez" with two spaces also gives three parts, and last becomes
            // " Lopez" with a leading space. "Ana" alone leaves last empty. A name made only of
            // spaces splits into nothing, so both are sent empty.
            String[] arrNames = strNames.split(" ");
            String strFirstname = "";
            String strLastName = "";
            if (arrNames.length == 2) {
                strFirstname = arrNames[0];
                strLastName = arrNames[1];
            } else if (arrNames.length == 1) {
                strFirstname = arrNames[0];
            } else if (arrNames.length > 2) {
                strFirstname = strNames.substring(0, strNames.indexOf(' '));
                strLastName = strNames.substring(strNames.indexOf(' ') + 1);
            }
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("first_name", new TypedString(strFirstname));
            data.addPart("last_name", new TypedString(strLastName));
            data.addPart("email", new TypedString(mEtEmail.getText().toString()));
            data.addPart("username", new TypedString(mEtUsername.getText().toString()));
            // With no new photo no image part is added and totalSize stays 0; this task then
            // creates no counting file, so nothing reports progress against the zero total.
            if (path != null) {
                File temp = new File(path);
                totalSize += temp.length();
                CountingTypedFile file = new CountingTypedFile("image/jpg", temp, this);
                data.addPart("image", file); //Attach file
            }
            // The request is enqueued with a callback, so doInBackground returns true at once;
            // that value is not the outcome of the upload.
            RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api")
                    .updateInfo(data, new retrofit.Callback<RequestResponse>() {
                        @Override
                        public void success(RequestResponse object, Response response) {
                            onSucces(object);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onFailure(error);
                        }
                    });
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread, where the dialog may be updated.
            mProgressDialog.setProgress(progress[0]);
        }

        public void transferred(long num) {
            // Example: 250,000 of 1,000,000 bytes sent gives 0.25 × 100 = 25 on the 100-step bar.
            // Float division keeps the fraction; long division would give 0 until the whole file
            // was sent.
            publishProgress((int) ((num / (float) totalSize) * 100));
        }

    }
}
