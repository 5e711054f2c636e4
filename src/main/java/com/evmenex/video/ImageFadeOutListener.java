/*
 * Animation listener for the outgoing image: only when the fade-out ends does it make
 * fadingOutView INVISIBLE, which keeps its layout space. It returns early once the mediaplayer or
 * its hDImageView is gone.
 */
package com.evmenex.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ImageFadeOutListener implements AnimationListener{
	final HDImageView view;
	
	ImageFadeOutListener(HDImageView view) {
		this.view = view;
	}
	
    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    	if(this.view.mediaplayer==null||this.view.mediaplayer.hDImageView==null) return;
    	if(this.view.fadingOutView!=null) {
    		this.view.fadingOutView.setVisibility(View.INVISIBLE);
    	}
    }	
}
