package com.artifex.mupdf;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

import com.artifex.R;

public class SafeAnimatorInflater {
    private View mView;

    /**
     * Plays the info animation on the target view, showing it while the animation
     * runs and hiding it when the animation ends. The resource id is not used.
     */
    public SafeAnimatorInflater(Activity activity, int resId,View targetView){
			AnimatorSet mAnimatorSet = (AnimatorSet) AnimatorInflater
	                .loadAnimator(activity, R.animator.info);
			mView = targetView;
			mAnimatorSet.setTarget(targetView);
			mAnimatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					mView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					mView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			mAnimatorSet.start();

    }

}
