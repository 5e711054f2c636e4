package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.evmenex.testing.LocalHttpServer;
import com.evmenex.ui.WaxPlayerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web purchase screen, opened from the settings screen, on a page of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        ReceiverState.reset();
        WaxPlayService.PurchaseCancelShown = false;
        WaxPlayerPurchase.baseUrl = "";
        server = new LocalHttpServer().put("/pay", "<html>pay</html>".getBytes("UTF-8"));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evmenex.airplaydmr", Context.MODE_PRIVATE)
                .edit().putString("purchase_url", server.url("/pay")).commit();
    }

    WaxPlayerPurchase open() {
        WaxPlayerSetting setting = Robolectric.buildActivity(WaxPlayerSetting.class).setup().get();
        setting.findViewById(R.id.setting_purchase).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        return Robolectric.buildActivity(WaxPlayerPurchase.class, intent).setup().get();
    }

    @Test
    public void thePageLoadsAndItsSuccessPageIsNoted() throws Exception {
        WaxPlayerPurchase purchase = open();
        String url = shadowOf(purchase.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("/pay") + "?oid="));
        assertTrue(url.endsWith("&lang=en&from=menu"));
        assertEquals(View.VISIBLE, purchase.webContainer.getVisibility());

        WebViewClient client = shadowOf(purchase.webView).getWebViewClient();
        client.onPageStarted(purchase.webView, server.url("/pay/step2.htm"), null);
        assertFalse(WaxPlayService.PurchaseCancelShown);
        client.onPageStarted(purchase.webView, server.url("/pay/success.htm"), null);
        assertTrue(WaxPlayService.PurchaseCancelShown);
    }

    @Test
    public void aFailedLoadShowsTheFailureDialog() {
        WaxPlayerPurchase purchase = open();
        shadowOf(purchase.webView).getWebViewClient().onReceivedError(purchase.webView, -2, "unreachable", purchase.currentUrl);
        assertTrue(purchase.loadFailDialog.isShowing());
        assertTrue(purchase.loadFailDialog.msgView.getText().toString().startsWith("The payment page could not be loaded."));
        assertEquals(View.VISIBLE, purchase.mainScroll.getVisibility());
        purchase.loadFailDialog.positiveButtonView.performClick();
        assertEquals(null, purchase.loadFailDialog);
    }

    @Test
    public void backAsksBeforeLeavingThePage() {
        WaxPlayerPurchase purchase = open();
        assertTrue(purchase.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(purchase.exitDialog.isShowing());
        assertEquals("Leave the payment page?", purchase.exitDialog.msgView.getText().toString());
        purchase.exitDialog.positiveButtonView.performClick();
        assertEquals(View.GONE, purchase.webContainer.getVisibility());
        assertEquals(View.VISIBLE, purchase.mainScroll.getVisibility());
        assertTrue(purchase.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(purchase.isFinishing());
    }

    @After
    public void tearDown() {
        server.close();
    }
}
