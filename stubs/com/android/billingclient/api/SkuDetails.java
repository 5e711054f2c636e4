/*
 * Stand-in for Google Play Billing's product details.
 */
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;

	public SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
