package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A TextSwitcher that makes its own child views and cycles through a list of strings on a timer.
 */
public class TextSwitcherView extends TextSwitcher 
			   implements ViewSwitcher.ViewFactory {
	private Context context;
	private ArrayList<String> texts=new ArrayList<String>();
	private int index=0;
	TimerTask rotateTask = new TextSwitcherTimerTask(this);
	Handler handler = new TextSwitcherHandler(this);
	private TextSwitchListener callback = null;
	@SuppressWarnings("unused")
	private void setCallback(TextSwitchListener callback) {
	   this.callback=callback;
	}
    private final int factoryMode=1;
	
	private TextSwitcherView(Context context) {
		super(context);
		this.context=context;
		// factoryMode is always 1, so the factory is always set here, before any setText call
		// needs the child views.
		if(factoryMode==1) this.setFactory(this);
	}
	
	public TextSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		if(factoryMode==1) this.setFactory(this);
	}
	
	private void ensureFactory() {
		if(this.factoryMode==1)
		  this.setFactory(this);
	}

	/**
	 * The list is kept by reference, not copied. The first switch runs after 1 ms, then every
	 * peroid ms. rotateTask is a single TimerTask, so this can be scheduled only once per
	 * instance.
	 */
	private void startRotation(ArrayList<String> texts
			                  ,int peroid
			                  ,int in
			                  ,int out) {
		this.setInAnimation(this.getContext(), in);
		this.setOutAnimation(this.getContext(), out);
		this.texts=texts;
		Timer timer = new Timer();
		timer.schedule(rotateTask, 1, peroid);
	}

    public final void showNextText(){
    	if(texts!=null && texts.size()>0) {
    	  // Shows the current entry, then wraps to 0 past the last one. With 3 texts it shows 0,
    	  // 1, 2, 0. A null or empty list leaves the text unchanged.
    	  this.setText(texts.get(index++));
		  if(index>texts.size()-1) index=0;
    	}
    }
	
	public View makeView() {
	    TextView t = new TextView(this.getContext());   
	    int theSize=30;
	   	try {
	        // Falls back to 30 px when the id is 0 or the lookup throws.
	        if(Global.RES_dimen_tsize_tsv!=0)
	           theSize=context.getResources().getDimensionPixelSize(
	    		   Global.RES_dimen_tsize_tsv);
	    } catch (Exception e) {
	    }
	    t.setTextSize(TypedValue.COMPLEX_UNIT_PX,theSize);
	    t.setTextColor(Color.LTGRAY); 
	    t.setGravity(Gravity.CENTER);
	    t.setSingleLine(false);
	    return t;
	}
}
