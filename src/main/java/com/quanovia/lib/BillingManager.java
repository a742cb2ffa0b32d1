/*
 * Runs one-time Google Play Billing purchases for a fixed set of twenty SKUs and reports each
 * outcome to a PaymentListener as a Product value and a 1/0 success flag. initialize must run
 * first: it builds the shared BillingClient and, once setup succeeds, fetches prices and replays
 * owned purchases. buy maps a Product to a SKU, then startPurchase queries its details and
 * launches the flow. Results come back through onPurchasesUpdated into handlePurchase, which
 * checks the signature, notifies the listener and consumes the purchase. The SKU strings in buy,
 * mapSkuToProduct and fetchProductPrices must stay in step.
 */
package com.quanovia.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quanovia.lib.RKPaymentManager.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.DLog;

public class BillingManager implements PurchasesUpdatedListener {
	/**
	 * Log tag shared by every DLog and Log call in the class.
	 */
	private static String TAG =  "d";
	/**
	 * Lazily created by getInstance and shared process-wide.
	 */
	private static BillingManager instance = null;
	/**
	 * May be null. Every notification checks it first, so results are dropped until setListener is
	 * called.
	 */
	private PaymentListener listener;
	/**
	 * Null until initialize runs, so buy and fetchProductPrices must not be called before it.
	 */
	private BillingClient billingClient;
	/**
	 * Cast to Activity when the billing flow is launched, so initialize needs an Activity here.
	 */
	Context context;

	/**
	 * Queries details for one INAPP SKU and launches the purchase UI on the first result. A lookup
	 * failure or an empty result reports UNKNOWN with 0, while a successful launch reports nothing
	 * until onPurchasesUpdated fires.
	 */
	private void startPurchase(String sku) {

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		productList.add(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.setProductId(sku)
						.build());

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(BillingResult billingResult,
														 QueryProductDetailsResult productDetailsResult) {
						// check billingResult
						// process returned productDetailsList
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
							// An empty list means the store does not know the SKU, so this is
							// treated like a failed query.
							if (productDetailsList.size() > 0) {
								ProductDetails productDetails =
										productDetailsList.get(0);
								List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
								productDetailsParamsList.add(
												BillingFlowParams.ProductDetailsParams.newBuilder()
														.setProductDetails(productDetails)
														.build()
										);

								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList(productDetailsParamsList)
										.build();

								// Launch the billing flow
								BillingResult launchResult = billingClient.launchBillingFlow((Activity)context, billingFlowParams);
								// The launch result is only logged. The actual purchase outcome
								// arrives later through onPurchasesUpdated.
								DLog.e(TAG, "launch billing flow" + launchResult.getDebugMessage());
							} else {
								if (listener != null) {
									listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
								}
								DLog.e(TAG, "buy failed");
							}
						} else {
							if (listener != null) {
								listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
							}
							DLog.e(TAG, "buy failed");
						}
					}
				}
		);

	}

	/**
	 * Consumes the purchase by its token so the same one-time product can be bought again. The
	 * consume result is only logged and never reaches the listener.
	 */
	private void consumePurchase(Purchase purchase)
	{
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				DLog.e(TAG, "billingResult:" + billingResult.getResponseCode());
			}
		};

		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public static synchronized BillingManager getInstance() {
    	if(instance==null)
    		instance = new BillingManager();
    	return instance;
    }

	/**
	 * Inverse of the switch in buy. For example, "chip_tier5_e" gives TIER_5 and "gem_tier5" gives
	 * GEM_TIER_5. Any other string, including a near match like "gem_tier5_e", stays UNKNOWN.
	 */
	private Product mapSkuToProduct(String sku)
	{
		Product product = RKPaymentManager.Product.UNKNOWN;

		if(sku.equals("welcome_tier1_e"))
		{
			product = RKPaymentManager.Product.WELCOME_TIER_1;
		}
		else if(sku.equals("chip_tier1_e"))
		{
			product = RKPaymentManager.Product.TIER_1;
		}
		else if(sku.equals("chip_tier2_e"))
		{
			product = RKPaymentManager.Product.TIER_2;
		}
		else if(sku.equals("chip_tier3_e"))
		{
			product = RKPaymentManager.Product.TIER_3;
		}
		else if(sku.equals("chip_tier5_e"))
		{
			product = RKPaymentManager.Product.TIER_5;
		}
		else if(sku.equals("chip_tier10_e"))
		{
			product = RKPaymentManager.Product.TIER_10;
		}
		else if(sku.equals("chip_tier20_e"))
		{
			product = RKPaymentManager.Product.TIER_20;
		}
		else if(sku.equals("chip_tier30_e"))
		{
			product = RKPaymentManager.Product.TIER_30;
		}
		else if(sku.equals("chip_tier50_e"))
		{
			product = RKPaymentManager.Product.TIER_50;
		}
		else if(sku.equals("chip_tier100_e"))
		{
			product = RKPaymentManager.Product.TIER_100;
		}
		else if(sku.equals("welcome_gem_tier1"))
		{
			product = RKPaymentManager.Product.WELCOME_GEM_TIER_1;
		}
		else if(sku.equals("gem_tier1"))
		{
			product = RKPaymentManager.Product.GEM_TIER_1;
		}
		else if(sku.equals("gem_tier2"))
		{
			product = RKPaymentManager.Product.GEM_TIER_2;
		}
		else if(sku.equals("gem_tier3"))
		{
			product = RKPaymentManager.Product.GEM_TIER_3;
		}
		else if(sku.equals("gem_tier5"))
		{
			product = RKPaymentManager.Product.GEM_TIER_5;
		}
		else if(sku.equals("gem_tier10"))
		{
			product = RKPaymentManager.Product.GEM_TIER_10;
		}
		else if(sku.equals("gem_tier20"))
		{
			product = RKPaymentManager.Product.GEM_TIER_20;
		}
		else if(sku.equals("gem_tier30"))
		{
			product = RKPaymentManager.Product.GEM_TIER_30;
		}
		else if(sku.equals("gem_tier50"))
		{
			product = RKPaymentManager.Product.GEM_TIER_50;
		}
		else if(sku.equals("gem_tier100"))
		{
			product = RKPaymentManager.Product.GEM_TIER_100;
		}

		return product;
	}

	/**
	 * Credits a purchase only when its signature verifies and its state is PURCHASED. A pending,
	 * unverified or unmapped purchase reports one UNKNOWN with 0 and is not consumed.
	 */
	private void handlePurchase(Purchase purchase)
	{
		List<Product> products = new ArrayList<>();

		boolean verified = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
		if(verified && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			// A purchase can list several SKUs. Each SKU that maps to a known Product is
			// collected, and unknown ones are skipped silently.
			for (int i = 0; i < purchase.getProducts().size(); i++) {
				String sku = purchase.getProducts().get(i);
				if(sku!=null)
				{
					Product product = mapSkuToProduct(sku);
					if(product != Product.UNKNOWN)
					{
						products.add(product);
					}
				}
			}
		}

		// Sends one success notification per known product, and then consumes the purchase exactly
		// once, after all notifications.
		if(products.size()>0)
		{
			for(int i=0; i<products.size(); i++)
			{
				if (listener != null) {
					listener.notifyPayDone(products.get(i), 1);
				}
			}
			consumePurchase(purchase);
		}
		else
		{
			if(listener!=null)
				listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
		}
	}

	/**
	 * Replays every INAPP purchase the account still owns through handlePurchase. This delivers
	 * and consumes purchases that finished while the app was not listening. Pending ones produce a
	 * failure notification.
	 */
	private void queryPurchases() {
		DLog.e(TAG, "queryPurchase(A)");

		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.build(),
				new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						for (Purchase purchase : purchases) {
							DLog.e(TAG, "queryPurchase(B)");

							// Reading the first product assumes every returned purchase lists at
							// least one SKU.
							DLog.e(TAG, "queryPurchase(C) purchase:" + purchase.getProducts().get(0) + purchase.getPurchaseState() + "time:" + purchase.getPurchaseTime());

							switch (purchase.getPurchaseState()) {
								case Purchase.PurchaseState.PURCHASED:
									DLog.e(TAG, "PURCHASED");
									break;
								case Purchase.PurchaseState.PENDING:
									DLog.e(TAG, "PENDING");
									break;
								case Purchase.PurchaseState.UNSPECIFIED_STATE:
									DLog.e(TAG, "UNSPECIFIED_STATE");
									break;
							}

							handlePurchase(purchase);
						}
					}
				}
		);
	}

	/**
	 * Joins the three key parts in HEAD, MIDDLE, TAIL order into one base64 key and checks the
	 * SHA-1 signature of the purchase JSON against it. An IOException counts as unverified.
	 */
	private boolean verifySignature(String signedData, String signature)
	{
		// the public key is stored in three parts on the native side
		String base64Key = RKPaymentManager.getInstance().getConfigValue(RKPaymentManager.ConfigKey.PUBLIC_KEY_HEAD) + RKPaymentManager.getInstance().getConfigValue(RKPaymentManager.ConfigKey.PUBLIC_KEY_MIDDLE) + RKPaymentManager.getInstance().getConfigValue(RKPaymentManager.ConfigKey.PUBLIC_KEY_TAIL);
		DLog.e(TAG, "publicKey:" + base64Key);
		try {
			return SignatureVerifier.verify(base64Key, signedData, signature, SignatureVerifier.SignatureAlgorithm.SHA_1);
		} catch (IOException e) {
			Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}

    /**
     * Translates a Product into its store SKU. The first seven enum values have no SKU, so they,
     * and UNKNOWN, skip the store and report UNKNOWN with 0 at once. For example, GEM_TIER_10
     * becomes "gem_tier10" and starts a purchase.
     */
    public void buy(Product product) {
		String sku = null;

    	switch(product){
			case COMBO:
				break;
			case CHIPS_10K:
				break;
			case CHIPS_50K:
				break;
			case CHIPS_100K:
				break;
			case FACEBOOK:
				break;
			case FIVE_DIAMONDS:
				break;
			case UNKNOWN:
				break;
			case WELCOME_TIER_1:
				sku = "welcome_tier1_e";
				break;
			case TIER_1:
				sku = "chip_tier1_e";
				break;
			case TIER_2:
				sku = "chip_tier2_e";
				break;
			case TIER_3:
				sku = "chip_tier3_e";
				break;
			case TIER_5:
				sku = "chip_tier5_e";
				break;
			case TIER_10:
				sku = "chip_tier10_e";
				break;
			case TIER_20:
				sku = "chip_tier20_e";
				break;
			case TIER_30:
				sku = "chip_tier30_e";
				break;
			case TIER_50:
				sku = "chip_tier50_e";
				break;
			case TIER_100:
				sku = "chip_tier100_e";
				break;
			case WELCOME_GEM_TIER_1:
				sku = "welcome_gem_tier1";
				break;
			case GEM_TIER_1:
				sku = "gem_tier1";
				break;
			case GEM_TIER_2:
				sku = "gem_tier2";
				break;
			case GEM_TIER_3:
				sku = "gem_tier3";
				break;
			case GEM_TIER_5:
				sku = "gem_tier5";
				break;
			case GEM_TIER_10:
				sku = "gem_tier10";
				break;
			case GEM_TIER_20:
				sku = "gem_tier20";
				break;
			case GEM_TIER_30:
				sku = "gem_tier30";
				break;
			case GEM_TIER_50:
				sku = "gem_tier50";
				break;
			case GEM_TIER_100:
				sku = "gem_tier100";
				break;
		}

		if(sku != null) {
			startPurchase(sku);
		}
		else
		{
			if(listener!=null)
				listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
		}
    }

    /**
     * Requests details for all twenty SKUs in one query. For each product returned, it pushes the
     * formatted price to the listener. A non-OK result reports nothing, and products missing from
     * the response keep whatever price the listener already had.
     */
    public void fetchProductPrices()
	{
		List<String> skuList = new ArrayList<String>();
		skuList.add("welcome_tier1_e");
		skuList.add("chip_tier1_e");
		skuList.add("chip_tier2_e");
		skuList.add("chip_tier3_e");
		skuList.add("chip_tier5_e");
		skuList.add("chip_tier10_e");
		skuList.add("chip_tier20_e");
		skuList.add("chip_tier30_e");
		skuList.add("chip_tier50_e");
		skuList.add("chip_tier100_e");
		skuList.add("welcome_gem_tier1");
		skuList.add("gem_tier1");
		skuList.add("gem_tier2");
		skuList.add("gem_tier3");
		skuList.add("gem_tier5");
		skuList.add("gem_tier10");
		skuList.add("gem_tier20");
		skuList.add("gem_tier30");
		skuList.add("gem_tier50");
		skuList.add("gem_tier100");

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

		for (int i = 0; i < skuList.size(); ++i) {
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.setProductId(skuList.get(i))
							.build());
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
					.build();

		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(BillingResult billingResult,
														 QueryProductDetailsResult productDetailsResult) {
						// check billingResult
						// process returned productDetailsList
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
							for (int i = 0; i < productDetailsList.size(); ++i) {
								ProductDetails skuDetail = productDetailsList.get(i);
								String sku = skuDetail.getProductId();
								// Relies on every INAPP product having one-time offer details. The
								// price is the store's localized display string, not a number.
								String price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
								Log.e(TAG, "sku:" + skuDetail.getProductId() + " price:" + skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());

								// Prices are dropped if no listener is set yet, and they are not
								// cached for a later listener.
								if(listener!=null)
								{
									Product product = mapSkuToProduct(sku);
									if(product!=Product.UNKNOWN)
									{
										listener.updateProductPrice(product, price);
									}
								}
							}
						}
					}
				}
		);
	}
    
    public void setListener(PaymentListener listener) {
		this.listener = listener;
	}

	/**
	 * Purchase callback for launched flows. OK with a non-null list handles each purchase, while
	 * cancellation and every other error code report a single UNKNOWN with 0.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user cancelling the purchase flow.
			if(listener!=null)
				listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
		} else {
			// Handle any other error codes.
			if(listener!=null)
				listener.notifyPayDone(RKPaymentManager.Product.UNKNOWN, 0);
		}
	}

	/**
	 * Stores the context, creates the client with pending purchases enabled for one-time products
	 * and registers this object as the purchase listener, then connects. Only a successful setup
	 * triggers the price fetch followed by the purchase replay. A failed setup or a disconnect
	 * does nothing, with no retry.
	 */
	public void initialize(Context context){
		Log.e(TAG, "setUpPayment(A)");
		this.context=context;

		billingClient = BillingClient.newBuilder(context)
				.enablePendingPurchases(
					PendingPurchasesParams.newBuilder()
							.enableOneTimeProducts()
							.build())
				.setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					Log.e(TAG, "setUpPayment(B)");

					fetchProductPrices();

					Log.e(TAG, "setUpPayment(C)");

					queryPurchases();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}
}
