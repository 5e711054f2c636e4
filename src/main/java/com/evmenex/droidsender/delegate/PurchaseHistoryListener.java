package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PurchaseHistoryListener
	implements PurchaseHistoryResponseListener {
  public final void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> purchasesList) {
    try {
      Log.w(BillingManager.TAG, (purchasesList != null && purchasesList.size() > 0) ? "onPHR..." : "onPHE...");
      if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
        // Every OK response replaces the previous history with a fresh list, even when the
        // response is empty.
        BillingManager.purchaseHistory = new ArrayList<PurchaseHistoryRecord>();
        BillingManager.purchaseHistory.clear();
        Iterator iterator = purchasesList.iterator();
        while (iterator.hasNext()) {
          PurchaseHistoryRecord purchase;
          // Each record is rebuilt from its original JSON and signature.
          BillingManager.purchaseHistory.add(new PurchaseHistoryRecord(
          		(purchase = (PurchaseHistoryRecord)iterator.next()).getOriginalJson(), 
          		purchase.getSignature()));
        } 
        ArrayList<PurchaseHistoryRecord> myList = BillingManager.purchaseHistory;
        // Called only once the whole list has been copied.
        BillingManager.processPurchaseHistory();
      } 
    }
    catch (Exception exception) {}
  }
}
