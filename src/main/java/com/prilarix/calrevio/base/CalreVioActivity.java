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
import com.prilarix.calrevio.utils.Utility;
import com.calrevio.giggle.R;

/**
 * Base screen with a custom action bar header: title text or image, and left and right image
 * buttons. Subclasses must call one of the onCreate overloads below for the header to be built.
 */
public class CalreVioActivity extends ActionBarActivity {

    protected String TAG = getClass().getName();

    /**
     * True while one of the screens is resumed (and follows their setVisible calls), so code
     * outside the screens (the push receiver) can tell whether one of them is in front.
     */
    private static boolean visible;

    // Intrinsic fields go here
    protected Context mContext;

    private ActionBar bar;

    private ImageView mImgRight;
    private ImageView mImgLeft;
    private ImageView mImgTitle;
    private TextView mTxtTittle;

    /**
     * currentActivity is not used.
     */
    protected void onCreate(Bundle savedInstanceState, Activity currentActivity) {
        super.onCreate(savedInstanceState);

        initGUIComponents();
    }

    protected void onCreate(Bundle savedInstanceState, Activity currentActivity,
                            String tittle) {
        super.onCreate(savedInstanceState);

        initGUIComponents();
        updateHeaderText(tittle);
    }

    private void initGUIComponents() {
        // The application context is used, so mContext is not suitable for things that need an
        // activity such as dialogs.
        mContext = getApplicationContext();
        // A missing action bar or header view is only logged. The header fields then stay null and
        // the update methods silently do nothing.
        try {
            bar = getSupportActionBar();
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.abs_custom_header);
            mTxtTittle = (TextView) bar.getCustomView().findViewById(
                    R.id.ui_header_txt_title);
            mImgRight = (ImageView) bar.getCustomView().findViewById(
                    R.id.ui_header_btn_right);
            mImgLeft = (ImageView) bar.getCustomView().findViewById(
                    R.id.ui_header_btn_left);
            mImgTitle = (ImageView) bar.getCustomView().findViewById(
                    R.id.ui_header_img_title);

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

            Utility.getInstance().setHVFont(mContext, mTxtTittle);
        } catch (Exception e) {
            DebugHelper.printException(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    public static boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        CalreVioActivity.visible = visible;
    }

    /**
     * Closes the screen. Subclasses may override it to change how the screen closes.
     */
    protected void endScreen() {
        finish();
    }

    /**
     * Meant to be overridden by subclasses
     */
    public void onLeftBtnPressed() {
        // Override it
    }

    /**
     * Meant to be overridden by subclasses
     */
    public void onRightBtnPressed() {
        // Override it
    }

    /**
     * Need to call this method from subclass if need to update image visibility
     * and set the image.
     *
     * @param resID : image resource
     */
    public void updateLeftBtnImg(int resID) {
        if (mImgLeft != null) {
            mImgLeft.setImageResource(resID);
            mImgLeft.setVisibility(View.VISIBLE);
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
     * Need to call this method from subclass if need to update tittle visibility
     * and setText.
     *
     * @param strTxt : text value
     */
    public void updateHeaderText(String strTxt) {
        if (mTxtTittle != null) {
            // The "" + prefix turns a null argument into the text "null".
            mTxtTittle.setText("" + strTxt);
            mTxtTittle.setVisibility(View.VISIBLE);
        }
        if (mImgTitle != null) {
            mImgTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Need to call this method from subclass if need to update Image and set the
     * image.
     *
     * @param resID : image Resource
     */
    public void updateHeaderImage(int resID) {
        if (mTxtTittle != null) {
            mTxtTittle.setVisibility(View.GONE);
        }
        if (mImgTitle != null) {
            mImgTitle.setImageResource(resID);
            mImgTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this method to update the header as the default launcher image
     */
    public void updateHeaderAsDefultImage() {
        // Uses the launcher drawable from the materialdesign library's R, not the app's own.
        updateHeaderImage(com.gc.materialdesign.R.drawable.ic_launcher);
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
     * Call this Method to Show/Hide the left button from the subclass
     *
     * @param hide true to hide button otherwise pass false
     */
    public void hideLeft(boolean hide) {
        if (mImgLeft != null) {
            mImgLeft.setVisibility(hide ? View.GONE : View.VISIBLE);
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
