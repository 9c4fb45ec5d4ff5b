/*
 * Builds a WebView whose configure method prepares it for script-driven pages: it enables
 * JavaScript, popup windows, DOM storage and cookies, and tags the user agent with device and app
 * details. It also routes page and chrome callbacks to the one WebViewListener it is given.
 * getScrollHeight and setZoomIn are small helpers over the WebView's own scroll and zoom settings.
 */
package com.velrito.lib.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.share.CommonUtilsKt;
import listener.WebViewListener;
import app.push.sync.BridgeWebViewClient;
import app.push.sync.ListenerWebChromeClient;

public final class BalconyWebView extends WebView {

    public BalconyWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void configure(WebViewListener webViewListener, String userAgent) {
        Context context = getContext();
        String deviceId = CommonUtilsKt.getDeviceId(context);
        String versionName = CommonUtilsKt.getVersionName(context);
        String deviceModel = Build.MODEL;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The tag is appended to the existing string; with userAgent "U", deviceId "d1", model "M"
        // and version "2.0" it ends with " U inApp [deviceId:d1,deviceModel:M] appVersion:2.0".
        settings.setUserAgentString(getSettings().getUserAgentString() + " " + userAgent + " inApp [deviceId:" + deviceId + ",deviceModel:" + deviceModel + "] appVersion:" + versionName);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Fixed at 100 so the system font-size setting does not scale page text.
        settings.setTextZoom(100);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Any exception here is swallowed, so later cookie or mixed-content steps may be skipped,
        // but the clients below are still installed.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } catch (Exception unused) {
        }
        setWebViewClient(new BridgeWebViewClient(webViewListener));
        setWebChromeClient(new ListenerWebChromeClient(webViewListener));
    }

    public final int getScrollHeight() {
        // Returns the full content height, not the visible height of the view.
        return computeVerticalScrollRange();
    }

    public final void setZoomIn(boolean zoomEnabled) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden even when pinch zoom is enabled.
        settings.setDisplayZoomControls(false);
    }
}
