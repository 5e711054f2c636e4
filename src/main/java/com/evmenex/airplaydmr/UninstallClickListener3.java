/*
 * Dialog button listener that passes the code fixed at construction to
 * WaxPlayService.exitUninstall, whichever button was pressed.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class UninstallClickListener3 implements DialogInterface.OnClickListener
{
    final int exitCode;

    UninstallClickListener3(int code)
    {
        exitCode = code;
    }

    public final void onClick(DialogInterface dialogInterface, int which)
    {
        WaxPlayService.exitUninstall(exitCode);
    }
}
