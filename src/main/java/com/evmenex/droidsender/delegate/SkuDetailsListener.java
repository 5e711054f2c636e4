package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

final class SkuDetailsListener
	implements SkuDetailsResponseListener {
  /**
   * BillingHandler treats what=2 as the request to launch the purchase flow.
   */
  final int skuMessageWhat = 2;
  
  public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    try {
      Log.i(BillingManager.TAG, (skuDetailsList != null && skuDetailsList.size() > 0) ? "onSQD..." : "onSQE...");
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
        for (SkuDetails skuDetails : skuDetailsList) {
          // Only details for defaultSku are kept. Each match replaces skuDetails and leaves at
          // most one pending what=2 message.
          if (skuDetails.getSku() != null && BillingManager.defaultSku.equals(skuDetails.getSku())) {
            BillingManager.skuDetails = skuDetails;
            BillingManager.retryHandler.removeMessages(skuMessageWhat);
            BillingManager.retryHandler.sendEmptyMessage(skuMessageWhat);
          } 
        } 
      } 
    }
    catch (Exception exception) {}
  }
}
