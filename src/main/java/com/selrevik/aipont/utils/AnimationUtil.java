/*
 * Static helpers that run view animations through Android's legacy Animation API: an endless spin,
 * 200 ms grow/shrink and fade pairs, and a clear. Every helper returns at once on a null view. The
 * scale and fade helpers keep their end state through fillAfter, and each "clear" variant animates
 * from the given value back, so it should get the same value the matching "start" call used.
 */
package com.selrevik.aipont.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    public static void startRotationAnimation(View view) {
        if (view == null) return;
        // Pivots at 0.5 of the view's own width and height so it spins about its centre; one full
        // turn per 500 ms, and a repeat count of -1 (INFINITE) keeps it spinning until
        // clearAnimation is called.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        if (view.getAnimation() != null) {
            view.setAnimation(rotateAnimation);
        }
        view.startAnimation(rotateAnimation);
    }

    public static void startScaleAnimation(View view, float scaleEnd) {
        if (view == null) return;
        AnimationSet animationSet = new AnimationSet(true);
        // Grows or shrinks about the centre from normal size to scaleEnd, e.g. 1.2 enlarges by
        // 20%; fillAfter holds that size after 200 ms, though only the drawing changes, not the
        // view's layout bounds.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,scaleEnd, 1,scaleEnd, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    public static void clearScaleAnimation(View view, float scaledEnd) {
        if (view == null) return;
        AnimationSet animationSet = new AnimationSet(true);
        // Runs from scaledEnd back to normal size; a value different from the one given to
        // startScaleAnimation makes the view jump before shrinking.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaledEnd,1, scaledEnd,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    public static void startAlphaAnimation(View view, float alphaEnd) {
        if (view == null) return;
        AnimationSet animationSet = new AnimationSet(true);
        // Always starts fully transparent, whatever alpha the view currently shows, then fades up
        // to alphaEnd (0 to 1).
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, alphaEnd);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    public static void clearAlphaAnimation(View view, float alphaEnd) {
        if (view == null) return;
        AnimationSet animationSet = new AnimationSet(true);
        // Fades from alphaEnd to fully transparent, and fillAfter leaves the view invisible until
        // clearAnimation runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaEnd, 0);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    public static void clearAnimation(View view) {
        if (view == null) return;
        // Also stops the endless rotation and drops any held fillAfter state, so the view draws at
        // its plain scale and alpha again.
        view.clearAnimation();
    }
}
