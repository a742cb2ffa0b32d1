/*
 * Activity whose onCreate connects billing to the native bridge, registering the listener before
 * anything else.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.quanovia.lib.BillingManager;
import com.quanovia.lib.RKPaymentManager;

/**
 * The game's start: the native bridge receives the billing results, then billing connects.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initialize, so whatever initialize reports already has a receiver.
		BillingManager.getInstance().setListener(RKPaymentManager.getInstance());
		BillingManager.getInstance().initialize(this);
	}
}
