package com.evmenex.droidsender.delegate;

import android.content.DialogInterface;

final class DialogClickListener
    implements DialogInterface.OnClickListener
{
    DialogClickListener(CustomDialog.Builder builder, CustomDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button closes the dialog through cancel, so cancel listeners run as well as dismiss
        // ones.
        this.dialog.cancel();
        this.dialog.dismiss();
    }
    
    final CustomDialog.Builder builder;
    final CustomDialog dialog;
}
