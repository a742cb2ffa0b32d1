/*
 * Declares two callbacks keyed by RKPaymentManager's Product enum; a purchase outcome arrives as
 * an int success flag.
 */
package com.quanovia.lib;

import com.quanovia.lib.RKPaymentManager.Product;

/**
 * Receives BillingManager's results: prices fetched from the store and purchases done or failed.
 */
public interface PaymentListener {
	void notifyPayDone(Product product, int success);

	void updateProductPrice(Product product, String price);
}
