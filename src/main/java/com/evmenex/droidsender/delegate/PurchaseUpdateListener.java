package com.evmenex.droidsender.delegate;

import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Iterator;
import java.util.List;

final class PurchaseUpdateListener
	implements PurchasesUpdatedListener {
  /**
   * An OK result with a list hands the purchases on. A user cancel does nothing.
   * ITEM_ALREADY_OWNED reports the first purchase, or defaultSku with empty strings when the list
   * is null or empty.
   */
  public final void onPurchasesUpdated(BillingResult purchaseResult, @Nullable List<Purchase> purchases) {
    try {
      Log.i(BillingManager.TAG, "onPR = "+purchaseResult.getResponseCode());
      if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
          Purchase purchase;
          // Stops at the first purchase that processPurchase returns true for.
          if (BillingManager.processPurchase(purchase = (Purchase)iterator.next())) break; 
        } 
      } else if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
        if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
          // These defaults remain when no purchase came with the response.
          String sku = BillingManager.defaultSku;
          String devpay = "";
          String sig = "";
          if (purchases != null && purchases.size() > 0) {
            List<String> skulist;
            if ((skulist = purchases.get(0).getSkus()) != null && skulist.size() > 0)
              sku = skulist.get(0); 
            devpay = purchases.get(0).getDeveloperPayload();
            devpay = purchases.get(0).getOriginalJson();
            sig = purchases.get(0).getSignature();
          } 
          BillingManager.onPurchaseVerified(sku, devpay, sig);
        } 
      } 
    }
    catch (Exception exception) {}
  }
}
