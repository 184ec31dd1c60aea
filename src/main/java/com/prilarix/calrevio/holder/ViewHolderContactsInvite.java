package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.AddressContact;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * View holder for contacts that can be invited
 */
public class ViewHolderContactsInvite extends BaseViewHolder {


    private TextView mTvName;
    private TextView mTvEmail;
    private TextView mTvInvite;
    public ImageView mIvImage;
    private View row;
    private AddressContact data;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private int position;

    /**
     * Class holder
     *
     * @param mContext
     * @param row
     * @param aQuery
     */
    public ViewHolderContactsInvite(Context mContext, View row, AQuery aQuery) {
        // The AQuery argument is not kept; the context is stored for reading preferences, loading
        // contact photos and showing messages.
        super(null, row);
        this.mContext = mContext;
    }

    /**
     * Initilizing all the child components
     */
    protected void initComponents(View row) {
        super.initComponents(row);
        this.row = row;
        mTvName = (TextView) this.row.findViewById(R.id.row_name);
        mTvInvite = (TextView) this.row.findViewById(R.id.row_invite);
        mTvEmail = (TextView) this.row.findViewById(R.id.row_email);
        mIvImage = (ImageView) this.row.findViewById(R.id.row_image);

        mTvInvite.setOnClickListener(this);
    }

    /**
     * Binding data to views
     * @param data
     * @param position
     */
    public void updateView(AddressContact data, final int position) {

        this.data = data;
        this.position = position;

        mTvName.setText(this.data.getName());
        mTvEmail.setText(this.data.getEmail());


        setInviteButton();

        // The URI is never null, so this always runs; when the contact has no photo the bitmap is
        // null.
        if (getContactPhotoUri(data.getId()) != null)
            mIvImage.setImageBitmap(getContactBitmapFromURI(mContext, getContactPhotoUri(data.getId())));

    }

    /**
     * Setting invite button status
     */
    public void setInviteButton() {

        if (AppPreference.getValue(mContext, "X-API-AUTHID").equalsIgnoreCase(data.getUser().getId())) {
            mTvInvite.setText("Self");
            mTvInvite.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
            mTvInvite.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            mTvInvite.setEnabled(false);
        } else if (data.isInvited()) {
            mTvInvite.setText("Invited");
            mTvInvite.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_secondary_sml));
            mTvInvite.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            // Once invited the button is disabled; the other branch enables it again, because the
            // row view is reused for other contacts.
            mTvInvite.setEnabled(false);
        } else {
            mTvInvite.setText("Invite");
            mTvInvite.setBackground(CalreVioApplication.getAppResources().getDrawable(R.drawable.btn_primary_sml));
            mTvInvite.setTextColor(CalreVioApplication.getAppResources().getColor(R.color.white));
            mTvInvite.setEnabled(true);
        }
    }

    /**
     * Getting the image of the the contact from contact photo uri
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
        InputStream input = null;
        try {
            // On FileNotFoundException input stays null and decodeStream(null) returns null. The
            // stream is closed once decoded.
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        IOUtils.closeQuietly(input);
        return bitmap;
    }

    /**
     * getting contact uri
     * @param contactId
     * @return
     */
    public Uri getContactPhotoUri(long contactId) {


        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Showing the progress dailog
     * @param msg
     * @param max
     */
    public void showProgressDialog(String msg, int max) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(max);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Invite user
     */
    public void inviteFriend() {

        // The row is marked invited before the request; a failed invite marks it not invited again,
        // so it can be retried.
        setInvited(true);
        RetrofitApiModel.executeRequestHeaders("https://www.chucklepost.example/api").invite(data.getEmail(), new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {


                onSuccess(requestResponse);
            }

            @Override
            public void failure(RetrofitError error) {

                onFailure(error);
            }
        });
    }

    /**
     * When request success
     *
     * @param requestResponse
     */
    public void onSuccess(RequestResponse requestResponse) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // Only a non-success status undoes the invited state and shows the server message.
        if (!requestResponse.getStatus().equalsIgnoreCase("success")) {
            setInvited(false);
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Request failed
     *
     * @param retrofitError
     */
    public void onFailure(RetrofitError retrofitError) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        setInvited(false);
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    /**
     * Marks the contact as invited, or not invited, and broadcasts the change
     */
    public void setInvited(boolean invited){
        // Listeners of UPDATE_CONTACT_INVITE use the position to mark the matching contact, and
        // the rebind then disables or enables the button.
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppParams.INVITED.getKey(), invited);
        bundle.putInt(AppParams.POSITION.getKey(), position);
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_CONTACT_INVITE, ChangeEvents.UPDATE_CONTACT_INVITE, bundle);
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {

            case R.id.row_invite:
                inviteFriend();
                break;
        }
    }
}
