/*
 * Stand-in for Google Play Billing's purchase history record, read from its signed JSON.
 */
package com.android.billingclient.api;

import com.google.gson.JsonParser;

import java.util.List;

public class PurchaseHistoryRecord {
	private final String originalJson;
	private final String signature;

	public PurchaseHistoryRecord(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public List<String> getSkus() {
		return Purchase.skus(JsonParser.parseString(originalJson).getAsJsonObject());
	}
}
