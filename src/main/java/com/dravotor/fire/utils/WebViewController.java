/*
 * Turns on JavaScript in a given WebView and forwards its load progress to one listener. It also
 * forwards page start, page finish and main-frame errors to that listener as plain status strings.
 * LoadUrl can clear the cache before it starts a load.
 */
package com.dravotor.fire.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewController {
    public static final String STATUS_STARTED = "started";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_ERROR = "error";

    /**
     * onProgressChanged supplies the progress value, which runs from 0 to 100.
     */
    public interface IWebViewStatusListener {
        void OnProgress(int newProgress);

        void OnStatusChanged(String status);
    }

    public WebView mWebView;
    public IWebViewStatusListener mListener;

    /**
     * The callbacks read mListener each time they fire, so assigning it later redirects every
     * event that follows.
     */
    public WebViewController(Activity activity, WebView webView, IWebViewStatusListener listener) {
        mWebView = webView;
        mListener = listener;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mListener.OnProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mListener.OnStatusChanged(STATUS_STARTED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mListener.OnStatusChanged(STATUS_FINISHED);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources such as images are dropped, so one failed asset does
                // not mark the page as failed. A listener can still see error followed by
                // finished, because the WebView reports finished after an error too.
                if (request.isForMainFrame()) {
                    mListener.OnStatusChanged(STATUS_ERROR);
                }
            }
        });
    }

    /** clearCache drops the WebView's cached pages before loading. */
    public void LoadUrl(String url, boolean clearCache) {
        if (clearCache) {
            // Passing true also deletes the disk-cached files, not only the in-memory cache.
            mWebView.clearCache(true);
        }
        mWebView.loadUrl(url);
    }
}
