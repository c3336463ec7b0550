/*
 * Static view animations: animateScale stretches a view horizontally to about 1.043 times over 100
 * ms, or back to 1 over 10 ms, and animateRotate spins a view about its centre once every 1500 ms
 * without end.
 */
package com.lordara.ota.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class ViewAnimUtils {
    private static Animation rotateAnimation;
    public static void animateScale(View view, boolean isScaleUp) {
        if(isScaleUp) {
            ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.0434783f).setDuration(100).start();
        } else {
            ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0434783f, 1f).setDuration(10).start();
        }
    }

    public static void animateRotate(View content, boolean isAnim) {
        // One RotateAnimation is built on first use and shared by all later calls, which reset it;
        // the view's animation is always cleared first, so passing false just stops it.
        if(rotateAnimation == null) {
        rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            rotateAnimation.reset();
        }
        content.clearAnimation();
        if(isAnim) {
            content.setAnimation(rotateAnimation);
            rotateAnimation.start();
        }
    }
}
