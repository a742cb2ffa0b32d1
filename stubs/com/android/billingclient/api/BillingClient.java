// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from BillingStore; every listener is called before the call returns.
 */
public class BillingClient {

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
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

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored here; the Play Billing library's client uses it to bind to the Play
	 * service.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * Reports OK before returning; the Play Billing library connects asynchronously and can report
	 * an error code or onBillingServiceDisconnected, which this stub never calls.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			String price = BillingStore.price(product.productId);
			if (price != null) {
				details.add(new ProductDetails(product.productId, price));
			}
		}
		responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
				new QueryProductDetailsResult(details));
	}

	/** The purchase screen: the product is bought when it has been paid for, else the user cancels. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		Purchase purchase = BillingStore.ownedPurchaseOf(params.productDetails.getProductId());
		if (purchase == null) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
		} else {
			List<Purchase> purchases = new ArrayList<>();
			purchases.add(purchase);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
		}
		return new BillingResult(BillingResponseCode.OK, "launched");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		BillingStore.consume(params.purchaseToken);
		responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), BillingStore.owned());
	}
}
