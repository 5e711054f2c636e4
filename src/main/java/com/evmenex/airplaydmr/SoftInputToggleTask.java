/*
 * Flips the dialog's keyboard state when run, reading softInputShown at that moment rather than
 * when the task was posted.
 */
package com.evmenex.airplaydmr;

final class SoftInputToggleTask implements Runnable
{
    final RegcodeDialog dialog;

    SoftInputToggleTask(RegcodeDialog regcodeDialog)
    {
        dialog = regcodeDialog;
    }

    public final void run()
    {
        dialog.setSoftInputVisible(dialog.context, dialog.regcodeInput, !dialog.softInputShown);
    }
}
