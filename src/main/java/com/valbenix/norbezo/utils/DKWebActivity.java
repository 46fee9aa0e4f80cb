/*
 * Opens the address held in the static url in a WebView placed under a navigation bar, and copies
 * each title the page reports into that bar. url must be set before the activity is created,
 * because onCreate reads it only once.
 */
package com.valbenix.norbezo.utils;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.base.NavigationBar;

/**
 * In-app browser for the page in url, which the caller sets before starting it; the title bar
 * shows the page title.
 */
public class DKWebActivity extends BaseActivity {
    public static String url;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        navigationBar = new NavigationBar(this, null);
        webView = new WebView(this);
        layout.addView(navigationBar);
        // Height 0 with weight 1 lets the web view fill whatever space the bar leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for every new title, so navigating inside the page updates the bar too.
                navigationBar.setTitle(title);
            }
        });
        webView.loadUrl(url);
    }
}
