/*
 * Shows a small, translucent, centered dialog with a text field and a confirm button for entering
 * a code. The constructor sizes the window from WaxPlayer2.fontSize and registers the dialog as
 * the click and focus listener, with a RegcodeKeyListener on the field. Focus changes and clicks
 * on the field post a delayed SoftInputShowTask or SoftInputToggleTask, and both call
 * setSoftInputVisible, which records the requested state in softInputShown. Confirming either
 * stores a 10-character activation code, or passes the text to WaxPlayService.sr and reports the
 * gar2 result, and then closes the dialog.
 */
package com.evmenex.airplaydmr;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.ui.WaxPlayer2;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.ui.WaxPlayerSetting2;

public final class RegcodeDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener
{
    private static final String ADJNI_TAG = "_ADJNI_";
    EditText regcodeInput = null;
    Button confirmButton = null;

    Context context = null;

    /**
     * Last keyboard state requested through setSoftInputVisible; SoftInputToggleTask reads it to
     * pick the opposite.
     */
    boolean softInputShown = false;

    Window window = null;

    public RegcodeDialog(Context context, int layoutID, int style, int max_width)
    {
        super(context, style);

        window = getWindow();

        window.getAttributes().gravity = Gravity.CENTER;

        this.context = context;

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(layoutID);

        android.view.WindowManager.LayoutParams params = window.getAttributes();

        params.alpha = 0.80f;

        // Width grows with the font size and is capped 20 pixels under max_width; fontSize 20
        // gives 310, and a max_width of 300 lowers that to 280.
        params.width = WaxPlayer2.fontSize * 15 + 10;

        if (params.width > max_width - 20) params.width = max_width - 20;

        // Height is seven font sizes plus 15, so fontSize 20 gives 155.
        params.height = WaxPlayer2.fontSize * (5 + 1) + WaxPlayer2.fontSize + 15;

        params.gravity = Gravity.CENTER;

        window.setWindowAnimations(2131361792);

        window.setAttributes(params);

        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(Global.RES_ID_regcode_title_text)).setText(RegcodeDialog.this.context.getString(StringResIds.stringRes_7f090079));
        confirmButton =   (Button) findViewById(Global.RES_ID_RegcodeConfirm);

        confirmButton.setText(StringResIds.stringRes_7f09000f);
        confirmButton.setOnClickListener(this);

        regcodeInput = (EditText) findViewById(Global.RES_ID_RegcodeInput);

        regcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        regcodeInput.setOnClickListener(this);

        regcodeInput.setOnFocusChangeListener(this);

        regcodeInput.setOnKeyListener(new RegcodeKeyListener(this));

        // Focus starts on the code field, so keys go there first.
        regcodeInput.requestFocus();
    }

    private void initViews()
    {
    	((TextView) findViewById(Global.RES_ID_regcode_title_text)).setText(RegcodeDialog.this.context.getString(StringResIds.stringRes_7f090079));
        confirmButton =   (Button) findViewById(Global.RES_ID_RegcodeConfirm);

        confirmButton.setText(StringResIds.stringRes_7f09000f);
        confirmButton.setOnClickListener(this);

        regcodeInput = (EditText) findViewById(Global.RES_ID_RegcodeInput);

        regcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        regcodeInput.setOnClickListener(this);

        regcodeInput.setOnFocusChangeListener(this);

        regcodeInput.setOnKeyListener(new RegcodeKeyListener(this));

        regcodeInput.requestFocus();
    }

    /**
     * Shows or hides the soft keyboard for et through the input method service and records the
     * choice in softInputShown. It returns without acting when _c is null, or when
     * dialogActivation and dialogRegcode on the context are both null; dialogRegcode is checked
     * only when dialogActivation is null. Both checks cast _c, and any exception raised in the
     * body, including one from those casts, is caught and ignored.
     */
    void setSoftInputVisible(Context _c, EditText et, boolean show)
    {
        try
        {
            if (_c == null || (((WaxPlayerSetting) _c).dialogActivation==null&&((WaxPlayerSetting2) _c).dialogRegcode==null)) return;

            if (show)
            {
                // The flag is updated before the keyboard call, so a later toggle flips this
                // request.
                softInputShown = true;

                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                InputMethodManager m = (InputMethodManager) _c.getSystemService(Context.INPUT_METHOD_SERVICE);

                m.showSoftInput(et, 0);
            }
            else
            {
                softInputShown = false;

                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                InputMethodManager m = (InputMethodManager) _c.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hiding works through the field's window token rather than the view itself.
                m.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Acts for the code field only, and posts a SoftInputShowTask to run 200 ms later on a Handler
     * tied to the calling thread's looper. The task shows the keyboard when focus was gained and
     * hides it when focus was lost.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if (v.getId() == Global.RES_ID_RegcodeInput)
        {
            Handler handler = new Handler();

            handler.postDelayed(new SoftInputShowTask(this, hasFocus), 200);
        }
    }

    /**
     * Passes key presses unchanged to the default Dialog handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Handles the confirm button and the code field; clicks on any other view do nothing.
     */
    @Override
    public final void onClick(View v)
    {
        if (v.getId() == Global.RES_ID_RegcodeConfirm)
        {
            String regcode = regcodeInput.getText().toString();

            // Empty input skips both branches and falls through to closing the dialog.
            if (regcode != null && regcode.length() > 0)
            {
                // The activation path runs only when WaxPlayService.auatc is set and the config's
                // activation result is 0; in every other case the text goes to WaxPlayService.sr.
                if (WaxPlayService.auatc && (WaxPlayService._config.getActivationResult() == 0))
                {
                    // Input must be exactly 10 characters and pass Global.StringIsNumber. For
                    // example, "12345" fails on length, shows a toast, and returns focus to the
                    // field; the return skips the close below, so the dialog stays open.
                    if ((regcode.length()!=10|| !Global.StringIsNumber(regcode)))
                    {
                    	 WaxPlayer.waxPlayService.PostDisplayToast(5, true, "ACTIVATION FORMAT ERROR!", 0);

                    	 regcodeInput.requestFocus();
                    	 return;
                    }
                    WaxPlayService._config.setActivationCode(regcode);
                    try
                    {
                        // Clears the settings screen's reference to this dialog. If the context is
                        // another type, the cast throws, the exception is caught, and the dialog
                        // still closes.
                        if (((WaxPlayerSetting) this.context).dialogActivation != null)
                        {
                        	((WaxPlayerSetting) this.context).dialogActivation = null;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                	// sr receives the code, and gar2 then returns a result: 1 and 0 each show a
                	// different toast, and any other value shows none.
                	WaxPlayService.sr(regcode);
                	int res=WaxPlayService.gar2();

                	if(res==1)
                	{
                    	WaxPlayService.displayToast2(8,false,this.context.getString(StringResIds.stringRes_7f0900ec));
                	}
                	else if(res==0)
                	{
                    	WaxPlayService.displayToast2(8,false,this.context.getString(StringResIds.stringRes_7f0900eb));
                	}
                    try
                    {
                        // Clears the reference held on the second settings screen in the same way
                        // as above.
                        if (((WaxPlayerSetting2) this.context).dialogRegcode != null)
                        {
                        	((WaxPlayerSetting2) this.context).dialogRegcode = null;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            try
            {
                // Reached on every confirm click except a format error, including empty input;
                // exceptions from cancel or dismiss are ignored.
                cancel();

                dismiss();
            }
            catch (Exception ex2)
            {
            }
        }
        else if (v.getId() == Global.RES_ID_RegcodeInput)
        {
            // A click on the field flips the keyboard 200 ms later; SoftInputToggleTask reads
            // softInputShown when it runs, not when it is posted.
            Handler handler = new Handler();

            handler.postDelayed(new SoftInputToggleTask(this), 200);
        }
    }
}
