/*
 * Forwards WebView navigation events to a WebViewListener. History updates become viewer-state and
 * URL-change callbacks, finished loads become page-loaded callbacks, and link-navigation decisions
 * go to the listener. The only mutable state is lastUrl, which starts empty and suppresses repeat
 * reports of the same URL. The two error callbacks just call the default handlers.
 */
package app.push.sync;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

import listener.WebViewListener;

public final class BridgeWebViewClient extends WebViewClient {
    public final WebViewListener listener;
    public String lastUrl;

    public BridgeWebViewClient(WebViewListener webViewListener) {
        Intrinsics.checkNotNullParameter(webViewListener, "webViewListener");
        this.listener = webViewListener;
        lastUrl = "";
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        if ((url != null)) {
            // Only report a URL once, until it changes.
            if (Intrinsics.areEqual(url, lastUrl)) {
                return;
            }
            // lastUrl is stored before the callbacks run, so a listener that triggers the same URL
            // again is not notified twice.
            lastUrl = url;
            // Viewer state is a plain substring test, so "/viewer" anywhere in the URL counts.
            // onViewerStateChanged is always sent before onUrlChanged.
            boolean isViewer = url.contains("/viewer");
            listener.onViewerStateChanged(isViewer);
            listener.onUrlChanged(url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cookies are flushed on every page finish, even when the listener is not told.
        CookieManager.getInstance().flush();
        // Only a page at progress 100 reaches the listener; a null view skips the callback.
        if ((view != null && view.getProgress() == 100)) {
            listener.onPageLoaded(url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or null URL returns false, so the WebView loads it itself.
        if ((request != null ? request.getUrl() : null) == null) {
            return false;
        }
        Uri url = request.getUrl();
        Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
        return listener.shouldOverrideUrlLoading(url);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
