/*
 * Bridges Java to native game code: loads the native library, exposes native getters and
 * callbacks, and relays billing results as enum ordinals. The enum order is therefore part of the
 * contract with the native side.
 */
package com.quanovia.lib;

public class RKPaymentManager implements PaymentListener {
    static {
         // Runs when the class loads, so the library is present before any native method is
         // called.
         System.loadLibrary("MyGame");
    }

	/**
	 * Native code receives these as ordinals, for example UNKNOWN is 6 and TIER_1 is 8, so
	 * reordering or inserting values changes what native code sees.
	 */
	public static enum Product{
		COMBO,CHIPS_10K,CHIPS_50K,CHIPS_100K,FACEBOOK,FIVE_DIAMONDS,UNKNOWN,WELCOME_TIER_1,TIER_1,TIER_2,TIER_3,TIER_5,
		TIER_10,TIER_20,TIER_30,TIER_50,TIER_100,WELCOME_GEM_TIER_1,GEM_TIER_1,GEM_TIER_2,GEM_TIER_3,GEM_TIER_5,
		GEM_TIER_10, GEM_TIER_20, GEM_TIER_30, GEM_TIER_50, GEM_TIER_100};

	public static enum AdPlacement{NATIVE_ADVANCED, MIDDLE_BANNER, BOTTOM_BANNER, NATIVE_ADVANCED_FULL_SCREEN,
		GRAPHICS_ONLY_INTERSTITIAL, INTERSTITIAL,MAIN_INTERSTITIAL,GAME_REWARDED_VIDEO, AD_EXCHANGE, AD_EXCHANGE_BANNER, CAT_REWARDED_VIDEO, BUY_CHIPS_REWARDED_VIDEO,
		BUY_GEMS_REWARDED_VIDEO};

	/**
	 * getConfigValue passes the ordinal as the native key, for example PUBLIC_KEY_HEAD is 0 and
	 * PUBLIC_KEY_TAIL is 2, so this order must match the native side.
	 */
	public static enum ConfigKey { PUBLIC_KEY_HEAD, PUBLIC_KEY_MIDDLE, PUBLIC_KEY_TAIL, HW_PUBLIC_KEY_HEAD,
		HW_PUBLIC_KEY_MIDDLE, HW_PUBLIC_KEY_TAIL, ADMOB_PUBLISH_ID, ADMOB_APP_ID, GAD_BANNER_ID, GAD_L_IT_ID,
		GAD_M_IT_ID, GAD_IG_IT_ID, GAD_MIDDLE_ID, GAD_NATIVE_ADVANCED_ID, GAD_NPA_INTERSTITIAL_ID, GAD_NPA_REWARDED_VIDEO_ID,
		GAD_IG_RW_ID, GAD_C_RW_ID, GAD_BC_RW_ID, GAD_BG_RW_ID, HW_L_IT_ID, HW_IG_IT_ID, GAD_T_L_IT_ID, GAD_T_M_IT_ID,
		GAD_T_IG_IT_ID, GAD_T_C_RW_ID, GAD_T_BC_RW_ID, GAD_T_BG_RW_ID, GAD_T_BANNER_ID, GAD_T_MIDDLE_ID,
		GAD_NPA_BANNER_ID, GAD_NPA_MIDDLE_ID, GAD_T_NATIVE_ADVANCED_ID, GAD_NV_BN_ID, GAD_NV_IT_ID, GAD_NV_RW_ID,
		GAD_NV_NA_ID, HW_M_BN_ID, HW_B_BN_ID, HW_C_RW_ID, HW_BC_RW_ID,HW_BG_RW_ID
	};
	
	public native String getValue(int key);

	private static RKPaymentManager instance = null;
  
    private RKPaymentManager() {
    }

    public static synchronized RKPaymentManager getInstance() {
    	if(instance==null)
    		instance = new RKPaymentManager();
    	return instance;
    }
    
    public String getConfigValue(ConfigKey key)
    {
    	return getValue(key.ordinal());
    }
	
	public native void setDelegate(RKPaymentManagerListener listener);
	
	public native void payDone(int product, int success); // called from Java to C/C++
	public native void onServerCreated(boolean success);
	public native void onServerJoined(boolean success);
	public native void onFacebookLoggedIn(boolean success);
	public native void processText(String text);
	public native void processBanner();
	public native void onDataReceived(String key, String value);
	public native void onStateChanged(String state, int living);
	public native void onProductPriceUpdated(int product, String price);
	public native void onInterstitialFinished();
	public native void onRewardedVideoFinished();
	public native void onRewardReceived();
	public native void onRewardedVideoReceived();
	public native void onRemoteConfigIntUpdated(int key, int value);
	
	/**
	 * Forwards a price update to native code as the product ordinal plus the store's formatted
	 * string.
	 */
	public void updateProductPrice(Product product, String price)
	{
		onProductPriceUpdated(product.ordinal(), price);
	}

	/**
	 * Forwards a purchase result as the product ordinal plus the 1/0 flag. For example, a failed
	 * buy arrives as 6 with 0.
	 */
	public void notifyPayDone(Product product,int success) {
		payDone(product.ordinal(),success);
	}
}
