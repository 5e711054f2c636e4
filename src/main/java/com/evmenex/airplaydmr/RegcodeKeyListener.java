/*
 * Intercepts navigation and exit keys in the code field so that they move focus to the confirm
 * button instead of having their usual effect.
 */
package com.evmenex.airplaydmr;

import android.view.KeyEvent;
import android.view.View;

final class RegcodeKeyListener implements View.OnKeyListener
{
    final RegcodeDialog dialog;

    RegcodeKeyListener(RegcodeDialog regcodeDialog)
    {
        dialog = regcodeDialog;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean consumed = false;

        // Only key-down events act; the matching key-up events pass through unconsumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return consumed;

        switch (keyCode)
        {
            default:

                break;

            // Up, Down, Back and Escape move focus to the confirm button and are consumed; all
            // other keys return false, so the field still receives typed text.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            {
            	dialog.confirmButton.requestFocus();
            }
            consumed = true;
            break;
        }

        return consumed;
    }
}
