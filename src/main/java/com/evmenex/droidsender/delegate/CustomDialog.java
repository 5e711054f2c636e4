/*
 * A Dialog whose layout and child view ids come from the caller, assembled by
 * Builder.CreateAndShow. CreateAndShow inflates the layout, stores the title, message and button
 * views on the dialog, fills in default listener objects where none were given, and sets the
 * window width from maxWidth. setMessage2 renders the message as HTML when it contains "<br>" and
 * then calls resetDimension2, which recomputes maxWidth and maxHeight from the display size.
 * show() then gives focus to the negative button, or to the positive one.
 */
package com.evmenex.droidsender.delegate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomDialog extends Dialog
{
	private Context context = null;
	private String message = null;

	/**
	 * These are assigned by Builder.CreateAndShow and stay null on a dialog built directly.
	 * setMessage2 with a non-null message needs msgView set.
	 */
	public Button positiveButtonView = null;
	public Button negativeButtonView = null;
	public TextView titleView = null;
	public TextView msgView = null;
	public ScrollView msgViewP = null;
	/**
	 * Defaults, kept until resetDimension2 succeeds; CreateAndShow uses maxWidth as the window
	 * width.
	 */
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

	/**
	 * Any other value, such as BUTTON_NEUTRAL, returns null.
	 */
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
	
	public void setMessage2(String message)
	{
		if(message!=null)
		{
			Spanned span = null;
			// Only text containing the literal "<br>" is parsed as HTML; other markup without it
			// is shown as plain characters, tags included.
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
			// A null message leaves the stored one unchanged, but the dimensions are still
			// recomputed using the earlier message.
			this.message = message;
		}
		resetDimension2();
	}
	
	public void resetDimension2()
	{
		if(this.context==null) return;
		// Any failure here keeps the previous maxWidth and maxHeight.
		try
		{
			WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// For example, a width of 1920 gives 1280 and 1080 gives 810; a height of 1080 gives
			// 720, and exactly 720 gives 540 because the test is strict. Multiplying before
			// dividing keeps the integer result.
			maxWidth = width>1280?width*2/3:width*3/4;
			maxHeight = height>720?height*2/3:height*3/4;
			
			// A message over 200 characters widens the dialog to 7/8 of the screen, e.g. 1920
			// gives 1680.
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
		// Focus is requested only after super.show(); it goes to the negative button if that is
		// visible, otherwise to the positive one.
		super.show();
		if(this.negativeButtonView!=null&&this.negativeButtonView.getVisibility()==View.VISIBLE)
			this.negativeButtonView.requestFocus();
		else if(this.positiveButtonView!=null&&this.positiveButtonView.getVisibility()==View.VISIBLE)
			this.positiveButtonView.requestFocus();
	}
	
	/**
	 * Collects text, listeners and view ids; nothing is inflated until CreateAndShow, which
	 * resolves each id against layoutResId.
	 */
	public static class Builder
	{

		private Context context;
		private int theme; 
		private int animationStyle;
		private float alpha = 1.0f;
		private int layoutResId;
		private String title = null;
		private String message = null;
		private String positiveText = null;
		private String negativeText = null;
		private View customView = null;
		private int containerId;
		private int titleId;
		private int messageId;
		private int scrollId;
		private int positiveButtonId;
		private int negativeButtonId;
		private int divider1Id;
		private int divider2Id;
		DialogInterface.OnClickListener positiveListener = null;
		DialogInterface.OnClickListener negativeListener = null;
		private DialogInterface.OnKeyListener keyListener = null;
		private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

		/**
		 * titleId and both button ids are dereferenced on every CreateAndShow. The dividers are
		 * used only when exactly one button is shown, and the container only when a custom view
		 * replaces the message.
		 */
		public Builder(Context context, int theme, int animationStyle, float alpha, int layoutResId, int containerId, int titleId, int messageId, int scrollId, int positiveButtonId, int negativeButtonId, int divider1Id, int divider2Id)
		{
			this.context = context;
			this.theme = theme;
			this.animationStyle = animationStyle;
			this.alpha = alpha;
			this.layoutResId = layoutResId;
			this.containerId = containerId;
			this.titleId = titleId;
			this.messageId = messageId;
			this.scrollId = scrollId;
			this.positiveButtonId = positiveButtonId;
			this.negativeButtonId = negativeButtonId;
			this.divider1Id = divider1Id;
			this.divider2Id = divider2Id;
		}
	
		public Builder setMessage(String message)  
		{  
			this.message = message;  
			return this;  
		}  
	  
		public Builder setMessage(int resId)  
		{  
			// getText returns a CharSequence that is cast to String, so each resource overload
			// needs a plain, unstyled string.
			this.message = ((String)this.context.getText(resId));  
			return this;  
		}  

		public Builder setTitle(int resId)  
		{   
			this.title = ((String)this.context.getText(resId));   
			return this;  
		}
	
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}
  
		public Builder setView(View view)  
		{  
			this.customView = view;  
			return this;  
		}  
  
		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener)  
		{  
			this.positiveText = ((String)this.context.getText(resId));
			this.positiveListener = listener;
			return this;  
		}  
  
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)  
		{  
			this.positiveText = text;
			this.positiveListener = listener;  
			return this;  
		}  

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener)  
		{  
			this.negativeText = ((String)this.context.getText(resId));
			this.negativeListener = listener;  
			return this;  
		}  

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)  
		{  
			this.negativeText = text;
			this.negativeListener = listener;  
			return this;  
		}  

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener)
		{
			this.keyListener = listener;  
			return this;  
		}
	
		public Builder setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener)
		{
			this.layoutListener = listener;  
			return this;  
		}

		public CustomDialog CreateAndShow(boolean show)
		{
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
			CustomDialog dialog = new CustomDialog(this.context,this.theme);
			View view = inflater.inflate(this.layoutResId,null);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			dialog.addContentView(view, new LinearLayout.LayoutParams(-1,-2));
	    
			LinearLayout containerSpace = (LinearLayout)view.findViewById(this.containerId);
			View divider1 = view.findViewById(this.divider1Id);
			View divider2 = view.findViewById(this.divider2Id);
			dialog.titleView = (TextView)view.findViewById(this.titleId);
			dialog.msgView = (TextView)view.findViewById(this.messageId);
			dialog.positiveButtonView = (Button)view.findViewById(this.positiveButtonId);
			dialog.negativeButtonView = (Button)view.findViewById(this.negativeButtonId);
			// A missing scroll id, or one that is not a ScrollView, is ignored along with its
			// layout listener.
			try
			{
			    dialog.msgViewP = (ScrollView)view.findViewById(this.scrollId);
				dialog.msgViewP.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(this,dialog));
			}
			catch(Exception e)
			{
			}

			// The default listeners are written into the builder's own fields; after these three
			// checks, both click listeners and the key listener are non-null.
			if (this.positiveListener == null)
			{
				this.positiveListener = new DialogClickListener(this,dialog);
			}

			if (this.negativeListener == null)
			{
				this.negativeListener = new CancelDismissListener(this,dialog);
			}

			if (this.keyListener == null)
			{
				this.keyListener = new BackKeyDismissListener(this,dialog);
			}

			if(this.title!=null)
			{
				dialog.titleView.setText(this.title);
			}
			else
			{
				dialog.titleView.setVisibility(View.GONE);
			}
			// Besides setting the text, this call computes dialog.maxWidth, which is read below
			// when the window is sized.
			dialog.setMessage2(this.message);
			// A custom view is used only when no message was set; it replaces every child of the
			// container.
			if(this.message==null&&this.customView!=null)
			{
				containerSpace.removeAllViews();  
				containerSpace.addView(this.customView, new LinearLayout.LayoutParams(-1, -2));  
			}

			// bCount counts the buttons that have non-empty text; a button without text is hidden.
			int bCount = 0;
			if((this.positiveText!=null)&&(this.positiveText.length()>0))
			{
				dialog.positiveButtonView.setText(this.positiveText);
				if (this.positiveListener!= null)
				{
					dialog.positiveButtonView.setOnClickListener(new PositiveButtonListener(this,dialog));
				}
				bCount++;
			}
			else
			{
				dialog.positiveButtonView.setVisibility(View.GONE);
			}
			if((this.negativeText!=null)&&(this.negativeText.length()>0))
			{
				dialog.negativeButtonView.setText(this.negativeText);
				if (this.negativeListener!= null)
				{
					dialog.negativeButtonView.setOnClickListener(new NegativeButtonListener(this,dialog));
				}
				bCount++;
			}
			else
			{
				dialog.negativeButtonView.setVisibility(View.GONE);
			}
			// Both dividers are made visible only when exactly one button is shown; with zero or
			// two buttons they keep the visibility set in the layout.
			if(bCount==1)
			{
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
			}
			dialog.setOnKeyListener(this.keyListener);  
			dialog.setContentView(view);  
			// Touching outside and cancelling are both disabled, so key handling is left to the
			// key listener set above.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			if(this.layoutListener != null)
			{
				dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
			}
			// The window attributes below are applied whether or not the dialog is shown here; a
			// caller passing false shows it later with the same attributes.
			if(show) dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The width comes from setMessage2 above; the height wraps the content.
			params.width = dialog.maxWidth;
		    params.height = -2;
			params.gravity = Gravity.CENTER;
			params.alpha = this.alpha;
			dialog.getWindow().setWindowAnimations(this.animationStyle);
			dialog.getWindow().setAttributes(params);  

			return dialog;  
		}  
  
	}
}
