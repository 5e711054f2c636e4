package com.evmenex.droidsender.delegate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-app billing, started with the app: the store answers unpaid, and the app's purchase check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static void buy() {
        BillingManager.launchPurchaseFlow();
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidAndAPurchaseTheAppCantVerifyUnlocksNothing() throws Exception {
        BillingManager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.defaultSku = BillingManager.targetSku = "pro";
        buy();
        assertTrue(BillingManager.skuDetails != null);
        assertFalse(Global.PurchaseExists());

        // a purchase of the app's SKU that the test adds itself: the signature check refuses it
        String order = "{\"productId\":\"pro\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        BillingClient.addTestPurchase(new Purchase(order, Base64.encodeToString("signed by nobody".getBytes("UTF-8"), Base64.NO_WRAP)));
        try {
            buy();
            assertFalse(Global.PurchaseExists());
        } finally {
            BillingClient.clearTestPurchases();
        }
    }
}
