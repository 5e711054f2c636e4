/*
 * Dialog listener that, on any click, passes the exit code it was built with to
 * WaxPlayService.exitUninstall2, whichever button was pressed.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class UninstallClickListener implements DialogInterface.OnClickListener
{

    UninstallClickListener(int exitCode)
    {
        this.exitCode = exitCode;
    }

    public final void onClick(DialogInterface d, int w)
    {
        WaxPlayService.exitUninstall2(exitCode);
    }

    final int exitCode;
}
