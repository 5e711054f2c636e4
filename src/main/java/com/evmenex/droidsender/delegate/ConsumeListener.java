package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

final class ConsumeListener
	implements ConsumeResponseListener {
  final String sku;
  final String devpay;
  final String origin;
  final String sign;
  
  /**
   * Carries the purchase fields into the asynchronous consume callback.
   */
  ConsumeListener(String sku, String devpay, String origin, String sign) {
    this.sku = sku;
    this.devpay = devpay;
    this.origin = origin;
    this.sign = sign;
  }
  
  public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    try {
      // Ownership is reported only after a successful consume, with origin as the second argument.
      // A failure is just logged.
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) BillingManager.onPurchaseVerified(sku, origin, sign); 
      Log.w(BillingManager.TAG, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) ? "onPCD..." : "onPCE...");
    }
    catch (Exception exception) {}
  }
}
