package com.quanovia.lib;

/**
 * The delegate that RKPaymentManager.setDelegate hands to the native game.
 */
public interface RKPaymentManagerListener {
}
