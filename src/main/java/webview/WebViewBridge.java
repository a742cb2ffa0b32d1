/*
 * Static per-WebView script registry: register installs a WebViewClient the first time it sees a
 * WebView, and that client's onPageStarted calls inject, which evaluates each script not denied
 * for the URL and then tells that script's callback.
 */
package webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the scripts registered for each WebView and evaluates them whenever a page starts loading
 * there, except on the URLs of each script's deny set.
 */
public class WebViewBridge {

	/**
	 * Told each time the script has been evaluated for a page.
	 */
	public interface Callback {
		void onScriptInjected(WebView webView, String url);
	}

	private static final class Registration {
		final Set<String> urlDenySet;
		final Callback callback;

		Registration(Set<String> urlDenySet, Callback callback) {
			this.urlDenySet = urlDenySet;
			this.callback = callback;
		}
	}

	private static final Map<WebView, Map<String, Registration>> scripts = new WeakHashMap<>();

	public static synchronized void register(WebView webView, String script, Set<String> urlDenySet, Callback callback) {
		Map<String, Registration> registered = scripts.get(webView);
		if (registered == null) {
			// Keyed by script text in insertion order, so scripts run in the order they were
			// registered, and registering the same text again replaces its deny set and callback
			// in place.
			registered = new LinkedHashMap<>();
			scripts.put(webView, registered);
			// Set once per WebView, replacing any earlier client; a client that other code sets
			// later takes its place and injection stops.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					inject(view, url);
				}
			});
		}
		registered.put(script, new Registration(urlDenySet, callback));
	}

	public static synchronized void unregister(WebView webView, String script) {
		Map<String, Registration> registered = scripts.get(webView);
		if (registered != null) {
			registered.remove(script);
		}
	}

	private static synchronized void inject(WebView webView, String url) {
		Map<String, Registration> registered = scripts.get(webView);
		if (registered == null) {
			return;
		}
		// a copy, so that a callback may unregister
		for (Map.Entry<String, Registration> entry : new ArrayList<>(registered.entrySet())) {
			Registration registration = entry.getValue();
			if (!registration.urlDenySet.contains(url)) {
				// There is no result callback, so the callback is told once evaluation has been
				// requested, not after the script has run.
				webView.evaluateJavascript(entry.getKey(), null);
				registration.callback.onScriptInjected(webView, url);
			}
		}
	}
}
