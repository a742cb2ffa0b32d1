/*
 * Robolectric tests that start AppActivity and read what the native side received from
 * ShadowRKPaymentManager's ordered log. setUp resets that log and BillingStore, makes the game's
 * RSA key pair and a second one, splits the game's Base64 public key over three config values and
 * lists two SKUs. A purchase is signed and paid into BillingStore before or after start; the tests
 * then check the log entries and whether its token is still owned.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.quanovia.lib.BillingManager;
import com.quanovia.lib.RKPaymentManager.ConfigKey;
import com.quanovia.lib.RKPaymentManager.Product;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import libmygame.ShadowRKPaymentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Failures name no product, giving UNKNOWN's ordinal with 0, while a credited TIER_1 gives its
	 * own ordinal with 1.
	 */
	private static final String FAILED = "payDone(" + Product.UNKNOWN.ordinal() + ", 0)";
	private static final String TIER_1_PAID = "payDone(" + Product.TIER_1.ordinal() + ", 1)";

	private KeyPair gameKey;
	private KeyPair otherKey;

	@Before
	public void setUp() throws Exception {
		ShadowRKPaymentManager.reset();
		BillingStore.reset();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		gameKey = generator.generateKeyPair();
		otherKey = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(gameKey.getPublic().getEncoded());
		// The tail takes the remainder: 217 characters give third 72 and pieces of 72, 72 and 73
		// characters, which rejoin to the whole key.
		int third = publicKey.length() / 3;
		ShadowRKPaymentManager.setValue(ConfigKey.PUBLIC_KEY_HEAD, publicKey.substring(0, third));
		ShadowRKPaymentManager.setValue(ConfigKey.PUBLIC_KEY_MIDDLE, publicKey.substring(third, 2 * third));
		ShadowRKPaymentManager.setValue(ConfigKey.PUBLIC_KEY_TAIL, publicKey.substring(2 * third));
		BillingStore.addProduct("chip_tier1_e", "$0.99");
		BillingStore.addProduct("gem_tier2", "$1.99");
	}

	/**
	 * Written by hand so the exact text is fixed, because this string is both what gets signed and
	 * what the purchase carries.
	 */
	private static String json(String sku, int state, String token) {
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000}";
	}

	private static String sign(String data, PrivateKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private void pay(String sku, int state, String token) throws Exception {
		String json = json(sku, state, token);
		BillingStore.pay(new Purchase(json, sign(json, gameKey.getPrivate())));
	}

	/**
	 * setup runs onCreate, and BillingClient answers before returning, so everything
	 * initialization reports is already logged when this returns.
	 */
	private static List<String> start() {
		Robolectric.buildActivity(AppActivity.class).setup();
		return ShadowRKPaymentManager.received();
	}

	/**
	 * Returns only the entries logged after seen, which is the log size taken right after start.
	 */
	private static List<String> receivedSince(int seen) {
		List<String> received = ShadowRKPaymentManager.received();
		return received.subList(seen, received.size());
	}

	@Test
	public void startSendsThePricesOfTheSkusTheStoreKnows() {
		// Exactly two entries: products whose SKU the catalog lacks get no price report at all.
		assertEquals(Arrays.asList(
				"onProductPriceUpdated(" + Product.TIER_1.ordinal() + ", $0.99)",
				"onProductPriceUpdated(" + Product.GEM_TIER_2.ordinal() + ", $1.99)"), start());
	}

	@Test
	public void paidBuyIsCreditedAndConsumed() throws Exception {
		int seen = start().size();
		// Paid first, so the purchase flow finds the purchase owned and reports it bought;
		// crediting it consumes it, which removes token t1.
		pay("chip_tier1_e", Purchase.PurchaseState.PURCHASED, "t1");
		BillingManager.getInstance().buy(Product.TIER_1);
		assertEquals(Collections.singletonList(TIER_1_PAID), receivedSince(seen));
		assertFalse(BillingStore.isOwned("t1"));
	}

	@Test
	public void unpaidBuyUnsoldSkuAndProductWithoutSkuFail() {
		int seen = start().size();
		BillingManager.getInstance().buy(Product.TIER_1);
		BillingManager.getInstance().buy(Product.TIER_2);
		BillingManager.getInstance().buy(Product.COMBO);
		assertEquals(Arrays.asList(FAILED, FAILED, FAILED), receivedSince(seen));
	}

	@Test
	public void purchasePaidBeforeStartIsCreditedAtStart() throws Exception {
		// Already owned at start, so the purchase query during initialization credits it and
		// consumes it.
		pay("chip_tier1_e", Purchase.PurchaseState.PURCHASED, "t1");
		assertTrue(start().contains(TIER_1_PAID));
		assertFalse(BillingStore.isOwned("t1"));
	}

	@Test
	public void unverifiedOrPendingPurchasesFailAndStayOwned() throws Exception {
		String json = json("chip_tier1_e", Purchase.PurchaseState.PURCHASED, "other-key");
		BillingStore.pay(new Purchase(json, sign(json, otherKey.getPrivate())));
		String signed = json("chip_tier1_e", Purchase.PurchaseState.PENDING, "changed");
		// PENDING is 2, so the delivered JSON says PURCHASED while the signature covers the
		// pending text.
		BillingStore.pay(new Purchase(signed.replace("\"purchaseState\":2", "\"purchaseState\":1"),
				sign(signed, gameKey.getPrivate())));
		// "#" is not Base64, so SignatureVerifier throws rather than returning false.
		BillingStore.pay(new Purchase(json("chip_tier1_e", Purchase.PurchaseState.PURCHASED, "not-base64"), "#"));
		pay("chip_tier1_e", Purchase.PurchaseState.PENDING, "pending");
		// The log isn't reset between starts, so the 8 includes the first 4: each start reports
		// all four failures again, because none of them was consumed.
		assertEquals(4, Collections.frequency(start(), FAILED));
		assertEquals(8, Collections.frequency(start(), FAILED));
		assertFalse(ShadowRKPaymentManager.received().contains(TIER_1_PAID));
		for (String token : Arrays.asList("other-key", "changed", "not-base64", "pending")) {
			assertTrue(token, BillingStore.isOwned(token));
		}
	}
}
