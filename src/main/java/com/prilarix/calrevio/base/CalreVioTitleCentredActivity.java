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
 * Base screen with a centred title between left and right image buttons. Home and up are turned
 * off so the custom layout fills the bar.
 */
public class CalreVioTitleCentredActivity extends ActionBarActivity {

    protected String TAG = getClass().getName();

    // Intrinsic fields go here
    protected Context mContext;

    private ActionBar bar;

    private ImageView mImgLeft, mImgRight;
    private TextView mTvBack;

    private String title;

    protected void onCreate(Bundle savedInstanceState, Activity currentActivity) {
        super.onCreate(savedInstanceState);

        initGUIComponents();
    }

    protected void onCreate(Bundle savedInstanceState, Activity currentActivity,
                            String tittle) {
        super.onCreate(savedInstanceState);

        // Must be set before initGUIComponents, which writes title into the header.
        title = tittle;
        initGUIComponents();
    }

    private void initGUIComponents() {
        mContext = CalreVioTitleCentredActivity.this;
        try {
            bar = getSupportActionBar();
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.abs_title_centered_topbar);
            mImgRight = (ImageView) bar.getCustomView().findViewById(
                    R.id.btn_add_car);
            mTvBack = (TextView) bar.getCustomView().findViewById(R.id.tv_title);
            mImgLeft = (ImageView) bar.getCustomView().findViewById(
                    R.id.btn_settings);

            mImgRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRightBtnPressed();

                }
            });

            mImgLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLeftBtnPressed();

                }
            });

            // Called even with the one-argument onCreate, so the title text is then set from a
            // null title.
            mTvBack.setText(title);
        } catch (Exception e) {
            DebugHelper.printException(e);
        }

    }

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
        // Replaces the title and right button handlers; the left button keeps calling
        // onLeftBtnPressed. Throws NullPointerException if header setup failed.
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
        // Despite its name, this toggles the title text, not the left image button.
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
