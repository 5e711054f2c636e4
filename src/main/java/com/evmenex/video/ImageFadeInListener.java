/*
 * Animation listener for the incoming image: when the fade-in starts it puts currentBitmap into
 * fadingInView and calls scale(1), so the new image shows from the first frame. Repeat and end do
 * nothing.
 */
package com.evmenex.video;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ImageFadeInListener implements AnimationListener{
	final HDImageView view;
	
	ImageFadeInListener(HDImageView view) {
		this.view = view;
	}
	
    public void onAnimationStart(Animation animation) {
    	if(this.view.mediaplayer==null||this.view.mediaplayer.hDImageView==null) return;
    	if(this.view.fadingInView!=null && this.view.currentBitmap!=null) {
    		this.view.fadingInView.setImageBitmap(this.view.currentBitmap);
    		this.view.scale(1);
    	}
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {    	
    }
}
