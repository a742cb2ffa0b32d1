// Stand-in for libMyGame, the native cocos2d-x game that RKPaymentManager loads and calls: a
// Robolectric shadow (registered in src/test/resources/robolectric.properties) with only the
// natives that the jobs call.
package libmygame;

import com.quanovia.lib.RKPaymentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(RKPaymentManager.class)
public class ShadowRKPaymentManager {
	private static final Map<Integer, String> values = new HashMap<>();
	private static final List<String> received = new ArrayList<>();

	/** The game compiles its values in; here a test's own call sets them. */
	public static void setValue(RKPaymentManager.ConfigKey key, String value) {
		values.put(key.ordinal(), value);
	}

	/** What the game has received, in order, e.g. "payDone(8, 1)". */
	public static List<String> received() {
		return new ArrayList<>(received);
	}

	public static void reset() {
		values.clear();
		received.clear();
	}

	/** The library itself is not loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String getValue(int key) {
		return values.get(key);
	}

	@Implementation
	protected void payDone(int product, int success) {
		received.add("payDone(" + product + ", " + success + ")");
	}

	@Implementation
	protected void onProductPriceUpdated(int product, String price) {
		received.add("onProductPriceUpdated(" + product + ", " + price + ")");
	}
}
