/*
 * Stand-in for Google Play Billing's purchase: read from the store's signed JSON, as the real one.
 */
package com.android.billingclient.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JsonObject json;

	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = JsonParser.parseString(originalJson).getAsJsonObject();
	}

	private String text(String key) {
		return json.has(key) ? json.get(key).getAsString() : "";
	}

	/** The store's state 0 is purchased and 4 pending. */
	public int getPurchaseState() {
		int state = json.has("purchaseState") ? json.get("purchaseState").getAsInt() : 0;
		return state == 4 ? PurchaseState.PENDING : state == 0 ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
	}

	public List<String> getSkus() {
		return skus(json);
	}

	static List<String> skus(JsonObject json) {
		List<String> ret = new ArrayList<String>();
		if (json.has("productIds")) {
			JsonArray ids = json.getAsJsonArray("productIds");
			for (JsonElement id : ids) ret.add(id.getAsString());
		} else if (json.has("productId")) {
			ret.add(json.get("productId").getAsString());
		}
		return ret;
	}

	public String getDeveloperPayload() {
		return text("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return json.has("token") ? text("token") : text("purchaseToken");
	}

	public boolean isAcknowledged() {
		return json.has("acknowledged") && json.get("acknowledged").getAsBoolean();
	}
}
