package com.prilarix.calrevio.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarix.calrevio.utility.DebugHelper;
import com.calrevio.giggle.R;

/**
 * Base screen whose header uses R.layout.abs_login, with a title text and a right button. The left
 * button defaults to closing the screen.
 */
public class CalreVioFragmentActivity extends ActionBarActivity {

    protected String TAG = getClass().getName();

    // Intrinsic fields go here
    protected Context mContext;

    private ActionBar bar;

    private ImageView mImgRight;
    private TextView mTvBack;

    private String title;

    protected void onCreate(Bundle savedInstanceState, Activity currentActivity) {
        super.onCreate(savedInstanceState);

        initGUIComponents();
    }

    protected void onCreate(Bundle savedInstanceState, Activity currentActivity,
                            String tittle) {
        super.onCreate(savedInstanceState);

        // Must be set before initGUIComponents, which reads title to fill the header.
        title = tittle;
        initGUIComponents();
    }

    private void initGUIComponents() {
        // Unlike CalreVioFragment, mContext here is the activity itself.
        mContext = CalreVioFragmentActivity.this;
        try {
            bar = getSupportActionBar();
            bar.setDisplayUseLogoEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(R.layout.abs_login);
            mImgRight = (ImageView) bar.getCustomView().findViewById(
                    R.id.btn_ok);
            mTvBack = (TextView) bar.getCustomView().findViewById(
                    R.id.ui_header_txt_title);

            // With the one-argument onCreate, title stays null and the header text keeps whatever
            // the layout has.
            if (title != null) {
                updateLeftItem(title);
            }

            mImgRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRightBtnPressed();

                }
            });

            mTvBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLeftBtnPressed();

                }
            });
        } catch (Exception e) {
            DebugHelper.printException(e);
        }

    }

    /**
     * Used as the default left action. Subclasses may override it to change how the screen closes.
     */
    protected void endScreen() {
        finish();
    }

    public ImageView getRightHeaderButton() {
        return mImgRight;
    }

    /**
     * Meant to be overridden by subclasses; closes the screen by default
     */
    public void onLeftBtnPressed() {
        endScreen();
    }

    /**
     * Meant to be overridden by subclasses
     */
    public void onRightBtnPressed() {
        // Override it
    }

    /**
     * This method is used to set the new listener
     *
     * @param newClickListener : the new click listener which replace the default
     *                         one
     */
    public void setNewClickListener(View.OnClickListener newClickListener) {
        // Replaces the default click handlers on both the title and the right button. Throws
        // NullPointerException if header setup failed.
        mTvBack.setOnClickListener(newClickListener);
        mImgRight.setOnClickListener(newClickListener);
    }

    /**
     * Need to call this method from subclass if need to update text visibility
     * and setText.
     *
     * @param strTxt : text value
     */
    public void updateLeftItem(String strTxt) {
        if (mTvBack != null) {
            mTvBack.setText("" + strTxt);
            mTvBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return Title text view
     */
    public TextView getmTvBack() {
        return mTvBack;
    }

    /**
     * Need to call this method from subclass if need to update image visibility
     * and set the image.
     *
     * @param resID : image resource
     */
    public void updateRightBtnImg(int resID) {
        if (mImgRight != null) {
            mImgRight.setImageResource(resID);
            mImgRight.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Call this method to hide/Show header from the subclass
     *
     * @param showHeader true to show otherwise false.
     */
    public void showHideHeader(boolean showHeader) {

        if (bar != null) {
            if (showHeader) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /**
     * Call this Method to Show/Hide Title Visibility from the subclass
     *
     * @param hide true to hide button otherwise pass false
     */
    public void hideLeft(boolean hide) {
        if (mTvBack != null) {
            mTvBack.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (mTvBack != null) {
            mTvBack.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Call this Method to Show/Hide the right button from the subclass
     *
     * @param hide true to hide button otherwise pass false
     */
    public void hideRight(boolean hide) {
        if (mImgRight != null) {
            mImgRight.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

}
