package com.evmenex.droidsender.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A button of the doodle bar. With the bar as its listener its touches go to the bar with the
 * button as the view, so a tap is the button's click and a drag moves the bar; without one it is
 * a plain clickable view.
 */
public class DoodleButton extends RelativeLayout {
	private DoodleMenu listener = null;

	public DoodleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setListener(DoodleMenu l) {
		listener = l;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null)
			return listener.onTouch(this, event);
		return super.onTouchEvent(event);
	}
}
