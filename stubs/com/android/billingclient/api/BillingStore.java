// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's store: a catalog (product id to formatted price) and the owned purchases. Both
 * are empty until a test's own call fills them, so by default nothing is sold and nothing is paid.
 */
public final class BillingStore {
	private static final Map<String, String> catalog = new LinkedHashMap<>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<>();

	private BillingStore() {
	}

	public static synchronized void reset() {
		catalog.clear();
		owned.clear();
	}

	public static synchronized void addProduct(String productId, String formattedPrice) {
		catalog.put(productId, formattedPrice);
	}

	/** Pays for a purchase: from now on it is owned, until consumed. */
	public static synchronized void pay(Purchase purchase) {
		owned.put(purchase.getPurchaseToken(), purchase);
	}

	public static synchronized boolean isOwned(String purchaseToken) {
		return owned.containsKey(purchaseToken);
	}

	static synchronized String price(String productId) {
		return catalog.get(productId);
	}

	static synchronized List<Purchase> owned() {
		return new ArrayList<>(owned.values());
	}

	static synchronized Purchase ownedPurchaseOf(String productId) {
		for (Purchase purchase : owned.values()) {
			if (purchase.getProducts().contains(productId)) {
				return purchase;
			}
		}
		return null;
	}

	static synchronized void consume(String purchaseToken) {
		owned.remove(purchaseToken);
	}
}
