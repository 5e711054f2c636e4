package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one of two drawables for an on or off state, starting with the off drawable.
 */
public class SwitchButton extends ImageView {
	private boolean on=false;
	private Drawable offDrawable;
	private Drawable onDrawable;
	
	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If a lookup throws, the error is dropped and any drawable not yet loaded stays null.
		try {
			 offDrawable=this.getResources().getDrawable(
					 		Global.RES_drawable_switch_off);
			 onDrawable=this.getResources().getDrawable(
			 		Global.RES_drawable_switch_on);
			 
			 this.setImageDrawable(offDrawable);
		}
		catch(Exception e) {
	    }
	}

	/**
	 * Keeps the flag and the drawable in step; updateImage changes only the drawable.
	 */
	private void setChecked(boolean on) {
		this.on=on;
		if(on) this.setImageDrawable(onDrawable);
		else this.setImageDrawable(offDrawable);
	}
	
	private boolean isChecked() {
		return on;
	}
	
	private void updateImage(boolean on) {
		if(on)
		      this.setImageDrawable(onDrawable);
	    else
		      this.setImageDrawable(offDrawable);
	}
	
	@Override
	protected void onFinishInflate() {
		// Sets the off drawable again after inflation, replacing any image given in XML.
		this.setImageDrawable(offDrawable);
	    super.onFinishInflate();
	}
	
	private SwitchButton(Context context) {
	    super(context);
	}
}
