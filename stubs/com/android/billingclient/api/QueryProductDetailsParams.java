// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries only product ids: setProductType ignores its argument in this stub, whereas Play Billing
 * keeps each product's type.
 */
public class QueryProductDetailsParams {
	final List<Product> productList;

	private QueryProductDetailsParams(List<Product> productList) {
		this.productList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> productList;

		public Builder setProductList(List<Product> productList) {
			this.productList = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(productList);
		}
	}

	public static final class Product {
		final String productId;

		private Product(String productId) {
			this.productId = productId;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String productId;

			/** All products are one-time in-app products here. */
			public Builder setProductType(String productType) {
				return this;
			}

			public Builder setProductId(String productId) {
				this.productId = productId;
				return this;
			}

			public Product build() {
				return new Product(productId);
			}
		}
	}
}
