// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	final ProductDetails productDetails;

	private BillingFlowParams(ProductDetails productDetails) {
		this.productDetails = productDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private ProductDetails productDetails;

		/** One product a purchase here: the first of the list. */
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			productDetails = list.get(0).productDetails;
			return this;
		}

		public BillingFlowParams build() {
			// Builds even when no product details were set, whereas the Play Billing library's
			// build() throws in that case.
			return new BillingFlowParams(productDetails);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
