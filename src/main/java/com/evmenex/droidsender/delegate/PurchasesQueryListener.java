package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.List;

final class PurchasesQueryListener
	implements PurchasesResponseListener {
  public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
    // Non-OK or null results return before logging, so the empty-list log appears only for an
    // empty OK list.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesList == null) return;
    Log.w(BillingManager.TAG, (purchasesList != null && purchasesList.size() > 0) ? "onPLR..." : "onPLE...");
    if (purchasesList != null && purchasesList.size() > 0) {
      Iterator iterator = purchasesList.iterator();
      // Handles purchases in order until processPurchase returns true or the list runs out.
      while (true) {
        if (iterator.hasNext()) {
          Purchase purchase;
          if (!BillingManager.processPurchase(purchase = (Purchase)iterator.next())) continue;
        } 
        break;
      } 
    } 
  }
}
