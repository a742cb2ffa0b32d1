// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

public class PendingPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder enableOneTimeProducts() {
			return this;
		}

		public PendingPurchasesParams build() {
			return new PendingPurchasesParams();
		}
	}
}
