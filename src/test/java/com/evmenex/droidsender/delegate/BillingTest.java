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

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/** In-app billing, started with the app: unpaid unless a purchase signed for the app's key and SKU comes back. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    static void buy() {
        BillingManager.launchPurchaseFlow();
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAPurchaseSignedForTheAppsKeyCounts() throws Exception {
        BillingManager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.defaultSku = BillingManager.targetSku = "pro";
        buy();
        assertTrue(BillingManager.skuDetails != null);
        assertFalse(Global.PurchaseExists());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair app = generator.generateKeyPair(), other = generator.generateKeyPair();
        Field key = BillingManager.class.getDeclaredField("publicKey");
        key.setAccessible(true);
        key.set(null, Base64.encodeToString(app.getPublic().getEncoded(), Base64.NO_WRAP));
        String order = "{\"productId\":\"pro\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

        BillingClient.addTestPurchase(new Purchase(order, sign(other.getPrivate(), order)));
        buy();
        assertFalse(Global.PurchaseExists());

        BillingClient.clearTestPurchases();
        BillingClient.addTestPurchase(new Purchase(order, sign(app.getPrivate(), order)));
        buy();
        assertTrue(Global.PurchaseExists());
    }
}
