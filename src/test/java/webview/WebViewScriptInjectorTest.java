/*
 * Runs one Robolectric scenario against two WebViewScriptInjector classes: register a script with
 * a one-URL deny set, load the denied URL and then an allowed one, remove the script, and load
 * once more. Registering and removing both use the name injectScript, so check takes them as two
 * method references that resolve to different overloads.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewScriptInjectorTest {
	private interface Register {
		void injectScript(WebView webView, String script, Set<String> urlDenySet, WebViewBridge.Callback callback);
	}

	/**
	 * The shadow fires the installed WebViewClient's page callbacks, onPageStarted among them, and
	 * idling the main looper then runs anything those callbacks posted.
	 */
	private static void load(WebView webView, String url) {
		webView.loadUrl(url);
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void check(Register register, BiConsumer<WebView, String> unregister) {
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		List<String> told = new ArrayList<>();
		register.injectScript(webView, "omid()", Collections.singleton("https://denied.test/"),
				(view, url) -> told.add(url));

		load(webView, "https://denied.test/");
		// Null, because only the denied page has loaded so far.
		assertNull(shadowOf(webView).getLastEvaluatedJavascript());
		load(webView, "https://page.test/");
		assertEquals("omid()", shadowOf(webView).getLastEvaluatedJavascript());

		// The two-argument injectScript must remove the script; the last evaluated script would
		// still read omid(), so only the callback list below shows that the removal worked.
		unregister.accept(webView, "omid()");
		load(webView, "https://later.test/");
		assertEquals(Collections.singletonList("https://page.test/"), told);
	}

	@Test
	public void applovinInjectorRegistersAndRemovesScripts() {
		com.iab.omid.library.applovin.utils.WebViewScriptInjector injector =
				new com.iab.omid.library.applovin.utils.WebViewScriptInjector();
		check(injector::injectScript, injector::injectScript);
	}

	@Test
	public void bytedanceInjectorRegistersAndRemovesScripts() {
		com.iab.omid.library.bytedance2.utils.WebViewScriptInjector injector =
				new com.iab.omid.library.bytedance2.utils.WebViewScriptInjector();
		check(injector::injectScript, injector::injectScript);
	}
}
