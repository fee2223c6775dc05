/*
 * Configures a WebView with JavaScript and DOM storage and loads the URL given through setUrl. The
 * close button either hands off to an InterfaceExit or pops the screen. Back presses use the
 * WebView's own history first and reach ViewController's pop only when no earlier page is left.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

import custom.InterfaceExit;

/**
 * Full-screen web page (customer service, events, payment history, ...). Links open inside the
 * same WebView; a back press walks its history before closing the screen.
 */
public class WebViewViewController extends ViewController {
    private final String TAG = "Indo.WVVC";
    /**
     * When set, the close button calls onExitActivity instead of popping this screen from the
     * navigation.
     */
    public InterfaceExit InterfaceExit_;
    private String mUrl;
    private WebView mWebView;

    public WebViewViewController(Activity activity) {
        super(activity);
    }

    /**
     * Must be called before init(), which loads the page.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.webview_layout, null);

        mWebView = (WebView) mView.findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        ILog.d(TAG, "url: " + mUrl);
        // A null or empty URL leaves the WebView blank instead of loading anything.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InterfaceExit_ != null) {
                    InterfaceExit_.onExitActivity();
                } else if (mNavigation != null) {
                    mNavigation.popViewController();
                }
            }
        });
        mView.findViewById(R.id.backgroundWebView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow taps on the background
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // For example, after the first page and two followed links, two back presses return to the
        // first page and the third pops the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
