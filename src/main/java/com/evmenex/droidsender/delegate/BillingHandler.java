package com.evmenex.droidsender.delegate;

import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.SkuDetails;

final class BillingHandler
	extends Handler {
  @Override
  public final void handleMessage(Message msg) {
    // While the service exits, messages go to the default handler and no billing work runs.
    if (Global.serviceExiting) {
      super.handleMessage(msg);
      return;
    }
    switch (msg.what) {
    case 1:
      // reconnect runs under billingLock so it cannot overlap other work holding that lock.
      BillingManager.billingLock.lock();
      BillingManager.reconnect();
      BillingManager.billingLock.unlock();
      break;
    case 2:
      if (BillingManager.scheduleRetry(2))
        BillingManager.launchPurchaseFlow(); 
      break;
    case 3:
    	if (BillingManager.scheduleRetry(3)){
    		SkuDetails skuDetails = BillingManager.skuDetails;
    		BillingManager.queryPurchaseHistory();  
    	}
    	break;
    }
  }
}
