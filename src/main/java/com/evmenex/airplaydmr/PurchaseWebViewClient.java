/*
 * WebViewClient for the purchase page. At debug level 2 or above it logs each page start and
 * finish, and it sets WaxPlayService.PurchaseCancelShown when a starting URL matches a success
 * pattern. On a load error it shows the load-failure dialog and hides both progress indicators; a
 * finished page only dismisses the progress dialog.
 */
package com.evmenex.airplaydmr;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmenex.droidsender.delegate.Global;

final class PurchaseWebViewClient extends WebViewClient {
	final WaxPlayerPurchase purchase;

	PurchaseWebViewClient(WaxPlayerPurchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (Global.mDebugLevel >= 2) Log.i(Global.LOGTAG, "PageStart=" + url);
		// Lower-cased so the match ignores case; a null URL is treated as empty and matches
		// nothing.
		String lowerUrl = url != null ? url.toLowerCase() : "";
		// Substring tests: "success.html" also matches, and ".../multipay/info?code=0" matches
		// because both parts are present.
		if (lowerUrl.contains("success.htm")
				|| (lowerUrl.contains("multipay/info") && lowerUrl.contains("code=0"))) {
			WaxPlayService.PurchaseCancelShown = true;
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		purchase.showLoadFailDialog();
		purchase.dismissProgressDialog();
		purchase.hideWebProgress();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (Global.mDebugLevel >= 2) Log.i(Global.LOGTAG, "PageFinish=" + url);
		super.onPageFinished(view, url);
		purchase.dismissProgressDialog();
	}
}
