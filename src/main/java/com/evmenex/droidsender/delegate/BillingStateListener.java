package com.evmenex.droidsender.delegate;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

final class BillingStateListener
	implements BillingClientStateListener {
  /**
   * Only an OK result sets isConnected. A failed setup leaves it unchanged.
   */
  public final void onBillingSetupFinished(BillingResult billingResult) {
    try {
    	if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
    		BillingManager.isConnected = true;
    		Log.i(BillingManager.TAG, "onPSD...");
    	}
    } catch(Exception e) {}
  }
  
  public final void onBillingServiceDisconnected() {
	BillingManager.isConnected = false;
    // Drops any pending reconnect first, so repeated disconnects queue a single retry 50 ms later.
    BillingManager.retryHandler.removeMessages(1);
    BillingManager.retryHandler.sendEmptyMessageDelayed(1, 50L);
    Log.i(BillingManager.TAG, "onPSE...");
  }
}
