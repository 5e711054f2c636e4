package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

final class AcknowledgeListener
	implements AcknowledgePurchaseResponseListener {
  /**
   * The acknowledgement result is only logged; neither outcome changes billing state here.
   */
  public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    try {
      Log.w(BillingManager.TAG, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) ? "onPAD..." : "onPAE...");
    }
    catch (Exception exception) {}
  }
}
