package com.evmenex.droidsender.delegate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * View fields stay null until the builder assigns them from the inflated layout.
 */
public class CustomDialog extends Dialog
{
	private Context context = null;
	private String message = null;

	public Button positiveButtonView = null;
	public Button negativeButtonView = null;
	public TextView titleView = null;
	public TextView msgView = null;
	public ScrollView msgViewP = null;
	public int maxWidth = 1000;
	public int maxHeight = 800;
		
	public CustomDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}

	public Button getButton(int which)
	{
		if(which==DialogInterface.BUTTON_POSITIVE) return positiveButtonView;
		if(which==DialogInterface.BUTTON_NEGATIVE) return negativeButtonView;
		return null;
	}
	
	public void setTitle2(String title)
	{
		if(titleView!=null&&title!=null)
		{
			titleView.setText(title);
		}
	}
	
	/**
	 * Markup is parsed only when the text contains "<br>"; any other message is shown literally. A
	 * null message keeps the previous text but still recomputes the size.
	 */
	public void setMessage2(String message)
	{
		if(message!=null)
		{
			Spanned span = null;
			if(message.contains("<br>"))
			{
		        span = Html.fromHtml(message);
			}
	        if(span!=null)
	        {
			    msgView.setText(span);	    	
	        }
	        else
	        {	        
			    msgView.setText(message);
	        }
			this.message = message;
		}
		resetDimension2();
	}
	
	public void resetDimension2()
	{
		if(this.context==null) return;
		try
		{
			WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// For example, a 1920x1080 display gives 1280x720, while 1280x720 is not above either
			// threshold and gives 960x540. Messages over 200 characters widen this to 7/8 of each
			// side.
			maxWidth = width>1280?width*2/3:width*3/4;
			maxHeight = height>720?height*2/3:height*3/4;
			
			if(message!=null&&message.length()>200)
			{
				maxWidth = width*7/8;
				maxHeight = height*7/8;
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void show()
	{
		super.show();
		// Focus goes to the negative button first, so a default key press selects it, and to the
		// positive button only when the negative one is hidden.
		if(this.negativeButtonView!=null&&this.negativeButtonView.getVisibility()==View.VISIBLE)
			this.negativeButtonView.requestFocus();
		else if(this.positiveButtonView!=null&&this.positiveButtonView.getVisibility()==View.VISIBLE)
			this.positiveButtonView.requestFocus();
	}
	
}
