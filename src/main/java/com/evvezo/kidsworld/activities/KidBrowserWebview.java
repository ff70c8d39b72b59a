package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evvezo.kidsworld.R;

import java.net.MalformedURLException;
import java.net.URL;

public class KidBrowserWebview extends Activity implements View.OnClickListener {

    /* Bound to the host part of the bookmarked url */
    String currentHost;
    /* Webview instance */
    protected WebView webView;
    /* Url to be loaded */
    private String startUrl;
    /* Client instance to handle events*/
    private KidWebViewClient webClient = new KidWebViewClient(this);
    /* Container */
    protected FrameLayout webViewContainer;
    /**
     * Bundle keys: hostStateKey is written on save, and pageStateKey is only ever read, as an
     * optional page to reopen.
     */
    private final String hostStateKey = "currentHost";
    private final String pageStateKey = "currentPage";
    private final String fragmentTag = "WebViewFragment";

    /**
     * Creates the WebView on first use, loading the start url in it, and attaches it to the placeholder
     */
    private void setupWebView() {
        // Looked up on every call because onConfigurationChanged replaces the layout, so an older
        // container reference would point at a detached view.
        webViewContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
        // The WebView is built and loaded only the first time; later calls reuse it, which keeps
        // its page and history.
        if (webView == null) {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebViewClient(webClient);
            webView.loadUrl(startUrl);
        }

        // addView needs a view with no parent, which is why onConfigurationChanged removes the
        // WebView before calling this.
        webViewContainer.addView(webView);
    }

    final void startLoadingAnimation() {
        ImageButton home = (ImageButton) findViewById(R.id.home_button);
        home.setImageResource(R.drawable.browser_anim);
        // The cast works only while browser_anim is an animation drawable; it starts at once.
        AnimationDrawable anim = (AnimationDrawable) home.getDrawable();
        anim.start();
    }

    final void stopLoadingAnimation() {
        ImageButton home = (ImageButton) findViewById(R.id.home_button);
        Drawable drawable = home.getDrawable();
        // The button may already show the static selector, so the drawable is stopped only if it
        // is an AnimationDrawable.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        home.setImageResource(R.drawable.kb_home_button_selector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button:
                // Reloads startUrl rather than stepping back through history.
                webView.loadUrl(startUrl);
                break;
            case R.id.back_button:
                // At the first page of history, back closes the browser activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.forward_button:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Detached first so that setupWebView can attach the same instance to the new container.
        if (webView != null) {
            webViewContainer.removeView(webView);
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.kb_webview);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.home_button).setOnClickListener(this);
        findViewById(R.id.forward_button).setOnClickListener(this);
        setupWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kb_webview);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.home_button).setOnClickListener(this);
        findViewById(R.id.forward_button).setOnClickListener(this);

        // The URL comes from the intent extra "url" on a fresh start, and from the saved page when
        // the Bundle has one.
        String targetUrl = "";
        if (savedInstanceState == null) {
            targetUrl = getIntent().getExtras().getString("url");
        } else {
            currentHost = savedInstanceState.getString(hostStateKey);
            if (savedInstanceState.containsKey(pageStateKey)) {
                targetUrl = savedInstanceState.getString(pageStateKey);
            } else {
                targetUrl = getIntent().getExtras().getString("url");
            }
        }
        if (!(targetUrl.startsWith("http://") || targetUrl.startsWith("https://"))) {
            targetUrl = "http://" + targetUrl;
        }
        try {
            URL url = new URL(targetUrl);
            currentHost = url.getHost();
            int lastIndex = currentHost.lastIndexOf('.');
            int firstIndex = currentHost.indexOf('.');
            if (lastIndex != firstIndex) {
                currentHost = currentHost.substring(currentHost.indexOf('.') + 1);
            }
        } catch (MalformedURLException e) {
            // The host falls back to empty, but the page still loads from targetUrl.
            currentHost = "";
            e.printStackTrace();
        }
        startUrl = targetUrl;
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through web history first; at the start of history it
        // falls through to the default, which leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // May be null for an older Bundle, in which case the host from onCreate is kept.
        String storedHost = inState.getString(hostStateKey);
        if (inState != null) {
            // Puts back the WebView's history and page saved by saveState below.
            webView.restoreState(inState);
        }
        if (storedHost != null) {
            currentHost = storedHost;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the WebView state so a recreated activity gets both.
        outState.putString(hostStateKey, currentHost);
        webView.saveState(outState);
    }
}
