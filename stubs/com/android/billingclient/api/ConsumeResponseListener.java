// Stand-in for the Play Billing library, which Google's Maven alone serves: only what BillingManager calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
