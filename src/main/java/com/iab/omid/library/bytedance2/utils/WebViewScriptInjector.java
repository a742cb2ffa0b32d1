/*
 * Forwards both calls to the static WebViewBridge. The two-argument injectScript unregisters the
 * script from the WebView, and the four-argument one registers it with a URL deny set and a
 * callback.
 */
package com.iab.omid.library.bytedance2.utils;

import android.webkit.WebView;

import java.util.Set;

import webview.WebViewBridge;

public class WebViewScriptInjector {

    public void injectScript(WebView webView, String scriptToInject) {
        WebViewBridge.unregister(webView, scriptToInject);
    }

    public void injectScript(WebView webView, String scriptToInject, Set<String> urlDenySet, WebViewBridge.Callback callback) {
        WebViewBridge.register(webView, scriptToInject, urlDenySet, callback);
    }
}
