package com.prilarix.calrevio.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations that slide a view open or shut, moving the views below it along.
 */
public class AnimationUtility {

    private static final long DURATION = 300;

    /**
     * Makes the view visible and grows its height from nothing to targetHeight pixels, which it keeps
     * afterwards.
     */
    public static void expand(final View v, final int targetHeight) {
        // Starts at 1 rather than 0: older Android versions cancel the animation of a view with no
        // height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? targetHeight
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        v.startAnimation(animation);
    }

    /**
     * Shrinks the view's height from its current measured height to 0, then makes it GONE.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        v.startAnimation(animation);
    }
}
