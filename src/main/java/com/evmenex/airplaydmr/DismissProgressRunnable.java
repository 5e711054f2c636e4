/*
 * Dismisses the purchase screen's progress dialog and, only when one was present beforehand, also
 * hides the web progress indicator.
 */
package com.evmenex.airplaydmr;

import android.app.ProgressDialog;

final class DismissProgressRunnable implements Runnable {
    final WaxPlayerPurchase purchase;

    DismissProgressRunnable(WaxPlayerPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        // Read before the dismiss call, so the check below reflects whether a dialog existed at
        // the start.
        ProgressDialog progress = purchase.progressDialog;
        purchase.dismissProgressDialog();
        if (progress != null) {
            purchase.hideWebProgress();
        }
    }
}
