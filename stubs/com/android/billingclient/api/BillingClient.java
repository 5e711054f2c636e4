/*
 * Stand-in for Google Play Billing's client (not served by any registry here; a store can't be
 * reached). It answers as a store where nothing was ever bought: setup OK, purchase and history
 * queries empty, every purchase flow cancelled by the user. Only a test's own call to
 * addTestPurchase makes the store report a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	private static final List<Purchase> testPurchases = new ArrayList<Purchase>();

	/** For tests only: the store reports this purchase from now on. */
	public static synchronized void addTestPurchase(Purchase purchase) {
		testPurchases.add(purchase);
	}

	/** For tests only: the store forgets the purchases that tests added. */
	public static synchronized void clearTestPurchases() {
		testPurchases.clear();
	}

	private static synchronized List<Purchase> purchases() {
		return new ArrayList<Purchase>(testPurchases);
	}

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
	}

	public BillingResult isFeatureSupported(String feature) {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/** Every requested product exists in the store. */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) details.add(new SkuDetails(sku));
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
	}

	/** The user cancels, unless a test added a purchase: then it is reported as bought. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		List<Purchase> owned = purchases();
		if (listener != null) {
			if (owned.isEmpty()) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null);
			else listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), owned);
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases());
	}

	public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
		List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
		for (Purchase p : purchases()) records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
		responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
	}
}
