package com.prilarix.calrevio.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a response page in the chat pager. MyPagerAdapter shrinks and grows it as the page
 * leaves or becomes the current one.
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scales the view by the same factor horizontally and vertically, about its centre.
	 */
	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
