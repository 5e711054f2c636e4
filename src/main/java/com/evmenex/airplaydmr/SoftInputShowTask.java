/*
 * A deferred call that applies a fixed keyboard state to the dialog's code field; the choice to
 * show or hide is captured when the task is created.
 */
package com.evmenex.airplaydmr;

final class SoftInputShowTask implements Runnable
{
    final RegcodeDialog dialog;
    final boolean visible;

    SoftInputShowTask(RegcodeDialog regcodeDialog, boolean show)
    {
        dialog = regcodeDialog;
        visible = show;
    }

    public final void run()
    {
        dialog.setSoftInputVisible(dialog.context, dialog.regcodeInput, visible);
    }
}
